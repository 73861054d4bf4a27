package com.miritec.koko.di;

import android.app.Application;
import android.content.Context;
import com.google.maps.GeoApiContext;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.mqtt.MqttClient;
import com.miritec.inapppurchase.CreditCardBillingManager;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.koko.api.KokoPlatform;
import com.miritec.koko.history.HistoryBuilder;
import com.miritec.koko.history.HistoryBuilder_MembersInjector;
import com.miritec.koko.history.HistoryComponent;
import com.miritec.koko.history.HistoryInteractor;
import com.miritec.koko.history.HistoryModule;
import com.miritec.koko.history.HistoryModule_ProvideInteractorFactory;
import com.miritec.koko.history.HistoryModule_ProvidePresenterFactory;
import com.miritec.koko.history.HistoryModule_ProvideRouterFactory;
import com.miritec.koko.history.HistoryPresenter;
import com.miritec.koko.history.HistoryRouter;
import com.miritec.koko.history.HistoryView;
import com.miritec.koko.logged_in.LoggedInComponent;
import com.miritec.koko.logged_in.LoggedInController;
import com.miritec.koko.logged_in.LoggedInModule;
import com.miritec.koko.love_note.LoveNoteBuilder;
import com.miritec.koko.love_note.LoveNoteBuilder_MembersInjector;
import com.miritec.koko.love_note.LoveNoteComponent;
import com.miritec.koko.love_note.LoveNoteInteractor;
import com.miritec.koko.love_note.LoveNoteModule;
import com.miritec.koko.love_note.LoveNoteModule_ProvideInteractorFactory;
import com.miritec.koko.love_note.LoveNoteModule_ProvideRouterFactory;
import com.miritec.koko.love_note.LoveNoteModule_ProvideScreenHandlerFactory;
import com.miritec.koko.love_note.LoveNoteRouter;
import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerBuilder;
import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerBuilder_MembersInjector;
import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerComponent;
import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerInteractor;
import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerModule;
import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerModule_ProvideComposerListenerFactory;
import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerModule_ProvideInteractorFactory;
import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerModule_ProvidePresenterFactory;
import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerModule_ProvideRouterFactory;
import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerPresenter;
import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerRouter;
import com.miritec.koko.love_note.love_note_composer.view.ComposerBuilder;
import com.miritec.koko.love_note.love_note_composer.view.ComposerBuilder_MembersInjector;
import com.miritec.koko.love_note.love_note_composer.view.ComposerInteractor;
import com.miritec.koko.love_note.love_note_composer.view.ComposerListener;
import com.miritec.koko.love_note.love_note_composer.view.ComposerPresenter;
import com.miritec.koko.love_note.love_note_composer.view.ComposerRouter;
import com.miritec.koko.love_note.love_note_composer.view.ComposerSubcomponent;
import com.miritec.koko.love_note.love_note_composer.view.ComposerSubcomponentModule;
import com.miritec.koko.love_note.love_note_composer.view.ComposerSubcomponentModule_ProvideInteractorFactory;
import com.miritec.koko.love_note.love_note_composer.view.ComposerSubcomponentModule_ProvidePresenterFactory;
import com.miritec.koko.love_note.love_note_composer.view.ComposerSubcomponentModule_ProvideRouterFactory;
import com.miritec.koko.love_note.love_note_composer.view.ComposerView;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerBuilder;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerBuilder_MembersInjector;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerComponent;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerInteractor;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerModule;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerModule_ProvideInteractorFactory;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerModule_ProvidePresenterFactory;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerModule_ProvideRouterFactory;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerPresenter;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerRouter;
import com.miritec.koko.map_options.MapOptionsBuilder;
import com.miritec.koko.map_options.MapOptionsBuilder_MembersInjector;
import com.miritec.koko.map_options.MapOptionsComponent;
import com.miritec.koko.map_options.MapOptionsInteractor;
import com.miritec.koko.map_options.MapOptionsModule;
import com.miritec.koko.map_options.MapOptionsModule_ProvideInteractorFactory;
import com.miritec.koko.map_options.MapOptionsModule_ProvidePresenterFactory;
import com.miritec.koko.map_options.MapOptionsPresenter;
import com.miritec.koko.places.checkin.CheckInBuilder;
import com.miritec.koko.places.checkin.CheckInBuilder_MembersInjector;
import com.miritec.koko.places.checkin.CheckInComponent;
import com.miritec.koko.places.checkin.CheckInInteractor;
import com.miritec.koko.places.checkin.CheckInModule;
import com.miritec.koko.places.checkin.CheckInModule_ProvideInteractorFactory;
import com.miritec.koko.places.checkin.CheckInModule_ProvidePresenterFactory;
import com.miritec.koko.places.checkin.CheckInModule_ProvideRouterFactory;
import com.miritec.koko.places.checkin.CheckInModule_ProvideSuggestionsInteractorFactory;
import com.miritec.koko.places.checkin.CheckInPresenter;
import com.miritec.koko.places.checkin.CheckInRouter;
import com.miritec.koko.places.checkin.suggestions.CheckInSuggestionsBuilder;
import com.miritec.koko.places.checkin.suggestions.CheckInSuggestionsBuilder_MembersInjector;
import com.miritec.koko.places.checkin.suggestions.CheckInSuggestionsInteractor;
import com.miritec.koko.premium.CirclePremiumState;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.premium.credit_card.CreditCardBuilder;
import com.miritec.koko.premium.credit_card.CreditCardBuilder_MembersInjector;
import com.miritec.koko.premium.credit_card.CreditCardComponent;
import com.miritec.koko.premium.credit_card.CreditCardInteractor;
import com.miritec.koko.premium.credit_card.CreditCardModule;
import com.miritec.koko.premium.credit_card.CreditCardModule_ProvideBillingManagerFactory;
import com.miritec.koko.premium.credit_card.CreditCardModule_ProvideInteractorFactory;
import com.miritec.koko.premium.credit_card.CreditCardModule_ProvidePresenterFactory;
import com.miritec.koko.premium.credit_card.CreditCardModule_ProvideRouterFactory;
import com.miritec.koko.premium.credit_card.CreditCardPresenter;
import com.miritec.koko.premium.credit_card.CreditCardRouter;
import com.miritec.koko.premium.injection.PremiumBuilder;
import com.miritec.koko.premium.injection.PremiumBuilder_MembersInjector;
import com.miritec.koko.premium.injection.PremiumComponent;
import com.miritec.koko.premium.injection.PremiumInteractor;
import com.miritec.koko.premium.injection.PremiumModule;
import com.miritec.koko.premium.injection.PremiumModule_ProvideInteractorFactory;
import com.miritec.koko.root.RootComponent;
import com.miritec.koko.root.RootModule;
import com.miritec.koko.root.RootRouter;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsBuilder;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsBuilder_MembersInjector;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsComponent;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInteractor;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsModule;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsModule_ProvideInteractorFactory;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.koko.tabbar.TabBarBuilder;
import com.miritec.koko.tabbar.TabBarComponent;
import com.miritec.koko.tabbar.TabBarModule;
import com.miritec.koko.tabbar.TabBarPresenter;
import com.miritec.koko.tabbar.TabBarRouter;
import com.miritec.koko.utilities.SelectionListener;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.koko.webview.WebViewBuilder;
import com.miritec.koko.webview.WebViewBuilder_MembersInjector;
import com.miritec.koko.webview.WebViewComponent;
import com.miritec.koko.webview.WebViewInteractor;
import com.miritec.koko.webview.WebViewModule;
import com.miritec.koko.webview.WebViewModule_ProvideInteractorFactory;
import com.miritec.koko.webview.WebViewModule_ProvidePresenterFactory;
import com.miritec.koko.webview.WebViewModule_ProvideRouterFactory;
import com.miritec.koko.webview.WebViewPresenter;
import com.miritec.koko.webview.WebViewRouter;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.base.remotestore.RemoteApiClient;
import com.miritec.model_store.member.MemberRealmStore;
import com.miritec.model_store.member.MqttMemberStore;
import com.miritec.model_store.repository.CircleRepository;
import com.miritec.model_store.repository.PlaceRepository;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.x;
import javax.inject.Provider;

/** Dagger component wiring the root, logged-in and tab-bar screens of the app. */
public final class AppComponent2 implements RootComponentProvider {
    /**
     * Nested components read these fields when they are created. The factories keep the Provider
     * object passed at that moment, so reassigning a field afterwards does not reach components
     * already built.
     */
    private Provider<x> ioScheduler;
    private Provider<x> mainScheduler;
    private Provider<Context> context;
    private Provider<Application> application;
    private Provider<GeoApiContext> geoApiContext;

    /**
     * Collects the one required AppModule before the component is constructed.
     */
    public static final class Builder {
        private AppModule module;

        /**
         * Private, so Builder instances can only be made from inside AppComponent2.
         */
        private Builder() {}

        /**
         * Fails with IllegalStateException when appModule was never called. appModule rejects null
         * itself, so a module that has been set is never null here.
         */
        public RootComponentProvider build() {
            if (module == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            return new AppComponent2(this);
        }

        /**
         * Calling this again replaces the module; only the last one set reaches the component.
         */
        public Builder appModule(AppModule appModule) {
            module = Preconditions.checkNotNull(appModule);
            return this;
        }
    }

    /**
     * An inner, not static, class, so it and its nested components can read AppComponent2.this
     * providers. Each instance keeps its enclosing AppComponent2 reachable for as long as it
     * lives.
     */
    private final class RootComponentImpl implements RootComponent {
        private Provider<RootRouter> rootRouter;
        /**
         * The provider types here do not follow the field names: core360Client supplies the
         * EventBus, kokoUtils the AnalyticsTracker, appSettings the ShakeFeedbackManager and
         * dateUtils a SelectionListener. Go by the type when passing one of these to a factory.
         */
        private Provider<EventBus> core360Client;
        private Provider<AnalyticsTracker> kokoUtils;
        private Provider<ShakeFeedbackManager> appSettings;
        private Provider<PublishSubject<ActivityEvent>> activityEvents;
        private Provider<SelectionListener> dateUtils;
        private final RootModule rootModule;

        private final class LoggedInComponentImpl implements LoggedInComponent {
            /**
             * Nested components reach these through LoggedInComponentImpl.this and keep the
             * Provider objects they find. Each one must therefore be assigned before any nested
             * component is created.
             */
            private Provider<ModelStoreManager> modelStoreManager;
            private Provider<KokoPlatform> kokoPlatform;
            private Provider<KokoNetworkApi> kokoNetworkApi;
            private Provider<CircleRepository> circleRepository;
            private Provider<BehaviorProcessor<CirclePremiumState>> premiumStateProcessor;
            private Provider<PremiumInAppBillingManager> billingManager;
            private Provider<PlaceRepository> placeRepository;
            private Provider<PublishSubject<PremiumCheckout>> premiumSubject;
            private Provider<io.reactivex.r<CircleEntity>> circleObservable;
            private Provider<LoggedInController> loggedInController;
            private Provider<MemberRealmStore> memberRealmStore;
            private Provider<MqttClient> mqttClient;
            private Provider<RemoteApiClient> remoteStore;
            private Provider<Life360Api> life360Api;
            private Provider<MqttMemberStore> mqttMemberStore;
            private final LoggedInModule module;

            /**
             * Creates the per-feature components. Each method below returns a new component whose
             * memoized instances are not shared with components from earlier calls.
             */
            private final class TabBarComponentImpl implements TabBarComponent {
                private Provider<TabBarPresenter> presenter;
                private Provider<TabBarRouter> router;
                private MembersInjector<TabBarBuilder> builderMembersInjector;
                private final TabBarModule module;

                @Override
                public PremiumBenefitsComponent premiumBenefitsComponent(PremiumBenefitsModule module) {
                    return new PremiumBenefitsComponentImpl(module);
                }

                @Override
                public WebViewComponent webViewComponent(WebViewModule module) {
                    return new WebViewComponentImpl(module);
                }

                @Override
                public CheckInComponent checkInComponent(CheckInModule module) {
                    return new CheckInComponentImpl(module);
                }

                @Override
                public HistoryComponent historyComponent(HistoryModule module) {
                    return new HistoryComponentImpl(module);
                }

                @Override
                public MapOptionsComponent mapOptionsComponent(MapOptionsModule module) {
                    return new MapOptionsComponentImpl(module);
                }

                @Override
                public LoveNoteComponent loveNoteComponent(LoveNoteModule module) {
                    return new LoveNoteComponentImpl(module);
                }

                /**
                 * Parent of the composer and viewer components. Besides the providers of every
                 * enclosing level, they also read its screenHandler.
                 */
                private final class LoveNoteComponentImpl implements LoveNoteComponent {
                    private Provider<LoveNoteRouter> router;
                    private Provider<LoveNoteInteractor> interactor;
                    private MembersInjector<LoveNoteBuilder> builderMembersInjector;
                    private Provider<LoveNoteInteractor.ScreenHandler> screenHandler;
                    private final LoveNoteModule module;

                    /**
                     * Preconditions.checkNotNull throws NullPointerException for a null module, so
                     * a component never exists without one. The parameter shadows the field, hence
                     * this.module. initialize must run after the assignment because every factory
                     * in it takes module.
                     */
                    private LoveNoteComponentImpl(LoveNoteModule module) {
                        this.module = Preconditions.checkNotNull(module);
                        initialize();
                    }

                    /**
                     * Order matters in this method. Each factory receives the Provider field as it
                     * stands when create runs, so a provider must be assigned before any line that
                     * passes it on. screenHandler follows interactor for that reason; moving it up
                     * would pass a null interactor provider.
                     */
                    private void initialize() {
                        // DoubleCheck.provider memoizes. The first get() creates the router and
                        // later calls return that same router, also across threads, so there is
                        // one router per LoveNoteComponentImpl. A second call to loveNoteComponent
                        // builds a new component with its own router.
                        router = DoubleCheck.provider(LoveNoteModule_ProvideRouterFactory.create(module,
                                AppComponent2.this.application, AppComponent2.this.ioScheduler,
                                AppComponent2.this.mainScheduler, RootComponentImpl.this.activityEvents));
                        interactor = DoubleCheck.provider(LoveNoteModule_ProvideInteractorFactory.create(module));
                        builderMembersInjector = LoveNoteBuilder_MembersInjector.create(router, interactor);
                        // The composer component reads this field through
                        // LoveNoteComponentImpl.this. That only works because a composer component
                        // can be made only from an already constructed LoveNoteComponentImpl,
                        // after initialize has run.
                        screenHandler = DoubleCheck.provider(
                                LoveNoteModule_ProvideScreenHandlerFactory.create(module, interactor));
                    }

                    @Override
                    public void inject(LoveNoteBuilder builder) {
                        // Fills the builder's injected members from this component's providers.
                        // Builders injected from the same component receive the same memoized
                        // instances.
                        builderMembersInjector.injectMembers(builder);
                    }

                    @Override
                    public LoveNoteComposerComponent loveNoteComposerComponent(LoveNoteComposerModule module) {
                        return new LoveNoteComposerComponentImpl(module);
                    }

                    @Override
                    public LoveNoteViewerComponent loveNoteViewerComponent(LoveNoteViewerModule module) {
                        return new LoveNoteViewerComponentImpl(module);
                    }

                    /**
                     * Unqualified presenter, interactor, router and module here are this class's
                     * own fields, not those of LoveNoteComponentImpl.
                     */
                    private final class LoveNoteViewerComponentImpl implements LoveNoteViewerComponent {
                        private Provider<LoveNoteViewerPresenter> presenter;
                        private Provider<LoveNoteViewerInteractor> interactor;
                        private Provider<LoveNoteViewerRouter> router;
                        private MembersInjector<LoveNoteViewerBuilder> builderMembersInjector;
                        private final LoveNoteViewerModule module;

                        private LoveNoteViewerComponentImpl(LoveNoteViewerModule module) {
                            this.module = Preconditions.checkNotNull(module);
                            initialize();
                        }

                        private void initialize() {
                            // Comes first because the interactor factory takes it. Builder,
                            // interactor and this presenter all end up with the one memoized
                            // presenter.
                            presenter = DoubleCheck.provider(LoveNoteViewerModule_ProvidePresenterFactory.create(module));
                            interactor = DoubleCheck.provider(LoveNoteViewerModule_ProvideInteractorFactory.create(module,
                                    AppComponent2.this.application, AppComponent2.this.ioScheduler,
                                    AppComponent2.this.mainScheduler, presenter));
                            router = DoubleCheck.provider(LoveNoteViewerModule_ProvideRouterFactory.create(module));
                            // A second builder injected from this component gets the same
                            // interactor, router and presenter, since all three are DoubleCheck
                            // providers.
                            builderMembersInjector = LoveNoteViewerBuilder_MembersInjector.create(interactor, router,
                                    presenter);
                        }

                        @Override
                        public void inject(LoveNoteViewerBuilder builder) {
                            builderMembersInjector.injectMembers(builder);
                        }
                    }

                    private final class LoveNoteComposerComponentImpl implements LoveNoteComposerComponent {
                        private Provider<LoveNoteComposerPresenter> presenter;
                        private Provider<LoveNoteComposerInteractor> interactor;
                        private Provider<LoveNoteComposerRouter> router;
                        private MembersInjector<LoveNoteComposerBuilder> builderMembersInjector;
                        private Provider<ComposerListener> composerListener;
                        private final LoveNoteComposerModule module;

                        private LoveNoteComposerComponentImpl(LoveNoteComposerModule module) {
                            this.module = Preconditions.checkNotNull(module);
                            initialize();
                        }

                        /**
                         * Unqualified presenter, interactor, router and module here are this
                         * class's own fields. They shadow the LoveNoteComponentImpl fields of the
                         * same names, which is why the parent's screenHandler is reached through
                         * LoveNoteComponentImpl.this.
                         */
                        private void initialize() {
                            presenter = DoubleCheck.provider(LoveNoteComposerModule_ProvidePresenterFactory.create(module));
                            // The interactor draws on every enclosing level: the app schedulers
                            // and application, the root activity events, the love note screen
                            // handler, and the logged-in place repository and circle stream.
                            interactor = DoubleCheck.provider(LoveNoteComposerModule_ProvideInteractorFactory.create(module,
                                    AppComponent2.this.application, AppComponent2.this.ioScheduler,
                                    AppComponent2.this.mainScheduler, presenter, RootComponentImpl.this.activityEvents,
                                    LoveNoteComponentImpl.this.screenHandler, LoggedInComponentImpl.this.placeRepository,
                                    LoggedInComponentImpl.this.circleObservable));
                            router = DoubleCheck.provider(LoveNoteComposerModule_ProvideRouterFactory.create(module));
                            builderMembersInjector = LoveNoteComposerBuilder_MembersInjector.create(interactor, router,
                                    presenter);
                            // composerListener is assigned last, yet ComposerSubcomponentImpl
                            // still finds it set, because that child is only created through
                            // composerSubcomponent on a finished instance. Every composer
                            // subcomponent made from the same LoveNoteComposerComponentImpl shares
                            // this one memoized listener.
                            composerListener = DoubleCheck.provider(
                                    LoveNoteComposerModule_ProvideComposerListenerFactory.create(module));
                        }

                        @Override
                        public void inject(LoveNoteComposerBuilder builder) {
                            builderMembersInjector.injectMembers(builder);
                        }

                        @Override
                        public ComposerSubcomponent composerSubcomponent(ComposerSubcomponentModule module) {
                            return new ComposerSubcomponentImpl(module);
                        }

                        private final class ComposerSubcomponentImpl implements ComposerSubcomponent {
                            private Provider<ComposerPresenter<ComposerView>> presenter;
                            private Provider<ComposerInteractor> interactor;
                            private Provider<ComposerRouter> router;
                            private MembersInjector<ComposerBuilder> builderMembersInjector;
                            private final ComposerSubcomponentModule module;

                            private ComposerSubcomponentImpl(ComposerSubcomponentModule module) {
                                this.module = Preconditions.checkNotNull(module);
                                initialize();
                            }

                            /**
                             * The router takes both presenter and interactor, so it has to come
                             * after them. The interactor mixes this component's presenter with the
                             * composer parent's listener and the logged-in place repository and
                             * circle stream.
                             */
                            private void initialize() {
                                presenter = DoubleCheck.provider(
                                        ComposerSubcomponentModule_ProvidePresenterFactory.create(module));
                                interactor = DoubleCheck.provider(ComposerSubcomponentModule_ProvideInteractorFactory.create(
                                        module, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                                        presenter, LoggedInComponentImpl.this.placeRepository,
                                        LoveNoteComposerComponentImpl.this.composerListener,
                                        LoggedInComponentImpl.this.circleObservable));
                                // The router also receives the application, alongside the already
                                // assigned presenter and interactor.
                                router = DoubleCheck.provider(ComposerSubcomponentModule_ProvideRouterFactory.create(
                                        module, AppComponent2.this.application, presenter, interactor));
                                builderMembersInjector = ComposerBuilder_MembersInjector.create(router, presenter,
                                        interactor);
                            }

                            @Override
                            public void inject(ComposerBuilder builder) {
                                builderMembersInjector.injectMembers(builder);
                            }
                        }
                    }
                }

                private final class MapOptionsComponentImpl implements MapOptionsComponent {
                    private Provider<MapOptionsPresenter> presenter;
                    private Provider<MapOptionsInteractor> interactor;
                    private MembersInjector<MapOptionsBuilder> builderMembersInjector;
                    private final MapOptionsModule module;

                    private MapOptionsComponentImpl(MapOptionsModule module) {
                        this.module = Preconditions.checkNotNull(module);
                        initialize();
                    }

                    /**
                     * The presenter comes before the interactor, which takes it. Only the
                     * interactor and presenter reach the builder; this component has no router.
                     */
                    private void initialize() {
                        presenter = DoubleCheck.provider(MapOptionsModule_ProvidePresenterFactory.create(module));
                        interactor = DoubleCheck.provider(MapOptionsModule_ProvideInteractorFactory.create(module,
                                AppComponent2.this.application, AppComponent2.this.ioScheduler,
                                AppComponent2.this.mainScheduler, presenter, RootComponentImpl.this.core360Client,
                                AppComponent2.this.context));
                        builderMembersInjector = MapOptionsBuilder_MembersInjector.create(interactor, presenter);
                    }

                    @Override
                    public void inject(MapOptionsBuilder builder) {
                        builderMembersInjector.injectMembers(builder);
                    }
                }

                private final class HistoryComponentImpl implements HistoryComponent {
                    private Provider<HistoryPresenter<HistoryView>> presenter;
                    private Provider<HistoryInteractor> interactor;
                    private Provider<HistoryRouter> router;
                    private MembersInjector<HistoryBuilder> builderMembersInjector;
                    private final HistoryModule module;

                    private HistoryComponentImpl(HistoryModule module) {
                        this.module = Preconditions.checkNotNull(module);
                        initialize();
                    }

                    /**
                     * The presenter needs only the root activity event stream. The router comes
                     * last because it takes the interactor and presenter.
                     */
                    private void initialize() {
                        presenter = DoubleCheck.provider(HistoryModule_ProvidePresenterFactory.create(module,
                                RootComponentImpl.this.activityEvents));
                        // Takes the EventBus, ShakeFeedbackManager and AnalyticsTracker from the
                        // root level and the circle repository from the logged-in level.
                        interactor = DoubleCheck.provider(HistoryModule_ProvideInteractorFactory.create(module,
                                AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                                RootComponentImpl.this.core360Client, presenter, AppComponent2.this.context,
                                LoggedInComponentImpl.this.circleRepository, RootComponentImpl.this.appSettings,
                                RootComponentImpl.this.kokoUtils));
                        router = DoubleCheck.provider(HistoryModule_ProvideRouterFactory.create(module,
                                AppComponent2.this.application, interactor, presenter));
                        builderMembersInjector = HistoryBuilder_MembersInjector.create(router, presenter, interactor);
                    }

                    @Override
                    public void inject(HistoryBuilder builder) {
                        builderMembersInjector.injectMembers(builder);
                    }
                }

                /**
                 * Serves two builders. CheckInBuilder gets interactor, presenter and router, while
                 * CheckInSuggestionsBuilder gets only the suggestions interactor. The two
                 * interactors are separate instances and nothing here links them.
                 */
                private final class CheckInComponentImpl implements CheckInComponent {
                    private Provider<CheckInPresenter> presenter;
                    private Provider<CheckInInteractor> interactor;
                    private Provider<CheckInRouter> router;
                    private MembersInjector<CheckInBuilder> builderMembersInjector;
                    private Provider<CheckInSuggestionsInteractor> suggestionsInteractor;
                    private MembersInjector<CheckInSuggestionsBuilder> suggestionsBuilderMembersInjector;
                    private final CheckInModule module;

                    private CheckInComponentImpl(CheckInModule module) {
                        this.module = Preconditions.checkNotNull(module);
                        initialize();
                    }

                    private void initialize() {
                        presenter = DoubleCheck.provider(CheckInModule_ProvidePresenterFactory.create(module));
                        interactor = DoubleCheck.provider(CheckInModule_ProvideInteractorFactory.create(module,
                                AppComponent2.this.application, AppComponent2.this.ioScheduler,
                                AppComponent2.this.mainScheduler, presenter, LoggedInComponentImpl.this.kokoPlatform,
                                AppComponent2.this.context, RootComponentImpl.this.core360Client,
                                LoggedInComponentImpl.this.modelStoreManager));
                        router = DoubleCheck.provider(CheckInModule_ProvideRouterFactory.create(module));
                        builderMembersInjector = CheckInBuilder_MembersInjector.create(interactor, presenter, router);
                        // Built independently of the check-in interactor. It takes no presenter
                        // but needs the logged-in network API and circle stream.
                        suggestionsInteractor = DoubleCheck.provider(CheckInModule_ProvideSuggestionsInteractorFactory
                                .create(module, AppComponent2.this.application, AppComponent2.this.ioScheduler,
                                        AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.circleObservable,
                                        AppComponent2.this.context, LoggedInComponentImpl.this.kokoNetworkApi));
                        suggestionsBuilderMembersInjector =
                                CheckInSuggestionsBuilder_MembersInjector.create(suggestionsInteractor);
                    }

                    @Override
                    public void inject(CheckInBuilder builder) {
                        builderMembersInjector.injectMembers(builder);
                    }

                    /**
                     * Overload for the suggestions builder. It injects only the suggestions
                     * interactor, never the check-in presenter or router.
                     */
                    @Override
                    public void inject(CheckInSuggestionsBuilder builder) {
                        suggestionsBuilderMembersInjector.injectMembers(builder);
                    }
                }

                private final class WebViewComponentImpl implements WebViewComponent {
                    private Provider<WebViewPresenter> presenter;
                    private Provider<WebViewInteractor> interactor;
                    private Provider<WebViewRouter> router;
                    private MembersInjector<WebViewBuilder> builderMembersInjector;
                    private final WebViewModule module;

                    private WebViewComponentImpl(WebViewModule module) {
                        this.module = Preconditions.checkNotNull(module);
                        initialize();
                    }

                    /**
                     * The presenter comes before the interactor, which takes it. The router
                     * depends on the module alone.
                     */
                    private void initialize() {
                        presenter = DoubleCheck.provider(WebViewModule_ProvidePresenterFactory.create(module));
                        interactor = DoubleCheck.provider(WebViewModule_ProvideInteractorFactory.create(module,
                                AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, presenter));
                        router = DoubleCheck.provider(WebViewModule_ProvideRouterFactory.create(module));
                        builderMembersInjector = WebViewBuilder_MembersInjector.create(interactor, presenter, router);
                    }

                    @Override
                    public void inject(WebViewBuilder builder) {
                        builderMembersInjector.injectMembers(builder);
                    }
                }

                private final class PremiumBenefitsComponentImpl implements PremiumBenefitsComponent {
                    private Provider<PremiumBenefitsInteractor> interactor;
                    private MembersInjector<PremiumBenefitsBuilder> builderMembersInjector;
                    private final PremiumBenefitsModule module;

                    private PremiumBenefitsComponentImpl(PremiumBenefitsModule module) {
                        this.module = Preconditions.checkNotNull(module);
                        initialize();
                    }

                    /**
                     * The interactor takes the logged-in billing manager and circle stream plus
                     * the root EventBus. This component has no presenter or router.
                     */
                    private void initialize() {
                        interactor = DoubleCheck.provider(PremiumBenefitsModule_ProvideInteractorFactory.create(module,
                                AppComponent2.this.application, AppComponent2.this.ioScheduler,
                                AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.circleObservable,
                                LoggedInComponentImpl.this.billingManager, RootComponentImpl.this.core360Client));
                        builderMembersInjector = PremiumBenefitsBuilder_MembersInjector.create(interactor);
                    }

                    @Override
                    public void inject(PremiumBenefitsBuilder builder) {
                        builderMembersInjector.injectMembers(builder);
                    }
                }

                /**
                 * Parent of CreditCardComponentImpl. The credit card interactor reuses several
                 * logged-in and root providers that this interactor also takes, including
                 * premiumStateProcessor and modelStoreManager.
                 */
                private final class PremiumComponentImpl implements PremiumComponent {
                    private Provider<PremiumInteractor> interactor;
                    private MembersInjector<PremiumBuilder> builderMembersInjector;
                    private final PremiumModule module;

                    private PremiumComponentImpl(PremiumModule module) {
                        this.module = Preconditions.checkNotNull(module);
                        initialize();
                    }

                    private void initialize() {
                        // Takes both premiumSubject and premiumStateProcessor from the logged-in
                        // level, so components under the same logged-in component receive those
                        // same Provider objects.
                        interactor = DoubleCheck.provider(PremiumModule_ProvideInteractorFactory.create(module,
                                AppComponent2.this.application, AppComponent2.this.ioScheduler,
                                AppComponent2.this.mainScheduler, AppComponent2.this.context,
                                LoggedInComponentImpl.this.billingManager, LoggedInComponentImpl.this.circleObservable,
                                RootComponentImpl.this.activityEvents, LoggedInComponentImpl.this.premiumSubject,
                                LoggedInComponentImpl.this.premiumStateProcessor,
                                LoggedInComponentImpl.this.modelStoreManager, RootComponentImpl.this.core360Client,
                                RootComponentImpl.this.kokoUtils));
                        builderMembersInjector = PremiumBuilder_MembersInjector.create(interactor);
                    }

                    @Override
                    public void inject(PremiumBuilder builder) {
                        builderMembersInjector.injectMembers(builder);
                    }

                    /**
                     * Each call returns a new credit card component. Its CreditCardBillingManager
                     * provider lives in that child, so two calls give two separate billing manager
                     * instances.
                     */
                    @Override
                    public CreditCardComponent creditCardComponent(CreditCardModule module) {
                        return new CreditCardComponentImpl(module);
                    }

                    private final class CreditCardComponentImpl implements CreditCardComponent {
                        private Provider<CreditCardBillingManager> creditCardBillingManager;
                        private Provider<CreditCardPresenter> presenter;
                        private Provider<CreditCardInteractor> interactor;
                        private Provider<CreditCardRouter> router;
                        private MembersInjector<CreditCardBuilder> builderMembersInjector;
                        private final CreditCardModule module;

                        private CreditCardComponentImpl(CreditCardModule module) {
                            this.module = Preconditions.checkNotNull(module);
                            initialize();
                        }

                        private void initialize() {
                            // Built first because the presenter and the interactor both take it.
                            // Being wrapped in DoubleCheck, both get the same
                            // CreditCardBillingManager instance.
                            creditCardBillingManager = DoubleCheck.provider(
                                    CreditCardModule_ProvideBillingManagerFactory.create(module));
                            presenter = DoubleCheck.provider(CreditCardModule_ProvidePresenterFactory.create(module,
                                    creditCardBillingManager));
                            // Receives two billing providers from different levels: this
                            // component's CreditCardBillingManager and the logged-in
                            // PremiumInAppBillingManager. Swapping the argument order would not
                            // compile only if the factory's parameter types differ, so keep the
                            // order as the factory declares it.
                            interactor = DoubleCheck.provider(CreditCardModule_ProvideInteractorFactory.create(module,
                                    AppComponent2.this.application, AppComponent2.this.ioScheduler,
                                    AppComponent2.this.mainScheduler, presenter, creditCardBillingManager,
                                    LoggedInComponentImpl.this.circleObservable, RootComponentImpl.this.activityEvents,
                                    LoggedInComponentImpl.this.premiumStateProcessor,
                                    LoggedInComponentImpl.this.modelStoreManager, RootComponentImpl.this.core360Client,
                                    RootComponentImpl.this.kokoUtils, LoggedInComponentImpl.this.billingManager));
                            router = DoubleCheck.provider(CreditCardModule_ProvideRouterFactory.create(module));
                            // The router is assigned just above because the injector takes
                            // interactor, presenter and router together.
                            builderMembersInjector = CreditCardBuilder_MembersInjector.create(interactor, presenter,
                                    router);
                        }

                        @Override
                        public void inject(CreditCardBuilder builder) {
                            builderMembersInjector.injectMembers(builder);
                        }
                    }
                }
            }
        }
    }
}
