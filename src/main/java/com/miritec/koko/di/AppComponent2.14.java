package com.miritec.koko.di;

import android.app.Application;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;
import com.google.maps.GeoApiContext;
import com.miritec.android.core.network.KokoV4NetworkApi;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.logged_in.LoggedInController;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListInteractor;
import com.miritec.koko.root.RootRouter;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.SelectionListener;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.remotestore.Life360Api;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import io.reactivex.g_2;
import io.reactivex.subjects.PublishSubject;
import java.util.Queue;
import javax.inject.Provider;

/**
 * Top of the component tree. Every nested component reads these app-wide providers through
 * AppComponent2.this. A nested component hands each factory the Provider reference the field holds
 * at the moment the component is built, so these fields must hold their final values before any
 * nested component is created. A field still null then stays null inside that factory.
 */
public final class AppComponent2 implements RootComponentProvider {
  private Provider<Scheduler> ioScheduler;
  private Provider<Scheduler> mainScheduler;
  private Provider<Context> context;
  private Provider<Application> application;
  private Provider<GeoApiContext> geoApiContext;

  /**
   * Root-level component. As a non-static inner class, each instance is bound to exactly one
   * AppComponent2 and reaches its providers directly. Every component nested below shares this
   * instance's root providers, such as core360Client, kokoUtils, activityEvents and
   * inAppMessenger.
   */
  private final class RootComponentImpl implements com.miritec.koko.root.RootComponent {
    private Provider<RootRouter> rootRouter;
    private Provider<com.miritec.android.core360.client.Core360Client> core360Client;
    private Provider<com.miritec.kokocore.utils.KokoUtils> kokoUtils;
    private Provider<com.miritec.koko.utilities.map.MapUtils> mapUtils;
    private Provider<PublishSubject<ActivityEvent>> activityEvents;
    private Provider<SelectionListener> selectionListener;
    private Provider<com.miritec.koko.root.RootPresenter> rootPresenter;
    private MembersInjector<com.miritec.koko.root.RootBuilder> rootBuilderInjector;
    private Provider<com.miritec.kokocore.utils.KokoResources> kokoResources;
    private Provider<InAppMessenger> inAppMessenger;
    private final com.miritec.koko.root.RootModule module;

    /**
     * Logged-in level. The session, store, API, billing and stream providers here are read by
     * every feature component nested below. Objects kept by a scoped provider are shared only
     * among components created under the same LoggedInComponentImpl instance.
     */
    private final class LoggedInComponentImpl implements com.miritec.koko.logged_in.LoggedInComponent {
      private Provider<com.miritec.koko.session.SessionManager> sessionManager;
      private Provider<com.miritec.koko.api.KokoApi> kokoApi;
      private Provider<com.miritec.model_store.stores.HistoryModelStore> historyModelStore;
      private Provider<com.miritec.model_store.stores.MemberModelStore> memberModelStore;
      private Provider<com.miritec.model_store.stores.CircleModelStore> circleModelStore;
      private Provider<PremiumInAppBillingManager> billingManager;
      private Provider<com.miritec.model_store.stores.PlaceModelStore> placeModelStore;
      private Provider<String> activeCircleId;
      private Provider<io.reactivex.r<com.miritec.android.shared.FeatureUpdate>> featureUpdates;
      private Provider<com.miritec.koko.utilities.TimeFormatter> timeFormatter;
      private Provider<g_2<MemberEntity>> memberEntities;
      private Provider<PublishSubject<com.miritec.koko.premium.PremiumEvent>> premiumEvents;
      private Provider<io.reactivex.r<CircleEntity>> activeCircle;
      private Provider<KokoV4NetworkApi> kokoV4NetworkApi;
      private Provider<g_2<com.miritec.koko.premium.PremiumStatus>> premiumStatus;
      private Provider<com.miritec.model_store.stores.DriverBehaviorModelStore> driverBehaviorModelStore;
      private Provider<LoggedInController> loggedInController;
      private Provider<com.miritec.model_store.datasource.UserDataSource> userDataSource;
      private Provider<com.miritec.android.mqtt.MqttClient> mqttClient;
      private Provider<com.miritec.model_store.base.remotestore.RemoteStoreClient> remoteStoreClient;
      private Provider<Life360Api> life360Api;
      private Provider<com.miritec.model_store.datasource.SettingsDataSource> settingsDataSource;
      private Provider<com.miritec.model_store.datasource.CircleDataSource> circleDataSource;
      private Provider<com.miritec.model_store.datasource.MemberDataSource> memberDataSource;
      private Provider<com.miritec.model_store.places.PlacesLocalStore> placesLocalStore;
      private Provider<com.miritec.model_store.places.PlacesRemoteStore> placesRemoteStore;
      private final com.miritec.koko.logged_in.LoggedInModule module;

      /**
       * Tab bar level. Map options and the member tab hang below it and reach upward through the
       * enclosing instances instead of receiving their dependencies as arguments.
       */
      private final class TabBarComponentImpl implements com.miritec.koko.tabbar.TabBarComponent {
        private Provider<com.miritec.koko.tabbar.TabBarPresenter> presenter;
        private Provider<com.miritec.koko.tabbar.TabBarInteractor> interactor;
        private MembersInjector<com.miritec.koko.tabbar.TabBarBuilder> builderInjector;
        private final com.miritec.koko.tabbar.TabBarModule module;

        /**
         * Map options screen. It is wired only from app-level and root-level providers and takes
         * nothing from the logged-in scope.
         */
        private final class MapOptionsComponentImpl implements com.miritec.koko.map_options.MapOptionsComponent {
          private Provider<com.miritec.koko.map_options.MapOptionsPresenter> presenter;
          private Provider<com.miritec.koko.map_options.MapOptionsInteractor> interactor;
          private MembersInjector<com.miritec.koko.map_options.MapOptionsBuilder> builderInjector;
          private final com.miritec.koko.map_options.MapOptionsModule module;

          /**
           * A null module fails here: Preconditions.checkNotNull throws NullPointerException, so a
           * half-built component is never returned.
           */
          private MapOptionsComponentImpl(com.miritec.koko.map_options.MapOptionsModule mapOptionsModule) {
            // The module is stored before initialize() runs because every factory created there
            // takes module as its first argument. Reversing these two lines would hand null to the
            // factories.
            module = Preconditions.checkNotNull(mapOptionsModule);
            initialize();
          }

          /**
           * The presenter is assigned first because the interactor factory receives the presenter
           * field's current value, and after a swap it would receive null. DoubleCheck.provider
           * makes each binding create its object once, on the first get(), thread-safely, and
           * return that same object afterwards. So there is one presenter and one interactor per
           * component instance.
           */
          private void initialize() {
            presenter = DoubleCheck.provider(com.miritec.koko.map_options.MapOptionsModule_ProvidePresenterFactory.create(module));
            // ioScheduler and mainScheduler are both Provider<Scheduler>, so swapping them still
            // compiles but runs the work on the wrong scheduler. Argument positions follow the
            // factory's create signature, not the field order.
            interactor = DoubleCheck.provider(com.miritec.koko.map_options.MapOptionsModule_ProvideInteractorFactory.create(module,
                AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                presenter, RootComponentImpl.this.core360Client, AppComponent2.this.context));
            // The members injector is not wrapped in DoubleCheck. It only fills the builder's
            // injected members from the scoped providers above, so the builder receives the same
            // interactor and presenter instances the interactor itself was wired with.
            builderInjector = com.miritec.koko.map_options.MapOptionsBuilder_MembersInjector.create(interactor, presenter);
          }

          @Override
          public void inject(com.miritec.koko.map_options.MapOptionsBuilder builder) {
            // Repeated calls, even with different builders, hand out the same presenter and
            // interactor, because both providers are scoped to this component instance.
            builderInjector.injectMembers(builder);
          }
        }

        /**
         * Member tab level. recyclerViewSubject and tabVisibility live here and are read by the
         * pillar home and profile components nested within it. Those components share these
         * objects only when they are created under the same MemberTabComponentImpl.
         */
        private final class MemberTabComponentImpl implements com.miritec.koko.di.MemberTabComponent {
          private Provider<io.reactivex.subjects.c<RecyclerView>> recyclerViewSubject;
          private Provider<com.miritec.koko.tab.member.MemberTabPresenter> presenter;
          private Provider<com.miritec.koko.tab.member.MemberTabInteractor> interactor;
          private MembersInjector<com.miritec.koko.tab.member.MemberTabBuilder> builderInjector;
          private Provider<io.reactivex.r<Boolean>> tabVisibility;
          private final com.miritec.koko.tab.member.MemberTabModule module;

          /**
           * Pillars level. It holds its own presenter, interactor and builder injector, and
           * PillarHomeComponentImpl nests below it.
           */
          private final class PillarsComponentImpl implements com.miritec.koko.pillars.PillarsComponent {
            private Provider<com.miritec.koko.pillars.PillarsPresenter> presenter;
            private Provider<com.miritec.koko.pillars.PillarsInteractor> interactor;
            private MembersInjector<com.miritec.koko.pillars.PillarsBuilder> builderInjector;
            private final com.miritec.koko.pillars.PillarsModule module;

            /**
             * Pillar home screen. The presenter takes recyclerViewSubject from the member tab
             * level. The interactor combines providers from all four enclosing levels plus this
             * presenter.
             */
            private final class PillarHomeComponentImpl implements com.miritec.koko.pillar_home.PillarHomeComponent {
              private Provider<com.miritec.koko.pillar_home.PillarHomePresenter> presenter;
              private Provider<com.miritec.koko.pillar_home.PillarHomeInteractor> interactor;
              private MembersInjector<com.miritec.koko.pillar_home.PillarHomeBuilder> builderInjector;
              private final com.miritec.koko.pillar_home.PillarHomeModule module;

              private PillarHomeComponentImpl(com.miritec.koko.pillar_home.PillarHomeModule pillarHomeModule) {
                module = Preconditions.checkNotNull(pillarHomeModule);
                initialize();
              }

              private void initialize() {
                // This must stay ahead of the interactor line below, which captures the presenter
                // field's value when its factory is created.
                presenter = DoubleCheck.provider(com.miritec.koko.pillar_home.PillarHomeModule_ProvidePresenterFactory.create(module,
                    MemberTabComponentImpl.this.recyclerViewSubject));
                interactor = DoubleCheck.provider(com.miritec.koko.pillar_home.PillarHomeModule_ProvideInteractorFactory.create(module,
                    AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                    RootComponentImpl.this.kokoUtils, RootComponentImpl.this.core360Client,
                    LoggedInComponentImpl.this.memberModelStore, presenter, LoggedInComponentImpl.this.activeCircleId,
                    LoggedInComponentImpl.this.sessionManager, LoggedInComponentImpl.this.placeModelStore,
                    LoggedInComponentImpl.this.circleModelStore, AppComponent2.this.context));
                builderInjector = com.miritec.koko.pillar_home.PillarHomeBuilder_MembersInjector.create(interactor, presenter);
              }

              @Override
              public void inject(com.miritec.koko.pillar_home.PillarHomeBuilder builder) {
                builderInjector.injectMembers(builder);
              }

              /**
               * Each call builds a fresh child component. Nothing is cached here, so two calls
               * yield two independent sets of scoped objects.
               */
              @Override
              public com.miritec.koko.di.ProfileListSectionComponent profileListSectionComponent(
                  com.miritec.koko.pillar_home.profile_list_section.ProfileListSectionModule profileListSectionModule) {
                return new ProfileListSectionComponentImpl(profileListSectionModule);
              }

              /**
               * Each call builds a fresh child component with its own scoped interactor.
               */
              @Override
              public com.miritec.koko.di.PremiumCardSectionComponent premiumCardSectionComponent(
                  com.miritec.koko.pillar_home.premium_card_section.PremiumCardSectionModule premiumCardSectionModule) {
                return new PremiumCardSectionComponentImpl(premiumCardSectionModule);
              }

              /**
               * Each call builds a fresh profile component, with new subjects, new observables and
               * a new presenter and interactor. Detail components created from different profile
               * components therefore do not share these.
               */
              @Override
              public com.miritec.koko.pillar_child.profile.ProfileComponent profileComponent(
                  com.miritec.koko.pillar_child.profile.ProfileModule profileModule) {
                return new ProfileComponentImpl(profileModule);
              }

              /**
               * Profile level. It owns three subjects and three observables.
               * ProfileDetailComponentImpl reads profileRecords from the enclosing instance, so a
               * detail screen sees the same stream object only when it was created from this same
               * profile component.
               */
              private final class ProfileComponentImpl implements com.miritec.koko.pillar_child.profile.ProfileComponent {
                private Provider<PublishSubject<ProfileRecord>> profileRecordSubject;
                private Provider<PublishSubject<com.miritec.kokocore.profile_cell.ProfileCellEvent>> profileCellSubject;
                private Provider<PublishSubject<com.miritec.android.history.HistoryRecord>> historySubject;
                private Provider<com.miritec.koko.pillar_child.profile.ProfilePresenter> presenter;
                private Provider<io.reactivex.r<ProfileRecord>> profileRecords;
                private Provider<io.reactivex.r<com.miritec.kokocore.profile_cell.ProfileCellEvent>> profileCells;
                private Provider<io.reactivex.r<com.miritec.android.history.HistoryRecord>> historyRecords;
                private Provider<com.miritec.koko.pillar_child.profile.ProfileInteractor> interactor;
                private Provider<com.miritec.koko.pillar_child.profile.ProfileRouter> router;
                private MembersInjector<com.miritec.koko.pillar_child.profile.ProfileBuilder> builderInjector;
                private final com.miritec.koko.pillar_child.profile.ProfileModule module;

                private ProfileComponentImpl(com.miritec.koko.pillar_child.profile.ProfileModule profileModule) {
                  module = Preconditions.checkNotNull(profileModule);
                  initialize();
                }

                /**
                 * The order is forced by the factory arguments. The three subjects come first
                 * because the presenter takes them. The presenter comes next, then the three
                 * observables, and then the interactor, which takes the presenter and the
                 * observables. Any field used before it is assigned would be passed as null.
                 */
                private void initialize() {
                  profileRecordSubject = DoubleCheck.provider(com.miritec.koko.pillar_child.profile.ProfileModule_ProvideProfileRecordSubjectFactory.create(module));
                  profileCellSubject = DoubleCheck.provider(com.miritec.koko.pillar_child.profile.ProfileModule_ProvideProfileCellSubjectFactory.create(module));
                  historySubject = DoubleCheck.provider(com.miritec.koko.pillar_child.profile.ProfileModule_ProvideHistorySubjectFactory.create(module));
                  // This receives premiumEvents, activeCircleId, kokoUtils and core360Client. The
                  // interactor below receives the same Provider objects, so both see one instance
                  // wherever those providers are scoped.
                  presenter = DoubleCheck.provider(com.miritec.koko.pillar_child.profile.ProfileModule_ProvidePresenterFactory.create(module,
                      MemberTabComponentImpl.this.recyclerViewSubject, LoggedInComponentImpl.this.premiumEvents,
                      profileRecordSubject, profileCellSubject, historySubject, LoggedInComponentImpl.this.activeCircleId,
                      LoggedInComponentImpl.this.kokoV4NetworkApi, RootComponentImpl.this.kokoUtils,
                      LoggedInComponentImpl.this.historyModelStore, RootComponentImpl.this.core360Client));
                  // These observables are built from the module alone. This wiring does not
                  // connect them to the subjects above.
                  profileRecords = DoubleCheck.provider(com.miritec.koko.pillar_child.profile.ProfileModule_ProvideProfileRecordObservableFactory.create(module));
                  profileCells = DoubleCheck.provider(com.miritec.koko.pillar_child.profile.ProfileModule_ProvideProfileCellObservableFactory.create(module));
                  historyRecords = DoubleCheck.provider(com.miritec.koko.pillar_child.profile.ProfileModule_ProvideHistoryObservableFactory.create(module));
                  // tabVisibility comes from the member tab level, and billingManager and
                  // inAppMessenger come from the logged-in and root levels. The interactor
                  // therefore depends on every enclosing component being fully initialised first.
                  interactor = DoubleCheck.provider(com.miritec.koko.pillar_child.profile.ProfileModule_ProvideInteractorFactory.create(module,
                      AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                      AppComponent2.this.context, presenter, LoggedInComponentImpl.this.activeCircle,
                      RootComponentImpl.this.core360Client, LoggedInComponentImpl.this.sessionManager,
                      LoggedInComponentImpl.this.memberModelStore, LoggedInComponentImpl.this.placeModelStore,
                      profileRecords, profileCells, historyRecords, LoggedInComponentImpl.this.kokoApi,
                      RootComponentImpl.this.kokoUtils, LoggedInComponentImpl.this.premiumEvents,
                      MemberTabComponentImpl.this.tabVisibility, LoggedInComponentImpl.this.featureUpdates,
                      RootComponentImpl.this.inAppMessenger, LoggedInComponentImpl.this.billingManager));
                  // The router is created after the interactor even though neither depends on the
                  // other. Its position matters only because the builder injector below reads it.
                  router = DoubleCheck.provider(com.miritec.koko.pillar_child.profile.ProfileModule_ProvideRouterFactory.create(module));
                  // Besides the interactor, presenter and router, the builder also receives
                  // memberModelStore straight from the logged-in scope, not through the
                  // interactor.
                  builderInjector = com.miritec.koko.pillar_child.profile.ProfileBuilder_MembersInjector.create(interactor, presenter, router,
                      LoggedInComponentImpl.this.memberModelStore);
                }

                @Override
                public void inject(com.miritec.koko.pillar_child.profile.ProfileBuilder builder) {
                  builderInjector.injectMembers(builder);
                }

                /**
                 * Each call builds a new detail component that still reads profileRecords from
                 * this profile component.
                 */
                @Override
                public com.miritec.koko.di.ProfileDetailComponent profileDetailComponent(
                    com.miritec.koko.pillar_child.profile_detail.ProfileDetailModule profileDetailModule) {
                  return new ProfileDetailComponentImpl(profileDetailModule);
                }

                /**
                 * Each call builds a fresh place detail component.
                 */
                @Override
                public com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailComponent placeDetailComponent(
                    com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailModule placeDetailModule) {
                  return new PlaceDetailComponentImpl(placeDetailModule);
                }

                /**
                 * Each call builds a fresh trip detail component.
                 */
                @Override
                public com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailComponent tripDetailComponent(
                    com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailModule tripDetailModule) {
                  return new TripDetailComponentImpl(tripDetailModule);
                }

                /**
                 * Trip detail screen. The presenter needs activityEvents and context. The
                 * interactor also pulls life360Api, mapUtils, premiumEvents and billingManager
                 * from the enclosing levels.
                 */
                private final class TripDetailComponentImpl
                    implements com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailComponent {
                  private Provider<com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailPresenter> presenter;
                  private Provider<com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailInteractor> interactor;
                  private Provider<com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailRouter> router;
                  private MembersInjector<com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailBuilder> builderInjector;
                  private final com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailModule module;

                  private TripDetailComponentImpl(com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailModule tripDetailModule) {
                    module = Preconditions.checkNotNull(tripDetailModule);
                    initialize();
                  }

                  /**
                   * The presenter must be assigned before the interactor, whose factory takes it.
                   * The router is independent and comes last.
                   */
                  private void initialize() {
                    presenter = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailModule_ProvidePresenterFactory.create(module,
                        RootComponentImpl.this.activityEvents, AppComponent2.this.context));
                    interactor = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailModule_ProvideInteractorFactory.create(module,
                        AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                        LoggedInComponentImpl.this.memberModelStore, LoggedInComponentImpl.this.historyModelStore,
                        LoggedInComponentImpl.this.driverBehaviorModelStore, presenter, LoggedInComponentImpl.this.premiumEvents,
                        RootComponentImpl.this.core360Client, LoggedInComponentImpl.this.featureUpdates,
                        RootComponentImpl.this.kokoUtils, LoggedInComponentImpl.this.life360Api,
                        RootComponentImpl.this.inAppMessenger, RootComponentImpl.this.mapUtils,
                        LoggedInComponentImpl.this.billingManager));
                    router = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailModule_ProvideRouterFactory.create(module));
                    // The argument order here is interactor, router, presenter, which differs from
                    // sibling components. Follow each create signature rather than copying a
                    // neighbour's order.
                    builderInjector = com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailBuilder_MembersInjector.create(interactor, router, presenter);
                  }

                  @Override
                  public void inject(com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailBuilder builder) {
                    builderInjector.injectMembers(builder);
                  }
                }

                /**
                 * Place detail screen, wired from root, app and logged-in providers plus its own
                 * presenter and router.
                 */
                private final class PlaceDetailComponentImpl
                    implements com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailComponent {
                  private Provider<com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailPresenter> presenter;
                  private Provider<com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailInteractor> interactor;
                  private Provider<com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailRouter> router;
                  private MembersInjector<com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailBuilder> builderInjector;
                  private final com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailModule module;

                  private PlaceDetailComponentImpl(com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailModule placeDetailModule) {
                    module = Preconditions.checkNotNull(placeDetailModule);
                    initialize();
                  }

                  /**
                   * activityEvents goes to both the presenter and the interactor below as the same
                   * Provider object.
                   */
                  private void initialize() {
                    presenter = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailModule_ProvidePresenterFactory.create(module,
                        RootComponentImpl.this.activityEvents));
                    interactor = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailModule_ProvideInteractorFactory.create(module,
                        AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                        presenter, RootComponentImpl.this.core360Client, LoggedInComponentImpl.this.placeModelStore,
                        RootComponentImpl.this.kokoUtils, RootComponentImpl.this.activityEvents, AppComponent2.this.context,
                        RootComponentImpl.this.mapUtils));
                    router = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailModule_ProvideRouterFactory.create(module));
                    builderInjector = com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailBuilder_MembersInjector.create(interactor, presenter, router);
                  }

                  @Override
                  public void inject(com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailBuilder builder) {
                    builderInjector.injectMembers(builder);
                  }
                }

                /**
                 * Profile detail level. It is the parent of the driver report, family drive report
                 * and avatar header components.
                 */
                private final class ProfileDetailComponentImpl implements com.miritec.koko.di.ProfileDetailComponent {
                  private Provider<com.miritec.koko.pillar_child.profile_detail.ProfileDetailPresenter> presenter;
                  private Provider<com.miritec.koko.pillar_child.profile_detail.ProfileDetailInteractor> interactor;
                  private MembersInjector<com.miritec.koko.pillar_child.profile_detail.ProfileDetailBuilder> builderInjector;
                  private final com.miritec.koko.pillar_child.profile_detail.ProfileDetailModule module;

                  private ProfileDetailComponentImpl(com.miritec.koko.pillar_child.profile_detail.ProfileDetailModule profileDetailModule) {
                    module = Preconditions.checkNotNull(profileDetailModule);
                    initialize();
                  }

                  private void initialize() {
                    presenter = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.ProfileDetailModule_ProvidePresenterFactory.create(module));
                    // profileRecords is taken from the enclosing ProfileComponentImpl, not created
                    // here. This screen therefore follows the same stream object its parent
                    // profile component holds.
                    interactor = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.ProfileDetailModule_ProvideInteractorFactory.create(module,
                        AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                        presenter, ProfileComponentImpl.this.profileRecords));
                    builderInjector = com.miritec.koko.pillar_child.profile_detail.ProfileDetailBuilder_MembersInjector.create(interactor, presenter);
                  }

                  @Override
                  public void inject(com.miritec.koko.pillar_child.profile_detail.ProfileDetailBuilder builder) {
                    builderInjector.injectMembers(builder);
                  }

                  /**
                   * Each call builds a fresh driver report component.
                   */
                  @Override
                  public com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportComponent driverReportComponent(
                      com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportModule driverReportModule) {
                    return new DriverReportComponentImpl(driverReportModule);
                  }

                  /**
                   * Each call builds a fresh family drive report component.
                   */
                  @Override
                  public com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportComponent familyDriveReportComponent(
                      com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportModule familyDriveReportModule) {
                    return new FamilyDriveReportComponentImpl(familyDriveReportModule);
                  }

                  /**
                   * Each call builds a fresh avatar header component.
                   */
                  @Override
                  public com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderComponent avatarHeaderComponent(
                      com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderModule avatarHeaderModule) {
                    return new AvatarHeaderComponentImpl(avatarHeaderModule);
                  }

                  /**
                   * Avatar header, wired from app-level providers, memberModelStore and its own
                   * presenter and router.
                   */
                  private final class AvatarHeaderComponentImpl
                      implements com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderComponent {
                    private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderPresenter> presenter;
                    private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderInteractor> interactor;
                    private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderRouter> router;
                    private MembersInjector<com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderBuilder> builderInjector;
                    private final com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderModule module;

                    private AvatarHeaderComponentImpl(com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderModule avatarHeaderModule) {
                      module = Preconditions.checkNotNull(avatarHeaderModule);
                      initialize();
                    }

                    private void initialize() {
                      presenter = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderModule_ProvidePresenterFactory.create(module));
                      interactor = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderModule_ProvideInteractorFactory.create(module,
                          AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                          presenter, AppComponent2.this.context, LoggedInComponentImpl.this.memberModelStore));
                      router = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderModule_ProvideRouterFactory.create(module));
                      builderInjector = com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderBuilder_MembersInjector.create(interactor,
                          presenter, router);
                    }

                    @Override
                    public void inject(com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderBuilder builder) {
                      builderInjector.injectMembers(builder);
                    }
                  }

                  /**
                   * Family drive report. It is the parent of the member section and drive stats
                   * list components.
                   */
                  private final class FamilyDriveReportComponentImpl
                      implements com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportComponent {
                    private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportPresenter> presenter;
                    private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportInteractor> interactor;
                    private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportRouter> router;
                    private MembersInjector<com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportBuilder> builderInjector;
                    private final com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportModule module;

                    private FamilyDriveReportComponentImpl(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportModule familyDriveReportModule) {
                      module = Preconditions.checkNotNull(familyDriveReportModule);
                      initialize();
                    }

                    private void initialize() {
                      presenter = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportModule_ProvidePresenterFactory.create(module,
                          RootComponentImpl.this.activityEvents));
                      // The interactor reads driverBehaviorModelStore, memberModelStore,
                      // circleModelStore and featureUpdates from the logged-in level, so they must
                      // be set before this component is built.
                      interactor = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportModule_ProvideInteractorFactory.create(module,
                          AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                          LoggedInComponentImpl.this.driverBehaviorModelStore, presenter,
                          LoggedInComponentImpl.this.memberModelStore, LoggedInComponentImpl.this.circleModelStore,
                          RootComponentImpl.this.kokoUtils, RootComponentImpl.this.core360Client,
                          LoggedInComponentImpl.this.featureUpdates));
                      router = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportModule_ProvideRouterFactory.create(module));
                      builderInjector = com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportBuilder_MembersInjector.create(interactor,
                          presenter, router);
                    }

                    @Override
                    public void inject(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportBuilder builder) {
                      builderInjector.injectMembers(builder);
                    }

                    @Override
                    public com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.member_section.MemberSectionComponent memberSectionComponent(
                        com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.member_section.MemberSectionModule memberSectionModule) {
                      return new MemberSectionComponentImpl(memberSectionModule);
                    }

                    @Override
                    public com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListComponent driveStatsListComponent(
                        com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListModule driveStatsListModule) {
                      return new DriveStatsListComponentImpl(driveStatsListModule);
                    }

                    /**
                     * Drive stats list. Instead of a single interactor it scopes a Queue of
                     * DriveStatsListInteractor, so every get() within this component returns the
                     * same queue.
                     */
                    private final class DriveStatsListComponentImpl
                        implements com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListComponent {
                      private Provider<Queue<DriveStatsListInteractor>> interactorQueue;
                      private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListPresenter> presenter;
                      private MembersInjector<com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListBuilder> builderInjector;
                      private final com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListModule module;

                      private DriveStatsListComponentImpl(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListModule driveStatsListModule) {
                        module = Preconditions.checkNotNull(driveStatsListModule);
                        initialize();
                      }

                      /**
                       * The queue comes first because the presenter factory takes its provider.
                       * Built the other way round, the presenter would receive null.
                       */
                      private void initialize() {
                        interactorQueue = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListModule_ProvideInteractorQueueFactory.create(module,
                            AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                            RootComponentImpl.this.kokoUtils));
                        presenter = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListModule_ProvidePresenterFactory.create(module,
                            AppComponent2.this.application, interactorQueue));
                        // The builder receives only the presenter. No interactor is injected into
                        // it directly.
                        builderInjector = com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListBuilder_MembersInjector.create(presenter);
                      }

                      @Override
                      public void inject(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListBuilder builder) {
                        builderInjector.injectMembers(builder);
                      }
                    }

                    /**
                     * Member section. Its builder also receives kokoUtils directly, besides the
                     * interactor, presenter and router.
                     */
                    private final class MemberSectionComponentImpl
                        implements com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.member_section.MemberSectionComponent {
                      private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.member_section.MemberSectionPresenter> presenter;
                      private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.member_section.MemberSectionInteractor> interactor;
                      private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.member_section.MemberSectionRouter> router;
                      private MembersInjector<com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.member_section.MemberSectionBuilder> builderInjector;
                      private final com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.member_section.MemberSectionModule module;

                      private MemberSectionComponentImpl(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.member_section.MemberSectionModule memberSectionModule) {
                        module = Preconditions.checkNotNull(memberSectionModule);
                        initialize();
                      }

                      private void initialize() {
                        presenter = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.member_section.MemberSectionModule_ProvidePresenterFactory.create(module));
                        // timeFormatter and memberEntities come from the logged-in level. They are
                        // used only here among the components shown.
                        interactor = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.member_section.MemberSectionModule_ProvideInteractorFactory.create(module,
                            AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                            presenter, LoggedInComponentImpl.this.timeFormatter,
                            LoggedInComponentImpl.this.memberEntities, RootComponentImpl.this.kokoUtils));
                        router = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.member_section.MemberSectionModule_ProvideRouterFactory.create(module));
                        builderInjector = com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.member_section.MemberSectionBuilder_MembersInjector.create(interactor,
                            presenter, router, RootComponentImpl.this.kokoUtils);
                      }

                      @Override
                      public void inject(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.member_section.MemberSectionBuilder builder) {
                        builderInjector.injectMembers(builder);
                      }
                    }
                  }

                  /**
                   * Driver report. It is the parent of the stats list and drive event detail
                   * components.
                   */
                  private final class DriverReportComponentImpl
                      implements com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportComponent {
                    private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportPresenter> presenter;
                    private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportInteractor> interactor;
                    private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportRouter> router;
                    private MembersInjector<com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportBuilder> builderInjector;
                    private final com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportModule module;

                    private DriverReportComponentImpl(com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportModule driverReportModule) {
                      module = Preconditions.checkNotNull(driverReportModule);
                      initialize();
                    }

                    private void initialize() {
                      presenter = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportModule_ProvidePresenterFactory.create(module,
                          RootComponentImpl.this.activityEvents));
                      interactor = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportModule_ProvideInteractorFactory.create(module,
                          AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                          LoggedInComponentImpl.this.driverBehaviorModelStore, presenter,
                          LoggedInComponentImpl.this.memberModelStore));
                      router = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportModule_ProvideRouterFactory.create(module));
                      builderInjector = com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportBuilder_MembersInjector.create(interactor,
                          presenter, router);
                    }

                    @Override
                    public void inject(com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportBuilder builder) {
                      builderInjector.injectMembers(builder);
                    }

                    /**
                     * Each call builds a fresh stats list component with its own queue.
                     */
                    @Override
                    public com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListComponent statsListComponent(
                        com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListModule statsListModule) {
                      return new StatsListComponentImpl(statsListModule);
                    }

                    /**
                     * Each call builds a fresh drive event detail component.
                     */
                    @Override
                    public com.miritec.koko.di.DriveEventDetailComponent driveEventDetailComponent(
                        com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailModule driveEventDetailModule) {
                      return new DriveEventDetailComponentImpl(driveEventDetailModule);
                    }

                    /**
                     * Drive event detail. It is the parent of the eventful drive list.
                     */
                    private final class DriveEventDetailComponentImpl
                        implements com.miritec.koko.di.DriveEventDetailComponent {
                      private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailPresenter> presenter;
                      private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailInteractor> interactor;
                      private MembersInjector<com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailBuilder> builderInjector;
                      private final com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailModule module;

                      private DriveEventDetailComponentImpl(com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailModule driveEventDetailModule) {
                        module = Preconditions.checkNotNull(driveEventDetailModule);
                        initialize();
                      }

                      private void initialize() {
                        presenter = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailModule_ProvidePresenterFactory.create(module,
                            RootComponentImpl.this.activityEvents));
                        interactor = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailModule_ProvideInteractorFactory.create(module,
                            AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                            LoggedInComponentImpl.this.driverBehaviorModelStore, presenter,
                            RootComponentImpl.this.kokoUtils));
                        builderInjector = com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailBuilder_MembersInjector.create(interactor,
                            presenter);
                      }

                      @Override
                      public void inject(com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailBuilder builder) {
                        builderInjector.injectMembers(builder);
                      }

                      /**
                       * Each call builds a fresh eventful drive list component with its own queue.
                       */
                      @Override
                      public com.miritec.koko.di.EventfulDriveListComponent eventfulDriveListComponent(
                          com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListModule eventfulDriveListModule) {
                        return new EventfulDriveListComponentImpl(eventfulDriveListModule);
                      }

                      /**
                       * Eventful drive list. It scopes one Queue of EventfulDriveItemInteractor
                       * per component instance.
                       */
                      private final class EventfulDriveListComponentImpl
                          implements com.miritec.koko.di.EventfulDriveListComponent {
                        private Provider<Queue<com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveItemInteractor>> interactorQueue;
                        private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListPresenter> presenter;
                        private MembersInjector<com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListBuilder> builderInjector;
                        private final com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListModule module;

                        private EventfulDriveListComponentImpl(com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListModule eventfulDriveListModule) {
                          module = Preconditions.checkNotNull(eventfulDriveListModule);
                          initialize();
                        }

                        private void initialize() {
                          // This factory takes ioScheduler, mainScheduler and application, in that
                          // order, unlike the sibling queue factories that take application first.
                          // The two schedulers share a type, so a swap would compile unnoticed.
                          interactorQueue = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListModule_ProvideInteractorQueueFactory.create(module,
                              AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, AppComponent2.this.application));
                          // The presenter gets the same queue provider assigned just above, so it
                          // must stay below that line.
                          presenter = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListModule_ProvidePresenterFactory.create(module,
                              AppComponent2.this.application, interactorQueue));
                          builderInjector = com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListBuilder_MembersInjector.create(presenter);
                        }

                        @Override
                        public void inject(com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListBuilder builder) {
                          builderInjector.injectMembers(builder);
                        }
                      }
                    }

                    /**
                     * Stats list. It scopes one Queue of StatsListItemInteractor per component
                     * instance, which the presenter receives through its provider.
                     */
                    private final class StatsListComponentImpl
                        implements com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListComponent {
                      private Provider<Queue<com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListItemInteractor>> interactorQueue;
                      private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListPresenter> presenter;
                      private MembersInjector<com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListBuilder> builderInjector;
                      private final com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListModule module;

                      private StatsListComponentImpl(com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListModule statsListModule) {
                        module = Preconditions.checkNotNull(statsListModule);
                        initialize();
                      }

                      private void initialize() {
                        // The queue is assigned before the presenter factory, which captures this
                        // field's value.
                        interactorQueue = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListModule_ProvideInteractorQueueFactory.create(module,
                            AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler));
                        presenter = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListModule_ProvidePresenterFactory.create(module,
                            AppComponent2.this.application, interactorQueue));
                        builderInjector = com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListBuilder_MembersInjector.create(presenter);
                      }

                      @Override
                      public void inject(com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListBuilder builder) {
                        builderInjector.injectMembers(builder);
                      }
                    }
                  }
                }
              }

              /**
               * Premium card section. It has an interactor but no presenter or router, and the
               * builder receives only the interactor.
               */
              private final class PremiumCardSectionComponentImpl
                  implements com.miritec.koko.di.PremiumCardSectionComponent {
                private Provider<com.miritec.koko.pillar_home.premium_card_section.PremiumCardSectionInteractor> interactor;
                private MembersInjector<com.miritec.koko.pillar_home.premium_card_section.PremiumCardSectionBuilder> builderInjector;
                private final com.miritec.koko.pillar_home.premium_card_section.PremiumCardSectionModule module;

                private PremiumCardSectionComponentImpl(com.miritec.koko.pillar_home.premium_card_section.PremiumCardSectionModule premiumCardSectionModule) {
                  module = Preconditions.checkNotNull(premiumCardSectionModule);
                  initialize();
                }

                private void initialize() {
                  // activeCircle, premiumEvents, premiumStatus and billingManager come from the
                  // logged-in level, and inAppMessenger comes from the root level.
                  interactor = DoubleCheck.provider(com.miritec.koko.pillar_home.premium_card_section.PremiumCardSectionModule_ProvideInteractorFactory.create(module,
                      AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                      LoggedInComponentImpl.this.activeCircle, LoggedInComponentImpl.this.premiumEvents,
                      LoggedInComponentImpl.this.premiumStatus, AppComponent2.this.context,
                      RootComponentImpl.this.inAppMessenger, LoggedInComponentImpl.this.billingManager));
                  builderInjector = com.miritec.koko.pillar_home.premium_card_section.PremiumCardSectionBuilder_MembersInjector.create(interactor);
                }

                @Override
                public void inject(com.miritec.koko.pillar_home.premium_card_section.PremiumCardSectionBuilder builder) {
                  builderInjector.injectMembers(builder);
                }
              }

              /**
               * Profile list section. It is interactor-only like the premium card, and
               * additionally takes selectionListener from the root level.
               */
              private final class ProfileListSectionComponentImpl
                  implements com.miritec.koko.di.ProfileListSectionComponent {
                private Provider<com.miritec.koko.pillar_home.profile_list_section.ProfileListSectionInteractor> interactor;
                private MembersInjector<com.miritec.koko.pillar_home.profile_list_section.ProfileListSectionBuilder> builderInjector;
                private final com.miritec.koko.pillar_home.profile_list_section.ProfileListSectionModule module;

                private ProfileListSectionComponentImpl(com.miritec.koko.pillar_home.profile_list_section.ProfileListSectionModule profileListSectionModule) {
                  module = Preconditions.checkNotNull(profileListSectionModule);
                  initialize();
                }

                private void initialize() {
                  // Both activeCircle and activeCircleId are passed. They come from separate
                  // logged-in providers, and this wiring does not tie them together.
                  interactor = DoubleCheck.provider(com.miritec.koko.pillar_home.profile_list_section.ProfileListSectionModule_ProvideInteractorFactory.create(module,
                      AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                      LoggedInComponentImpl.this.activeCircle, LoggedInComponentImpl.this.memberModelStore,
                      RootComponentImpl.this.kokoUtils, RootComponentImpl.this.core360Client,
                      LoggedInComponentImpl.this.activeCircleId, LoggedInComponentImpl.this.kokoV4NetworkApi,
                      AppComponent2.this.context, RootComponentImpl.this.selectionListener));
                  builderInjector = com.miritec.koko.pillar_home.profile_list_section.ProfileListSectionBuilder_MembersInjector.create(interactor);
                }

                @Override
                public void inject(com.miritec.koko.pillar_home.profile_list_section.ProfileListSectionBuilder builder) {
                  builderInjector.injectMembers(builder);
                }
              }
            }
          }
        }
      }
    }
  }
}
