package com.miritec.koko.di;

import android.app.Application;
import android.content.Context;
import com.google.maps.GeoApiContext;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.mqtt.MqttClient;
import com.miritec.koko.api.KokoNetworkApi;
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
import com.miritec.koko.places.add.AddPlaceComponent;
import com.miritec.koko.places.add.AddPlaceComponent_MembersInjector;
import com.miritec.koko.places.add.AddPlaceInteractor;
import com.miritec.koko.places.add.AddPlaceInteractorFactory;
import com.miritec.koko.places.add.AddPlaceModule;
import com.miritec.koko.places.add.AddPlaceNavigator;
import com.miritec.koko.places.add.AddPlaceNavigatorFactory;
import com.miritec.koko.places.add.AddPlaceNearbyFactory;
import com.miritec.koko.places.add.AddPlacePresenter;
import com.miritec.koko.places.add.AddPlacePresenterFactory;
import com.miritec.koko.places.add.AddPlaceSubcomponent;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapBuilder;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapBuilder_MembersInjector;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapComponent;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapInteractor;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapModule;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapModule_ProvideInteractorFactory;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapModule_ProvidePresenterFactory;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapModule_ProvideRouterFactory;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapPresenter;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapRouter;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapView;
import com.miritec.koko.places.add.naming.PlaceNameComponent;
import com.miritec.koko.places.add.naming.PlaceNameComponent_MembersInjector;
import com.miritec.koko.places.add.naming.PlaceNameInjector;
import com.miritec.koko.places.add.naming.PlaceNameInteractor;
import com.miritec.koko.places.add.naming.PlaceNameModule;
import com.miritec.koko.places.add.naming.PlaceNameModule_ProvidePlaceNameInteractorFactory;
import com.miritec.koko.places.add.naming.PlaceNameModule_ProvidePlaceNamePresenterFactory;
import com.miritec.koko.places.add.naming.PlaceNameModule_ProvidePlaceNameRouterFactory;
import com.miritec.koko.places.add.naming.PlaceNameModule_ProvideSuggestionsPresenterFactory;
import com.miritec.koko.places.add.naming.PlaceNamePresenter;
import com.miritec.koko.places.add.naming.PlaceNameRouter;
import com.miritec.koko.places.add.naming.suggestions.PlaceNameSuggestionInjector;
import com.miritec.koko.places.add.naming.suggestions.PlaceNameSuggestionItem;
import com.miritec.koko.places.add.naming.suggestions.PlaceNameSuggestionMembersInjector;
import com.miritec.koko.places.add.nearby.NearbyPlaceLoader;
import com.miritec.koko.places.add.nearby.NearbyPlaceLoaderInjector;
import com.miritec.koko.places.add.nearby.NearbyPlaceLoaderMembersInjector;
import com.miritec.koko.places.add.nearby.NearbyPlacesModule;
import com.miritec.koko.places.add.nearby.NearbyPlacesModuleFactory;
import com.miritec.koko.places.add.nearby.SearchSessionHolder;
import com.miritec.koko.places.add.nearby.SearchView;
import com.miritec.koko.places.add_home_fue.AddHomeFueComponent;
import com.miritec.koko.places.add_home_fue.AddHomeFueComponent_MembersInjector;
import com.miritec.koko.places.add_home_fue.AddHomeFueInjector;
import com.miritec.koko.places.add_home_fue.AddHomeFueModule;
import com.miritec.koko.places.add_home_fue.AddHomeFueModule_ProvideInteractorFactory;
import com.miritec.koko.places.add_home_fue.AddHomeFueModule_ProvidePresenterFactory;
import com.miritec.koko.places.add_home_fue.AddHomeFueModule_ProvideRouterFactory;
import com.miritec.koko.places.add_home_fue.AddHomeFuePresenter;
import com.miritec.koko.places.add_home_fue.AddHomeFuePresenter2;
import com.miritec.koko.places.add_home_fue.AddHomeFueRouter;
import com.miritec.koko.places.add_home_fue.AddHomeFueView;
import com.miritec.koko.places.home.PlacesHomeComponent;
import com.miritec.koko.places.home.PlacesHomeModule2;
import com.miritec.koko.premium.Premium;
import com.miritec.koko.root.RootComponent;
import com.miritec.koko.root.RootModule;
import com.miritec.koko.root.RootRouter;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerBuilder;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerBuilder_MembersInjector;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerComponent;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerInteractor;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerInteractorFactory;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerModule;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerPresenter;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerPresenterFactory;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerRouter;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerRouterFactory;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsBuilder;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsBuilder_MembersInjector;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsComponent;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInteractor;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsModule;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsModule_ProvideInteractorFactory;
import com.miritec.koko.tab.places.PlacesTabBuilder;
import com.miritec.koko.tab.places.PlacesTabBuilder_MembersInjector;
import com.miritec.koko.tab.places.PlacesTabComponent;
import com.miritec.koko.tab.places.PlacesTabController;
import com.miritec.koko.tab.places.PlacesTabModule;
import com.miritec.koko.tab.places.PlacesTabModule_ProvideControllerFactory;
import com.miritec.koko.tab.places.PlacesTabModule_ProvideRouterFactory;
import com.miritec.koko.tab.places.PlacesTabRouter;
import com.miritec.koko.tab.safety.SafetyTabComponent;
import com.miritec.koko.tab.safety.SafetyTabModule;
import com.miritec.koko.tab.safety.SafetyTabPresenter;
import com.miritec.koko.tabbar.TabBarBuilder;
import com.miritec.koko.tabbar.TabBarComponent;
import com.miritec.koko.tabbar.TabBarModule;
import com.miritec.koko.tabbar.TabBarPresenter2;
import com.miritec.koko.tabbar.TabBarRouter;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.koko.utilities.SelectionListener;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.base.remotestore.RemoteApiClient;
import com.miritec.model_store.member.MemberRealmStore;
import com.miritec.model_store.member.MqttMemberStore;
import com.miritec.model_store.places.PlacesRemoteStore;
import com.miritec.model_store.repository.PlaceRepository;
import com.miritec.model_store.repository.ReverseGeocodeRepository;
import com.miritec.safety.api.SafetyNetworkApi;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;
import io.reactivex.g_2;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import javax.inject.Provider;

// Dependency graph root with nested subcomponents for the root, logged-in, tab bar and tab scopes.
public final class AppComponent2 implements RootComponentProvider {
  /**
   * Application-wide providers. Every nested component reads these through AppComponent2.this, so
   * all scopes share the same instances.
   */
  private Provider<Application> application;

  private Provider<GeoApiContext> geoApiContext;

  private Provider<Scheduler> ioScheduler;

  private Provider<Scheduler> mainScheduler;

  private Provider<Context> context;

  /**
   * Root scope. It is a non-static inner class, so it cannot exist without its AppComponent2 and
   * can reach that instance's providers directly.
   */
  private final class RootComponentImpl implements RootComponent {
    private final RootModule rootModule;

    private Provider<ShakeFeedbackManager> appSettings;

    private Provider<EventBus> core360Client;

    private Provider<PublishSubject<ActivityEvent>> activityEvents;

    private Provider<SelectionListener> dateUtils;

    private Provider<InAppMessenger> utilities;

    private Provider<AnalyticsTracker> kokoUtils;

    private Provider<com.miritec.koko.root.RootRouter> rootPresenter;

    /**
     * Logged-in scope, nested in the root scope. The providers declared here are shared by every
     * tab-bar and tab component created beneath it.
     */
    private final class LoggedInComponentImpl implements LoggedInComponent {
      private final LoggedInModule loggedInModule2;

      private Provider<MemberRealmStore> circleRepository;

      private Provider<MqttMemberStore> placeStore;

      private Provider<MqttClient> mqttClient;

      private Provider<RemoteApiClient> remoteStore;

      private Provider<PlacesRemoteStore> placesStore;

      private Provider<PublishSubject<Premium>> premiumSubject;

      private Provider<LoggedInController> loggedInState;

      private Provider<SafetyNetworkApi> safetyApiClient;

      private Provider<KokoNetworkApi> apiService;

      private Provider<String> circleId4;

      private Provider<ReverseGeocodeRepository> circleStore;

      private Provider<Life360Api> life360Api;

      private Provider<PlaceRepository> circleStore2;

      private Provider<g_2<List<PlaceEntity>>> placesObservable;

      private Provider<io.reactivex.r<CircleEntity>> circleObservable;

      /**
       * Tab-bar scope. Its inner components take the application, root and logged-in providers by
       * qualified outer reference instead of copying them.
       */
      private final class TabBarComponentImpl implements TabBarComponent {
        private final TabBarModule tabBarModule;

        private Provider<TabBarRouter> tabBarRouter;

        private Provider<TabBarPresenter2> tabBarPresenter;

        private MembersInjector<com.miritec.koko.tabbar.TabBarBuilder> tabBarInjector;

        /**
         * Map-options scope. A new instance, and so a new presenter and router, exists for each
         * time this component is built.
         */
        private final class MapOptionsComponentImpl implements MapOptionsComponent {
          private final MapOptionsModule mapOptionsModule;

          private Provider<MapOptionsRouter> mapOptionsView;

          private Provider<MapOptionsPresenter> mapOptionsPresenter;

          private MembersInjector<com.miritec.koko.map_options.MapOptionsScreen> mapOptionsInjector;

          /**
           * A null module fails immediately with a NullPointerException from checkNotNull, before
           * any provider is wired.
           */
          private MapOptionsComponentImpl(MapOptionsModule mapOptionsModule) {
            this.mapOptionsModule = Preconditions.checkNotNull(mapOptionsModule);
            initialize();
          }

          /**
           * The presenter must be assigned before the router factory is created. The factory
           * captures the field's current value, and a reversed order would hand it null.
           */
          private void initialize() {
            this.mapOptionsPresenter = DoubleCheck.provider(MapOptionsModule_ProvidePresenterFactory.create(mapOptionsModule));
            this.mapOptionsView = DoubleCheck.provider(MapOptionsModule_ProvideRouterFactory.create(mapOptionsModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, mapOptionsPresenter, RootComponentImpl.this.core360Client, AppComponent2.this.context));
            // The members injector is not cached. Each inject call writes the same cached router
            // and presenter into the screen passed in.
            this.mapOptionsInjector = MapOptionsScreen_MembersInjector.create(mapOptionsView, mapOptionsPresenter);
          }

          @Override
          public void inject(MapOptionsScreen mapOptionsScreen) {
            mapOptionsInjector.injectMembers(mapOptionsScreen);
          }
        }

        /**
         * Premium-benefits scope. The interactor is cached per component instance, not per
         * injection.
         */
        private final class PremiumBenefitsComponentImpl implements PremiumBenefitsComponent {
          private final PremiumBenefitsModule premiumBenefitsModule;

          private Provider<PremiumBenefitsInteractor> premiumBenefitsInteractor;

          private MembersInjector<PremiumBenefitsBuilder> premiumBenefitsInjector;

          /**
           * A null module fails here with a NullPointerException instead of later inside a
           * factory.
           */
          private PremiumBenefitsComponentImpl(PremiumBenefitsModule premiumBenefitsModule) {
            this.premiumBenefitsModule = Preconditions.checkNotNull(premiumBenefitsModule);
            initialize();
          }

          /**
           * The interactor gets the logged-in circle observable and the root event bus, so it
           * shares them with every other screen under the same logged-in scope.
           */
          private void initialize() {
            this.premiumBenefitsInteractor = DoubleCheck.provider(PremiumBenefitsModule_ProvideInteractorFactory.create(premiumBenefitsModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.circleObservable, LoggedInComponentImpl.this.premiumInAppBillingManager, RootComponentImpl.this.core360Client));
            this.premiumBenefitsInjector = PremiumBenefitsBuilder_MembersInjector.create(premiumBenefitsInteractor);
          }

          @Override
          public void inject(PremiumBenefitsBuilder premiumBenefitsBuilder) {
            premiumBenefitsInjector.injectMembers(premiumBenefitsBuilder);
          }
        }

        /**
         * Safety-tab scope. It is the parent of the emergency-caller component below.
         */
        private final class SafetyTabComponentImpl implements SafetyTabComponent {
          private final SafetyTabModule tabSafetyModule;

          private Provider<SafetyTabPresenter> tabSafetyPresenter;

          private MembersInjector<com.miritec.koko.tab.safety.SafetyTabBuilder> tabSafetyComponentProvider;

          /**
           * Emergency-caller scope. It reads providers three levels out: application schedulers,
           * logged-in circle and safety API, and root kokoUtils and dateUtils.
           */
          private final class EmergencyCallerComponentImpl implements EmergencyCallerComponent {
            private final EmergencyCallerModule emergencyCallerModule;

            private Provider<EmergencyCallerRouter> emergencyCallerRouter;

            private Provider<EmergencyCallerPresenter> emergencyCallerPresenter;

            private Provider<EmergencyCallerInteractor> emergencyCallerInteractor;

            private MembersInjector<EmergencyCallerBuilder> emergencyCallerInjector;

            private EmergencyCallerComponentImpl(
                EmergencyCallerModule emergencyCallerModule) {
              this.emergencyCallerModule = Preconditions.checkNotNull(emergencyCallerModule);
              initialize();
            }

            /**
             * The presenter is created first because the router factory takes it as a dependency.
             * The interactor has no dependency on either, so its position after them does not
             * matter.
             */
            private void initialize() {
              this.emergencyCallerPresenter = DoubleCheck.provider(EmergencyCallerPresenterFactory.create(emergencyCallerModule));
              this.emergencyCallerRouter = DoubleCheck.provider(EmergencyCallerRouterFactory.create(emergencyCallerModule, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, emergencyCallerPresenter, LoggedInComponentImpl.this.circleObservable, LoggedInComponentImpl.this.safetyApiClient, RootComponentImpl.this.kokoUtils, RootComponentImpl.this.dateUtils));
              this.emergencyCallerInteractor = DoubleCheck.provider(EmergencyCallerInteractorFactory.create(emergencyCallerModule));
              // The builder receives router, presenter and interactor in this order. All three
              // come from cached providers, so repeated injections see the same objects.
              this.emergencyCallerInjector = EmergencyCallerBuilder_MembersInjector.create(emergencyCallerRouter, emergencyCallerPresenter, emergencyCallerInteractor);
            }

            @Override
            public void inject(EmergencyCallerBuilder emergencyCallerBuilder) {
              emergencyCallerInjector.injectMembers(emergencyCallerBuilder);
            }
          }
        }

        /**
         * Scope for the places tab. It also acts as the parent for the places-home, add-place and
         * add-home-fue components.
         */
        private final class TabActivityComponentImpl implements PlacesTabComponent {
          private final PlacesTabModule tabModule;

          private Provider<PlacesTabRouter> tabPresenter;

          private Provider<PlacesTabController> tabInteractor;

          private MembersInjector<PlacesTabBuilder> tabView;

          private TabActivityComponentImpl(PlacesTabModule tabModule) {
            this.tabModule = Preconditions.checkNotNull(tabModule);
            initialize();
          }

          /**
           * The controller must exist before the router factory is built, since the router is
           * wired to it. Both are then cached for this tab instance.
           */
          private void initialize() {
            this.tabInteractor = DoubleCheck.provider(PlacesTabModule_ProvideControllerFactory.create(tabModule));
            this.tabPresenter = DoubleCheck.provider(PlacesTabModule_ProvideRouterFactory.create(tabModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, tabInteractor, RootComponentImpl.this.core360Client, LoggedInComponentImpl.this.circleObservable, LoggedInComponentImpl.this.premiumSubject));
            this.tabView = PlacesTabBuilder_MembersInjector.create(tabPresenter, tabInteractor);
          }

          /**
           * Each call builds a new child component with its own scoped objects. Nothing is cached
           * between calls.
           */
          @Override
          public PlacesHomeComponent createPlacesHomeComponent(
              PlacesHomeModule2 placesHomeModule) {
            return new PlacesHomeComponentImpl(placesHomeModule);
          }

          @Override
          public void inject(PlacesTabBuilder placesTabBuilder) {
            tabView.injectMembers(placesTabBuilder);
          }

          /**
           * Each call yields a fresh add-place flow, including a new search session holder.
           */
          @Override
          public AddPlaceSubcomponent createAddPlaceComponent(AddPlaceModule addPlaceModule) {
            return new PlacesAddComponentImpl(addPlaceModule);
          }

          /**
           * Each call yields a fresh add-home-fue component. State from earlier calls is not
           * carried over.
           */
          @Override
          public AddHomeFueInjector createAddHomeFueComponent(AddHomeFueModule module) {
            return new AddHomeFueComponentImpl(module);
          }

          /**
           * Add-place scope. Its session holder is shared with the nearby-places child, so both
           * see the same search session.
           */
          private final class PlacesAddComponentImpl implements AddPlaceSubcomponent {
            private final AddPlaceModule addPlaceModule;

            private Provider<SearchSessionHolder> sessionHolder;

            private Provider<AddPlaceNavigator> navigator;

            private Provider<AddPlaceInteractor> interactor;

            private Provider<AddPlacePresenter> presenter;

            private MembersInjector<com.miritec.koko.places.add.AddPlaceComponent> injector;

            private PlacesAddComponentImpl(AddPlaceModule addPlaceModule) {
              this.addPlaceModule = Preconditions.checkNotNull(addPlaceModule);
              initialize();
            }

            /**
             * The navigator and session holder must be assigned before the interactor factory,
             * because it takes both. Reordering would pass null providers.
             */
            private void initialize() {
              this.navigator = DoubleCheck.provider(AddPlaceNavigatorFactory.create());
              this.sessionHolder = DoubleCheck.provider(AddPlaceNearbyFactory.create(addPlaceModule));
              this.interactor = DoubleCheck.provider(AddPlaceInteractorFactory.create(addPlaceModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, navigator, RootComponentImpl.this.core360Client, LoggedInComponentImpl.this.circleObservable, RootComponentImpl.this.activityEvents, AppComponent2.this.geoApiContext, sessionHolder, LoggedInComponentImpl.this.circleId4));
              this.presenter = DoubleCheck.provider(AddPlacePresenterFactory.create(addPlaceModule));
              this.injector = AddPlaceComponent_MembersInjector.create(interactor, navigator, presenter);
            }

            /**
             * The nearby-places child reads this component's sessionHolder field. It must
             * therefore be created after initialize() has run, which the constructor guarantees.
             */
            @Override
            public NearbyPlaceLoaderInjector createNearbyPlacesComponent(
                NearbyPlacesModule nearbyPlacesModule) {
              return new NearbyPlacesComponentImpl(nearbyPlacesModule);
            }

            @Override
            public PlaceNameInjector createPlaceNameComponent(PlaceNameModule placeNameModule) {
              return new PlaceNamingComponentImpl(placeNameModule);
            }

            @Override
            public LocateOnMapComponent createLocateOnMapComponent(
                LocateOnMapModule locateOnMapModule) {
              return new LocateOnMapComponentImpl(locateOnMapModule);
            }

            @Override
            public void inject(com.miritec.koko.places.add.AddPlaceComponent component) {
              injector.injectMembers(component);
            }

            /**
             * Nearby-places scope. It shares the parent's SearchSessionHolder rather than creating
             * its own.
             */
            private final class NearbyPlacesComponentImpl implements NearbyPlaceLoaderInjector {
              private final NearbyPlacesModule nearbyPlacesModule;

              private Provider<SearchView> view;

              private MembersInjector<NearbyPlaceLoader> injector;

              private NearbyPlacesComponentImpl(NearbyPlacesModule nearbyPlacesModule) {
                this.nearbyPlacesModule = Preconditions.checkNotNull(nearbyPlacesModule);
                initialize();
              }

              /**
               * PlacesAddComponentImpl.this.sessionHolder is the same cached provider used by the
               * add-place interactor. As a result, both observe one session instance.
               */
              private void initialize() {
                this.view = DoubleCheck.provider(NearbyPlacesModuleFactory.create(nearbyPlacesModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, RootComponentImpl.this.core360Client, LoggedInComponentImpl.this.circleObservable, LoggedInComponentImpl.this.apiService, LoggedInComponentImpl.this.circleStore2, PlacesAddComponentImpl.this.sessionHolder));
                this.injector = NearbyPlaceLoaderMembersInjector.create(view);
              }

              @Override
              public void inject(NearbyPlaceLoader component) {
                injector.injectMembers(component);
              }
            }

            /**
             * Locate-on-map scope. The presenter, interactor and router are cached per instance
             * and cross-wired.
             */
            private final class LocateOnMapComponentImpl implements LocateOnMapComponent {
              private final LocateOnMapModule locateOnMapModule;

              private Provider<LocateOnMapInteractor<LocateOnMapRouter>> interactor;

              private Provider<LocateOnMapRouter> router;

              private Provider<LocateOnMapPresenter<LocateOnMapView>> presenter;

              private MembersInjector<LocateOnMapBuilder> injector;

              private LocateOnMapComponentImpl(LocateOnMapModule locateOnMapModule) {
                this.locateOnMapModule = Preconditions.checkNotNull(locateOnMapModule);
                initialize();
              }

              /**
               * The order is presenter, then interactor (needs presenter), then router (needs
               * both). Moving any step earlier would hand a later factory a null provider.
               */
              private void initialize() {
                this.presenter = DoubleCheck.provider(LocateOnMapModule_ProvidePresenterFactory.create(locateOnMapModule));
                this.interactor = DoubleCheck.provider(LocateOnMapModule_ProvideInteractorFactory.create(locateOnMapModule, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, presenter, RootComponentImpl.this.core360Client, AppComponent2.this.context, LoggedInComponentImpl.this.circleObservable, LoggedInComponentImpl.this.circleId4, RootComponentImpl.this.kokoUtils, RootComponentImpl.this.appSettings));
                this.router = DoubleCheck.provider(LocateOnMapModule_ProvideRouterFactory.create(locateOnMapModule, AppComponent2.this.application, presenter, interactor));
                this.injector = LocateOnMapBuilder_MembersInjector.create(router, presenter, interactor);
              }

              @Override
              public void inject(LocateOnMapBuilder component) {
                injector.injectMembers(component);
              }
            }

            /**
             * Place-naming scope. It serves two injection targets: the naming component and the
             * suggestion injector.
             */
            private final class PlaceNamingComponentImpl implements PlaceNameInjector {
              private final PlaceNameModule placeNameModule;

              private Provider<PlaceNamePresenter> presenter;

              private Provider<PlaceNameRouter> router;

              private Provider<PlaceNameSuggestionItem> suggestionItem;

              private Provider<PlaceNameInteractor> interactor;

              private MembersInjector<PlaceNameComponent> injector;

              private MembersInjector<PlaceNameSuggestionInjector> suggestionInjector;

              private PlaceNamingComponentImpl(PlaceNameModule placeNameModule) {
                this.placeNameModule = Preconditions.checkNotNull(placeNameModule);
                initialize();
              }

              /**
               * The router is assigned first because the presenter factory takes it.
               */
              private void initialize() {
                this.router = DoubleCheck.provider(PlaceNameModule_ProvidePlaceNameRouterFactory.create(placeNameModule));
                this.presenter = DoubleCheck.provider(PlaceNameModule_ProvidePlaceNamePresenterFactory.create(placeNameModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, router, RootComponentImpl.this.core360Client));
                this.interactor = DoubleCheck.provider(PlaceNameModule_ProvidePlaceNameInteractorFactory.create(placeNameModule));
                this.injector = PlaceNameComponent_MembersInjector.create(presenter, router, interactor);
                // The suggestion item depends only on outer providers, so creating it after the
                // main injector is harmless. It uses the logged-in placesObservable and
                // apiService.
                this.suggestionItem = DoubleCheck.provider(PlaceNameModule_ProvideSuggestionsPresenterFactory.create(placeNameModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.placesObservable, LoggedInComponentImpl.this.apiService));
                this.suggestionInjector = PlaceNameSuggestionMembersInjector.create(suggestionItem);
              }

              @Override
              public void inject(PlaceNameComponent placeNameComponent) {
                injector.injectMembers(placeNameComponent);
              }

              /**
               * The overload is chosen by the static argument type. PlaceNameSuggestionInjector
               * targets receive only the cached suggestion item.
               */
              @Override
              public void inject(PlaceNameSuggestionInjector placeNameSuggestionInjector) {
                suggestionInjector.injectMembers(placeNameSuggestionInjector);
              }
            }
          }

          /**
           * Add-home-fue scope. Presenter2, presenter and router are cached per instance and wired
           * to one another.
           */
          private final class AddHomeFueComponentImpl implements AddHomeFueInjector {
            private final AddHomeFueModule module;

            private Provider<AddHomeFuePresenter2<AddHomeFueView>> addHomePresenter2;

            private Provider<AddHomeFuePresenter<AddHomeFueRouter>> addHomePresenter;

            private Provider<AddHomeFueRouter> addHomeRouter;

            private MembersInjector<AddHomeFueComponent> addHomeInjector;

            private AddHomeFueComponentImpl(AddHomeFueModule module) {
              this.module = Preconditions.checkNotNull(module);
              initialize();
            }

            /**
             * The order is presenter2, then presenter (takes presenter2), then router (takes
             * both). Each factory captures the field as it stands when called.
             */
            private void initialize() {
              this.addHomePresenter2 = DoubleCheck.provider(AddHomeFueModule_ProvidePresenterFactory.create(module));
              // This shares the root activityEvents subject and appSettings with the add-place and
              // locate-on-map flows. Events published there reach all of them.
              this.addHomePresenter = DoubleCheck.provider(AddHomeFueModule_ProvideInteractorFactory.create(module, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, addHomePresenter2, RootComponentImpl.this.core360Client, AppComponent2.this.context, LoggedInComponentImpl.this.circleObservable, RootComponentImpl.this.activityEvents, LoggedInComponentImpl.this.circleId4, LoggedInComponentImpl.this.circleStore, RootComponentImpl.this.appSettings));
              this.addHomeRouter = DoubleCheck.provider(AddHomeFueModule_ProvideRouterFactory.create(module, AppComponent2.this.application, addHomePresenter2, addHomePresenter));
              this.addHomeInjector = AddHomeFueComponent_MembersInjector.create(addHomeRouter, addHomePresenter2, addHomePresenter);
            }

            @Override
            public void inject(AddHomeFueComponent component) {
              addHomeInjector.injectMembers(component);
            }
          }
        }
      }
    }
  }

  /**
   * Builder for the graph. The app module is the only input and must be supplied before build().
   */
  public static final class Builder {
    private AppModule module;

    private Builder() {
    }

    /**
     * Passing null throws a NullPointerException right away instead of leaving the builder unset.
     */
    public Builder appModule(AppModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    /**
     * Calling build() without appModule() throws an IllegalStateException that names the module
     * class, for example "…AppModule must be set".
     */
    public RootComponentProvider build() {
      if (module == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new AppComponent2(this);
    }
  }
}
