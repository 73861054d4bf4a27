package com.miritec.koko.di;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.google.maps.GeoApiContext;
import com.miritec.android.core.network.KokoV4NetworkApi;
import com.miritec.android.core.network.NetworkManager;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.featureflags.FeatureFlagsCacheStore;
import com.miritec.featureflags.FeatureFlagsDataStore;
import com.miritec.featureflags.FeatureFlagsStore;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.koko.api.KokoPlatform;
import com.miritec.koko.logged_in.AccountStoreFactory;
import com.miritec.koko.logged_in.ActiveCircleIdObservableFactory;
import com.miritec.koko.logged_in.ActiveCircleObservableFactory;
import com.miritec.koko.logged_in.AppboyFactory;
import com.miritec.koko.logged_in.CircleSettingRemoteFactory;
import com.miritec.koko.logged_in.CircleSettingRepositoryFactory;
import com.miritec.koko.logged_in.CircleSettingStoreFactory;
import com.miritec.koko.logged_in.CircleStoreFactory;
import com.miritec.koko.logged_in.CircleStoreFactory2;
import com.miritec.koko.logged_in.CirclesFactory;
import com.miritec.koko.logged_in.CompositeRepositoryFactory;
import com.miritec.koko.logged_in.CompositeStoreFactory;
import com.miritec.koko.logged_in.CrashStatsLocalStoreFactory;
import com.miritec.koko.logged_in.CrashStatsModelStoreFactory;
import com.miritec.koko.logged_in.CrashStatsRemoteStoreFactory;
import com.miritec.koko.logged_in.CrashStatsUtilFactory;
import com.miritec.koko.logged_in.CrimesListFactory;
import com.miritec.koko.logged_in.CrimesLocalStoreFactory;
import com.miritec.koko.logged_in.CrimesModelStoreFactory;
import com.miritec.koko.logged_in.CrimesRemoteStoreFactory;
import com.miritec.koko.logged_in.CrimesUtilFactory;
import com.miritec.koko.logged_in.DriverReportLocalStoreFactory;
import com.miritec.koko.logged_in.DriverReportRemoteStoreFactory;
import com.miritec.koko.logged_in.DriverReportStoreFactory;
import com.miritec.koko.logged_in.EmergencyContactUtilFactory;
import com.miritec.koko.logged_in.EmergencyContactsFactory;
import com.miritec.koko.logged_in.EmergencyContactsLocalStoreFactory;
import com.miritec.koko.logged_in.EmergencyContactsRemoteStoreFactory;
import com.miritec.koko.logged_in.EmergencyContactsStoreFactory;
import com.miritec.koko.logged_in.FeatureFlagsFactory;
import com.miritec.koko.logged_in.KokoApiProvidesFactory;
import com.miritec.koko.logged_in.KokoApiServiceFactory;
import com.miritec.koko.logged_in.KokoComponentFactory;
import com.miritec.koko.logged_in.KokoUtilitiesFactory;
import com.miritec.koko.logged_in.KokoUtilitiesFactory2;
import com.miritec.koko.logged_in.KokoV4NetworkApiFactory;
import com.miritec.koko.logged_in.Life360ApiFactory;
import com.miritec.koko.logged_in.Life360RepositoryFactory;
import com.miritec.koko.logged_in.LoggedInComponent;
import com.miritec.koko.logged_in.LoggedInController2;
import com.miritec.koko.logged_in.LoggedInControllerFactory;
import com.miritec.koko.logged_in.LoggedInDependenciesFactory;
import com.miritec.koko.logged_in.LoggedInHolder;
import com.miritec.koko.logged_in.LoggedInMembersInjector;
import com.miritec.koko.logged_in.LoggedInModule;
import com.miritec.koko.logged_in.MemberEntityListFactory;
import com.miritec.koko.logged_in.MembersObservableFactory;
import com.miritec.koko.logged_in.ModelStoreAccessorFactory;
import com.miritec.koko.logged_in.ModelStoreAggregateFactory;
import com.miritec.koko.logged_in.ModelStoreFactory;
import com.miritec.koko.logged_in.ModelStoreReaderFactory;
import com.miritec.koko.logged_in.ModelStoreWriterFactory;
import com.miritec.koko.logged_in.MqttClientFactory;
import com.miritec.koko.logged_in.MqttStoreFactory;
import com.miritec.koko.logged_in.NetworkStatusFactory;
import com.miritec.koko.logged_in.OffenderListFactory;
import com.miritec.koko.logged_in.OffendersLocalStoreFactory;
import com.miritec.koko.logged_in.OffendersModelStoreFactory;
import com.miritec.koko.logged_in.OffendersRemoteStoreFactory;
import com.miritec.koko.logged_in.OffendersUtilFactory;
import com.miritec.koko.logged_in.PlaceAlertsRemoteFactory;
import com.miritec.koko.logged_in.PlaceAlertsServiceFactory;
import com.miritec.koko.logged_in.PlaceAlertsStoreFactory;
import com.miritec.koko.logged_in.PlaceModelStoreFactory;
import com.miritec.koko.logged_in.PlaceStoreFactory;
import com.miritec.koko.logged_in.PlacesFactory;
import com.miritec.koko.logged_in.PlacesRemoteFactory;
import com.miritec.koko.logged_in.PlacesServiceFactory;
import com.miritec.koko.logged_in.PlacesStoreFactory;
import com.miritec.koko.logged_in.PremiumBillingManagerFactory;
import com.miritec.koko.logged_in.PremiumManagerFactory;
import com.miritec.koko.logged_in.PremiumStateObservableFactory;
import com.miritec.koko.logged_in.PremiumStateProcessorFactory;
import com.miritec.koko.logged_in.PremiumSubjectFactory;
import com.miritec.koko.logged_in.RemoteStoreFactory;
import com.miritec.koko.logged_in.RemoteStoreFactory2;
import com.miritec.koko.logged_in.SafetyApiFactory;
import com.miritec.koko.logged_in.SafetyClientFactory;
import com.miritec.koko.logged_in.SafetyRepositoryFactory;
import com.miritec.koko.logged_in.SessionStoreFactory;
import com.miritec.koko.logged_in.SettingsStoreFactory;
import com.miritec.koko.logged_in.SharedStateObservableFactory;
import com.miritec.koko.logged_in.UserIdFactory;
import com.miritec.koko.logged_in.onboarding.OnboardingComponent;
import com.miritec.koko.logged_in.onboarding.OnboardingInjector;
import com.miritec.koko.logged_in.onboarding.OnboardingInjectorMembersInjector;
import com.miritec.koko.logged_in.onboarding.OnboardingInteractor;
import com.miritec.koko.logged_in.onboarding.OnboardingInteractorFactory;
import com.miritec.koko.logged_in.onboarding.OnboardingModule;
import com.miritec.koko.logged_in.onboarding.OnboardingRouter;
import com.miritec.koko.logged_in.onboarding.OnboardingRouterFactory;
import com.miritec.koko.logged_in.onboarding.circles.CirclesComponent;
import com.miritec.koko.logged_in.onboarding.circles.CirclesModule;
import com.miritec.koko.premium.CirclePremiumState;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.reset.AppDataResetterFactory;
import com.miritec.koko.reset.FeatureInjector;
import com.miritec.koko.reset.FeatureModule;
import com.miritec.koko.reset.ResetInteractor;
import com.miritec.koko.reset.ResetInteractorFactory;
import com.miritec.koko.reset.ResetManager;
import com.miritec.koko.reset.ResetManagerFactory;
import com.miritec.koko.reset.ResetPresenterFactory;
import com.miritec.koko.reset.ResetScreen;
import com.miritec.koko.reset.ResetScreenMembersInjector;
import com.miritec.koko.reset.ResetView;
import com.miritec.koko.reset.ResetViewFactory;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.root.RootComponent;
import com.miritec.koko.root.RootHelper;
import com.miritec.koko.root.RootModule;
import com.miritec.koko.root.RootPresenter;
import com.miritec.koko.root.RootRouter;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.koko.tabbar.TabBarComponent;
import com.miritec.koko.tabbar.TabBarModule;
import com.miritec.koko.utilities.AnswersAdRepository;
import com.miritec.koko.utilities.AppboyUserAttributesUpdater;
import com.miritec.koko.utilities.DriveAnalysisManager;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.koko.utilities.SelectionListener;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.LaunchTimer;
import com.miritec.model_store.ModelStore;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.driver_report_store.DriveReportRemoteStore;
import com.miritec.model_store.driver_report_store.DriveReportStore;
import com.miritec.model_store.driver_report_store.DriveReportStore2;
import com.miritec.model_store.repository.CircleRepository;
import com.miritec.model_store.repository.CircleSettingFetcher;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.model_store.repository.PlaceRepository;
import com.miritec.model_store.repository.ReverseGeocodeRepository;
import com.miritec.safety.api.SafetyApi;
import com.miritec.safety.model_store.crash_stats.CrashStatsLocalStore;
import com.miritec.safety.model_store.crash_stats.CrashStatsModelStore;
import com.miritec.safety.model_store.crash_stats.CrashStatsRemoteStore;
import com.miritec.safety.model_store.crimes.CrimesLocalStore;
import com.miritec.safety.model_store.crimes.CrimesModelStore;
import com.miritec.safety.model_store.crimes.CrimesRemoteStore;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactsLocalStore;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactsStore;
import com.miritec.safety.model_store.offender.OffendersLocalStore;
import com.miritec.safety.model_store.offender.OffendersModelStore;
import com.miritec.safety.model_store.offender.OffendersRemoteStore;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import javax.inject.Provider;

/**
 * Application-level graph. Nested components read its scheduler, context and application providers
 * through AppComponent2.this, so every root, logged-in, feature and onboarding component built
 * from one AppComponent2 shares those same provider objects.
 */
public final class AppComponent2 implements RootComponentProvider {
    private Provider<Scheduler> ioScheduler;
    private Provider<Scheduler> mainThreadScheduler;
    private Provider<Context> context;
    private Provider<Application> application;
    private Provider<GeoApiContext> geoApiContext;

    /** Builder for {@link AppComponent2}. */
    public static final class Builder {
        private AppModule module;

        private Builder() {}

        /**
         * The module must be supplied through appModule before build, or this throws
         * IllegalStateException naming AppModule. Each call to build makes a separate component
         * with its own cached instances, so scoped objects are not shared between two builds.
         */
        public RootComponentProvider build() {
            if (module == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            return new AppComponent2(this);
        }

        /** Fill {@link Builder} with the provided {@code module}. */
        public Builder appModule(AppModule module) {
            // A null module is rejected here with NullPointerException, so the error shows up at
            // the caller rather than later in build. A second call replaces the earlier module. It
            // returns this so calls can be chained.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }
    }

    /**
     * Graph for the root screen. Its providers are read by LoggedInComponentImpl and
     * FeatureComponent through RootComponentImpl.this, so those children reuse the root's bus,
     * analytics tracker, activity events and activity providers instead of creating their own.
     */
    private final class RootComponentImpl implements RootComponent {
        private Provider<RootRouter> rootRouterProvider;
        private Provider<EventBus> provideBusProvider;
        private Provider<AnalyticsTracker> analyticsTrackerProvider;
        private Provider<ShakeFeedbackManager> shakeFeedbackManagerProvider;
        private Provider<PublishSubject<ActivityEvent>> activityEventsProvider;
        private Provider<DriveAnalysisManager> driveAnalysisManagerProvider;
        private Provider<RootPresenter> rootPresenterProvider;
        private MembersInjector<RootHelper> rootHelperMembersInjector;
        private Provider<LaunchTimer> launchTimerProvider;
        private Provider<InAppMessenger> inAppMessengerProvider;
        private MembersInjector<RootActivity> rootActivityMembersInjector;
        private Provider<AppboyInAppMessageManager> appboyInAppMessageManagerProvider;
        private Provider<SelectionListener> selectionListenerProvider;
        private Provider<Activity> activityProvider;
        private Provider<RootPresenter.SessionSwitcher> sessionSwitcherProvider;
        private final RootModule module;

        /**
         * One graph per logged-in module instance. Every DoubleCheck provider here caches a single
         * instance for the lifetime of this object, so building a new LoggedInComponentImpl
         * produces fresh stores, API clients and observables, while anything taken from the root
         * or app component stays shared.
         */
        private final class LoggedInComponentImpl implements LoggedInComponent {
            private Provider<EmergencyContactsStore> compositeStoreProvider2;
            private Provider<FeatureFlagsDataStore> remoteDataStoreProvider;
            private Provider<FeatureFlagsCacheStore> cacheStoreProvider;
            private Provider<FeatureFlagsStore> remoteStoreProvider;
            private Provider<DriveReportStore> remoteStoreProvider2;
            private Provider<DriveReportRemoteStore> remoteStoreProvider3;
            private Provider<DriveReportStore2> modelStoreReaderProvider;
            private Provider<OffendersLocalStore> localStoreProvider;
            private Provider<SafetyApi> provideSafetyServiceProvider;
            private Provider<OffendersRemoteStore> remoteStoreProvider4;
            private Provider<OffendersModelStore> offendersModelStore;
            private Provider<CrimesLocalStore> localStoreProvider2;
            private Provider<CrimesRemoteStore> remoteStoreProvider5;
            private Provider<CrimesModelStore> sourceProvider;
            private Provider<CrashStatsLocalStore> localStoreProvider3;
            private Provider<CrashStatsRemoteStore> remoteStoreProvider6;
            private Provider<CrashStatsModelStore> sourceProvider2;
            private Provider<ModelStoreManager> modelStoreAggregateProvider2;
            private Provider<ModelStore> modelStoreProvider;
            private Provider<KokoPlatform> providesKokoApiServiceProvider;
            private Provider<KokoNetworkApi> apiServiceProvider;
            private Provider<ReverseGeocodeRepository> circleStoreProvider;
            private Provider<MemberRepository> placeStoreProvider2;
            private Provider<CircleRepository> alertsStoreProvider;
            private Provider<Flowable<List<CircleEntity>>> circlesEntityListProvider;
            private Provider<Observable<NetworkManager.Status>> connectivityObservableProvider;
            private Provider<CircleSettingFetcher> settingRepositoryProvider;
            private Provider<Observable<Identifier<String>>> activeCircleIdObservableProvider;
            private Provider<BehaviorProcessor<CirclePremiumState>> providePremiumProcessorProvider;
            private Provider<PremiumInAppBillingManager> providesBillingManagerProvider;
            private Provider<com.appboy.e> captorProvider;
            private Provider<AppboyUserAttributesUpdater> appboyAppStateUtilProvider;
            private Provider<PlaceRepository> placesModelStoreProvider;
            private Provider<Flowable<List<PlaceEntity>>> placesEntityListProvider;
            private Provider<String> userIdProvider;
            private Provider<Flowable<List<MemberEntity>>> membersEntityListProvider;
            private Provider<Observable<FeatureFlags>> dependenciesObservableProvider;
            private Provider<AnswersAdRepository> provideAnswersUtilProvider;
            private Provider<LoggedInController2> providesDependenciesProvider;
            private MembersInjector<LoggedInHolder> loggedInMembersInjector;
            private Provider<Flowable<MemberEntity>> memberObservableProvider;
            private Provider<PublishSubject<PremiumCheckout>> providesPremiumSubjectProvider;
            private Provider<Observable<CircleEntity>> activeCircleObservableProvider;
            private Provider<KokoV4NetworkApi> provideKokoV4NetworkApiProvider;
            private Provider<EmergencyContactsLocalStore> emergencyContactsStoreProvider;
            private final LoggedInModule loggedInModule;

            private LoggedInComponentImpl(LoggedInModule loggedInModuleInstance) {
                // The module is checked before initialize runs because every factory below
                // receives it. A null module would otherwise be stored silently and fail only when
                // the first provider is asked for a value.
                this.loggedInModule = Preconditions.checkNotNull(loggedInModuleInstance);
                initialize();
            }

            /**
             * Order matters throughout this method. Each create call is given the provider that
             * the field holds at that moment, as the field is read when the call is made. A
             * provider must therefore be assigned above every line that passes it on. If a line is
             * moved below one of its users, that factory is handed null and fails on its first
             * get(). For example, life360ApiProvider must follow remoteApiClientProvider and come
             * before the MQTT store and every remote store that uses it.
             */
            private void initialize() {
                // DoubleCheck.provider memoizes. The first get() builds the object, and later
                // calls from any thread return that same object. This is why two consumers given
                // the same field share one instance.
                this.loggedInStateProvider = DoubleCheck.provider(LoggedInControllerFactory
                        .create(loggedInModule, AppComponent2.this.application, AppComponent2.this.context));
                this.placeModelStoreProvider = DoubleCheck.provider(PlaceModelStoreFactory.create(loggedInModule));
                this.providesMqttClientProvider = DoubleCheck.provider(
                        MqttClientFactory.create(
                                loggedInModule,
                                AppComponent2.this.context));
                this.remoteApiClientProvider = DoubleCheck
                        .provider(RemoteStoreFactory.create(loggedInModule, AppComponent2.this.context));
                // The Life360 API is built on the remote client created just above, and it is
                // passed to the MQTT, places, circle, circle setting, place alerts, feature flag
                // cache, driver report and answers providers, so it has to stay this early.
                this.life360ApiProvider = DoubleCheck
                        .provider(
                                Life360ApiFactory.create(loggedInModule, this.remoteApiClientProvider));
                // Needs both the MQTT client and the Life360 API, so both must already be
                // assigned.
                this.mqttStoreProvider = DoubleCheck.provider(
                        MqttStoreFactory.create(
                                loggedInModule,
                                this.providesMqttClientProvider,
                                this.life360ApiProvider));
                this.sessionsStoreProvider = DoubleCheck.provider(SessionStoreFactory.create(loggedInModule));
                this.placeStoreProvider = DoubleCheck.provider(PlaceStoreFactory.create(loggedInModule));
                this.placesStoreProvider = DoubleCheck.provider(
                        PlacesStoreFactory.create(
                                loggedInModule,
                                RootComponentImpl.this.provideBusProvider));
                this.placesRemoteStoreProvider = DoubleCheck.provider(
                        PlacesRemoteFactory.create(
                                loggedInModule,
                                this.life360ApiProvider,
                                RootComponentImpl.this.provideBusProvider));
                // Combines the local places store and the places remote store. The same places
                // service is also handed to the aggregate below and to the component factory, so
                // all of those users see one instance.
                this.placesServiceProvider = DoubleCheck
                        .provider(
                                PlacesServiceFactory.create(
                                        loggedInModule,
                                        this.placesStoreProvider,
                                        this.placesRemoteStoreProvider));
                // Gathers the place model, MQTT, session, place and places service providers.
                // Everything assigned from the top of the method through the places service must
                // precede it.
                this.modelStoreAggregateProvider = DoubleCheck.provider(ModelStoreAggregateFactory
                        .create(
                                loggedInModule,
                                this.placeModelStoreProvider,
                                this.mqttStoreProvider,
                                this.sessionsStoreProvider,
                                this.placeStoreProvider,
                                this.placesServiceProvider,
                                RootComponentImpl.this.provideBusProvider));
                this.circlesStoreProvider = DoubleCheck.provider(AccountStoreFactory.create(loggedInModule));
                this.circleRemoteStoreProvider = DoubleCheck.provider(
                        RemoteStoreFactory2.create(
                                loggedInModule,
                                this.life360ApiProvider,
                                RootComponentImpl.this.provideBusProvider));
                // Reuses the same session and place store providers that were given to the
                // aggregate above. Because both are DoubleCheck, the two consumers share the same
                // store instances rather than holding separate copies.
                this.compositeStoreProvider = DoubleCheck.provider(
                        CompositeStoreFactory.create(
                                loggedInModule,
                                this.circlesStoreProvider,
                                this.circleRemoteStoreProvider,
                                RootComponentImpl.this.provideBusProvider,
                                this.sessionsStoreProvider,
                                this.placeStoreProvider,
                                AppComponent2.this.context));
                this.circleSettingStoreProvider = DoubleCheck
                        .provider(
                                CircleSettingStoreFactory.create(loggedInModule));
                this.circleSettingRemoteStoreProvider =
                        DoubleCheck
                                .provider(
                                        CircleSettingRemoteFactory.create(
                                                loggedInModule,
                                                this.life360ApiProvider,
                                                RootComponentImpl.this.provideBusProvider));
                // Combines the circle setting local store and remote store assigned just above, so
                // both must come first.
                this.modelStoreAccessorProvider = DoubleCheck.provider(
                        CircleSettingRepositoryFactory.create(
                                loggedInModule,
                                this.circleSettingStoreProvider,
                                this.circleSettingRemoteStoreProvider));
                this.placeAlertsStoreProvider = DoubleCheck.provider(
                        PlaceAlertsStoreFactory.create(
                                loggedInModule,
                                RootComponentImpl.this.provideBusProvider));
                this.placeAlertsRemoteStoreProvider = DoubleCheck.provider(
                        PlaceAlertsRemoteFactory.create(
                                loggedInModule,
                                this.life360ApiProvider,
                                RootComponentImpl.this.provideBusProvider));
                // Combines the place alerts local and remote stores. The result is passed later to
                // the component factory as compositeRepositoryProvider.
                this.compositeRepositoryProvider = DoubleCheck.provider(
                        PlaceAlertsServiceFactory.create(
                                loggedInModule,
                                this.placeAlertsStoreProvider,
                                this.placeAlertsRemoteStoreProvider));
                // This safety client is shared by the emergency contacts remote store, by
                // SafetyApiFactory below, and by the safety repository near the end of the method.
                this.safetyApiProvider = DoubleCheck
                        .provider(SafetyClientFactory.create(loggedInModule, AppComponent2.this.context));
                this.emergencyContactsRemoteStoreProvider = DoubleCheck.provider(
                        EmergencyContactsRemoteStoreFactory.create(
                                loggedInModule,
                                this.safetyApiProvider,
                                RootComponentImpl.this.provideBusProvider));
                this.emergencyContactsStoreProvider = DoubleCheck.provider(
                        EmergencyContactsLocalStoreFactory.create(loggedInModule));
                // The emergency contacts store combines the remote store and the local store, so
                // both lines above must run first.
                this.compositeStoreProvider2 = DoubleCheck.provider(EmergencyContactsStoreFactory.create(
                        loggedInModule,
                        this.emergencyContactsRemoteStoreProvider,
                        this.emergencyContactsStoreProvider));
                this.remoteDataStoreProvider = DoubleCheck.provider(FeatureFlagsFactory.create(loggedInModule));
                this.cacheStoreProvider = DoubleCheck.provider(
                        Life360RepositoryFactory.create(loggedInModule, this.life360ApiProvider));
                // Combines remoteDataStoreProvider and cacheStoreProvider, so both must be
                // assigned above it.
                this.remoteStoreProvider = DoubleCheck.provider(
                        CompositeRepositoryFactory.create(
                                loggedInModule,
                                this.remoteDataStoreProvider,
                                this.cacheStoreProvider));
                this.remoteStoreProvider2 = DoubleCheck.provider(DriverReportLocalStoreFactory.create(loggedInModule));
                this.remoteStoreProvider3 =
                        DoubleCheck.provider(DriverReportRemoteStoreFactory.create(loggedInModule, this.life360ApiProvider));
                // Combines the driver report local and remote providers assigned on the two lines
                // above.
                this.modelStoreReaderProvider =
                        DoubleCheck.provider(
                                DriverReportStoreFactory.create(loggedInModule, this.remoteStoreProvider2, this.remoteStoreProvider3));
                this.localStoreProvider = DoubleCheck.provider(OffendersLocalStoreFactory.create(loggedInModule));
                // The offenders, crimes and crash stats remote stores below all obtain the safety
                // API through this provider, so it must precede all three of them.
                this.provideSafetyServiceProvider =
                        DoubleCheck.provider(SafetyApiFactory.create(loggedInModule, this.safetyApiProvider));
                this.remoteStoreProvider4 =
                        DoubleCheck.provider(OffendersRemoteStoreFactory.create(loggedInModule, this.provideSafetyServiceProvider));
                this.offendersModelStore =
                        DoubleCheck.provider(
                                OffendersModelStoreFactory.create(loggedInModule, this.localStoreProvider, this.remoteStoreProvider4));
                this.localStoreProvider2 = DoubleCheck.provider(CrimesLocalStoreFactory.create(loggedInModule));
                this.remoteStoreProvider5 =
                        DoubleCheck.provider(CrimesRemoteStoreFactory.create(loggedInModule, this.provideSafetyServiceProvider));
                this.sourceProvider =
                        DoubleCheck.provider(
                                CrimesModelStoreFactory.create(loggedInModule, this.localStoreProvider2, this.remoteStoreProvider5));
                this.localStoreProvider3 = DoubleCheck.provider(CrashStatsLocalStoreFactory.create(loggedInModule));
                this.remoteStoreProvider6 =
                        DoubleCheck.provider(CrashStatsRemoteStoreFactory.create(loggedInModule, this.provideSafetyServiceProvider));
                this.sourceProvider2 = DoubleCheck.provider(
                        CrashStatsModelStoreFactory.create(loggedInModule, this.localStoreProvider3, this.remoteStoreProvider6));
                // Takes nearly every store assembled so far, together with the context and the
                // bus. It must follow all of them, and it must precede modelStoreProvider, which
                // wraps it.
                this.modelStoreAggregateProvider2 = DoubleCheck.provider(KokoComponentFactory.create(loggedInModule,
                        AppComponent2.this.context,
                        this.modelStoreAggregateProvider,
                        this.compositeStoreProvider,
                        this.modelStoreAccessorProvider,
                        this.placesServiceProvider,
                        this.compositeRepositoryProvider,
                        this.compositeStoreProvider2,
                        this.remoteStoreProvider,
                        this.modelStoreReaderProvider,
                        this.offendersModelStore,
                        this.sourceProvider,
                        this.sourceProvider2,
                        RootComponentImpl.this.provideBusProvider));
                // Many later providers read from this model store, including the readers and
                // writers, member and circle observables, settings, emergency contact, crimes,
                // offenders and crash stats utilities. Keep it above all of them.
                this.modelStoreProvider = DoubleCheck.provider(ModelStoreFactory
                        .create(loggedInModule, this.modelStoreAggregateProvider2, RootComponentImpl.this.provideBusProvider));
                this.providesKokoApiServiceProvider =
                        DoubleCheck.provider(KokoApiServiceFactory.create(loggedInModule, AppComponent2.this.context));
                this.apiServiceProvider = DoubleCheck.provider(KokoApiProvidesFactory.create(
                        loggedInModule,
                        this.providesKokoApiServiceProvider));
                this.circleStoreProvider =
                        DoubleCheck.provider(ModelStoreReaderFactory.create(loggedInModule, this.modelStoreProvider));
                // Depends on both the model store and circleStoreProvider, so it must follow both
                // of those lines.
                this.placeStoreProvider2 = DoubleCheck.provider(CircleStoreFactory
                        .create(loggedInModule, this.modelStoreProvider, this.circleStoreProvider));
                this.alertsStoreProvider =
                        DoubleCheck.provider(CircleStoreFactory2.create(loggedInModule, this.modelStoreProvider));
                this.circlesEntityListProvider =
                        DoubleCheck.provider(CirclesFactory.create(loggedInModule, this.alertsStoreProvider));
                // Derived from the same remote client created near the top of the method, so
                // connectivity status uses that single client instance rather than a second one.
                this.connectivityObservableProvider =
                        DoubleCheck.provider(NetworkStatusFactory.create(loggedInModule, this.remoteApiClientProvider));
                this.providesBillingManagerProvider =
                        DoubleCheck.provider(PremiumBillingManagerFactory.create(loggedInModule, AppComponent2.this.context));
                this.captorProvider =
                        DoubleCheck.provider(AppboyFactory.create(loggedInModule, AppComponent2.this.context));
                // Receives captorProvider, so it must come after the line that assigns it.
                this.appboyAppStateUtilProvider = DoubleCheck
                        .provider(KokoUtilitiesFactory.create(loggedInModule, AppComponent2.this.context, captorProvider));
                this.placesModelStoreProvider =
                        DoubleCheck.provider(ModelStoreAccessorFactory.create(loggedInModule, modelStoreProvider));
                this.placesEntityListProvider =
                        DoubleCheck.provider(PlacesFactory.create(loggedInModule, this.placesModelStoreProvider));
                this.userIdProvider =
                        DoubleCheck.provider(UserIdFactory.create(loggedInModule, AppComponent2.this.context));
                this.membersEntityListProvider =
                        DoubleCheck.provider(MemberEntityListFactory.create(loggedInModule, this.placeStoreProvider2));
                this.dependenciesObservableProvider =
                        DoubleCheck.provider(
                                SharedStateObservableFactory.create(
                                        loggedInModule, AppComponent2.this.application, this.placeStoreProvider2));
                this.provideAnswersUtilProvider = DoubleCheck
                        .provider(KokoUtilitiesFactory2.create(
                                loggedInModule,
                                AppComponent2.this.context,
                                life360ApiProvider,
                                RootComponentImpl.this.analyticsTrackerProvider));
                // Pulls in most of the graph: app schedulers, root providers and many logged-in
                // providers. Every field in the argument list must already be assigned, which is
                // why this line sits near the end. The providers assigned after it are not among
                // its arguments.
                this.providesDependenciesProvider =
                        DoubleCheck.provider(LoggedInDependenciesFactory.create(
                                loggedInModule,
                                AppComponent2.this.ioScheduler,
                                AppComponent2.this.mainThreadScheduler,
                                AppComponent2.this.context,
                                this.loggedInStateProvider,
                                this.modelStoreAggregateProvider2,
                                this.modelStoreProvider,
                                RootComponentImpl.this.activityEventsProvider,
                                RootComponentImpl.this.provideBusProvider,
                                this.apiServiceProvider,
                                RootComponentImpl.this.shakeFeedbackManagerProvider,
                                this.placeStoreProvider2,
                                this.circlesEntityListProvider,
                                RootComponentImpl.this.appboyInAppMessageManagerProvider,
                                RootComponentImpl.this.analyticsTrackerProvider,
                                this.connectivityObservableProvider,
                                this.providesBillingManagerProvider,
                                this.appboyAppStateUtilProvider,
                                this.placesEntityListProvider,
                                this.userIdProvider,
                                this.membersEntityListProvider,
                                this.dependenciesObservableProvider,
                                this.provideAnswersUtilProvider));
                // The members injector is not memoized. It keeps the providers it is given and
                // injects fields each time it is called. Because those providers are DoubleCheck,
                // every holder injected through this component receives the same controller and
                // state instances.
                this.loggedInMembersInjector = LoggedInMembersInjector.create(
                        this.providesDependenciesProvider,
                        loggedInStateProvider,
                        RootComponentImpl.this.activityEventsProvider);
                // Also read by FeatureComponent's reset interactor. It is assigned here in the
                // constructor's initialize, before buildFeatureComponent can ever be called.
                this.memberObservableProvider =
                        DoubleCheck.provider(MembersObservableFactory.create(this.loggedInModule,
                                AppComponent2.this.context,
                                this.placeStoreProvider2,
                                this.modelStoreProvider));
                this.providesPremiumSubjectProvider =
                        DoubleCheck.provider(PremiumSubjectFactory.create(this.loggedInModule));
                this.activeCircleObservableProvider =
                        DoubleCheck.provider(ActiveCircleObservableFactory.create(this.loggedInModule,
                                this.placeStoreProvider2));
                this.provideKokoV4NetworkApiProvider =
                        DoubleCheck.provider(KokoV4NetworkApiFactory.create(this.loggedInModule,
                                this.providesKokoApiServiceProvider));
                this.premiumObservableProvider =
                        DoubleCheck.provider(PremiumStateObservableFactory.create(this.loggedInModule));
                this.settingsStoreProvider =
                        DoubleCheck.provider(SettingsStoreFactory.create(this.loggedInModule,
                                this.modelStoreProvider));
                this.providePremiumManagerProvider =
                        DoubleCheck.provider(PremiumManagerFactory.create(this.loggedInModule));
                this.safetyRepositoryProvider =
                        DoubleCheck.provider(SafetyRepositoryFactory.create(this.loggedInModule,
                                this.safetyApiProvider));
                this.emergencyContactUtilProvider =
                        DoubleCheck.provider(EmergencyContactUtilFactory.create(this.loggedInModule,
                                this.modelStoreProvider));
                this.emergencyContactsProvider =
                        DoubleCheck.provider(EmergencyContactsFactory.create(this.loggedInModule,
                                this.emergencyContactUtilProvider));
                this.crimesUtilProvider = DoubleCheck.provider(CrimesUtilFactory.create(this.loggedInModule,
                        this.modelStoreProvider));
                this.offendersUtilProvider =
                        DoubleCheck.provider(OffendersUtilFactory.create(this.loggedInModule,
                                this.modelStoreProvider));
                this.crimesListProvider = DoubleCheck.provider(CrimesListFactory.create(this.loggedInModule,
                        this.crimesUtilProvider));
                this.offenderListProvider =
                        DoubleCheck.provider(OffenderListFactory.create(this.loggedInModule,
                                this.offendersUtilProvider));
                this.memberStoreProvider = DoubleCheck.provider(CrashStatsUtilFactory.create(this.loggedInModule,
                        this.modelStoreProvider));
                this.settingRepositoryProvider = DoubleCheck.provider(ModelStoreWriterFactory
                        .create(this.loggedInModule, this.modelStoreProvider));
                this.activeCircleIdObservableProvider =
                        DoubleCheck.provider(ActiveCircleIdObservableFactory.create(this.loggedInModule,
                                this.modelStoreProvider));
                this.providePremiumProcessorProvider =
                        DoubleCheck.provider(PremiumStateProcessorFactory.create(this.loggedInModule));
            }

            @Override
            public void inject(LoggedInHolder loggedInHolder) {
                // May be called for more than one holder. All of them receive the same scoped
                // objects from this component.
                loggedInMembersInjector.injectMembers(loggedInHolder);
            }

            @Override
            public TabBarComponent buildTabBarComponent(TabBarModule module) {
                // Each call builds a new tab bar graph. Its own scoped objects are not shared
                // across calls, while anything it reads from this component is shared.
                return new TabBarComponentImpl(module);
            }

            @Override
            public OnboardingComponent buildOnboardingComponent(OnboardingModule module) {
                // Each call builds a new onboarding graph with its own router and interactor.
                return new OnboardingComponentImpl(module);
            }

            @Override
            public FeatureInjector buildFeatureComponent(FeatureModule module) {
                // Each call builds a new reset graph, so its resetter, manager, interactor,
                // presenter and view are created fresh for every call.
                return new FeatureComponent(module);
            }

            /**
             * Graph for the reset screen. It draws on this logged-in component, on
             * RootComponentImpl and on AppComponent2, so it shares their scoped instances and only
             * creates the reset objects itself.
             */
            private final class FeatureComponent implements FeatureInjector {
                private Provider<ResetManager.AppDataResetter> appDataResetterProvider;

                private Provider<ResetManager> resetManagerProvider;

                private Provider<ResetInteractor> resetInteractorProvider;

                private Provider resetPresenterProvider;

                private Provider<ResetView> resetViewProvider;
                private MembersInjector<ResetScreen> resetScreenMembersInjector;

                private final FeatureModule module;

                private FeatureComponent(FeatureModule module) {
                    // Rejects a null FeatureModule with NullPointerException before initialize
                    // runs.
                    this.module = Preconditions.checkNotNull(module);
                    initialize();
                }

                private void initialize() {
                    // Uses only the application context and does not depend on any logged-in
                    // provider.
                    this.appDataResetterProvider = DoubleCheck
                            .provider(AppDataResetterFactory
                                    .create(AppComponent2.this.context));
                    this.resetManagerProvider = DoubleCheck
                            .provider(ResetManagerFactory.create(appDataResetterProvider));
                    // The interactor's members injector is a no-op, so injecting into it does
                    // nothing, and all of its inputs come from the listed providers. The feature
                    // flag and member observables come from the enclosing logged-in component.
                    // Both were assigned when that component was constructed, so they are never
                    // null here.
                    this.resetInteractorProvider =
                            DoubleCheck.provider(
                                    ResetInteractorFactory.create(MembersInjectors.noOp(),
                                            AppComponent2.this.ioScheduler,
                                            AppComponent2.this.mainThreadScheduler,
                                            RootComponentImpl.this.analyticsTrackerProvider,
                                            resetManagerProvider,
                                            LoggedInComponentImpl.this.dependenciesObservableProvider,
                                            LoggedInComponentImpl.this.memberObservableProvider));
                    this.resetPresenterProvider =
                            DoubleCheck.provider(ResetPresenterFactory.create(resetInteractorProvider));
                    // The view and the presenter receive the same memoized interactor, so they act
                    // on one shared interactor instance.
                    this.resetViewProvider =
                            DoubleCheck.provider(ResetViewFactory.create(resetInteractorProvider,
                            resetPresenterProvider,
                            RootComponentImpl.this.activityProvider));
                    // The screen is injected with the same view and interactor instances that the
                    // presenter already holds.
                    this.resetScreenMembersInjector = ResetScreenMembersInjector
                            .create(resetViewProvider, resetInteractorProvider);
                }

                @Override
                public void inject(ResetScreen resetScreen) {
                    resetScreenMembersInjector.injectMembers(resetScreen);
                }
            }

            /**
             * Graph for onboarding. It uses the app's schedulers and application, and it nests the
             * circles graph.
             */
            private final class OnboardingComponentImpl implements OnboardingComponent {
                private Provider<OnboardingRouter> onboardingRouterProvider;
                private Provider<OnboardingInteractor> onboardingInteractorProvider;
                private MembersInjector<OnboardingInjector> onboardingInjectorMembersInjector;

                private final OnboardingModule module;

                private OnboardingComponentImpl(OnboardingModule module) {
                    // Rejects a null OnboardingModule with NullPointerException before initialize
                    // runs.
                    this.module = Preconditions.checkNotNull(module);
                    initialize();
                }

                private void initialize() {
                    this.onboardingRouterProvider =
                            DoubleCheck.provider(OnboardingRouterFactory.create(this.module,
                            AppComponent2.this.application));
                    // The router provider must be assigned first because it is passed in here.
                    // Since it is memoized, the interactor and the injected OnboardingInjector
                    // share one router.
                    this.onboardingInteractorProvider =
                            DoubleCheck.provider(OnboardingInteractorFactory.create(this.module,
                            AppComponent2.this.ioScheduler,
                            AppComponent2.this.mainThreadScheduler,
                            onboardingRouterProvider));
                    this.onboardingInjectorMembersInjector = OnboardingInjectorMembersInjector
                            .create(onboardingRouterProvider, onboardingInteractorProvider);
                }

                @Override
                public void inject(OnboardingInjector onboardingInjector) {
                    // Every injector passed here gets the same router and interactor from this
                    // component.
                    onboardingInjectorMembersInjector.injectMembers(onboardingInjector);
                }

                @Override
                public CirclesComponent circlesComponent(CirclesModule circlesModule) {
                    // Each call returns a new circles graph built from the given module.
                    return new CirclesComponentImpl(circlesModule);
                }
            }
        }
    }
}
