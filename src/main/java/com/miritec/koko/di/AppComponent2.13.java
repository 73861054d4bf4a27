package com.miritec.koko.di;

import android.app.Application;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;
import com.google.maps.GeoApiContext;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.logged_in.LoggedInController;
import com.miritec.koko.map.MapComponent2;
import com.miritec.koko.places.home.PlacesHomeInteractor;
import com.miritec.koko.root.RootRouter;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.remotestore.Life360Api;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import io.reactivex.g_2;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.x;

import java.util.List;

import javax.inject.Provider;

// Dependency-injection graph: root and logged-in components with their nested feature subcomponents.
public final class AppComponent2 implements AppComponent {
  /**
   * The nested initialize methods copy the value these outer fields hold at the moment a
   * subcomponent is built, so they must be assigned before any root or feature component is
   * created. A field still null then would be passed to the factories as null.
   */
  private Provider<x> ioSchedulerProvider;

  private Provider<x> mainSchedulerProvider;

  private Provider<Context> contextProvider;

  private Provider<Application> applicationProvider;

  private Provider<GeoApiContext> geoApiContextProvider;

  /**
   * Root-level component. Every logged-in and feature component built inside it reaches its
   * providers through RootComponentImpl.this, so they all share the same core client, utils,
   * settings and messenger provider objects.
   */
  private final class RootComponentImpl implements com.miritec.koko.root.RootComponent {
    private Provider<RootRouter> rootRouterProvider;

    private Provider<com.miritec.android.core360.client.Core360Client> core360ClientProvider;

    private Provider<com.miritec.kokocore.utils.KokoUtils> kokoUtilsProvider;

    private Provider<com.miritec.koko.utilities.settings.AppSettings> appSettingsProvider;

    private Provider<PublishSubject<ActivityEvent>> activityEventsProvider;

    private Provider<InAppMessenger> inAppMessengerProvider;

    private final com.miritec.koko.root.RootModule rootModule;

    /**
     * Logged-in component. Feature components nested in it read circle, place, premium and API
     * providers through LoggedInComponentImpl.this, so every feature created under one instance
     * works from the same provider objects.
     */
    private final class LoggedInComponentImpl implements com.miritec.koko.logged_in.LoggedInComponent {
      private Provider<com.miritec.koko.api.KokoApi> kokoApiProvider;

      private Provider<com.miritec.model_store.place_stores.PlaceDetailsStore> placeDetailsStoreProvider;

      private Provider<com.miritec.model_store.place_stores.PlaceRemovalStore> placeRemovalStoreProvider;

      private Provider<PremiumInAppBillingManager> premiumBillingManagerProvider;

      private Provider<com.miritec.model_store.place_stores.PlaceModelStore> placeModelStoreProvider;

      private Provider<g_2<List<PlaceEntity>>> placesFlowableProvider;

      private Provider<String> activeCircleIdProvider;

      private Provider<io.reactivex.r<com.miritec.android.shared.FeatureFlags>> featureFlagsObservableProvider;

      private Provider<PublishSubject<com.miritec.koko.premium.PremiumCheckout>> premiumCheckoutSubjectProvider;

      private Provider<io.reactivex.r<CircleEntity>> activeCircleObservableProvider;

      private Provider<g_2<com.miritec.koko.premium.PremiumState>> premiumStateFlowableProvider;

      private Provider<com.miritec.koko.premium.PremiumFeatureAccess> premiumFeatureAccessProvider;

      private Provider<LoggedInController> loggedInControllerProvider;

      private Provider<com.miritec.model_store.members.MemberModelStore> memberModelStoreProvider;

      private Provider<com.miritec.android.mqtt.MqttClient> mqttClientProvider;

      private Provider<com.miritec.model_store.base.remotestore.RemoteStore> remoteStoreProvider;

      private Provider<Life360Api> life360ApiProvider;

      private Provider<com.miritec.model_store.places.PlacesDataStore> placesDataStoreProvider;

      private final com.miritec.koko.logged_in.LoggedInModule loggedInModule;

      /**
       * Tab bar component. It is the parent of the map options, premium benefits, places tab and
       * member tab components below, and gives them access to the logged-in and root providers.
       */
      private final class TabBarComponentImpl implements com.miritec.koko.tabbar.TabBarComponent {
        private Provider<com.miritec.koko.tabbar.TabBarPresenter> tabBarPresenterProvider;

        private Provider<com.miritec.koko.tabbar.TabBarRouter> tabBarRouterProvider;

        private MembersInjector<com.miritec.koko.tabbar.TabBarBuilder> tabBarBuilderMembersInjector;

        private final com.miritec.koko.tabbar.TabBarModule tabBarModule;

        private final class MapOptionsComponentImpl implements com.miritec.koko.map_options.MapOptionsComponent {
          private Provider<com.miritec.koko.map_options.MapOptionsPresenter> presenterProvider;

          private Provider<com.miritec.koko.map_options.MapOptionsRouter> routerProvider;

          private MembersInjector<com.miritec.koko.map_options.MapOptionsBuilder> mapOptionsBuilderMembersInjector;

          private final com.miritec.koko.map_options.MapOptionsModule mapOptionsModule;

          /**
           * Preconditions.checkNotNull throws NullPointerException for a null module before
           * initialize runs, so no component is ever returned with unset providers.
           */
          private MapOptionsComponentImpl(com.miritec.koko.map_options.MapOptionsModule module) {
            this.mapOptionsModule = Preconditions.checkNotNull(module);
            initialize();
          }

          /**
           * The order of the assignments matters. A factory keeps the provider reference it is
           * given at creation, so presenterProvider must be assigned before the router factory
           * that takes it, or the router would get null.
           */
          private void initialize() {
            // DoubleCheck memoizes, and is safe to call from several threads. The first get()
            // builds the presenter and later calls on this component return that same object, so
            // the router and the builder share one presenter.
            this.presenterProvider = DoubleCheck.provider(com.miritec.koko.map_options.MapOptionsModule_ProvidePresenterFactory.create(mapOptionsModule));
            this.routerProvider = DoubleCheck.provider(com.miritec.koko.map_options.MapOptionsModule_ProvideRouterFactory.create(mapOptionsModule, AppComponent2.this.applicationProvider, AppComponent2.this.ioSchedulerProvider, AppComponent2.this.mainSchedulerProvider, 
                presenterProvider, RootComponentImpl.this.core360ClientProvider, AppComponent2.this.contextProvider));
            // This injector is not wrapped in DoubleCheck. It is created last because it takes
            // both providers, and every inject call draws from those memoized providers, so each
            // builder injected here gets the same router and presenter.
            this.mapOptionsBuilderMembersInjector = com.miritec.koko.map_options.MapOptionsBuilder_MembersInjector.create(routerProvider, presenterProvider);
          }

          @Override
          public void inject(com.miritec.koko.map_options.MapOptionsBuilder target) {
            mapOptionsBuilderMembersInjector.injectMembers(target);
          }
        }

        private final class PremiumBenefitsComponentImpl implements com.miritec.koko.settings.premium_benefits.PremiumBenefitsComponent {
          private Provider<com.miritec.koko.settings.premium_benefits.PremiumBenefitsRouter> routerProvider;

          private MembersInjector<com.miritec.koko.settings.premium_benefits.PremiumBenefitsBuilder> premiumBenefitsBuilderMembersInjector;

          private final com.miritec.koko.settings.premium_benefits.PremiumBenefitsModule premiumBenefitsModule;

          private PremiumBenefitsComponentImpl(com.miritec.koko.settings.premium_benefits.PremiumBenefitsModule module) {
            this.premiumBenefitsModule = Preconditions.checkNotNull(module);
            initialize();
          }

          private void initialize() {
            // This component has no presenter provider of its own. The router is built from the
            // billing manager and the active-circle stream of the enclosing logged-in component,
            // plus the root core client.
            this.routerProvider = DoubleCheck.provider(com.miritec.koko.settings.premium_benefits.PremiumBenefitsModule_ProvideRouterFactory.create(premiumBenefitsModule, AppComponent2.this.applicationProvider, 
                AppComponent2.this.ioSchedulerProvider, AppComponent2.this.mainSchedulerProvider, LoggedInComponentImpl.this.activeCircleObservableProvider, LoggedInComponentImpl.this.premiumBillingManagerProvider, RootComponentImpl.this.core360ClientProvider));
            this.premiumBenefitsBuilderMembersInjector = com.miritec.koko.settings.premium_benefits.PremiumBenefitsBuilder_MembersInjector.create(routerProvider);
          }

          @Override
          public void inject(com.miritec.koko.settings.premium_benefits.PremiumBenefitsBuilder target) {
            premiumBenefitsBuilderMembersInjector.injectMembers(target);
          }
        }

        private final class PlacesTabComponentImpl implements com.miritec.koko.tab.places.PlacesTabComponent {
          private Provider<com.miritec.koko.tab.places.PlacesTabPresenter> presenterProvider;

          private Provider<com.miritec.koko.tab.places.PlacesTabRouter> routerProvider;

          private MembersInjector<com.miritec.koko.tab.places.PlacesTabBuilder> placesTabBuilderMembersInjector;

          private final com.miritec.koko.tab.places.PlacesTabModule placesTabModule;

          private final class PlacesHomeComponentImpl implements com.miritec.koko.places.home.PlacesHomeComponent {
            private Provider<com.miritec.koko.places.home.PlacesHomePresenter> presenterProvider;

            /**
             * This subject is memoized once per PlacesHome component. PlacesListComponentImpl also
             * reads it through PlacesHomeComponentImpl.this, so the home router and every places
             * list created from this component share one subject instance.
             */
            private Provider<PublishSubject<Integer>> integerSubjectProvider;

            private Provider<com.miritec.koko.places.home.PlacesHomeRouter> routerProvider;

            private Provider<PlacesHomeInteractor> interactorProvider;

            private MembersInjector<com.miritec.koko.places.home.PlacesHomeBuilder> placesHomeBuilderMembersInjector;

            private final com.miritec.koko.places.home.PlacesHomeModule2 placesHomeModule;

            private PlacesHomeComponentImpl(com.miritec.koko.places.home.PlacesHomeModule2 module) {
              this.placesHomeModule = Preconditions.checkNotNull(module);
              initialize();
            }

            private void initialize() {
              this.presenterProvider = DoubleCheck.provider(com.miritec.koko.places.home.PlacesHomeModule2_ProvidePresenterFactory.create(placesHomeModule));
              this.integerSubjectProvider = DoubleCheck.provider(com.miritec.koko.places.home.PlacesHomeModule2_ProvideIntegerSubjectFactory.create(placesHomeModule));
              // The router takes presenterProvider and integerSubjectProvider, so both must be
              // assigned above this line. The other inputs come from the logged-in and root
              // scopes.
              this.routerProvider = DoubleCheck.provider(com.miritec.koko.places.home.PlacesHomeModule2_ProvideRouterFactory.create(placesHomeModule, AppComponent2.this.applicationProvider, AppComponent2.this.ioSchedulerProvider, 
                  AppComponent2.this.mainSchedulerProvider, LoggedInComponentImpl.this.activeCircleIdProvider, presenterProvider, AppComponent2.this.contextProvider, LoggedInComponentImpl.this.activeCircleObservableProvider, RootComponentImpl.this.core360ClientProvider, 
                  LoggedInComponentImpl.this.placeModelStoreProvider, LoggedInComponentImpl.this.premiumCheckoutSubjectProvider, LoggedInComponentImpl.this.featureFlagsObservableProvider, integerSubjectProvider, RootComponentImpl.this.kokoUtilsProvider, RootComponentImpl.this.inAppMessengerProvider, 
                  LoggedInComponentImpl.this.premiumFeatureAccessProvider, LoggedInComponentImpl.this.premiumBillingManagerProvider));
              // The router factory does not take the interactor, so this line may sit after it. It
              // must still come before the injector, which takes all three providers.
              this.interactorProvider = DoubleCheck.provider(com.miritec.koko.places.home.PlacesHomeModule2_ProvideInteractorFactory.create(placesHomeModule));
              this.placesHomeBuilderMembersInjector = com.miritec.koko.places.home.PlacesHomeBuilder_MembersInjector.create(routerProvider, presenterProvider, interactorProvider);
            }

            @Override
            public void inject(com.miritec.koko.places.home.PlacesHomeBuilder target) {
              placesHomeBuilderMembersInjector.injectMembers(target);
            }

            /**
             * Each call builds a new component with its own memoized router. Two lists created
             * from one home therefore get separate routers but the same integer subject.
             */
            @Override
            public com.miritec.koko.places.home.places_list.PlacesListComponent createPlacesList(com.miritec.koko.places.home.places_list.PlacesListModule module) {
              return new PlacesListComponentImpl(module);
            }

            /**
             * Each call returns a new edit-place component. Its presenter, router and interactor
             * are not shared with earlier calls.
             */
            @Override
            public com.miritec.koko.places.edit.EditPlaceComponent createEditPlace(com.miritec.koko.places.edit.EditPlaceModule module) {
              return new EditPlaceComponentImpl(module);
            }

            @Override
            public com.miritec.koko.di.SearchInputComponent createSearchInput(com.miritec.koko.places.search_input.SearchInputModule module) {
              return new SearchInputComponentImpl(module);
            }

            /**
             * Search input component. Its presenter, interactor and router are each memoized per
             * instance.
             */
            private final class SearchInputComponentImpl implements com.miritec.koko.di.SearchInputComponent {
              private Provider<com.miritec.koko.places.search_input.SearchInputPresenter<com.miritec.koko.places.search_input.SearchInputView>> presenterProvider;

              private Provider<com.miritec.koko.places.search_input.SearchInputInteractor<com.miritec.koko.places.search_input.SearchInputRouter>> interactorProvider;

              private Provider<com.miritec.koko.places.search_input.SearchInputRouter> routerProvider;

              private MembersInjector<com.miritec.koko.places.search_input.SearchInputBuilder> searchInputBuilderMembersInjector;

              private final com.miritec.koko.places.search_input.SearchInputModule searchInputModule;

              private SearchInputComponentImpl(com.miritec.koko.places.search_input.SearchInputModule module) {
                this.searchInputModule = Preconditions.checkNotNull(module);
                initialize();
              }

              private void initialize() {
                this.presenterProvider = DoubleCheck.provider(com.miritec.koko.places.search_input.SearchInputModule_ProvidePresenterFactory.create(searchInputModule));
                // The interactor takes presenterProvider, and the router takes both, so the order
                // presenter, interactor, router is required.
                this.interactorProvider = DoubleCheck.provider(com.miritec.koko.places.search_input.SearchInputModule_ProvideInteractorFactory.create(searchInputModule, AppComponent2.this.ioSchedulerProvider, 
                    AppComponent2.this.mainSchedulerProvider, presenterProvider));
                this.routerProvider = DoubleCheck.provider(com.miritec.koko.places.search_input.SearchInputModule_ProvideRouterFactory.create(searchInputModule, AppComponent2.this.applicationProvider, presenterProvider, 
                    interactorProvider));
                this.searchInputBuilderMembersInjector = com.miritec.koko.places.search_input.SearchInputBuilder_MembersInjector.create(routerProvider, presenterProvider, interactorProvider);
              }

              @Override
              public void inject(com.miritec.koko.places.search_input.SearchInputBuilder target) {
                searchInputBuilderMembersInjector.injectMembers(target);
              }
            }

            /**
             * Edit-place component. It is the parent of the map card, place details, alerts
             * section and delete place components, which read the logged-in and root providers
             * through the enclosing instances.
             */
            private final class EditPlaceComponentImpl implements com.miritec.koko.places.edit.EditPlaceComponent {
              private Provider<com.miritec.koko.places.edit.EditPlacePresenter> presenterProvider;

              private Provider<com.miritec.koko.places.edit.EditPlaceRouter> routerProvider;

              private Provider<com.miritec.koko.places.edit.EditPlaceInteractor> interactorProvider;

              private MembersInjector<com.miritec.koko.places.edit.EditPlaceBuilder> editPlaceBuilderMembersInjector;

              private final com.miritec.koko.places.edit.EditPlaceModule editPlaceModule;

              private EditPlaceComponentImpl(com.miritec.koko.places.edit.EditPlaceModule module) {
                this.editPlaceModule = Preconditions.checkNotNull(module);
                initialize();
              }

              private void initialize() {
                this.presenterProvider = DoubleCheck.provider(com.miritec.koko.places.edit.EditPlaceModule_ProvidePresenterFactory.create(editPlaceModule));
                // The router receives this component's presenter together with the place model
                // store, the premium checkout subject, feature flags and billing manager from the
                // logged-in scope.
                this.routerProvider = DoubleCheck.provider(com.miritec.koko.places.edit.EditPlaceModule_ProvideRouterFactory.create(editPlaceModule, AppComponent2.this.applicationProvider, AppComponent2.this.ioSchedulerProvider, 
                    AppComponent2.this.mainSchedulerProvider, presenterProvider, LoggedInComponentImpl.this.placeModelStoreProvider, LoggedInComponentImpl.this.premiumCheckoutSubjectProvider, RootComponentImpl.this.core360ClientProvider, RootComponentImpl.this.kokoUtilsProvider, 
                    LoggedInComponentImpl.this.featureFlagsObservableProvider, RootComponentImpl.this.inAppMessengerProvider, AppComponent2.this.contextProvider, LoggedInComponentImpl.this.premiumBillingManagerProvider));
                // The router does not take the interactor, so it may be assigned after it. It must
                // still be set before the injector line below.
                this.interactorProvider = DoubleCheck.provider(com.miritec.koko.places.edit.EditPlaceModule_ProvideInteractorFactory.create(editPlaceModule));
                this.editPlaceBuilderMembersInjector = com.miritec.koko.places.edit.EditPlaceBuilder_MembersInjector.create(routerProvider, presenterProvider, interactorProvider);
              }

              @Override
              public void inject(com.miritec.koko.places.edit.EditPlaceBuilder target) {
                editPlaceBuilderMembersInjector.injectMembers(target);
              }

              /**
               * Each of these factory methods builds a new child component on every call. A child
               * shares only what it reads from the enclosing edit-place, logged-in and root
               * components.
               */
              @Override
              public com.miritec.koko.di.MapCardComponent createMapCard(com.miritec.koko.places.edit.map_card.MapCardModule module) {
                return new MapCardComponentImpl(module);
              }

              @Override
              public com.miritec.koko.places.edit.place_details.PlaceDetailsComponent createPlaceDetails(com.miritec.koko.places.edit.place_details.PlaceDetailsModule module) {
                return new PlaceDetailsComponentImpl(module);
              }

              @Override
              public com.miritec.koko.places.edit.alerts_section.AlertsSectionComponent createAlertsSection(com.miritec.koko.places.edit.alerts_section.AlertsSectionModule module) {
                return new AlertsSectionComponentImpl(module);
              }

              @Override
              public com.miritec.koko.di.DeletePlaceComponent createDeletePlace(com.miritec.koko.places.edit.delete.DeletePlaceModule module) {
                return new DeletePlaceComponentImpl(module);
              }

              private final class DeletePlaceComponentImpl implements com.miritec.koko.di.DeletePlaceComponent {
                private Provider<com.miritec.koko.places.edit.delete.DeletePlaceRouter> routerProvider;

                private MembersInjector<com.miritec.koko.places.edit.delete.DeletePlaceBuilder> deletePlaceBuilderMembersInjector;

                private final com.miritec.koko.places.edit.delete.DeletePlaceModule deletePlaceModule;

                private DeletePlaceComponentImpl(com.miritec.koko.places.edit.delete.DeletePlaceModule module) {
                  this.deletePlaceModule = Preconditions.checkNotNull(module);
                  initialize();
                }

                private void initialize() {
                  // The router receives the API, the place model store and the place removal
                  // store, plus the active circle as both a stream and an id provider.
                  this.routerProvider = DoubleCheck.provider(com.miritec.koko.places.edit.delete.DeletePlaceModule_ProvideRouterFactory.create(deletePlaceModule, AppComponent2.this.applicationProvider, 
                      AppComponent2.this.ioSchedulerProvider, AppComponent2.this.mainSchedulerProvider, LoggedInComponentImpl.this.kokoApiProvider, LoggedInComponentImpl.this.activeCircleObservableProvider, LoggedInComponentImpl.this.activeCircleIdProvider, 
                      LoggedInComponentImpl.this.placeModelStoreProvider, LoggedInComponentImpl.this.placeRemovalStoreProvider));
                  this.deletePlaceBuilderMembersInjector = com.miritec.koko.places.edit.delete.DeletePlaceBuilder_MembersInjector.create(routerProvider);
                }

                @Override
                public void inject(com.miritec.koko.places.edit.delete.DeletePlaceBuilder target) {
                  deletePlaceBuilderMembersInjector.injectMembers(target);
                }
              }

              private final class AlertsSectionComponentImpl implements com.miritec.koko.places.edit.alerts_section.AlertsSectionComponent {
                private Provider<com.miritec.koko.places.edit.alerts_section.AlertsSectionRouter> routerProvider;

                private MembersInjector<com.miritec.koko.places.edit.alerts_section.AlertsSectionBuilder> alertsSectionBuilderMembersInjector;

                private final com.miritec.koko.places.edit.alerts_section.AlertsSectionModule alertsSectionModule;

                private AlertsSectionComponentImpl(com.miritec.koko.places.edit.alerts_section.AlertsSectionModule module) {
                  this.alertsSectionModule = Preconditions.checkNotNull(module);
                  initialize();
                }

                private void initialize() {
                  // The router receives the premium feature access provider together with the
                  // active circle and the place model store.
                  this.routerProvider = DoubleCheck.provider(com.miritec.koko.places.edit.alerts_section.AlertsSectionModule_ProvideRouterFactory.create(alertsSectionModule, 
                      AppComponent2.this.applicationProvider, AppComponent2.this.ioSchedulerProvider, AppComponent2.this.mainSchedulerProvider, LoggedInComponentImpl.this.activeCircleObservableProvider, LoggedInComponentImpl.this.activeCircleIdProvider, 
                      LoggedInComponentImpl.this.placeModelStoreProvider, RootComponentImpl.this.core360ClientProvider, LoggedInComponentImpl.this.premiumFeatureAccessProvider));
                  this.alertsSectionBuilderMembersInjector = com.miritec.koko.places.edit.alerts_section.AlertsSectionBuilder_MembersInjector.create(routerProvider);
                }

                @Override
                public void inject(com.miritec.koko.places.edit.alerts_section.AlertsSectionBuilder target) {
                  alertsSectionBuilderMembersInjector.injectMembers(target);
                }
              }

              private final class PlaceDetailsComponentImpl implements com.miritec.koko.places.edit.place_details.PlaceDetailsComponent {
                private Provider<com.miritec.koko.places.edit.place_details.PlaceDetailsRouter> routerProvider;

                private MembersInjector<com.miritec.koko.places.edit.place_details.PlaceDetailsBuilder> placeDetailsBuilderMembersInjector;

                private final com.miritec.koko.places.edit.place_details.PlaceDetailsModule placeDetailsModule;

                private PlaceDetailsComponentImpl(com.miritec.koko.places.edit.place_details.PlaceDetailsModule module) {
                  this.placeDetailsModule = Preconditions.checkNotNull(module);
                  initialize();
                }

                private void initialize() {
                  // Along with the place model store, this router also receives the place details
                  // store and both active-circle providers.
                  this.routerProvider = DoubleCheck.provider(com.miritec.koko.places.edit.place_details.PlaceDetailsModule_ProvideRouterFactory.create(placeDetailsModule, 
                      AppComponent2.this.applicationProvider, AppComponent2.this.ioSchedulerProvider, AppComponent2.this.mainSchedulerProvider, LoggedInComponentImpl.this.placeModelStoreProvider, LoggedInComponentImpl.this.placeDetailsStoreProvider, LoggedInComponentImpl.this.activeCircleObservableProvider, 
                      LoggedInComponentImpl.this.activeCircleIdProvider));
                  this.placeDetailsBuilderMembersInjector = com.miritec.koko.places.edit.place_details.PlaceDetailsBuilder_MembersInjector.create(routerProvider);
                }

                @Override
                public void inject(com.miritec.koko.places.edit.place_details.PlaceDetailsBuilder target) {
                  placeDetailsBuilderMembersInjector.injectMembers(target);
                }
              }

              private final class MapCardComponentImpl implements com.miritec.koko.di.MapCardComponent {
                private Provider<com.miritec.koko.places.edit.map_card.MapCardPresenter<com.miritec.koko.places.edit.map_card.MapCardView>> presenterProvider;

                private Provider<com.miritec.koko.places.edit.map_card.MapCardInteractor<com.miritec.koko.places.edit.map_card.MapCardRouter>> interactorProvider;

                private Provider<com.miritec.koko.places.edit.map_card.MapCardRouter> routerProvider;

                private MembersInjector<com.miritec.koko.places.edit.map_card.MapCardBuilder> mapCardBuilderMembersInjector;

                private final com.miritec.koko.places.edit.map_card.MapCardModule mapCardModule;

                private MapCardComponentImpl(com.miritec.koko.places.edit.map_card.MapCardModule module) {
                  this.mapCardModule = Preconditions.checkNotNull(module);
                  initialize();
                }

                private void initialize() {
                  this.presenterProvider = DoubleCheck.provider(com.miritec.koko.places.edit.map_card.MapCardModule_ProvidePresenterFactory.create(mapCardModule));
                  // The interactor takes presenterProvider, so the presenter must be assigned
                  // first. It also draws on root app settings and the core client, the place model
                  // store, and both active-circle providers.
                  this.interactorProvider = DoubleCheck.provider(com.miritec.koko.places.edit.map_card.MapCardModule_ProvideInteractorFactory.create(mapCardModule, AppComponent2.this.ioSchedulerProvider, 
                      AppComponent2.this.mainSchedulerProvider, presenterProvider, RootComponentImpl.this.core360ClientProvider, AppComponent2.this.contextProvider, LoggedInComponentImpl.this.placeModelStoreProvider, LoggedInComponentImpl.this.activeCircleObservableProvider, 
                      LoggedInComponentImpl.this.activeCircleIdProvider, RootComponentImpl.this.appSettingsProvider));
                  // The router takes the presenter and the interactor, so it must follow both. The
                  // injector below gets the same three memoized providers.
                  this.routerProvider = DoubleCheck.provider(com.miritec.koko.places.edit.map_card.MapCardModule_ProvideRouterFactory.create(mapCardModule, AppComponent2.this.applicationProvider, 
                      presenterProvider, interactorProvider));
                  this.mapCardBuilderMembersInjector = com.miritec.koko.places.edit.map_card.MapCardBuilder_MembersInjector.create(routerProvider, presenterProvider, interactorProvider);
                }

                @Override
                public void inject(com.miritec.koko.places.edit.map_card.MapCardBuilder target) {
                  mapCardBuilderMembersInjector.injectMembers(target);
                }
              }
            }

            private final class PlacesListComponentImpl implements com.miritec.koko.places.home.places_list.PlacesListComponent {
              private Provider<com.miritec.koko.places.home.places_list.PlacesListRouter> routerProvider;

              private MembersInjector<com.miritec.koko.places.home.places_list.PlacesListBuilder> placesListBuilderMembersInjector;

              private final com.miritec.koko.places.home.places_list.PlacesListModule placesListModule;

              private PlacesListComponentImpl(com.miritec.koko.places.home.places_list.PlacesListModule module) {
                this.placesListModule = Preconditions.checkNotNull(module);
                initialize();
              }

              private void initialize() {
                // The router reads integerSubjectProvider from the enclosing PlacesHome component.
                // That component's constructor always runs initialize, so the field is set before
                // createPlacesList can be called.
                this.routerProvider = DoubleCheck.provider(com.miritec.koko.places.home.places_list.PlacesListModule_ProvideRouterFactory.create(placesListModule, AppComponent2.this.applicationProvider, 
                    AppComponent2.this.ioSchedulerProvider, AppComponent2.this.mainSchedulerProvider, LoggedInComponentImpl.this.placesFlowableProvider, LoggedInComponentImpl.this.activeCircleObservableProvider, LoggedInComponentImpl.this.premiumStateFlowableProvider, PlacesHomeComponentImpl.this.integerSubjectProvider, 
                    LoggedInComponentImpl.this.placeModelStoreProvider));
                this.placesListBuilderMembersInjector = com.miritec.koko.places.home.places_list.PlacesListBuilder_MembersInjector.create(routerProvider);
              }

              @Override
              public void inject(com.miritec.koko.places.home.places_list.PlacesListBuilder target) {
                placesListBuilderMembersInjector.injectMembers(target);
              }
            }
          }
        }

        private final class MemberTabComponentImpl implements com.miritec.koko.tab.member.MemberTabSubcomponent {
          private Provider<io.reactivex.subjects.c<RecyclerView>> recyclerViewSubjectProvider;

          private Provider<com.miritec.koko.tab.member.MemberTabPresenter> presenterProvider;

          private Provider<com.miritec.koko.tab.member.MemberTabRouter> routerProvider;

          private MembersInjector<com.miritec.koko.tab.member.MemberTabBuilder> memberTabBuilderMembersInjector;

          private Provider<io.reactivex.r<Boolean>> booleanObservableProvider;

          private final com.miritec.koko.tab.member.MemberTabModule memberTabModule;

          private MemberTabComponentImpl(com.miritec.koko.tab.member.MemberTabModule module) {
            this.memberTabModule = Preconditions.checkNotNull(module);
            initialize();
          }

          private void initialize() {
            // The presenter factory takes this subject provider, so it must be assigned first.
            // Memoizing it means the presenter sees one subject for the life of this component.
            this.recyclerViewSubjectProvider = DoubleCheck.provider(com.miritec.koko.tab.member.MemberTabModule_ProvideRecyclerViewSubjectFactory.create(memberTabModule));
            this.presenterProvider = DoubleCheck.provider(com.miritec.koko.tab.member.MemberTabModule_ProvidePresenterFactory.create(memberTabModule, recyclerViewSubjectProvider));
            this.routerProvider = DoubleCheck.provider(com.miritec.koko.tab.member.MemberTabModule_ProvideRouterFactory.create(memberTabModule, AppComponent2.this.applicationProvider, AppComponent2.this.ioSchedulerProvider, AppComponent2.this.mainSchedulerProvider, 
                presenterProvider, LoggedInComponentImpl.this.activeCircleObservableProvider, RootComponentImpl.this.core360ClientProvider, RootComponentImpl.this.kokoUtilsProvider));
            // Besides this component's router and presenter, the builder injector also receives
            // the root core client provider directly.
            this.memberTabBuilderMembersInjector = com.miritec.koko.tab.member.MemberTabBuilder_MembersInjector.create(routerProvider, presenterProvider, RootComponentImpl.this.core360ClientProvider);
            // This provider is memoized per member tab component. Within this initialize it is not
            // passed to any factory or injector.
            this.booleanObservableProvider = DoubleCheck.provider(com.miritec.koko.tab.member.MemberTabModule_ProvideBooleanObservableFactory.create(memberTabModule));
          }

          @Override
          public void inject(com.miritec.koko.tab.member.MemberTabBuilder target) {
            memberTabBuilderMembersInjector.injectMembers(target);
          }

          /**
           * Each call returns a new map component, and no module is passed in.
           */
          @Override
          public MapComponent2 createMap() {
            return new MapComponentImpl();
          }

          /**
           * Each call builds a new pillar component. It creates its own presenter and does not
           * reuse the member tab's presenter.
           */
          @Override
          public com.miritec.koko.pillardi.PillarComponent createPillar(com.miritec.koko.pillardi.PillarModule module) {
            return new PillarComponentImpl(module);
          }

          private final class PillarComponentImpl implements com.miritec.koko.pillardi.PillarComponent {
            private Provider<com.miritec.koko.pillardi.PillarPresenter> presenterProvider;

            private Provider<com.miritec.koko.pillardi.PillarRouter> routerProvider;

            private MembersInjector<com.miritec.koko.pillar.PillarBuilder> pillarBuilderMembersInjector;

            private final com.miritec.koko.pillardi.PillarModule pillarModule;

            private PillarComponentImpl(com.miritec.koko.pillardi.PillarModule module) {
              this.pillarModule = Preconditions.checkNotNull(module);
              initialize();
            }

            /**
             * The presenter is assigned before the router, because the router factory takes
             * presenterProvider. The injector comes last and receives both.
             */
            private void initialize() {
              this.presenterProvider = DoubleCheck.provider(com.miritec.koko.pillar.PillarModule_ProvidePresenterFactory.create(pillarModule));
              this.routerProvider = DoubleCheck.provider(com.miritec.koko.pillar.PillarModule_ProvideRouterFactory.create(pillarModule, AppComponent2.this.applicationProvider, AppComponent2.this.ioSchedulerProvider, AppComponent2.this.mainSchedulerProvider, presenterProvider, 
                  LoggedInComponentImpl.this.activeCircleObservableProvider, RootComponentImpl.this.core360ClientProvider));
              this.pillarBuilderMembersInjector = com.miritec.koko.pillar.PillarBuilder_MembersInjector.create(routerProvider, presenterProvider);
            }

            @Override
            public void inject(com.miritec.koko.pillar.PillarBuilder target) {
              pillarBuilderMembersInjector.injectMembers(target);
            }

            /**
             * Each call returns a new pillar home component built from the given module.
             */
            @Override
            public com.miritec.koko.pillar_home.PillarHomeComponent createPillarHome(com.miritec.koko.pillar_home.PillarHomeModule module) {
              return new PillarHomeComponentImpl(module);
            }
          }
        }
      }
    }
  }
}
