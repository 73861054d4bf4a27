package com.miritec.koko.di;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.google.maps.GeoApiContext;
import com.miritec.android.core.network.KokoV4NetworkApi;
import com.miritec.android.core.network.NetworkManager;
import com.miritec.android.core360.client.Core360Client;
import com.miritec.android.mqtt.MqttClient;
import com.miritec.android.shared.SettingsEvent;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.api.KokoApi;
import com.miritec.koko.api.KokoApiClient;
import com.miritec.koko.logged_in.LoggedInComponent;
import com.miritec.koko.logged_in.LoggedInController;
import com.miritec.koko.logged_in.LoggedInInjector;
import com.miritec.koko.logged_in.LoggedInPresenter;
import com.miritec.koko.logged_out.LoggedOutComponent;
import com.miritec.koko.logged_out.LoggedOutInjector;
import com.miritec.koko.logged_out.LoggedOutInteractor;
import com.miritec.koko.logged_out.LoggedOutModule;
import com.miritec.koko.logged_out.LoggedOutPresenter;
import com.miritec.koko.logged_out.sign_in.SignInComponent;
import com.miritec.koko.logged_out.sign_in.SignInInjector;
import com.miritec.koko.logged_out.sign_in.SignInInjector_MembersInjector;
import com.miritec.koko.logged_out.sign_in.SignInInteractor;
import com.miritec.koko.logged_out.sign_in.SignInModule;
import com.miritec.koko.logged_out.sign_in.SignInModule_ProvideInteractorFactory;
import com.miritec.koko.logged_out.sign_in.SignInModule_ProvideListenerFactory;
import com.miritec.koko.logged_out.sign_in.SignInModule_ProvidePresenterFactory;
import com.miritec.koko.logged_out.sign_in.SignInPresenter;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailBuilder;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailBuilder_MembersInjector;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailComponent;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailInteractor;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailModule;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailModule_ProvideInteractorFactory;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailModule_ProvidePresenterFactory;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailModule_ProvideRouterFactory;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailPresenter;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailRouter;
import com.miritec.koko.logged_out.sign_in.password.SignInPasswordBuilder;
import com.miritec.koko.logged_out.sign_in.password.SignInPasswordBuilder_MembersInjector;
import com.miritec.koko.logged_out.sign_in.password.SignInPasswordComponent;
import com.miritec.koko.logged_out.sign_in.password.SignInPasswordInteractor;
import com.miritec.koko.logged_out.sign_in.password.SignInPasswordModule;
import com.miritec.koko.logged_out.sign_in.password.SignInPasswordModule_ProvideInteractorFactory;
import com.miritec.koko.logged_out.sign_in.password.SignInPasswordModule_ProvidePresenterFactory;
import com.miritec.koko.logged_out.sign_in.password.SignInPasswordModule_ProvideRouterFactory;
import com.miritec.koko.logged_out.sign_in.password.SignInPasswordPresenter;
import com.miritec.koko.logged_out.sign_in.password.SignInPasswordRouter;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhoneBuilder;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhoneBuilder_MembersInjector;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhoneComponent;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhoneInteractor;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhoneModule;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhoneModule_ProvideInteractorFactory;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhoneModule_ProvidePresenterFactory;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhoneModule_ProvideRouterFactory;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhonePresenter;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhoneRouter;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationComponent;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationHolder;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationHolder_MembersInjector;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationInteractor;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationModule;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationModule_ProvideInteractorFactory;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationModule_ProvideListenerFactory;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationModule_ProvidePhoneVerificationUtilFactory;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationModule_ProvidePresenterFactory;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationPresenter;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodeComponent;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodeHolder;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodeHolder_MembersInjector;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodeInteractor;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodeModule;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodeModule_ProvideInteractorFactory;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodeModule_ProvidePresenterFactory;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodeModule_ProvideRouterFactory;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodePresenter;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodeRouter;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeComponent;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeInteractor;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeModule;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeModule_ProvideInteractorFactory;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeModule_ProvidePresenterFactory;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeModule_ProvideRouterFactory;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodePresenter;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeRouter;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeScreen;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeScreen_MembersInjector;
import com.miritec.koko.models.ModelStoreFactory;
import com.miritec.koko.premium.PremiumEvent;
import com.miritec.koko.premium.PremiumManager;
import com.miritec.koko.premium.PremiumStatus;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.root.RootComponent;
import com.miritec.koko.root.RootHelper;
import com.miritec.koko.root.RootModule;
import com.miritec.koko.root.RootPresenter;
import com.miritec.koko.root.RootRouter;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.ConnectivityUtils;
import com.miritec.koko.utilities.DialogUtil;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.koko.utilities.SelectionListener;
import com.miritec.koko.utilities.SessionUtils;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.LaunchTimer;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.base.remotestore.RemoteApiClient;
import com.miritec.model_store.circle_setting_store.CircleSettingLocalStore;
import com.miritec.model_store.circle_setting_store.CircleSettingModelStore;
import com.miritec.model_store.circle_setting_store.CircleSettingRemoteStore;
import com.miritec.model_store.circles.CircleMembersStore;
import com.miritec.model_store.circles.CirclesDatabase;
import com.miritec.model_store.circles.CirclesLocalStore;
import com.miritec.model_store.circles.CirclesModelStore;
import com.miritec.model_store.circles.CirclesRemoteStore;
import com.miritec.model_store.driver_report_store.DriverReportLocalStore;
import com.miritec.model_store.driver_report_store.DriverReportModelStore;
import com.miritec.model_store.driver_report_store.DriverReportRemoteStore;
import com.miritec.model_store.members.MembersLocalStore;
import com.miritec.model_store.members.MembersModelStore;
import com.miritec.model_store.members.MembersRemoteStore;
import com.miritec.model_store.place_alerts.PlaceAlertsLocalStore;
import com.miritec.model_store.place_alerts.PlaceAlertsModelStore;
import com.miritec.model_store.place_alerts.PlaceAlertsRemoteStore;
import com.miritec.model_store.places.PlacesLocalStore;
import com.miritec.model_store.places.PlacesModelStore;
import com.miritec.model_store.places.PlacesRemoteStore;
import com.miritec.model_store.providers.ActiveCircleStreams;
import com.miritec.model_store.providers.CircleStreams;
import com.miritec.model_store.providers.PlaceStreams;
import com.miritec.model_store.providers.PremiumStreams;
import com.miritec.model_store.providers.StreamLocalStore;
import com.miritec.model_store.providers.StreamRemoteStore;
import com.miritec.onboarding.api.OnboardingApiClient;
import com.miritec.onboarding.util.OnboardingPrefStore;
import com.miritec.onboarding.util.PhoneVerificationUtil;
import com.miritec.onboarding.util.UserLookupUtil;
import com.miritec.safety.api.SafetyApi;
import com.miritec.safety.api.SafetyApiClient;
import com.miritec.safety.api.SafetyApiConfig;
import com.miritec.safety.model_store.crash_stats.CrashStatsLocalStore;
import com.miritec.safety.model_store.crash_stats.CrashStatsModelStore;
import com.miritec.safety.model_store.crash_stats.CrashStatsRemoteStore;
import com.miritec.safety.model_store.crimes.CrimesEntity;
import com.miritec.safety.model_store.crimes.CrimesLocalStore;
import com.miritec.safety.model_store.crimes.CrimesModelStore;
import com.miritec.safety.model_store.crimes.CrimesRemoteStore;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactEntity;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactsRemoteStore;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactsStore;
import com.miritec.safety.model_store.offender.OffenderEntity;
import com.miritec.safety.model_store.offender.OffendersLocalStore;
import com.miritec.safety.model_store.offender.OffendersModelStore;
import com.miritec.safety.model_store.offender.OffendersRemoteStore;
import com.miritec.safety.model_store.util.CrashStatsUtil;
import com.miritec.safety.model_store.util.CrimesUtil;
import com.miritec.safety.model_store.util.EmergencyContactUtil;
import com.miritec.safety.model_store.util.OffendersUtil;
import com.miritec.storage.LocalStorage;
import com.miritec.storage.RemoteStorage;
import com.miritec.storage.StorageManager;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import javax.inject.Provider;

/**
 * Dagger component holding the application-wide providers and the nested
 * subcomponents for the root, logged-out, sign-in and logged-in scopes.
 */
public final class AppComponent2 implements RootComponentProvider {
  /**
   * Application-wide providers. Every nested component reads them through the implicit
   * outer-instance reference instead of copying them, so all scopes use the same context,
   * application, schedulers and GeoApiContext.
   */
  private Provider<Context> context;
  private Provider<Application> application;
  private Provider<Scheduler> ioScheduler;
  private Provider<Scheduler> mainScheduler;
  private Provider<GeoApiContext> geoApiContext;

  /**
   * Scope for one root screen. Its providers become the parents of the logged-out and logged-in
   * scopes, which reach them through the RootComponentImpl.this qualifier. So every child built
   * from one RootComponentImpl shares the same root-level instances, such as rootCallbackProvider.
   */
  private final class RootComponentImpl implements RootComponent {
    private Provider<RootRouter> rootRouterProvider;

    private Provider<Core360Client> core360ClientProvider;

    private Provider<AnalyticsTracker> analyticsTrackerProvider;

    private Provider<ShakeFeedbackManager> shakeFeedbackManagerProvider;

    private Provider<PublishSubject<ActivityEvent>> activityEventsProvider;

    private Provider<InAppMessenger> inAppMessengerProvider;

    private Provider<RootPresenter> rootPresenterProvider;

    private MembersInjector<RootHelper> rootHelperMembersInjector;

    private Provider<LaunchTimer> launchTimerProvider;

    private Provider<SelectionListener> selectionListenerProvider;

    private MembersInjector<RootActivity> rootActivityMembersInjector;

    private Provider<AppboyInAppMessageManager> appboyManagerProvider;

    private Provider<DialogUtil> dialogUtilProvider;

    private Provider<Activity> activityProvider;

    private Provider<RootPresenter.Callback> rootCallbackProvider;

    /**
     * Final and set once. The root-scope providers keep using this module instance for the
     * component's whole lifetime.
     */
    private final RootModule rootModule;

    /**
     * Logged-out scope inside one root scope. Its user lookup, pref store, onboarding client and
     * listener providers are reused by the sign-in and phone-verification children created from
     * it.
     */
    private final class LoggedOutComponentImpl
        implements LoggedOutComponent {
      private Provider<LoggedOutPresenter> loggedOutPresenterProvider;

      private Provider<RemoteApiClient> remoteApiClientProvider;

      private Provider<Observable<NetworkManager.Status>> networkStatusProvider;

      private Provider<LoggedOutInteractor> loggedOutInteractorProvider;

      private MembersInjector<LoggedOutInjector> loggedOutInjectorMembersInjector;

      private Provider<OnboardingApiClient> onboardingApiClientProvider;

      private Provider<UserLookupUtil> userLookupUtilProvider;

      private Provider<OnboardingPrefStore> prefStoreProvider;

      private Provider<LoggedOutInteractor.Listener> loggedOutListenerProvider;

      private final LoggedOutModule module;

      /**
       * Sign-in scope. Its presenter, interactor and listener are single instances per
       * SignInComponentImpl because each is wrapped in DoubleCheck. Separate calls that create
       * this component do not share them.
       */
      private final class SignInComponentImpl
          implements SignInComponent {
        private Provider<SignInPresenter> signInPresenterProvider;

        private Provider<SignInInteractor> signInInteractorProvider;

        private MembersInjector<SignInInjector> signInInjectorMembersInjector;

        private Provider<SignInInteractor.Listener> signInListenerProvider;

        private final SignInModule module;

        /**
         * The module is stored before initialize because every factory created there captures it.
         */
        private SignInComponentImpl(SignInModule module) {
          // Checked before initialize runs, so a null module fails with NullPointerException at
          // construction. It can never reach a factory as null.
          this.module = Preconditions.checkNotNull(module);
          initialize();
        }

        /**
         * Suppresses unchecked-conversion warnings from passing generic Provider fields into the
         * factory create methods.
         */
        @SuppressWarnings("unchecked")
        private void initialize() {
          // The presenter provider must be assigned before the interactor factory below captures
          // it. The factory keeps the provider reference it is given, so swapping these two
          // statements would wire a null provider into the interactor.
          this.signInPresenterProvider =
              DoubleCheck.provider(SignInModule_ProvidePresenterFactory.create(module, application));
          // The interactor depends on providers from three levels: its own presenter, the
          // logged-out scope's lookup util, pref store and listener, and the root callback. All of
          // them are read through the outer-instance qualifiers, so those outer fields must
          // already be set when this component is created.
          this.signInInteractorProvider =
              DoubleCheck.provider(
                  SignInModule_ProvideInteractorFactory.create(
                      module,
                      ioScheduler,
                      mainScheduler,
                      signInPresenterProvider,
                      LoggedOutComponentImpl.this.userLookupUtilProvider,
                      LoggedOutComponentImpl.this.prefStoreProvider,
                      LoggedOutComponentImpl.this.loggedOutListenerProvider,
                      RootComponentImpl.this.rootCallbackProvider,
                      context));
          // Created only after both providers it reads are assigned. injectMembers pulls from the
          // DoubleCheck providers, so every SignInInjector injected through this component
          // receives the same presenter and interactor pair.
          this.signInInjectorMembersInjector =
              SignInInjector_MembersInjector.create(signInPresenterProvider, signInInteractorProvider);
          // Assigned last because it is built from the interactor provider. The listener is
          // resolved lazily, so the interactor is only created when the listener is first
          // requested. Child screens capture this field when they are constructed, which happens
          // after this initialize has finished.
          this.signInListenerProvider =
              DoubleCheck.provider(
                  SignInModule_ProvideListenerFactory.create(module, signInInteractorProvider));
        }

        /**
         * Fills the fields of the given injector from this component's scoped providers. Calling
         * it twice assigns the same instances again.
         */
        @Override
        public void inject(SignInInjector signInInjector) {
          signInInjectorMembersInjector.injectMembers(signInInjector);
        }

        /**
         * Every call builds a new child with its own DoubleCheck providers. Two calls never share
         * email presenters or interactors, but both share the enclosing sign-in scope's listener.
         */
        @Override
        public SignInEmailComponent emailScreen(SignInEmailModule module) {
          return new SignInEmailComponentImpl(module);
        }

        /**
         * Email sign-in screen scope. The presenter, interactor and router are cached per instance
         * of this class.
         */
        private final class SignInEmailComponentImpl
            implements SignInEmailComponent {
          private Provider<SignInEmailPresenter> signInEmailPresenterProvider;

          private Provider<SignInEmailInteractor> signInEmailInteractorProvider;

          private Provider<SignInEmailRouter> signInEmailRouterProvider;

          private MembersInjector<SignInEmailBuilder> signInEmailBuilderMembersInjector;

          private final SignInEmailModule module;

          private SignInEmailComponentImpl(SignInEmailModule module) {
            this.module = Preconditions.checkNotNull(module);
            initialize();
          }

          @SuppressWarnings("unchecked")
          private void initialize() {
            this.signInEmailPresenterProvider =
                DoubleCheck.provider(SignInEmailModule_ProvidePresenterFactory.create(module));
            // Each sign-in screen reports back through the shared sign-in listener. That listener
            // resolves to the one SignInInteractor of the enclosing component, whichever screen
            // instance is active.
            this.signInEmailInteractorProvider =
                DoubleCheck.provider(
                    SignInEmailModule_ProvideInteractorFactory.create(
                        module,
                        application,
                        ioScheduler,
                        mainScheduler,
                        signInEmailPresenterProvider,
                        SignInComponentImpl.this.signInListenerProvider));
            this.signInEmailRouterProvider =
                DoubleCheck.provider(SignInEmailModule_ProvideRouterFactory.create(module));
            // Assigned after the interactor, presenter and router providers so that none of them
            // is captured as null.
            this.signInEmailBuilderMembersInjector =
                SignInEmailBuilder_MembersInjector.create(
                    signInEmailInteractorProvider, signInEmailPresenterProvider, signInEmailRouterProvider);
          }

          @Override
          public void inject(SignInEmailBuilder signInEmailBuilder) {
            signInEmailBuilderMembersInjector.injectMembers(signInEmailBuilder);
          }
        }

        /**
         * Same rule as emailScreen: a fresh child per call, with password state scoped to that
         * child only.
         */
        @Override
        public SignInPasswordComponent passwordScreen(SignInPasswordModule module) {
          return new SignInPasswordComponentImpl(module);
        }

        private final class SignInPasswordComponentImpl
            implements SignInPasswordComponent {
          private Provider<SignInPasswordPresenter> signInPasswordPresenterProvider;

          private Provider<SignInPasswordInteractor> signInPasswordInteractorProvider;

          private Provider<SignInPasswordRouter> signInPasswordRouterProvider;

          private MembersInjector<SignInPasswordBuilder> signInPasswordBuilderMembersInjector;

          private final SignInPasswordModule module;

          private SignInPasswordComponentImpl(SignInPasswordModule module) {
            this.module = Preconditions.checkNotNull(module);
            initialize();
          }

          @SuppressWarnings("unchecked")
          private void initialize() {
            this.signInPasswordPresenterProvider =
                DoubleCheck.provider(SignInPasswordModule_ProvidePresenterFactory.create(module));
            this.signInPasswordInteractorProvider =
                DoubleCheck.provider(
                    SignInPasswordModule_ProvideInteractorFactory.create(
                        module,
                        application,
                        ioScheduler,
                        mainScheduler,
                        signInPasswordPresenterProvider,
                        SignInComponentImpl.this.signInListenerProvider));
            this.signInPasswordRouterProvider =
                DoubleCheck.provider(SignInPasswordModule_ProvideRouterFactory.create(module));
            this.signInPasswordBuilderMembersInjector =
                SignInPasswordBuilder_MembersInjector.create(
                    signInPasswordInteractorProvider,
                    signInPasswordPresenterProvider,
                    signInPasswordRouterProvider);
          }

          @Override
          public void inject(SignInPasswordBuilder signInPasswordBuilder) {
            signInPasswordBuilderMembersInjector.injectMembers(signInPasswordBuilder);
          }
        }

        /**
         * Same rule as emailScreen: a fresh child per call, with phone state scoped to that child
         * only.
         */
        @Override
        public SignInPhoneComponent phoneScreen(SignInPhoneModule module) {
          return new SignInPhoneComponentImpl(module);
        }

        private final class SignInPhoneComponentImpl
            implements SignInPhoneComponent {
          private Provider<SignInPhonePresenter> signInPhonePresenterProvider;

          private Provider<SignInPhoneInteractor> signInPhoneInteractorProvider;

          private Provider<SignInPhoneRouter> signInPhoneRouterProvider;

          private MembersInjector<SignInPhoneBuilder> signInPhoneBuilderMembersInjector;

          private final SignInPhoneModule module;

          private SignInPhoneComponentImpl(SignInPhoneModule module) {
            this.module = Preconditions.checkNotNull(module);
            initialize();
          }

          @SuppressWarnings("unchecked")
          private void initialize() {
            this.signInPhonePresenterProvider =
                DoubleCheck.provider(SignInPhoneModule_ProvidePresenterFactory.create(module));
            this.signInPhoneInteractorProvider =
                DoubleCheck.provider(
                    SignInPhoneModule_ProvideInteractorFactory.create(
                        module,
                        application,
                        ioScheduler,
                        mainScheduler,
                        signInPhonePresenterProvider,
                        SignInComponentImpl.this.signInListenerProvider));
            this.signInPhoneRouterProvider =
                DoubleCheck.provider(SignInPhoneModule_ProvideRouterFactory.create(module));
            this.signInPhoneBuilderMembersInjector =
                SignInPhoneBuilder_MembersInjector.create(
                    signInPhoneInteractorProvider, signInPhonePresenterProvider, signInPhoneRouterProvider);
          }

          @Override
          public void inject(SignInPhoneBuilder signInPhoneBuilder) {
            signInPhoneBuilderMembersInjector.injectMembers(signInPhoneBuilder);
          }
        }

        /**
         * Returns a new verification scope per call. The util and listener are shared only among
         * code screens created from that one returned component.
         */
        @Override
        public PhoneVerificationComponent phoneVerificationScreen(
            PhoneVerificationModule module) {
          return new PhoneVerificationComponentImpl(module);
        }

        /**
         * Phone-verification scope. It owns the util and listener that the send-code and
         * enter-code screens both depend on.
         */
        private final class PhoneVerificationComponentImpl
            implements PhoneVerificationComponent {
          private Provider<PhoneVerificationPresenter> phoneVerificationPresenterProvider;

          private Provider<PhoneVerificationUtil> phoneVerificationUtilProvider;

          private Provider<PhoneVerificationInteractor> phoneVerificationInteractorProvider;

          private MembersInjector<PhoneVerificationHolder> phoneVerificationHolderMembersInjector;

          private Provider<PhoneVerificationInteractor.Listener> phoneVerificationListenerProvider;

          private final PhoneVerificationModule module;

          private PhoneVerificationComponentImpl(PhoneVerificationModule module) {
            this.module = Preconditions.checkNotNull(module);
            initialize();
          }

          @SuppressWarnings("unchecked")
          private void initialize() {
            this.phoneVerificationPresenterProvider =
                DoubleCheck.provider(
                    PhoneVerificationModule_ProvidePresenterFactory.create(module, application));
            // The util is assigned before the interactor because the interactor factory captures
            // it. The enter-code and send-code children also read it, and DoubleCheck makes them
            // share one util instance per verification component.
            this.phoneVerificationUtilProvider =
                DoubleCheck.provider(
                    PhoneVerificationModule_ProvidePhoneVerificationUtilFactory.create(
                        module, LoggedOutComponentImpl.this.onboardingApiClientProvider));
            // Reports to the logged-out listener, not the sign-in listener. That wiring makes
            // phone verification a sibling of the sign-in screens rather than a child.
            this.phoneVerificationInteractorProvider =
                DoubleCheck.provider(
                    PhoneVerificationModule_ProvideInteractorFactory.create(
                        module,
                        ioScheduler,
                        mainScheduler,
                        phoneVerificationPresenterProvider,
                        phoneVerificationUtilProvider,
                        LoggedOutComponentImpl.this.loggedOutListenerProvider));
            this.phoneVerificationHolderMembersInjector =
                PhoneVerificationHolder_MembersInjector.create(
                    phoneVerificationPresenterProvider, phoneVerificationInteractorProvider);
            // Built from the interactor provider and so placed after it. Both code screens receive
            // this same provider, so their events reach the one interactor of this verification
            // component.
            this.phoneVerificationListenerProvider =
                DoubleCheck.provider(
                    PhoneVerificationModule_ProvideListenerFactory.create(
                        module, phoneVerificationInteractorProvider));
          }

          @Override
          public void inject(PhoneVerificationHolder phoneVerificationHolder) {
            phoneVerificationHolderMembersInjector.injectMembers(phoneVerificationHolder);
          }

          /**
           * A new child per call. It shares this verification component's listener and util.
           */
          @Override
          public SendCodeComponent sendCodeScreen(SendCodeModule module) {
            return new SendCodeComponentImpl(module);
          }

          /**
           * A new child per call. It shares this verification component's listener and util.
           */
          @Override
          public EnterCodeComponent enterCodeScreen(EnterCodeModule module) {
            return new EnterCodeComponentImpl(module);
          }

          /**
           * Enter-code screen scope. Its presenter, interactor and router are cached per instance.
           */
          private final class EnterCodeComponentImpl
              implements EnterCodeComponent {
            private Provider<EnterCodePresenter> enterCodePresenterProvider;

            private Provider<EnterCodeInteractor> enterCodeInteractorProvider;

            private Provider<EnterCodeRouter> enterCodeRouterProvider;

            private MembersInjector<EnterCodeHolder> enterCodeHolderMembersInjector;

            private final EnterCodeModule module;

            private EnterCodeComponentImpl(EnterCodeModule module) {
              this.module = Preconditions.checkNotNull(module);
              initialize();
            }

            @SuppressWarnings("unchecked")
            private void initialize() {
              this.enterCodePresenterProvider =
                  DoubleCheck.provider(EnterCodeModule_ProvidePresenterFactory.create(module));
              // The listener and util come from the enclosing verification component, not from
              // this one. Two screens created from the same PhoneVerificationComponentImpl
              // therefore act on shared state.
              this.enterCodeInteractorProvider =
                  DoubleCheck.provider(
                      EnterCodeModule_ProvideInteractorFactory.create(
                          module,
                          application,
                          ioScheduler,
                          mainScheduler,
                          enterCodePresenterProvider,
                          PhoneVerificationComponentImpl.this.phoneVerificationListenerProvider,
                          PhoneVerificationComponentImpl.this.phoneVerificationUtilProvider));
              this.enterCodeRouterProvider =
                  DoubleCheck.provider(EnterCodeModule_ProvideRouterFactory.create(module));
              this.enterCodeHolderMembersInjector =
                  EnterCodeHolder_MembersInjector.create(
                      enterCodeInteractorProvider, enterCodePresenterProvider, enterCodeRouterProvider);
            }

            @Override
            public void inject(EnterCodeHolder enterCodeHolder) {
              enterCodeHolderMembersInjector.injectMembers(enterCodeHolder);
            }
          }

          /**
           * Send-code screen scope. Its presenter, interactor and router are cached per instance.
           */
          private final class SendCodeComponentImpl
              implements SendCodeComponent {
            private Provider<SendCodePresenter> sendCodePresenterProvider;

            private Provider<SendCodeInteractor> sendCodeInteractorProvider;

            private Provider<SendCodeRouter> sendCodeRouterProvider;

            private MembersInjector<SendCodeScreen> sendCodeScreenMembersInjector;

            private final SendCodeModule module;

            private SendCodeComponentImpl(SendCodeModule module) {
              this.module = Preconditions.checkNotNull(module);
              initialize();
            }

            @SuppressWarnings("unchecked")
            private void initialize() {
              this.sendCodePresenterProvider =
                  DoubleCheck.provider(SendCodeModule_ProvidePresenterFactory.create(module));
              // Same wiring as the enter-code interactor. The presenter is per screen, while the
              // listener and util are per verification component.
              this.sendCodeInteractorProvider =
                  DoubleCheck.provider(
                      SendCodeModule_ProvideInteractorFactory.create(
                          module,
                          application,
                          ioScheduler,
                          mainScheduler,
                          sendCodePresenterProvider,
                          PhoneVerificationComponentImpl.this.phoneVerificationListenerProvider,
                          PhoneVerificationComponentImpl.this.phoneVerificationUtilProvider));
              this.sendCodeRouterProvider =
                  DoubleCheck.provider(SendCodeModule_ProvideRouterFactory.create(module));
              this.sendCodeScreenMembersInjector =
                  SendCodeScreen_MembersInjector.create(
                      sendCodeInteractorProvider, sendCodePresenterProvider, sendCodeRouterProvider);
            }

            @Override
            public void inject(SendCodeScreen sendCodeScreen) {
              sendCodeScreenMembersInjector.injectMembers(sendCodeScreen);
            }
          }
        }
      }
    }

    /**
     * Logged-in scope inside one root scope. It holds one provider per binding. Most stores appear
     * as local, remote and model triples, and each model store is composed from its local and
     * remote counterparts.
     */
    private final class LoggedInComponentImpl implements LoggedInComponent {
      private Provider<EmergencyContactsStore> emergencyContactsStoreProvider;
      private Provider<LocalStorage> localStorageProvider;
      private Provider<RemoteStorage> remoteStorageProvider;
      private Provider<StorageManager> storageManagerProvider;
      private Provider<DriverReportLocalStore> driverReportLocalStoreProvider;
      private Provider<DriverReportRemoteStore> driverReportRemoteStoreProvider;
      private Provider<DriverReportModelStore> driverReportModelStoreProvider;
      private Provider<OffendersLocalStore> offendersLocalStoreProvider;
      private Provider<SafetyApi> safetyApiProvider;
      private Provider<OffendersRemoteStore> offendersRemoteStoreProvider;
      private Provider<OffendersModelStore> offendersModelStoreProvider;
      private Provider<CrimesLocalStore> crimesLocalStoreProvider;
      private Provider<CrimesRemoteStore> crimesRemoteStoreProvider;
      private Provider<CrimesModelStore> crimesModelStoreProvider;
      private Provider<CrashStatsLocalStore> crashStatsLocalStoreProvider;
      private Provider<CrashStatsRemoteStore> crashStatsRemoteStoreProvider;
      private Provider<CrashStatsModelStore> crashStatsModelStoreProvider;
      private Provider<ModelStoreFactory> modelStoreFactoryProvider;
      private Provider<ModelStoreManager> modelStoreManagerProvider;
      private Provider<KokoApiClient> kokoApiClientProvider;
      private Provider<KokoApi> kokoApiProvider;
      private Provider<StreamLocalStore> streamLocalStoreProvider;
      private Provider<StreamRemoteStore> streamRemoteStoreProvider;
      private Provider<CircleStreams> circleStreamsProvider;
      private Provider<Flowable<List<CircleEntity>>> circlesProvider;
      private Provider<Observable<NetworkManager.Status>> networkStatusProvider;
      private Provider<ActiveCircleStreams> activeCircleStreamsProvider;
      private Provider<Observable<Identifier<String>>> activeCircleIdProvider;
      private Provider<BehaviorProcessor<PremiumStatus>> premiumStatusProcessorProvider;
      private Provider<PremiumInAppBillingManager> premiumInAppBillingManagerProvider;
      private Provider<com.appboy.e> appboyProvider;
      private Provider<SessionUtils> sessionUtilsProvider;
      private Provider<PlaceStreams> placeStreamsProvider;
      private Provider<Flowable<List<PlaceEntity>>> placesProvider;
      private Provider<String> userIdProvider;
      private Provider<Flowable<List<MemberEntity>>> membersProvider;
      private Provider<Observable<SettingsEvent>> settingsEventsProvider;
      private Provider<ConnectivityUtils> connectivityUtilsProvider;
      private Provider<LoggedInPresenter> loggedInPresenterProvider;
      private MembersInjector<LoggedInInjector> loggedInInjectorMembersInjector;
      private Provider<Flowable<MemberEntity>> activeMemberProvider;
      private Provider<PublishSubject<PremiumEvent>> premiumEventsProvider;
      private Provider<Observable<CircleEntity>> activeCircleProvider;
      private Provider<KokoV4NetworkApi> kokoV4NetworkApiProvider;
      private Provider<Flowable<PremiumStatus>> premiumStatusProvider;
      private Provider<PremiumStreams> premiumStreamsProvider;
      private Provider<PremiumManager> premiumManagerProvider;
      private Provider<SafetyApiClient> safetyApiClientProvider;
      private Provider<EmergencyContactUtil> emergencyContactUtilProvider;
      private Provider<Flowable<List<EmergencyContactEntity>>> emergencyContactsProvider;
      private Provider<CrimesUtil> crimesUtilProvider;
      private Provider<OffendersUtil> offendersUtilProvider;
      private Provider<Flowable<List<CrimesEntity.CrimeEntity>>> crimesProvider;
      private Provider<Flowable<List<OffenderEntity>>> offendersProvider;
      private Provider<CrashStatsUtil> crashStatsUtilProvider;
      private Provider<LoggedInController> loggedInControllerProvider;
      private Provider<CirclesDatabase> circlesDatabaseProvider;
      private Provider<MqttClient> mqttClientProvider;
      private Provider<RemoteApiClient> remoteApiClientProvider;
      private Provider<Life360Api> life360ApiProvider;
      private Provider<CirclesLocalStore> circlesLocalStoreProvider;
      private Provider<CirclesRemoteStore> circlesRemoteStoreProvider;
      private Provider<CirclesModelStore> circlesModelStoreProvider;
      private Provider<PlacesLocalStore> placesLocalStoreProvider;
      private Provider<PlacesRemoteStore> placesRemoteStoreProvider;
      private Provider<PlacesModelStore> placesModelStoreProvider;
      private Provider<CircleMembersStore> circleMembersStoreProvider;
      private Provider<MembersLocalStore> membersLocalStoreProvider;
      private Provider<MembersRemoteStore> membersRemoteStoreProvider;
      private Provider<MembersModelStore> membersModelStoreProvider;
      private Provider<CircleSettingLocalStore> circleSettingLocalStoreProvider;
      private Provider<CircleSettingRemoteStore> circleSettingRemoteStoreProvider;
      private Provider<CircleSettingModelStore> circleSettingModelStoreProvider;
      private Provider<PlaceAlertsLocalStore> placeAlertsLocalStoreProvider;
      private Provider<PlaceAlertsRemoteStore> placeAlertsRemoteStoreProvider;
      private Provider<PlaceAlertsModelStore> placeAlertsModelStoreProvider;
      private Provider<SafetyApiConfig> safetyApiConfigProvider;
      private Provider<EmergencyContactsRemoteStore> emergencyContactsRemoteStoreProvider;
    }
  }


  /**
   * The only way to obtain the application component. The app module is mandatory, and build
   * refuses to proceed without it.
   */
  public static final class Builder {
    private AppModule appModule;

    /**
     * Private so that instances come only through the component's own factory method.
     */
    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // Rejects null immediately with NullPointerException. A null module is caught at the call
      // site instead of surfacing later in build.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public RootComponentProvider build() {
      // Covers the case where appModule was never called. The message names the missing module
      // type by its canonical name.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // Every call to build creates a new AppComponent2 with its own set of providers. Instances
      // are not shared between two builds.
      return new AppComponent2(this);
    }
  }
}
