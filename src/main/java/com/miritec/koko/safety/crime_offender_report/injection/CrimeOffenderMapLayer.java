/*
 * Map presenter for the crime and offender report screen. It only forwards the activity-event
 * subject it is given to MapPresenter2.
 */
package com.miritec.koko.safety.crime_offender_report.injection;

import com.miritec.koko.map.MapPresenter2;
import com.miritec.koko.map.MapView2;
import com.miritec.koko.rx.ActivityEvent;

import io.reactivex.subjects.PublishSubject;

public class CrimeOffenderMapLayer extends MapPresenter2<MapView2> {

    public CrimeOffenderMapLayer(PublishSubject<ActivityEvent> subject) {
        super(subject);
    }
}
