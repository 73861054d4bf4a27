/*
 * Adapts TripDetailModule.createView to a dependency injection Factory for TripDetailUpsell. It
 * keeps the module plus one provider for each of createView's fifteen arguments. Each get()
 * resolves every provider in turn and passes the results by position to createView. Because
 * createView also stores the new presenter in the module, every get() replaces the presenter that
 * TripDetailPresenter_Factory later returns. A null result becomes an exception and is never
 * returned.
 */
package com.miritec.koko.pillar_child.profile_detail.trip_detail;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.repository.DriveReportRepository;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.model_store.repository.ReverseGeocodeRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

public final class TripDetailModule_ProvideViewFactory implements Factory<TripDetailUpsell> {
    /**
     * The module whose createView does the building and which keeps the resulting presenter.
     */
    private final TripDetailModule module;
    private final Provider<Application> application;
    /**
     * The two Scheduler providers share a type, so only their position tells them apart;
     * ioScheduler must stay first, because createView passes its first scheduler to the presenter
     * as the subscribe scheduler.
     */
    private final Provider<Scheduler> ioScheduler;
    private final Provider<Scheduler> mainScheduler;
    private final Provider<MemberRepository> memberStore;
    private final Provider<ReverseGeocodeRepository> geocodeStore;
    private final Provider<DriveReportRepository> driveStore;
    /**
     * Resolved once per get(), so each built view is paired with the delegate this provider
     * returns at that moment.
     */
    private final Provider<TripDetailPresenter2> delegate;
    /**
     * Supplies the subject on which the presenter publishes PremiumCheckout requests when a trial
     * is started.
     */
    private final Provider<PublishSubject<PremiumCheckout>> subject;
    /**
     * Supplies the EventBus for createView's eventBus parameter, which the presenter hands to its
     * superclass.
     */
    private final Provider<EventBus> coreSettings;
    private final Provider<Observable<FeatureFlags>> sharedEvents;
    /**
     * Becomes the presenter's tracker, which logs the premium hook analytics events.
     */
    private final Provider<AnalyticsTracker> analytics;
    private final Provider<Life360Api> api;
    /**
     * Becomes the presenter's eventTracker, the second sink for the same premium hook events.
     */
    private final Provider<InAppMessenger> eventTracker;
    /**
     * Becomes the presenter's lifecycleManager, with which the presenter registers and removes its
     * screenshot callback.
     */
    private final Provider<ShakeFeedbackManager> lifecycleManager;
    private final Provider<PremiumInAppBillingManager> billingManager;

    public TripDetailModule_ProvideViewFactory(
            TripDetailModule module,
            Provider<Application> application,
            Provider<Scheduler> ioScheduler,
            Provider<Scheduler> mainScheduler,
            Provider<MemberRepository> memberStore,
            Provider<ReverseGeocodeRepository> geocodeStore,
            Provider<DriveReportRepository> driveStore,
            Provider<TripDetailPresenter2> delegate,
            Provider<PublishSubject<PremiumCheckout>> subject,
            Provider<EventBus> coreSettings,
            Provider<Observable<FeatureFlags>> sharedEvents,
            Provider<AnalyticsTracker> analytics,
            Provider<Life360Api> api,
            Provider<InAppMessenger> eventTracker,
            Provider<ShakeFeedbackManager> lifecycleManager,
            Provider<PremiumInAppBillingManager> billingManager) {
        // Each assert only runs when assertions are enabled; without them a null provider is
        // stored and fails at get().
        assert module != null;
        this.module = module;
        assert application != null;
        this.application = application;
        assert ioScheduler != null;
        this.ioScheduler = ioScheduler;
        assert mainScheduler != null;
        this.mainScheduler = mainScheduler;
        assert memberStore != null;
        this.memberStore = memberStore;
        assert geocodeStore != null;
        this.geocodeStore = geocodeStore;
        assert driveStore != null;
        this.driveStore = driveStore;
        assert delegate != null;
        this.delegate = delegate;
        assert subject != null;
        this.subject = subject;
        assert coreSettings != null;
        this.coreSettings = coreSettings;
        assert sharedEvents != null;
        this.sharedEvents = sharedEvents;
        assert analytics != null;
        this.analytics = analytics;
        assert api != null;
        this.api = api;
        assert eventTracker != null;
        this.eventTracker = eventTracker;
        assert lifecycleManager != null;
        this.lifecycleManager = lifecycleManager;
        assert billingManager != null;
        this.billingManager = billingManager;
    }

    @Override
    public TripDetailUpsell get() {
        // The provider results must line up with createView's parameters in order. The two
        // schedulers share a type, so swapping them would still compile but would flip the
        // subscribe and observe threads.
        return Preconditions.checkNotNull(
                module.createView(
                        application.get(),
                        ioScheduler.get(),
                        mainScheduler.get(),
                        memberStore.get(),
                        geocodeStore.get(),
                        driveStore.get(),
                        delegate.get(),
                        subject.get(),
                        coreSettings.get(),
                        sharedEvents.get(),
                        analytics.get(),
                        api.get(),
                        eventTracker.get(),
                        lifecycleManager.get(),
                        billingManager.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point that forwards all sixteen arguments unchanged to the constructor.
     */
    public static Factory<TripDetailUpsell> create(
            TripDetailModule module,
            Provider<Application> application,
            Provider<Scheduler> ioScheduler,
            Provider<Scheduler> mainScheduler,
            Provider<MemberRepository> memberStore,
            Provider<ReverseGeocodeRepository> geocodeStore,
            Provider<DriveReportRepository> driveStore,
            Provider<TripDetailPresenter2> delegate,
            Provider<PublishSubject<PremiumCheckout>> subject,
            Provider<EventBus> coreSettings,
            Provider<Observable<FeatureFlags>> sharedEvents,
            Provider<AnalyticsTracker> analytics,
            Provider<Life360Api> api,
            Provider<InAppMessenger> eventTracker,
            Provider<ShakeFeedbackManager> lifecycleManager,
            Provider<PremiumInAppBillingManager> billingManager) {
        return new TripDetailModule_ProvideViewFactory(
                module,
                application,
                ioScheduler,
                mainScheduler,
                memberStore,
                geocodeStore,
                driveStore,
                delegate,
                subject,
                coreSettings,
                sharedEvents,
                analytics,
                api,
                eventTracker,
                lifecycleManager,
                billingManager);
    }
}
