/*
 * Supplies the alerts-section router. It builds a presenter from the injected schedulers, circle
 * stream, user id, place store, event bus and alert limits, gives it the place id and alert count
 * passed in at construction, and wraps it in a router.
 */
package com.miritec.koko.places.edit.alerts_section;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.premium.PlaceAlertLimits;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class AlertsSectionModule {

    private String placeId;
    private int alertCount;

    /**
     * Holds the presenter from the latest provideRouter call and is replaced on every call.
     */
    AlertsSectionPresenter presenter;


    public AlertsSectionModule(String placeId, int alertCount) {
        this.placeId = placeId;
        this.alertCount = alertCount;
    }

    public AlertsSectionRouter provideRouter(Application application,
                                            Scheduler subscribeScheduler,
                                            Scheduler observeScheduler,

                                            Observable<CircleEntity> circleObservable,
                                            String userId,
                                            PlaceRepository placeStore,

                                            EventBus analytics,
                                            PlaceAlertLimits premiumManager) {

        presenter = new AlertsSectionPresenter(subscribeScheduler, observeScheduler, application.getApplicationContext(), circleObservable, userId, placeStore, analytics, premiumManager);
        // The order matters: setPlaceId starts loading the place, which the presenter reads when
        // it builds rows, and placeId is needed for the alert query in onStart.
        presenter.setPlaceId(placeId);
        presenter.setAlertCount(alertCount);
        // The cast requires the running Application to implement AppComponent; otherwise it throws
        // ClassCastException.
        return new AlertsSectionRouter((AppComponent)application, presenter);
    }
}
