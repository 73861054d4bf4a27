/*
 * Wires the place-detail screen. The AppComponent constructor asks the root subcomponent for a
 * place-detail component, which injects router, presenter and interactor into this module.
 * createScreen packs the place into a Bundle for a new PlaceDetailController. provideRouter builds
 * the interactor, shares it with the presenter and router, and stores it so provideController can
 * return it later.
 */
package com.miritec.koko.pillar_child.profile_detail.place_detail;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

import lombok.Getter;

public class PlaceDetailModule {

    private ProfileRecord profileRecord;
    private String activeCircleId;
    private String selectedMemberId;
    PlaceDetailRouter router;
    @Getter
    PlaceDetailPresenter presenter;
    @Getter
    PlaceDetailInteractor interactor;
    /**
     * Set only as a side effect of provideRouter and null until then.
     */
    PlaceDetailInteractor controller;

    /**
     * Stores the three values without injecting, which leaves router, presenter and interactor
     * null; createScreen only needs the stored values.
     */
    public PlaceDetailModule(ProfileRecord profileRecord, String activeCircleId, String selectedMemberId) {
        this.profileRecord = profileRecord;
        this.activeCircleId = activeCircleId;
        this.selectedMemberId = selectedMemberId;
    }

    public PlaceDetailModule(AppComponent parentComponent, ProfileRecord profileRecord,
                             String activeCircleId, String selectedMemberId) {
        this.profileRecord = profileRecord;
        this.activeCircleId = activeCircleId;
        this.selectedMemberId = selectedMemberId;
        // After this call, PlaceDetailModule_Factory has assigned router, presenter and interactor
        // from the component's providers.
        parentComponent.getRootSubcomponent().createPlaceDetailComponent(profileRecord, activeCircleId, selectedMemberId).injectMembers(this);
    }

    /**
     * The keys written here must match those read by PlaceDetailController's constructor. The
     * subject is passed on so the controller can hand it to the interactor in initialize.
     */
    public ViewState createScreen(PublishSubject<ProfileRecord> namePlaceSubject) {
        Bundle args = new Bundle();
        args.putParcelable("profile_record", profileRecord);
        args.putString("active_circle_id", activeCircleId);
        args.putString("selected_member_id", selectedMemberId);
        PlaceDetailController controller = new PlaceDetailController(args);
        controller.setNamePlaceSubject(namePlaceSubject);
        return new ControllerScreen(controller);
    }

    /**
     * Returns the interactor stored by provideRouter, so it yields null if called before that
     * method.
     */
    PlaceDetailInteractor provideController() {
        return controller;
    }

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
        // The same interactor instance goes to the presenter, the router and the controller field,
        // so all three point at one object.
        controller = new PlaceDetailInteractor(subscribeScheduler, observeScheduler, presenter, profileRecord, activeCircleId, selectedMemberId, optionsBridge, placeRepository, analyticsTracker, activityEvents, context, shakeFeedbackManager);
        PlaceDetailRouter router = new PlaceDetailRouter(app, presenter, controller);

        presenter.setController(controller);
        router.setController(controller);

        return router;
    }
}
