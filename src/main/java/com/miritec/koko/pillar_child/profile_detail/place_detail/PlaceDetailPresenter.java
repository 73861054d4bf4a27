/*
 * Map presenter for the place-detail screen. From construction onward it listens to activity
 * lifecycle events and remembers the ON_CREATE bundle. It relays every event, the profile record,
 * the name subject and snapshot requests to its view only while a view is attached, and drops them
 * when none is.
 */
package com.miritec.koko.pillar_child.profile_detail.place_detail;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.map.map_with_options.MapViewPresenter;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.kokocore.profile_cell.PlaceViewModel;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

public class PlaceDetailPresenter<V extends PlaceDetailView> extends MapViewPresenter<V> {

    Observable<ActivityEvent> activityEvents;
    private Disposable activitySubscription;
    private Bundle bundle;

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }


    public PlaceDetailPresenter(ProfileRecord profileRecord, Observable<ActivityEvent> activityEvents) {
        super();
        this.activityEvents = activityEvents;
        // Subscribing in the constructor means events emitted before a view attaches are seen here
        // but reach no view, apart from the captured bundle.
        subscribeToActivityEvents();
    }

    public void setController(PlaceDetailInteractor controller) {
        // The interactor is stored in the inherited field named presenter.
        this.presenter = controller;
    }

    void setProfileRecord(ProfileRecord record) {
        if(getView() != null) {
            getView().setProfileRecord(record);
        }
    }

    void setNamePlaceSubject(PublishSubject<PlaceViewModel> subject) {
        if(getView() != null) {
            getView().setNamePlacePublishSubject(subject);
        }
    }

    /**
     * Keeps the bundle from ON_CREATE and forwards every activity event to the view.
     */
    private void subscribeToActivityEvents(){
        // A null observable leaves the presenter with no subscription and no bundle.
        if (activityEvents != null) {
            activitySubscription = activityEvents.subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    onActivityEvent((ActivityEvent) o);
                }

                public void onActivityEvent(ActivityEvent event) throws Exception{
                   // Saving the bundle before forwarding lets the view read getBundle while it
                   // handles the same ON_CREATE event.
                   if(event.getActivityState() == ActivityEvent.ActivityState.ON_CREATE) {
                        setBundle(event.getBundle());
                    }
                    if(getView() != null){
                        getView().onActivityEvent(event);
                    }
                }
            });
        }
    }



    public void takeSnapshot(GoogleMap.SnapshotReadyCallback callback) {
        // Without an attached view the callback is never invoked.
        if(getView() != null){
            getView().takeSnapshot(callback);
        }
    }
}
