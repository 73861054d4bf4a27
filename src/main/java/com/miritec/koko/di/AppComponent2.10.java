package com.miritec.koko.di;

import android.app.Application;
import android.content.Context;
import com.google.maps.GeoApiContext;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.logged_in.LoggedInController;
import com.miritec.koko.root.RootRouter;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.safety.model_store.util.CrimesUtil;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import io.reactivex.g_2;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.x;
import java.util.Queue;
import javax.inject.Provider;

// Dagger component that wires the root, logged-in, tab bar and screen subcomponents.
public final class AppComponent2 implements RootComponentProvider {
  /**
   * The nested components read these providers through AppComponent2.this, so every screen below
   * uses these same provider objects rather than its own copies.
   */
  private Provider<x> ioScheduler;

  private Provider<x> mainScheduler;

  private Provider<Context> context;

  private Provider<Application> application;

  private Provider<GeoApiContext> geoApiContext;

  /**
   * The AppModule can only be supplied through this builder, and build() refuses to run without
   * it.
   */
  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // A null module is rejected here with a NullPointerException, so build() never receives a
      // null appModule.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public RootComponentProvider build() {
      // This catches build() being called without appModule(...) ever being called. The message
      // names the missing module class.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // Each build() returns a separate graph. Instances memoized by DoubleCheck in one graph are
      // not shared with another.
      return new AppComponent2(this);
    }
  }

  /**
   * This is an inner, not static, class so it can reach the app-level providers through
   * AppComponent2.this. It cannot exist without an enclosing AppComponent2.
   */
  private final class RootComponentImpl implements com.miritec.koko.root.RootComponent {
    private Provider<RootRouter> rootPresenter;

    private Provider<com.miritec.android.core360.bus.EventBus> core360Client;

    private Provider<com.miritec.kokocore.utils.AnalyticsTracker> kokoUtils;

    private Provider<com.miritec.koko.utilities.shake.ShakeFeedbackManager> appSettings;

    private Provider<InAppMessenger> utilities;

    private Provider<com.miritec.koko.utilities.DriveAnalysisManager> dialogUtil;

    private final com.miritec.koko.root.RootModule module;

    /**
     * The components nested below read providers from both RootComponentImpl.this and
     * LoggedInComponentImpl.this, so they are bound to one logged-in graph.
     */
    private final class LoggedInComponentImpl implements com.miritec.koko.logged_in.LoggedInComponent {
      private Provider<com.miritec.model_store.repository.CircleRepository> accountStore;

      private Provider<com.miritec.model_store.repository.CircleSettingFetcher> deviceStore;

      private Provider<PremiumInAppBillingManager> billingManager;

      private Provider<String> circleId;

      private Provider<io.reactivex.r<com.miritec.android.shared.FeatureFlags>> circleStream;

      private Provider<g_2<MemberEntity>> memberStream;

      private Provider<PublishSubject<com.miritec.koko.premium.PremiumCheckout>> premiumSubject;

      private Provider<io.reactivex.r<CircleEntity>> circleObservable;

      private Provider<com.miritec.model_store.repository.DriveReportRepository> circleStore3;

      private Provider<CrimesUtil> crimesUtil;

      private Provider<LoggedInController> loggedInState;

      private Provider<com.miritec.model_store.member.MemberRealmStore> circleRepository;

      private Provider<com.miritec.android.mqtt.MqttClient> mqttClient;

      private final com.miritec.koko.logged_in.LoggedInModule loggedInModule2;

      /**
       * The screen components nested here are created per call and take their shared dependencies
       * from the enclosing logged-in and root graphs.
       */
      private final class TabBarComponentImpl implements com.miritec.koko.tabbar.TabBarComponent {
        private Provider<com.miritec.koko.tabbar.TabBarPresenter2> tabBarPresenter;

        private Provider<com.miritec.koko.tabbar.TabBarRouter> tabBarRouter;

        private MembersInjector<com.miritec.koko.tabbar.TabBarBuilder> tabBarInjector;

        private final com.miritec.koko.tabbar.TabBarModule tabBarModule;

        private final class MapOptionsComponentImpl implements com.miritec.koko.map_options.MapOptionsComponent {
          private Provider<com.miritec.koko.map_options.MapOptionsPresenter> mapOptionsPresenter;

          private Provider<com.miritec.koko.map_options.MapOptionsRouter> mapOptionsView;

          private MembersInjector<com.miritec.koko.map_options.MapOptionsScreen> mapOptionsInjector;

          private final com.miritec.koko.map_options.MapOptionsModule mapOptionsModule;

          private MapOptionsComponentImpl(com.miritec.koko.map_options.MapOptionsModule mapOptionsModule) {
            // A null module fails here, before initialize() builds any factory from it.
            this.mapOptionsModule = Preconditions.checkNotNull(mapOptionsModule);
            // This must run after the module field is set, because each factory captures the
            // module reference when it is created.
            initialize();
          }

          private void initialize() {
            // DoubleCheck memoizes the factory, so the presenter is built once per
            // MapOptionsComponentImpl. The router below and the screen both get that one instance.
            this.mapOptionsPresenter = DoubleCheck.provider(com.miritec.koko.map_options.MapOptionsModule_ProvidePresenterFactory.create(mapOptionsModule));
            // mapOptionsPresenter must be assigned before this line. The factory keeps the
            // provider reference it is given now, and a field still null at this point would be
            // stored as null.
            this.mapOptionsView = DoubleCheck.provider(com.miritec.koko.map_options.MapOptionsModule_ProvideRouterFactory.create(mapOptionsModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, mapOptionsPresenter, RootComponentImpl.this.core360Client, AppComponent2.this.context));
            // The members injector is not memoized. It only forwards to the two providers, and
            // those return the instances this component already holds.
            this.mapOptionsInjector = com.miritec.koko.map_options.MapOptionsScreen_MembersInjector.create(mapOptionsView, mapOptionsPresenter);
          }

          @Override
          public void inject(com.miritec.koko.map_options.MapOptionsScreen injector) {
            // Every screen injected through the same component instance receives the same memoized
            // router and presenter.
            mapOptionsInjector.injectMembers(injector);
          }
        }

        private final class PremiumBenefitsComponentImpl implements com.miritec.koko.settings.premium_benefits.PremiumBenefitsComponent {
          private Provider<com.miritec.koko.settings.premium_benefits.PremiumBenefitsRouter> premiumBenefitsPresenter;

          private MembersInjector<com.miritec.koko.settings.premium_benefits.PremiumBenefitsInjector> premiumBenefitsInjector;

          private final com.miritec.koko.settings.premium_benefits.PremiumBenefitsModule premiumBenefitsModule;

          private PremiumBenefitsComponentImpl(com.miritec.koko.settings.premium_benefits.PremiumBenefitsModule premiumBenefitsModule) {
            // A null module fails here, before initialize() uses it.
            this.premiumBenefitsModule = Preconditions.checkNotNull(premiumBenefitsModule);
            initialize();
          }

          private void initialize() {
            // The circle observable and billing manager come from the logged-in level, so this
            // screen sees the same providers as the other logged-in screens.
            this.premiumBenefitsPresenter = DoubleCheck.provider(com.miritec.koko.settings.premium_benefits.PremiumBenefitsPresenterFactory.create(premiumBenefitsModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.circleObservable, LoggedInComponentImpl.this.billingManager, RootComponentImpl.this.core360Client));
            // This must follow the assignment above, because the injector captures the presenter
            // provider as it is now.
            this.premiumBenefitsInjector = com.miritec.koko.settings.premium_benefits.PremiumBenefitsInjectorMembersInjector.create(premiumBenefitsPresenter);
          }

          @Override
          public void injectMembers(com.miritec.koko.settings.premium_benefits.PremiumBenefitsInjector instance) {
            premiumBenefitsInjector.injectMembers(instance);
          }
        }

        private final class SettingsTabSubcomponentImpl implements com.miritec.koko.tab.settings.SettingsTabSubcomponent {
          private Provider<com.miritec.koko.tab.settings.SettingsTabController> settingsTabController;

          private Provider<com.miritec.koko.tab.settings.SettingsTabPresenter> settingsTabPresenter;

          private MembersInjector<com.miritec.koko.tab.settings.SettingsTabBuilder> settingsTabInjector;

          private final com.miritec.koko.tab.settings.SettingsTabModule module;

          private final class SettingsHomeComponentImpl implements com.miritec.koko.settings.home.HomeSubcomponent {
            private Provider<com.miritec.koko.settings.home.HomeInteractor> settingsHomePresenter;

            private Provider<com.miritec.koko.settings.home.HomeRouter> settingsHomeRouter;

            private MembersInjector<com.miritec.koko.settings.home.HomeComponent> settingsHomeInjector;

            private final com.miritec.koko.settings.home.HomeModule module;

            private final class AlertsComponentImpl implements com.miritec.koko.settings.alerts.AlertsComponent {
              private Provider<io.reactivex.subjects.c<String>> alertsSubject;

              private Provider<com.miritec.koko.settings.alerts.AlertsPresenter> alertsPresenter;

              private MembersInjector<com.miritec.koko.settings.alerts.AlertsHolder> alertsInjector;

              private final com.miritec.koko.settings.alerts.AlertsModule alertsModule;

              private AlertsComponentImpl(com.miritec.koko.settings.alerts.AlertsModule alertsModule) {
                // A null module fails here, before any factory is created from it.
                this.alertsModule = Preconditions.checkNotNull(alertsModule);
                initialize();
              }

              private void initialize() {
                // The subject is memoized, so the alerts presenter here and the user alert list
                // router in CircleAlertsUserComponentImpl share one instance. Replacing
                // DoubleCheck would give each of them its own subject.
                this.alertsSubject = DoubleCheck.provider(com.miritec.koko.settings.alerts.AlertsModule_ProvideSubjectFactory.create(alertsModule));
                // alertsSubject must already be assigned, because this factory keeps the provider
                // passed at this point.
                this.alertsPresenter = DoubleCheck.provider(com.miritec.koko.settings.alerts.AlertsModule_ProvidePresenterFactory.create(alertsModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, alertsSubject, RootComponentImpl.this.kokoUtils));
                this.alertsInjector = com.miritec.koko.settings.alerts.AlertsHolder_MembersInjector.create(alertsPresenter);
              }

              @Override
              public void inject(com.miritec.koko.settings.alerts.AlertsHolder injector) {
                alertsInjector.injectMembers(injector);
              }

              @Override
              public com.miritec.koko.settings.circle_alerts.CircleAlertSettingsComponent createCircleCodeInviteComponent(
                  com.miritec.koko.settings.circle_alerts.CircleAlertSettingsModule module) {
                // Every call builds a new component with its own memoized presenter and router.
                // Nothing is cached in this method.
                return new CircleAlertsComponentImpl(module);
              }

              private final class CircleAlertsComponentImpl implements com.miritec.koko.settings.circle_alerts.CircleAlertSettingsComponent {
                private Provider<com.miritec.koko.settings.circle_alerts.CircleAlertSettingsViewPresenter> circleAlertsPresenter;

                private Provider<com.miritec.koko.settings.circle_alerts.CircleAlertSettingsRouter> circleAlertsRouter;

                private MembersInjector<com.miritec.koko.settings.circle_alerts.CircleAlertSettingsInjector> circleAlertsInjector;

                private final com.miritec.koko.settings.circle_alerts.CircleAlertSettingsModule circleAlertsModule;

                private CircleAlertsComponentImpl(com.miritec.koko.settings.circle_alerts.CircleAlertSettingsModule circleAlertsModule) {
                  this.circleAlertsModule = Preconditions.checkNotNull(circleAlertsModule);
                  initialize();
                }

                private void initialize() {
                  // The view presenter is built from the module alone, so it has to come first.
                  // The router and injector below both take it.
                  this.circleAlertsPresenter = DoubleCheck.provider(com.miritec.koko.settings.circle_alerts.CircleAlertSettingsModule_ProvideViewPresenterFactory.create(circleAlertsModule));
                  // The router receives the memoized presenter, so the router and the injected
                  // settings screen hold the same presenter object.
                  this.circleAlertsRouter = DoubleCheck.provider(com.miritec.koko.settings.circle_alerts.CircleAlertSettingsModule_ProvideRouterFactory.create(circleAlertsModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, circleAlertsPresenter, RootComponentImpl.this.core360Client));
                  this.circleAlertsInjector = com.miritec.koko.settings.circle_alerts.CircleAlertSettingsInjector_MembersInjector.create(circleAlertsRouter, circleAlertsPresenter);
                }

                @Override
                public void injectMembers(com.miritec.koko.settings.circle_alerts.CircleAlertSettingsInjector injector) {
                  circleAlertsInjector.injectMembers(injector);
                }

                @Override
                public com.miritec.koko.settings.circle_alerts.user.UserAlertsHostInjector createUserComponent(
                    com.miritec.koko.settings.circle_alerts.user.UserAlertListModule module) {
                  // Each call creates a fresh user component inside this circle alerts component,
                  // with its own router and presenter.
                  return new CircleAlertsUserComponentImpl(module);
                }

                private final class CircleAlertsUserComponentImpl implements com.miritec.koko.settings.circle_alerts.user.UserAlertsHostInjector {
                  private Provider<com.miritec.koko.settings.circle_alerts.user.UserAlertListRouter> circleAlertsUserPresenter;

                  private Provider<com.miritec.koko.settings.circle_alerts.user.UserAlertListPresenter> circleAlertsUserView;

                  private MembersInjector<com.miritec.koko.settings.circle_alerts.user.UserAlertsHost> circleAlertsUserInjector;

                  private final com.miritec.koko.settings.circle_alerts.user.UserAlertListModule circleAlertsUserModule;

                  private CircleAlertsUserComponentImpl(com.miritec.koko.settings.circle_alerts.user.UserAlertListModule circleAlertsUserModule) {
                    this.circleAlertsUserModule = Preconditions.checkNotNull(circleAlertsUserModule);
                    initialize();
                  }

                  private void initialize() {
                    // This reaches up three levels: alertsSubject comes from the enclosing
                    // AlertsComponentImpl, the stores and circleId from the logged-in level, and
                    // the bus and tracker from root. A user component therefore shares the subject
                    // of the alerts component that created it.
                    this.circleAlertsUserPresenter = DoubleCheck.provider(com.miritec.koko.settings.circle_alerts.user.UserAlertListRouterFactory.create(circleAlertsUserModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.accountStore, AlertsComponentImpl.this.alertsSubject, LoggedInComponentImpl.this.deviceStore, LoggedInComponentImpl.this.circleId, RootComponentImpl.this.core360Client, RootComponentImpl.this.kokoUtils));
                    // This presenter can follow the router because the router factory does not
                    // take it. Recheck both parameter lists before reordering.
                    this.circleAlertsUserView = DoubleCheck.provider(com.miritec.koko.settings.circle_alerts.user.UserAlertListPresenterFactory.create(circleAlertsUserModule));
                    // Both providers must be assigned above this line, because the injector
                    // captures them as they are now.
                    this.circleAlertsUserInjector = com.miritec.koko.settings.circle_alerts.user.UserAlertsHostMembersInjector.create(circleAlertsUserPresenter, circleAlertsUserView);
                  }

                  @Override
                  public void inject(com.miritec.koko.settings.circle_alerts.user.UserAlertsHost injector) {
                    circleAlertsUserInjector.injectMembers(injector);
                  }
                }
              }
            }

            private final class SettingsListComponentImpl implements com.miritec.koko.settings.home.setting_list.SettingListInjectable {
              private Provider<Queue<com.miritec.koko.settings.home.setting_list.SettingListSection>> settingsListQueue;

              private Provider<com.miritec.koko.settings.home.setting_list.SettingListAdapter> settingsListPresenter;

              private MembersInjector<com.miritec.koko.settings.home.setting_list.SettingListInjector> settingsListInjector;

              private final com.miritec.koko.settings.home.setting_list.SettingListModule settingsListModule;

              private SettingsListComponentImpl(com.miritec.koko.settings.home.setting_list.SettingListModule settingsListModule) {
                // A null module fails here, before the queue factory receives it.
                this.settingsListModule = Preconditions.checkNotNull(settingsListModule);
                initialize();
              }

              private void initialize() {
                // The section queue is memoized, so the adapter and any later get() calls see one
                // queue instance for this component.
                this.settingsListQueue = DoubleCheck.provider(com.miritec.koko.settings.home.setting_list.SettingListModuleFactory.create(settingsListModule, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.circleObservable, AppComponent2.this.application));
                // This must follow the queue assignment, because the adapter factory keeps the
                // queue provider it is given here.
                this.settingsListPresenter = DoubleCheck.provider(com.miritec.koko.settings.home.setting_list.SettingListAdapterFactory.create(settingsListModule, AppComponent2.this.application, settingsListQueue));
                this.settingsListInjector = com.miritec.koko.settings.home.setting_list.SettingListInjectorMembersInjector.create(settingsListPresenter);
              }

              @Override
              public void injectRouter(com.miritec.koko.settings.home.setting_list.SettingListInjector injector) {
                settingsListInjector.injectMembers(injector);
              }
            }
          }
        }

        private final class SafetyTabComponentImpl implements com.miritec.koko.tab.safety.SafetyTabComponent {
          private Provider<com.miritec.koko.tab.safety.SafetyTabPresenter> safetyTabPresenter;

          private Provider<com.miritec.koko.tab.safety.SafetyTabRouter> safetyTabRouter;

          private MembersInjector<com.miritec.koko.tab.safety.SafetyTabBuilder> safetyTabInjector;

          private final com.miritec.koko.tab.safety.SafetyTabModule safetyTabModule;

          private SafetyTabComponentImpl(com.miritec.koko.tab.safety.SafetyTabModule safetyTabModule) {
            // A null module fails here, before initialize() runs.
            this.safetyTabModule = Preconditions.checkNotNull(safetyTabModule);
            initialize();
          }

          private void initialize() {
            // The presenter is built from the module alone. It is assigned first because both the
            // router and the injector take it.
            this.safetyTabPresenter = DoubleCheck.provider(com.miritec.koko.tab.safety.SafetyTabModule_ProvidePresenterFactory.create(safetyTabModule));
            // The router gets the memoized presenter, so the router and the tab builder share one
            // presenter.
            this.safetyTabRouter = DoubleCheck.provider(com.miritec.koko.tab.safety.SafetyTabModule_ProvideRouterFactory.create(safetyTabModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, safetyTabPresenter, LoggedInComponentImpl.this.circleObservable, RootComponentImpl.this.core360Client));
            this.safetyTabInjector = com.miritec.koko.tab.safety.SafetyTabBuilder_MembersInjector.create(safetyTabRouter, safetyTabPresenter);
          }

          @Override
          public void inject(com.miritec.koko.tab.safety.SafetyTabBuilder builder) {
            safetyTabInjector.injectMembers(builder);
          }

          @Override
          public com.miritec.koko.safety.emergency_caller.EmergencyCallerComponent newEmergencyCallerComponent(
              com.miritec.koko.safety.emergency_caller.EmergencyCallerModule module) {
            // Each call creates a new component from the given module. Nothing is reused between
            // calls.
            return new EmergencyCallerComponentImpl(module);
          }

          @Override
          public com.miritec.koko.safety.emergency_contacts.EmergencyContactsComponent newEmergencyContactsComponent(
              com.miritec.koko.safety.emergency_contacts.EmergencyContactsModule module) {
            return new EmergencyContactsComponentImpl(module);
          }

          @Override
          public com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportComponent newCrimeOffenderReportComponent(
              com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportModule module) {
            return new CrimeOffenderReportComponentImpl(module);
          }

          @Override
          public com.miritec.koko.safety.crime_offender_report.details.CrimeDetailsComponent.Injector crimeDetailsInjector() {
            // This factory method takes no module argument, and every call returns a new instance.
            return new CrimeDetailsComponentImpl();
          }

          @Override
          public com.miritec.koko.safety_dashboard.SafetyDashboardComponent safetyDashboardComponent() {
            // There is no module argument, so every dependency of the dashboard comes from the
            // enclosing logged-in, root and app graphs.
            return new SafetyDashboardComponentImpl();
          }

          private final class SafetyDashboardComponentImpl implements com.miritec.koko.safety_dashboard.SafetyDashboardComponent {
            private Provider<com.miritec.koko.safety_dashboard.SafetyDashboardPresenter<com.miritec.koko.safety_dashboard.SafetyDashboardView>> presenter;

            private Provider<com.miritec.koko.safety_dashboard.data.SafetyDashboardDataProvider> dataProvider;

            private Provider<com.miritec.koko.safety_dashboard.SafetyDashboardInteractor> interactor;

            private Provider<com.miritec.koko.safety_dashboard.SafetyDashboardRouter> router;

            private MembersInjector<com.miritec.koko.safety_dashboard.SafetyDashboardBuilder> safetyDashboardInjector;

            private SafetyDashboardComponentImpl() {
              initialize();
            }

            private void initialize() {
              // MembersInjectors.noOp() means the created presenter gets no field injection. The
              // factory receives nothing else from this graph.
              this.presenter = DoubleCheck.provider(com.miritec.koko.safety_dashboard.presenter.SafetyDashboardPresenter_Factory.create(MembersInjectors.noOp()));
              this.dataProvider = DoubleCheck.provider(com.miritec.koko.safety_dashboard.data.SafetyDashboardDataProvider_Factory.create(AppComponent2.this.application, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.circleObservable, LoggedInComponentImpl.this.safetyStore, LoggedInComponentImpl.this.crimesUtil, LoggedInComponentImpl.this.memberStream, LoggedInComponentImpl.this.circleStore3));
              // The interactor takes both the presenter and dataProvider, so those two assignments
              // must stay above this line.
              this.interactor = DoubleCheck.provider(com.miritec.koko.safety_dashboard.SafetyDashboardInteractor_Factory.create(MembersInjectors.noOp(), AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, AppComponent2.this.application, presenter, LoggedInComponentImpl.this.circleObservable, LoggedInComponentImpl.this.memberStream, dataProvider, LoggedInComponentImpl.this.premiumSubject, LoggedInComponentImpl.this.circleStream, RootComponentImpl.this.kokoUtils, RootComponentImpl.this.core360Client, RootComponentImpl.this.utilities, LoggedInComponentImpl.this.billingManager));
              // The router receives the same memoized interactor and presenter, so the builder,
              // router and interactor all work on one presenter object.
              this.router = DoubleCheck.provider(com.miritec.koko.safety_dashboard.SafetyDashboardRouter_Factory.create(MembersInjectors.noOp(), AppComponent2.this.application, interactor, presenter));
              // This is created last, because it captures the router, presenter and interactor
              // providers assigned above.
              this.safetyDashboardInjector = com.miritec.koko.safety_dashboard.SafetyDashboardBuilder_MembersInjector.create(router, presenter, interactor);
            }

            @Override
            public void inject(com.miritec.koko.safety_dashboard.SafetyDashboardBuilder builder) {
              safetyDashboardInjector.injectMembers(builder);
            }

            @Override
            public com.miritec.koko.safety.crash_detection.CrashDetectionComponent crashDetectionComponent() {
              // Each call returns a new crash detection component with its own module and its own
              // memoized providers.
              return new CrashDetectionComponentImpl();
            }

            private final class CrashDetectionComponentImpl implements com.miritec.koko.safety.crash_detection.CrashDetectionComponent {
              private Provider<com.miritec.koko.safety.crash_detection.CrashDetectionPresenter> crashDetectionPresenter;

              private Provider<com.miritec.koko.safety.crash_detection.CrashDetectionInteractor> crashDetectionInteractor;

              private Provider<com.miritec.koko.safety.crash_detection.CrashDetectionRouter> crashDetectionRouter;

              private MembersInjector<com.miritec.koko.safety.crash_detection.CrashDetectionBuilder> crashDetectionInjector;

              /**
               * This component is created without a module argument, so it builds its own. Each
               * instance gets a fresh one.
               */
              private final com.miritec.koko.safety.crash_detection.CrashDetectionModule crashDetectionModule = new com.miritec.koko.safety.crash_detection.CrashDetectionModule();

              private CrashDetectionComponentImpl() {
                initialize();
              }

              private void initialize() {
                // The presenter is built from the module alone and must come before the interactor
                // factory that takes it.
                this.crashDetectionPresenter = DoubleCheck.provider(com.miritec.koko.safety.crash_detection.CrashDetectionModule_ProvidePresenterFactory.create(crashDetectionModule));
                this.crashDetectionInteractor = DoubleCheck.provider(com.miritec.koko.safety.crash_detection.CrashDetectionModule_ProvideInteractorFactory.create(crashDetectionModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, AppComponent2.this.context, crashDetectionPresenter, LoggedInComponentImpl.this.circleObservable, RootComponentImpl.this.kokoUtils, RootComponentImpl.this.utilities, LoggedInComponentImpl.this.crashStatsUtil));
                // The router factory takes only the module, so its position relative to the
                // interactor does not matter. It must still come before the injector.
                this.crashDetectionRouter = DoubleCheck.provider(com.miritec.koko.safety.crash_detection.CrashDetectionModule_ProvideRouterFactory.create(crashDetectionModule));
                // This is created last, because it captures all three providers as they are now.
                this.crashDetectionInjector = com.miritec.koko.safety.crash_detection.CrashDetectionBuilder_MembersInjector.create(crashDetectionInteractor, crashDetectionPresenter, crashDetectionRouter);
              }

              @Override
              public void inject(com.miritec.koko.safety.crash_detection.CrashDetectionBuilder builder) {
                crashDetectionInjector.injectMembers(builder);
              }

              @Override
              public com.miritec.koko.safety.crash_detection.start_trial.StartTrialComponent startTrialComponent() {
                // Each call returns a new component. The trial interactor is memoized only within
                // that instance.
                return new StartTrialComponentImpl();
              }

              @Override
              public com.miritec.koko.safety.crash_detection.user_story.UserStoryComponent userStoryComponent() {
                return new UserStoryComponentImpl();
              }

              @Override
              public com.miritec.koko.safety.crash_detection.live_stats.LiveStatsComponent liveStatsComponent() {
                return new LiveStatsComponentImpl();
              }

              @Override
              public com.miritec.koko.safety.crash_detection.overview.OverviewComponent overviewComponent() {
                return new OverviewComponentImpl();
              }

              @Override
              public com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusListComponent usersStatusListComponent(
                  com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusListModule module) {
                // Each call creates a new component from the given module, with its own status
                // fetcher and interactor.
                return new UsersStatusListComponentImpl(module);
              }

              private final class UsersStatusListComponentImpl
                  implements com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusListComponent {
                private Provider<com.miritec.koko.utilities.MemberStatusFetcher> statusFetcher;

                private Provider<com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusListInteractor> interactor;

                private MembersInjector<com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusListBuilder> membersInjector;

                private final com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusListModule module;

                private UsersStatusListComponentImpl(com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusListModule module) {
                  // A null module fails here, before either factory uses it.
                  this.module = Preconditions.checkNotNull(module);
                  initialize();
                }

                private void initialize() {
                  // The status fetcher is memoized, and it is assigned before the interactor
                  // factory that takes it.
                  this.statusFetcher = DoubleCheck.provider(com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusListModule_ProvideStatusFetcherFactory.create(module, LoggedInComponentImpl.this.remoteStore));
                  // The interactor receives the same memoized fetcher as any other get() within
                  // this component.
                  this.interactor = DoubleCheck.provider(com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusListModule_ProvideInteractorFactory.create(module, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, statusFetcher, LoggedInComponentImpl.this.circleObservable, RootComponentImpl.this.core360Client, LoggedInComponentImpl.this.circleId, RootComponentImpl.this.dialogUtil));
                  this.membersInjector = com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusListBuilder_MembersInjector.create(interactor);
                }

                @Override
                public void inject(com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusListBuilder builder) {
                  membersInjector.injectMembers(builder);
                }
              }

              private final class OverviewComponentImpl implements com.miritec.koko.safety.crash_detection.overview.OverviewComponent {
                private Provider<com.miritec.koko.safety.crash_detection.overview.OverviewInteractor> interactor;

                private MembersInjector<com.miritec.koko.safety.crash_detection.overview.OverviewBuilder> membersInjector;

                /**
                 * No module is passed in, so each component builds its own OverviewModule.
                 */
                private final com.miritec.koko.safety.crash_detection.overview.OverviewModule module = new com.miritec.koko.safety.crash_detection.overview.OverviewModule();

                private OverviewComponentImpl() {
                  initialize();
                }

                private void initialize() {
                  this.interactor = DoubleCheck.provider(com.miritec.koko.safety.crash_detection.overview.OverviewModule_ProvideInteractorFactory.create(module, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.circleObservable, LoggedInComponentImpl.this.crashStatsUtil));
                  // The injector captures the interactor provider, so it must be created after the
                  // assignment above.
                  this.membersInjector = com.miritec.koko.safety.crash_detection.overview.OverviewBuilder_MembersInjector.create(interactor);
                }

                @Override
                public void inject(com.miritec.koko.safety.crash_detection.overview.OverviewBuilder builder) {
                  membersInjector.injectMembers(builder);
                }
              }

              private final class LiveStatsComponentImpl implements com.miritec.koko.safety.crash_detection.live_stats.LiveStatsComponent {
                private Provider<com.miritec.koko.safety.crash_detection.live_stats.LiveStatsInteractor> interactor;

                private MembersInjector<com.miritec.koko.safety.crash_detection.live_stats.LiveStatsBuilder> membersInjector;

                /**
                 * No module is passed in, so each component builds its own LiveStatsModule.
                 */
                private final com.miritec.koko.safety.crash_detection.live_stats.LiveStatsModule module = new com.miritec.koko.safety.crash_detection.live_stats.LiveStatsModule();

                private LiveStatsComponentImpl() {
                  initialize();
                }

                private void initialize() {
                  this.interactor = DoubleCheck.provider(com.miritec.koko.safety.crash_detection.live_stats.LiveStatsModule_ProvideInteractorFactory.create(module, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.crashStatsUtil));
                  // The injector captures the interactor provider, so it must come after the
                  // assignment above.
                  this.membersInjector = com.miritec.koko.safety.crash_detection.live_stats.LiveStatsBuilder_MembersInjector.create(interactor);
                }

                @Override
                public void inject(com.miritec.koko.safety.crash_detection.live_stats.LiveStatsBuilder builder) {
                  membersInjector.injectMembers(builder);
                }
              }

              private final class UserStoryComponentImpl implements com.miritec.koko.safety.crash_detection.user_story.UserStoryComponent {
                private Provider<com.miritec.koko.safety.crash_detection.user_story.UserStoryInteractor> interactor;

                private MembersInjector<com.miritec.koko.safety.crash_detection.user_story.UserStoryBuilder> membersInjector;

                /**
                 * No module is passed in, so each component builds its own UserStoryModule.
                 */
                private final com.miritec.koko.safety.crash_detection.user_story.UserStoryModule module = new com.miritec.koko.safety.crash_detection.user_story.UserStoryModule();

                private UserStoryComponentImpl() {
                  initialize();
                }

                private void initialize() {
                  // The interactor uses only app-level providers, so it depends on nothing else in
                  // the enclosing crash detection component.
                  this.interactor = DoubleCheck.provider(com.miritec.koko.safety.crash_detection.user_story.UserStoryModule_ProvideInteractorFactory.create(module, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler));
                  this.membersInjector = com.miritec.koko.safety.crash_detection.user_story.UserStoryBuilder_MembersInjector.create(interactor);
                }

                @Override
                public void inject(com.miritec.koko.safety.crash_detection.user_story.UserStoryBuilder builder) {
                  membersInjector.injectMembers(builder);
                }
              }

              private final class StartTrialComponentImpl implements com.miritec.koko.safety.crash_detection.start_trial.StartTrialComponent {
                private Provider<com.miritec.koko.safety.crash_detection.start_trial.StartTrialInteractor> interactor;

                private MembersInjector<com.miritec.koko.safety.crash_detection.start_trial.StartTrialBuilder> membersInjector;

                /**
                 * No module is passed in, so each component builds its own StartTrialModule.
                 */
                private final com.miritec.koko.safety.crash_detection.start_trial.StartTrialModule module = new com.miritec.koko.safety.crash_detection.start_trial.StartTrialModule();

                private StartTrialComponentImpl() {
                  initialize();
                }

                private void initialize() {
                  this.interactor = DoubleCheck.provider(com.miritec.koko.safety.crash_detection.start_trial.StartTrialModule_ProvideInteractorFactory.create(module, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.circleObservable, RootComponentImpl.this.kokoUtils, RootComponentImpl.this.utilities));
                  // The injector captures the interactor provider, so it must follow the
                  // assignment above.
                  this.membersInjector = com.miritec.koko.safety.crash_detection.start_trial.StartTrialBuilder_MembersInjector.create(interactor);
                }

                @Override
                public void inject(com.miritec.koko.safety.crash_detection.start_trial.StartTrialBuilder builder) {
                  membersInjector.injectMembers(builder);
                }
              }
            }
          }
        }
      }
    }
  }
}
