package com.miritec.koko.pillar_child.profile_detail.place_detail;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

/**
 * Module to store list of dependencies for creating PlaceDetailController.
 */

public class PlaceDetailModule {

    /**
     * Only assigned by provideRouter; until then provideController returns null, which the
     * generated factory rejects.
     */
    PlaceDetailController controller;
    ProfileRecord profileRecord;
    String activeCircleId;
    String selectedMemberId;

    public PlaceDetailModule(ProfileRecord profileRecord, String activeCircleId, String selectedMemberId) {
        this.profileRecord = profileRecord;
        this.activeCircleId = activeCircleId;
        this.selectedMemberId = selectedMemberId;
    }

    /**
     * The router must be provided first; this returns the controller from the latest provideRouter
     * call.
     */
    PlaceDetailController provideController() {
        return controller;
    }

    /**
     * Each call builds a new presenter, which subscribes to activityEvents at once.
     */
    PlaceDetailPresenter providePresenter(PublishSubject<ActivityEvent> activityEvents) {
        return new PlaceDetailPresenter(profileRecord, activityEvents);
    }

    PlaceDetailRouter provideRouter(Application app,
                                    Scheduler subscribeScheduler,
                                    Scheduler observeScheduler,
                                    PlaceDetailPresenter presenter,
                                    EventBus optionsBridge,
                                    PlaceRepository placeRepository,
                                    AnalyticsTracker analyticsTracker,
                                    PublishSubject<ActivityEvent> activityEvents,
                                    Context context,
                                    ShakeFeedbackManager shakeFeedbackManager) {
        controller = new PlaceDetailController(subscribeScheduler, observeScheduler, presenter, profileRecord, activeCircleId, selectedMemberId, optionsBridge, placeRepository, analyticsTracker, activityEvents, context, shakeFeedbackManager);
        PlaceDetailRouter router = new PlaceDetailRouter(app, presenter, controller);

        // Presenter and router both point back at the controller built above.
        presenter.setController(controller);
        router.setController(controller);

        return router;
    }
}
