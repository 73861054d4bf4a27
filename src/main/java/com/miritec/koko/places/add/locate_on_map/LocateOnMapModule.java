/*
 * Plain factory methods for the feature's presenter, interactor and router. Each call creates a
 * new object, so the three share one presenter and interactor only when callers pass the same
 * instances from one method into the next.
 */
package com.miritec.koko.places.add.locate_on_map;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class LocateOnMapModule {

    /**
     * Takes no arguments and returns a fresh presenter with no view and no interactor.
     */
    public LocateOnMapPresenter<LocateOnMapUi> providePresenter(){
        return new LocateOnMapPresenter<>();
    }

    public LocateOnMapInteractor<LocateOnMapRouter> provideInteractor(
            Scheduler ioScheduler,
            Scheduler mainScheduler,
            LocateOnMapPresenter<LocateOnMapUi> presenter, EventBus accountManager,
            Context context, Observable<CircleEntity> circlesProvider,
            String circleIdProvider, AnalyticsTracker analytics,
            ShakeFeedbackManager mapOptionsManager) {
        return new LocateOnMapInteractor<>(ioScheduler, mainScheduler, presenter, accountManager,
                context, circlesProvider, circleIdProvider, analytics, mapOptionsManager);
    }

    public LocateOnMapRouter provideRouter(Application application,
            LocateOnMapPresenter<LocateOnMapUi> presenter,
            LocateOnMapInteractor<LocateOnMapRouter> interactor) {
        // The router constructor also links the presenter to the interactor, so the router must be
        // built after both exist.
        return new LocateOnMapRouter(application, presenter, interactor);
    }

}
