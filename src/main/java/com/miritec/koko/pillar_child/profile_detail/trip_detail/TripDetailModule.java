/*
 * Builds the trip detail screen objects from one profile record, circle id, compound circle id and
 * sku, all captured at construction. createDelegate makes a TripDetailPresenter2 for the record.
 * createView then builds the TripDetailPresenter around that delegate, wraps both in a
 * TripDetailUpsell, and links the delegate back to the presenter. The presenter is also kept in a
 * field, so getPresenter only returns it after createView has run and returns null before that.
 */
package com.miritec.koko.pillar_child.profile_detail.trip_detail;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.DriveReportRepository;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.model_store.repository.ReverseGeocodeRepository;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import com.miritec.android.shared.FeatureFlags;

/**
 * Creates the trip detail presenter and the objects it works with.
 */
public class TripDetailModule {

    ProfileRecord profileRecord;
    CompoundCircleId compoundCircleId;
    String circleId;
    String sku;
    /**
     * Written by createView and replaced on each call; read by getPresenter.
     */
    TripDetailPresenter presenter;

    /**
     * Returns null until createView has been called at least once, and the presenter factory
     * rejects that null with an exception.
     */
    TripDetailPresenter getPresenter() {
        return presenter;
    }

    TripDetailPresenter2 createDelegate(PublishSubject<ActivityEvent> activityEventSubject, Context context) {
        return new TripDetailPresenter2<>(profileRecord, activityEventSubject, context);
    }

    /**
     * The driver/passenger flag is read from the active circle's features once here, so the
     * presenter keeps that value for its lifetime even if the feature changes later.
     */
    TripDetailUpsell createView(Application application,
                                Scheduler ioScheduler,
                                Scheduler mainScheduler,
                                MemberRepository circleStore,
                                ReverseGeocodeRepository geocodeStore,
                                DriveReportRepository driveStore,
                                TripDetailPresenter2 delegate,
                                PublishSubject<PremiumCheckout> subject,
                                EventBus eventBus,
                                Observable<FeatureFlags> sharedEvents,
                                AnalyticsTracker tracker,
                                Life360Api api,
                                InAppMessenger eventTracker,
                                ShakeFeedbackManager lifecycleManager,
                                PremiumInAppBillingManager billingManager) {
        presenter = new TripDetailPresenter(application,
                ioScheduler,
                mainScheduler,
                delegate,
                circleStore,
                geocodeStore,
                driveStore,
                profileRecord,
                circleId,
                sku,
                compoundCircleId,
                subject,
                eventBus,
                Features.isEnabledForActiveCircle(application.getBaseContext(),
                        "dvbDriverPassengerToggle"),
                sharedEvents,
                tracker,
                api,
                eventTracker,
                lifecycleManager,
                billingManager);
        TripDetailUpsell tripDetailUpsell = new TripDetailUpsell(application,
                delegate,
                presenter);
        // Closes the two-way link. The presenter was built with the delegate, and only now, once
        // both exist, does the delegate get the presenter.
        delegate.setPresenter(presenter);
        return tripDetailUpsell;
    }

    /**
     * Stores the four values without checking them; they are read when createDelegate and
     * createView run.
     */
    public TripDetailModule(ProfileRecord profileRecord, String circleId, String sku, CompoundCircleId compoundCircleId) {
        this.profileRecord = profileRecord;
        this.compoundCircleId = compoundCircleId;
        this.circleId = circleId;
        this.sku = sku;
    }

}
