package com.miritec.koko.di;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.google.maps.GeoApiContext;
import com.miritec.android.core.network.NetworkManager;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.logged_in.LoggedInComponent;
import com.miritec.koko.logged_in.LoggedInModule;
import com.miritec.koko.logged_out.LoggedOutComponent;
import com.miritec.koko.logged_out.LoggedOutInjector;
import com.miritec.koko.logged_out.LoggedOutInjector_MembersInjector;
import com.miritec.koko.logged_out.LoggedOutInteractor;
import com.miritec.koko.logged_out.LoggedOutInteractor_Factory;
import com.miritec.koko.logged_out.LoggedOutModule;
import com.miritec.koko.logged_out.LoggedOutModule_ProvideNetworkStatusFactory;
import com.miritec.koko.logged_out.LoggedOutModule_ProvideOnboardingApiFactory;
import com.miritec.koko.logged_out.LoggedOutModule_ProvideRemoteStoreFactory;
import com.miritec.koko.logged_out.LoggedOutModule_ProvideScreenListenerFactory;
import com.miritec.koko.logged_out.LoggedOutRouter;
import com.miritec.koko.logged_out.LoggedOutRouterFactory;
import com.miritec.koko.logged_out.LoginUtil_Factory;
import com.miritec.koko.logged_out.SignUpUtil_Factory;
import com.miritec.koko.logged_out.UserLookupUtil_Factory;
import com.miritec.koko.logged_out.sign_in.SignInComponent;
import com.miritec.koko.logged_out.sign_in.SignInModule;
import com.miritec.koko.logged_out.sign_up.ScreenListenerFactory;
import com.miritec.koko.logged_out.sign_up.SignUpComponent;
import com.miritec.koko.logged_out.sign_up.SignUpInjectTarget;
import com.miritec.koko.logged_out.sign_up.SignUpInteractor;
import com.miritec.koko.logged_out.sign_up.SignUpInteractorFactory;
import com.miritec.koko.logged_out.sign_up.SignUpMembersInjector;
import com.miritec.koko.logged_out.sign_up.SignUpModule;
import com.miritec.koko.logged_out.sign_up.SignUpNavigator;
import com.miritec.koko.logged_out.sign_up.SignUpNavigatorFactory;
import com.miritec.koko.logged_out.sign_up.email.SignUpEmailBuilder;
import com.miritec.koko.logged_out.sign_up.email.SignUpEmailInjector;
import com.miritec.koko.logged_out.sign_up.email.SignUpEmailInteractor;
import com.miritec.koko.logged_out.sign_up.email.SignUpEmailMembersInjector;
import com.miritec.koko.logged_out.sign_up.email.SignUpEmailModule;
import com.miritec.koko.logged_out.sign_up.email.SignUpEmailModule_ProvideInteractorFactory;
import com.miritec.koko.logged_out.sign_up.email.SignUpEmailModule_ProvidePresenterFactory;
import com.miritec.koko.logged_out.sign_up.email.SignUpEmailModule_ProvideRouterFactory;
import com.miritec.koko.logged_out.sign_up.email.SignUpEmailPresenter;
import com.miritec.koko.logged_out.sign_up.email.SignUpEmailRouter;
import com.miritec.koko.logged_out.sign_up.name.SignUpNameComponent;
import com.miritec.koko.logged_out.sign_up.name.SignUpNameComponent_MembersInjector;
import com.miritec.koko.logged_out.sign_up.name.SignUpNameInjector;
import com.miritec.koko.logged_out.sign_up.name.SignUpNameInteractor;
import com.miritec.koko.logged_out.sign_up.name.SignUpNameInteractor_Factory;
import com.miritec.koko.logged_out.sign_up.name.SignUpNameModule;
import com.miritec.koko.logged_out.sign_up.name.SignUpNamePresenter;
import com.miritec.koko.logged_out.sign_up.name.SignUpNamePresenter_Factory;
import com.miritec.koko.logged_out.sign_up.name.SignUpNameRouter;
import com.miritec.koko.logged_out.sign_up.name.SignUpNameRouter_Factory;
import com.miritec.koko.logged_out.sign_up.password.SignUpPasswordBuilder;
import com.miritec.koko.logged_out.sign_up.password.SignUpPasswordBuilder_MembersInjector;
import com.miritec.koko.logged_out.sign_up.password.SignUpPasswordInteractor;
import com.miritec.koko.logged_out.sign_up.password.SignUpPasswordModule;
import com.miritec.koko.logged_out.sign_up.password.SignUpPasswordModule_ProvideInteractorFactory;
import com.miritec.koko.logged_out.sign_up.password.SignUpPasswordModule_ProvidePresenterFactory;
import com.miritec.koko.logged_out.sign_up.password.SignUpPasswordModule_ProvideRouterFactory;
import com.miritec.koko.logged_out.sign_up.password.SignUpPasswordPresenter;
import com.miritec.koko.logged_out.sign_up.password.SignUpPasswordRouter;
import com.miritec.koko.logged_out.sign_up.password.SignUpPasswordSubcomponent;
import com.miritec.koko.logged_out.sign_up.phone.SignUpPhoneBuilder;
import com.miritec.koko.logged_out.sign_up.phone.SignUpPhoneBuilderComponent;
import com.miritec.koko.logged_out.sign_up.phone.SignUpPhoneBuilderMembersInjector;
import com.miritec.koko.logged_out.sign_up.phone.SignUpPhoneInteractor;
import com.miritec.koko.logged_out.sign_up.phone.SignUpPhoneInteractorFactory;
import com.miritec.koko.logged_out.sign_up.phone.SignUpPhoneModule;
import com.miritec.koko.logged_out.sign_up.phone.SignUpPhonePresenter;
import com.miritec.koko.logged_out.sign_up.phone.SignUpPhonePresenterFactory;
import com.miritec.koko.logged_out.sign_up.phone.SignUpPhoneRouter;
import com.miritec.koko.logged_out.sign_up.phone.SignUpPhoneRouterFactory;
import com.miritec.koko.root.ProvideActivityEventSubjectFactory;
import com.miritec.koko.root.ProvideActivityFactory;
import com.miritec.koko.root.ProvideCore360ManagerFactory;
import com.miritec.koko.root.ProvideInAppMessageManagerFactory;
import com.miritec.koko.root.ProvideLoggedInOutFactory;
import com.miritec.koko.root.ProvidePrefsHelperFactory;
import com.miritec.koko.root.ProvideProgressHelperFactory;
import com.miritec.koko.root.ProvideRepositoryFactory;
import com.miritec.koko.root.ProvideRootPresenterFactory;
import com.miritec.koko.root.ProvideSessionStoreFactory;
import com.miritec.koko.root.ProvideSessionSwitcherFactory;
import com.miritec.koko.root.ProvideSpinnerControllerFactory;
import com.miritec.koko.root.ProvideTrackerFactory;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.root.RootActivityMembersInjector;
import com.miritec.koko.root.RootComponent;
import com.miritec.koko.root.RootHelper;
import com.miritec.koko.root.RootHelperMembersInjector;
import com.miritec.koko.root.RootModule;
import com.miritec.koko.root.RootPresenter;
import com.miritec.koko.root.RootRouter;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.DriveAnalysisManager;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.koko.utilities.SelectionListener;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.LaunchTimer;
import com.miritec.model_store.base.remotestore.RemoteApiClient;
import com.miritec.onboarding.api.OnboardingApiClient;
import com.miritec.onboarding.util.LoginUtil;
import com.miritec.onboarding.util.SignUpUtil;
import com.miritec.onboarding.util.UserLookupUtil;
import dagger.MembersInjector;
import dagger.internal.Preconditions;
import io.reactivex.r;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.x;
import javax.inject.Provider;

/**
 * Top of the component tree. It holds the providers built from one AppModule, and every nested
 * component reads them through AppComponent2.this, so all components created from one instance
 * share these provider objects.
 */
public final class AppComponent2 implements AppComponent {
  private Provider<x> ioScheduler;

  private Provider<x> mainScheduler;

  private Provider<Context> context;

  private Provider<Application> application;

  private Provider<GeoApiContext> geoApiContext;

  /**
   * Only reached through Builder.build, which already rejects a missing AppModule. The assert runs
   * only when the JVM has assertions enabled.
   */
  private AppComponent2(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. Each factory receives the Provider object held in the field at the moment
   * it is created, so a field passed as an argument must be assigned first. Otherwise the factory
   * would capture null.
   */
  private void initialize(final Builder builder) {

    // each binding is wrapped by dagger's scoping provider so it is created only once
    this.ioScheduler = dagger.internal.a_2.a(ProvideSubscribeSchedulerFactory.create(builder.appModule));

    this.mainScheduler = dagger.internal.a_2.a(ProvideObserveSchedulerFactory.create(builder.appModule));

    this.context = dagger.internal.a_2.a(ProvideContextFactory.create(builder.appModule));

    this.application = dagger.internal.a_2.a(ProvideApplicationFactory.create(builder.appModule));

    // Takes the context provider, so it must stay after the context assignment above.
    this.geoApiContext =
        dagger.internal.a_2.a(ProvideGeoApiContextFactory.create(builder.appModule, context));
  }

  /**
   * Each call builds a new RootComponentImpl with its own provider objects. Two root components
   * share only the app-level providers of this instance.
   */
  @Override
  public RootComponent createRootComponent(RootModule rootModule) {
    return new RootComponentImpl(rootModule);
  }

  /**
   * Collects the single required module. There is no default, so build() fails unless
   * appModule(...) was called.
   */
  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    /**
     * Throws IllegalStateException naming AppModule when no module was set. No component is
     * created in that case.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(
            AppModule.class.getCanonicalName() + " must be set");
      }
      return new AppComponent2(this);
    }

    /**
     * A null module fails here with NullPointerException, at the caller, not later in build().
     * Calling this twice keeps only the last module.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }

  /**
   * Inner class, so it reaches the app-level providers through AppComponent2.this. The field names
   * do not follow the bound types: rootPresenter supplies the RootRouter, rootNavigator the
   * RootPresenter, activityHandler the SessionSwitcher, kokoUtils the AnalyticsTracker,
   * appSettings the ShakeFeedbackManager, connectivityUtils the LaunchTimer, dateUtils the
   * SelectionListener, and utilities the InAppMessenger.
   */
  private final class RootComponentImpl implements RootComponent {
    private final RootModule rootModule;

    private Provider<RootPresenter.SessionSwitcher> activityHandler;

    private Provider<PublishSubject<ActivityEvent>> activityEvents;

    private Provider<RootRouter> rootPresenter;

    private Provider<Activity> activity;

    private Provider<InAppMessenger> utilities;

    private Provider<AppboyInAppMessageManager> appboyManager;

    private Provider<RootPresenter> rootNavigator;

    private Provider<EventBus> core360Client;

    private Provider<SelectionListener> dateUtils;

    private Provider<LaunchTimer> connectivityUtils;

    private Provider<ShakeFeedbackManager> appSettings;

    private Provider<AnalyticsTracker> kokoUtils;

    private Provider<DriveAnalysisManager> dialogUtil;

    private MembersInjector<RootActivity> rootActivityMembersInjector;

    private MembersInjector<RootHelper> rootActivityInjector;

    /**
     * The module is checked for null before initialize() runs. Both injectors therefore exist
     * before any inject method can be called.
     */
    private RootComponentImpl(RootModule rootModule) {
      this.rootModule = Preconditions.checkNotNull(rootModule);
      initialize();
    }

    /**
     * rootNavigator takes nine providers, and every one of them is assigned above it.
     * activityHandler needs rootNavigator, so it comes last. The nested sign-up interactor reads
     * activityHandler, which is already set by the time any child component can be created.
     */
    private void initialize() {
      this.rootPresenter =
          dagger.internal.a_2.a(
              ProvideLoggedInOutFactory.create(
                  rootModule,
                  AppComponent2.this.application,
                  AppComponent2.this.context));

      // core360Client and kokoUtils feed both the session store and the root presenter, so they
      // are assigned before either of them.
      this.core360Client = dagger.internal.a_2.a(ProvideCore360ManagerFactory.create(rootModule));

      this.kokoUtils = dagger.internal.a_2.a(ProvideTrackerFactory.create(rootModule, AppComponent2.this.context));

      // Needs core360Client and kokoUtils, both assigned just above.
      this.appSettings =
          dagger.internal.a_2.a(
              ProvideSessionStoreFactory.create(
                  rootModule, AppComponent2.this.context, core360Client, kokoUtils));

      this.activityEvents =
          dagger.internal.a_2.a(ProvideActivityEventSubjectFactory.create(rootModule));

      this.dateUtils =
          dagger.internal.a_2.a(ProvideProgressHelperFactory.create(rootModule, AppComponent2.this.context));

      // Any new dependency of the root presenter has to be assigned above this point, or the
      // factory captures null.
      this.rootNavigator =
          dagger.internal.a_2.a(
              ProvideRootPresenterFactory.create(
                  rootModule,
                  AppComponent2.this.ioScheduler,
                  AppComponent2.this.mainScheduler,
                  AppComponent2.this.context,
                  rootPresenter,
                  core360Client,
                  kokoUtils,
                  appSettings,
                  activityEvents,
                  dateUtils));

      // Built from three providers that are already assigned: rootNavigator, activityEvents and
      // core360Client.
      this.rootActivityInjector =
          RootHelperMembersInjector.create(rootNavigator, activityEvents, core360Client);

      this.connectivityUtils =
          dagger.internal.a_2.a(ProvideSpinnerControllerFactory.create(rootModule, kokoUtils));

      this.utilities =
          dagger.internal.a_2.a(ProvideRepositoryFactory.create(rootModule, AppComponent2.this.context));

      // Reuses the same kokoUtils provider that the session store and the root presenter use,
      // along with the two providers assigned just above.
      this.rootActivityMembersInjector =
          RootActivityMembersInjector.create(kokoUtils, connectivityUtils, utilities);

      this.appboyManager =
          dagger.internal.a_2.a(ProvideInAppMessageManagerFactory.create(rootModule));

      this.dialogUtil =
          dagger.internal.a_2.a(ProvidePrefsHelperFactory.create(rootModule, AppComponent2.this.context));

      this.activity =
          dagger.internal.a_2.a(ProvideActivityFactory.create(rootModule));

      // Must follow rootNavigator, because the SessionSwitcher is derived from it.
      this.activityHandler =
          dagger.internal.a_2.a(ProvideSessionSwitcherFactory.create(rootModule, rootNavigator));
    }

    @Override
    public void injectRootHelper(RootHelper rootHelper) {
      rootActivityInjector.injectMembers(rootHelper);
    }

    @Override
    public void injectRootActivity(RootActivity rootActivity) {
      rootActivityMembersInjector.injectMembers(rootActivity);
    }

    @Override
    public LoggedInComponent createLoggedInComponent(LoggedInModule loggedInModule) {
      return new LoggedInComponentImpl(loggedInModule);
    }

    /**
     * Each call builds a fresh logged-out component with its own provider objects. The root-level
     * providers are shared.
     */
    @Override public LoggedOutComponent createLoggedOutComponent(
        LoggedOutModule loggedOutModule) {
      return new LoggedOutComponentImpl(loggedOutModule);
    }

    /**
     * The field names do not follow the bound types here either: loggedOutPresenter supplies the
     * LoggedOutRouter, loggedOutInteractorFactory the ScreenListener, onboardingUtil the
     * UserLookupUtil, and onboardingPrefs the LoginUtil.
     */
    private final class LoggedOutComponentImpl implements LoggedOutComponent {
      private final LoggedOutModule loggedOutModule;

      private Provider<LoggedOutInteractor.ScreenListener> loggedOutInteractorFactory;

      private Provider<OnboardingApiClient> onboardingApi;

      private Provider<LoginUtil> onboardingPrefs;

      private Provider<UserLookupUtil> onboardingUtil;

      private Provider<r<NetworkManager.Status>> networkStatusStream;

      private Provider<RemoteApiClient> remoteStore;

      private Provider<LoggedOutRouter> loggedOutPresenter;

      private Provider<LoggedOutInteractor> loggedOutInteractor;

      private Provider<SignUpUtil> signUpUtil;

      private MembersInjector<LoggedOutInjector> loggedOutViewInjector;

      private LoggedOutComponentImpl(LoggedOutModule loggedOutModule) {
        this.loggedOutModule = Preconditions.checkNotNull(loggedOutModule);
        initialize();
      }

      /**
       * Two dependency chains fix the order. The first is remoteStore, then networkStatusStream,
       * then loggedOutInteractor, then loggedOutInteractorFactory. The second is onboardingApi
       * before the three util providers that take it.
       */
      private void initialize() {
        this.loggedOutPresenter =
            dagger.internal.a_2.a(
                LoggedOutRouterFactory.create(
                    loggedOutModule,
                    AppComponent2.this.application));

        this.remoteStore =
            dagger.internal.a_2.a(
                LoggedOutModule_ProvideRemoteStoreFactory.create(
                    loggedOutModule,
                    AppComponent2.this.context));

        // Derived from remoteStore, so it must stay after it.
        this.networkStatusStream =
            dagger.internal.a_2.a(
                LoggedOutModule_ProvideNetworkStatusFactory.create(
                    loggedOutModule,
                    remoteStore));

        // Needs the router and the network status stream assigned above, plus both app-level
        // schedulers.
        this.loggedOutInteractor =
            dagger.internal.a_2.a(
                LoggedOutInteractor_Factory.create(
                    loggedOutModule,
                    AppComponent2.this.ioScheduler,
                    AppComponent2.this.mainScheduler,
                    loggedOutPresenter,
                    networkStatusStream));

        // Injects the same router and interactor providers that are held in the fields, so the
        // injected objects come from those providers.
        this.loggedOutViewInjector =
            LoggedOutInjector_MembersInjector.create(loggedOutPresenter, loggedOutInteractor);

        // onboardingApi is the one API provider shared by UserLookupUtil, LoginUtil and
        // SignUpUtil.
        this.onboardingApi =
            dagger.internal.a_2.a(
                LoggedOutModule_ProvideOnboardingApiFactory.create(
                    loggedOutModule,
                    AppComponent2.this.context));

        this.onboardingUtil =
            dagger.internal.a_2.a(UserLookupUtil_Factory.create(loggedOutModule, onboardingApi));

        this.onboardingPrefs =
            dagger.internal.a_2.a(LoginUtil_Factory.create(loggedOutModule, onboardingApi));

        // The ScreenListener is derived from loggedOutInteractor. The sign-up interactor later
        // takes this provider.
        this.loggedOutInteractorFactory =
            dagger.internal.a_2.a(LoggedOutModule_ProvideScreenListenerFactory.create(loggedOutModule, loggedOutInteractor));

        this.signUpUtil =
            dagger.internal.a_2.a(SignUpUtil_Factory.create(loggedOutModule, onboardingApi));
      }

      @Override public void injectLoggedOut(LoggedOutInjector injector) {
        loggedOutViewInjector.injectMembers(injector);
      }

      @Override
      public SignInComponent signInComponent(SignInModule signInModule) {
        return new SignInSubcomponent(signInModule);
      }

      @Override public SignUpComponent signUpComponent(
          SignUpModule signUpModule) {

        return new SignUpComponentImpl(signUpModule);
      }

      /**
       * Nested three levels deep. Its interactor mixes providers from the app, root and logged-out
       * components, so those outer fields must already be set, which their constructors guarantee.
       */
      private final class SignUpComponentImpl implements SignUpComponent {
        private final SignUpModule signUpModule;

        private Provider<SignUpInteractor> interactor;

        private Provider<SignUpInteractor.ScreenListener> screenListener;

        private MembersInjector<SignUpInjectTarget> signUpInjector;

        private Provider<SignUpNavigator> navigator;

        private SignUpComponentImpl(SignUpModule signUpModule) {
          this.signUpModule = Preconditions.checkNotNull(signUpModule);
          initialize();
        }

        /**
         * navigator comes first and screenListener comes last, because screenListener is derived
         * from interactor.
         */
        private void initialize() {
          this.navigator =
              dagger.internal.a_2.a(SignUpNavigatorFactory.create(signUpModule, AppComponent2.this.application));

          // Takes ten providers from all four levels, including RootComponentImpl's
          // activityHandler and core360Client.
          this.interactor =
              dagger.internal.a_2.a(
                  SignUpInteractorFactory.create(
                      signUpModule,
                      AppComponent2.this.ioScheduler,
                      AppComponent2.this.mainScheduler,
                      navigator,
                      LoggedOutComponentImpl.this.onboardingUtil,
                      LoggedOutComponentImpl.this.loggedOutInteractorFactory,
                      LoggedOutComponentImpl.this.signUpUtil,
                      AppComponent2.this.context,
                      RootComponentImpl.this.core360Client,
                      RootComponentImpl.this.activityHandler));

          this.signUpInjector =
              SignUpMembersInjector.create(navigator, interactor);

          // One screenListener is shared by the email, name, password and phone routers. Each of
          // those child components reads this field when it is built.
          this.screenListener = dagger.internal.a_2.a(ScreenListenerFactory.create(signUpModule, interactor));
        }

        @Override public void injectSignUp(SignUpInjectTarget injector) {
          signUpInjector.injectMembers(injector);
        }

        @Override public SignUpEmailInjector emailComponent(
            SignUpEmailModule signUpEmailModule) {
          return new EmailComponentImpl(signUpEmailModule);
        }

        @Override
        public SignUpNameInjector nameComponent(SignUpNameModule signUpNameModule) {
          return new NameComponentImpl(signUpNameModule);
        }

        @Override
        public SignUpPasswordSubcomponent passwordComponent(
            SignUpPasswordModule signUpPasswordModule) {
          return new PasswordComponentImpl(signUpPasswordModule);
        }

        @Override public SignUpPhoneBuilderComponent phoneComponent(SignUpPhoneModule module) {
          return new PhoneComponentImpl(module);
        }

        /**
         * Email screen scope. The router takes the presenter, so the presenter is assigned first.
         * The interactor depends only on the module.
         */
        private final class EmailComponentImpl implements SignUpEmailInjector {
          private final SignUpEmailModule module;

          private Provider<SignUpEmailRouter> router;

          private Provider<SignUpEmailPresenter> presenter;

          private Provider<SignUpEmailInteractor> interactor;

          private MembersInjector<SignUpEmailBuilder> injector;

          private EmailComponentImpl(SignUpEmailModule module) {
            this.module = Preconditions.checkNotNull(module);
            initialize();
          }

          private void initialize() {
            this.presenter = dagger.internal.a_2.a(SignUpEmailModule_ProvidePresenterFactory.create(module));

            // Combines app-level schedulers and application with the sibling presenter and the
            // parent's screenListener.
            this.router =
                dagger.internal.a_2.a(
                    SignUpEmailModule_ProvideRouterFactory.create(
                        module,
                        AppComponent2.this.application,
                        AppComponent2.this.ioScheduler,
                        AppComponent2.this.mainScheduler,
                        presenter,
                        screenListener));

            this.interactor = dagger.internal.a_2.a(SignUpEmailModule_ProvideInteractorFactory.create(module));

            this.injector =
                SignUpEmailMembersInjector.create(
                    router,
                    presenter,
                    interactor);
          }

          @Override public void injectEmail(SignUpEmailBuilder builder) {
            injector.injectMembers(builder);
          }
        }

        /**
         * Name screen scope. Unlike the other three screens, its router also receives the root
         * component's activityEvents subject.
         */
        private final class NameComponentImpl implements SignUpNameInjector {
          private final SignUpNameModule module;
          private Provider<SignUpNamePresenter> presenter;
          private Provider<SignUpNameInteractor> interactor;
          private Provider<SignUpNameRouter> router;

          private MembersInjector<SignUpNameComponent> injector;

          private NameComponentImpl(SignUpNameModule module) {
            this.module = Preconditions.checkNotNull(module);
            initialize();
          }

          private void initialize() {
            this.presenter = dagger.internal.a_2.a(SignUpNamePresenter_Factory.create(module));

            // Needs the presenter assigned above, the parent's screenListener and the root-level
            // activityEvents.
            this.router =
                dagger.internal.a_2.a(
                    SignUpNameRouter_Factory.create(
                        module,
                        AppComponent2.this.application,
                        AppComponent2.this.ioScheduler,
                        AppComponent2.this.mainScheduler,
                        presenter,
                        screenListener,
                        activityEvents));

            this.interactor = dagger.internal.a_2.a(SignUpNameInteractor_Factory.create(module));

            this.injector =
                SignUpNameComponent_MembersInjector.create(
                    router,
                    presenter,
                    interactor);
          }

          @Override public void injectName(SignUpNameComponent builder) {
            injector.injectMembers(builder);
          }
        }

        /**
         * Password screen scope. The presenter must precede the router, and the interactor has no
         * dependency besides the module.
         */
        private final class PasswordComponentImpl implements SignUpPasswordSubcomponent {
          private final SignUpPasswordModule module;

          private Provider<SignUpPasswordRouter> router;

          private Provider<SignUpPasswordPresenter> presenter;

          private Provider<SignUpPasswordInteractor> interactor;

          private MembersInjector<SignUpPasswordBuilder> injector;

          private PasswordComponentImpl(SignUpPasswordModule module) {
            this.module = Preconditions.checkNotNull(module);
            initialize();
          }

          private void initialize() {
            this.presenter = dagger.internal.a_2.a(SignUpPasswordModule_ProvidePresenterFactory.create(module));

            this.router =
                dagger.internal.a_2.a(
                    SignUpPasswordModule_ProvideRouterFactory.create(
                        module,
                        AppComponent2.this.application,
                        AppComponent2.this.ioScheduler,
                        AppComponent2.this.mainScheduler,
                        presenter,
                        screenListener));

            this.interactor = dagger.internal.a_2.a(SignUpPasswordModule_ProvideInteractorFactory.create(module));

            this.injector =
                SignUpPasswordBuilder_MembersInjector.create(
                    router,
                    presenter,
                    interactor);
          }

          @Override
          public void injectPassword(SignUpPasswordBuilder builder) {
            injector.injectMembers(builder);
          }
        }

        /**
         * Phone screen scope. It follows the same order as the email and password scopes:
         * presenter, then router, then interactor, then injector.
         */
        private final class PhoneComponentImpl implements SignUpPhoneBuilderComponent {
          private final SignUpPhoneModule module;

          private Provider<SignUpPhonePresenter> presenter;

          private Provider<SignUpPhoneRouter> router;

          private Provider<SignUpPhoneInteractor> interactor;

          private MembersInjector<SignUpPhoneBuilder> injector;

          private PhoneComponentImpl(SignUpPhoneModule module) {
            this.module = Preconditions.checkNotNull(module);
            initialize();
          }

          private void initialize() {
            this.presenter = dagger.internal.a_2.a(SignUpPhonePresenterFactory.create(module));

            this.router =
                dagger.internal.a_2.a(
                    SignUpPhoneRouterFactory.create(
                        module,
                        AppComponent2.this.application,
                        AppComponent2.this.ioScheduler,
                        AppComponent2.this.mainScheduler,
                        presenter,
                        screenListener));

            this.interactor = dagger.internal.a_2.a(SignUpPhoneInteractorFactory.create(module));

            this.injector =
                SignUpPhoneBuilderMembersInjector.create(
                    router,
                    presenter,
                    interactor);
          }

          @Override public void injectPhone(SignUpPhoneBuilder builder) {
            injector.injectMembers(builder);
          }
        }
      }
    }

  }

}
