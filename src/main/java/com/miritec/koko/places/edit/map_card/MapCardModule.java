/*
 * Supplies the map card's objects: a new map delegate per call, a presenter built from injected
 * schedulers, bus, context, store, circle stream and place id plus the circle id fixed at
 * construction, and a router over a given delegate and presenter.
 */
package com.miritec.koko.places.edit.map_card;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class MapCardModule {
    /**
     * Captured once per module; every presenter this module creates gets this circle id, whatever
     * other strings are injected.
     */
    private final String circleId;

    public MapCardModule(String circleId) {
        this.circleId = circleId;
    }

    /**
     * Each call yields a fresh delegate with no view attached.
     */
    public MapCardMapDelegate<MapCardViewContract> createMapDelegate() {
        return new MapCardMapDelegate<>();
    }

    public MapCardPresenter<MapCardRouter> createPresenter(Scheduler ioScheduler,
                                                           Scheduler uiScheduler,
                                                           MapCardMapDelegate<MapCardViewContract> mapDelegate,
                                                           EventBus core, Context context, PlaceRepository circleStore,
                                                           Observable<CircleEntity> circleObservable, String placeId,
                                                           ShakeFeedbackManager eventTracker) {
        // The placeId parameter is passed through unchanged, while circleId comes from the module
        // field rather than from the injected arguments.
        return new MapCardPresenter<>(ioScheduler, uiScheduler, mapDelegate, core, context, circleId, circleStore, circleObservable, placeId, eventTracker);
    }


    public MapCardRouter createRouter(Application app,
                                      MapCardMapDelegate<MapCardViewContract> mapDelegate,
                                      MapCardPresenter<MapCardRouter> presenter) {
        return new MapCardRouter(app, mapDelegate, presenter);
    }
}
