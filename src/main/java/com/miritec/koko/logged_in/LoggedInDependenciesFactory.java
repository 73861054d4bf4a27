/*
 * Assembles a LoggedInController2 from twenty-two injected inputs by resolving every provider and
 * passing the values, in one fixed order, to LoggedInModule.provideLoggedInRouter. Several inputs
 * match outputs of sibling factories: MemberRepository from CircleStoreFactory, KokoNetworkApi
 * from KokoApiProvidesFactory, AppboyUserAttributesUpdater from KokoUtilitiesFactory, the member
 * Flowable from MemberEntityListFactory and the network status Observable from
 * NetworkStatusFactory. The factory keeps no result, so each get() rebuilds the controller. The
 * result type is what LoggedInMembersInjector assigns to the holder's presenter field.
 */
package com.miritec.koko.logged_in;

import android.content.Context;

import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.miritec.android.core.network.NetworkManager;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.koko.utilities.AnswersAdRepository;
import com.miritec.koko.utilities.AppboyUserAttributesUpdater;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.ModelStore;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.repository.MemberRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import javax.inject.Provider;

public final class LoggedInDependenciesFactory implements Factory<LoggedInController2> {
    private final LoggedInModule module;
    /**
     * ioScheduler and mainScheduler share the type Provider<io.reactivex.Scheduler>. Only their position
     * tells them apart, so swapping them in a constructor or create call still compiles.
     */
    private final Provider<io.reactivex.Scheduler> ioScheduler;
    private final Provider<io.reactivex.Scheduler> mainScheduler;
    private final Provider<Context> context;
    /**
     * Holds a LoggedInController provider, a different type from the LoggedInController2 this
     * factory returns; LoggedInMembersInjector also takes these two types as separate inputs.
     */
    private final Provider<LoggedInController> router;
    /**
     * Field names here do not follow their types: this one is named analytics but holds a
     * ModelStoreManager provider, while kokoCoreUtils holds an AnalyticsTracker provider, so match
     * inputs by type and position rather than by name.
     */
    private final Provider<ModelStoreManager> analytics;
    private final Provider<ModelStore> modelStore;
    /**
     * The same PublishSubject<ActivityEvent> type is injected into LoggedInHolder by
     * LoggedInMembersInjector.
     */
    private final Provider<PublishSubject<ActivityEvent>> activityEvents;
    private final Provider<EventBus> core360Client;
    private final Provider<KokoNetworkApi> kokoApi;
    /**
     * kokoUtilitiesAdapter is typed ShakeFeedbackManager and kokoDelegate AnswersAdRepository; as
     * with the other fields, the type, not the name, shows what is injected.
     */
    private final Provider<ShakeFeedbackManager> kokoUtilitiesAdapter;
    /**
     * Typed MemberRepository, the type CircleStoreFactory produces.
     */
    private final Provider<MemberRepository> entityStore;
    /**
     * circlesSource, placesSource and membersSource are three Flowable list streams told apart
     * only by their element type: CircleEntity, PlaceEntity and MemberEntity.
     */
    private final Provider<Flowable<List<CircleEntity>>> circlesSource;
    private final Provider<AppboyInAppMessageManager> appboyManager;
    private final Provider<AnalyticsTracker> kokoCoreUtils;
    /**
     * Same Observable<NetworkManager.Status> type that NetworkStatusFactory supplies.
     */
    private final Provider<io.reactivex.Observable<NetworkManager.Status>> networkStatus;
    private final Provider<PremiumInAppBillingManager> billingManager;
    private final Provider<AppboyUserAttributesUpdater> kokoPreferences;
    private final Provider<Flowable<List<PlaceEntity>>> placesSource;
    /**
     * A plain String provider: its type says nothing of its role, so only its place between
     * placesSource and membersSource identifies it.
     */
    private final Provider<String> sessionToken;
    private final Provider<Flowable<List<MemberEntity>>> membersSource;
    /**
     * Named sharedEvents but typed as an Observable of FeatureFlags values.
     */
    private final Provider<io.reactivex.Observable<FeatureFlags>> sharedEvents;
    private final Provider<AnswersAdRepository> kokoDelegate;

    /**
     * Parameters are listed in the order the module method takes its arguments; create repeats the
     * list, so adding or removing an input means editing the fields, this constructor, create and
     * the call in provideLoggedInDependencies together.
     */
    public LoggedInDependenciesFactory(
            LoggedInModule module,
            Provider<io.reactivex.Scheduler> ioScheduler,
            Provider<io.reactivex.Scheduler> mainScheduler,
            Provider<Context> context,
            Provider<LoggedInController> router,
            Provider<ModelStoreManager> analytics,
            Provider<ModelStore> modelStore,
            Provider<PublishSubject<ActivityEvent>> activityEvents,
            Provider<EventBus> core360Client,
            Provider<KokoNetworkApi> kokoApi,
            Provider<ShakeFeedbackManager> kokoUtilitiesAdapter,
            Provider<MemberRepository> entityStore,
            Provider<Flowable<List<CircleEntity>>> circlesSource,
            Provider<AppboyInAppMessageManager> appboyManager,
            Provider<AnalyticsTracker> kokoCoreUtils,
            Provider<io.reactivex.Observable<NetworkManager.Status>> networkStatus,
            Provider<PremiumInAppBillingManager> billingManager,
            Provider<AppboyUserAttributesUpdater> kokoPreferences,
            Provider<Flowable<List<PlaceEntity>>> placesSource,
            Provider<String> sessionToken,
            Provider<Flowable<List<MemberEntity>>> membersSource,
            Provider<io.reactivex.Observable<FeatureFlags>> sharedEvents,
            Provider<AnswersAdRepository> kokoDelegate) {
        // Each assert guards one provider; with assertions disabled, a null provider is stored and
        // only surfaces as a NullPointerException when get() calls it.
        assert module != null;
        this.module = module;
        assert ioScheduler != null;
        this.ioScheduler = ioScheduler;
        assert mainScheduler != null;
        this.mainScheduler = mainScheduler;
        assert context != null;
        this.context = context;
        assert router != null;
        this.router = router;
        assert analytics != null;
        this.analytics = analytics;
        assert modelStore != null;
        this.modelStore = modelStore;
        assert activityEvents != null;
        this.activityEvents = activityEvents;
        assert core360Client != null;
        this.core360Client = core360Client;
        assert kokoApi != null;
        this.kokoApi = kokoApi;
        assert kokoUtilitiesAdapter != null;
        this.kokoUtilitiesAdapter = kokoUtilitiesAdapter;
        assert entityStore != null;
        this.entityStore = entityStore;
        assert circlesSource != null;
        this.circlesSource = circlesSource;
        assert appboyManager != null;
        this.appboyManager = appboyManager;
        assert kokoCoreUtils != null;
        this.kokoCoreUtils = kokoCoreUtils;
        assert networkStatus != null;
        this.networkStatus = networkStatus;
        assert billingManager != null;
        this.billingManager = billingManager;
        assert kokoPreferences != null;
        this.kokoPreferences = kokoPreferences;
        assert placesSource != null;
        this.placesSource = placesSource;
        assert sessionToken != null;
        this.sessionToken = sessionToken;
        assert membersSource != null;
        this.membersSource = membersSource;
        assert sharedEvents != null;
        this.sharedEvents = sharedEvents;
        assert kokoDelegate != null;
        this.kokoDelegate = kokoDelegate;
    }

    /**
     * get() delegates without caching, so repeated calls each produce a new controller from the
     * module.
     */
    @Override
    public LoggedInController2 get() {
        return provideLoggedInDependencies();
    }

    public LoggedInController2 provideLoggedInDependencies() {
        // The arguments are evaluated left to right, so the providers are queried in declaration
        // order from ioScheduler to kokoDelegate on every call, and any provider that builds a new
        // object does so each time the controller is built. A null controller from the module
        // becomes a NullPointerException.
        return Preconditions.checkNotNull(
                module.provideLoggedInRouter(
                        ioScheduler.get(),
                        mainScheduler.get(),
                        context.get(),
                        router.get(),
                        analytics.get(),
                        modelStore.get(),
                        activityEvents.get(),
                        core360Client.get(),
                        kokoApi.get(),
                        kokoUtilitiesAdapter.get(),
                        entityStore.get(),
                        circlesSource.get(),
                        appboyManager.get(),
                        kokoCoreUtils.get(),
                        networkStatus.get(),
                        billingManager.get(),
                        kokoPreferences.get(),
                        placesSource.get(),
                        sessionToken.get(),
                        membersSource.get(),
                        sharedEvents.get(),
                        kokoDelegate.get()
                ),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    /**
     * Static entry point that forwards to the constructor with the parameters in identical order.
     */
    public static Factory<LoggedInController2> create(
            LoggedInModule module,
            Provider<io.reactivex.Scheduler> ioScheduler,
            Provider<io.reactivex.Scheduler> mainScheduler,
            Provider<Context> context,
            Provider<LoggedInController> router,
            Provider<ModelStoreManager> analytics,
            Provider<ModelStore> modelStore,
            Provider<PublishSubject<ActivityEvent>> activityEvents,
            Provider<EventBus> core360Client,
            Provider<KokoNetworkApi> kokoApi,
            Provider<ShakeFeedbackManager> kokoUtilitiesAdapter,
            Provider<MemberRepository> entityStore,
            Provider<Flowable<List<CircleEntity>>> circlesSource,
            Provider<AppboyInAppMessageManager> appboyManager,
            Provider<AnalyticsTracker> kokoCoreUtils,
            Provider<io.reactivex.Observable<NetworkManager.Status>> networkStatus,
            Provider<PremiumInAppBillingManager> billingManager,
            Provider<AppboyUserAttributesUpdater> kokoPreferences,
            Provider<Flowable<List<PlaceEntity>>> placesSource,
            Provider<String> sessionToken,
            Provider<Flowable<List<MemberEntity>>> membersSource,
            Provider<io.reactivex.Observable<FeatureFlags>> sharedEvents,
            Provider<AnswersAdRepository> kokoDelegate) {
        // Arguments pass straight through; no provider is resolved until get() runs.
        return new LoggedInDependenciesFactory(
                module,
                ioScheduler,
                mainScheduler,
                context,
                router,
                analytics,
                modelStore,
                activityEvents,
                core360Client,
                kokoApi,
                kokoUtilitiesAdapter,
                entityStore,
                circlesSource,
                appboyManager,
                kokoCoreUtils,
                networkStatus,
                billingManager,
                kokoPreferences,
                placesSource,
                sessionToken,
                membersSource,
                sharedEvents,
                kokoDelegate
        );
    }
}
