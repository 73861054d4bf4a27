package com.miritec.koko.di;

import android.app.Application;
import android.content.Context;
import android.view.MenuItem;
import com.google.maps.GeoApiContext;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.mqtt.MqttClient;
import com.miritec.koko.logged_in.LoggedInComponent;
import com.miritec.koko.logged_in.LoggedInController;
import com.miritec.koko.logged_in.LoggedInModule;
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
import com.miritec.koko.root.RootComponent;
import com.miritec.koko.root.RootHelper;
import com.miritec.koko.root.RootModule;
import com.miritec.koko.root.RootRouter;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.safety.crime_offender_report.CrimeMarkerSource;
import com.miritec.koko.safety.crime_offender_report.CrimeMarkerSourceFactory;
import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportBuilder;
import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportBuilder_MembersInjector;
import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportComponent;
import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportInteractor;
import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportInteractorFactory;
import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportMapViewFactory;
import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportModule;
import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportPresenter;
import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportPresenterFactory;
import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportRouter;
import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportRouterFactory;
import com.miritec.koko.safety.crime_offender_report.OffenderMapDataSource;
import com.miritec.koko.safety.crime_offender_report.OffenderMapDataSourceFactory;
import com.miritec.koko.safety.crime_offender_report.injection.AvatarBitmapBuilderFactory;
import com.miritec.koko.safety.crime_offender_report.injection.BitmapRendererFactory;
import com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderMapController;
import com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderMapControllerFactory;
import com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderMapLayer;
import com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderMapLayerFactory;
import com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderPresenter;
import com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderPresenterFactory;
import com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderReportMapView;
import com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderReportMapView_MembersInjector;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsBuilder;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsBuilder_MembersInjector;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsComponent;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsInteractor;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsModule;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsModule_ProvideInteractorFactory;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsModule_ProvideListenerFactory;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsModule_ProvidePresenterFactory;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsPresenter;
import com.miritec.koko.safety.emergency_contacts.add_manual.AddManualBuilder;
import com.miritec.koko.safety.emergency_contacts.add_manual.AddManualBuilder_MembersInjector;
import com.miritec.koko.safety.emergency_contacts.add_manual.AddManualComponent;
import com.miritec.koko.safety.emergency_contacts.add_manual.AddManualInteractor;
import com.miritec.koko.safety.emergency_contacts.add_manual.AddManualModule;
import com.miritec.koko.safety.emergency_contacts.add_manual.AddManualModule_ProvideInteractorFactory;
import com.miritec.koko.safety.emergency_contacts.add_manual.AddManualModule_ProvideMenuItemObservableFactory;
import com.miritec.koko.safety.emergency_contacts.add_manual.AddManualModule_ProvideMenuItemSubjectFactory;
import com.miritec.koko.safety.emergency_contacts.add_manual.AddManualModule_ProvidePresenterFactory;
import com.miritec.koko.safety.emergency_contacts.add_manual.AddManualModule_ProvideRouterFactory;
import com.miritec.koko.safety.emergency_contacts.add_manual.AddManualPresenter;
import com.miritec.koko.safety.emergency_contacts.add_manual.AddManualRouter;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFueBuilder;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFueBuilder_MembersInjector;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFueComponent;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFueInteractor;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFueModule;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFueModule_ProvideInteractorFactory;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFueModule_ProvidePresenterFactory;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFueModule_ProvideRouterFactory;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFuePresenter;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFueRouter;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListBuilder;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListBuilder_MembersInjector;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListComponent;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListInteractor;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListModule;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListModule_ProvideInteractorFactory;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListModule_ProvidePresenterFactory;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListModule_ProvideRouterFactory;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListPresenter;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListRouter;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list.ContactsListBuilder;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list.ContactsListBuilder_MembersInjector;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list.ContactsListComponent;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list.ContactsListInteractor;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list.ContactsListModule;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list.ContactsListModule_ProvideInteractorFactory;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailBuilder;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailBuilder_MembersInjector;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailComponent;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailInteractor;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailModule;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailModule_ProvideInteractorFactory;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailModule_ProvidePresenterFactory;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailModule_ProvideRouterFactory;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailPresenter;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailRouter;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsBuilder;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsBuilder_MembersInjector;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsComponent;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInteractor;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsModule;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsModule_ProvideInteractorFactory;
import com.miritec.koko.tab.safety.TabSafetyBuilder;
import com.miritec.koko.tab.safety.TabSafetyComponent;
import com.miritec.koko.tab.safety.TabSafetyModule;
import com.miritec.koko.tab.safety.TabSafetyPresenter;
import com.miritec.koko.tab.safety.TabSafetyRouter;
import com.miritec.koko.tabbar.TabBarBuilder;
import com.miritec.koko.tabbar.TabBarComponent;
import com.miritec.koko.tabbar.TabBarModule;
import com.miritec.koko.tabbar.TabBarPresenter;
import com.miritec.koko.tabbar.TabBarRouter;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.BitmapRenderer;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.base.remotestore.RemoteApiClient;
import com.miritec.model_store.member.MemberProcessorCache;
import com.miritec.model_store.member.MemberRealmStore;
import com.miritec.model_store.member.MqttMemberStore;
import com.miritec.model_store.repository.PlaceRepository;
import com.miritec.safety.model_store.crimes.CrimesEntity;
import com.miritec.safety.model_store.offender.OffenderEntity;
import com.miritec.safety.model_store.util.CrimesUtil;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import io.reactivex.g_2;
import io.reactivex.r;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.x;

import java.util.List;

import javax.inject.Provider;

// Dagger component that wires the root, logged-in, tab bar and safety subcomponents.
public final class AppComponent2 implements RootComponentProvider {
  /**
   * Application-wide providers. Every nested component reads these through AppComponent2.this, so
   * all screens share the same application, context, schedulers and geo API context.
   */
  private Provider<Application> application;

  private Provider<Context> context;

  /**
   * The I/O and main schedulers have the same type, Provider<x>. Only their argument position in
   * each factory call tells them apart, and the compiler cannot catch a swap. Every call below
   * passes ioScheduler before mainScheduler.
   */
  private Provider<x> ioScheduler;

  private Provider<x> mainScheduler;

  private Provider<GeoApiContext> geoApiContext;

  /**
   * Root-level subcomponent. It is a non-static inner class, so it can reach the application-wide
   * providers. Its own providers, such as eventBus, activityEvents and analyticsTracker, are
   * shared by every component nested inside it.
   */
  private final class RootComponentImpl implements RootComponent {
    private Provider<PublishSubject<ActivityEvent>> activityEvents;

    private Provider<ShakeFeedbackManager> shakeFeedbackManager;

    private Provider<AnalyticsTracker> analyticsTracker;

    private MembersInjector<RootHelper> rootHelperInjector;

    private Provider<InAppMessenger> inAppMessenger;

    private Provider<RootRouter> rootRouter;

    private Provider<EventBus> eventBus;

    private final RootModule module;

    /**
     * Logged-in subcomponent holding the circle and member streams. Nested components read these
     * through LoggedInComponentImpl.this, so a screen built under one instance sees that
     * instance's circleId and observables.
     */
    private final class LoggedInComponentImpl implements LoggedInComponent {
      private Provider<String> circleId;

      private Provider<Life360Api> life360Api;

      private Provider<RemoteApiClient> remoteApiClient;

      private Provider<MemberProcessorCache> memberProcessorCache;

      private Provider<MqttMemberStore> mqttMemberStore;

      private Provider<MemberRealmStore> memberRealmStore;

      private Provider<MqttClient> mqttClient;

      private Provider<g_2<MemberEntity>> memberStream;

      private Provider<r<CircleEntity>> circleObservable;

      private Provider<g_2<List<CrimesEntity.CrimeEntity>>> crimesObservable;

      private Provider<g_2<List<PlaceEntity>>> placesObservable;

      private Provider<g_2<List<MemberEntity>>> membersObservable;

      private Provider<CrimesUtil> crimesUtil;

      private Provider<g_2<List<OffenderEntity>>> offendersObservable;

      private Provider<PlaceRepository> placeRepository;

      private Provider<LoggedInController> loggedInController;

      private final LoggedInModule loggedInModule;

      /**
       * Tab bar subcomponent. The map options, premium benefits and safety tab components nest
       * inside it and resolve its outer providers through the enclosing instances.
       */
      private final class TabBarComponentImpl implements TabBarComponent {
        private Provider<TabBarRouter> tabBarRouter;

        private Provider<TabBarPresenter> tabBarPresenter;

        private MembersInjector<TabBarBuilder> tabBarInjector;

        private final TabBarModule tabBarModule;

        /**
         * Component for the map options screen. It is built from a MapOptionsModule, and its
         * scoped objects live exactly as long as this component object.
         */
        private final class MapOptionsComponentImpl implements MapOptionsComponent {
          private Provider<MapOptionsPresenter> mapOptionsPresenter;

          private Provider<MapOptionsRouter> mapOptionsRouter;

          private MembersInjector<MapOptionsScreen> mapOptionsInjector;

          private final MapOptionsModule mapOptionsModule;

          private MapOptionsComponentImpl(MapOptionsModule mapOptionsModule) {
            // A null module fails here with an exception, before any provider is created, rather
            // than later inside a factory.
            this.mapOptionsModule = Preconditions.checkNotNull(mapOptionsModule);
            initialize();
          }

          /**
           * Order matters in this method. Each factory captures the Provider field's current
           * value. A provider must therefore be assigned before it is passed on, or the factory
           * would hold null.
           */
          private void initialize() {
            // DoubleCheck caches the first instance. Router, screen injector and anyone else
            // asking for the presenter get the same object for this component's lifetime.
            this.mapOptionsPresenter = DoubleCheck.provider(MapOptionsModule_ProvidePresenterFactory.create(mapOptionsModule));
            this.mapOptionsRouter = DoubleCheck.provider(MapOptionsModule_ProvideRouterFactory.create(mapOptionsModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, mapOptionsPresenter, RootComponentImpl.this.eventBus, AppComponent2.this.context));
            // The screen receives the same cached router and presenter that the router was built
            // with.
            this.mapOptionsInjector = MapOptionsScreen_MembersInjector.create(mapOptionsRouter, mapOptionsPresenter);
          }

          /**
           * Fills the screen's injectable members. Every call on the same component hands out the
           * same scoped router and presenter.
           */
          @Override
          public void inject(MapOptionsScreen mapOptionsScreen) {
            mapOptionsInjector.injectMembers(mapOptionsScreen);
          }
        }

        /**
         * Component for the premium benefits screen. It has a single scoped interactor built from
         * the module and the circle stream.
         */
        private final class PremiumBenefitsComponentImpl implements PremiumBenefitsComponent {
          private Provider<PremiumBenefitsInteractor> premiumBenefitsInteractor;

          private MembersInjector<PremiumBenefitsBuilder> premiumBenefitsInjector;

          private final PremiumBenefitsModule premiumBenefitsModule;

          private PremiumBenefitsComponentImpl(PremiumBenefitsModule premiumBenefitsModule) {
            this.premiumBenefitsModule = Preconditions.checkNotNull(premiumBenefitsModule);
            initialize();
          }

          private void initialize() {
            this.premiumBenefitsInteractor = DoubleCheck.provider(PremiumBenefitsModule_ProvideInteractorFactory.create(premiumBenefitsModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.circleObservable, LoggedInComponentImpl.this.billingManager, RootComponentImpl.this.eventBus));
            this.premiumBenefitsInjector = PremiumBenefitsBuilder_MembersInjector.create(premiumBenefitsInteractor);
          }

          @Override
          public void inject(PremiumBenefitsBuilder premiumBenefitsBuilder) {
            premiumBenefitsInjector.injectMembers(premiumBenefitsBuilder);
          }
        }

        /**
         * Component for the safety tab. The crime/offender report and emergency contacts
         * components nest inside it and reuse the logged-in and root providers.
         */
        private final class TabSafetyComponentImpl implements TabSafetyComponent {
          private Provider<TabSafetyPresenter> tabSafetyPresenter;

          private Provider<TabSafetyRouter> tabSafetyRouter;

          private MembersInjector<TabSafetyBuilder> tabSafetyInjector;

          private final TabSafetyModule tabSafetyModule;

          /**
           * Injector for the crime/offender map view. It takes no module, and every binding comes
           * from a factory plus providers of the enclosing components.
           */
          private final class CrimeOffenderReportActivityComponentImpl implements CrimeOffenderReportMapView.Injector {
            private Provider<CrimeOffenderMapLayer> crimeOffenderMapLayer;

            private Provider<PlaceItemSource> placeItemSource;

            private Provider<CrimeMarkerSource> crimeMarkerSource;

            private Provider<OffenderMapDataSource> offenderMapDataSource;

            private Provider<BitmapRenderer> bitmapRenderer;

            private Provider<AvatarBitmapBuilder> avatarBitmapBuilder;

            private Provider<CrimeOffenderMapController> crimeOffenderMapController;

            private Provider<CrimeOffenderPresenter> crimeOffenderPresenter;

            private MembersInjector<CrimeOffenderReportMapView> crimeOffenderReportMapViewInjector;

            /**
             * There is no module to check, so construction only wires the providers.
             */
            private CrimeOffenderReportActivityComponentImpl() {
              initialize();
            }

            private void initialize() {
              // MembersInjectors.noOp() means the created layer gets no further field injection
              // after construction. The same holds for the other noOp arguments below. The layer
              // is cached, so the controller, presenter and map view all share one instance.
              this.crimeOffenderMapLayer = DoubleCheck.provider(CrimeOffenderMapLayerFactory.create(MembersInjectors.noOp(), RootComponentImpl.this.activityEvents));
              // Not wrapped in DoubleCheck, so each get() builds a new PlaceItemSource. This is
              // the same for the crime marker and offender sources below. The controller is
              // cached, though, so it asks for each source only when it is first created.
              this.placeItemSource = PlaceItemSourceFactory.create(MembersInjectors.noOp(), AppComponent2.this.context, LoggedInComponentImpl.this.placesObservable, LoggedInComponentImpl.this.membersObservable, LoggedInComponentImpl.this.circleObservable);
              this.crimeMarkerSource = CrimeMarkerSourceFactory.create(MembersInjectors.noOp(), LoggedInComponentImpl.this.crimesObservable, AppComponent2.this.context);
              this.offenderMapDataSource = OffenderMapDataSourceFactory.create(MembersInjectors.noOp(), LoggedInComponentImpl.this.offendersObservable, AppComponent2.this.context);
              // The renderer must be assigned before the avatar builder, which captures this
              // provider. Both are cached, so one renderer backs one avatar builder.
              this.bitmapRenderer = DoubleCheck.provider(BitmapRendererFactory.create());
              this.avatarBitmapBuilder = DoubleCheck.provider(AvatarBitmapBuilderFactory.create(bitmapRenderer));
              // The controller pulls from every level: app schedulers and context, root event bus,
              // shake feedback and analytics, logged-in circle and place data, plus the sources
              // above. Every provider it takes must already be assigned at this point.
              this.crimeOffenderMapController = DoubleCheck.provider(CrimeOffenderMapControllerFactory.create(MembersInjectors.noOp(), AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, crimeOffenderMapLayer, LoggedInComponentImpl.this.membersObservable, LoggedInComponentImpl.this.circleObservable, RootComponentImpl.this.eventBus, RootComponentImpl.this.shakeFeedbackManager, AppComponent2.this.context, LoggedInComponentImpl.this.circleId, RootComponentImpl.this.analyticsTracker, LoggedInComponentImpl.this.placeRepository, placeItemSource, crimeMarkerSource, offenderMapDataSource, avatarBitmapBuilder));
              this.crimeOffenderPresenter = DoubleCheck.provider(CrimeOffenderPresenterFactory.create(MembersInjectors.noOp(), AppComponent2.this.application, crimeOffenderMapLayer, crimeOffenderMapController));
              // The map view gets the same cached layer the controller and presenter were built
              // with, so all three work on one layer object.
              this.crimeOffenderReportMapViewInjector = CrimeOffenderReportMapView_MembersInjector.create(crimeOffenderPresenter, crimeOffenderMapLayer);
            }

            @Override
            public void inject(CrimeOffenderReportMapView crimeOffenderReportMapView) {
              crimeOffenderReportMapViewInjector.injectMembers(crimeOffenderReportMapView);
            }
          }

          /**
           * Component for the crime/offender report screen, built from a
           * CrimeOffenderReportModule.
           */
          private final class CrimeOffenderReportComponentImpl implements CrimeOffenderReportComponent {
            private Provider<CrimeOffenderReportPresenter> crimeOffenderReportPresenter;

            private Provider<CrimeOffenderReportInteractor> crimeOffenderReportInteractor;

            private Provider<CrimeOffenderReportMapView> crimeOffenderReportMapView;

            private Provider<CrimeOffenderReportRouter> crimeOffenderReportRouter;

            private MembersInjector<CrimeOffenderReportBuilder> crimeOffenderReportInjector;

            private final CrimeOffenderReportModule crimeOffenderReportModule;

            private CrimeOffenderReportComponentImpl(CrimeOffenderReportModule crimeOffenderReportModule) {
              this.crimeOffenderReportModule = Preconditions.checkNotNull(crimeOffenderReportModule);
              initialize();
            }

            private void initialize() {
              // The presenter comes first because both the interactor and the router take it. All
              // three then share this one cached instance.
              this.crimeOffenderReportPresenter = DoubleCheck.provider(CrimeOffenderReportPresenterFactory.create());
              this.crimeOffenderReportInteractor = DoubleCheck.provider(CrimeOffenderReportInteractorFactory.create(AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, crimeOffenderReportPresenter, LoggedInComponentImpl.this.crimesUtil, LoggedInComponentImpl.this.offendersUtil, LoggedInComponentImpl.this.memberStream, RootComponentImpl.this.analyticsTracker, RootComponentImpl.this.eventBus));
              // The map view is cached per component and handed to the router. Repeated routing on
              // one component reuses the same view object.
              this.crimeOffenderReportMapView = DoubleCheck.provider(CrimeOffenderReportMapViewFactory.create(AppComponent2.this.application));
              // The router is assigned after the presenter, interactor and map view it captures.
              this.crimeOffenderReportRouter = DoubleCheck.provider(CrimeOffenderReportRouterFactory.create(crimeOffenderReportModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, crimeOffenderReportPresenter, crimeOffenderReportInteractor, crimeOffenderReportMapView, LoggedInComponentImpl.this.crimesUtil, LoggedInComponentImpl.this.offendersUtil, RootComponentImpl.this.eventBus));
              this.crimeOffenderReportInjector = CrimeOffenderReportBuilder_MembersInjector.create(crimeOffenderReportRouter, crimeOffenderReportPresenter, crimeOffenderReportInteractor);
            }

            @Override
            public void inject(CrimeOffenderReportBuilder crimeOffenderReportBuilder) {
              crimeOffenderReportInjector.injectMembers(crimeOffenderReportBuilder);
            }
          }

          /**
           * Component for the emergency contacts flow. It owns the listener shared by its
           * first-use and list child components, and it creates those children and the add-manual
           * component.
           */
          private final class EmergencyContactsComponentImpl implements EmergencyContactsComponent {
            private Provider<EmergencyContactsPresenter> emergencyContactsPresenter;

            private Provider<EmergencyContactsInteractor> emergencyContactsInteractor;

            private MembersInjector<EmergencyContactsBuilder> emergencyContactsInjector;

            private Provider<EmergencyContactsInteractor.Listener> emergencyContactsListener;

            private final EmergencyContactsModule emergencyContactsModule;

            private EmergencyContactsComponentImpl(EmergencyContactsModule emergencyContactsModule) {
              this.emergencyContactsModule = Preconditions.checkNotNull(emergencyContactsModule);
              initialize();
            }

            /**
             * The presenter is created before the interactor that takes it. The listener is
             * created after the interactor, because the listener is built from the interactor.
             */
            private void initialize() {
              this.emergencyContactsPresenter = DoubleCheck.provider(EmergencyContactsModule_ProvidePresenterFactory.create(emergencyContactsModule, AppComponent2.this.application));
              this.emergencyContactsInteractor = DoubleCheck.provider(EmergencyContactsModule_ProvideInteractorFactory.create(emergencyContactsModule, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, emergencyContactsPresenter, LoggedInComponentImpl.this.emergencyContactsObservable, RootComponentImpl.this.eventBus));
              this.emergencyContactsInjector = EmergencyContactsBuilder_MembersInjector.create(emergencyContactsPresenter, emergencyContactsInteractor);
              // The listener is cached here, so every child component created from this instance
              // reports to the same interactor. Children read this field in their own
              // initialize(). That runs after this constructor has finished, so the field is
              // already set by then.
              this.emergencyContactsListener = DoubleCheck.provider(EmergencyContactsModule_ProvideListenerFactory.create(emergencyContactsModule, emergencyContactsInteractor));
            }

            @Override
            public void inject(EmergencyContactsBuilder emergencyContactsBuilder) {
              emergencyContactsInjector.injectMembers(emergencyContactsBuilder);
            }

            /**
             * Each call returns a new child component with its own scoped presenter, interactor
             * and router. Only the parent's listener and outer providers are shared.
             */
            @Override
            public EmergencyContactsFueComponent createFueComponent(EmergencyContactsFueModule module) {
              return new EmergencyContactsFueComponentImpl(module);
            }

            @Override
            public EmergencyContactsListComponent createContactsListComponent(EmergencyContactsListModule module) {
              return new EmergencyContactsListComponentImpl(module);
            }

            @Override
            public AddManualComponent createAddManualComponent(AddManualModule module) {
              return new AddManualContactComponentImpl(module);
            }

            /**
             * First-use screen of the emergency contacts flow. It reports through the parent
             * component's listener.
             */
            private final class EmergencyContactsFueComponentImpl implements EmergencyContactsFueComponent {
              private Provider<EmergencyContactsFueInteractor> emergencyContactsFueInteractor;

              private Provider<EmergencyContactsFuePresenter> emergencyContactsFuePresenter;

              private Provider<EmergencyContactsFueRouter> emergencyContactsFueRouter;

              private MembersInjector<EmergencyContactsFueBuilder> emergencyContactsFueInjector;

              private final EmergencyContactsFueModule emergencyContactsFueModule;

              private EmergencyContactsFueComponentImpl(EmergencyContactsFueModule emergencyContactsFueModule) {
                this.emergencyContactsFueModule = Preconditions.checkNotNull(emergencyContactsFueModule);
                initialize();
              }

              private void initialize() {
                this.emergencyContactsFuePresenter = DoubleCheck.provider(EmergencyContactsFueModule_ProvidePresenterFactory.create(emergencyContactsFueModule));
                // The presenter is assigned just above, so the interactor captures a non-null
                // provider. The listener argument is the parent's cached one, so events reach the
                // parent interactor.
                this.emergencyContactsFueInteractor = DoubleCheck.provider(EmergencyContactsFueModule_ProvideInteractorFactory.create(emergencyContactsFueModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, emergencyContactsFuePresenter, RootComponentImpl.this.activityEvents, LoggedInComponentImpl.this.emergencyContactsUtil, RootComponentImpl.this.analyticsTracker, EmergencyContactsComponentImpl.this.emergencyContactsListener, LoggedInComponentImpl.this.circleObservable, LoggedInComponentImpl.this.circleId));
                this.emergencyContactsFueRouter = DoubleCheck.provider(EmergencyContactsFueModule_ProvideRouterFactory.create(emergencyContactsFueModule));
                this.emergencyContactsFueInjector = EmergencyContactsFueBuilder_MembersInjector.create(emergencyContactsFueInteractor, emergencyContactsFuePresenter, emergencyContactsFueRouter);
              }

              @Override
              public void inject(EmergencyContactsFueBuilder emergencyContactsFueBuilder) {
                emergencyContactsFueInjector.injectMembers(emergencyContactsFueBuilder);
              }
            }

            /**
             * Contact list screen. It takes the parent's listener like the first-use screen and
             * can create the contacts-list and contact-detail child components.
             */
            private final class EmergencyContactsListComponentImpl implements EmergencyContactsListComponent {
              private Provider<EmergencyContactsListRouter> emergencyContactsListRouter;

              private Provider<EmergencyContactsListInteractor> emergencyContactsListInteractor;

              private Provider<EmergencyContactsListPresenter> emergencyContactsListPresenter;

              private MembersInjector<EmergencyContactsListBuilder> emergencyContactsListInjector;

              private final EmergencyContactsListModule emergencyContactsListModule;

              private EmergencyContactsListComponentImpl(EmergencyContactsListModule emergencyContactsListModule) {
                this.emergencyContactsListModule = Preconditions.checkNotNull(emergencyContactsListModule);
                initialize();
              }

              private void initialize() {
                this.emergencyContactsListPresenter = DoubleCheck.provider(EmergencyContactsListModule_ProvidePresenterFactory.create(emergencyContactsListModule));
                this.emergencyContactsListInteractor = DoubleCheck.provider(EmergencyContactsListModule_ProvideInteractorFactory.create(emergencyContactsListModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, emergencyContactsListPresenter, RootComponentImpl.this.activityEvents, LoggedInComponentImpl.this.emergencyContactsUtil, RootComponentImpl.this.analyticsTracker, LoggedInComponentImpl.this.circleObservable, EmergencyContactsComponentImpl.this.emergencyContactsListener, LoggedInComponentImpl.this.circleId));
                this.emergencyContactsListRouter = DoubleCheck.provider(EmergencyContactsListModule_ProvideRouterFactory.create(emergencyContactsListModule));
                this.emergencyContactsListInjector = EmergencyContactsListBuilder_MembersInjector.create(emergencyContactsListInteractor, emergencyContactsListPresenter, emergencyContactsListRouter);
              }

              @Override
              public void inject(EmergencyContactsListBuilder emergencyContactsListBuilder) {
                emergencyContactsListInjector.injectMembers(emergencyContactsListBuilder);
              }

              /**
               * Each call builds a new child with its own cached interactor.
               */
              @Override
              public ContactsListComponent createContactsListSubcomponent(ContactsListModule module) {
                return new ContactsListComponentImpl(module);
              }

              @Override
              public EmergencyContactDetailComponent createEmergencyContactDetailComponent(EmergencyContactDetailModule module) {
                return new EmergencyContactDetailComponentImpl(module);
              }

              /**
               * Detail screen for a single emergency contact.
               */
              private final class EmergencyContactDetailComponentImpl implements EmergencyContactDetailComponent {
                private Provider<EmergencyContactDetailInteractor> contactDetailInteractor;

                private Provider<EmergencyContactDetailPresenter> contactDetailPresenter;

                private MembersInjector<EmergencyContactDetailBuilder> contactDetailInjector;

                private Provider<EmergencyContactDetailRouter> contactDetailRouter;

                private final EmergencyContactDetailModule contactDetailModule;

                private EmergencyContactDetailComponentImpl(EmergencyContactDetailModule contactDetailModule) {
                  this.contactDetailModule = Preconditions.checkNotNull(contactDetailModule);
                  initialize();
                }

                /**
                 * The order is presenter, then router, then interactor. The interactor takes the
                 * router, so swapping the router and interactor lines would hand the interactor
                 * factory a null provider.
                 */
                private void initialize() {
                  this.contactDetailPresenter = DoubleCheck.provider(EmergencyContactDetailModule_ProvidePresenterFactory.create(contactDetailModule));
                  // The router takes the presenter and the root and logged-in streams directly,
                  // not through the interactor. Both end up with the same cached presenter.
                  this.contactDetailRouter = DoubleCheck.provider(EmergencyContactDetailModule_ProvideRouterFactory.create(contactDetailModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, contactDetailPresenter, RootComponentImpl.this.activityEvents, LoggedInComponentImpl.this.emergencyContactsUtil, RootComponentImpl.this.analyticsTracker, LoggedInComponentImpl.this.emergencyContactsObservable, LoggedInComponentImpl.this.memberStream, RootComponentImpl.this.eventBus, LoggedInComponentImpl.this.circleId, LoggedInComponentImpl.this.circleDataStore));
                  this.contactDetailInteractor = DoubleCheck.provider(EmergencyContactDetailModule_ProvideInteractorFactory.create(contactDetailModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, contactDetailPresenter, contactDetailRouter, RootComponentImpl.this.activityEvents, LoggedInComponentImpl.this.emergencyContactsUtil, RootComponentImpl.this.analyticsTracker, LoggedInComponentImpl.this.emergencyContactsObservable, LoggedInComponentImpl.this.memberStream, RootComponentImpl.this.eventBus));
                  this.contactDetailInjector = EmergencyContactDetailBuilder_MembersInjector.create(contactDetailInteractor, contactDetailPresenter, contactDetailRouter);
                }

                @Override
                public void inject(EmergencyContactDetailBuilder emergencyContactDetailBuilder) {
                  contactDetailInjector.injectMembers(emergencyContactDetailBuilder);
                }
              }

              /**
               * Child for the contacts list inside the list screen. Only an interactor is injected
               * into its builder.
               */
              private final class ContactsListComponentImpl implements ContactsListComponent {
                private MembersInjector<ContactsListBuilder> contactsListInjector;

                private Provider<ContactsListInteractor> contactsListInteractor;

                private final ContactsListModule contactsListModule;

                private ContactsListComponentImpl(ContactsListModule contactsListModule) {
                  this.contactsListModule = Preconditions.checkNotNull(contactsListModule);
                  initialize();
                }

                private void initialize() {
                  this.contactsListInteractor = DoubleCheck.provider(ContactsListModule_ProvideInteractorFactory.create(contactsListModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.emergencyContactsObservable, LoggedInComponentImpl.this.circleObservable, RootComponentImpl.this.eventBus));
                  this.contactsListInjector = ContactsListBuilder_MembersInjector.create(contactsListInteractor);
                }

                @Override
                public void inject(ContactsListBuilder contactsListBuilder) {
                  contactsListInjector.injectMembers(contactsListBuilder);
                }
              }
            }

            /**
             * Component for adding a contact manually. Menu item taps travel through a
             * PublishSubject held for this component's lifetime.
             */
            private final class AddManualContactComponentImpl implements AddManualComponent {
              private Provider<AddManualPresenter> addManualPresenter;

              private Provider<r<MenuItem>> menuItemObservable;

              private Provider<AddManualInteractor> addManualInteractor;

              private Provider<PublishSubject<MenuItem>> menuItemSubject;

              private Provider<AddManualRouter> addManualRouter;

              private MembersInjector<AddManualBuilder> addManualInjector;

              private final AddManualModule addManualModule;

              private AddManualContactComponentImpl(AddManualModule addManualModule) {
                this.addManualModule = Preconditions.checkNotNull(addManualModule);
                initialize();
              }

              private void initialize() {
                // The subject must exist before the presenter, which captures its provider. Being
                // cached, the presenter always receives the same subject for this component.
                this.menuItemSubject = DoubleCheck.provider(AddManualModule_ProvideMenuItemSubjectFactory.create(addManualModule));
                this.addManualPresenter = DoubleCheck.provider(AddManualModule_ProvidePresenterFactory.create(addManualModule, menuItemSubject, RootComponentImpl.this.analyticsTracker));
                // This observable comes from the module on its own and is cached separately from
                // the subject. The presenter and the interactor each hold a single instance of
                // their stream for this component's lifetime.
                this.menuItemObservable = DoubleCheck.provider(AddManualModule_ProvideMenuItemObservableFactory.create(addManualModule));
                // The interactor is assigned after the presenter and menu item observable it
                // takes. The router comes last because nothing here depends on it except the
                // builder injector.
                this.addManualInteractor = DoubleCheck.provider(AddManualModule_ProvideInteractorFactory.create(addManualModule, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, addManualPresenter, menuItemObservable, LoggedInComponentImpl.this.circleObservable, LoggedInComponentImpl.this.emergencyContactsUtil, AppComponent2.this.context, LoggedInComponentImpl.this.circleId));
                this.addManualRouter = DoubleCheck.provider(AddManualModule_ProvideRouterFactory.create(addManualModule));
                this.addManualInjector = AddManualBuilder_MembersInjector.create(addManualInteractor, addManualPresenter, addManualRouter);
              }

              @Override
              public void inject(AddManualBuilder addManualBuilder) {
                addManualInjector.injectMembers(addManualBuilder);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Builder for the top-level component. An AppModule is required, and build() refuses to proceed
   * without one.
   */
  public static final class Builder {
    private AppModule module;

    /**
     * Private, so no code outside AppComponent2 can create a Builder.
     */
    private Builder() {
    }

    public RootComponentProvider build() {
      // Fails fast when appModule() was never called. AppModule lives in this package, so the
      // message reads "com.miritec.koko.di.AppModule must be set".
      if (module == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // Each build() call constructs a new AppComponent2. Scoped instances are not shared between
      // two built components.
      return new AppComponent2(this);
    }

    /**
     * Rejects null immediately, so build() never sees a null that was set on purpose. Calling this
     * again replaces the earlier module, and only the last one is used.
     */
    public Builder appModule(AppModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
