/*
 * Commands the edit-alerts presenter path uses to set the title's place name, the subject for
 * switch changes and the current alert list.
 */
package com.miritec.koko.places.alerts;

import com.miritec.kokocore.mvp.MvpView;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * The V in MVP for EditAlerts
 */
public interface EditAlertsView extends MvpView {

    void setPlaceName(String placeName);
    void setAlertChangedPublishSubject(PublishSubject<EditAlertsViewModel> alertChangedSubject);
    void setAlertsList(List<EditAlertsViewModel> alertsList);

}
