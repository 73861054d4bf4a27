package com.miritec.koko.di;

import android.app.Application;
import android.content.Context;
import android.view.MenuItem;

import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.mqtt.MqttClient;
import com.miritec.koko.edit_profile.ComponentFactory;
import com.miritec.koko.edit_profile.EditProfileComponent;
import com.miritec.koko.edit_profile.EditProfileInjector;
import com.miritec.koko.edit_profile.EditProfileModule;
import com.miritec.koko.edit_profile.EditProfileModule2;
import com.miritec.koko.edit_profile.EditProfileModule_MembersInjector;
import com.miritec.koko.edit_profile.EditProfilePresenter;
import com.miritec.koko.edit_profile.MenuItemSubjectFactory;
import com.miritec.koko.edit_profile.MenuItemsFactory;
import com.miritec.koko.edit_profile.PresenterFactory;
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
import com.miritec.koko.premium.CirclePremiumState;
import com.miritec.koko.premium.PlaceAlertLimits;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.root.RootComponent;
import com.miritec.koko.root.RootModule;
import com.miritec.koko.root.RootRouter;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.settings.account.AccountComponent;
import com.miritec.koko.settings.account.AccountHolder;
import com.miritec.koko.settings.account.AccountHolder_MembersInjector;
import com.miritec.koko.settings.account.AccountModule;
import com.miritec.koko.settings.account.AccountModule_ProvidePresenterFactory;
import com.miritec.koko.settings.account.AccountModule_ProvideViewModelFactory;
import com.miritec.koko.settings.account.AccountSettingsPresenter;
import com.miritec.koko.settings.account.AccountViewModel;
import com.miritec.koko.settings.account.account_list.AccountListCellsProvider;
import com.miritec.koko.settings.account.account_list.AccountListDataSource;
import com.miritec.koko.settings.account.account_list.AccountListDependencies;
import com.miritec.koko.settings.account.account_list.AccountListInjector;
import com.miritec.koko.settings.account.account_list.AccountListManager;
import com.miritec.koko.settings.account.account_list.AccountListManagerProvider;
import com.miritec.koko.settings.account.account_list.AccountListMembersInjectorFactory;
import com.miritec.koko.settings.account.account_list.AccountListModule;
import com.miritec.koko.settings.change_password.ChangePasswordComponent;
import com.miritec.koko.settings.change_password.ChangePasswordInjector;
import com.miritec.koko.settings.change_password.ChangePasswordInjectorMembersInjector;
import com.miritec.koko.settings.change_password.ChangePasswordModule;
import com.miritec.koko.settings.change_password.ChangePasswordModuleMenuItemObservableFactory;
import com.miritec.koko.settings.change_password.ChangePasswordModuleMenuItemSubjectFactory;
import com.miritec.koko.settings.change_password.ChangePasswordModulePresenterFactory;
import com.miritec.koko.settings.change_password.ChangePasswordPresenter2;
import com.miritec.koko.settings.change_password.ChangePasswordRouter;
import com.miritec.koko.settings.change_password.ChangePasswordRouterFactory;
import com.miritec.koko.settings.delete_account.DeleteAccountBuilder;
import com.miritec.koko.settings.delete_account.DeleteAccountBuilder_MembersInjector;
import com.miritec.koko.settings.delete_account.DeleteAccountComponent;
import com.miritec.koko.settings.delete_account.DeleteAccountModule;
import com.miritec.koko.settings.delete_account.DeleteAccountModule_ProvidePresenterFactory;
import com.miritec.koko.settings.delete_account.DeleteAccountModule_ProvideRouterFactory;
import com.miritec.koko.settings.delete_account.DeleteAccountPresenter;
import com.miritec.koko.settings.delete_account.DeleteAccountRouter;
import com.miritec.koko.settings.edit_email.EditEmailComponent;
import com.miritec.koko.settings.edit_email.EditEmailInjector;
import com.miritec.koko.settings.edit_email.EditEmailInjector_MembersInjector;
import com.miritec.koko.settings.edit_email.EditEmailModule;
import com.miritec.koko.settings.edit_email.EditEmailModule_ProvideMenuItemObservableFactory;
import com.miritec.koko.settings.edit_email.EditEmailModule_ProvideMenuItemSubjectFactory;
import com.miritec.koko.settings.edit_email.EditEmailModule_ProvidePresenterFactory;
import com.miritec.koko.settings.edit_email.EditEmailModule_ProvideRouterFactory;
import com.miritec.koko.settings.edit_email.EditEmailPresenter;
import com.miritec.koko.settings.edit_email.EditEmailRouter;
import com.miritec.koko.settings.edit_phone.EditPhoneBuilder;
import com.miritec.koko.settings.edit_phone.EditPhoneBuilderMembersInjector;
import com.miritec.koko.settings.edit_phone.EditPhoneComponent;
import com.miritec.koko.settings.edit_phone.EditPhoneDaggerModule;
import com.miritec.koko.settings.edit_phone.EditPhoneInteractorFactory;
import com.miritec.koko.settings.edit_phone.EditPhonePresenter;
import com.miritec.koko.settings.edit_phone.EditPhonePresenterFactory;
import com.miritec.koko.settings.edit_phone.EditPhoneRouter;
import com.miritec.koko.settings.home.HomeComponent;
import com.miritec.koko.settings.home.HomeInteractor;
import com.miritec.koko.settings.home.HomeModule;
import com.miritec.koko.settings.home.HomeRouter;
import com.miritec.koko.settings.home.HomeSubcomponent;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInjector;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInjectorMembers;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInjectorMembersInjector;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsModule;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsPresenterFactory;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsRouter;
import com.miritec.koko.settings.premium_benefits.premium_screen.PremiumScreenComponent;
import com.miritec.koko.settings.premium_benefits.premium_screen.PremiumScreenComponent_MembersInjector;
import com.miritec.koko.settings.premium_benefits.premium_screen.PremiumScreenInteractor;
import com.miritec.koko.settings.premium_benefits.premium_screen.PremiumScreenModule_ProvideControllerFactory;
import com.miritec.koko.settings.premium_benefits.premium_screen.PremiumScreenModule_ProvideInteractorFactory;
import com.miritec.koko.settings.premium_benefits.premium_screen.PremiumScreenModule_ProvidePresenterFactory;
import com.miritec.koko.settings.premium_benefits.premium_screen.PremiumScreenPresenter;
import com.miritec.koko.settings.premium_benefits.premium_screen.PremiumScreenRouter;
import com.miritec.koko.store.ModelStoreManager;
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
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.member.MemberRealmStore;
import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.places.PlacesRemoteStore;
import com.miritec.model_store.repository.MemberRepository;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.reactivex.g_2;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.x;

import java.util.List;
import java.util.Queue;

import javax.inject.Provider;

// Dagger component wiring the root, logged-in, tab-bar and settings subcomponents.
public final class AppComponent2 implements RootComponentProvider {
    /**
     * Every nested initialize() reads these fields by value when it runs. They must be assigned
     * before any subcomponent is built, or the factories would capture null providers.
     */
    private Provider<x> ioScheduler;
    private Provider<x> mainScheduler;
    private Provider<Context> context;
    private Provider<Application> application;

    /**
     * Collects the modules needed to build the component. build() checks that the required module
     * was supplied.
     */
    public static final class Builder {
        private AppModule appModule;

        /**
         * Private, so instances come only from the component's own builder factory.
         */
        private Builder() {
        }

        /**
         * Fails fast with IllegalStateException when appModule(...) was never called, instead of
         * failing later on first injection.
         */
        public RootComponentProvider build() {
            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            return new AppComponent2(this);
        }

        /**
         * Rejects null at once (NullPointerException from checkNotNull), so build() only ever sees
         * a non-null module or an unset field. Calling it twice keeps the last module.
         */
        public Builder appModule(AppModule appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }
    }

    /**
     * Non-static inner class. Nested components reach the root-level providers through
     * RootComponentImpl.this, so each nested instance is tied to the RootComponentImpl that
     * created it.
     */
    private final class RootComponentImpl implements RootComponent {
        private Provider<RootRouter> rootPresenter;
        private Provider<EventBus> core360Client;
        private Provider<AnalyticsTracker> kokoUtils;
        private Provider<PublishSubject<ActivityEvent>> activityEvents;
        private Provider<InAppMessenger> utilities;
        private Provider<AppboyInAppMessageManager> appboyManager;
        private final RootModule rootModule;

        /**
         * Providers scoped to the logged-in state. Every settings and premium screen below reads
         * them through LoggedInComponentImpl.this, so they are shared by all subcomponents created
         * from one instance.
         */
        private final class LoggedInComponentImpl implements LoggedInComponent {
            private Provider<ModelStoreManager> modelStoreManager;
            private Provider<MemberRepository> circleDataStore;
            private Provider<g_2<List<CircleEntity>>> circlesObservable;
            private Provider<g_2<MemberEntity>> memberStream;
            private Provider<PublishSubject<PremiumCheckout>> premiumSubject;
            private Provider<io.reactivex.r<CircleEntity>> circleObservable;
            private Provider<g_2<CirclePremiumState>> premiumObservable;
            private Provider<PlaceAlertLimits> premiumManager;
            private Provider<LoggedInController> loggedInState;
            private Provider<MemberRealmStore> circleRepository;
            private Provider<MqttClient> mqttClient;
            private Provider<Life360Api> life360Api;
            private Provider<PlacesRemoteStore> placesStore;
            private Provider<MemberStore> locationStore;
            private final LoggedInModule loggedInModule2;

            /**
             * Holds the tab-bar scope. Map options, premium benefits and the settings tab are
             * created inside it and can read its providers and all outer ones.
             */
            private final class TabBarComponentImpl implements TabBarComponent {
                private Provider<TabBarPresenter2> tabBarPresenter;
                private Provider<TabBarRouter> tabBarRouter;
                private MembersInjector<TabBarBuilder> tabBarInjector;
                private final TabBarModule tabBarModule;

                /**
                 * One instance per map options screen binding. Its presenter and router are scoped
                 * to this instance only.
                 */
                private final class MapOptionsComponentImpl implements MapOptionsComponent {
                    private Provider<MapOptionsPresenter> mapOptionsPresenter;
                    private Provider<MapOptionsRouter> mapOptionsView;
                    private MembersInjector<MapOptionsScreen> mapOptionsInjector;
                    private final MapOptionsModule mapOptionsModule;

                    /**
                     * A null module is rejected before initialize() runs, so the factories never
                     * capture a null module.
                     */
                    private MapOptionsComponentImpl(MapOptionsModule mapOptionsModule) {
                        this.mapOptionsModule = Preconditions.checkNotNull(mapOptionsModule);
                        initialize();
                    }

                    /**
                     * Order matters. The presenter provider must exist before the router factory
                     * captures it, and the members injector must come last because it captures
                     * both.
                     */
                    private void initialize() {
                        // DoubleCheck memoizes the result, so the router and the injected screen
                        // both receive the same presenter instance for this component.
                        this.mapOptionsPresenter =
                                DoubleCheck.provider(MapOptionsModule_ProvidePresenterFactory.create(mapOptionsModule));
                        // Mixes providers from three levels (app, root, this component). All outer
                        // fields must already be set when this line runs.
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
                        // Hands the same scoped router and presenter to every screen injected
                        // through this component.
                        mapOptionsInjector =
                                MapOptionsScreen_MembersInjector.create(
                                        mapOptionsView, mapOptionsPresenter);
                    }

                    /**
                     * Sets the screen's injected fields. Calling it on two screens gives both the
                     * same router and presenter, because the providers are memoized.
                     */
                    @Override
                    public void inject(MapOptionsScreen mapOptionsScreen) {
                        mapOptionsInjector.injectMembers(mapOptionsScreen);
                    }
                }

                /**
                 * Premium benefits scope. It binds only a router, and the injector receives just
                 * that one provider.
                 */
                private final class PremiumBenefitsComponentImpl
                        implements PremiumBenefitsInjectorMembers {
                    private Provider<PremiumBenefitsRouter> premiumBenefitsPresenter;
                    private MembersInjector<PremiumBenefitsInjector> premiumBenefitsInjector;
                    private final PremiumBenefitsModule premiumBenefitsModule;

                    /**
                     * Null module rejected before the providers are built.
                     */
                    private PremiumBenefitsComponentImpl(PremiumBenefitsModule premiumBenefitsModule) {
                        this.premiumBenefitsModule = Preconditions.checkNotNull(premiumBenefitsModule);
                        initialize();
                    }

                    private void initialize() {
                        // The router is memoized, so repeated injections through this component
                        // share one router instance.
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
                        // Must be created after the provider is assigned, since the provider
                        // reference is captured at this point.
                        premiumBenefitsInjector =
                                PremiumBenefitsInjectorMembersInjector.create(
                                        premiumBenefitsPresenter);
                    }

                    /**
                     * The parameter shadows the field, so the field has to be named through this.
                     * Dropping "this." would call injectMembers on the argument itself.
                     */
                    @Override
                    public void injectMembers(PremiumBenefitsInjector premiumBenefitsInjector) {
                        this.premiumBenefitsInjector.injectMembers(premiumBenefitsInjector);
                    }
                }

                /**
                 * Settings tab scope. The home settings screen and its account and premium
                 * children are nested here.
                 */
                private final class SettingsTabSubcomponentImpl implements SettingsTabSubcomponent {
                    private Provider<SettingsTabController> tabBPresenter;
                    private Provider<SettingsTabPresenter> tabBRouter;
                    private MembersInjector<SettingsTabBuilder> tabBInjector;
                    private final SettingsTabModule module;

                    /**
                     * Home settings scope. The account and premium screen components live inside
                     * it and can read every enclosing provider.
                     */
                    private final class SettingsHomeComponentImpl implements HomeSubcomponent {
                        private Provider<HomeInteractor> settingsHomePresenter;
                        private Provider<HomeRouter> settingsHomeRouter;
                        private MembersInjector<HomeComponent> settingsHomeInjector;
                        private final HomeModule module;

                        /**
                         * Account settings scope. It is also the parent for the list, edit
                         * profile, email, phone, password and delete-account screens, each created
                         * fresh by the factory methods below.
                         */
                        private final class AccountSettingsComponentImpl implements AccountComponent {
                            private Provider<AccountViewModel> accountPresenter;
                            private Provider<AccountSettingsPresenter> accountRouter;
                            private MembersInjector<AccountHolder> accountInjector;
                            private final AccountModule module;

                            /**
                             * Null module rejected before initialize() captures it.
                             */
                            private AccountSettingsComponentImpl(AccountModule accountModule) {
                                this.module = Preconditions.checkNotNull(accountModule);
                                initialize();
                            }

                            /**
                             * The view model is built first because the presenter factory captures
                             * its provider. The injector comes last.
                             */
                            private void initialize() {
                                this.accountPresenter =
                                        DoubleCheck.provider(AccountModule_ProvideViewModelFactory.create(module));
                                // Memoized, so the injected holder and anything else using this
                                // provider see one presenter per component instance.
                                this.accountRouter =
                                        DoubleCheck.provider(
                                                AccountModule_ProvidePresenterFactory.create(
                                                        module,
                                                        AppComponent2.this.application,
                                                        AppComponent2.this.ioScheduler,
                                                        AppComponent2.this.mainScheduler,
                                                        accountPresenter,
                                                        RootComponentImpl.this.core360Client,
                                                        AppComponent2.this.context,
                                                        LoggedInComponentImpl.this.circleDataStore,
                                                        RootComponentImpl.this.kokoUtils));
                                // The holder receives the same presenter and view-model instances
                                // that were wired together above.
                                accountInjector =
                                        AccountHolder_MembersInjector.create(accountRouter, accountPresenter);
                            }

                            @Override
                            public void injectMembers(AccountHolder accountHolder) {
                                accountInjector.injectMembers(accountHolder);
                            }

                            /**
                             * Each call builds a new component with new memoized providers, so
                             * list state is never shared between two calls.
                             */
                            @Override
                            public AccountListInjector codeComponent(AccountListModule accountListModule) {
                                return new AccountListComponentImpl(accountListModule);
                            }

                            /**
                             * A new component per call. Its menu item subject and presenter are
                             * private to that edit profile screen.
                             */
                            @Override
                            public EditProfileInjector editProfileComponent(
                                    EditProfileModule2 editProfileModule) {
                                return new EditProfileComponentImpl(editProfileModule);
                            }

                            /**
                             * A new component per call, so each email edit screen gets its own
                             * presenter and router.
                             */
                            @Override
                            public EditEmailComponent editEmailComponent(EditEmailModule editEmailModule) {
                                return new EditEmailComponentImpl(editEmailModule);
                            }

                            /**
                             * A new component per call. Phone edit state is not shared across
                             * calls.
                             */
                            @Override
                            public EditPhoneComponent editPhoneComponent(
                                    EditPhoneDaggerModule editPhoneDaggerModule) {
                                return new EditPhoneComponentImpl(editPhoneDaggerModule);
                            }

                            /**
                             * A new component per call with its own menu item subject.
                             */
                            @Override
                            public ChangePasswordComponent changePasswordComponent(ChangePasswordModule changePasswordModule) {
                                return new ChangePasswordComponentImpl(changePasswordModule);
                            }

                            /**
                             * A new component per call. Its router captures the logged-in member,
                             * circle and store providers that exist at creation time.
                             */
                            @Override
                            public DeleteAccountComponent deleteAccountComponent(DeleteAccountModule deleteAccountModule) {
                                return new DeleteAccountComponentImpl(deleteAccountModule);
                            }

                            /**
                             * Account list scope. The data source queue is memoized, so the
                             * manager and any later reader share one queue.
                             */
                            private final class AccountListComponentImpl implements AccountListInjector {
                                private Provider<Queue<AccountListDataSource>> accountListQueue;
                                private Provider<AccountListManager> accountListPresenter;
                                private MembersInjector<AccountListDependencies> accountListInjector;
                                private final AccountListModule module;

                                private AccountListComponentImpl(AccountListModule accountListModule) {
                                    this.module = Preconditions.checkNotNull(accountListModule);
                                    initialize();
                                }

                                /**
                                 * The queue provider is assigned before the manager factory
                                 * captures it. Reversing these two lines would hand the manager a
                                 * null provider.
                                 */
                                private void initialize() {
                                    // One queue instance per component, created on first get() and
                                    // reused afterwards.
                                    this.accountListQueue =
                                            DoubleCheck.provider(
                                                    AccountListCellsProvider.create(
                                                            module,
                                                            AppComponent2.this.ioScheduler,
                                                            AppComponent2.this.mainScheduler,
                                                            AppComponent2.this.application));
                                    // The manager depends on the memoized queue, so it always sees
                                    // the same queue as the rest of this component.
                                    this.accountListPresenter =
                                            DoubleCheck.provider(
                                                    AccountListManagerProvider.create(
                                                            module, AppComponent2.this.application, accountListQueue));
                                    accountListInjector =
                                            AccountListMembersInjectorFactory.create(accountListPresenter);
                                }

                                @Override
                                public void inject(AccountListDependencies accountListDependencies) {
                                    accountListInjector.injectMembers(accountListDependencies);
                                }
                            }

                            /**
                             * Edit profile scope. The presenter receives the menu item subject,
                             * while the router receives a separately provided menu item
                             * observable. Both come from the same module.
                             */
                            private final class EditProfileComponentImpl implements EditProfileInjector {
                                private Provider<PublishSubject<MenuItem>> menuItemSubject;
                                private Provider<EditProfilePresenter> editProfilePresenter;
                                private Provider<io.reactivex.r<MenuItem>> menuItemObservable;
                                private Provider<EditProfileComponent> editProfileRouter;
                                private MembersInjector<EditProfileModule> editProfileInjector;
                                private final EditProfileModule2 module;

                                private EditProfileComponentImpl(EditProfileModule2 editProfileModule) {
                                    this.module = Preconditions.checkNotNull(editProfileModule);
                                    initialize();
                                }

                                /**
                                 * The subject must be assigned before the presenter factory
                                 * captures it, and the presenter before the router. The injector
                                 * is last.
                                 */
                                private void initialize() {
                                    // Memoized, so the presenter always gets one subject per
                                    // component instance.
                                    this.menuItemSubject =
                                            DoubleCheck.provider(MenuItemSubjectFactory.create(module));
                                    this.editProfilePresenter =
                                            DoubleCheck.provider(PresenterFactory.create(module, menuItemSubject));
                                    // Provided independently of the subject above. The only link
                                    // between them is whatever the module does.
                                    this.menuItemObservable = DoubleCheck.provider(MenuItemsFactory.create(module));
                                    // Takes providers from every enclosing level. All outer
                                    // components must be fully initialized before this component
                                    // is created.
                                    this.editProfileRouter =
                                            DoubleCheck.provider(
                                                    ComponentFactory.create(
                                                            module,
                                                            AppComponent2.this.application,
                                                            AppComponent2.this.ioScheduler,
                                                            AppComponent2.this.mainScheduler,
                                                            editProfilePresenter,
                                                            RootComponentImpl.this.activityEvents,
                                                            AppComponent2.this.context,
                                                            LoggedInComponentImpl.this.circleDataStore,
                                                            LoggedInComponentImpl.this.locationStore,
                                                            LoggedInComponentImpl.this.modelStoreManager,
                                                            menuItemObservable,
                                                            RootComponentImpl.this.core360Client,
                                                            RootComponentImpl.this.kokoUtils));
                                    // Injects the same router and presenter instances that the
                                    // router factory was given.
                                    editProfileInjector =
                                            EditProfileModule_MembersInjector.create(
                                                    editProfileRouter, editProfilePresenter);
                                }

                                @Override
                                public void injectMembers(EditProfileModule editProfileModule) {
                                    editProfileInjector.injectMembers(editProfileModule);
                                }
                            }

                            /**
                             * Edit email scope. Its wiring mirrors edit profile: the subject goes
                             * to the presenter and the observable goes to the router.
                             */
                            private final class EditEmailComponentImpl implements EditEmailComponent {
                                private Provider<PublishSubject<MenuItem>> menuItemSubject;
                                private Provider<EditEmailPresenter> editEmailPresenter;
                                private Provider<io.reactivex.r<MenuItem>> menuItemObservable;
                                private Provider<EditEmailRouter> editEmailRouter;
                                private MembersInjector<EditEmailInjector> editEmailInjector;
                                private final EditEmailModule module;

                                private EditEmailComponentImpl(EditEmailModule editEmailModule) {
                                    this.module = Preconditions.checkNotNull(editEmailModule);
                                    initialize();
                                }

                                /**
                                 * Subject, then presenter, then observable, then router, then
                                 * injector. Each provider is assigned before any factory that
                                 * captures it.
                                 */
                                private void initialize() {
                                    this.menuItemSubject =
                                            DoubleCheck.provider(EditEmailModule_ProvideMenuItemSubjectFactory.create(module));
                                    this.editEmailPresenter =
                                            DoubleCheck.provider(
                                                    EditEmailModule_ProvidePresenterFactory.create(
                                                            module, menuItemSubject));
                                    this.menuItemObservable =
                                            DoubleCheck.provider(EditEmailModule_ProvideMenuItemObservableFactory.create(module));
                                    this.editEmailRouter =
                                            DoubleCheck.provider(
                                                    EditEmailModule_ProvideRouterFactory.create(
                                                            module,
                                                            AppComponent2.this.application,
                                                            AppComponent2.this.ioScheduler,
                                                            AppComponent2.this.mainScheduler,
                                                            editEmailPresenter,
                                                            AppComponent2.this.context,
                                                            LoggedInComponentImpl.this.circleDataStore,
                                                            menuItemObservable,
                                                            LoggedInComponentImpl.this.locationStore,
                                                            RootComponentImpl.this.kokoUtils));
                                    editEmailInjector =
                                            EditEmailInjector_MembersInjector.create(
                                                    editEmailRouter, editEmailPresenter);
                                }

                                /**
                                 * The parameter shadows the field, so this. is required to reach
                                 * the members injector.
                                 */
                                @Override
                                public void inject(EditEmailInjector editEmailInjector) {
                                    this.editEmailInjector.injectMembers(editEmailInjector);
                                }
                            }

                            /**
                             * Edit phone scope. It has no menu item streams; the router gets the
                             * presenter plus the logged-in stores.
                             */
                            private final class EditPhoneComponentImpl implements EditPhoneComponent {
                                private Provider<EditPhonePresenter> editPhonePresenter;
                                private Provider<EditPhoneRouter> editPhoneRouter;
                                private MembersInjector<EditPhoneBuilder> editPhoneInjector;
                                private final EditPhoneDaggerModule module;

                                private EditPhoneComponentImpl(EditPhoneDaggerModule editPhoneDaggerModule) {
                                    this.module = Preconditions.checkNotNull(editPhoneDaggerModule);
                                    initialize();
                                }

                                /**
                                 * The presenter provider must be set before the router factory
                                 * captures it.
                                 */
                                private void initialize() {
                                    this.editPhonePresenter =
                                            DoubleCheck.provider(EditPhonePresenterFactory.create(module));
                                    this.editPhoneRouter =
                                            DoubleCheck.provider(
                                                    EditPhoneInteractorFactory.create(
                                                            module,
                                                            AppComponent2.this.application,
                                                            AppComponent2.this.ioScheduler,
                                                            AppComponent2.this.mainScheduler,
                                                            editPhonePresenter,
                                                            AppComponent2.this.context,
                                                            LoggedInComponentImpl.this.circleDataStore,
                                                            LoggedInComponentImpl.this.locationStore,
                                                            RootComponentImpl.this.kokoUtils));
                                    editPhoneInjector =
                                            EditPhoneBuilderMembersInjector.create(
                                                    editPhoneRouter, editPhonePresenter);
                                }

                                @Override
                                public void inject(EditPhoneBuilder editPhoneBuilder) {
                                    editPhoneInjector.injectMembers(editPhoneBuilder);
                                }
                            }

                            /**
                             * Change password scope. The router reads the member stream rather
                             * than the member repository used by the email and phone screens.
                             */
                            private final class ChangePasswordComponentImpl implements ChangePasswordComponent {
                                private Provider<PublishSubject<MenuItem>> menuItemSubject;
                                private Provider<ChangePasswordPresenter2> changePasswordPresenter;
                                private Provider<io.reactivex.r<MenuItem>> menuItemObservable;
                                private Provider<ChangePasswordRouter> changePasswordRouter;
                                private MembersInjector<ChangePasswordInjector> changePasswordInjector;
                                private final ChangePasswordModule module;

                                private ChangePasswordComponentImpl(ChangePasswordModule changePasswordModule) {
                                    this.module = Preconditions.checkNotNull(changePasswordModule);
                                    initialize();
                                }

                                /**
                                 * Same ordering rule as the other screens. The subject comes
                                 * before the presenter, and both come before the router and
                                 * injector.
                                 */
                                private void initialize() {
                                    this.menuItemSubject =
                                            DoubleCheck.provider(
                                                    ChangePasswordModuleMenuItemSubjectFactory.create(
                                                            module));
                                    this.changePasswordPresenter =
                                            DoubleCheck.provider(
                                                    ChangePasswordModulePresenterFactory.create(
                                                            module, menuItemSubject));
                                    this.menuItemObservable =
                                            DoubleCheck.provider(
                                                    ChangePasswordModuleMenuItemObservableFactory
                                                            .create(module));
                                    this.changePasswordRouter =
                                            DoubleCheck.provider(
                                                    ChangePasswordRouterFactory.create(
                                                            module,
                                                            AppComponent2.this.application,
                                                            AppComponent2.this.ioScheduler,
                                                            AppComponent2.this.mainScheduler,
                                                            changePasswordPresenter,
                                                            LoggedInComponentImpl.this.memberStream,
                                                            menuItemObservable,
                                                            LoggedInComponentImpl.this.locationStore,
                                                            RootComponentImpl.this.kokoUtils));
                                    changePasswordInjector =
                                            ChangePasswordInjectorMembersInjector.create(
                                                    changePasswordRouter, changePasswordPresenter);
                                }

                                /**
                                 * The parameter shadows the field, so this. selects the members
                                 * injector.
                                 */
                                @Override
                                public void inject(ChangePasswordInjector changePasswordInjector) {
                                    this.changePasswordInjector.injectMembers(changePasswordInjector);
                                }
                            }

                            /**
                             * Delete account scope. The router gets the member stream and the
                             * circles stream, along with the event bus and analytics providers
                             * from the root.
                             */
                            private final class DeleteAccountComponentImpl
                                    implements DeleteAccountComponent {
                                private Provider<DeleteAccountPresenter> deleteAccountPresenter;
                                private Provider<DeleteAccountRouter> deleteAccountRouter;
                                private MembersInjector<DeleteAccountBuilder> deleteAccountInjector;
                                private final DeleteAccountModule module;

                                private DeleteAccountComponentImpl(
                                        DeleteAccountModule deleteAccountModule) {
                                    this.module = Preconditions.checkNotNull(deleteAccountModule);
                                    initialize();
                                }

                                /**
                                 * The presenter comes first because the router factory captures
                                 * it. The injector is created last.
                                 */
                                private void initialize() {
                                    this.deleteAccountPresenter =
                                            DoubleCheck.provider(DeleteAccountModule_ProvidePresenterFactory.create(module));
                                    this.deleteAccountRouter =
                                            DoubleCheck.provider(
                                                    DeleteAccountModule_ProvideRouterFactory.create(
                                                            module,
                                                            AppComponent2.this.application,
                                                            AppComponent2.this.ioScheduler,
                                                            AppComponent2.this.mainScheduler,
                                                            deleteAccountPresenter,
                                                            LoggedInComponentImpl.this.locationStore,
                                                            LoggedInComponentImpl.this.memberStream,
                                                            LoggedInComponentImpl.this.circlesObservable,
                                                            RootComponentImpl.this.core360Client,
                                                            RootComponentImpl.this.kokoUtils));
                                    deleteAccountInjector =
                                            DeleteAccountBuilder_MembersInjector.create(
                                                    deleteAccountRouter, deleteAccountPresenter);
                                }

                                @Override
                                public void inject(DeleteAccountBuilder deleteAccountBuilder) {
                                    deleteAccountInjector.injectMembers(deleteAccountBuilder);
                                }
                            }
                        }

                        /**
                         * Premium screen scope, nested in the home settings component beside
                         * account settings.
                         */
                        private final class PremiumScreenComponentImpl
                                implements PremiumScreenComponent.Injector {
                            private Provider<PremiumScreenPresenter> premiumScreenPresenter;
                            private Provider<PremiumScreenRouter> premiumScreenRouter;
                            private Provider<PremiumScreenInteractor> premiumScreenInteractor;
                            private MembersInjector<PremiumScreenComponent> premiumScreenInjector;
                            private final PremiumScreenComponent.PremiumScreenModule premiumScreenModule;

                            private PremiumScreenComponentImpl(
                                    PremiumScreenComponent.PremiumScreenModule premiumScreenModule) {
                                this.premiumScreenModule = Preconditions.checkNotNull(premiumScreenModule);
                                initialize();
                            }

                            /**
                             * The presenter is assigned before the router, which captures it. The
                             * interactor is not given to the router here; only the injector
                             * receives it.
                             */
                            private void initialize() {
                                this.premiumScreenPresenter =
                                        DoubleCheck.provider(
                                                PremiumScreenModule_ProvidePresenterFactory.create(
                                                        premiumScreenModule));
                                // Reads the premium state, checkout subject and limits providers
                                // from the logged-in scope, so all premium screens from one
                                // logged-in instance share them.
                                this.premiumScreenRouter =
                                        DoubleCheck.provider(
                                                PremiumScreenModule_ProvideControllerFactory.create(
                                                        premiumScreenModule,
                                                        AppComponent2.this.application,
                                                        AppComponent2.this.ioScheduler,
                                                        AppComponent2.this.mainScheduler,
                                                        premiumScreenPresenter,
                                                        LoggedInComponentImpl.this.circleObservable,
                                                        LoggedInComponentImpl.this.premiumObservable,
                                                        LoggedInComponentImpl.this.premiumSubject,
                                                        RootComponentImpl.this.kokoUtils,
                                                        RootComponentImpl.this.utilities,
                                                        LoggedInComponentImpl.this.premiumManager));
                                this.premiumScreenInteractor =
                                        DoubleCheck.provider(
                                                PremiumScreenModule_ProvideInteractorFactory.create(
                                                        premiumScreenModule));
                                // Injects router, presenter and interactor together. Every screen
                                // injected through this component shares the same three memoized
                                // instances.
                                this.premiumScreenInjector =
                                        PremiumScreenComponent_MembersInjector.create(
                                                premiumScreenRouter,
                                                premiumScreenPresenter,
                                                premiumScreenInteractor);
                            }

                            @Override
                            public void injectMembers(PremiumScreenComponent premiumScreenComponent) {
                                premiumScreenInjector.injectMembers(premiumScreenComponent);
                            }
                        }
                    }
                }
            }
        }
    }
}
