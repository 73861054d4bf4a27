/*
 * Place detail screen's view contract: adds to MapView2 a setter for the shown history record, a
 * setter for the subject that carries name requests, and a handler for activity events.
 */
package com.miritec.koko.pillar_child.profile_detail.place_detail;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.map.map_with_options.MapView2;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.kokocore.profile_cell.PlaceViewModel;

import io.reactivex.subjects.PublishSubject;

public interface PlaceDetailContract extends MapView2 {
    void setProfileRecord(ProfileRecord profileRecord);

    /**
     * Sets the publishsubject of a {@link PlaceViewModel}
     */
    void setNamePlacePublishSubject(PublishSubject<PlaceViewModel> namePlaceSubject);

    void onActivityEvent(ActivityEvent event);

}
