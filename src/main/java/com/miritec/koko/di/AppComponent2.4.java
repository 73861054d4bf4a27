package com.miritec.koko.di;

import android.app.Application;
import android.content.Context;
import com.google.maps.GeoApiContext;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.mqtt.MqttClient;
import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.koko.circleswitcher.CircleSwitcherModule;
import com.miritec.koko.circleswitcher.CircleSwitcherSubcomponent;
import com.miritec.koko.logged_in.LoggedInComponent;
import com.miritec.koko.logged_in.LoggedInController;
import com.miritec.koko.logged_in.LoggedInModule;
import com.miritec.koko.logged_in.onboarding.OnboardingInjector;
import com.miritec.koko.logged_in.onboarding.OnboardingInteractor;
import com.miritec.koko.logged_in.onboarding.OnboardingModule;
import com.miritec.koko.logged_in.onboarding.OnboardingRouter;
import com.miritec.koko.logged_in.onboarding.circles.CirclesComponent;
import com.miritec.koko.logged_in.onboarding.circles.CirclesInjector;
import com.miritec.koko.logged_in.onboarding.circles.CirclesInjectorMembersInjector;
import com.miritec.koko.logged_in.onboarding.circles.CirclesInteractor;
import com.miritec.koko.logged_in.onboarding.circles.CirclesInteractorFactory;
import com.miritec.koko.logged_in.onboarding.circles.CirclesModule;
import com.miritec.koko.logged_in.onboarding.circles.CirclesModuleCircleCodesFactory;
import com.miritec.koko.logged_in.onboarding.circles.CirclesRouter;
import com.miritec.koko.logged_in.onboarding.circles.CirclesRouterFactory;
import com.miritec.koko.logged_in.onboarding.circles.CirclesScreenListenerFactory;
import com.miritec.koko.logged_in.onboarding.circles.code.CodeBuilder;
import com.miritec.koko.logged_in.onboarding.circles.code.CodeBuilder_MembersInjector;
import com.miritec.koko.logged_in.onboarding.circles.code.CodeComponent;
import com.miritec.koko.logged_in.onboarding.circles.code.CodeInteractor;
import com.miritec.koko.logged_in.onboarding.circles.code.CodeModule;
import com.miritec.koko.logged_in.onboarding.circles.code.CodeModule_ProvideInteractorFactory;
import com.miritec.koko.logged_in.onboarding.circles.code.CodeModule_ProvidePresenterFactory;
import com.miritec.koko.logged_in.onboarding.circles.code.CodeModule_ProvideRouterFactory;
import com.miritec.koko.logged_in.onboarding.circles.code.CodePresenter;
import com.miritec.koko.logged_in.onboarding.circles.code.CodeRouter;
import com.miritec.koko.logged_in.onboarding.circles.create.CreateComponent;
import com.miritec.koko.logged_in.onboarding.circles.create.CreateInteractor;
import com.miritec.koko.logged_in.onboarding.circles.create.CreateInteractor_Factory;
import com.miritec.koko.logged_in.onboarding.circles.create.CreateModule;
import com.miritec.koko.logged_in.onboarding.circles.create.CreateRouter;
import com.miritec.koko.logged_in.onboarding.circles.create.CreateRouter_Factory;
import com.miritec.koko.logged_in.onboarding.circles.create.CreateScope;
import com.miritec.koko.logged_in.onboarding.circles.create.CreateScopeMembersInjector;
import com.miritec.koko.logged_in.onboarding.circles.create.ScreenNavigator_Factory;
import com.miritec.koko.logged_in.onboarding.circles.create.name_circle.NameCircleComponent;
import com.miritec.koko.logged_in.onboarding.circles.create.name_circle.NameCircleInteractor;
import com.miritec.koko.logged_in.onboarding.circles.create.name_circle.NameCircleInteractor_Factory;
import com.miritec.koko.logged_in.onboarding.circles.create.name_circle.NameCircleModule;
import com.miritec.koko.logged_in.onboarding.circles.create.name_circle.NameCirclePresenter;
import com.miritec.koko.logged_in.onboarding.circles.create.name_circle.NameCirclePresenter_Factory;
import com.miritec.koko.logged_in.onboarding.circles.create.name_circle.NameCircleRouter;
import com.miritec.koko.logged_in.onboarding.circles.create.name_circle.NameCircleRouter_Factory;
import com.miritec.koko.logged_in.onboarding.circles.create.name_circle.NameCircleScope;
import com.miritec.koko.logged_in.onboarding.circles.create.name_circle.NameCircleScopeMembersInjector;
import com.miritec.koko.logged_in.onboarding.circles.create.share_code.ShareCodeInjectionTarget;
import com.miritec.koko.logged_in.onboarding.circles.create.share_code.ShareCodeInjector;
import com.miritec.koko.logged_in.onboarding.circles.create.share_code.ShareCodeInjector_MembersInjector;
import com.miritec.koko.logged_in.onboarding.circles.create.share_code.ShareCodeInteractor;
import com.miritec.koko.logged_in.onboarding.circles.create.share_code.ShareCodeModule;
import com.miritec.koko.logged_in.onboarding.circles.create.share_code.ShareCodeModule_ProvideInteractorFactory;
import com.miritec.koko.logged_in.onboarding.circles.create.share_code.ShareCodeModule_ProvidePresenterFactory;
import com.miritec.koko.logged_in.onboarding.circles.create.share_code.ShareCodeModule_ProvideRouterFactory;
import com.miritec.koko.logged_in.onboarding.circles.create.share_code.ShareCodePresenter;
import com.miritec.koko.logged_in.onboarding.circles.create.share_code.ShareCodeRouter;
import com.miritec.koko.logged_in.onboarding.circles.intro.IntroComponent;
import com.miritec.koko.logged_in.onboarding.circles.intro.IntroInjector;
import com.miritec.koko.logged_in.onboarding.circles.intro.IntroInjector_MembersInjector;
import com.miritec.koko.logged_in.onboarding.circles.intro.IntroInteractor;
import com.miritec.koko.logged_in.onboarding.circles.intro.IntroModule;
import com.miritec.koko.logged_in.onboarding.circles.intro.IntroModule_ProvideInteractorFactory;
import com.miritec.koko.logged_in.onboarding.circles.intro.IntroModule_ProvideNavigatorFactory;
import com.miritec.koko.logged_in.onboarding.circles.intro.IntroModule_ProvidePresenterFactory;
import com.miritec.koko.logged_in.onboarding.circles.intro.IntroNavigator;
import com.miritec.koko.logged_in.onboarding.circles.intro.IntroPresenter;
import com.miritec.koko.logged_in.onboarding.circles.join.JoinComponent;
import com.miritec.koko.logged_in.onboarding.circles.join.JoinInjector;
import com.miritec.koko.logged_in.onboarding.circles.join.JoinInjector_MembersInjector;
import com.miritec.koko.logged_in.onboarding.circles.join.JoinInteractor;
import com.miritec.koko.logged_in.onboarding.circles.join.JoinInteractor_Factory;
import com.miritec.koko.logged_in.onboarding.circles.join.JoinModule;
import com.miritec.koko.logged_in.onboarding.circles.join.JoinRouter;
import com.miritec.koko.logged_in.onboarding.circles.join.JoinRouter_Factory;
import com.miritec.koko.logged_in.onboarding.circles.join.JoinScreenHandler_Factory;
import com.miritec.koko.logged_in.onboarding.circles.join.confirmation.JoinConfirmationComponent;
import com.miritec.koko.logged_in.onboarding.circles.join.confirmation.JoinConfirmationInjector;
import com.miritec.koko.logged_in.onboarding.circles.join.confirmation.JoinConfirmationInjector_MembersInjector;
import com.miritec.koko.logged_in.onboarding.circles.join.confirmation.JoinConfirmationInteractor;
import com.miritec.koko.logged_in.onboarding.circles.join.confirmation.JoinConfirmationInteractor_Factory;
import com.miritec.koko.logged_in.onboarding.circles.join.confirmation.JoinConfirmationModule;
import com.miritec.koko.logged_in.onboarding.circles.join.confirmation.JoinConfirmationPresenter;
import com.miritec.koko.logged_in.onboarding.circles.join.confirmation.JoinConfirmationPresenter_Factory;
import com.miritec.koko.logged_in.onboarding.circles.join.confirmation.JoinConfirmationRouter;
import com.miritec.koko.logged_in.onboarding.circles.join.confirmation.JoinConfirmationRouter_Factory;
import com.miritec.koko.logged_in.onboarding.circles.join.creator_relation.CreatorRelationComponent;
import com.miritec.koko.logged_in.onboarding.circles.join.creator_relation.CreatorRelationComponent_MembersInjector;
import com.miritec.koko.logged_in.onboarding.circles.join.creator_relation.CreatorRelationInjector;
import com.miritec.koko.logged_in.onboarding.circles.join.creator_relation.CreatorRelationInteractor;
import com.miritec.koko.logged_in.onboarding.circles.join.creator_relation.CreatorRelationModule;
import com.miritec.koko.logged_in.onboarding.circles.join.creator_relation.CreatorRelationModule_ProvideInteractorFactory;
import com.miritec.koko.logged_in.onboarding.circles.join.creator_relation.CreatorRelationModule_ProvidePresenterFactory;
import com.miritec.koko.logged_in.onboarding.circles.join.creator_relation.CreatorRelationModule_ProvideRouterFactory;
import com.miritec.koko.logged_in.onboarding.circles.join.creator_relation.CreatorRelationPresenter;
import com.miritec.koko.logged_in.onboarding.circles.join.creator_relation.CreatorRelationRouter;
import com.miritec.koko.map_options.MapOptionsComponent;
import com.miritec.koko.map_options.MapOptionsModule;
import com.miritec.koko.map_options.MapOptionsModule_ProvidePresenterFactory;
import com.miritec.koko.map_options.MapOptionsModule_ProvideRouterFactory;
import com.miritec.koko.map_options.MapOptionsPresenter;
import com.miritec.koko.map_options.MapOptionsRouter;
import com.miritec.koko.map_options.MapOptionsScreen;
import com.miritec.koko.map_options.MapOptionsScreen_MembersInjector;
import com.miritec.koko.plus.PlusModule;
import com.miritec.koko.plus.PlusSubcomponent;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.premium.injection.PremiumComponent;
import com.miritec.koko.premium.injection.PremiumModule;
import com.miritec.koko.root.RootComponent;
import com.miritec.koko.root.RootModule;
import com.miritec.koko.root.RootRouter;
import com.miritec.koko.root.SessionSwitcher;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.koko.tab.member.MemberTabModule;
import com.miritec.koko.tab.member.MemberTabSubcomponent;
import com.miritec.koko.tab.places.PlacesTabComponent;
import com.miritec.koko.tab.places.PlacesTabModule;
import com.miritec.koko.tab.safety.SafetyTabComponent;
import com.miritec.koko.tab.safety.SafetyTabModule;
import com.miritec.koko.tab.settings.SettingsTabModule;
import com.miritec.koko.tab.settings.SettingsTabSubcomponent;
import com.miritec.koko.tabbar.TabBarBuilder;
import com.miritec.koko.tabbar.TabBarBuilder_MembersInjector;
import com.miritec.koko.tabbar.TabBarComponent;
import com.miritec.koko.tabbar.TabBarModule;
import com.miritec.koko.tabbar.TabBarModule_ProvidePresenterFactory;
import com.miritec.koko.tabbar.TabBarPresenter2;
import com.miritec.koko.tabbar.TabBarRouter;
import com.miritec.koko.tabbar.TabBarRouterFactory;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.base.remotestore.RemoteApiClient;
import com.miritec.model_store.circle.CircleStore;
import com.miritec.model_store.member.MemberRealmStore;
import com.miritec.model_store.places.PlacesRemoteStore;
import com.miritec.model_store.repository.MemberRepository;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.reactivex.g_2;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.x;

import java.util.List;

import javax.inject.Provider;

// Generated dependency graph: root component, logged-in component with its onboarding
// circles flow and tab bar subcomponents.
public final class AppComponent2 implements RootComponentProvider {
  /**
   * Every nested component reads the providers at this level through AppComponent2.this. All
   * screens built under one AppComponent2 therefore share them.
   */
  private Provider<Application> application;

  private Provider<Context> context;

  private Provider<x> ioScheduler;

  private Provider<x> mainScheduler;

  private Provider<GeoApiContext> geoApiContext;

  /**
   * The constructor is private, so instances come only from code inside AppComponent2.
   */
  public static final class Builder {
    private AppModule module;

    private Builder() {}

    /**
     * build() fails fast with IllegalStateException when appModule was never called, before any
     * provider is built.
     */
    public RootComponentProvider build() {
      if (module == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new AppComponent2(this);
    }

    /**
     * A null module is rejected at once with a NullPointerException from checkNotNull. It does not
     * surface later in build().
     */
    public Builder appModule(AppModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }

  /**
   * This is a non-static inner class, so each instance is tied to one AppComponent2 and reads its
   * providers directly.
   */
  private final class RootComponentImpl implements RootComponent {
    private final RootModule rootModule;

    private Provider<RootRouter> rootPresenter;

    private Provider<EventBus> core360Client;

    private Provider<AnalyticsTracker> kokoUtils;

    private Provider<ShakeFeedbackManager> appSettings;

    private Provider<PublishSubject<ActivityEvent>> activityEvents;

    private Provider<InAppMessenger> utilities;

    private Provider<SessionSwitcher> activityHandler;

    /**
     * This holds the providers for the logged-in level. The onboarding and tab bar components nest
     * inside it and read these fields through LoggedInComponentImpl.this.
     */
    private final class LoggedInComponentImpl implements LoggedInComponent {
      private final LoggedInModule loggedInModule;

      private Provider<ModelStoreManager> modelStoreManagerProvider;

      private Provider<MemberRepository> circleDataStore;

      private Provider<g_2<List<CircleEntity>>> circlesObservable;

      private Provider<String> circleId;

      private Provider<g_2<MemberEntity>> memberStream;

      private Provider<PublishSubject<PremiumCheckout>> premiumSubject;

      private Provider<io.reactivex.r<CircleEntity>> circleObservable;

      private Provider<LoggedInController> loggedInState;

      private Provider<MemberRealmStore> circleRepository;

      private Provider<MqttClient> mqttClient;

      private Provider<RemoteApiClient> remoteStore;

      private Provider<Life360Api> life360Api;

      private Provider<PlacesRemoteStore> placesRemoteStore;

      private Provider<CircleStore> alertsRemoteStore;

      private final class OnboardingComponent implements com.miritec.koko.logged_in.onboarding.OnboardingComponent {
        private final OnboardingModule onboardingModule;

        private Provider<OnboardingRouter> onboardingRouter;

        private Provider<OnboardingInteractor> onboardingInteractor;

        private MembersInjector<OnboardingInjector> onboardingInjectorMembersInjector;

        /**
         * This is the scope for the onboarding circles flow. Each child factory method below
         * returns a new child instance on every call, so a caller that wants to keep the same
         * objects must hold on to the returned component.
         */
        private final class CirclesComponentImpl implements CirclesComponent {
          private final CirclesModule circlesModule;

          private Provider<CirclesRouter> circlesRouter;

          private Provider<CirclesInteractor> circlesInteractor;

          private MembersInjector<CirclesInjector> circlesInjectorMembersInjector;

          private Provider<CirclesInteractor.ScreenListener> screenListener;

          private Provider<CircleCodesStateManager> circleCodesStateManager;

          /**
           * Every call that creates this component makes a new instance, with a fresh set of
           * memoized routers, interactors and listeners. Two such instances share only what they
           * read from the enclosing components.
           */
          private CirclesComponentImpl(CirclesModule module) {
            this.circlesModule = Preconditions.checkNotNull(module);
            initialize();
          }

          private void initialize() {
            // Order matters in this method. Each factory captures the Provider held in the field
            // at the moment it is called, so a provider must be assigned before any later line
            // passes it on. Moving the circlesInteractor line above this one would hand a null
            // router provider to its factory.
            this.circlesRouter = DoubleCheck.provider(CirclesRouterFactory.create(circlesModule, AppComponent2.this.application));

            // The io and main scheduler providers have the same type, Provider<x>. If they are
            // passed in swapped order, the code still compiles and each consumer silently gets the
            // other scheduler.
            this.circlesInteractor = DoubleCheck.provider(CirclesInteractorFactory.create(circlesModule, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, circlesRouter));

            this.circlesInjectorMembersInjector = CirclesInjectorMembersInjector.create(circlesRouter, circlesInteractor);

            // This listener wraps the same memoized interactor. The intro, join, create and code
            // children built from this component all receive this one provider, so their screen
            // events reach a single CirclesInteractor instance.
            this.screenListener = DoubleCheck.provider(CirclesScreenListenerFactory.create(circlesModule, circlesInteractor));

            // The code and share-code children of this component both use this provider. Because
            // it is memoized here rather than in each child, both see the same state manager
            // object.
            this.circleCodesStateManager = DoubleCheck.provider(CirclesModuleCircleCodesFactory.create(circlesModule, AppComponent2.this.context));
          }

          @Override
          public void inject(CirclesInjector target) {
            // This sets the target's injected members from the memoized providers. Injecting two
            // targets through one component gives both the same router and interactor instances.
            circlesInjectorMembersInjector.injectMembers(target);
          }

          @Override
          public CodeComponent codeComponent(CodeModule module) {
            // Each call returns a fresh component. Two calls, even with the same module, yield
            // separate router, presenter and interactor instances.
            return new CodeComponentImpl(module);
          }

          @Override
          public CreateComponent createComponent(CreateModule module) {
            return new CreateComponentImpl(module);
          }

          @Override
          public JoinComponent createJoinComponent(JoinModule module) {
            return new JoinComponentImpl(module);
          }

          @Override
          public IntroComponent createIntroComponent(IntroModule module) {
            return new IntroComponentImpl(module);
          }

          private final class IntroComponentImpl implements IntroComponent {
            private final IntroModule introModule;

            private Provider<IntroPresenter> introPresenter;

            private Provider<IntroInteractor> introInteractor;

            private Provider<IntroNavigator> introNavigator;

            private MembersInjector<IntroInjector> introInjectorMembersInjector;

            private IntroComponentImpl(IntroModule module) {
              this.introModule = Preconditions.checkNotNull(module);
              initialize();
            }

            private void initialize() {
              // The presenter provider is memoized before it goes to the interactor factory and
              // the members injector. The injected target and its interactor therefore hold the
              // same presenter object.
              this.introPresenter = DoubleCheck.provider(IntroModule_ProvidePresenterFactory.create(introModule));

              this.introInteractor = DoubleCheck.provider(IntroModule_ProvideInteractorFactory.create(introModule, application, ioScheduler, mainScheduler, introPresenter, CirclesComponentImpl.this.screenListener));

              this.introNavigator = DoubleCheck.provider(IntroModule_ProvideNavigatorFactory.create(introModule));

              this.introInjectorMembersInjector = IntroInjector_MembersInjector.create(introInteractor, introPresenter, introNavigator);
            }

            @Override
            public void inject(IntroInjector target) {
              introInjectorMembersInjector.injectMembers(target);
            }
          }

          private final class JoinComponentImpl implements JoinComponent {
            private final JoinModule joinModule;

            private Provider<JoinRouter> joinRouter;

            private Provider<JoinInteractor> joinInteractor;

            private MembersInjector<JoinInjector> joinInjectorMembersInjector;

            private Provider<JoinInteractor.JoinScreenHandler> joinScreenHandler;

            private JoinComponentImpl(JoinModule module) {
              this.joinModule = Preconditions.checkNotNull(module);
              initialize();
            }

            private void initialize() {
              // The router must exist before the interactor, and the interactor before the screen
              // handler. Each of these captures the provider built on the line before it.
              this.joinRouter = DoubleCheck.provider(JoinRouter_Factory.create(joinModule, application));

              this.joinInteractor = DoubleCheck.provider(JoinInteractor_Factory.create(joinModule, ioScheduler, mainScheduler, joinRouter, CirclesComponentImpl.this.screenListener));

              this.joinInjectorMembersInjector = JoinInjector_MembersInjector.create(joinRouter, joinInteractor);

              // This provider is memoized per JoinComponentImpl. The confirmation and
              // creator-relation children made from the same instance share this handler and,
              // through it, the same join interactor.
              this.joinScreenHandler = DoubleCheck.provider(JoinScreenHandler_Factory.create(joinModule, joinInteractor));
            }

            @Override
            public void inject(JoinInjector target) {
              joinInjectorMembersInjector.injectMembers(target);
            }

            @Override
            public JoinConfirmationComponent createConfirmationComponent(
                    JoinConfirmationModule module) {
              return new JoinConfirmationComponentImpl(module);
            }

            @Override
            public CreatorRelationInjector createCreatorRelationComponent(
                    CreatorRelationModule module) {
              return new CreatorRelationComponentImpl(module);
            }

            private final class CreatorRelationComponentImpl implements CreatorRelationInjector {
              private final CreatorRelationModule creatorRelationModule;

              private Provider<CreatorRelationPresenter> creatorRelationPresenterProvider;

              private Provider<CreatorRelationRouter> creatorRelationRouterProvider;

              private Provider<CreatorRelationInteractor> creatorRelationInteractorProvider;

              private MembersInjector<CreatorRelationComponent> creatorRelationComponentMembersInjector;

              private CreatorRelationComponentImpl(CreatorRelationModule module) {
                this.creatorRelationModule = Preconditions.checkNotNull(module);
                initialize();
              }

              private void initialize() {
                this.creatorRelationPresenterProvider = DoubleCheck.provider(CreatorRelationModule_ProvidePresenterFactory.create(creatorRelationModule));

                // This call receives the same memoized presenter provider that is later given to
                // the members injector, so router and target share one presenter. The application,
                // schedulers and parent screen handler go to the router factory here. The
                // interactor factory below gets only the module.
                this.creatorRelationRouterProvider = DoubleCheck.provider(CreatorRelationModule_ProvideRouterFactory.create(creatorRelationModule, application, ioScheduler, mainScheduler, creatorRelationPresenterProvider, JoinComponentImpl.this.joinScreenHandler));

                this.creatorRelationInteractorProvider = DoubleCheck.provider(CreatorRelationModule_ProvideInteractorFactory.create(creatorRelationModule));

                this.creatorRelationComponentMembersInjector = CreatorRelationComponent_MembersInjector.create(creatorRelationRouterProvider, creatorRelationPresenterProvider, creatorRelationInteractorProvider);
              }

              @Override
              public void inject(CreatorRelationComponent target) {
                creatorRelationComponentMembersInjector.injectMembers(target);
              }
            }

            private final class JoinConfirmationComponentImpl implements JoinConfirmationComponent {
              private final JoinConfirmationModule joinConfirmationModule;

              private Provider<JoinConfirmationPresenter> joinConfirmationPresenter;

              private Provider<JoinConfirmationRouter> joinConfirmationRouter;

              private Provider<JoinConfirmationInteractor> joinConfirmationInteractor;

              private MembersInjector<JoinConfirmationInjector> joinConfirmationInjectorMembersInjector;

              private JoinConfirmationComponentImpl(
                      JoinConfirmationModule module) {
                this.joinConfirmationModule = Preconditions.checkNotNull(module);
                initialize();
              }

              private void initialize() {
                this.joinConfirmationPresenter = DoubleCheck.provider(JoinConfirmationPresenter_Factory.create(joinConfirmationModule));

                // This follows the same order as the creator-relation child. The presenter comes
                // first, then the router built around it and the parent's join screen handler.
                this.joinConfirmationRouter = DoubleCheck.provider(JoinConfirmationRouter_Factory.create(joinConfirmationModule, application, ioScheduler, mainScheduler, joinConfirmationPresenter, JoinComponentImpl.this.joinScreenHandler));

                this.joinConfirmationInteractor = DoubleCheck.provider(JoinConfirmationInteractor_Factory.create(joinConfirmationModule));

                this.joinConfirmationInjectorMembersInjector = JoinConfirmationInjector_MembersInjector.create(joinConfirmationRouter, joinConfirmationPresenter, joinConfirmationInteractor);
              }

              @Override
              public void inject(JoinConfirmationInjector target) {
                joinConfirmationInjectorMembersInjector.injectMembers(target);
              }
            }
          }

          private final class CreateComponentImpl implements CreateComponent {
            private final CreateModule createModule;

            private Provider<CreateRouter> createRouter;

            private Provider<CreateInteractor> createInteractor;

            private MembersInjector<CreateScope> createScopeMembersInjector;

            private Provider<CreateInteractor.ScreenNavigator> screenNavigator;

            private CreateComponentImpl(CreateModule module) {
              this.createModule = Preconditions.checkNotNull(module);
              initialize();
            }

            private void initialize() {
              // The same ordering rule applies here: router first, then the interactor that uses
              // it, then the navigator that wraps the interactor. The members injector comes after
              // both providers it captures.
              this.createRouter = DoubleCheck.provider(CreateRouter_Factory.create(createModule, application));

              this.createInteractor = DoubleCheck.provider(CreateInteractor_Factory.create(createModule, ioScheduler, mainScheduler, createRouter, CirclesComponentImpl.this.screenListener));

              this.createScopeMembersInjector = CreateScopeMembersInjector.create(createRouter, createInteractor);

              // The name-circle and share-code children of this instance both route through this
              // one navigator, which wraps this instance's create interactor.
              this.screenNavigator = DoubleCheck.provider(ScreenNavigator_Factory.create(createModule, createInteractor));
            }

            @Override
            public void inject(CreateScope target) {
              createScopeMembersInjector.injectMembers(target);
            }

            @Override
            public ShareCodeInjectionTarget createCircleCodeInviteComponent(ShareCodeModule module) {
              return new ShareCodeComponentImpl(module);
            }

            @Override
            public NameCircleComponent createNameCircleComponent(NameCircleModule module) {
              return new NameCircleComponentImpl(module);
            }

            private final class NameCircleComponentImpl implements NameCircleComponent {
              private final NameCircleModule nameCircleModule;

              private Provider<NameCirclePresenter> nameCirclePresenter;

              private Provider<NameCircleRouter> nameCircleRouter;

              private Provider<NameCircleInteractor> nameCircleInteractor;

              private MembersInjector<NameCircleScope> nameCircleScopeMembersInjector;

              private NameCircleComponentImpl(NameCircleModule module) {
                this.nameCircleModule = Preconditions.checkNotNull(module);
                initialize();
              }

              private void initialize() {
                this.nameCirclePresenter = DoubleCheck.provider(NameCirclePresenter_Factory.create(nameCircleModule));

                // This call draws on the create navigator, two logged-in providers and the app
                // context. Every name-circle instance under one logged-in component therefore
                // shares those objects.
                this.nameCircleRouter = DoubleCheck.provider(NameCircleRouter_Factory.create(nameCircleModule, application, ioScheduler, mainScheduler, nameCirclePresenter, CreateComponentImpl.this.screenNavigator, LoggedInComponentImpl.this.circleDataStore, LoggedInComponentImpl.this.alertsRemoteStore, AppComponent2.this.context));

                this.nameCircleInteractor = DoubleCheck.provider(NameCircleInteractor_Factory.create(nameCircleModule));

                this.nameCircleScopeMembersInjector = NameCircleScopeMembersInjector.create(nameCircleRouter, nameCirclePresenter, nameCircleInteractor);
              }

              @Override
              public void inject(NameCircleScope target) {
                nameCircleScopeMembersInjector.injectMembers(target);
              }
            }

            private final class ShareCodeComponentImpl implements ShareCodeInjectionTarget {
              private final ShareCodeModule shareCodeModule;

              private Provider<ShareCodePresenter> shareCodePresenter;

              private Provider<ShareCodeRouter> shareCodeRouter;

              private Provider<ShareCodeInteractor> shareCodeInteractor;

              private MembersInjector<ShareCodeInjector> shareCodeInjectorMembersInjector;

              private ShareCodeComponentImpl(ShareCodeModule module) {
                this.shareCodeModule = Preconditions.checkNotNull(module);
                initialize();
              }

              private void initialize() {
                // The presenter comes first because both the router factory and the members
                // injector capture this field.
                this.shareCodePresenter = DoubleCheck.provider(ShareCodeModule_ProvidePresenterFactory.create(shareCodeModule));

                // This call mixes providers from every enclosing level: circles, logged-in, root,
                // app and create. The outer ones are shared by every share-code instance created
                // under them. The presenter and interactor are per instance.
                this.shareCodeRouter = DoubleCheck.provider(ShareCodeModule_ProvideRouterFactory.create(shareCodeModule, application, ioScheduler, mainScheduler, shareCodePresenter, CirclesComponentImpl.this.circleCodesStateManager, LoggedInComponentImpl.this.circleObservable, AppComponent2.this.context, RootComponentImpl.this.kokoUtils, RootComponentImpl.this.activityEvents, CreateComponentImpl.this.screenNavigator));

                this.shareCodeInteractor = DoubleCheck.provider(ShareCodeModule_ProvideInteractorFactory.create(shareCodeModule));

                this.shareCodeInjectorMembersInjector = ShareCodeInjector_MembersInjector.create(shareCodeRouter, shareCodePresenter, shareCodeInteractor);
              }

              @Override
              public void inject(ShareCodeInjector target) {
                shareCodeInjectorMembersInjector.injectMembers(target);
              }
            }
          }

          private final class CodeComponentImpl implements CodeComponent {
            private final CodeModule codeModule;

            private Provider<CodePresenter> codePresenter;

            private Provider<CodeRouter> codeRouter;

            private Provider<CodeInteractor> codeInteractor;

            private MembersInjector<CodeBuilder> codeBuilderMembersInjector;

            private CodeComponentImpl(CodeModule module) {
              this.codeModule = Preconditions.checkNotNull(module);
              initialize();
            }

            private void initialize() {
              this.codePresenter = DoubleCheck.provider(CodeModule_ProvidePresenterFactory.create(codeModule));

              // The code router shares screenListener and circleCodesStateManager with sibling
              // children of the same circles component. Changes made through one child are
              // therefore seen by the others.
              this.codeRouter = DoubleCheck.provider(CodeModule_ProvideRouterFactory.create(codeModule, application, ioScheduler, mainScheduler, codePresenter, CirclesComponentImpl.this.screenListener, LoggedInComponentImpl.this.circlesObservable, CirclesComponentImpl.this.circleCodesStateManager));

              this.codeInteractor = DoubleCheck.provider(CodeModule_ProvideInteractorFactory.create(codeModule));

              this.codeBuilderMembersInjector = CodeBuilder_MembersInjector.create(codeRouter, codePresenter, codeInteractor);
            }

            @Override
            public void inject(CodeBuilder target) {
              codeBuilderMembersInjector.injectMembers(target);
            }
          }
        }
      }

      /**
       * This is the tab bar scope. Its presenter pulls from the app, root and logged-in levels, so
       * those objects are the same across tab bar instances under one logged-in component.
       */
      private final class TabBarComponentImpl implements TabBarComponent {
        private final TabBarModule tabBarModule;

        private Provider<TabBarRouter> tabBarRouter;

        private Provider<TabBarPresenter2> tabBarPresenter;

        private MembersInjector<TabBarBuilder> tabBarBuilderMembersInjector;

        private TabBarComponentImpl(TabBarModule module) {
          this.tabBarModule = Preconditions.checkNotNull(module);
          initialize();
        }

        private void initialize() {
          // The router comes first because the presenter factory on the next line captures this
          // field.
          this.tabBarRouter = DoubleCheck.provider(TabBarRouterFactory.create(tabBarModule));

          // Several arguments have the same type, such as the two Provider<x> schedulers. A change
          // in argument order can still compile while handing the presenter the wrong object, so
          // the order must follow the factory's create signature.
          this.tabBarPresenter = DoubleCheck.provider(TabBarModule_ProvidePresenterFactory.create(tabBarModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, tabBarRouter, RootComponentImpl.this.core360Client, LoggedInComponentImpl.this.memberStream, LoggedInComponentImpl.this.premiumSubject, LoggedInComponentImpl.this.circleObservable, AppComponent2.this.context, RootComponentImpl.this.kokoUtils, RootComponentImpl.this.activityEvents, LoggedInComponentImpl.this.modelStoreManagerProvider, LoggedInComponentImpl.this.circleId, RootComponentImpl.this.utilities));

          // Both values given to the target come from the memoized providers above. Repeat
          // injections on one component therefore give the same presenter and router.
          this.tabBarBuilderMembersInjector = TabBarBuilder_MembersInjector.create(tabBarPresenter, tabBarRouter);
        }

        @Override
        public void inject(TabBarBuilder target) {
          tabBarBuilderMembersInjector.injectMembers(target);
        }

        /**
         * Each tab factory method returns a new child component on every call. Nothing scoped to
         * the child carries over from one call to the next.
         */
        @Override
        public MemberTabSubcomponent newMemberTabComponent(MemberTabModule module) {
          return new MemberTabComponent(module);
        }

        @Override
        public PlacesTabComponent newPlacesTabComponent(PlacesTabModule module) {
          return new TabActivityComponentImpl(module);
        }

        @Override
        public SafetyTabComponent newSafetyTabComponent(SafetyTabModule module) {
          return new TabSafetyComponentImpl(module);
        }

        @Override
        public SettingsTabSubcomponent newSettingsTabComponent(SettingsTabModule module) {
          return new SettingsTabSubcomponentImpl(module);
        }

        @Override
        public PlusSubcomponent newPlusComponent(PlusModule module) {
          return new PlusSubcomponentImpl(module);
        }

        @Override
        public CircleSwitcherSubcomponent newCircleSwitcherComponent(CircleSwitcherModule module) {
          return new CircleSwitcherSubcomponentImpl(module);
        }

        @Override
        public PremiumComponent newPremiumComponent(PremiumModule module) {
          return new PremiumComponentImpl(module);
        }

        private final class MapOptionsComponentImpl implements MapOptionsComponent {
          private final MapOptionsModule mapOptionsModule;

          private Provider<MapOptionsRouter> mapOptionsRouter;

          private Provider<MapOptionsPresenter> mapOptionsPresenter;

          private MembersInjector<MapOptionsScreen> mapOptionsScreenMembersInjector;

          private MapOptionsComponentImpl(MapOptionsModule module) {
            this.mapOptionsModule = Preconditions.checkNotNull(module);
            initialize();
          }

          private void initialize() {
            // The router is built before the presenter. The presenter factory captures
            // mapOptionsRouter, and it would get null if these lines were swapped.
            this.mapOptionsRouter = DoubleCheck.provider(MapOptionsModule_ProvideRouterFactory.create(mapOptionsModule));

            this.mapOptionsPresenter = DoubleCheck.provider(MapOptionsModule_ProvidePresenterFactory.create(mapOptionsModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, mapOptionsRouter, RootComponentImpl.this.core360Client, AppComponent2.this.context));

            this.mapOptionsScreenMembersInjector = MapOptionsScreen_MembersInjector.create(mapOptionsPresenter, mapOptionsRouter);
          }

          @Override
          public void inject(MapOptionsScreen target) {
            mapOptionsScreenMembersInjector.injectMembers(target);
          }
        }
      }
    }
  }
}
