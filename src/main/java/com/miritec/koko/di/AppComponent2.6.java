package com.miritec.koko.di;

import android.app.Application;
import android.content.Context;
import android.view.MenuItem;
import com.google.maps.GeoApiContext;
import com.miritec.android.core.network.NetworkManager;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.mqtt.MqttClient;
import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.circlecodes.network.CircleCodeApiClient;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.koko.circlecode.circlecodeconfirm.CircleCodeApiFactory;
import com.miritec.koko.circlecode.circlecodeconfirm.CircleCodeConfirmInjector;
import com.miritec.koko.circlecode.circlecodeconfirm.CircleCodeConfirmInteractor;
import com.miritec.koko.circlecode.circlecodeconfirm.CircleCodeConfirmInteractor_MembersInjector;
import com.miritec.koko.circlecode.circlecodeconfirm.CircleCodeConfirmModule;
import com.miritec.koko.circlecode.circlecodeconfirm.CircleCodeConfirmPresenter;
import com.miritec.koko.circlecode.circlecodeconfirm.CircleCodeConfirmRouter;
import com.miritec.koko.circlecode.circlecodeconfirm.CircleCodeNetworkClientFactory;
import com.miritec.koko.circlecode.circlecodeconfirm.CircleCodePresenterFactory;
import com.miritec.koko.circlecode.circlecodeconfirm.CircleCodeRouterFactory;
import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteBuilder;
import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteBuilderComponent;
import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteBuilder_MembersInjector;
import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteInteractor;
import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteModule;
import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteModule_ProvideCircleCodeManagerFactory;
import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteModule_ProvideInteractorFactory;
import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteModule_ProvideMenuItemObservableFactory;
import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteModule_ProvideMenuItemSubjectFactory;
import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteModule_ProvidePresenterFactory;
import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteModule_ProvideRouterFactory;
import com.miritec.koko.circlecode.circlecodeinvite.InvitePresenter;
import com.miritec.koko.circlecode.circlecodeinvite.InviteRouter;
import com.miritec.koko.circlecode.circlecodejoin.CircleCodeJoinComponent;
import com.miritec.koko.circlecode.circlecodejoin.CircleCodeJoinModule;
import com.miritec.koko.circlecode.circlecodejoin.CircleCodeJoinModule_Factory;
import com.miritec.koko.circlecode.circlecodejoin.CircleCodeJoinNavigator;
import com.miritec.koko.circlecode.circlecodejoin.CircleCodeJoinPresenter2;
import com.miritec.koko.circlecode.circlecodejoin.CircleCodeJoinProvider;
import com.miritec.koko.circlecode.circlecodejoin.ProvideCircleCodesFactory;
import com.miritec.koko.circlecode.circlecodejoin.ProvideJoinInteractorFactory;
import com.miritec.koko.circlecode.circlecodejoin.ProvideJoinPresenterFactory;
import com.miritec.koko.circlecreate.CircleCreateComponent;
import com.miritec.koko.circlecreate.CircleCreateInjector;
import com.miritec.koko.circlecreate.CircleCreateInjector_MembersInjector;
import com.miritec.koko.circlecreate.CircleCreateInteractor;
import com.miritec.koko.circlecreate.CircleCreateListFactory;
import com.miritec.koko.circlecreate.CircleCreateListModel;
import com.miritec.koko.circlecreate.CircleCreateModule;
import com.miritec.koko.circlecreate.CircleCreatePresenter;
import com.miritec.koko.circlecreate.CircleCreateSuggestionFactory;
import com.miritec.koko.circlecreate.ProvideCircleCreateInteractorFactory;
import com.miritec.koko.circlecreate.ProvideCircleCreatePresenterFactory;
import com.miritec.koko.circlecreate.suggestion.CircleNameSuggestionProvider;
import com.miritec.koko.circlecreate.suggestion.CircleNameSuggestionProvider_MembersInjector;
import com.miritec.koko.circlecreate.suggestion.CircleNameSuggestionSectionItem;
import com.miritec.koko.circleswitcher.CircleSwitcherModule;
import com.miritec.koko.circleswitcher.CircleSwitcherModule_ProvideViewHostFactory;
import com.miritec.koko.circleswitcher.CircleSwitcherPresenter2;
import com.miritec.koko.circleswitcher.CircleSwitcherRouter;
import com.miritec.koko.circleswitcher.CircleSwitcherRouterFactory;
import com.miritec.koko.circleswitcher.CircleSwitcherSubcomponent;
import com.miritec.koko.circleswitcher.CircleSwitcherView2;
import com.miritec.koko.circleswitcher.CircleSwitcherViewFactory;
import com.miritec.koko.circleswitcher.CircleSwitcherViewFactory_MembersInjector;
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
import com.miritec.koko.plus.PlusBuilder;
import com.miritec.koko.plus.PlusBuilderInjector;
import com.miritec.koko.plus.PlusBuilder_MembersInjector;
import com.miritec.koko.plus.PlusInteractor;
import com.miritec.koko.plus.PlusModule;
import com.miritec.koko.plus.PlusModule_ProvideInteractorFactory;
import com.miritec.koko.plus.PlusModule_ProvidePresenterFactory;
import com.miritec.koko.plus.PlusModule_ProvideRouterFactory;
import com.miritec.koko.plus.PlusPresenter;
import com.miritec.koko.plus.PlusRouter;
import com.miritec.koko.root.RootComponent;
import com.miritec.koko.root.RootModule;
import com.miritec.koko.root.RootPresenter;
import com.miritec.koko.root.RootRouter;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.settings.account.AccountComponent;
import com.miritec.koko.settings.account.AccountModule;
import com.miritec.koko.settings.alerts.AlertsComponent;
import com.miritec.koko.settings.alerts.AlertsModule;
import com.miritec.koko.settings.circle.CircleSettingsComponent;
import com.miritec.koko.settings.circle.CircleSettingsModule;
import com.miritec.koko.settings.drive_detection.DriveDetectionComponent;
import com.miritec.koko.settings.drive_detection.DriveDetectionModule;
import com.miritec.koko.settings.home.HomeComponent;
import com.miritec.koko.settings.home.HomeComponent_MembersInjector;
import com.miritec.koko.settings.home.HomeInteractor;
import com.miritec.koko.settings.home.HomeInteractorFactory;
import com.miritec.koko.settings.home.HomeModule;
import com.miritec.koko.settings.home.HomeRouter;
import com.miritec.koko.settings.home.HomeRouterFactory;
import com.miritec.koko.settings.home.HomeSubcomponent;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderBuilderInjector;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderModule;
import com.miritec.koko.settings.home.setting_list.SettingListInjectable;
import com.miritec.koko.settings.home.setting_list.SettingListModule;
import com.miritec.koko.settings.location_sharing.LocationSharingComponent;
import com.miritec.koko.settings.location_sharing.LocationSharingModule;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsBuilder;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsBuilder_MembersInjector;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsComponent;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsModule;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsModule_ProvideRouterFactory;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsRouter;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseComponent;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseModule;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseMembersInjector;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseModule;
import com.miritec.koko.settings.premium_benefits.premium_screen.PremiumScreenComponent;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.koko.tab.settings.SettingsTabBuilder;
import com.miritec.koko.tab.settings.SettingsTabController;
import com.miritec.koko.tab.settings.SettingsTabControllerFactory;
import com.miritec.koko.tab.settings.SettingsTabMembersInjector;
import com.miritec.koko.tab.settings.SettingsTabModule;
import com.miritec.koko.tab.settings.SettingsTabPresenter;
import com.miritec.koko.tab.settings.SettingsTabPresenterFactory;
import com.miritec.koko.tab.settings.SettingsTabSubcomponent;
import com.miritec.koko.tabbar.TabBarBuilder;
import com.miritec.koko.tabbar.TabBarComponent;
import com.miritec.koko.tabbar.TabBarModule;
import com.miritec.koko.tabbar.TabBarPresenter2;
import com.miritec.koko.tabbar.TabBarRouter;
import com.miritec.koko.utilities.SelectionListener;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.base.remotestore.RemoteApiClient;
import com.miritec.model_store.circle.CircleStore;
import com.miritec.model_store.member.MemberListCache;
import com.miritec.model_store.member.MemberRealmStore;
import com.miritec.model_store.member.MqttMemberStore;
import com.miritec.model_store.repository.CircleSettingFetcher;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import io.reactivex.g_2;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.x;

import java.util.List;

import javax.inject.Provider;

/**
 * Root of the component tree. Nested subcomponents are inner classes, so they read these provider
 * fields directly. Each field must hold its provider before any nested component runs
 * initialize(). That method copies the field's current reference into a factory, so a later
 * assignment would not be seen.
 */
public final class AppComponent2 implements RootComponentProvider {
  private Provider<x> ioScheduler;
  private Provider<x> mainScheduler;
  private Provider<Context> context;
  private Provider<Application> application;
  private Provider<GeoApiContext> geoApiContext;

  /**
   * Builder is the only way to obtain this component, since its constructor is private.
   */
  public static final class Builder {
    private AppModule module;

    private Builder() {}

    /**
     * Fails fast with IllegalStateException naming AppModule when appModule() was never called.
     * Without this check the component would be built around a null module.
     */
    public RootComponentProvider build() {
      if (module == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new AppComponent2(this);
    }

    /**
     * A null module is rejected here with a NullPointerException. If this is called twice, the
     * last module wins. It returns this so calls can be chained before build().
     */
    public Builder appModule(AppModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }

  /**
   * An inner class, so every provider declared here is visible to the components nested inside it.
   * RootModule is final and fixed for this instance's life.
   */
  private final class RootComponentImpl implements RootComponent {
    private final RootModule module;

    private Provider<EventBus> core360Client;
    private Provider<AnalyticsTracker> kokoUtils;
    private Provider<ShakeFeedbackManager> appSettings;
    private Provider<PublishSubject<ActivityEvent>> activityEvents;
    private Provider<SelectionListener> dateUtils;
    private Provider<RootPresenter> rootNavigator;
    private Provider<RootPresenter.SessionSwitcher> activityHandler;
    private Provider<RootRouter> rootPresenter;

    /**
     * Holds the logged-in providers that all tab, switcher and settings components below reach
     * through the enclosing instances.
     */
    private final class LoggedInComponentImpl implements LoggedInComponent {
      private final LoggedInModule loggedInModule;

      private Provider<io.reactivex.r<CircleEntity>> circleObservable;
      private Provider<g_2<MemberEntity>> memberStream;
      private Provider<MemberListCache> authStore;
      private Provider<MqttMemberStore> placeStore;
      private Provider<MemberRealmStore> circleRepository;
      private Provider<MqttClient> mqttClient;
      private Provider<RemoteApiClient> remoteStore;
      private Provider<Life360Api> life360Api;
      private Provider<CircleStore> alertsRemoteStore;
      private Provider<LoggedInController> loggedInState;
      private Provider<io.reactivex.r<Identifier<String>>> identifierStream;
      private Provider<ModelStoreManager> modelStoreManager;
      private Provider<CircleSettingFetcher> deviceStore;
      private Provider<g_2<List<CircleEntity>>> circlesObservable;
      private Provider<io.reactivex.r<NetworkManager.Status>> networkStatus;

      /**
       * Parent of the switcher, plus, map options, premium benefits and settings components. Each
       * of those is an inner class and reads the providers above it.
       */
      private final class TabBarComponentImpl implements TabBarComponent {
        private final TabBarModule tabBarModule;

        private MembersInjector<TabBarBuilder> tabBarInjector;
        private Provider<TabBarRouter> tabBarRouter;
        private Provider<TabBarPresenter2> tabBarPresenter;

        /**
         * Each instance owns its own scoped router, view host and injector. Two instances never
         * share them.
         */
        private final class TabSwitcherComponentImpl implements CircleSwitcherSubcomponent {
          private final CircleSwitcherModule switcherModule;

          private MembersInjector<CircleSwitcherViewFactory> circleSwitcherInjector;
          private Provider<CircleSwitcherRouter> circleSwitcherRouter;
          private Provider<CircleSwitcherPresenter2<CircleSwitcherView2>> circleSwitcherViewHost;

          private TabSwitcherComponentImpl(CircleSwitcherModule switcherModule) {
            // Checked before initialize() because initialize() hands switcherModule to factories.
            // A null here would otherwise fail only when a provider is first asked for a value.
            this.switcherModule = Preconditions.checkNotNull(switcherModule);
            initialize();
          }

          /**
           * Order matters. The router factory captures the circleSwitcherViewHost provider
           * reference at create time, so assigning the view host after the router would give the
           * router a null provider.
           */
          private void initialize() {
            // DoubleCheck makes the view host a single lazily built instance per component. The
            // router and the injector therefore receive the same view host object.
            this.circleSwitcherViewHost = DoubleCheck.provider(CircleSwitcherModule_ProvideViewHostFactory.create(switcherModule));
            this.circleSwitcherRouter = DoubleCheck.provider(CircleSwitcherRouterFactory.create(switcherModule, application, ioScheduler, mainScheduler, circleSwitcherViewHost, identifierStream, circlesObservable, core360Client, networkStatus, kokoUtils));
            // The injector is not wrapped because it holds no instance of its own. Each inject
            // call fills the target from the scoped providers, so two targets get the same router.
            this.circleSwitcherInjector = CircleSwitcherViewFactory_MembersInjector.create(circleSwitcherRouter, circleSwitcherViewHost);
          }

          @Override
          public void inject(CircleSwitcherViewFactory target) {
            circleSwitcherInjector.injectMembers(target);
          }

          /**
           * Returns a new join component on every call. Scoped instances inside it are not shared
           * with any earlier or later call.
           */
          @Override
          public CircleCodeJoinComponent createCircleCodeJoinComponent(
              CircleCodeJoinProvider circleCodeJoinProvider) {
            return new CircleCodeJoinComponentImpl(circleCodeJoinProvider);
          }

          /**
           * A new invite component per call, built around the given module.
           */
          @Override
          public CircleCodeInviteBuilderComponent createCircleCodeInviteComponent(
              CircleCodeInviteModule module) {
            return new CircleCodeInviteComponentImpl(module);
          }

          /**
           * A new create component per call. Calling it twice yields two different
           * CircleCreatePresenter instances, while each component passes a single one to its list
           * model and injector.
           */
          @Override
          public CircleCreateComponent createCircleCreateComponent(
              CircleCreateModule circleCreateModule) {
            return new CircleCreateComponentImpl(circleCreateModule);
          }

          /**
           * Scope for circle creation. All scoped bindings here live as long as this instance.
           */
          private final class CircleCreateComponentImpl implements CircleCreateComponent {
            private final CircleCreateModule circleCreateModule;

            private MembersInjector<CircleCreateInjector> circleCreateInjector;
            private Provider<CircleCreateListModel> circleCreateListModel;
            private Provider<CircleCreateInteractor> circleCreateInteractor;
            private Provider<CircleCreatePresenter> circleCreatePresenter;
            private MembersInjector<CircleNameSuggestionProvider> circleNameSuggestionInjector;
            private Provider<CircleNameSuggestionSectionItem> circleNameSuggestionItem;

            private CircleCreateComponentImpl(CircleCreateModule circleCreateModule) {
              this.circleCreateModule = Preconditions.checkNotNull(circleCreateModule);
              initialize();
            }

            private void initialize() {
              // Assigned first because both the list model factory and the injector take this
              // provider reference.
              this.circleCreatePresenter = DoubleCheck.provider(ProvideCircleCreatePresenterFactory.create(circleCreateModule));
              this.circleCreateListModel = DoubleCheck.provider(CircleCreateListFactory.create(circleCreateModule, application, ioScheduler, mainScheduler, circleCreatePresenter, alertsRemoteStore, modelStoreManager, core360Client, circlesObservable, kokoUtils));
              // Does not depend on the list model, but it must be assigned before the injector
              // line that captures it.
              this.circleCreateInteractor = DoubleCheck.provider(ProvideCircleCreateInteractorFactory.create(circleCreateModule));
              this.circleCreateInjector = CircleCreateInjector_MembersInjector.create(circleCreateListModel, circleCreatePresenter, circleCreateInteractor);
              // Uses context from the root fields and nothing from the list model. It must precede
              // the suggestion injector below.
              this.circleNameSuggestionItem = DoubleCheck.provider(CircleCreateSuggestionFactory.create(circleCreateModule, application, ioScheduler, mainScheduler, context));
              this.circleNameSuggestionInjector = CircleNameSuggestionProvider_MembersInjector.create(circleNameSuggestionItem);
            }

            @Override
            public void inject(CircleCreateInjector target) {
              circleCreateInjector.injectMembers(target);
            }

            @Override
            public void inject(CircleNameSuggestionProvider target) {
              circleNameSuggestionInjector.injectMembers(target);
            }
          }

          /**
           * Scope for the invite flow. Its router draws on both root and logged-in providers.
           */
          private final class CircleCodeInviteComponentImpl implements CircleCodeInviteBuilderComponent {
            private final CircleCodeInviteModule circleCodeInviteModule;

            private MembersInjector<CircleCodeInviteBuilder> circleCodeInviteInjector;
            private Provider<PublishSubject<MenuItem>> menuItemSubject;
            private Provider<io.reactivex.r<MenuItem>> menuItemObservable;
            private Provider<InviteRouter> inviteRouter;
            private Provider<InvitePresenter> invitePresenter;
            private Provider<CircleCodeInviteInteractor> inviteInteractor;
            private Provider<CircleCodesStateManager> circleCodeManager;

            private CircleCodeInviteComponentImpl(CircleCodeInviteModule module) {
              this.circleCodeInviteModule = Preconditions.checkNotNull(module);
              initialize();
            }

            private void initialize() {
              // Assigned before invitePresenter because the presenter factory captures this
              // provider.
              this.menuItemSubject = DoubleCheck.provider(CircleCodeInviteModule_ProvideMenuItemSubjectFactory.create(circleCodeInviteModule));
              this.invitePresenter = DoubleCheck.provider(CircleCodeInviteModule_ProvidePresenterFactory.create(circleCodeInviteModule, menuItemSubject));
              // Must be set before inviteRouter, which takes this provider as an argument.
              this.circleCodeManager = DoubleCheck.provider(CircleCodeInviteModule_ProvideCircleCodeManagerFactory.create(circleCodeInviteModule, context));
              // Obtained from the module on its own. Nothing shown here ties it to
              // menuItemSubject.
              this.menuItemObservable = DoubleCheck.provider(CircleCodeInviteModule_ProvideMenuItemObservableFactory.create(circleCodeInviteModule));
              // Every provider passed in must already be assigned. This is why it follows the
              // presenter, manager and observable lines.
              this.inviteRouter = DoubleCheck.provider(CircleCodeInviteModule_ProvideRouterFactory.create(circleCodeInviteModule, ioScheduler, mainScheduler, invitePresenter, circleCodeManager, menuItemObservable, circleObservable, context, kokoUtils, activityEvents, core360Client, memberStream));
              this.inviteInteractor = DoubleCheck.provider(CircleCodeInviteModule_ProvideInteractorFactory.create(circleCodeInviteModule));
              // Last, so the router, presenter and interactor providers it captures are non-null.
              this.circleCodeInviteInjector = CircleCodeInviteBuilder_MembersInjector.create(inviteRouter, invitePresenter, inviteInteractor);
            }

            @Override
            public void inject(CircleCodeInviteBuilder target) {
              circleCodeInviteInjector.injectMembers(target);
            }
          }

          /**
           * Scope for joining by code. Its circleCodes provider is also read by the nested
           * confirmation component.
           */
          private final class CircleCodeJoinComponentImpl implements CircleCodeJoinComponent {
            private final CircleCodeJoinProvider circleCodeJoinProvider;

            private MembersInjector<CircleCodeJoinModule> circleCodeJoinInjector;
            private Provider<CircleCodeJoinNavigator> circleCodeJoinInteractor;
            private Provider<CircleCodeJoinPresenter2> circleCodeJoinPresenter;
            private Provider<CircleCodesStateManager> circleCodes;

            private CircleCodeJoinComponentImpl(
                CircleCodeJoinProvider circleCodeJoinProvider) {
              this.circleCodeJoinProvider = Preconditions.checkNotNull(circleCodeJoinProvider);
              initialize();
            }

            private void initialize() {
              // First, since both the interactor factory and the injector take this provider.
              this.circleCodeJoinPresenter = DoubleCheck.provider(ProvideJoinPresenterFactory.create(circleCodeJoinProvider));
              // Scoped, so the join interactor and any confirmation component created from this
              // instance share one CircleCodesStateManager.
              this.circleCodes = DoubleCheck.provider(ProvideCircleCodesFactory.create(circleCodeJoinProvider, context));
              // Placed after the presenter and circleCodes lines because it captures both provider
              // references.
              this.circleCodeJoinInteractor = DoubleCheck.provider(ProvideJoinInteractorFactory.create(circleCodeJoinProvider, application, ioScheduler, mainScheduler, circleCodeJoinPresenter, core360Client, circlesObservable, circleCodes, kokoUtils));
              this.circleCodeJoinInjector = CircleCodeJoinModule_Factory.create(circleCodeJoinInteractor, circleCodeJoinPresenter);
            }

            @Override
            public void inject(CircleCodeJoinModule target) {
              circleCodeJoinInjector.injectMembers(target);
            }

            /**
             * A new confirmation component per call. Every one of them still reuses the enclosing
             * join component's circleCodes instance.
             */
            @Override
            public CircleCodeConfirmInjector createConfirmationComponent(
                CircleCodeConfirmModule module) {
              return new CircleCodeConfirmComponentImpl(module);
            }

            /**
             * Confirmation scope nested inside the join scope. It can therefore reach the join's
             * circleCodes as well as all outer providers.
             */
            private final class CircleCodeConfirmComponentImpl implements CircleCodeConfirmInjector {
              private final CircleCodeConfirmModule circleCodeConfirmModule;

              private MembersInjector<CircleCodeConfirmInteractor> circleCodeConfirmInjector;
              private Provider<CircleCodeConfirmRouter> circleCodeConfirmRouter;
              private Provider<CircleCodeConfirmPresenter> circleCodeConfirmPresenter;
              /**
               * Fully qualified because model_store's Life360Api is already imported and the two
               * names would clash.
               */
              private Provider<com.miritec.circlecodes.network.Life360Api> circleCodeApi;
              private Provider<CircleCodeApiClient> circleCodeApiClient;

              private CircleCodeConfirmComponentImpl(
                  CircleCodeConfirmModule circleCodeConfirmModule) {
                this.circleCodeConfirmModule = Preconditions.checkNotNull(circleCodeConfirmModule);
                initialize();
              }

              private void initialize() {
                // The API client comes first because the API factory on the next line captures its
                // provider.
                this.circleCodeApiClient = DoubleCheck.provider(CircleCodeNetworkClientFactory.create(circleCodeConfirmModule, context));
                // Scoped, so repeated gets within this component return one API object built from
                // the single client.
                this.circleCodeApi = DoubleCheck.provider(CircleCodeApiFactory.create(circleCodeConfirmModule, circleCodeApiClient));
                this.circleCodeConfirmPresenter = DoubleCheck.provider(CircleCodePresenterFactory.create(circleCodeConfirmModule));
                // Needs the API and presenter providers assigned above, plus circleCodes from the
                // enclosing join component.
                this.circleCodeConfirmRouter = DoubleCheck.provider(CircleCodeRouterFactory.create(circleCodeConfirmModule, ioScheduler, mainScheduler, circleCodeApi, circleCodeConfirmPresenter, circleCodes, core360Client, circlesObservable, kokoUtils, activityEvents));
                // Assigned last so the router and presenter providers it captures are set.
                this.circleCodeConfirmInjector = CircleCodeConfirmInteractor_MembersInjector.create(circleCodeConfirmRouter, circleCodeConfirmPresenter);
              }

              @Override
              public void inject(CircleCodeConfirmInteractor target) {
                circleCodeConfirmInjector.injectMembers(target);
              }
            }
          }
        }

        /**
         * Scope for the plus screen. The router, presenter and interactor each live once per
         * instance.
         */
        private final class PlusBuilderComponentImpl implements PlusBuilderInjector {
          private final PlusModule plusModule;

          private MembersInjector<PlusBuilder> plusInjector;
          private Provider<PlusRouter> plusRouter;
          private Provider<PlusPresenter> plusPresenter;
          private Provider<PlusInteractor> plusInteractor;

          private PlusBuilderComponentImpl(PlusModule plusModule) {
            this.plusModule = Preconditions.checkNotNull(plusModule);
            initialize();
          }

          private void initialize() {
            // Assigned before the router factory and the injector, both of which capture this
            // provider.
            this.plusPresenter = DoubleCheck.provider(PlusModule_ProvidePresenterFactory.create(plusModule));
            this.plusRouter = DoubleCheck.provider(PlusModule_ProvideRouterFactory.create(plusModule, application, ioScheduler, mainScheduler, plusPresenter, core360Client, kokoUtils, context));
            // Independent of the router but must precede the injector line.
            this.plusInteractor = DoubleCheck.provider(PlusModule_ProvideInteractorFactory.create(plusModule));
            this.plusInjector = PlusBuilder_MembersInjector.create(plusRouter, plusPresenter, plusInteractor);
          }

          @Override
          public void inject(PlusBuilder target) {
            plusInjector.injectMembers(target);
          }
        }

        /**
         * Scope for map options. The mapOptionsView field holds the MapOptionsRouter provider.
         */
        private final class FeatureTabMapOptionsComponentImpl implements MapOptionsComponent {
          private final MapOptionsModule mapOptionsModule;

          private MembersInjector<MapOptionsScreen> mapOptionsInjector;
          private Provider<MapOptionsRouter> mapOptionsView;
          private Provider<MapOptionsPresenter> mapOptionsPresenter;

          private FeatureTabMapOptionsComponentImpl(MapOptionsModule mapOptionsModule) {
            this.mapOptionsModule = Preconditions.checkNotNull(mapOptionsModule);
            initialize();
          }

          private void initialize() {
            // Must come before the router factory and the injector, which both take this provider
            // reference.
            this.mapOptionsPresenter = DoubleCheck.provider(MapOptionsModule_ProvidePresenterFactory.create(mapOptionsModule));
            this.mapOptionsView = DoubleCheck.provider(MapOptionsModule_ProvideRouterFactory.create(mapOptionsModule, application, ioScheduler, mainScheduler, mapOptionsPresenter, core360Client, context));
            // The injector receives the same scoped router and presenter that the router factory
            // was wired with.
            this.mapOptionsInjector = MapOptionsScreen_MembersInjector.create(mapOptionsView, mapOptionsPresenter);
          }

          @Override
          public void inject(MapOptionsScreen target) {
            mapOptionsInjector.injectMembers(target);
          }
        }

        /**
         * Scope for premium benefits. Only the router is scoped here, and the injector hands it to
         * each builder.
         */
        private final class PremiumBenefitsComponentImpl implements PremiumBenefitsComponent {
          private final PremiumBenefitsModule premiumBenefitsModule;

          private MembersInjector<PremiumBenefitsBuilder> premiumBenefitsInjector;
          private Provider<PremiumBenefitsRouter> premiumBenefitsRouter;

          private PremiumBenefitsComponentImpl(PremiumBenefitsModule premiumBenefitsModule) {
            this.premiumBenefitsModule = Preconditions.checkNotNull(premiumBenefitsModule);
            initialize();
          }

          private void initialize() {
            // Built from root and logged-in providers. It must be assigned before the injector
            // captures it.
            this.premiumBenefitsRouter = DoubleCheck.provider(PremiumBenefitsModule_ProvideRouterFactory.create(premiumBenefitsModule, application, ioScheduler, mainScheduler, circleObservable, billingManager, core360Client));
            this.premiumBenefitsInjector = PremiumBenefitsBuilder_MembersInjector.create(premiumBenefitsRouter);
          }

          @Override
          public void inject(PremiumBenefitsBuilder target) {
            premiumBenefitsInjector.injectMembers(target);
          }
        }

        /**
         * Scope for the settings tab. The home component below is nested in it and reads its
         * providers.
         */
        private final class TabSettingsComponentImpl implements SettingsTabSubcomponent {
          private final SettingsTabModule module;

          private MembersInjector<SettingsTabBuilder> settingsTabInjector;
          private Provider<SettingsTabPresenter> settingsTabPresenter;
          private Provider<SettingsTabController> settingsTabController;

          private TabSettingsComponentImpl(SettingsTabModule module) {
            this.module = Preconditions.checkNotNull(module);
            initialize();
          }

          private void initialize() {
            // First, because the presenter factory and the injector both take this provider.
            this.settingsTabController = DoubleCheck.provider(SettingsTabControllerFactory.create(module));
            // One presenter per component. The injector and the presenter share the same
            // controller instance.
            this.settingsTabPresenter = DoubleCheck.provider(SettingsTabPresenterFactory.create(module, application, ioScheduler, mainScheduler, settingsTabController, core360Client));
            this.settingsTabInjector = SettingsTabMembersInjector.create(settingsTabPresenter, settingsTabController);
          }

          @Override
          public void inject(SettingsTabBuilder target) {
            settingsTabInjector.injectMembers(target);
          }

          @Override
          public HomeSubcomponent createHomeComponent(HomeModule module) {
            return new TabHomeComponentImpl(module);
          }

          /**
           * Home scope. Each create* method below returns a fresh child component wrapping the
           * module it is given.
           */
          private final class TabHomeComponentImpl implements HomeSubcomponent {
            private final HomeModule module;

            private MembersInjector<HomeComponent> homeInjector;
            private Provider<HomeRouter> homeRouter;
            private Provider<HomeInteractor> homeInteractor;

            private TabHomeComponentImpl(HomeModule module) {
              this.module = Preconditions.checkNotNull(module);
              initialize();
            }

            private void initialize() {
              // Assigned before the router, whose factory captures this provider, and before the
              // injector.
              this.homeInteractor = DoubleCheck.provider(HomeInteractorFactory.create(module));
              // Also draws deviceStore and memberStream from the logged-in scope. Those fields
              // must already be set when this component is created.
              this.homeRouter = DoubleCheck.provider(HomeRouterFactory.create(module, application, ioScheduler, mainScheduler, homeInteractor, core360Client, kokoUtils, circleObservable, memberStream, deviceStore));
              // Injects the same router and interactor instances that were wired together above.
              this.homeInjector = HomeComponent_MembersInjector.create(homeRouter, homeInteractor);
            }

            @Override
            public void inject(HomeComponent target) {
              homeInjector.injectMembers(target);
            }

            @Override
            public SettingListInjectable createSettingListComponent(SettingListModule module) {
              return new SettingsListComponentImpl(module);
            }

            @Override
            public AlertsComponent createAlertsComponent(AlertsModule module) {
              return new AlertsComponentImpl(module);
            }

            @Override
            public CircleSettingsComponent createCircleSettingsComponent(
                CircleSettingsModule module) {
              return new CircleSettingsComponentImpl(module);
            }

            @Override
            public ProfileHeaderBuilderInjector createProfileHeaderComponent(
                ProfileHeaderModule module) {
              return new ProfileHeaderComponentImpl(module);
            }

            @Override
            public LocationSharingComponent createLocationSharingComponent(
                LocationSharingModule module) {
              return new LocationSharingComponentImpl(module);
            }

            @Override
            public DriveDetectionComponent createDriveDetectionComponent(
                DriveDetectionModule module) {
              return new DriveDetectionComponentImpl(module);
            }

            @Override
            public PremiumPrePurchaseMembersInjector createPremiumPrePurchaseComponent(
                PremiumPrePurchaseModule module) {
              return new PremiumPrePurchaseComponentImpl(module);
            }

            @Override
            public PremiumPostPurchaseComponent createPremiumPostPurchaseComponent(
                PremiumPostPurchaseModule module) {
              return new PremiumPostPurchaseComponentImpl(module);
            }

            @Override
            public PremiumScreenComponent.Injector createPremiumScreenInjector(
                PremiumScreenComponent.PremiumScreenModule module) {
              return new PremiumScreenComponentImpl(module);
            }

            @Override
            public AccountComponent createAccountComponent(AccountModule module) {
              return new AccountSettingsComponentImpl(module);
            }
          }
        }
      }
    }
  }
}
