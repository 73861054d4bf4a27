/*
 * Holds the place id, mode and subject for one place edit screen and builds its controller, model
 * and presenter. createModel is where everything is wired: it builds the model, constructs the
 * presenter on the model's interactor queue, and links model, presenter and controller to each
 * other. getPresenter returns null until createModel has run.
 */
package com.miritec.koko.places.edit;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

/**
 * The module holds references for the place edit screen.
 */
public class PlaceEditModule {

    private final String placeId;
    private final int mode;
    /**
     * Passed to the presenter as its placeIdSubject, which receives the id of a deleted place.
     */
    private final io.reactivex.subjects.BehaviorSubject<String> nameSubject;
    private EditPlacePresenter presenter;

    public PlaceEditModule(String placeId,
                           int mode,
                           io.reactivex.subjects.BehaviorSubject<String> nameSubject) {

        this.placeId = placeId;
        this.mode = mode;
        this.nameSubject = nameSubject;
    }

    public EditPlacePresenter getPresenter() {
        return presenter;
    }

    public EditPlaceController2 createController() {
        return new EditPlaceController2();
    }

    public EditPlaceModel createModel(Application application, Scheduler subscribeScheduler, Scheduler observeScheduler, EditPlaceController2 controller, PlaceRepository placeStore, PublishSubject<PremiumCheckout> premiumSubject, EventBus messenger, AnalyticsTracker analytics, Observable<FeatureFlags> circleObservable, InAppMessenger eventTracker, Context context, PremiumInAppBillingManager premiumManager) {
        EditPlaceModel model = new EditPlaceModel(application, controller, placeId, mode);
        // The interactor queue is built here from the model's sections, so the sections are wired
        // together before the presenter exists.
        presenter = new EditPlacePresenter(subscribeScheduler, observeScheduler, model.createInteractorQueue(), controller,
                model, placeStore, premiumSubject, messenger, analytics, circleObservable, nameSubject,
                eventTracker, context, premiumManager);
        model.addChild(presenter);
        // The controller's forwarding methods cast this listener to EditPlacePresenter, so this
        // step must come before any forwarded call.
        controller.setListener(presenter);
        return model;
    }
}
