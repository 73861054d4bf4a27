package com.miritec.koko.di;

import android.app.Application;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;
import com.google.maps.GeoApiContext;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.mqtt.MqttClient;
import com.miritec.koko.history.button.LaunchHistoryBinder;
import com.miritec.koko.history.button.LaunchHistoryBinderInjector;
import com.miritec.koko.history.button.LaunchHistoryBinder_MembersInjector;
import com.miritec.koko.history.button.LaunchHistoryInteractor;
import com.miritec.koko.history.button.LaunchHistoryModule;
import com.miritec.koko.history.button.LaunchHistoryModule_ProvideInteractorFactory;
import com.miritec.koko.history.button.LaunchHistoryModule_ProvidePresenterFactory;
import com.miritec.koko.history.button.LaunchHistoryPresenter;
import com.miritec.koko.logged_in.LoggedInComponent;
import com.miritec.koko.logged_in.LoggedInController;
import com.miritec.koko.logged_in.LoggedInModule;
import com.miritec.koko.map.MapComponent2;
import com.miritec.koko.map.MapInteractor;
import com.miritec.koko.map.MapModule;
import com.miritec.koko.map.MapModule_ProvideAvatarBitmapBuilderFactory;
import com.miritec.koko.map.MapModule_ProvideBitmapRendererFactory;
import com.miritec.koko.map.MapModule_ProvideInteractorFactory;
import com.miritec.koko.map.MapModule_ProvidePresenterFactory;
import com.miritec.koko.map.MapModule_ProvideRouterFactory;
import com.miritec.koko.map.MapPresenter;
import com.miritec.koko.map.map_with_options.MapRouter;
import com.miritec.koko.map.MapScreen;
import com.miritec.koko.map.MapView;
import com.miritec.koko.map.MapView_MembersInjector;
import com.miritec.koko.map.places.PlaceItemSource;
import com.miritec.koko.map.places.PlaceItemSourceFactory;
import com.miritec.koko.map_options.MapOptionsComponent;
import com.miritec.koko.map_options.MapOptionsModule;
import com.miritec.koko.map_options.MapOptionsModule_ProvidePresenterFactory;
import com.miritec.koko.map_options.MapOptionsModule_ProvideRouterFactory;
import com.miritec.koko.map_options.MapOptionsPresenter;
import com.miritec.koko.map_options.MapOptionsRouter;
import com.miritec.koko.map_options.MapOptionsScreen;
import com.miritec.koko.map_options.MapOptionsScreen_MembersInjector;
import com.miritec.koko.messaging.LaunchMessagingPresenter;
import com.miritec.koko.messaging.LaunchMessagingRouter;
import com.miritec.koko.messaging.MessagingComponent;
import com.miritec.koko.messaging.MessagingModule;
import com.miritec.koko.messaging.MessagingModule_ProvidePresenterFactory;
import com.miritec.koko.messaging.MessagingModule_ProvideRouterFactory;
import com.miritec.koko.messaging.MessagingViewFactory;
import com.miritec.koko.messaging.MessagingViewFactory_MembersInjector;
import com.miritec.koko.root.RootComponent;
import com.miritec.koko.root.RootModule;
import com.miritec.koko.root.RootPresenter;
import com.miritec.koko.root.RootRouter;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsComponent;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInjector;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInjectorMembersInjector;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsModule;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsPresenter;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsPresenterFactory;
import com.miritec.koko.tab.member.MemberPresenter;
import com.miritec.koko.tab.member.MemberRouter;
import com.miritec.koko.tab.member.MemberTabBuilder;
import com.miritec.koko.tab.member.MemberTabModule;
import com.miritec.koko.tab.member.MemberTabSubcomponent;
import com.miritec.koko.tabbar.TabBarBuilder;
import com.miritec.koko.tabbar.TabBarComponent;
import com.miritec.koko.tabbar.TabBarModule;
import com.miritec.koko.tabbar.TabBarPresenter2;
import com.miritec.koko.tabbar.TabBarRouter;
import com.miritec.koko.utilities.SelectionListener;
import com.miritec.koko.utilities.settings.AppSettings;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.BitmapRenderer;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.base.remotestore.RemoteApiClient;
import com.miritec.model_store.member.MemberListCache;
import com.miritec.model_store.member.MemberRealmStore;
import com.miritec.model_store.member.MqttMemberStore;
import com.miritec.model_store.repository.PlaceRepository;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import io.reactivex.g_2;
import io.reactivex.r;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.x;

import java.util.List;

import javax.inject.Provider;

// Dagger component; its remaining members are declared in the other parts of this class.
public final class AppComponent2 implements RootComponentProvider {
    /**
     * Nested components read these fields in their own initialize() and pass the references on at
     * that moment. They must already be assigned before any nested component is built, or a null
     * reference is passed on.
     */
    private Provider<x> ioScheduler;
    private Provider<x> mainScheduler;
    private Provider<Context> context;
    private Provider<Application> application;
    private Provider<GeoApiContext> geoApiContext;

    /**
     * Inner, non-static class, so its providers and those of AppComponent2 stay reachable from
     * every component nested below it. Each nested instance belongs to exactly one enclosing
     * instance.
     */
    private final class RootComponentImpl implements RootComponent {
        private Provider<RootPresenter> rootPresenter;
        private Provider<EventBus> eventBus;
        private Provider<AnalyticsTracker> analyticsTracker;
        private Provider<AppSettings> appSettings;
        private Provider<PublishSubject<ActivityEvent>> activityEvents;
        private Provider<SelectionListener> selectionListener;
        private Provider<RootRouter> rootRouter;
        private final RootModule rootModule;

        private final class LoggedInComponentImpl implements LoggedInComponent {
            private Provider<PlaceRepository> placeRepository;
            private Provider<g_2<List<PlaceEntity>>> placesObservable;
            private Provider<String> circleId;
            private Provider<g_2<List<MemberEntity>>> membersObservable;
            private Provider<r<CircleEntity>> circleObservable;
            private Provider<LoggedInController> loggedInState;
            private Provider<MemberListCache> memberListCache;
            private Provider<MqttClient> mqttClient;
            private Provider<RemoteApiClient> remoteApiClient;
            private Provider<Life360Api> life360Api;
            private Provider<MqttMemberStore> mqttMemberStore;
            private Provider<MemberRealmStore> memberRealmStore;
            private final LoggedInModule loggedInModule;

            private final class TabBarComponentImpl implements TabBarComponent {
                private Provider<TabBarPresenter2> tabBarPresenterProvider;
                private Provider<TabBarRouter> tabBarRouterProvider;
                private MembersInjector<TabBarBuilder> tabBarBuilderMembersInjector;
                private final TabBarModule tabBarModule;

                private final class MapOptionsComponentImpl implements MapOptionsComponent {
                    private Provider<MapOptionsPresenter> mapOptionsPresenterProvider;
                    private Provider<MapOptionsRouter> mapOptionsRouterProvider;
                    private MembersInjector<MapOptionsScreen> mapOptionsScreenMembersInjector;
                    private final MapOptionsModule mapOptionsModule;

                    /**
                     * The module is null-checked before initialize() runs, because initialize()
                     * hands it to the factories. A null module fails here with an exception
                     * instead of later inside a provider.
                     */
                    private MapOptionsComponentImpl(MapOptionsModule mapOptionsModule) {
                        this.mapOptionsModule = Preconditions.checkNotNull(mapOptionsModule);
                        initialize();
                    }

                    /**
                     * Assignment order matters. Each factory receives the provider fields as they
                     * are when create() is called. The presenter provider is set first because the
                     * router factory and the members injector both take it.
                     */
                    private void initialize() {
                        this.mapOptionsPresenterProvider = dagger.internal.a_2.a(
                                MapOptionsModule_ProvidePresenterFactory.create(mapOptionsModule));
                        // The module and the presenter come from this component. application, the
                        // schedulers and context come from AppComponent2, and eventBus comes from
                        // RootComponentImpl.
                        this.mapOptionsRouterProvider =
                                dagger.internal.a_2.a(
                                        MapOptionsModule_ProvideRouterFactory.create(
                                                mapOptionsModule,
                                                application,
                                                ioScheduler,
                                                mainScheduler,
                                                mapOptionsPresenterProvider,
                                                eventBus,
                                                context));
                        // Built last because it takes both the router and the presenter providers,
                        // which must already be assigned.
                        this.mapOptionsScreenMembersInjector =
                                MapOptionsScreen_MembersInjector.create(
                                        mapOptionsRouterProvider, mapOptionsPresenterProvider);
                    }

                    /**
                     * Relies on initialize() having run, which the constructor always does before
                     * returning.
                     */
                    @Override
                    public void inject(MapOptionsScreen mapOptionsScreen) {
                        mapOptionsScreenMembersInjector.injectMembers(mapOptionsScreen);
                    }
                }

                private final class PremiumBenefitsComponentImpl implements PremiumBenefitsComponent {
                    private Provider<PremiumBenefitsPresenter> premiumBenefitsPresenterProvider;
                    private MembersInjector<PremiumBenefitsInjector> premiumBenefitsInjectorMembersInjector;
                    private final PremiumBenefitsModule premiumBenefitsModule;

                    /**
                     * Same rule as MapOptionsComponentImpl: reject a null module before
                     * initialize() passes it to the factory.
                     */
                    private PremiumBenefitsComponentImpl(PremiumBenefitsModule premiumBenefitsModule) {
                        this.premiumBenefitsModule = Preconditions.checkNotNull(premiumBenefitsModule);
                        initialize();
                    }

                    private void initialize() {
                        // circleObservable is taken from the enclosing LoggedInComponentImpl. The
                        // schedulers and application are taken from AppComponent2.
                        this.premiumBenefitsPresenterProvider =
                                dagger.internal.a_2.a(
                                        PremiumBenefitsPresenterFactory.create(
                                                premiumBenefitsModule,
                                                application,
                                                ioScheduler,
                                                mainScheduler,
                                                circleObservable,
                                                billingManager,
                                                eventBus));
                        // Must follow the presenter assignment above, since the injector takes
                        // that provider field.
                        this.premiumBenefitsInjectorMembersInjector =
                                PremiumBenefitsInjectorMembersInjector.create(premiumBenefitsPresenterProvider);
                    }

                    @Override
                    public void inject(PremiumBenefitsInjector premiumBenefitsInjector) {
                        premiumBenefitsInjectorMembersInjector.injectMembers(premiumBenefitsInjector);
                    }
                }

                private final class MemberTabComponent implements MemberTabSubcomponent {
                    private Provider<io.reactivex.subjects.c<RecyclerView>> provideRecyclerViewSubject;
                    private Provider<MemberPresenter> memberPresenterProvider;
                    private Provider<MemberRouter> memberRouterProvider;
                    private MembersInjector<MemberTabBuilder> memberTabBuilderMembersInjector;
                    private Provider<r<Boolean>> provideDeactivatedMemberObservable;
                    private final MemberTabModule memberTabModule;

                    private final class MapFragmentComponent implements MapComponent2 {
                        private Provider<MapPresenter<MapScreen>> mapPresenterProvider;
                        private Provider<PlaceItemSource> placeItemSourceProvider;
                        private Provider<BitmapRenderer> bitmapRendererProvider;
                        private Provider<AvatarBitmapBuilder> avatarBitmapBuilderProvider;
                        private Provider<MapInteractor> mapInteractorProvider;
                        private Provider<MapRouter<MapInteractor>> mapRouterProvider;
                        private MembersInjector<MapView> mapViewMembersInjector;
                        /**
                         * This component creates its own MapModule, so it needs no module argument
                         * and no null check.
                         */
                        private final MapModule mapModule = new MapModule();

                        private MapFragmentComponent() {
                            initialize();
                        }

                        /**
                         * Order here follows dependencies. The presenter comes first.
                         * bitmapRendererProvider comes before avatarBitmapBuilderProvider, which
                         * takes it. Both placeItemSourceProvider and avatarBitmapBuilderProvider
                         * come before the interactor, which takes them. The interactor comes
                         * before the router. Reordering would pass a null provider field into a
                         * factory.
                         */
                        private void initialize() {
                            this.mapPresenterProvider = dagger.internal.a_2.a(
                                    MapModule_ProvidePresenterFactory.create(mapModule, activityEvents));
                            // Unlike the other providers here, the factory's result is stored
                            // directly without going through a_2.a. MembersInjectors.noOp() means
                            // no fields are injected into the PlaceItemSource after it is built.
                            this.placeItemSourceProvider = PlaceItemSourceFactory.create(MembersInjectors.noOp(), context,
                                    placesObservable, membersObservable, circleObservable);
                            this.bitmapRendererProvider = dagger.internal.a_2.a(
                                    MapModule_ProvideBitmapRendererFactory.create(mapModule));
                            this.avatarBitmapBuilderProvider = dagger.internal.a_2.a(
                                    MapModule_ProvideAvatarBitmapBuilderFactory.create(mapModule, bitmapRendererProvider));
                            // The remaining arguments come from enclosing components.
                            // membersObservable, circleObservable, circleId and placeRepository
                            // come from LoggedInComponentImpl. eventBus, appSettings and
                            // analyticsTracker come from RootComponentImpl. The schedulers and
                            // context come from AppComponent2.
                            this.mapInteractorProvider = dagger.internal.a_2.a(
                                    MapModule_ProvideInteractorFactory.create(mapModule, ioScheduler, mainScheduler,
                                            mapPresenterProvider, membersObservable, circleObservable, eventBus,
                                            appSettings, context, circleId, analyticsTracker, placeRepository,
                                            placeItemSourceProvider, avatarBitmapBuilderProvider));
                            // Takes the same presenter and interactor providers as the view
                            // injector, so the router and the MapView share them.
                            this.mapRouterProvider = dagger.internal.a_2.a(
                                    MapModule_ProvideRouterFactory.create(mapModule, application, mapPresenterProvider,
                                            mapInteractorProvider));
                            // Assigned last because it needs both mapRouterProvider and
                            // mapPresenterProvider already set.
                            this.mapViewMembersInjector = MapView_MembersInjector.create(mapRouterProvider, mapPresenterProvider);
                        }

                        @Override
                        public void injectMapView(MapView mapView) {
                            mapViewMembersInjector.injectMembers(mapView);
                        }

                        /**
                         * Each call builds a new component with its own providers, so two
                         * messaging components never share a presenter or router. A null module
                         * throws in the constructor.
                         */
                        @Override
                        public MessagingComponent createMessagingComponent(MessagingModule messagingModule) {
                            return new MessagingComponentImpl(messagingModule);
                        }

                        /**
                         * Like createMessagingComponent, each call returns a fresh component. Its
                         * providers are not shared with earlier calls.
                         */
                        @Override
                        public LaunchHistoryBinderInjector createHistoryButtonComponent(LaunchHistoryModule launchHistoryModule) {
                            return new HistoryButtonComponentImpl(launchHistoryModule);
                        }

                        private final class HistoryButtonComponentImpl implements LaunchHistoryBinderInjector {
                            private Provider<LaunchHistoryPresenter> launchHistoryPresenterProvider;
                            private Provider<LaunchHistoryInteractor> launchHistoryInteractorProvider;
                            private MembersInjector<LaunchHistoryBinder> launchHistoryBinderMembersInjector;
                            private final LaunchHistoryModule launchHistoryModule;

                            private HistoryButtonComponentImpl(LaunchHistoryModule launchHistoryModule) {
                                this.launchHistoryModule = Preconditions.checkNotNull(launchHistoryModule);
                                initialize();
                            }

                            /**
                             * The presenter provider must be assigned before the interactor, which
                             * takes it. The binder injector needs both, so it comes last.
                             */
                            private void initialize() {
                                this.launchHistoryPresenterProvider = dagger.internal.a_2.a(
                                        LaunchHistoryModule_ProvidePresenterFactory.create(launchHistoryModule));
                                // ioScheduler, mainScheduler and application come from
                                // AppComponent2. eventBus and analyticsTracker come from
                                // RootComponentImpl.
                                this.launchHistoryInteractorProvider = dagger.internal.a_2.a(
                                        LaunchHistoryModule_ProvideInteractorFactory.create(launchHistoryModule,
                                                ioScheduler, mainScheduler, application, launchHistoryPresenterProvider,
                                                eventBus, analyticsTracker));
                                this.launchHistoryBinderMembersInjector = LaunchHistoryBinder_MembersInjector.create(
                                        launchHistoryInteractorProvider, launchHistoryPresenterProvider);
                            }

                            @Override
                            public void inject(LaunchHistoryBinder launchHistoryBinder) {
                                launchHistoryBinderMembersInjector.injectMembers(launchHistoryBinder);
                            }
                        }

                        private final class MessagingComponentImpl implements MessagingComponent {
                            private Provider<LaunchMessagingPresenter> launchMessagingPresenterProvider;
                            private Provider<LaunchMessagingRouter> launchMessagingRouterProvider;
                            private MembersInjector<MessagingViewFactory> messagingViewFactoryMembersInjector;
                            private final MessagingModule messagingModule;

                            private MessagingComponentImpl(MessagingModule messagingModule) {
                                this.messagingModule = Preconditions.checkNotNull(messagingModule);
                                initialize();
                            }

                            /**
                             * The router factory takes launchMessagingPresenterProvider, so the
                             * presenter is assigned first. The view factory injector needs both
                             * and is built last.
                             */
                            private void initialize() {
                                this.launchMessagingPresenterProvider = dagger.internal.a_2.a(
                                        MessagingModule_ProvidePresenterFactory.create(messagingModule));
                                this.launchMessagingRouterProvider = dagger.internal.a_2.a(
                                        MessagingModule_ProvideRouterFactory.create(messagingModule, ioScheduler,
                                                mainScheduler, launchMessagingPresenterProvider, eventBus, context));
                                this.messagingViewFactoryMembersInjector = MessagingViewFactory_MembersInjector.create(
                                        launchMessagingRouterProvider, launchMessagingPresenterProvider);
                            }

                            @Override
                            public void inject(MessagingViewFactory messagingViewFactory) {
                                messagingViewFactoryMembersInjector.injectMembers(messagingViewFactory);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builder for AppComponent2. Its constructor is private, so it can only be created from inside
     * AppComponent2.
     */
    public static final class Builder {
        private AppModule module;

        private Builder() {
        }

        /**
         * appModule() is the one required setting. Building without it throws
         * IllegalStateException, and the message names AppModule's canonical class name.
         */
        public RootComponentProvider build() {
            if (module == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            return new AppComponent2(this);
        }

        /**
         * A null module is rejected here rather than at build(). Calling this twice keeps the last
         * module, and the method returns this so calls can be chained.
         */
        public Builder appModule(AppModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }
    }
}
