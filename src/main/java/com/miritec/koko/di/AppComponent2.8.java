package com.miritec.koko.di;

import android.app.Application;
import android.content.Context;
import com.google.maps.GeoApiContext;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.mqtt.MqttClient;
import com.miritec.koko.logged_in.LoggedInComponent;
import com.miritec.koko.logged_in.LoggedInController;
import com.miritec.koko.logged_in.LoggedInModule;
import com.miritec.koko.map_options.MapOptionsComponent;
import com.miritec.koko.map_options.MapOptionsModule;
import com.miritec.koko.map_options.MapOptionsModule_ProvidePresenterFactory;
import com.miritec.koko.map_options.MapOptionsModule_ProvideRouterFactory;
import com.miritec.koko.map_options.MapOptionsPresenter;
import com.miritec.koko.map_options.MapOptionsRouter;
import com.miritec.koko.map_options.MapOptionsScreen;
import com.miritec.koko.map_options.MapOptionsScreen_MembersInjector;
import com.miritec.koko.premium.CirclePremiumState;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.root.RootComponent;
import com.miritec.koko.root.RootModule;
import com.miritec.koko.root.RootRouter;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.settings.drive_detection.DriveDetectionComponent;
import com.miritec.koko.settings.drive_detection.DriveDetectionController;
import com.miritec.koko.settings.drive_detection.DriveDetectionModule;
import com.miritec.koko.settings.drive_detection.DriveDetectionModuleProvideControllerFactory;
import com.miritec.koko.settings.drive_detection.DriveDetectionModuleProvideViewModelFactory;
import com.miritec.koko.settings.drive_detection.DriveDetectionScreen;
import com.miritec.koko.settings.drive_detection.DriveDetectionScreenMembersInjector;
import com.miritec.koko.settings.drive_detection.DriveDetectionViewModel;
import com.miritec.koko.settings.drive_detection.drive_detection_list.DriveDetectionListComponent;
import com.miritec.koko.settings.drive_detection.drive_detection_list.DriveDetectionListController;
import com.miritec.koko.settings.drive_detection.drive_detection_list.DriveDetectionListModule;
import com.miritec.koko.settings.drive_detection.drive_detection_list.DriveDetectionListModuleProvideControllerFactory;
import com.miritec.koko.settings.drive_detection.drive_detection_list.DriveDetectionListModuleProvidePresenterFactory;
import com.miritec.koko.settings.drive_detection.drive_detection_list.DriveDetectionListPresenter;
import com.miritec.koko.settings.drive_detection.drive_detection_list.DriveDetectionListScreen;
import com.miritec.koko.settings.drive_detection.drive_detection_list.DriveDetectionListScreenMembersInjector;
import com.miritec.koko.settings.home.HomeBuilder;
import com.miritec.koko.settings.home.HomeInteractor;
import com.miritec.koko.settings.home.HomeModule;
import com.miritec.koko.settings.home.HomeRouter;
import com.miritec.koko.settings.home.HomeSubcomponent;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderBuilder;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderBuilderInjector;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderBuilder_MembersInjector;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderInteractor;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderModule;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderModule_ProvideInteractorFactory;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderModule_ProvidePresenterFactory;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderModule_ProvideRouterFactory;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderPresenter;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderRouter;
import com.miritec.koko.settings.location_sharing.LocationSharingComponent;
import com.miritec.koko.settings.location_sharing.LocationSharingInjector;
import com.miritec.koko.settings.location_sharing.LocationSharingInjector_MembersInjector;
import com.miritec.koko.settings.location_sharing.LocationSharingInteractor;
import com.miritec.koko.settings.location_sharing.LocationSharingInteractorFactory;
import com.miritec.koko.settings.location_sharing.LocationSharingModule;
import com.miritec.koko.settings.location_sharing.LocationSharingPresenter;
import com.miritec.koko.settings.location_sharing.LocationSharingPresenterFactory;
import com.miritec.koko.settings.location_sharing.LocationSharingRouter;
import com.miritec.koko.settings.location_sharing.LocationSharingRouterFactory;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListComponent;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListInjector;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListInjector_MembersInjector;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListInteractor;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListInteractorFactory;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListModule;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListPresenter;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListPresentersFactory;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsBuilder;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsBuilder_MembersInjector;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsComponent;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInteractor;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsModule;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsModule_ProvideInteractorFactory;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseComponent;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseInjector_MembersInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseInteractor;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseModule;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseModule_ProvideInteractorFactory;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseModule_ProvidePresenterFactory;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseModule_ProvideScreenFactory;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchasePresenter;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseScreen;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits.BenefitsInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits.BenefitsInjectorComponent;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits.BenefitsInjectorMembersInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits.BenefitsModule;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits.BenefitsModule_ProvidePresenterFactory;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits.BenefitsScreenController;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card.BenefitsCardComponent;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card.BenefitsCardInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card.BenefitsCardInjector_MembersInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card.BenefitsCardModule;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card.BenefitsCardModule_ProvideRouterFactory;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card.BenefitsCardRouter;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list.BenefitsListComponent;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list.BenefitsListInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list.BenefitsListInjector_MembersInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list.BenefitsListModule;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list.BenefitsListModule_ProvideRouterFactory;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list.BenefitsListRouter;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller.CallerInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller.CallerInjectorComponent;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller.CallerInjectorMembersInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller.CallerModule;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller.CallerModule_ProvidePresenterFactory;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller.CallerScreenController;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseBuilder;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseBuilder_MembersInjector;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseComponent;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseInteractor;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseModule;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseModule_ProvideInteractorFactory;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseModule_ProvidePresenterFactory;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseModule_ProvideRouterFactory;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchasePresenter;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseRouter;
import com.miritec.koko.tab.settings.SettingsTabBuilder;
import com.miritec.koko.tab.settings.SettingsTabInteractor;
import com.miritec.koko.tab.settings.SettingsTabModule;
import com.miritec.koko.tab.settings.SettingsTabPresenter;
import com.miritec.koko.tab.settings.SettingsTabSubcomponent;
import com.miritec.koko.tabbar.TabBarBuilder;
import com.miritec.koko.tabbar.TabBarComponent;
import com.miritec.koko.tabbar.TabBarModule;
import com.miritec.koko.tabbar.TabBarPresenter;
import com.miritec.koko.tabbar.TabBarRouter;
import com.miritec.koko.utilities.DriveAnalysisManager;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.base.remotestore.RemoteApiClient;
import com.miritec.model_store.circle.CircleRealmStore;
import com.miritec.model_store.member.MemberRealmStore;
import com.miritec.model_store.places.PlacesRemoteStore;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import io.reactivex.g_2;
import io.reactivex.r;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.x;
import java.util.Queue;
import javax.inject.Provider;

// Part of the generated dependency wiring for the logged-in, tab bar and settings subcomponents.
// Members used here but declared in the other parts of this class include:
//   private AppComponent2(Builder builder)
//   LoggedInComponentImpl: circleDataStore, accountStore, deviceStore, benefitsManager
public final class AppComponent2 implements RootComponentProvider {
    /**
     * ioScheduler and mainScheduler have the same type, so the compiler cannot tell if one is
     * passed where the other belongs. Every factory call below passes ioScheduler just before
     * mainScheduler, and a swap there would still compile.
     */
    private Provider<x> ioScheduler;
    private Provider<x> mainScheduler;
    private Provider<Context> context;
    private Provider<Application> application;
    private Provider<GeoApiContext> geoApiContext;

    /**
     * This collects the one required AppModule before an AppComponent2 can be made.
     */
    public static final class Builder {
        private AppModule module;

        /**
         * The constructor is private, so a Builder can only be created by code inside
         * AppComponent2.
         */
        private Builder() { }

        /**
         * This throws IllegalStateException if appModule was never called. Each call creates a
         * separate AppComponent2, with its own scoped objects.
         */
        public RootComponentProvider build() {
            if (module == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            return new AppComponent2(this);
        }

        /**
         * A null module throws NullPointerException right here, so build() never sees one. Calling
         * this twice keeps the last module.
         */
        public Builder appModule(AppModule appModule) {
            this.module = Preconditions.checkNotNull(appModule);
            return this;
        }
    }

    private final class RootComponentImpl implements RootComponent {
        private Provider<RootRouter> rootPresenter;
        /**
         * This supplies the EventBus that many of the factories below take.
         */
        private Provider<EventBus> core360Client;
        /**
         * This supplies the AnalyticsTracker.
         */
        private Provider<AnalyticsTracker> kokoUtils;
        /**
         * This supplies the ShakeFeedbackManager.
         */
        private Provider<ShakeFeedbackManager> appSettings;
        private Provider<PublishSubject<ActivityEvent>> activityEvents;
        /**
         * This supplies the InAppMessenger. Below, only the PremiumPrePurchase interactor takes
         * it.
         */
        private Provider<InAppMessenger> utilities;
        /**
         * This supplies the DriveAnalysisManager. Below, only the drive detection list controller
         * takes it.
         */
        private Provider<DriveAnalysisManager> dialogUtil;
        private final RootModule module;

        /**
         * This holds the circle- and member-level providers. circleStream is taken by most of the
         * premium components nested below, so they all draw on one provider.
         */
        private final class LoggedInComponentImpl implements LoggedInComponent {
            private Provider<String> circleId;
            private Provider<g_2<MemberEntity>> memberStream;
            private Provider<PublishSubject<PremiumCheckout>> premiumSubject;
            private Provider<r<CircleEntity>> circleStream;
            private Provider<g_2<CirclePremiumState>> premiumStream;
            private Provider<LoggedInController> loggedInState;
            private Provider<MemberRealmStore> memberRealmStore;
            private Provider<MqttClient> mqttClient;
            private Provider<RemoteApiClient> remoteStore;
            private Provider<Life360Api> life360Api;
            private Provider<PlacesRemoteStore> placesStore;
            private Provider<CircleRealmStore> circleRealmStore;
            private final LoggedInModule loggedInModule;

            /**
             * This is the parent of the map options, premium benefits and settings tab components.
             * Each of their providers can reach through it to the logged-in, root and app
             * providers.
             */
            private final class TabBarComponentImpl implements TabBarComponent {
                private Provider<TabBarRouter> tabBarRouter;
                private Provider<TabBarPresenter> tabBarPresenter;
                private MembersInjector<TabBarBuilder> tabBarBuilderMembersInjector;
                private final TabBarModule tabBarModule;

                private final class MapOptionsComponentImpl implements MapOptionsComponent {
                    private Provider<MapOptionsPresenter> mapOptionsPresenter;
                    private Provider<MapOptionsRouter> mapOptionsRouter;
                    private MembersInjector<MapOptionsScreen> mapOptionsScreenMembersInjector;
                    private final MapOptionsModule mapOptionsModule;

                    /**
                     * This is a non-static inner class, so it holds its TabBarComponentImpl,
                     * LoggedInComponentImpl, RootComponentImpl and AppComponent2 instances. It
                     * draws their providers through them. Objects scoped in those parents are
                     * shared, but objects scoped here exist once per MapOptionsComponentImpl.
                     */
                    private MapOptionsComponentImpl(MapOptionsModule mapOptionsModule) {
                        // A null module throws NullPointerException here, before any provider is
                        // built.
                        this.mapOptionsModule = Preconditions.checkNotNull(mapOptionsModule);
                        initialize();
                    }

                    /**
                     * This only wires providers and constructs nothing. Objects are built on the
                     * first get(), normally during inject(). The outer fields (application,
                     * schedulers, context, core360Client) are read now. The enclosing components
                     * must therefore have assigned them before this component is created, or null
                     * is captured here.
                     */
                    private void initialize() {
                        // DoubleCheck makes the presenter lazy and single per component instance.
                        // The factory runs under a lock on the first get(), and every later get()
                        // returns that same object. The router factory and the screen injector
                        // both take this provider, so they share one presenter.
                        this.mapOptionsPresenter = DoubleCheck.provider(
                                MapOptionsModule_ProvidePresenterFactory.create(mapOptionsModule));
                        // This must come after mapOptionsPresenter is assigned. The factory
                        // receives the field's value at call time, so swapping the two statements
                        // would pass null instead of the presenter provider.
                        this.mapOptionsRouter = DoubleCheck.provider(
                                MapOptionsModule_ProvideRouterFactory.create(mapOptionsModule, AppComponent2.this.application,
                                        AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, mapOptionsPresenter,
                                        RootComponentImpl.this.core360Client, AppComponent2.this.context));

                        this.mapOptionsScreenMembersInjector = MapOptionsScreen_MembersInjector.create(mapOptionsRouter,
                                mapOptionsPresenter);
                    }

                    @Override
                    public void inject(MapOptionsScreen mapOptionsScreen) {
                        // This fills the screen's injected members from the providers. The first
                        // call builds the router and presenter, and later calls on the same
                        // component give the same instances.
                        mapOptionsScreenMembersInjector.injectMembers(mapOptionsScreen);
                    }
                }

                private final class PremiumBenefitsComponentImpl implements PremiumBenefitsComponent {
                    private Provider<PremiumBenefitsInteractor> interactor;
                    private MembersInjector<PremiumBenefitsBuilder> premiumBenefitsBuilderMembersInjector;
                    private final PremiumBenefitsModule module;

                    private PremiumBenefitsComponentImpl(PremiumBenefitsModule module) {
                        this.module = Preconditions.checkNotNull(module);
                        initialize();
                    }

                    private void initialize() {
                        // It takes circleStream and benefitsManager from LoggedInComponentImpl,
                        // and the EventBus from RootComponentImpl. All three are read when this
                        // component is created.
                        this.interactor = DoubleCheck.provider(
                                PremiumBenefitsModule_ProvideInteractorFactory.create(module,
                                        AppComponent2.this.application, AppComponent2.this.ioScheduler,
                                        AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.circleStream,
                                        LoggedInComponentImpl.this.benefitsManager, RootComponentImpl.this.core360Client));
                        this.premiumBenefitsBuilderMembersInjector = PremiumBenefitsBuilder_MembersInjector.create(interactor);
                    }

                    @Override
                    public void inject(PremiumBenefitsBuilder premiumBenefitsBuilder) {
                        premiumBenefitsBuilderMembersInjector.injectMembers(premiumBenefitsBuilder);
                    }
                }

                private final class SettingsTabSubcomponentImpl implements SettingsTabSubcomponent {
                    private Provider<SettingsTabPresenter> settingsTabPresenter;
                    private Provider<SettingsTabInteractor> settingsTabInteractor;
                    private MembersInjector<SettingsTabBuilder> settingsTabBuilderMembersInjector;
                    private final SettingsTabModule module;

                    private final class SettingsHomeComponentImpl implements HomeSubcomponent {
                        private Provider<HomeRouter> settingsHomeRouter;
                        private Provider<HomeInteractor> settingsHomeInteractor;
                        private MembersInjector<HomeBuilder> homeBuilderMembersInjector;
                        private final HomeModule module;

                        private final class PremiumPostPurchaseComponentImpl implements PremiumPostPurchaseComponent {
                            private Provider<PremiumPostPurchaseScreen> screen;
                            private Provider<PremiumPostPurchaseInteractor> interactor;
                            private Provider<PremiumPostPurchasePresenter> presenter;
                            private MembersInjector<PremiumPostPurchaseInjector> premiumPostPurchaseInjectorMembersInjector;
                            private final PremiumPostPurchaseModule module;

                            private PremiumPostPurchaseComponentImpl(PremiumPostPurchaseModule module) {
                                this.module = Preconditions.checkNotNull(module);
                                initialize();
                            }

                            private void initialize() {
                                // The screen provider is assigned first because the interactor
                                // factory below takes it. Since it is wrapped in DoubleCheck, the
                                // interactor and the injected PremiumPostPurchaseInjector hold the
                                // same PremiumPostPurchaseScreen instance.
                                this.screen = DoubleCheck.provider(
                                        PremiumPostPurchaseModule_ProvideScreenFactory.create(module));

                                // This must follow the screen assignment. circleStream comes from
                                // the enclosing LoggedInComponentImpl, so every child created
                                // under one logged-in component reads the same stream provider.
                                this.interactor = DoubleCheck.provider(
                                        PremiumPostPurchaseModule_ProvideInteractorFactory.create(module,
                                                AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                                                screen, LoggedInComponentImpl.this.circleStream));

                                // Nothing else here takes the presenter provider, so its position
                                // among the providers does not matter. It only has to be assigned
                                // before the injector below.
                                this.presenter = DoubleCheck.provider(
                                        PremiumPostPurchaseModule_ProvidePresenterFactory.create(module));

                                // This is built last because it takes the interactor, screen and
                                // presenter providers. Moving it up would capture null fields.
                                this.premiumPostPurchaseInjectorMembersInjector =
                                        PremiumPostPurchaseInjector_MembersInjector.create(
                                                interactor, screen, presenter);
                            }

                            @Override
                            public void inject(PremiumPostPurchaseInjector premiumPostPurchaseInjector) {
                                // The injected screen is the same instance the interactor was
                                // built with, since both come from the scoped screen provider.
                                premiumPostPurchaseInjectorMembersInjector.injectMembers(premiumPostPurchaseInjector);
                            }

                            /**
                             * Each call returns a new child component. Objects scoped inside it,
                             * such as its BenefitsListRouter, are built again for every call,
                             * while providers taken from the parents stay shared.
                             */
                            @Override
                            public BenefitsListComponent createBenefitsListComponent(BenefitsListModule module) {
                                return new BenefitsListComponentImpl(module);
                            }

                            @Override
                            public BenefitsCardComponent createBenefitsCardComponent(BenefitsCardModule module) {
                                return new BenefitsCardComponentImpl(module);
                            }

                            @Override
                            public BenefitsInjectorComponent createBenefitsInjectorComponent(BenefitsModule module) {
                                // This returns the A implementation, whose provider supplies a
                                // BenefitsScreenController.
                                return new PremiumPostPurchaseAComponentImpl(module);
                            }

                            @Override
                            public CallerInjectorComponent createCallerInjectorComponent(CallerModule module) {
                                // This returns the B implementation, whose provider supplies a
                                // CallerScreenController.
                                return new PremiumPostPurchaseBComponentImpl(module);
                            }

                            private final class PremiumPostPurchaseBComponentImpl implements CallerInjectorComponent {
                                private Provider<CallerScreenController> provideCallerScreenControllerProvider;
                                private MembersInjector<CallerInjector> injectorMembersInjector;
                                private final CallerModule module;

                                private PremiumPostPurchaseBComponentImpl(CallerModule module) {
                                    this.module = Preconditions.checkNotNull(module);
                                    initialize();
                                }

                                private void initialize() {
                                    // The CallerScreenController comes from
                                    // CallerModule_ProvidePresenterFactory. Apart from the module,
                                    // it depends only on app-level providers and circleStream, so
                                    // it holds nothing of the settings screens around it.
                                    this.provideCallerScreenControllerProvider = DoubleCheck.provider(
                                            CallerModule_ProvidePresenterFactory.create(module,
                                                    AppComponent2.this.application,
                                                    AppComponent2.this.ioScheduler,
                                                    AppComponent2.this.mainScheduler,
                                                    LoggedInComponentImpl.this.circleStream,
                                                    AppComponent2.this.context));

                                    this.injectorMembersInjector = CallerInjectorMembersInjector.create(
                                            provideCallerScreenControllerProvider);
                                }

                                @Override
                                public void inject(CallerInjector injector) {
                                    injectorMembersInjector.injectMembers(injector);
                                }
                            }

                            private final class PremiumPostPurchaseAComponentImpl implements BenefitsInjectorComponent {
                                private Provider<BenefitsScreenController> provideBenefitsScreenControllerProvider;
                                private MembersInjector<BenefitsInjector> injectorMembersInjector;
                                private final BenefitsModule module;

                                private PremiumPostPurchaseAComponentImpl(BenefitsModule module) {
                                    this.module = Preconditions.checkNotNull(module);
                                    initialize();
                                }

                                private void initialize() {
                                    // This has the same dependencies and argument order as the
                                    // caller component above, but takes a BenefitsModule and
                                    // yields a BenefitsScreenController.
                                    this.provideBenefitsScreenControllerProvider = DoubleCheck.provider(
                                            BenefitsModule_ProvidePresenterFactory.create(module,
                                                    AppComponent2.this.application,
                                                    AppComponent2.this.ioScheduler,
                                                    AppComponent2.this.mainScheduler,
                                                    LoggedInComponentImpl.this.circleStream,
                                                    AppComponent2.this.context));

                                    this.injectorMembersInjector = BenefitsInjectorMembersInjector.create(
                                            provideBenefitsScreenControllerProvider);
                                }

                                @Override
                                public void inject(BenefitsInjector injector) {
                                    injectorMembersInjector.injectMembers(injector);
                                }
                            }

                            private final class BenefitsCardComponentImpl implements BenefitsCardComponent {
                                private Provider<BenefitsCardRouter> router;
                                private MembersInjector<BenefitsCardInjector> benefitsCardInjectorMembersInjector;
                                private final BenefitsCardModule module;

                                private BenefitsCardComponentImpl(BenefitsCardModule module) {
                                    this.module = Preconditions.checkNotNull(module);
                                    initialize();
                                }

                                private void initialize() {
                                    // The factory takes nine arguments in its own create order.
                                    // The two providers of type x, ioScheduler and mainScheduler,
                                    // must keep their places. memberStream and kokoUtils, the
                                    // AnalyticsTracker provider, are taken here and not by the
                                    // list router below.
                                    this.router = DoubleCheck.provider(
                                            BenefitsCardModule_ProvideRouterFactory.create(module,
                                                    AppComponent2.this.application,
                                                    AppComponent2.this.ioScheduler,
                                                    AppComponent2.this.mainScheduler,
                                                    LoggedInComponentImpl.this.circleStream,
                                                    LoggedInComponentImpl.this.memberStream,
                                                    RootComponentImpl.this.core360Client,
                                                    AppComponent2.this.context,
                                                    RootComponentImpl.this.kokoUtils));

                                    this.benefitsCardInjectorMembersInjector = BenefitsCardInjector_MembersInjector.create(
                                            router);
                                }

                                @Override
                                public void inject(BenefitsCardInjector benefitsCardInjector) {
                                    // The first call builds the router and, through it, reads
                                    // every provider it was given. Creating the card component
                                    // alone builds nothing.
                                    benefitsCardInjectorMembersInjector.injectMembers(benefitsCardInjector);
                                }
                            }

                            private final class BenefitsListComponentImpl implements BenefitsListComponent {
                                private Provider<BenefitsListRouter> router;
                                private MembersInjector<BenefitsListInjector> benefitsListInjectorMembersInjector;
                                private final BenefitsListModule module;

                                private BenefitsListComponentImpl(BenefitsListModule module) {
                                    this.module = Preconditions.checkNotNull(module);
                                    initialize();
                                }

                                private void initialize() {
                                    // Here context comes before circleStream, unlike the card
                                    // router above. Argument order follows each factory's create
                                    // signature, not a common pattern.
                                    this.router = DoubleCheck.provider(
                                            BenefitsListModule_ProvideRouterFactory.create(module,
                                                    AppComponent2.this.application,
                                                    AppComponent2.this.ioScheduler,
                                                    AppComponent2.this.mainScheduler,
                                                    AppComponent2.this.context,
                                                    LoggedInComponentImpl.this.circleStream));

                                    this.benefitsListInjectorMembersInjector = BenefitsListInjector_MembersInjector.create(
                                            router);
                                }

                                @Override
                                public void inject(BenefitsListInjector benefitsListInjector) {
                                    benefitsListInjectorMembersInjector.injectMembers(benefitsListInjector);
                                }
                            }
                        }

                        private final class PremiumPrePurchaseComponentImpl implements PremiumPrePurchaseComponent {
                            private Provider<PremiumPrePurchasePresenter> presenter;
                            private Provider<PremiumPrePurchaseInteractor> interactor;
                            private Provider<PremiumPrePurchaseRouter> router;
                            private MembersInjector<PremiumPrePurchaseBuilder> premiumPrePurchaseBuilderMembersInjector;
                            private final PremiumPrePurchaseModule module;

                            private PremiumPrePurchaseComponentImpl(PremiumPrePurchaseModule module) {
                                this.module = Preconditions.checkNotNull(module);
                                initialize();
                            }

                            private void initialize() {
                                this.presenter = DoubleCheck.provider(
                                        PremiumPrePurchaseModule_ProvidePresenterFactory.create(module));

                                // This must follow the presenter assignment, which it takes. The
                                // remaining inputs come from three levels: premiumSubject,
                                // circleStream and premiumStream from LoggedInComponentImpl, and
                                // the EventBus, AnalyticsTracker, InAppMessenger and
                                // activity-event subject providers from RootComponentImpl.
                                this.interactor = DoubleCheck.provider(
                                        PremiumPrePurchaseModule_ProvideInteractorFactory.create(module,
                                                AppComponent2.this.application, AppComponent2.this.ioScheduler,
                                                AppComponent2.this.mainScheduler, presenter,
                                                RootComponentImpl.this.core360Client,
                                                LoggedInComponentImpl.this.premiumSubject,
                                                LoggedInComponentImpl.this.circleStream,
                                                LoggedInComponentImpl.this.premiumStream,
                                                RootComponentImpl.this.kokoUtils, RootComponentImpl.this.utilities,
                                                RootComponentImpl.this.activityEvents));

                                // The router depends only on the module, so it can be assigned
                                // after the interactor. It must still be assigned before the
                                // injector.
                                this.router = DoubleCheck.provider(
                                        PremiumPrePurchaseModule_ProvideRouterFactory.create(module));

                                // The injector takes interactor, presenter and router in that
                                // order, and each one is the single instance scoped to this
                                // component.
                                this.premiumPrePurchaseBuilderMembersInjector = PremiumPrePurchaseBuilder_MembersInjector.create(
                                        interactor, presenter, router);
                            }

                            @Override
                            public void inject(PremiumPrePurchaseBuilder premiumPrePurchaseBuilder) {
                                premiumPrePurchaseBuilderMembersInjector.injectMembers(premiumPrePurchaseBuilder);
                            }
                        }

                        private final class DriveDetectionComponentImpl implements DriveDetectionComponent {
                            private Provider<DriveDetectionController> driveDetectionControllerProvider;
                            private Provider<DriveDetectionViewModel> driveDetectionViewModelProvider;
                            private MembersInjector<DriveDetectionScreen> driveDetectionScreenMembersInjector;
                            private final DriveDetectionModule module;

                            private DriveDetectionComponentImpl(DriveDetectionModule module) {
                                this.module = Preconditions.checkNotNull(module);
                                initialize();
                            }

                            private void initialize() {
                                // The controller is assigned first because the view model factory
                                // and the screen injector both take it. Both therefore share one
                                // DriveDetectionController per component.
                                this.driveDetectionControllerProvider = DoubleCheck.provider(
                                        DriveDetectionModuleProvideControllerFactory.create(module));

                                // The view model receives the same controller provider the screen
                                // is injected with. Swapping these two statements would hand the
                                // factory null.
                                this.driveDetectionViewModelProvider = DoubleCheck.provider(
                                        DriveDetectionModuleProvideViewModelFactory.create(module,
                                                AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                                                driveDetectionControllerProvider));

                                this.driveDetectionScreenMembersInjector = DriveDetectionScreenMembersInjector.create(
                                        driveDetectionViewModelProvider, driveDetectionControllerProvider);
                            }

                            @Override
                            public void inject(DriveDetectionScreen driveDetectionScreen) {
                                driveDetectionScreenMembersInjector.injectMembers(driveDetectionScreen);
                            }

                            @Override
                            public DriveDetectionListComponent createDriveDetectionListComponent(DriveDetectionListModule module) {
                                return new DriveDetectionListComponentImpl(module);
                            }

                            private final class DriveDetectionListComponentImpl implements DriveDetectionListComponent {
                                private Provider<DriveDetectionListController> driveDetectionListControllerProvider;
                                private Provider<DriveDetectionListPresenter> driveDetectionListPresenterProvider;
                                private MembersInjector<DriveDetectionListScreen> driveDetectionListScreenMembersInjector;
                                private final DriveDetectionListModule module;

                                private DriveDetectionListComponentImpl(DriveDetectionListModule module) {
                                    this.module = Preconditions.checkNotNull(module);
                                    initialize();
                                }

                                private void initialize() {
                                    // The list controller takes kokoUtils (AnalyticsTracker) and
                                    // dialogUtil (DriveAnalysisManager) from RootComponentImpl,
                                    // besides the app-level providers.
                                    this.driveDetectionListControllerProvider = DoubleCheck.provider(
                                            DriveDetectionListModuleProvideControllerFactory.create(module,
                                                    AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                                                    RootComponentImpl.this.kokoUtils, RootComponentImpl.this.dialogUtil));

                                    // The list presenter depends only on the module, so its place
                                    // relative to the controller is free. It must still be
                                    // assigned before the injector.
                                    this.driveDetectionListPresenterProvider = DoubleCheck.provider(
                                            DriveDetectionListModuleProvidePresenterFactory.create(module));

                                    this.driveDetectionListScreenMembersInjector = DriveDetectionListScreenMembersInjector
                                            .create(
                                                    driveDetectionListControllerProvider, driveDetectionListPresenterProvider);
                                }

                                @Override
                                public void inject(DriveDetectionListScreen driveDetectionListScreen) {
                                    driveDetectionListScreenMembersInjector.injectMembers(driveDetectionListScreen);
                                }
                            }
                        }

                        private final class LocationSharingComponentImpl implements LocationSharingComponent {
                            private Provider<LocationSharingRouter> routerProvider;
                            private Provider<LocationSharingInteractor> interactorProvider;
                            private Provider<LocationSharingPresenter> locationSharingPresenter;
                            private MembersInjector<LocationSharingInjector> locationSharingInjectorMembersInjector;
                            private final LocationSharingModule module;

                            private LocationSharingComponentImpl(LocationSharingModule module) {
                                this.module = Preconditions.checkNotNull(module);
                                initialize();
                            }

                            private void initialize() {
                                // The router is assigned first because the interactor factory
                                // takes it. The interactor and the injected
                                // LocationSharingInjector then hold the same router.
                                this.routerProvider = DoubleCheck.provider(
                                        LocationSharingRouterFactory.create(module));

                                // circleId and accountStore belong to LoggedInComponentImpl. Their
                                // values are read when this component is created, so that
                                // component must already have assigned them.
                                this.interactorProvider = DoubleCheck.provider(
                                        LocationSharingInteractorFactory.create(module,
                                                AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                                                routerProvider, LoggedInComponentImpl.this.circleId,
                                                LoggedInComponentImpl.this.accountStore));

                                this.locationSharingPresenter = DoubleCheck.provider(
                                        LocationSharingPresenterFactory.create(module));

                                this.locationSharingInjectorMembersInjector = LocationSharingInjector_MembersInjector.create(
                                        interactorProvider, routerProvider, locationSharingPresenter);
                            }

                            @Override
                            public void inject(LocationSharingInjector locationSharingInjector) {
                                locationSharingInjectorMembersInjector.injectMembers(locationSharingInjector);
                            }

                            @Override
                            public LocationSharingListComponent locationSharingListComponent(LocationSharingListModule module) {
                                return new LocationSharingListComponentImpl(module);
                            }

                            private final class LocationSharingListComponentImpl implements LocationSharingListComponent {
                                private Provider<Queue<LocationSharingListPresenter>> locationSharingListPresenters;
                                private Provider<LocationSharingListInteractor> interactorProvider;
                                private MembersInjector<LocationSharingListInjector> locationSharingListInjectorMembersInjector;
                                private final LocationSharingListModule module;

                                private LocationSharingListComponentImpl(LocationSharingListModule module) {
                                    this.module = Preconditions.checkNotNull(module);
                                    initialize();
                                }

                                private void initialize() {
                                    // Wrapped in DoubleCheck, this provides one Queue per list
                                    // component. Every get() returns the same queue, so anything
                                    // added or removed through one holder is seen by every other.
                                    this.locationSharingListPresenters = DoubleCheck.provider(
                                            LocationSharingListPresentersFactory.create(module,
                                                    AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                                                    LoggedInComponentImpl.this.deviceStore, LoggedInComponentImpl.this.circleId,
                                                    RootComponentImpl.this.core360Client, RootComponentImpl.this.kokoUtils));

                                    // This must follow the queue provider, which it takes along
                                    // with application. It does not use the schedulers.
                                    this.interactorProvider = DoubleCheck.provider(
                                            LocationSharingListInteractorFactory.create(
                                                    module, AppComponent2.this.application, locationSharingListPresenters));

                                    this.locationSharingListInjectorMembersInjector = LocationSharingListInjector_MembersInjector.create(
                                            interactorProvider);
                                }

                                @Override
                                public void inject(LocationSharingListInjector locationSharingListInjector) {
                                    // Injection hands over only the interactor. The presenter
                                    // queue is reached solely through it.
                                    locationSharingListInjectorMembersInjector.injectMembers(locationSharingListInjector);
                                }
                            }
                        }

                        private final class ProfileHeaderComponentImpl implements ProfileHeaderBuilderInjector {
                            private Provider<ProfileHeaderPresenter> provideProfileHeaderPresenterProvider;
                            private Provider<ProfileHeaderRouter> profileHeaderRouterProvider;
                            private Provider<ProfileHeaderInteractor> interactorProvider;
                            private MembersInjector<ProfileHeaderBuilder> profileHeaderBuilderMembersInjector;
                            private final ProfileHeaderModule module;

                            private ProfileHeaderComponentImpl(ProfileHeaderModule module) {
                                this.module = Preconditions.checkNotNull(module);
                                initialize();
                            }

                            private void initialize() {
                                this.provideProfileHeaderPresenterProvider = DoubleCheck.provider(
                                        ProfileHeaderModule_ProvidePresenterFactory.create(module));

                                // This must follow the presenter assignment, which it takes. It
                                // also receives circleDataStore and circleId from
                                // LoggedInComponentImpl, read when this component is created.
                                this.profileHeaderRouterProvider = DoubleCheck.provider(
                                        ProfileHeaderModule_ProvideRouterFactory.create(module,
                                                AppComponent2.this.application, AppComponent2.this.ioScheduler,
                                                AppComponent2.this.mainScheduler,
                                                provideProfileHeaderPresenterProvider,
                                                AppComponent2.this.context,
                                                LoggedInComponentImpl.this.circleDataStore, LoggedInComponentImpl.this.circleId));

                                // The interactor depends on nothing but the module, so it may be
                                // assigned anywhere before the injector.
                                this.interactorProvider = DoubleCheck.provider(
                                        ProfileHeaderModule_ProvideInteractorFactory.create(
                                                module));

                                // The argument order is router, presenter, interactor. This
                                // differs from the order of the fields and from the assignments
                                // above, so keep it matched to the injector's create signature.
                                this.profileHeaderBuilderMembersInjector = ProfileHeaderBuilder_MembersInjector.create(
                                        profileHeaderRouterProvider,
                                        provideProfileHeaderPresenterProvider,
                                        interactorProvider);
                            }

                            @Override
                            public void inject(ProfileHeaderBuilder profileHeaderBuilder) {
                                profileHeaderBuilderMembersInjector.injectMembers(profileHeaderBuilder);
                            }
                        }
                    }
                }
            }
        }
    }
}
