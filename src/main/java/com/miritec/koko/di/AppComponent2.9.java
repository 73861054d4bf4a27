package com.miritec.koko.di;

import android.app.Application;
import android.content.Context;
import android.view.MenuItem;

import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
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
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.koko.root.RootComponent;
import com.miritec.koko.root.RootModule;
import com.miritec.koko.root.RootRouter;
import com.miritec.koko.root.SessionSwitcher;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.settings.circle_modifier.CircleModifierComponent;
import com.miritec.koko.settings.circle_modifier.CircleModifierDelegate;
import com.miritec.koko.settings.circle_modifier.CircleModifierMembersInjector;
import com.miritec.koko.settings.circle_modifier.CircleModifierModule;
import com.miritec.koko.settings.circle_modifier.CircleModifierPresenter;
import com.miritec.koko.settings.circle_modifier.CircleModifierPresenterFactory;
import com.miritec.koko.settings.circle_modifier.CircleModifierRouter;
import com.miritec.koko.settings.circle_modifier.CircleModifierRouterFactory;
import com.miritec.koko.settings.circle_modifier.admin_status.AdminStatusBuilder;
import com.miritec.koko.settings.circle_modifier.admin_status.AdminStatusBuilderMembersInjector;
import com.miritec.koko.settings.circle_modifier.admin_status.AdminStatusComponent;
import com.miritec.koko.settings.circle_modifier.admin_status.AdminStatusInteractor;
import com.miritec.koko.settings.circle_modifier.admin_status.AdminStatusInteractorFactory;
import com.miritec.koko.settings.circle_modifier.admin_status.AdminStatusPresenter;
import com.miritec.koko.settings.circle_modifier.admin_status.AdminStatusPresenterFactory;
import com.miritec.koko.settings.circle_modifier.admin_status.AdminStatusRouter;
import com.miritec.koko.settings.circle_modifier.admin_status.AdminStatusRouterFactory;
import com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list.AdminStatusInjectable;
import com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list.AdminStatusListController;
import com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list.AdminStatusListInjector;
import com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list.AdminStatusListInjector_MembersInjector;
import com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list.AdminStatusListManager;
import com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list.AdminStatusListModule;
import com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list.AdminStatusListModule_ProvideControllerFactory;
import com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list.AdminStatusListModule_ProvideQueueFactory;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DeleteCircleMembersBuilder;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DeleteCircleMembersBuilder_MembersInjector;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DeleteCircleMembersComponent;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DeleteCircleMembersInteractor;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DeleteCircleMembersModule;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DeleteCircleMembersModule_ProvideInteractorFactory;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DeleteCircleMembersModule_ProvideMenuItemSubjectFactory;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DeleteCircleMembersModule_ProvideMenuItemsFactory;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DeleteCircleMembersModule_ProvidePresenterFactory;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DeleteCircleMembersModule_ProvideRouterFactory;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DeleteCircleMembersPresenter;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DeleteCircleMembersRouter;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list.DCMListController;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list.DCMListModule;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list.DCMListModuleProvideControllerFactory;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list.DCMListModuleProvideQueueFactory;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list.DCMListPresenter;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list.MemberListInjector;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list.MemberListInjectorComponent;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list.MemberListInjectorMembersInjector;
import com.miritec.koko.settings.circle_modifier.option_list.OptionListComponent;
import com.miritec.koko.settings.circle_modifier.option_list.OptionListInjector;
import com.miritec.koko.settings.circle_modifier.option_list.OptionListInjector_MembersInjector;
import com.miritec.koko.settings.circle_modifier.option_list.OptionListInteractor;
import com.miritec.koko.settings.circle_modifier.option_list.OptionListModule;
import com.miritec.koko.settings.circle_modifier.option_list.OptionListModule_ProvideInteractorFactory;
import com.miritec.koko.settings.circle_modifier.option_list.OptionListModule_ProvideQueueFactory;
import com.miritec.koko.settings.circle_modifier.option_list.OptionListPresenter;
import com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name.EditCircleNameBuilder;
import com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name.EditCircleNameBuilder_MembersInjector;
import com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name.EditCircleNameComponent;
import com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name.EditCircleNameInteractor;
import com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name.EditCircleNameModule;
import com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name.EditCircleNameModule_ProvideInteractorFactory;
import com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name.EditCircleNameModule_ProvideMenuItemSubjectFactory;
import com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name.EditCircleNameModule_ProvideMenuItemsFactory;
import com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name.EditCircleNameModule_ProvidePresenterFactory;
import com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name.EditCircleNameModule_ProvideRouterFactory;
import com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name.EditCircleNamePresenter;
import com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name.EditCircleNameRouter;
import com.miritec.koko.settings.circle.CircleSettingsComponent;
import com.miritec.koko.settings.circle.CircleSettingsInjector;
import com.miritec.koko.settings.circle.CircleSettingsInjectorMembersInjector;
import com.miritec.koko.settings.circle.CircleSettingsModule;
import com.miritec.koko.settings.circle_settings.CircleSettingsModule_RouterFactory;
import com.miritec.koko.settings.circle_settings.CircleSettingsModule_SubjectFactory;
import com.miritec.koko.settings.circle.CircleSettingsRouter;
import com.miritec.koko.settings.home.HomeModule;
import com.miritec.koko.settings.home.HomeSubcomponent;
import com.miritec.koko.settings.home.SettingsHomeBuilder;
import com.miritec.koko.settings.home.SettingsHomePresenter;
import com.miritec.koko.settings.home.SettingsHomeRouter;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsComponent;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInjector;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInjectorMembersInjector;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsModule;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsPresenterFactory;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsRouter;
import com.miritec.koko.tab.settings.SettingsTabBuilder;
import com.miritec.koko.tab.settings.SettingsTabController;
import com.miritec.koko.tab.settings.SettingsTabModule;
import com.miritec.koko.tab.settings.SettingsTabPresenter;
import com.miritec.koko.tab.settings.SettingsTabSubcomponent;
import com.miritec.koko.tabbar.TabBarBuilder;
import com.miritec.koko.tabbar.TabBarComponent;
import com.miritec.koko.tabbar.TabBarModule;
import com.miritec.koko.tabbar.TabBarPresenter2;
import com.miritec.koko.tabbar.TabBarRouter;
import com.miritec.koko.utilities.SelectionListener;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.circle.CircleStore;
import com.miritec.model_store.member.MemberRealmStore;
import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.member.MqttMemberStore;
import com.miritec.model_store.repository.CircleRepository;
import com.miritec.model_store.repository.CircleSettingFetcher;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.model_store.repository.PlaceRepository;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import io.reactivex.r;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.x;
import java.util.Queue;
import javax.inject.Provider;

/**
 * Root of a chain of nested components. Every inner class below is a non-static inner class, so it
 * reads the providers of each enclosing component through Outer.this. A child can only be created
 * from a live parent instance, and it shares that parent's cached objects.
 */
public final class AppComponent2 implements RootComponentProvider {
  /**
   * These four app-wide providers are read by nearly every initialize() below. They must be
   * assigned before any child component is created, because a child's factories copy the provider
   * reference when the child is built, and a null copied then stays null.
   */
  private Provider<Application> application;

  private Provider<x> ioScheduler;

  private Provider<x> mainScheduler;

  private Provider<Context> context;

  /**
   * Collects the one module this component cannot be built without.
   */
  public static final class Builder {
    private AppModule module;

    /**
     * Private, so Builder instances can only be made from code inside AppComponent2.
     */
    private Builder() {}

    /**
     * Fails fast with an IllegalStateException naming the module class if appModule(...) was never
     * called. A missing module surfaces here instead of as a null deep in the graph.
     */
    public RootComponentProvider build() {
      if (module == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new AppComponent2(this);
    }

    /**
     * Null is rejected at once by Preconditions.checkNotNull with a NullPointerException. A second
     * call replaces the earlier module. Returns this so calls can be chained.
     */
    public Builder appModule(AppModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }

  /**
   * Root scope. Providers such as core360Client and kokoUtils are passed down to many descendants,
   * so all descendants under one RootComponentImpl receive the same instances.
   */
  private final class RootComponentImpl implements RootComponent {
    private Provider<PublishSubject<ActivityEvent>> activityEvents;

    private Provider<RootRouter> rootPresenter;

    private Provider<SessionSwitcher> activityHandler;

    private Provider<AnalyticsTracker> kokoUtils;

    private Provider<com.miritec.android.core360.bus.EventBus> core360Client;

    private Provider<SelectionListener> dateUtils;

    private Provider<AppboyInAppMessageManager> appboyManager;

    private final RootModule module;

    /**
     * Logged-in scope. Its store and repository providers feed the settings components nested
     * below. Field names do not match their types (circleRepository holds a MemberRealmStore
     * provider, accountStore a CircleRepository provider), so wire by type, not by name.
     */
    private final class LoggedInComponentImpl implements LoggedInComponent {
      private Provider<LoggedInController> loggedInState;

      private Provider<MqttClient> mqttClient;

      private Provider<MemberRealmStore> circleRepository;

      private Provider<MemberStore> locationStore;

      private Provider<MemberRepository> circleDataStore;

      private Provider<Life360Api> life360Api;

      private Provider<MqttMemberStore> placeStore;

      private Provider<String> circleId;

      private Provider<CircleRepository> accountStore;

      private Provider<CircleSettingFetcher> deviceStore;

      private Provider<CircleStore> alertsRemoteStore;

      private Provider<PlaceRepository> circleStore2;

      private Provider<ModelStoreManager> modelStoreManager;

      private final LoggedInModule loggedInModule2;

      /**
       * Tab bar scope. The map options, premium benefits and settings tab components live inside
       * it and read its enclosing scopes.
       */
      private final class TabBarComponentImpl implements TabBarComponent {
        private Provider<TabBarPresenter2> tabBarPresenter;

        private Provider<TabBarRouter> tabBarRouter;

        private MembersInjector<TabBarBuilder> tabBarInjector;

        private final TabBarModule module;

        /**
         * Map options scope. One instance gets its own cached presenter and router.
         */
        private final class MapOptionsComponentImpl implements MapOptionsComponent {
          private Provider<MapOptionsPresenter> mapOptionsPresenter;

          private Provider<MapOptionsRouter> mapOptionsView;

          private MembersInjector<MapOptionsScreen> mapOptionsInjector;

          private final MapOptionsModule mapOptionsModule;

          /**
           * A null module throws a NullPointerException here, before initialize() runs. The same
           * guard precedes initialize() in every component below.
           */
          private MapOptionsComponentImpl(MapOptionsModule mapOptionsModule) {
            this.mapOptionsModule = Preconditions.checkNotNull(mapOptionsModule);
            initialize();
          }

          /**
           * Order matters. Each factory receives the provider fields as they are at the moment
           * create(...) is called, so a provider must be assigned before any later line passes it
           * on. Here mapOptionsPresenter must come before mapOptionsView.
           */
          private void initialize() {
            // DoubleCheck.provider creates the value on first get() and returns that same value
            // afterwards. This gives one presenter per MapOptionsComponentImpl; a second component
            // instance builds its own.
            this.mapOptionsPresenter =
                DoubleCheck.provider(
                    MapOptionsModule_ProvidePresenterFactory.create(mapOptionsModule));
            // Receives the same cached presenter provider that the injector below uses, so the
            // screen and its router end up holding one presenter instance.
            this.mapOptionsView =
                DoubleCheck.provider(
                    MapOptionsModule_ProvideRouterFactory.create(
                        mapOptionsModule,
                        AppComponent2.this.application,
                        AppComponent2.this.ioScheduler,
                        AppComponent2.this.mainScheduler,
                        mapOptionsPresenter,
                        RootComponentImpl.this.core360Client,
                        AppComponent2.this.context));
            // Not wrapped in DoubleCheck, since the injector keeps only providers. Every inject
            // call reads the already cached router and presenter.
            this.mapOptionsInjector =
                MapOptionsScreen_MembersInjector.create(mapOptionsView, mapOptionsPresenter);
          }

          /**
           * Fills the injected members of a screen that already exists; the screen itself is not
           * created here.
           */
          @Override
          public void inject(MapOptionsScreen mapOptionsScreen) {
            mapOptionsInjector.injectMembers(mapOptionsScreen);
          }
        }

        /**
         * The router provider here is named premiumBenefitsPresenter. Its value is cached once per
         * component.
         */
        private final class PremiumBenefitsComponentImpl implements PremiumBenefitsComponent {
          private Provider<PremiumBenefitsRouter> premiumBenefitsPresenter;

          private MembersInjector<PremiumBenefitsInjector> premiumBenefitsInjector;

          private final PremiumBenefitsModule premiumBenefitsModule;

          private PremiumBenefitsComponentImpl(PremiumBenefitsModule premiumBenefitsModule) {
            this.premiumBenefitsModule = Preconditions.checkNotNull(premiumBenefitsModule);
            initialize();
          }

          /**
           * Pulls from four scopes: the app scheduler and application providers, the logged-in
           * providers, and core360Client from the root.
           */
          private void initialize() {
            this.premiumBenefitsPresenter =
                DoubleCheck.provider(
                    PremiumBenefitsPresenterFactory.create(
                        premiumBenefitsModule,
                        AppComponent2.this.application,
                        AppComponent2.this.ioScheduler,
                        AppComponent2.this.mainScheduler,
                        LoggedInComponentImpl.this.circleObservable,
                        LoggedInComponentImpl.this.billingManager,
                        RootComponentImpl.this.core360Client));
            // Gets the same cached router provider, so repeated injections within one component
            // share one router.
            this.premiumBenefitsInjector =
                PremiumBenefitsInjectorMembersInjector.create(premiumBenefitsPresenter);
          }

          @Override
          public void injectMembers(PremiumBenefitsInjector premiumBenefitsInjector) {
            this.premiumBenefitsInjector.injectMembers(premiumBenefitsInjector);
          }
        }

        /**
         * Settings tab scope, enclosing the settings home and circle settings components.
         */
        private final class SettingsTabSubcomponentImpl implements SettingsTabSubcomponent {
          private Provider<SettingsTabController> tabBPresenter;

          private Provider<SettingsTabPresenter> tabBRouter;

          private MembersInjector<SettingsTabBuilder> tabBInjector;

          private final SettingsTabModule module;

          /**
           * Settings home scope. The circle settings components nested inside reach the logged-in
           * and root providers through it.
           */
          private final class SettingsHomeComponentImpl implements HomeSubcomponent {
            private Provider<SettingsHomePresenter> homePresenter;

            private Provider<SettingsHomeRouter> homeRouter;

            private MembersInjector<SettingsHomeBuilder> homeInjector;

            private final HomeModule module;

            /**
             * Circle settings scope. circleIdSubject is created here and handed to the circle
             * modifier and option list components nested below. Within one
             * CircleSettingsComponentImpl they all share one subject; a new
             * CircleSettingsComponentImpl gets a new subject.
             */
            private final class CircleSettingsComponentImpl implements CircleSettingsComponent {
              private Provider<io.reactivex.subjects.c<String>> circleIdSubject;

              private Provider<CircleSettingsRouter> circleSettingsRouter;

              private MembersInjector<CircleSettingsInjector> circleSettingsInjector;

              private final CircleSettingsModule circleSettingsModule;

              private CircleSettingsComponentImpl(CircleSettingsModule circleSettingsModule) {
                this.circleSettingsModule = Preconditions.checkNotNull(circleSettingsModule);
                initialize();
              }

              private void initialize() {
                // Must be assigned first. The router below captures it, and child components read
                // this field when their own initialize() runs.
                this.circleIdSubject =
                    DoubleCheck.provider(
                        CircleSettingsModule_SubjectFactory.create(circleSettingsModule));
                // Mixes this scope's subject with accountStore from the logged-in scope and
                // core360Client from the root scope.
                this.circleSettingsRouter =
                    DoubleCheck.provider(
                        CircleSettingsModule_RouterFactory.create(
                            circleSettingsModule,
                            AppComponent2.this.application,
                            AppComponent2.this.ioScheduler,
                            AppComponent2.this.mainScheduler,
                            circleIdSubject,
                            LoggedInComponentImpl.this.accountStore,
                            RootComponentImpl.this.core360Client));
                this.circleSettingsInjector =
                    CircleSettingsInjectorMembersInjector.create(circleSettingsRouter);
              }

              @Override
              public void inject(CircleSettingsInjector circleSettingsInjector) {
                this.circleSettingsInjector.injectMembers(circleSettingsInjector);
              }

              /**
               * Every call builds a fresh component, so its presenter and router are not shared
               * between two calls. The circleIdSubject of this component is shared. A null module
               * throws a NullPointerException.
               */
              @Override
              public CircleModifierComponent createCircleModifier(
                  CircleModifierModule circleSettingsModule) {
                return new CircleModifierComponentImpl(circleSettingsModule);
              }

              /**
               * Circle modifier scope. Its router draws on all enclosing scopes, which is why it
               * must be created from a CircleSettingsComponentImpl.
               */
              private final class CircleModifierComponentImpl implements CircleModifierComponent {
                private Provider<CircleModifierPresenter> circleModifierPresenter;

                private Provider<CircleModifierRouter> circleModifierRouter;

                private MembersInjector<CircleModifierDelegate> circleModifierInjector;

                private final CircleModifierModule circleModifierModule;

                private CircleModifierComponentImpl(CircleModifierModule circleModifierModule) {
                  this.circleModifierModule = Preconditions.checkNotNull(circleModifierModule);
                  initialize();
                }

                /**
                 * The presenter goes first because the router factory receives its provider.
                 */
                private void initialize() {
                  this.circleModifierPresenter =
                      DoubleCheck.provider(
                          CircleModifierPresenterFactory.create(circleModifierModule));
                  // Inputs come from the app, circle settings, logged-in and root scopes. If any
                  // of those fields were still null when this component was created, the null
                  // would be passed into the factory as is.
                  this.circleModifierRouter =
                      DoubleCheck.provider(
                          CircleModifierRouterFactory.create(
                              circleModifierModule,
                              AppComponent2.this.application,
                              AppComponent2.this.ioScheduler,
                              AppComponent2.this.mainScheduler,
                              circleModifierPresenter,
                              CircleSettingsComponentImpl.this.circleIdSubject,
                              LoggedInComponentImpl.this.circleDataStore,
                              LoggedInComponentImpl.this.accountStore,
                              LoggedInComponentImpl.this.circleId,
                              RootComponentImpl.this.core360Client,
                              LoggedInComponentImpl.this.modelStoreManager,
                              RootComponentImpl.this.kokoUtils,
                              LoggedInComponentImpl.this.circleStore2));
                  // Gets the same cached router and presenter providers, so the delegate receives
                  // the very instances the router was built with.
                  this.circleModifierInjector =
                      CircleModifierMembersInjector.create(
                          circleModifierRouter, circleModifierPresenter);
                }

                @Override
                public void injectMembers(CircleModifierDelegate circleModifierDelegate) {
                  circleModifierInjector.injectMembers(circleModifierDelegate);
                }

                /**
                 * Returns a new option list component on each call; cached objects are not carried
                 * over between calls.
                 */
                @Override
                public OptionListComponent codeComponent(OptionListModule optionListModule) {
                  return new OptionListComponentImpl(optionListModule);
                }

                /**
                 * Option list scope. It also creates the edit name, delete members and admin
                 * status components.
                 */
                private final class OptionListComponentImpl implements OptionListComponent {
                  private Provider<Queue<OptionListPresenter>> optionListQueue;

                  private Provider<OptionListInteractor> optionListInteractor;

                  private MembersInjector<OptionListInjector> optionListInjector;

                  private final OptionListModule optionListModule;

                  private OptionListComponentImpl(OptionListModule optionListModule) {
                    this.optionListModule = Preconditions.checkNotNull(optionListModule);
                    initialize();
                  }

                  /**
                   * The queue must be assigned before the interactor, because the interactor
                   * factory captures the queue provider.
                   */
                  private void initialize() {
                    // Cached once per OptionListComponentImpl, so the interactor and anything
                    // injected from this component see one queue. The queue reads the shared
                    // circleIdSubject together with circleId.
                    this.optionListQueue =
                        DoubleCheck.provider(
                            OptionListModule_ProvideQueueFactory.create(
                                optionListModule,
                                AppComponent2.this.ioScheduler,
                                AppComponent2.this.mainScheduler,
                                CircleSettingsComponentImpl.this.circleIdSubject,
                                LoggedInComponentImpl.this.circleId,
                                LoggedInComponentImpl.this.circleDataStore));
                    this.optionListInteractor =
                        DoubleCheck.provider(
                            OptionListModule_ProvideInteractorFactory.create(
                                optionListModule, AppComponent2.this.application, optionListQueue));
                    this.optionListInjector =
                        OptionListInjector_MembersInjector.create(optionListInteractor);
                  }

                  @Override
                  public void inject(OptionListInjector optionListInjector) {
                    this.optionListInjector.injectMembers(optionListInjector);
                  }

                  /**
                   * A fresh component on each call, with its own menu item subject and router.
                   */
                  @Override
                  public EditCircleNameComponent createEditCircleNameComponent(
                      EditCircleNameModule editCircleNameModule) {
                    return new EditCircleNameComponentImpl(editCircleNameModule);
                  }

                  /**
                   * A fresh component on each call. Members removed in one instance are not
                   * tracked by another.
                   */
                  @Override
                  public DeleteCircleMembersComponent createDeleteCircleMembersComponent(
                      DeleteCircleMembersModule deleteCircleMembersModule) {
                    return new DeleteCircleMembersComponentImpl(deleteCircleMembersModule);
                  }

                  /**
                   * A fresh component on each call. The module type is written out in full where
                   * it is used.
                   */
                  @Override
                  public AdminStatusComponent createAdminStatusComponent(
                      com.miritec.koko.settings.circle_modifier.admin_status
                              .AdminStatusModule
                          adminStatusModule) {
                    return new AdminStatusComponentImpl(adminStatusModule);
                  }

                  /**
                   * Admin status scope. Its list component nests inside it and uses the same
                   * logged-in and root providers.
                   */
                  private final class AdminStatusComponentImpl implements AdminStatusComponent {
                    private Provider<AdminStatusRouter> adminStatusRouter;

                    private Provider<AdminStatusInteractor> adminStatusInteractor;

                    private Provider<AdminStatusPresenter> adminStatusPresenter;

                    private MembersInjector<AdminStatusBuilder> adminStatusInjector;

                    private final com.miritec.koko.settings.circle_modifier.admin_status
                            .AdminStatusModule
                        adminStatusModule;

                    private AdminStatusComponentImpl(
                        com.miritec.koko.settings.circle_modifier.admin_status.AdminStatusModule
                            adminStatusModule) {
                      this.adminStatusModule = Preconditions.checkNotNull(adminStatusModule);
                      initialize();
                    }

                    /**
                     * The router goes before the interactor, which takes the router provider. The
                     * presenter depends only on the module and could come anywhere before the
                     * injector.
                     */
                    private void initialize() {
                      this.adminStatusRouter =
                          DoubleCheck.provider(AdminStatusRouterFactory.create(adminStatusModule));
                      // Uses accountStore, circleId and locationStore from the logged-in scope,
                      // plus the app context.
                      this.adminStatusInteractor =
                          DoubleCheck.provider(
                              AdminStatusInteractorFactory.create(
                                  adminStatusModule,
                                  AppComponent2.this.application,
                                  AppComponent2.this.ioScheduler,
                                  AppComponent2.this.mainScheduler,
                                  adminStatusRouter,
                                  LoggedInComponentImpl.this.accountStore,
                                  LoggedInComponentImpl.this.circleId,
                                  LoggedInComponentImpl.this.locationStore,
                                  AppComponent2.this.context));
                      this.adminStatusPresenter =
                          DoubleCheck.provider(AdminStatusPresenterFactory.create(adminStatusModule));
                      // Gets the same cached providers, so the builder's router is the very router
                      // the interactor holds.
                      this.adminStatusInjector =
                          AdminStatusBuilderMembersInjector.create(
                              adminStatusInteractor, adminStatusRouter, adminStatusPresenter);
                    }

                    @Override
                    public void inject(AdminStatusBuilder adminStatusBuilder) {
                      adminStatusInjector.injectMembers(adminStatusBuilder);
                    }

                    /**
                     * A new list component on each call; each has its own queue and controller.
                     */
                    @Override
                    public AdminStatusInjectable createListComponent(
                        AdminStatusListModule adminStatusListModule) {
                      return new AdminStatusInjectableImpl(adminStatusListModule);
                    }

                    /**
                     * Admin status list scope. Its queue reads logged-in and root providers
                     * directly rather than through the admin status component.
                     */
                    private final class AdminStatusInjectableImpl
                        implements AdminStatusInjectable {
                      private Provider<Queue<AdminStatusListManager>> adminStatusListQueue;

                      private Provider<AdminStatusListController> adminStatusListController;

                      private MembersInjector<AdminStatusListInjector> adminStatusListInjector;

                      private final AdminStatusListModule adminStatusListModule;

                      private AdminStatusInjectableImpl(
                          AdminStatusListModule adminStatusListModule) {
                        this.adminStatusListModule =
                            Preconditions.checkNotNull(adminStatusListModule);
                        initialize();
                      }

                      /**
                       * The queue goes before the controller, whose factory captures the queue
                       * provider.
                       */
                      private void initialize() {
                        // Cached per list component, so the controller and any injected list share
                        // one queue.
                        this.adminStatusListQueue =
                            DoubleCheck.provider(
                                AdminStatusListModule_ProvideQueueFactory.create(
                                    adminStatusListModule,
                                    AppComponent2.this.ioScheduler,
                                    AppComponent2.this.mainScheduler,
                                    LoggedInComponentImpl.this.circleDataStore,
                                    LoggedInComponentImpl.this.locationStore,
                                    RootComponentImpl.this.core360Client,
                                    RootComponentImpl.this.kokoUtils));
                        this.adminStatusListController =
                            DoubleCheck.provider(
                                AdminStatusListModule_ProvideControllerFactory.create(
                                    adminStatusListModule,
                                    AppComponent2.this.application,
                                    adminStatusListQueue));
                        // Holds only the controller provider; repeated injections return the
                        // cached controller.
                        this.adminStatusListInjector =
                            AdminStatusListInjector_MembersInjector.create(
                                adminStatusListController);
                      }

                      @Override
                      public void inject(AdminStatusListInjector adminStatusListInjector) {
                        this.adminStatusListInjector.injectMembers(adminStatusListInjector);
                      }
                    }
                  }

                  /**
                   * Delete members scope, with its own menu item stream and a nested member list
                   * component.
                   */
                  private final class DeleteCircleMembersComponentImpl
                      implements DeleteCircleMembersComponent {
                    private Provider<PublishSubject<MenuItem>> menuItemSubject;

                    private Provider<DeleteCircleMembersPresenter> deleteCircleMembersPresenter;

                    private Provider<r<MenuItem>> menuItems;

                    private Provider<DeleteCircleMembersRouter> deleteCircleMembersRouter;

                    private Provider<DeleteCircleMembersInteractor> deleteCircleMembersInteractor;

                    private MembersInjector<DeleteCircleMembersBuilder> deleteCircleMembersInjector;

                    private final DeleteCircleMembersModule module;

                    private DeleteCircleMembersComponentImpl(DeleteCircleMembersModule module) {
                      this.module = Preconditions.checkNotNull(module);
                      initialize();
                    }

                    /**
                     * The order follows the dependencies. menuItemSubject feeds the presenter. The
                     * presenter and menuItems both feed the router, so both come before it. The
                     * interactor needs only the module.
                     */
                    private void initialize() {
                      this.menuItemSubject =
                          DoubleCheck.provider(
                              DeleteCircleMembersModule_ProvideMenuItemSubjectFactory.create(
                                  module));
                      this.deleteCircleMembersPresenter =
                          DoubleCheck.provider(
                              DeleteCircleMembersModule_ProvidePresenterFactory.create(
                                  module, menuItemSubject));
                      // A separate provider built from the module alone. The router receives this
                      // one, not menuItemSubject.
                      this.menuItems =
                          DoubleCheck.provider(
                              DeleteCircleMembersModule_ProvideMenuItemsFactory.create(module));
                      // Uses accountStore, circleId and locationStore from the logged-in scope and
                      // kokoUtils from the root.
                      this.deleteCircleMembersRouter =
                          DoubleCheck.provider(
                              DeleteCircleMembersModule_ProvideRouterFactory.create(
                                  module,
                                  AppComponent2.this.application,
                                  AppComponent2.this.ioScheduler,
                                  AppComponent2.this.mainScheduler,
                                  deleteCircleMembersPresenter,
                                  LoggedInComponentImpl.this.accountStore,
                                  LoggedInComponentImpl.this.circleId,
                                  menuItems,
                                  LoggedInComponentImpl.this.locationStore,
                                  RootComponentImpl.this.kokoUtils));
                      this.deleteCircleMembersInteractor =
                          DoubleCheck.provider(
                              DeleteCircleMembersModule_ProvideInteractorFactory.create(module));
                      // All three providers are cached, so the builder gets the same router and
                      // presenter that were wired together above.
                      this.deleteCircleMembersInjector =
                          DeleteCircleMembersBuilder_MembersInjector.create(
                              deleteCircleMembersRouter,
                              deleteCircleMembersPresenter,
                              deleteCircleMembersInteractor);
                    }

                    @Override
                    public void inject(DeleteCircleMembersBuilder deleteCircleMembersBuilder) {
                      deleteCircleMembersInjector.injectMembers(deleteCircleMembersBuilder);
                    }

                    /**
                     * A fresh member list component on each call, with its own cell queue.
                     */
                    @Override
                    public MemberListInjectorComponent createMemberListComponent(
                        DCMListModule memberListModule) {
                      return new MemberListInjectorComponentImpl(memberListModule);
                    }

                    /**
                     * Member list scope. Its queue reads deviceStore from the logged-in scope and
                     * core360Client from the root.
                     */
                    private final class MemberListInjectorComponentImpl
                        implements MemberListInjectorComponent {
                      private Provider<Queue<DCMListPresenter>> cellQueue;

                      private Provider<DCMListController>
                          memberListController;

                      private MembersInjector<MemberListInjector>
                          memberListInjector;

                      private final DCMListModule memberListModule;

                      private MemberListInjectorComponentImpl(DCMListModule memberListModule) {
                        this.memberListModule = Preconditions.checkNotNull(memberListModule);
                        initialize();
                      }

                      /**
                       * cellQueue goes before memberListController, because the controller factory
                       * captures the queue provider.
                       */
                      private void initialize() {
                        this.cellQueue =
                            DoubleCheck.provider(
                                DCMListModuleProvideQueueFactory.create(
                                    memberListModule,
                                    AppComponent2.this.ioScheduler,
                                    AppComponent2.this.mainScheduler,
                                    LoggedInComponentImpl.this.deviceStore,
                                    RootComponentImpl.this.core360Client));
                        this.memberListController =
                            DoubleCheck.provider(
                                DCMListModuleProvideControllerFactory.create(
                                    memberListModule,
                                    AppComponent2.this.application,
                                    cellQueue));
                        this.memberListInjector =
                            MemberListInjectorMembersInjector.create(memberListController);
                      }

                      @Override
                      public void inject(MemberListInjector memberListInjector) {
                        this.memberListInjector.injectMembers(memberListInjector);
                      }
                    }
                  }

                  /**
                   * Edit circle name scope. It has the same shape as the delete members component,
                   * but its router takes no application provider and uses alertsRemoteStore.
                   */
                  private final class EditCircleNameComponentImpl
                      implements EditCircleNameComponent {
                    private Provider<PublishSubject<MenuItem>> menuItemSubject;

                    private Provider<EditCircleNamePresenter> editCircleNamePresenter;

                    private Provider<r<MenuItem>> menuItems;

                    private Provider<EditCircleNameRouter> editCircleNameRouter;

                    private Provider<EditCircleNameInteractor> editCircleNameInteractor;

                    private MembersInjector<EditCircleNameBuilder> editCircleNameInjector;

                    private final EditCircleNameModule editCircleNameModule;

                    private EditCircleNameComponentImpl(EditCircleNameModule editCircleNameModule) {
                      this.editCircleNameModule = Preconditions.checkNotNull(editCircleNameModule);
                      initialize();
                    }

                    /**
                     * Same order rule: menuItemSubject before the presenter, and the presenter and
                     * menuItems before the router that takes both.
                     */
                    private void initialize() {
                      this.menuItemSubject =
                          DoubleCheck.provider(
                              EditCircleNameModule_ProvideMenuItemSubjectFactory.create(
                                  editCircleNameModule));
                      this.editCircleNamePresenter =
                          DoubleCheck.provider(
                              EditCircleNameModule_ProvidePresenterFactory.create(
                                  editCircleNameModule, menuItemSubject));
                      this.menuItems =
                          DoubleCheck.provider(
                              EditCircleNameModule_ProvideMenuItemsFactory.create(
                                  editCircleNameModule));
                      this.editCircleNameRouter =
                          DoubleCheck.provider(
                              EditCircleNameModule_ProvideRouterFactory.create(
                                  editCircleNameModule,
                                  AppComponent2.this.ioScheduler,
                                  AppComponent2.this.mainScheduler,
                                  editCircleNamePresenter,
                                  LoggedInComponentImpl.this.accountStore,
                                  LoggedInComponentImpl.this.alertsRemoteStore,
                                  menuItems,
                                  RootComponentImpl.this.kokoUtils));
                      this.editCircleNameInteractor =
                          DoubleCheck.provider(
                              EditCircleNameModule_ProvideInteractorFactory.create(
                                  editCircleNameModule));
                      // Router, presenter and interactor are the cached instances, so the builder
                      // and router share one presenter.
                      this.editCircleNameInjector =
                          EditCircleNameBuilder_MembersInjector.create(
                              editCircleNameRouter, editCircleNamePresenter, editCircleNameInteractor);
                    }

                    @Override
                    public void inject(EditCircleNameBuilder editCircleNameBuilder) {
                      editCircleNameInjector.injectMembers(editCircleNameBuilder);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }
}
