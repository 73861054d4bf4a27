/*
 * Lifecycle bridge for the edit-alerts view: attaching a view starts the EditAlertsPresenter, and
 * detaching stops it. The show methods let that presenter push the place name, the change subject
 * and the alert list into whichever view is attached, and they do nothing when no view is
 * attached.
 */
package com.miritec.koko.places.alerts;

import com.miritec.koko.presenter.LifecyclePresenter;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class EditAlertsController extends LifecyclePresenter<EditAlertsView> {

    static final String TAG = "c";

    private EditAlertsPresenter presenter;

    @Override
    public void onViewAttached(EditAlertsView view) {
        presenter.onStart();
    }

    @Override
    public void onViewDetached(EditAlertsView view) {
        presenter.onStop();
    }

    void showPlaceName(String placeName) {
        EditAlertsView view = getView();
        if (view != null) {
            view.setPlaceName(placeName);
        }
    }

    void showAlertChangedSubject(PublishSubject<EditAlertsViewModel> alertChangedSubject) {
        EditAlertsView view = getView();
        if (view != null) {
            view.setAlertChangedPublishSubject(alertChangedSubject);
        }
    }

    void showAlerts(List<EditAlertsViewModel> alertsList) {
        EditAlertsView view = getView();
        if (view != null) {
            view.setAlertsList(alertsList);
        }
    }
}
