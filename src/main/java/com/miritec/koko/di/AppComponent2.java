package com.miritec.koko.di;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.MenuItem;
import androidx.recyclerview.widget.RecyclerView;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.google.maps.GeoApiContext;
import com.miritec.android.core.network.KokoV4NetworkApi;
import com.miritec.android.core.network.NetworkManager;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.mqtt.MqttClient;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.circlecodes.network.CircleCodeApiClient;
import com.miritec.inapppurchase.CreditCardBillingManager;
import com.miritec.inapppurchase.PremiumInAppBillingManager;
import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.koko.api.KokoPlatform;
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
import com.miritec.koko.edit_profile.ComponentFactory;
import com.miritec.koko.edit_profile.EditProfileComponent;
import com.miritec.koko.edit_profile.EditProfileInjector;
import com.miritec.koko.edit_profile.EditProfileModule2;
import com.miritec.koko.edit_profile.EditProfileModule;
import com.miritec.koko.edit_profile.EditProfileModule_MembersInjector;
import com.miritec.koko.edit_profile.EditProfilePresenter;
import com.miritec.koko.edit_profile.MenuItemSubjectFactory;
import com.miritec.koko.edit_profile.MenuItemsFactory;
import com.miritec.koko.edit_profile.PresenterFactory;
import com.miritec.koko.history.HistoryBuilder;
import com.miritec.koko.history.HistoryBuilder_Factory;
import com.miritec.koko.history.HistoryActionListener;
import com.miritec.koko.history.HistoryInteractor;
import com.miritec.koko.history.HistoryModule;
import com.miritec.koko.history.HistoryInteractorFactory;
import com.miritec.koko.history.HistoryPresenterFactory;
import com.miritec.koko.history.HistoryScreenPresenterFactory;
import com.miritec.koko.history.HistoryPresenter;
import com.miritec.koko.history.HistoryScreenPresenter;
import com.miritec.koko.history.HistoryView;
import com.miritec.koko.history.button.LaunchHistoryBinder;
import com.miritec.koko.history.button.LaunchHistoryBinderInjector;
import com.miritec.koko.history.button.LaunchHistoryBinder_MembersInjector;
import com.miritec.koko.history.button.LaunchHistoryInteractor;
import com.miritec.koko.history.button.LaunchHistoryModule;
import com.miritec.koko.history.button.LaunchHistoryModule_ProvideInteractorFactory;
import com.miritec.koko.history.button.LaunchHistoryModule_ProvidePresenterFactory;
import com.miritec.koko.history.button.LaunchHistoryPresenter;
import com.miritec.koko.logged_in.AccountStoreFactory;
import com.miritec.koko.logged_in.ActiveCircleIdObservableFactory;
import com.miritec.koko.logged_in.ActiveCircleObservableFactory;
import com.miritec.koko.logged_in.AppboyFactory;
import com.miritec.koko.logged_in.CircleSettingRemoteFactory;
import com.miritec.koko.logged_in.CircleSettingRepositoryFactory;
import com.miritec.koko.logged_in.CircleSettingStoreFactory;
import com.miritec.koko.logged_in.CircleStoreFactory2;
import com.miritec.koko.logged_in.CircleStoreFactory;
import com.miritec.koko.logged_in.CirclesFactory;
import com.miritec.koko.logged_in.CompositeRepositoryFactory;
import com.miritec.koko.logged_in.CompositeStoreFactory;
import com.miritec.koko.logged_in.CrashStatsLocalStoreFactory;
import com.miritec.koko.logged_in.CrashStatsModelStoreFactory;
import com.miritec.koko.logged_in.CrashStatsRemoteStoreFactory;
import com.miritec.koko.logged_in.CrashStatsUtilFactory;
import com.miritec.koko.logged_in.CrimesListFactory;
import com.miritec.koko.logged_in.CrimesLocalStoreFactory;
import com.miritec.koko.logged_in.CrimesModelStoreFactory;
import com.miritec.koko.logged_in.CrimesRemoteStoreFactory;
import com.miritec.koko.logged_in.CrimesUtilFactory;
import com.miritec.koko.logged_in.DriverReportLocalStoreFactory;
import com.miritec.koko.logged_in.DriverReportRemoteStoreFactory;
import com.miritec.koko.logged_in.DriverReportStoreFactory;
import com.miritec.koko.logged_in.EmergencyContactUtilFactory;
import com.miritec.koko.logged_in.EmergencyContactsFactory;
import com.miritec.koko.logged_in.EmergencyContactsLocalStoreFactory;
import com.miritec.koko.logged_in.EmergencyContactsRemoteStoreFactory;
import com.miritec.koko.logged_in.EmergencyContactsStoreFactory;
import com.miritec.koko.logged_in.FeatureFlagsFactory;
import com.miritec.koko.logged_in.KokoApiProvidesFactory;
import com.miritec.koko.logged_in.KokoApiServiceFactory;
import com.miritec.koko.logged_in.KokoComponentFactory;
import com.miritec.koko.logged_in.KokoUtilitiesFactory2;
import com.miritec.koko.logged_in.KokoUtilitiesFactory;
import com.miritec.koko.logged_in.KokoV4NetworkApiFactory;
import com.miritec.koko.logged_in.Life360ApiFactory;
import com.miritec.koko.logged_in.Life360RepositoryFactory;
import com.miritec.koko.logged_in.LoggedInComponent;
import com.miritec.koko.logged_in.LoggedInController2;
import com.miritec.koko.logged_in.LoggedInController;
import com.miritec.koko.logged_in.LoggedInControllerFactory;
import com.miritec.koko.logged_in.LoggedInDependenciesFactory;
import com.miritec.koko.logged_in.LoggedInHolder;
import com.miritec.koko.logged_in.LoggedInMembersInjector;
import com.miritec.koko.logged_in.LoggedInModule;
import com.miritec.koko.logged_in.MemberEntityListFactory;
import com.miritec.koko.logged_in.MembersObservableFactory;
import com.miritec.koko.logged_in.ModelStoreAccessorFactory;
import com.miritec.koko.logged_in.ModelStoreAggregateFactory;
import com.miritec.koko.logged_in.ModelStoreFactory;
import com.miritec.koko.logged_in.ModelStoreReaderFactory;
import com.miritec.koko.logged_in.ModelStoreWriterFactory;
import com.miritec.koko.logged_in.MqttClientFactory;
import com.miritec.koko.logged_in.MqttStoreFactory;
import com.miritec.koko.logged_in.NetworkStatusFactory;
import com.miritec.koko.logged_in.OffenderListFactory;
import com.miritec.koko.logged_in.OffendersLocalStoreFactory;
import com.miritec.koko.logged_in.OffendersModelStoreFactory;
import com.miritec.koko.logged_in.OffendersRemoteStoreFactory;
import com.miritec.koko.logged_in.OffendersUtilFactory;
import com.miritec.koko.logged_in.PlaceAlertsRemoteFactory;
import com.miritec.koko.logged_in.PlaceAlertsServiceFactory;
import com.miritec.koko.logged_in.PlaceAlertsStoreFactory;
import com.miritec.koko.logged_in.PlaceModelStoreFactory;
import com.miritec.koko.logged_in.PlaceStoreFactory;
import com.miritec.koko.logged_in.PlacesFactory;
import com.miritec.koko.logged_in.PlacesRemoteFactory;
import com.miritec.koko.logged_in.PlacesServiceFactory;
import com.miritec.koko.logged_in.PlacesStoreFactory;
import com.miritec.koko.logged_in.PremiumBillingManagerFactory;
import com.miritec.koko.logged_in.PremiumManagerFactory;
import com.miritec.koko.logged_in.PremiumStateObservableFactory;
import com.miritec.koko.logged_in.PremiumStateProcessorFactory;
import com.miritec.koko.logged_in.PremiumSubjectFactory;
import com.miritec.koko.logged_in.RemoteStoreFactory2;
import com.miritec.koko.logged_in.RemoteStoreFactory;
import com.miritec.koko.logged_in.SafetyApiFactory;
import com.miritec.koko.logged_in.SafetyClientFactory;
import com.miritec.koko.logged_in.SafetyRepositoryFactory;
import com.miritec.koko.logged_in.SessionStoreFactory;
import com.miritec.koko.logged_in.SettingsStoreFactory;
import com.miritec.koko.logged_in.SharedStateObservableFactory;
import com.miritec.koko.logged_in.UserIdFactory;
import com.miritec.koko.logged_in.onboarding.OnboardingComponent;
import com.miritec.koko.logged_in.onboarding.OnboardingInjector;
import com.miritec.koko.logged_in.onboarding.OnboardingInjectorMembersInjector;
import com.miritec.koko.logged_in.onboarding.OnboardingInteractor;
import com.miritec.koko.logged_in.onboarding.OnboardingInteractorFactory;
import com.miritec.koko.logged_in.onboarding.OnboardingModule;
import com.miritec.koko.logged_in.onboarding.OnboardingRouter;
import com.miritec.koko.logged_in.onboarding.OnboardingRouterFactory;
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
import com.miritec.koko.logged_out.LoginUtilFactory;
import com.miritec.koko.logged_out.SignUpUtilFactory;
import com.miritec.koko.logged_out.UserLookupUtilFactory;
import com.miritec.koko.logged_out.sign_in.SignInComponent;
import com.miritec.koko.logged_out.sign_in.SignInInjector;
import com.miritec.koko.logged_out.sign_in.SignInInjector_MembersInjector;
import com.miritec.koko.logged_out.sign_in.SignInInteractor;
import com.miritec.koko.logged_out.sign_in.SignInModule;
import com.miritec.koko.logged_out.sign_in.SignInInteractorFactory;
import com.miritec.koko.logged_out.sign_in.SignInNavigatorFactory;
import com.miritec.koko.logged_out.sign_in.SignInRouterFactory;
import com.miritec.koko.logged_out.sign_in.SignInRouter;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailBuilder;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailMembersInjector;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailComponent;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailInteractor;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailModule;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailInteractorFactory;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailPresenterFactory;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailRouterFactory;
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
import com.miritec.koko.logged_out.sign_in.phone.SignInPhoneListener;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhoneModule;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhoneModule_ProvideListenerFactory;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhoneModule_ProvidePresenterFactory;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhoneModule_ProvideRouterFactory;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhonePresenter;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhoneRouter;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationComponent;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationHolder;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationHolder_MembersInjector;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationInteractor;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationModule;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationInteractor_Factory;
import com.miritec.koko.logged_out.sign_in.phone_verification.ScreenActions_Factory;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationUtil_Factory;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationRouter_Factory;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationRouter;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodeComponent;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodeHolder;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodeHolder_MembersInjector;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodeInteractor;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodeModule;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodeInteractor_Factory;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodePresenter_Factory;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodeRouterFactory;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodePresenter;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodeRouter;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeComponent;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeInteractor;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeModule;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeInteractorFactory;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodePresenterFactory;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeRouterFactory;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodePresenter;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeRouter;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeScreen;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeScreen_MembersInjector;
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
import com.miritec.koko.love_note.LoveNoteHolder;
import com.miritec.koko.love_note.LoveNoteHolder_MembersInjector;
import com.miritec.koko.love_note.LoveNoteComponent;
import com.miritec.koko.love_note.LoveNoteInteractor;
import com.miritec.koko.love_note.LoveNoteModule;
import com.miritec.koko.love_note.LoveNoteModule_ProvideInteractorFactory;
import com.miritec.koko.love_note.LoveNoteModule_ProvideRouterFactory;
import com.miritec.koko.love_note.LoveNoteModule_ProvideScreenHandlerFactory;
import com.miritec.koko.love_note.LoveNoteRouter;
import com.miritec.koko.love_note.love_note_composer.ComposerController;
import com.miritec.koko.love_note.love_note_composer.ComposerControllerFactory;
import com.miritec.koko.love_note.love_note_composer.ComposerScreenPresenter;
import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerHolder;
import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerHolder_MembersInjector;
import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerComponent;
import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerModule;
import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerModule_ProvideMediatorFactory;
import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerModule_ProvidePresenterFactory;
import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerPresenter;
import com.miritec.koko.love_note.love_note_composer.PlaceListenerFactory;
import com.miritec.koko.love_note.love_note_composer.place_selector.PlaceSelectorComponent;
import com.miritec.koko.love_note.love_note_composer.place_selector.PlaceSelectorModule;
import com.miritec.koko.love_note.love_note_composer.view.ComposerHolder;
import com.miritec.koko.love_note.love_note_composer.view.ComposerHolder_MembersInjector;
import com.miritec.koko.love_note.love_note_composer.view.ComposerInjector;
import com.miritec.koko.love_note.love_note_composer.view.ComposerInteractor;
import com.miritec.koko.love_note.love_note_composer.view.ComposerModule;
import com.miritec.koko.love_note.love_note_composer.view.ComposerModule_ProvideInteractorFactory;
import com.miritec.koko.love_note.love_note_composer.view.ComposerModule_ProvidePresenterFactory;
import com.miritec.koko.love_note.love_note_composer.view.ComposerModule_ProvideRouterFactory;
import com.miritec.koko.love_note.love_note_composer.view.ComposerPresenter;
import com.miritec.koko.love_note.love_note_composer.view.ComposerRouter;
import com.miritec.koko.love_note.love_note_composer.view.PlaceSelectionListener;
import com.miritec.koko.love_note.love_note_composer.view.PlaceSelectorMvpView;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerBuilder;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerBuilder_MembersInjector;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerInjector;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerInteractor;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerModule;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerModule_ProvideInteractorFactory;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerModule_ProvidePresenterFactory;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerModule_ProvideRouterFactory;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerPresenter;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerRouter;
import com.miritec.koko.map.MapComponent2;
import com.miritec.koko.map.MapModule;
import com.miritec.koko.map.AvatarUtilsFactory;
import com.miritec.koko.map.BaseMapPresenterFactory;
import com.miritec.koko.map.MapPresenterFactory;
import com.miritec.koko.map.OptionsMapPresenterFactory;
import com.miritec.koko.map.MapPresenter;
import com.miritec.koko.map.MapComponent;
import com.miritec.koko.map.MapPresenter2;
import com.miritec.koko.map.MapView2;
import com.miritec.koko.map.MapMembersInjector;
import com.miritec.koko.map.OptionsMapPresenter;
import com.miritec.koko.map.map_with_options.MapRouter;
import com.miritec.koko.map.places.PlaceItemSource;
import com.miritec.koko.map.places.PlaceItemSourceFactory;
import com.miritec.koko.map_options.MapOptionsComponent;
import com.miritec.koko.map_options.MapOptionsInteractor;
import com.miritec.koko.map_options.MapOptionsModule;
import com.miritec.koko.map_options.MapOptionsModule_ProvidePresenterFactory;
import com.miritec.koko.map_options.MapOptionsModule_ProvideRouterFactory;
import com.miritec.koko.map_options.MapOptionsPresenter;
import com.miritec.koko.map_options.MapOptionsRouter;
import com.miritec.koko.map_options.MapOptionsScreen;
import com.miritec.koko.map_options.MapOptionsScreen_MembersInjector;
import com.miritec.koko.messaging.LaunchMessagingPresenter;
import com.miritec.koko.messaging.LaunchMessagingRouter;
import com.miritec.koko.messaging.MessagingComponent;
import com.miritec.koko.messaging.MessagingModule;
import com.miritec.koko.messaging.MessagingModule_ProvidePresenterFactory;
import com.miritec.koko.messaging.MessagingModule_ProvideRouterFactory;
import com.miritec.koko.messaging.MessagingViewFactory;
import com.miritec.koko.messaging.MessagingViewFactory_MembersInjector;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListInteractor;
import com.miritec.koko.places.add.AddPlaceComponent;
import com.miritec.koko.places.add.AddPlaceComponent_MembersInjector;
import com.miritec.koko.places.add.AddPlaceInteractor;
import com.miritec.koko.places.add.AddPlaceInteractorFactory;
import com.miritec.koko.places.add.AddPlaceModule;
import com.miritec.koko.places.add.AddPlaceNavigator;
import com.miritec.koko.places.add.AddPlaceNavigatorFactory;
import com.miritec.koko.places.add.AddPlaceNearbyFactory;
import com.miritec.koko.places.add.AddPlacePresenter;
import com.miritec.koko.places.add.AddPlacePresenterFactory;
import com.miritec.koko.places.add.AddPlaceSubcomponent;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapBuilder;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapBuilder_MembersInjector;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapComponent;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapInteractor;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapModule;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapModule_ProvideInteractorFactory;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapModule_ProvidePresenterFactory;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapModule_ProvideRouterFactory;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapPresenter;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapRouter;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapUi;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapView;
import com.miritec.koko.places.add.naming.PlaceNameComponent;
import com.miritec.koko.places.add.naming.PlaceNameComponent_MembersInjector;
import com.miritec.koko.places.add.naming.PlaceNameInjector;
import com.miritec.koko.places.add.naming.PlaceNameInteractor;
import com.miritec.koko.places.add.naming.PlaceNameModule;
import com.miritec.koko.places.add.naming.PlaceNameModule_ProvidePlaceNameInteractorFactory;
import com.miritec.koko.places.add.naming.PlaceNameModule_ProvidePlaceNamePresenterFactory;
import com.miritec.koko.places.add.naming.PlaceNameModule_ProvidePlaceNameRouterFactory;
import com.miritec.koko.places.add.naming.PlaceNameModule_ProvideSuggestionsPresenterFactory;
import com.miritec.koko.places.add.naming.PlaceNamePresenter;
import com.miritec.koko.places.add.naming.PlaceNameRouter;
import com.miritec.koko.places.add.naming.suggestions.PlaceNameSuggestionInjector;
import com.miritec.koko.places.add.naming.suggestions.PlaceNameSuggestionItem;
import com.miritec.koko.places.add.naming.suggestions.PlaceNameSuggestionMembersInjector;
import com.miritec.koko.places.add.nearby.NearbyPlaceLoader;
import com.miritec.koko.places.add.nearby.NearbyPlaceLoaderInjector;
import com.miritec.koko.places.add.nearby.NearbyPlaceLoaderMembersInjector;
import com.miritec.koko.places.add.nearby.NearbyPlacesModule;
import com.miritec.koko.places.add.nearby.NearbyPlacesModuleFactory;
import com.miritec.koko.places.add.nearby.SearchSessionHolder;
import com.miritec.koko.places.add.nearby.NearbyPlacesView;
import com.miritec.koko.places.add_home_fue.AddHomeFueComponent;
import com.miritec.koko.places.add_home_fue.AddHomeFueComponent_MembersInjector;
import com.miritec.koko.places.add_home_fue.AddHomeFueInjector;
import com.miritec.koko.places.add_home_fue.AddHomeFueModule;
import com.miritec.koko.places.add_home_fue.AddHomeFueModule_ProvideInteractorFactory;
import com.miritec.koko.places.add_home_fue.AddHomeFueModule_ProvidePresenterFactory;
import com.miritec.koko.places.add_home_fue.AddHomeFueModule_ProvideRouterFactory;
import com.miritec.koko.places.add_home_fue.AddHomeFuePresenter2;
import com.miritec.koko.places.add_home_fue.AddHomeFuePresenter;
import com.miritec.koko.places.add_home_fue.AddHomeFueRouter;
import com.miritec.koko.places.add_home_fue.AddHomeFueView;
import com.miritec.koko.places.add_home_fue.AddHomeFueView2;
import com.miritec.koko.places.checkin.CheckInInjector;
import com.miritec.koko.places.checkin.CheckInInjector_MembersInjector;
import com.miritec.koko.places.checkin.CheckInComponent;
import com.miritec.koko.places.checkin.CheckInInteractor;
import com.miritec.koko.places.checkin.CheckInModule;
import com.miritec.koko.places.checkin.CheckInModule_ProvideInteractorFactory;
import com.miritec.koko.places.checkin.CheckInModule_ProvidePresenterFactory;
import com.miritec.koko.places.checkin.CheckInModule_ProvideRouterFactory;
import com.miritec.koko.places.checkin.CheckInModule_ProvideSuggestionsFactory;
import com.miritec.koko.places.checkin.CheckInPresenter;
import com.miritec.koko.places.checkin.CheckInRouter;
import com.miritec.koko.places.checkin.suggestions.CheckInSuggestionInjector;
import com.miritec.koko.places.checkin.suggestions.CheckInSuggestionInjector_MembersInjector;
import com.miritec.koko.places.checkin.suggestions.CheckInSuggestionScreen;
import com.miritec.koko.places.home.PlacesHomeComponent;
import com.miritec.koko.places.home.PlacesHomeInteractor;
import com.miritec.koko.places.home.PlacesHomeProviderModule;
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
import com.miritec.koko.premium.CirclePremiumState;
import com.miritec.koko.premium.PlaceAlertLimits;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.premium.credit_card.CreditCardInjectable;
import com.miritec.koko.premium.credit_card.CreditCardInjector;
import com.miritec.koko.premium.credit_card.CreditCardInjector_MembersInjector;
import com.miritec.koko.premium.credit_card.CreditCardRouterFactory;
import com.miritec.koko.premium.credit_card.PremiumCreditCardInteractor;
import com.miritec.koko.premium.credit_card.PremiumCreditCardModule;
import com.miritec.koko.premium.credit_card.PremiumCreditCardModule_ProvideBillingManagerFactory;
import com.miritec.koko.premium.credit_card.PremiumCreditCardModule_ProvideInteractorFactory;
import com.miritec.koko.premium.credit_card.PremiumCreditCardModule_ProvidePresenterFactory;
import com.miritec.koko.premium.credit_card.CreditCardPresenter;
import com.miritec.koko.premium.credit_card.CreditCardRouter;
import com.miritec.koko.premium.injection.PremiumRouter;
import com.miritec.koko.premium.injection.PremiumRouterFactory;
import com.miritec.koko.premium.injection.PremiumRouterHost;
import com.miritec.koko.premium.injection.PremiumRouterHost_MembersInjector;
import com.miritec.koko.premium.injection.PremiumComponent;
import com.miritec.koko.premium.injection.PremiumModule;
import com.miritec.koko.reset.FeatureInjector;
import com.miritec.koko.reset.FeatureModule;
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
import com.miritec.koko.root.RootPresenter.SessionSwitcher;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.safety.crime_offender_report.CrimeMarkerSource;
import com.miritec.koko.safety.crime_offender_report.CrimeMarkerSourceFactory;
import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportBuilder;
import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportBuilderMembersInjector;
import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportComponent;
import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportInteractor;
import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportModule;
import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportPresenter;
import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportRouter;
import com.miritec.koko.safety.crime_offender_report.OffenderMapDataSource;
import com.miritec.koko.safety.crime_offender_report.OffenderMapDataSourceFactory;
import com.miritec.koko.safety.crime_offender_report.injection.AvatarBitmapBuilderFactory;
import com.miritec.koko.safety.crime_offender_report.injection.BitmapOptionsFactory;
import com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderMapController;
import com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderMapControllerFactory;
import com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderMapLayer;
import com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderMapLayerFactory;
import com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderPresenter;
import com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderPresenterFactory;
import com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderReportModuleMembersInjector;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerInjector;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerModule_MembersInjector;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerComponent;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerInteractor;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerInteractorFactory;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerModule;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerPresenter;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerPresenterFactory;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerRouter;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerRouterFactory;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsComponent;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsInjector;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsInjectorMembersInjector;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsInteractor;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsInteractorFactory;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsModule;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsNavigatorFactory;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsRouter;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsRouterFactory;
import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactComponent;
import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactInjector;
import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactInjector_MembersInjector;
import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactModule;
import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactModule_ProvideInteractorFactory;
import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactModule_ProvideMenuItemObservableFactory;
import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactModule_ProvideMenuItemSubjectFactory;
import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactModule_ProvideRouterFactory;
import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactModule_ProvideViewPresenterFactory;
import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactPresenter;
import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactRouter;
import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactViewPresenter;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFueInjector;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFueInjector_MembersInjector;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFueInteractor;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFueModule;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFueModule_ProvideInteractorFactory;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFueModule_ProvidePresenterFactory;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFueModule_ProvideWorkflowFactory;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFuePresenter2;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFuePresenter;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFueSubcomponent;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsFueInteractorFactory;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListComponent;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListInteractor;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListInteractorFactory;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListMembersInjector;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListModule;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListPresenter2;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListPresenter;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListPresenterFactory;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListSubcomponent;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list.ContactsListBuilder;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list.ContactsListComponent;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list.ContactsListController;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list.ContactsListControllerFactory;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list.ContactsListInjector;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list.ContactsListInjector_MembersInjector;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailBuilder;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailBuilder_MembersInjector;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailInjector;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailInteractor;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailInteractorFactory;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailModule;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailPresenter;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailPresenterFactory;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailRouter;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailRouterFactory;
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
import com.miritec.koko.settings.alerts.AlertsComponent;
import com.miritec.koko.settings.alerts.AlertsModule;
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
import com.miritec.koko.settings.circle.CircleSettingsComponent;
import com.miritec.koko.settings.circle.CircleSettingsInjector;
import com.miritec.koko.settings.circle.CircleSettingsInjectorMembersInjector;
import com.miritec.koko.settings.circle.CircleSettingsModule;
import com.miritec.koko.settings.circle.CircleSettingsRouter;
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
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DCMComponent;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DCMInjector;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DCMInjector_MembersInjector;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DCMModule;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DCMModule_ProvideMenuItemObservableFactory;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DCMModule_ProvideMenuItemSubjectFactory;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DCMModule_ProvidePresenterFactory;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DCMModule_ProvideScreenPresenterFactory;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DCMModule_ProvideViewPresenterFactory;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DCMPresenter;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DCMScreenPresenter;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DCMViewPresenter;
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
import com.miritec.koko.settings.circle.CircleSettingsModuleRouterFactory;
import com.miritec.koko.settings.circle.CircleSettingsModuleSubjectFactory;
import com.miritec.koko.settings.delete_account.DeleteAccountBuilder;
import com.miritec.koko.settings.delete_account.DeleteAccountBuilder_MembersInjector;
import com.miritec.koko.settings.delete_account.DeleteAccountComponent;
import com.miritec.koko.settings.delete_account.DeleteAccountModule;
import com.miritec.koko.settings.delete_account.DeleteAccountModule_ProvidePresenterFactory;
import com.miritec.koko.settings.delete_account.DeleteAccountModule_ProvideRouterFactory;
import com.miritec.koko.settings.delete_account.DeleteAccountPresenter;
import com.miritec.koko.settings.delete_account.DeleteAccountRouter;
import com.miritec.koko.settings.drive_detection.DriveDetectionComponent;
import com.miritec.koko.settings.drive_detection.DriveDetectionController;
import com.miritec.koko.settings.drive_detection.DriveDetectionModule;
import com.miritec.koko.settings.drive_detection.DriveDetectionModuleProvideControllerFactory;
import com.miritec.koko.settings.drive_detection.DriveDetectionModuleProvideViewModelFactory;
import com.miritec.koko.settings.drive_detection.DriveDetectionScreen;
import com.miritec.koko.settings.drive_detection.DriveDetectionScreenMembersInjector;
import com.miritec.koko.settings.drive_detection.DriveDetectionViewModel;
import com.miritec.koko.settings.drive_detection.drive_detection_list.DriveDetectionListComponent;
import com.miritec.koko.settings.drive_detection.drive_detection_list.DriveDetectionListController;
import com.miritec.koko.settings.drive_detection.drive_detection_list.DriveDetectionListModule;
import com.miritec.koko.settings.drive_detection.drive_detection_list.DriveDetectionListModuleProvideControllerFactory;
import com.miritec.koko.settings.drive_detection.drive_detection_list.DriveDetectionListModuleProvidePresenterFactory;
import com.miritec.koko.settings.drive_detection.drive_detection_list.DriveDetectionListPresenter;
import com.miritec.koko.settings.drive_detection.drive_detection_list.DriveDetectionListScreen;
import com.miritec.koko.settings.drive_detection.drive_detection_list.DriveDetectionListScreenMembersInjector;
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
import com.miritec.koko.settings.home.HomeComponent_MembersInjector;
import com.miritec.koko.settings.home.HomeInteractor;
import com.miritec.koko.settings.home.HomeInteractorFactory;
import com.miritec.koko.settings.home.HomeModule;
import com.miritec.koko.settings.home.HomeRouter;
import com.miritec.koko.settings.home.HomeRouterFactory;
import com.miritec.koko.settings.home.HomeSubcomponent;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderBuilder;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderBuilderInjector;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderBuilder_MembersInjector;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderInteractor;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderModule;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderModule_ProvideInteractorFactory;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderModule_ProvidePresenterFactory;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderModule_ProvideRouterFactory;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderPresenter;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderRouter;
import com.miritec.koko.settings.home.setting_list.SettingListInjectable;
import com.miritec.koko.settings.home.setting_list.SettingListModule;
import com.miritec.koko.settings.location_sharing.LocationSharingComponent;
import com.miritec.koko.settings.location_sharing.LocationSharingInjector;
import com.miritec.koko.settings.location_sharing.LocationSharingInjector_MembersInjector;
import com.miritec.koko.settings.location_sharing.LocationSharingInteractor;
import com.miritec.koko.settings.location_sharing.LocationSharingInteractorFactory;
import com.miritec.koko.settings.location_sharing.LocationSharingModule;
import com.miritec.koko.settings.location_sharing.LocationSharingPresenter;
import com.miritec.koko.settings.location_sharing.LocationSharingPresenterFactory;
import com.miritec.koko.settings.location_sharing.LocationSharingRouter;
import com.miritec.koko.settings.location_sharing.LocationSharingRouterFactory;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListComponent;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListInjector;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListInjector_MembersInjector;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListInteractor;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListModule;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListPresenter;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListPresentersFactory;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInjector;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInjectorMembers;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInjectorMembersInjector;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsModule;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsPresenterFactory;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsRouter;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseComponent;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseInjector_MembersInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseInteractor;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseModule;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseModule_ProvideInteractorFactory;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseModule_ProvidePresenterFactory;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseModule_ProvideScreenFactory;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchasePresenter;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseScreen;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits.BenefitsInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits.BenefitsInjectorComponent;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits.BenefitsInjectorMembersInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits.BenefitsModule;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits.BenefitsModule_ProvidePresenterFactory;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits.BenefitsController;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card.BenefitsCardComponent;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card.BenefitsCardInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card.BenefitsCardInjector_MembersInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card.BenefitsCardModule;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card.BenefitsCardModule_ProvideRouterFactory;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card.BenefitsCardRouter;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list.BenefitsListComponent;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list.BenefitsListInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list.BenefitsListInjector_MembersInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list.BenefitsListModule;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list.BenefitsListModule_ProvideRouterFactory;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list.BenefitsListRouter;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller.CallerInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller.CallerInjectorComponent;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller.CallerInjectorMembersInjector;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller.CallerModule;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller.CallerModule_ProvidePresenterFactory;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller.CallerScreenController;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PrePurchaseInteractorFactory;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PrePurchasePresenter;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PrePurchasePresenterFactory;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PrePurchaseRouter;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PrePurchaseRouterFactory;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseBuilder_Factory;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseBuilder;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseMembersInjector;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseModule;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchasePresenter;
import com.miritec.koko.settings.premium_benefits.premium_screen.PremiumScreenComponent;
import com.miritec.koko.settings.premium_benefits.premium_screen.PremiumScreenComponent_MembersInjector;
import com.miritec.koko.settings.premium_benefits.premium_screen.PremiumScreenInteractor;
import com.miritec.koko.settings.premium_benefits.premium_screen.PremiumScreenModule_ProvideControllerFactory;
import com.miritec.koko.settings.premium_benefits.premium_screen.PremiumScreenModule_ProvideInteractorFactory;
import com.miritec.koko.settings.premium_benefits.premium_screen.PremiumScreenModule_ProvidePresenterFactory;
import com.miritec.koko.settings.premium_benefits.premium_screen.PremiumScreenPresenter;
import com.miritec.koko.settings.premium_benefits.premium_screen.PremiumScreenRouter;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.koko.tab.member.MemberPresenter;
import com.miritec.koko.tab.member.MemberRouter;
import com.miritec.koko.tab.member.MemberTabBuilder;
import com.miritec.koko.tab.member.MemberTabModule;
import com.miritec.koko.tab.member.MemberTabSubcomponent;
import com.miritec.koko.tab.places.PlacesTabBuilder;
import com.miritec.koko.tab.places.PlacesTabBuilder_MembersInjector;
import com.miritec.koko.tab.places.PlacesTabComponent;
import com.miritec.koko.tab.places.PlacesTabController;
import com.miritec.koko.tab.places.PlacesTabModule;
import com.miritec.koko.tab.places.PlacesTabModule_ProvideControllerFactory;
import com.miritec.koko.tab.places.PlacesTabModule_ProvideRouterFactory;
import com.miritec.koko.tab.places.PlacesTabRouter;
import com.miritec.koko.tab.safety.SafetyTabComponent;
import com.miritec.koko.tab.safety.SafetyTabModule;
import com.miritec.koko.tab.safety.SafetyTabPresenter;
import com.miritec.koko.tab.settings.SettingsTabBuilder;
import com.miritec.koko.tab.settings.SettingsTabController;
import com.miritec.koko.tab.settings.SettingsTabControllerFactory;
import com.miritec.koko.tab.settings.SettingsTabInteractor;
import com.miritec.koko.tab.settings.SettingsTabMembersInjector;
import com.miritec.koko.tab.settings.SettingsTabModule;
import com.miritec.koko.tab.settings.SettingsTabPresenter;
import com.miritec.koko.tab.settings.SettingsTabPresenterFactory;
import com.miritec.koko.tab.settings.SettingsTabSubcomponent;
import com.miritec.koko.tabbar.TabBarBuilder;
import com.miritec.koko.tabbar.TabBarBuilder_MembersInjector;
import com.miritec.koko.tabbar.TabBarComponent;
import com.miritec.koko.tabbar.TabBarModule;
import com.miritec.koko.tabbar.TabBarModule_ProvidePresenterFactory;
import com.miritec.koko.tabbar.TabBarPresenter2;
import com.miritec.koko.tabbar.TabBarPresenter;
import com.miritec.koko.tabbar.TabBarRouter;
import com.miritec.koko.tabbar.TabBarRouterFactory;
import com.miritec.koko.utilities.AnswersAdRepository;
import com.miritec.koko.utilities.AppboyUserAttributesUpdater;
import com.miritec.android.shared.utils.ConnectivityUtils;
import com.miritec.koko.utilities.DriveAnalysisManager;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.koko.utilities.SelectionListener;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.koko.webview.WebViewComponent;
import com.miritec.koko.webview.WebViewInjector;
import com.miritec.koko.webview.WebViewModule_MembersInjector;
import com.miritec.koko.webview.WebViewInteractor;
import com.miritec.koko.webview.WebViewModule;
import com.miritec.koko.webview.WebViewModule_ProvideInteractorFactory;
import com.miritec.koko.webview.WebViewModule_ProvidePresenterFactory;
import com.miritec.koko.webview.WebViewModule_ProvideRouterFactory;
import com.miritec.koko.webview.WebViewPresenter;
import com.miritec.koko.webview.WebViewRouter;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.BitmapRenderer;
import com.miritec.kokocore.utils.LaunchTimer;
import com.miritec.model_store.ModelStore;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.base.remotestore.RemoteApiClient;
import com.miritec.model_store.circle.CircleRealmStore;
import com.miritec.model_store.circle.CircleStore;
import com.miritec.model_store.circle_setting_store.CircleSettingLocalStore;
import com.miritec.model_store.circle_setting_store.CircleSettingRemoteStore;
import com.miritec.model_store.driver_report_store.DriveReportRemoteStore;
import com.miritec.model_store.driver_report_store.DriveReportStore2;
import com.miritec.model_store.driver_report_store.DriveReportStore;
import com.miritec.model_store.member.MemberListCache;
import com.miritec.model_store.member.MemberProcessorCache;
import com.miritec.model_store.member.MemberRealmStore;
import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.member.MqttMemberStore;
import com.miritec.model_store.places.PlacesRemoteStore;
import com.miritec.model_store.repository.CircleRepository;
import com.miritec.model_store.repository.CircleSettingFetcher;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.model_store.repository.PlaceRepository;
import com.miritec.model_store.repository.ReverseGeocodeRepository;
import com.miritec.onboarding.api.OnboardingApiClient;
import com.miritec.onboarding.util.LoginUtil;
import com.miritec.onboarding.util.PhoneVerificationUtil;
import com.miritec.onboarding.util.SignUpUtil;
import com.miritec.onboarding.util.UserLookupUtil;
import com.miritec.safety.api.SafetyApi;
import com.miritec.safety.api.SafetyNetworkApi;
import com.miritec.safety.api.SafetyRemoteStore;
import com.miritec.safety.model_store.crash_stats.CrashStatsLocalStore;
import com.miritec.safety.model_store.crash_stats.CrashStatsModelStore;
import com.miritec.safety.model_store.crash_stats.CrashStatsRemoteStore;
import com.miritec.safety.model_store.crimes.CrimesEntity;
import com.miritec.safety.model_store.crimes.CrimesLocalStore;
import com.miritec.safety.model_store.crimes.CrimesModelStore;
import com.miritec.safety.model_store.crimes.CrimesRemoteStore;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactEntity;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactsLocalStore;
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
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.subjects.PublishSubject;
import java.util.List;
import java.util.Queue;
import javax.inject.Provider;



/**
 * Top of the component tree. It holds the providers built from one AppModule, and every nested
 * component reads them through AppComponent2.this, so all components created from one instance
 * share these provider objects.
 */
public final class AppComponent2 implements RootComponentProvider {
  private Provider<Scheduler> ioScheduler;

  private Provider<Scheduler> mainScheduler;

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
    this.ioScheduler = DoubleCheck.provider(ProvideSubscribeSchedulerFactory.create(builder.appModule));

    this.mainScheduler = DoubleCheck.provider(ProvideObserveSchedulerFactory.create(builder.appModule));

    this.context = DoubleCheck.provider(ProvideContextFactory.create(builder.appModule));

    this.application = DoubleCheck.provider(ProvideApplicationFactory.create(builder.appModule));

    // Takes the context provider, so it must stay after the context assignment above.
    this.geoApiContext =
        DoubleCheck.provider(ProvideGeoApiContextFactory.create(builder.appModule, context));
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
    public RootComponentProvider build() {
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
    private Provider<RootPresenter.SessionSwitcher> rootCallbackProvider;
    private Provider<Activity> activityProvider;
    private Provider<DriveAnalysisManager> dialogUtilProvider;
    private Provider<AppboyInAppMessageManager> appboyManagerProvider;
    private Provider<SelectionListener> selectionListenerProvider;
    private Provider<LaunchTimer> launchTimerProvider;
    private MembersInjector<RootHelper> rootHelperMembersInjector;
    private Provider<RootPresenter> rootPresenterProvider;
    private Provider<InAppMessenger> inAppMessengerProvider;
    private Provider<PublishSubject<ActivityEvent>> activityEventsProvider;
    private Provider<ShakeFeedbackManager> shakeFeedbackManagerProvider;
    private Provider<AnalyticsTracker> analyticsTrackerProvider;
    private Provider<EventBus> core360ClientProvider;
    private Provider<RootRouter> rootRouterProvider;
    private Provider<RootPresenter.SessionSwitcher> sessionSwitcherProvider;
    private Provider<AppboyInAppMessageManager> appboyInAppMessageManagerProvider;
    private Provider<DriveAnalysisManager> driveAnalysisManagerProvider;
    private Provider<EventBus> provideBusProvider;
    private Provider<RootRouter> rootRouter;
    private final com.miritec.koko.root.RootModule module;
    private Provider<EventBus> eventBus;
    private Provider<InAppMessenger> inAppMessenger;
    private MembersInjector<RootHelper> rootHelperInjector;
    private Provider<AnalyticsTracker> analyticsTracker;
    private Provider<ShakeFeedbackManager> shakeFeedbackManager;
    private Provider<SelectionListener> selectionListener;

    /**
     * The module is checked for null before initialize() runs. Both injectors therefore exist
     * before any inject method can be called.
     */
    private RootComponentImpl(RootModule rootModule) {
      this.rootModule = Preconditions.checkNotNull(rootModule);
      this.module = rootModule;
      initialize();
    }

    /**
     * rootNavigator takes nine providers, and every one of them is assigned above it.
     * activityHandler needs rootNavigator, so it comes last. The nested sign-up interactor reads
     * activityHandler, which is already set by the time any child component can be created.
     */
    private void initialize() {
      this.rootPresenter =
          DoubleCheck.provider(
              ProvideLoggedInOutFactory.create(
                  rootModule,
                  AppComponent2.this.application,
                  AppComponent2.this.context));

      // core360Client and kokoUtils feed both the session store and the root presenter, so they
      // are assigned before either of them.
      this.core360Client = DoubleCheck.provider(ProvideCore360ManagerFactory.create(rootModule));

      this.kokoUtils = DoubleCheck.provider(ProvideTrackerFactory.create(rootModule, AppComponent2.this.context));

      // Needs core360Client and kokoUtils, both assigned just above.
      this.appSettings =
          DoubleCheck.provider(
              ProvideSessionStoreFactory.create(
                  rootModule, AppComponent2.this.context, core360Client, kokoUtils));

      this.activityEvents =
          DoubleCheck.provider(ProvideActivityEventSubjectFactory.create(rootModule));

      this.dateUtils =
          DoubleCheck.provider(ProvideProgressHelperFactory.create(rootModule, AppComponent2.this.context));

      // Any new dependency of the root presenter has to be assigned above this point, or the
      // factory captures null.
      this.rootNavigator =
          DoubleCheck.provider(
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
          DoubleCheck.provider(ProvideSpinnerControllerFactory.create(rootModule, kokoUtils));

      this.utilities =
          DoubleCheck.provider(ProvideRepositoryFactory.create(rootModule, AppComponent2.this.context));

      // Reuses the same kokoUtils provider that the session store and the root presenter use,
      // along with the two providers assigned just above.
      this.rootActivityMembersInjector =
          RootActivityMembersInjector.create(kokoUtils, connectivityUtils, utilities);

      this.appboyManager =
          DoubleCheck.provider(ProvideInAppMessageManagerFactory.create(rootModule));

      this.dialogUtil =
          DoubleCheck.provider(ProvidePrefsHelperFactory.create(rootModule, AppComponent2.this.context));

      this.activity =
          DoubleCheck.provider(ProvideActivityFactory.create(rootModule));

      // Must follow rootNavigator, because the SessionSwitcher is derived from it.
      this.activityHandler =
          DoubleCheck.provider(ProvideSessionSwitcherFactory.create(rootModule, rootNavigator));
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

      private Provider<Observable<NetworkManager.Status>> networkStatusStream;

      private Provider<RemoteApiClient> remoteStore;

      private Provider<LoggedOutRouter> loggedOutPresenter;

      private Provider<LoggedOutInteractor> loggedOutInteractor;

      private Provider<SignUpUtil> signUpUtil;

      private MembersInjector<LoggedOutInjector> loggedOutViewInjector;
    private Provider<LoggedOutInteractor.ScreenListener> loggedOutListenerProvider;
    private Provider<LoginUtil> prefStoreProvider;
    private Provider<UserLookupUtil> userLookupUtilProvider;
    private Provider<OnboardingApiClient> onboardingApiClientProvider;
    private MembersInjector<LoggedOutInjector> loggedOutInjectorMembersInjector;
    private Provider<LoggedOutInteractor> loggedOutInteractorProvider;
    private Provider<Observable<NetworkManager.Status>> networkStatusProvider;
    private Provider<RemoteApiClient> remoteApiClientProvider;
    private Provider<LoggedOutRouter> loggedOutPresenterProvider;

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
            DoubleCheck.provider(
                LoggedOutRouterFactory.create(
                    loggedOutModule,
                    AppComponent2.this.application));

        this.remoteStore =
            DoubleCheck.provider(
                LoggedOutModule_ProvideRemoteStoreFactory.create(
                    loggedOutModule,
                    AppComponent2.this.context));

        // Derived from remoteStore, so it must stay after it.
        this.networkStatusStream =
            DoubleCheck.provider(
                LoggedOutModule_ProvideNetworkStatusFactory.create(
                    loggedOutModule,
                    remoteStore));

        // Needs the router and the network status stream assigned above, plus both app-level
        // schedulers.
        this.loggedOutInteractor =
            DoubleCheck.provider(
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
            DoubleCheck.provider(
                LoggedOutModule_ProvideOnboardingApiFactory.create(
                    loggedOutModule,
                    AppComponent2.this.context));

        this.onboardingUtil =
            DoubleCheck.provider(UserLookupUtilFactory.create(loggedOutModule, onboardingApi));

        this.onboardingPrefs =
            DoubleCheck.provider(LoginUtilFactory.create(loggedOutModule, onboardingApi));

        // The ScreenListener is derived from loggedOutInteractor. The sign-up interactor later
        // takes this provider.
        this.loggedOutInteractorFactory =
            DoubleCheck.provider(LoggedOutModule_ProvideScreenListenerFactory.create(loggedOutModule, loggedOutInteractor));

        this.signUpUtil =
            DoubleCheck.provider(SignUpUtilFactory.create(loggedOutModule, onboardingApi));
      }

      @Override public void inject(LoggedOutInjector injector) {
        loggedOutViewInjector.injectMembers(injector);
      }

      @Override
      public SignInComponent signInComponent(SignInModule signInModule) {
        return new SignInComponentImpl(signInModule);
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
              DoubleCheck.provider(SignUpNavigatorFactory.create(signUpModule, AppComponent2.this.application));

          // Takes ten providers from all four levels, including RootComponentImpl's
          // activityHandler and core360Client.
          this.interactor =
              DoubleCheck.provider(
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
          this.screenListener = DoubleCheck.provider(ScreenListenerFactory.create(signUpModule, interactor));
        }

        @Override public void inject(SignUpInjectTarget injector) {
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
            this.presenter = DoubleCheck.provider(SignUpEmailModule_ProvidePresenterFactory.create(module));

            // Combines app-level schedulers and application with the sibling presenter and the
            // parent's screenListener.
            this.router =
                DoubleCheck.provider(
                    SignUpEmailModule_ProvideRouterFactory.create(
                        module,
                        AppComponent2.this.application,
                        AppComponent2.this.ioScheduler,
                        AppComponent2.this.mainScheduler,
                        presenter,
                        screenListener));

            this.interactor = DoubleCheck.provider(SignUpEmailModule_ProvideInteractorFactory.create(module));

            this.injector =
                SignUpEmailMembersInjector.create(
                    router,
                    presenter,
                    interactor);
          }

          @Override public void inject(SignUpEmailBuilder builder) {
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
            this.presenter = DoubleCheck.provider(SignUpNamePresenter_Factory.create(module));

            // Needs the presenter assigned above, the parent's screenListener and the root-level
            // activityEvents.
            this.router =
                DoubleCheck.provider(
                    SignUpNameRouter_Factory.create(
                        module,
                        AppComponent2.this.application,
                        AppComponent2.this.ioScheduler,
                        AppComponent2.this.mainScheduler,
                        presenter,
                        screenListener,
                        activityEvents));

            this.interactor = DoubleCheck.provider(SignUpNameInteractor_Factory.create(module));

            this.injector =
                SignUpNameComponent_MembersInjector.create(
                    router,
                    presenter,
                    interactor);
          }

          @Override public void inject(SignUpNameComponent builder) {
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
            this.presenter = DoubleCheck.provider(SignUpPasswordModule_ProvidePresenterFactory.create(module));

            this.router =
                DoubleCheck.provider(
                    SignUpPasswordModule_ProvideRouterFactory.create(
                        module,
                        AppComponent2.this.application,
                        AppComponent2.this.ioScheduler,
                        AppComponent2.this.mainScheduler,
                        presenter,
                        screenListener));

            this.interactor = DoubleCheck.provider(SignUpPasswordModule_ProvideInteractorFactory.create(module));

            this.injector =
                SignUpPasswordBuilder_MembersInjector.create(
                    router,
                    presenter,
                    interactor);
          }

          @Override
          public void inject(SignUpPasswordBuilder builder) {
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
            this.presenter = DoubleCheck.provider(SignUpPhonePresenterFactory.create(module));

            this.router =
                DoubleCheck.provider(
                    SignUpPhoneRouterFactory.create(
                        module,
                        AppComponent2.this.application,
                        AppComponent2.this.ioScheduler,
                        AppComponent2.this.mainScheduler,
                        presenter,
                        screenListener));

            this.interactor = DoubleCheck.provider(SignUpPhoneInteractorFactory.create(module));

            this.injector =
                SignUpPhoneBuilderMembersInjector.create(
                    router,
                    presenter,
                    interactor);
          }

          @Override public void inject(SignUpPhoneBuilder builder) {
            injector.injectMembers(builder);
          }
        }
      }
    
      /**
       * Sign-in scope. Its presenter, interactor and listener are single instances per
       * SignInComponentImpl because each is wrapped in DoubleCheck. Separate calls that create
       * this component do not share them.
       */
      
      private final class SignInComponentImpl
          implements SignInComponent {
        private Provider<SignInRouter> signInPresenterProvider;

        private Provider<SignInInteractor> signInInteractorProvider;

        private MembersInjector<SignInInjector> signInInjectorMembersInjector;

        private Provider<SignInInteractor.Navigator> signInListenerProvider;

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
              DoubleCheck.provider(SignInRouterFactory.create(module, application));
          // The interactor depends on providers from three levels: its own presenter, the
          // logged-out scope's lookup util, pref store and listener, and the root callback. All of
          // them are read through the outer-instance qualifiers, so those outer fields must
          // already be set when this component is created.
          this.signInInteractorProvider =
              DoubleCheck.provider(
                  SignInInteractorFactory.create(
                      module,
                      ioScheduler,
                      mainScheduler,
                      signInPresenterProvider,
                      LoggedOutComponentImpl.this.onboardingUtil,
                      LoggedOutComponentImpl.this.onboardingPrefs,
                      LoggedOutComponentImpl.this.loggedOutInteractorFactory,
                      RootComponentImpl.this.activityHandler,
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
                  SignInNavigatorFactory.create(module, signInInteractorProvider));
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
        public SignInEmailComponent buildFeatureComponent(SignInEmailModule module) {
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
                DoubleCheck.provider(SignInEmailPresenterFactory.create(module));
            // Each sign-in screen reports back through the shared sign-in listener. That listener
            // resolves to the one SignInInteractor of the enclosing component, whichever screen
            // instance is active.
            this.signInEmailRouterProvider =
                DoubleCheck.provider(
                    SignInEmailRouterFactory.create(
                        module,
                        application,
                        ioScheduler,
                        mainScheduler,
                        signInEmailPresenterProvider,
                        SignInComponentImpl.this.signInListenerProvider));
            this.signInEmailInteractorProvider =
                DoubleCheck.provider(SignInEmailInteractorFactory.create(module));
            // Assigned after the interactor, presenter and router providers so that none of them
            // is captured as null.
            this.signInEmailBuilderMembersInjector =
                SignInEmailMembersInjector.create(
                    signInEmailRouterProvider, signInEmailPresenterProvider, signInEmailInteractorProvider);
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
        public SignInPasswordComponent buildFeatureComponent(SignInPasswordModule module) {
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
            this.signInPasswordRouterProvider =
                DoubleCheck.provider(
                    SignInPasswordModule_ProvideRouterFactory.create(
                        module,
                        application,
                        ioScheduler,
                        mainScheduler,
                        signInPasswordPresenterProvider,
                        SignInComponentImpl.this.signInListenerProvider));
            this.signInPasswordInteractorProvider =
                DoubleCheck.provider(SignInPasswordModule_ProvideInteractorFactory.create(module));
            this.signInPasswordBuilderMembersInjector =
                SignInPasswordBuilder_MembersInjector.create(
                    signInPasswordRouterProvider,
                    signInPasswordPresenterProvider,
                    signInPasswordInteractorProvider);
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
        public SignInPhoneComponent buildFeatureComponent(SignInPhoneModule module) {
          return new SignInPhoneComponentImpl(module);
        }

        private final class SignInPhoneComponentImpl
            implements SignInPhoneComponent {
          private Provider<SignInPhonePresenter> signInPhonePresenterProvider;

          private Provider<SignInPhoneListener> signInPhoneInteractorProvider;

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
            this.signInPhoneRouterProvider =
                DoubleCheck.provider(
                    SignInPhoneModule_ProvideRouterFactory.create(
                        module,
                        application,
                        ioScheduler,
                        mainScheduler,
                        signInPhonePresenterProvider,
                        SignInComponentImpl.this.signInListenerProvider));
            this.signInPhoneInteractorProvider =
                DoubleCheck.provider(SignInPhoneModule_ProvideListenerFactory.create(module));
            this.signInPhoneBuilderMembersInjector =
                SignInPhoneBuilder_MembersInjector.create(
                    signInPhoneRouterProvider, signInPhonePresenterProvider, signInPhoneInteractorProvider);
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
          private Provider<PhoneVerificationRouter> phoneVerificationPresenterProvider;

          private Provider<PhoneVerificationUtil> phoneVerificationUtilProvider;

          private Provider<PhoneVerificationInteractor> phoneVerificationInteractorProvider;

          private MembersInjector<PhoneVerificationHolder> phoneVerificationHolderMembersInjector;

          private Provider<PhoneVerificationInteractor.ScreenActions> phoneVerificationListenerProvider;

          private final PhoneVerificationModule module;

          private PhoneVerificationComponentImpl(PhoneVerificationModule module) {
            this.module = Preconditions.checkNotNull(module);
            initialize();
          }

          @SuppressWarnings("unchecked")
          private void initialize() {
            this.phoneVerificationPresenterProvider =
                DoubleCheck.provider(
                    PhoneVerificationRouter_Factory.create(module, application));
            // The util is assigned before the interactor because the interactor factory captures
            // it. The enter-code and send-code children also read it, and DoubleCheck makes them
            // share one util instance per verification component.
            this.phoneVerificationUtilProvider =
                DoubleCheck.provider(
                    PhoneVerificationUtil_Factory.create(
                        module, LoggedOutComponentImpl.this.onboardingApi));
            // Reports to the logged-out listener, not the sign-in listener. That wiring makes
            // phone verification a sibling of the sign-in screens rather than a child.
            this.phoneVerificationInteractorProvider =
                DoubleCheck.provider(
                    PhoneVerificationInteractor_Factory.create(
                        module,
                        ioScheduler,
                        mainScheduler,
                        phoneVerificationPresenterProvider,
                        phoneVerificationUtilProvider,
                        LoggedOutComponentImpl.this.loggedOutInteractorFactory));
            this.phoneVerificationHolderMembersInjector =
                PhoneVerificationHolder_MembersInjector.create(
                    phoneVerificationPresenterProvider, phoneVerificationInteractorProvider);
            // Built from the interactor provider and so placed after it. Both code screens receive
            // this same provider, so their events reach the one interactor of this verification
            // component.
            this.phoneVerificationListenerProvider =
                DoubleCheck.provider(
                    ScreenActions_Factory.create(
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
          public SendCodeComponent sendCodeComponent(SendCodeModule module) {
            return new SendCodeComponentImpl(module);
          }

          /**
           * A new child per call. It shares this verification component's listener and util.
           */
          @Override
          public EnterCodeComponent enterCodeComponent(EnterCodeModule module) {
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
                  DoubleCheck.provider(EnterCodePresenter_Factory.create(module));
              // The listener and util come from the enclosing verification component, not from
              // this one. Two screens created from the same PhoneVerificationComponentImpl
              // therefore act on shared state.
              this.enterCodeRouterProvider =
                  DoubleCheck.provider(
                      EnterCodeRouterFactory.create(
                          module,
                          application,
                          ioScheduler,
                          mainScheduler,
                          enterCodePresenterProvider,
                          PhoneVerificationComponentImpl.this.phoneVerificationListenerProvider,
                          PhoneVerificationComponentImpl.this.phoneVerificationUtilProvider));
              this.enterCodeInteractorProvider =
                  DoubleCheck.provider(EnterCodeInteractor_Factory.create(module));
              this.enterCodeHolderMembersInjector =
                  EnterCodeHolder_MembersInjector.create(
                      enterCodeRouterProvider, enterCodePresenterProvider, enterCodeInteractorProvider);
            }

            @Override
            public void injectMembers(EnterCodeHolder enterCodeHolder) {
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
                  DoubleCheck.provider(SendCodePresenterFactory.create(module));
              // Same wiring as the enter-code interactor. The presenter is per screen, while the
              // listener and util are per verification component.
              this.sendCodeRouterProvider =
                  DoubleCheck.provider(
                      SendCodeRouterFactory.create(
                          module,
                          application,
                          ioScheduler,
                          mainScheduler,
                          sendCodePresenterProvider,
                          PhoneVerificationComponentImpl.this.phoneVerificationListenerProvider,
                          PhoneVerificationComponentImpl.this.phoneVerificationUtilProvider));
              this.sendCodeInteractorProvider =
                  DoubleCheck.provider(SendCodeInteractorFactory.create(module));
              this.sendCodeScreenMembersInjector =
                  SendCodeScreen_MembersInjector.create(
                      sendCodeRouterProvider, sendCodePresenterProvider, sendCodeInteractorProvider);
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
    private Provider<com.miritec.safety.model_store.util.CrashStatsUtil> memberStoreProvider;

    private Provider<com.miritec.model_store.member.MqttMemberStore> mqttStoreProvider;

    private Provider<com.miritec.model_store.place_alerts.PlaceAlertLocalStore> placeAlertsStoreProvider;

    private Provider<com.miritec.model_store.repository.DriveReportRepository> settingsStoreProvider;

    private Provider<com.miritec.model_store.circle.CircleRealmStore> circlesStoreProvider;

    private Provider<com.miritec.model_store.member.MemberStore> modelStoreAggregateProvider;

    private Provider<com.miritec.model_store.place_alerts.PlaceAlertSyncStore> compositeRepositoryProvider;

    private Provider<io.reactivex.Flowable<java.util.List<com.miritec.safety.model_store.crimes.CrimesEntity.CrimeEntity>>> crimesListProvider;

    private Provider<com.miritec.model_store.member.MemberProcessorCache> placeStoreProvider;

    private Provider<com.miritec.model_store.member.MemberListCache> sessionsStoreProvider;

    private Provider<com.miritec.model_store.circle_setting_store.CircleSettingStore> modelStoreAccessorProvider;

    private Provider<com.miritec.model_store.circle.CircleStore> compositeStoreProvider;

    private Provider<com.miritec.android.mqtt.MqttClient> providesMqttClientProvider;

    private Provider<com.miritec.koko.premium.PlaceAlertLimits> providePremiumManagerProvider;

    private Provider<io.reactivex.Flowable<java.util.List<com.miritec.safety.model_store.offender.OffenderEntity>>> offenderListProvider;

    private Provider<com.miritec.model_store.places.PlaceLocalStore> placesStoreProvider;

    private Provider<com.miritec.koko.logged_in.LoggedInController> loggedInStateProvider;

    private Provider<com.miritec.model_store.circle.CircleStore2> circleRemoteStoreProvider;

    private Provider<com.miritec.safety.api.SafetyNetworkApi> safetyRepositoryProvider;

      private Provider<EmergencyContactsLocalStore> emergencyContactsStoreProvider;
      private Provider<OffendersLocalStore> offendersLocalStoreProvider;
      private Provider<SafetyRemoteStore> safetyApiProvider;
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
      private Provider<KokoPlatform> kokoApiClientProvider;
      private Provider<KokoNetworkApi> kokoApiProvider;
      private Provider<Flowable<List<CircleEntity>>> circlesProvider;
      private Provider<Observable<NetworkManager.Status>> networkStatusProvider;
      private Provider<Observable<Identifier<String>>> activeCircleIdProvider;
      private Provider<PremiumInAppBillingManager> premiumInAppBillingManagerProvider;
      private Provider<com.appboy.e> appboyProvider;
      private Provider<Flowable<List<PlaceEntity>>> placesProvider;
      private Provider<String> userIdProvider;
      private Provider<Flowable<List<MemberEntity>>> membersProvider;
      private Provider<ConnectivityUtils> connectivityUtilsProvider;
      private Provider<LoggedInController2> loggedInPresenterProvider;
      private MembersInjector<LoggedInHolder> loggedInInjectorMembersInjector;
      private Provider<Flowable<MemberEntity>> activeMemberProvider;
      private Provider<Observable<CircleEntity>> activeCircleProvider;
      private Provider<KokoV4NetworkApi> kokoV4NetworkApiProvider;
      private Provider<EmergencyContactUtil> emergencyContactUtilProvider;
      private Provider<Flowable<List<EmergencyContactEntity>>> emergencyContactsProvider;
      private Provider<CrimesUtil> crimesUtilProvider;
      private Provider<OffendersUtil> offendersUtilProvider;
      private Provider<com.miritec.model_store.places.PlaceRepository> placesServiceProvider;
      private Provider<Flowable<List<CrimesEntity.CrimeEntity>>> crimesProvider;
      private Provider<Flowable<List<OffenderEntity>>> offendersProvider;
      private Provider<CrashStatsUtil> crashStatsUtilProvider;
      private Provider<LoggedInController> loggedInControllerProvider;
      private Provider<MqttClient> mqttClientProvider;
      private Provider<RemoteApiClient> remoteApiClientProvider;
      private Provider<Life360Api> life360ApiProvider;
      private Provider<PlacesRemoteStore> placesRemoteStoreProvider;
      private Provider<PlaceRepository> placesModelStoreProvider;
      private Provider<CircleSettingLocalStore> circleSettingLocalStoreProvider;
      private Provider<CircleSettingRemoteStore> circleSettingRemoteStoreProvider;
      private Provider<com.miritec.model_store.place_alerts.PlaceAlertRemoteStore> placeAlertsRemoteStoreProvider;
      private Provider<EmergencyContactsRemoteStore> emergencyContactsRemoteStoreProvider;
    private final LoggedInModule loggedInModule;
    private Provider<KokoV4NetworkApi> provideKokoV4NetworkApiProvider;
    private Provider<Observable<CircleEntity>> activeCircleObservableProvider;
    private Provider<PublishSubject<PremiumCheckout>> providesPremiumSubjectProvider;
    private Provider<Flowable<MemberEntity>> memberObservableProvider;
    private MembersInjector<LoggedInHolder> loggedInMembersInjector;
    private Provider<LoggedInController2> providesDependenciesProvider;
    private Provider<AnswersAdRepository> provideAnswersUtilProvider;
    private Provider<Observable<FeatureFlags>> dependenciesObservableProvider;
    private Provider<Flowable<List<MemberEntity>>> membersEntityListProvider;
    private Provider<Flowable<List<PlaceEntity>>> placesEntityListProvider;
    private Provider<AppboyUserAttributesUpdater> appboyAppStateUtilProvider;
    private Provider<com.appboy.e> captorProvider;
    private Provider<PremiumInAppBillingManager> providesBillingManagerProvider;
    private Provider<BehaviorProcessor<CirclePremiumState>> providePremiumProcessorProvider;
    private Provider<Observable<Identifier<String>>> activeCircleIdObservableProvider;
    private Provider<CircleSettingFetcher> settingRepositoryProvider;
    private Provider<Observable<NetworkManager.Status>> connectivityObservableProvider;
    private Provider<Flowable<List<CircleEntity>>> circlesEntityListProvider;
    private Provider<CircleRepository> alertsStoreProvider;
    private Provider<MemberRepository> placeStoreProvider2;
    private Provider<ReverseGeocodeRepository> circleStoreProvider;
    private Provider<KokoNetworkApi> apiServiceProvider;
    private Provider<KokoPlatform> providesKokoApiServiceProvider;
    private Provider<ModelStore> modelStoreProvider;
    private Provider<ModelStoreManager> modelStoreAggregateProvider2;
    private Provider<CrashStatsModelStore> sourceProvider2;
    private Provider<CrashStatsRemoteStore> remoteStoreProvider6;
    private Provider<CrashStatsLocalStore> localStoreProvider3;
    private Provider<CrimesModelStore> sourceProvider;
    private Provider<CrimesRemoteStore> remoteStoreProvider5;
    private Provider<CrimesLocalStore> localStoreProvider2;
    private Provider<OffendersModelStore> offendersModelStore;
    private Provider<OffendersRemoteStore> remoteStoreProvider4;
    private Provider<SafetyApi> provideSafetyServiceProvider;
    private Provider<OffendersLocalStore> localStoreProvider;
    private Provider<DriveReportStore2> modelStoreReaderProvider;
    private Provider<DriveReportRemoteStore> remoteStoreProvider3;
    private Provider<DriveReportStore> remoteStoreProvider2;
    private Provider<com.miritec.geocode.ReverseGeocodeStore> remoteStoreProvider;
    private Provider<com.miritec.geocode.ReverseGeocodeRemoteStore> cacheStoreProvider;
    private Provider<com.miritec.geocode.ReverseGeocodeLocalStore> remoteDataStoreProvider;
    private Provider<EmergencyContactsStore> compositeStoreProvider2;
    private Provider<CircleStore> alertsRemoteStore;
    private Provider<PlacesRemoteStore> placesRemoteStore;
    private Provider<Life360Api> life360Api;
    private Provider<RemoteApiClient> remoteStore;
    private Provider<MqttClient> mqttClient;
    private Provider<MemberRealmStore> circleRepository;
    private Provider<LoggedInController> loggedInState;
    private Provider<io.reactivex.Observable<CircleEntity>> circleObservable;
    private Provider<PublishSubject<PremiumCheckout>> premiumSubject;
    private Provider<Flowable<MemberEntity>> memberStream;
    private Provider<String> circleId;
    private Provider<Flowable<List<CircleEntity>>> circlesObservable;
    private Provider<MemberRepository> circleDataStore;
    private Provider<MqttMemberStore> mqttMemberStore;
    private Provider<MemberRealmStore> memberRealmStore;
    private Provider<LoggedInController> loggedInController;
    private Provider<PlaceRepository> placeRepository;
    private Provider<PremiumInAppBillingManager> billingManager;
    private Provider<BehaviorProcessor<CirclePremiumState>> premiumStateProcessor;
    private Provider<KokoNetworkApi> kokoNetworkApi;
    private Provider<KokoPlatform> kokoPlatform;
            /**
             * Nested components reach these through LoggedInComponentImpl.this and keep the
             * Provider objects they find. Each one must therefore be assigned before any nested
             * component is created.
             */
private Provider<ModelStoreManager> modelStoreManager;
    private Provider<io.reactivex.Observable<NetworkManager.Status>> networkStatus;
    private Provider<CircleSettingFetcher> deviceStore;
    private Provider<io.reactivex.Observable<Identifier<String>>> identifierStream;
    private Provider<MqttMemberStore> placeStore;
    private Provider<MemberListCache> authStore;
    private Provider<MemberStore> locationStore;
    private Provider<PlacesRemoteStore> placesStore;
    private Provider<PlaceAlertLimits> premiumManager;
    private Provider<Flowable<CirclePremiumState>> premiumObservable;
    private Provider<CircleRealmStore> circleRealmStore;
    private Provider<Flowable<CirclePremiumState>> premiumStream;
    private Provider<Observable<CircleEntity>> circleStream;
    private Provider<PlaceRepository> circleStore2;
    private Provider<CircleRepository> accountStore;
    private final com.miritec.koko.logged_in.LoggedInModule loggedInModule2;
    private Provider<CrimesUtil> crimesUtil;
    private Provider<com.miritec.model_store.repository.DriveReportRepository> circleStore3;
    private Provider<Flowable<List<OffenderEntity>>> offendersObservable;
    private Provider<Flowable<List<MemberEntity>>> membersObservable;
    private Provider<Flowable<List<PlaceEntity>>> placesObservable;
    private Provider<Flowable<List<CrimesEntity.CrimeEntity>>> crimesObservable;
    private Provider<MemberProcessorCache> memberProcessorCache;
    private Provider<RemoteApiClient> remoteApiClient;
    private Provider<ReverseGeocodeRepository> circleStore;
    private Provider<String> circleId4;
    private Provider<KokoNetworkApi> apiService;
    private Provider<SafetyNetworkApi> safetyApiClient;
    private Provider<PlaceAlertLimits> premiumFeatureAccessProvider;
    private Provider<Flowable<CirclePremiumState>> premiumStateFlowableProvider;
    private Provider<PublishSubject<com.miritec.koko.premium.PremiumCheckout>> premiumCheckoutSubjectProvider;
    private Provider<io.reactivex.Observable<com.miritec.android.shared.FeatureFlags>> featureFlagsObservableProvider;
    private Provider<Flowable<List<PlaceEntity>>> placesFlowableProvider;
    private Provider<MemberRealmStore> placeModelStoreProvider;
    private Provider<PremiumInAppBillingManager> premiumBillingManagerProvider;
    private Provider<MemberRepository> placeRemovalStoreProvider;
    private Provider<ReverseGeocodeRepository> placeDetailsStoreProvider;
    private Provider<com.miritec.model_store.repository.DriveReportRepository> driverBehaviorModelStore;
    private Provider<KokoV4NetworkApi> kokoV4NetworkApi;
    private Provider<io.reactivex.Observable<CircleEntity>> activeCircle;
    private Provider<PublishSubject<PremiumCheckout>> premiumEvents;
    private Provider<Flowable<MemberEntity>> memberEntities;
    private Provider<io.reactivex.Observable<com.miritec.android.shared.FeatureFlags>> featureUpdates;
    private Provider<PlaceRepository> placeModelStore;
    private Provider<CircleRepository> circleModelStore;
    private Provider<MemberRepository> memberModelStore;
    private Provider<ReverseGeocodeRepository> historyModelStore;
    private Provider<com.miritec.koko.api.KokoNetworkApi> kokoApi;
    private Provider<ModelStoreManager> sessionManager;
    private Provider<MemberListCache> memberListCache;
    
            /**
             * Graph for onboarding. It uses the app's schedulers and application, and it nests the
             * circles graph.
             */
            
            private final class OnboardingComponentImpl implements OnboardingComponent {
                private Provider<OnboardingRouter> onboardingRouterProvider;
                private Provider<OnboardingInteractor> onboardingInteractorProvider;
                private MembersInjector<OnboardingInjector> onboardingInjectorMembersInjector;

                private final OnboardingModule rootModule;
    private Provider<OnboardingInteractor> onboardingInteractor;
    private Provider<OnboardingRouter> onboardingRouter;

                private OnboardingComponentImpl(OnboardingModule rootModule) {
                    // Rejects a null OnboardingModule with NullPointerException before initialize
                    // runs.
                    this.rootModule = Preconditions.checkNotNull(rootModule);
                    initialize();
                }

                private void initialize() {
                    this.onboardingRouterProvider =
                            DoubleCheck.provider(OnboardingRouterFactory.create(this.rootModule,
                            AppComponent2.this.application));
                    // The router provider must be assigned first because it is passed in here.
                    // Since it is memoized, the interactor and the injected OnboardingInjector
                    // share one router.
                    this.onboardingInteractorProvider =
                            DoubleCheck.provider(OnboardingInteractorFactory.create(this.rootModule,
                            AppComponent2.this.ioScheduler,
                            AppComponent2.this.mainScheduler,
                            onboardingRouterProvider));
                    this.onboardingInjectorMembersInjector = OnboardingInjectorMembersInjector
                            .create(onboardingRouterProvider, onboardingInteractorProvider);
                }

                @Override
                public void inject(OnboardingInjector onboardingInjector) {
                    // Every injector passed here gets the same router and interactor from this
                    // component.
                    onboardingInjectorMembersInjector.injectMembers(onboardingInjector);
                }

                @Override
                public CirclesComponent circlesComponent(CirclesModule circlesModule) {
                    // Each call returns a new circles graph built from the given module.
                    return new CirclesComponentImpl(circlesModule);
                }
            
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

            // The io and main scheduler providers have the same type, Provider<Scheduler>. If they are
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
          public void injectMembers(CirclesInjector target) {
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
          public JoinComponent joinComponent(JoinModule module) {
            return new JoinComponentImpl(module);
          }

          @Override
          public IntroComponent introComponent(IntroModule module) {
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
            public CreatorRelationInjector createCreatorRelationInjector(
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
                this.nameCircleRouter = DoubleCheck.provider(NameCircleRouter_Factory.create(nameCircleModule, application, ioScheduler, mainScheduler, nameCirclePresenter, CreateComponentImpl.this.screenNavigator, LoggedInComponentImpl.this.placeStoreProvider2, LoggedInComponentImpl.this.compositeStoreProvider, AppComponent2.this.context));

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
                this.shareCodeRouter = DoubleCheck.provider(ShareCodeModule_ProvideRouterFactory.create(shareCodeModule, application, ioScheduler, mainScheduler, shareCodePresenter, CirclesComponentImpl.this.circleCodesStateManager, LoggedInComponentImpl.this.activeCircleObservableProvider, AppComponent2.this.context, RootComponentImpl.this.kokoUtils, RootComponentImpl.this.activityEvents, CreateComponentImpl.this.screenNavigator));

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
              this.codeRouter = DoubleCheck.provider(CodeModule_ProvideRouterFactory.create(codeModule, application, ioScheduler, mainScheduler, codePresenter, CirclesComponentImpl.this.screenListener, LoggedInComponentImpl.this.circlesEntityListProvider, CirclesComponentImpl.this.circleCodesStateManager));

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
             * Feature graph of the logged-in scope. FeatureInjector declares no inject method, so
             * it holds only its module; everything else comes from the enclosing scopes.
             */
            
            private final class FeatureComponent implements FeatureInjector {
                private final FeatureModule rootModule;

                private FeatureComponent(FeatureModule rootModule) {
                    // Rejects a null FeatureModule with NullPointerException.
                    this.rootModule = Preconditions.checkNotNull(rootModule);
                }
            }

            @Override
            public FeatureInjector buildFeatureComponent(FeatureModule rootModule) {
                // Each call builds a new feature graph.
                return new FeatureComponent(rootModule);
            }

            @Override
            public OnboardingComponent buildOnboardingComponent(OnboardingModule rootModule) {
                // Each call builds a new onboarding graph with its own router and interactor.
                return new OnboardingComponentImpl(rootModule);
            }

            @Override
            public TabBarComponent buildTabBarComponent(TabBarModule rootModule) {
                // Each call builds a new tab bar graph. Its own scoped objects are not shared
                // across calls, while anything it reads from this component is shared.
                return new TabBarComponentImpl(rootModule);
            }

            @Override
            public void inject(LoggedInHolder loggedInHolder) {
                // May be called for more than one holder. All of them receive the same scoped
                // objects from this component.
                loggedInMembersInjector.injectMembers(loggedInHolder);
            }

            /**
             * Order matters throughout this method. Each create call is given the provider that
             * the field holds at that moment, as the field is read when the call is made. A
             * provider must therefore be assigned above every line that passes it on. If a line is
             * moved below one of its users, that factory is handed null and fails on its first
             * get(). For example, life360ApiProvider must follow remoteApiClientProvider and come
             * before the MQTT store and every remote store that uses it.
             */
            
private void initialize() {
                // DoubleCheck.provider memoizes. The first get() builds the object, and later
                // calls from any thread return that same object. This is why two consumers given
                // the same field share one instance.
                this.loggedInStateProvider = DoubleCheck.provider(LoggedInControllerFactory
                        .create(loggedInModule, AppComponent2.this.application, AppComponent2.this.context));
                this.placeModelStoreProvider = DoubleCheck.provider(PlaceModelStoreFactory.create(loggedInModule));
                this.providesMqttClientProvider = DoubleCheck.provider(
                        MqttClientFactory.create(
                                loggedInModule,
                                AppComponent2.this.context));
                this.remoteApiClientProvider = DoubleCheck
                        .provider(RemoteStoreFactory.create(loggedInModule, AppComponent2.this.context));
                // The Life360 API is built on the remote client created just above, and it is
                // passed to the MQTT, places, circle, circle setting, place alerts, feature flag
                // cache, driver report and answers providers, so it has to stay this early.
                this.life360ApiProvider = DoubleCheck
                        .provider(
                                Life360ApiFactory.create(loggedInModule, this.remoteApiClientProvider));
                // Needs both the MQTT client and the Life360 API, so both must already be
                // assigned.
                this.mqttStoreProvider = DoubleCheck.provider(
                        MqttStoreFactory.create(
                                loggedInModule,
                                this.providesMqttClientProvider,
                                this.life360ApiProvider));
                this.sessionsStoreProvider = DoubleCheck.provider(SessionStoreFactory.create(loggedInModule));
                this.placeStoreProvider = DoubleCheck.provider(PlaceStoreFactory.create(loggedInModule));
                this.placesStoreProvider = DoubleCheck.provider(
                        PlacesStoreFactory.create(
                                loggedInModule,
                                RootComponentImpl.this.core360Client));
                this.placesRemoteStoreProvider = DoubleCheck.provider(
                        PlacesRemoteFactory.create(
                                loggedInModule,
                                this.life360ApiProvider,
                                RootComponentImpl.this.core360Client));
                // Combines the local places store and the places remote store. The same places
                // service is also handed to the aggregate below and to the component factory, so
                // all of those users see one instance.
                this.placesServiceProvider = DoubleCheck
                        .provider(
                                PlacesServiceFactory.create(
                                        loggedInModule,
                                        this.placesStoreProvider,
                                        this.placesRemoteStoreProvider));
                // Gathers the place model, MQTT, session, place and places service providers.
                // Everything assigned from the top of the method through the places service must
                // precede it.
                this.modelStoreAggregateProvider = DoubleCheck.provider(ModelStoreAggregateFactory
                        .create(
                                loggedInModule,
                                this.placeModelStoreProvider,
                                this.mqttStoreProvider,
                                this.sessionsStoreProvider,
                                this.placeStoreProvider,
                                this.placesServiceProvider,
                                RootComponentImpl.this.core360Client));
                this.circlesStoreProvider = DoubleCheck.provider(AccountStoreFactory.create(loggedInModule));
                this.circleRemoteStoreProvider = DoubleCheck.provider(
                        RemoteStoreFactory2.create(
                                loggedInModule,
                                this.life360ApiProvider,
                                RootComponentImpl.this.core360Client));
                // Reuses the same session and place store providers that were given to the
                // aggregate above. Because both are DoubleCheck, the two consumers share the same
                // store instances rather than holding separate copies.
                this.compositeStoreProvider = DoubleCheck.provider(
                        CompositeStoreFactory.create(
                                loggedInModule,
                                this.circlesStoreProvider,
                                this.circleRemoteStoreProvider,
                                RootComponentImpl.this.core360Client,
                                this.sessionsStoreProvider,
                                this.placeStoreProvider,
                                AppComponent2.this.context));
                this.circleSettingLocalStoreProvider = DoubleCheck
                        .provider(
                                CircleSettingStoreFactory.create(loggedInModule));
                this.circleSettingRemoteStoreProvider =
                        DoubleCheck
                                .provider(
                                        CircleSettingRemoteFactory.create(
                                                loggedInModule,
                                                this.life360ApiProvider,
                                                RootComponentImpl.this.core360Client));
                // Combines the circle setting local store and remote store assigned just above, so
                // both must come first.
                this.modelStoreAccessorProvider = DoubleCheck.provider(
                        CircleSettingRepositoryFactory.create(
                                loggedInModule,
                                this.circleSettingLocalStoreProvider,
                                this.circleSettingRemoteStoreProvider));
                this.placeAlertsStoreProvider = DoubleCheck.provider(
                        PlaceAlertsStoreFactory.create(
                                loggedInModule,
                                RootComponentImpl.this.core360Client));
                this.placeAlertsRemoteStoreProvider = DoubleCheck.provider(
                        PlaceAlertsRemoteFactory.create(
                                loggedInModule,
                                this.life360ApiProvider,
                                RootComponentImpl.this.core360Client));
                // Combines the place alerts local and remote stores. The result is passed later to
                // the component factory as compositeRepositoryProvider.
                this.compositeRepositoryProvider = DoubleCheck.provider(
                        PlaceAlertsServiceFactory.create(
                                loggedInModule,
                                this.placeAlertsStoreProvider,
                                this.placeAlertsRemoteStoreProvider));
                // This safety client is shared by the emergency contacts remote store, by
                // SafetyApiFactory below, and by the safety repository near the end of the method.
                this.safetyApiProvider = DoubleCheck
                        .provider(SafetyClientFactory.create(loggedInModule, AppComponent2.this.context));
                this.emergencyContactsRemoteStoreProvider = DoubleCheck.provider(
                        EmergencyContactsRemoteStoreFactory.create(
                                loggedInModule,
                                this.safetyApiProvider,
                                RootComponentImpl.this.core360Client));
                this.emergencyContactsStoreProvider = DoubleCheck.provider(
                        EmergencyContactsLocalStoreFactory.create(loggedInModule));
                // The emergency contacts store combines the remote store and the local store, so
                // both lines above must run first.
                this.compositeStoreProvider2 = DoubleCheck.provider(EmergencyContactsStoreFactory.create(
                        loggedInModule,
                        this.emergencyContactsRemoteStoreProvider,
                        this.emergencyContactsStoreProvider));
                this.remoteDataStoreProvider = DoubleCheck.provider(FeatureFlagsFactory.create(loggedInModule));
                this.cacheStoreProvider = DoubleCheck.provider(
                        Life360RepositoryFactory.create(loggedInModule, this.life360ApiProvider));
                // Combines remoteDataStoreProvider and cacheStoreProvider, so both must be
                // assigned above it.
                this.remoteStoreProvider = DoubleCheck.provider(
                        CompositeRepositoryFactory.create(
                                loggedInModule,
                                this.remoteDataStoreProvider,
                                this.cacheStoreProvider));
                this.remoteStoreProvider2 = DoubleCheck.provider(DriverReportLocalStoreFactory.create(loggedInModule));
                this.remoteStoreProvider3 =
                        DoubleCheck.provider(DriverReportRemoteStoreFactory.create(loggedInModule, this.life360ApiProvider));
                // Combines the driver report local and remote providers assigned on the two lines
                // above.
                this.modelStoreReaderProvider =
                        DoubleCheck.provider(
                                DriverReportStoreFactory.create(loggedInModule, this.remoteStoreProvider2, this.remoteStoreProvider3));
                this.localStoreProvider = DoubleCheck.provider(OffendersLocalStoreFactory.create(loggedInModule));
                // The offenders, crimes and crash stats remote stores below all obtain the safety
                // API through this provider, so it must precede all three of them.
                this.provideSafetyServiceProvider =
                        DoubleCheck.provider(SafetyApiFactory.create(loggedInModule, this.safetyApiProvider));
                this.remoteStoreProvider4 =
                        DoubleCheck.provider(OffendersRemoteStoreFactory.create(loggedInModule, this.provideSafetyServiceProvider));
                this.offendersModelStore =
                        DoubleCheck.provider(
                                OffendersModelStoreFactory.create(loggedInModule, this.localStoreProvider, this.remoteStoreProvider4));
                this.localStoreProvider2 = DoubleCheck.provider(CrimesLocalStoreFactory.create(loggedInModule));
                this.remoteStoreProvider5 =
                        DoubleCheck.provider(CrimesRemoteStoreFactory.create(loggedInModule, this.provideSafetyServiceProvider));
                this.sourceProvider =
                        DoubleCheck.provider(
                                CrimesModelStoreFactory.create(loggedInModule, this.localStoreProvider2, this.remoteStoreProvider5));
                this.localStoreProvider3 = DoubleCheck.provider(CrashStatsLocalStoreFactory.create(loggedInModule));
                this.remoteStoreProvider6 =
                        DoubleCheck.provider(CrashStatsRemoteStoreFactory.create(loggedInModule, this.provideSafetyServiceProvider));
                this.sourceProvider2 = DoubleCheck.provider(
                        CrashStatsModelStoreFactory.create(loggedInModule, this.localStoreProvider3, this.remoteStoreProvider6));
                // Takes nearly every store assembled so far, together with the context and the
                // bus. It must follow all of them, and it must precede modelStoreProvider, which
                // wraps it.
                this.modelStoreAggregateProvider2 = DoubleCheck.provider(KokoComponentFactory.create(loggedInModule,
                        AppComponent2.this.context,
                        this.modelStoreAggregateProvider,
                        this.compositeStoreProvider,
                        this.modelStoreAccessorProvider,
                        this.placesServiceProvider,
                        this.compositeRepositoryProvider,
                        this.compositeStoreProvider2,
                        this.remoteStoreProvider,
                        this.modelStoreReaderProvider,
                        this.offendersModelStore,
                        this.sourceProvider,
                        this.sourceProvider2,
                        RootComponentImpl.this.core360Client));
                // Many later providers read from this model store, including the readers and
                // writers, member and circle observables, settings, emergency contact, crimes,
                // offenders and crash stats utilities. Keep it above all of them.
                this.modelStoreProvider = DoubleCheck.provider(ModelStoreFactory
                        .create(loggedInModule, this.modelStoreAggregateProvider2, RootComponentImpl.this.core360Client));
                this.providesKokoApiServiceProvider =
                        DoubleCheck.provider(KokoApiServiceFactory.create(loggedInModule, AppComponent2.this.context));
                this.apiServiceProvider = DoubleCheck.provider(KokoApiProvidesFactory.create(
                        loggedInModule,
                        this.providesKokoApiServiceProvider));
                this.circleStoreProvider =
                        DoubleCheck.provider(ModelStoreReaderFactory.create(loggedInModule, this.modelStoreProvider));
                // Depends on both the model store and circleStoreProvider, so it must follow both
                // of those lines.
                this.placeStoreProvider2 = DoubleCheck.provider(CircleStoreFactory
                        .create(loggedInModule, this.modelStoreProvider, this.circleStoreProvider));
                this.alertsStoreProvider =
                        DoubleCheck.provider(CircleStoreFactory2.create(loggedInModule, this.modelStoreProvider));
                this.circlesEntityListProvider =
                        DoubleCheck.provider(CirclesFactory.create(loggedInModule, this.alertsStoreProvider));
                // Derived from the same remote client created near the top of the method, so
                // connectivity status uses that single client instance rather than a second one.
                this.connectivityObservableProvider =
                        DoubleCheck.provider(NetworkStatusFactory.create(loggedInModule, this.remoteApiClientProvider));
                this.providesBillingManagerProvider =
                        DoubleCheck.provider(PremiumBillingManagerFactory.create(loggedInModule, AppComponent2.this.context));
                this.captorProvider =
                        DoubleCheck.provider(AppboyFactory.create(loggedInModule, AppComponent2.this.context));
                // Receives captorProvider, so it must come after the line that assigns it.
                this.appboyAppStateUtilProvider = DoubleCheck
                        .provider(KokoUtilitiesFactory.create(loggedInModule, AppComponent2.this.context, captorProvider));
                this.placesModelStoreProvider =
                        DoubleCheck.provider(ModelStoreAccessorFactory.create(loggedInModule, modelStoreProvider));
                this.placesEntityListProvider =
                        DoubleCheck.provider(PlacesFactory.create(loggedInModule, this.placesModelStoreProvider));
                // The place screens read the same repository under this name.
                this.placeRepository = this.placesModelStoreProvider;
                this.placeModelStore = this.placesModelStoreProvider;
                this.circleStore2 = this.placesModelStoreProvider;
                this.userIdProvider =
                        DoubleCheck.provider(UserIdFactory.create(loggedInModule, AppComponent2.this.context));
                this.membersEntityListProvider =
                        DoubleCheck.provider(MemberEntityListFactory.create(loggedInModule, this.placeStoreProvider2));
                this.dependenciesObservableProvider =
                        DoubleCheck.provider(
                                SharedStateObservableFactory.create(
                                        loggedInModule, AppComponent2.this.application, this.placeStoreProvider2));
                this.provideAnswersUtilProvider = DoubleCheck
                        .provider(KokoUtilitiesFactory2.create(
                                loggedInModule,
                                AppComponent2.this.context,
                                life360ApiProvider,
                                RootComponentImpl.this.kokoUtils));
                // Pulls in most of the graph: app schedulers, root providers and many logged-in
                // providers. Every field in the argument list must already be assigned, which is
                // why this line sits near the end. The providers assigned after it are not among
                // its arguments.
                this.providesDependenciesProvider =
                        DoubleCheck.provider(LoggedInDependenciesFactory.create(
                                loggedInModule,
                                AppComponent2.this.ioScheduler,
                                AppComponent2.this.mainScheduler,
                                AppComponent2.this.context,
                                this.loggedInStateProvider,
                                this.modelStoreAggregateProvider2,
                                this.modelStoreProvider,
                                RootComponentImpl.this.activityEvents,
                                RootComponentImpl.this.core360Client,
                                this.apiServiceProvider,
                                RootComponentImpl.this.appSettings,
                                this.placeStoreProvider2,
                                this.circlesEntityListProvider,
                                RootComponentImpl.this.appboyManager,
                                RootComponentImpl.this.kokoUtils,
                                this.connectivityObservableProvider,
                                this.providesBillingManagerProvider,
                                this.appboyAppStateUtilProvider,
                                this.placesEntityListProvider,
                                this.userIdProvider,
                                this.membersEntityListProvider,
                                this.dependenciesObservableProvider,
                                this.provideAnswersUtilProvider));
                // The members injector is not memoized. It keeps the providers it is given and
                // injects fields each time it is called. Because those providers are DoubleCheck,
                // every holder injected through this component receives the same controller and
                // state instances.
                this.loggedInMembersInjector = LoggedInMembersInjector.create(
                        this.providesDependenciesProvider,
                        loggedInStateProvider,
                        RootComponentImpl.this.activityEvents);
                // Also read by FeatureComponent's reset interactor. It is assigned here in the
                // constructor's initialize, before buildFeatureComponent can ever be called.
                this.memberObservableProvider =
                        DoubleCheck.provider(MembersObservableFactory.create(this.loggedInModule,
                                AppComponent2.this.context,
                                this.placeStoreProvider2,
                                this.modelStoreProvider));
                this.providesPremiumSubjectProvider =
                        DoubleCheck.provider(PremiumSubjectFactory.create(this.loggedInModule));
                // The pillar screens read the stores and streams above under these names.
                this.premiumEvents = this.providesPremiumSubjectProvider;
                this.memberModelStore = this.placeStoreProvider2;
                this.circleModelStore = this.alertsStoreProvider;
                this.historyModelStore = this.circleStoreProvider;
                this.sessionManager = this.modelStoreAggregateProvider2;
                this.activeCircleObservableProvider =
                        DoubleCheck.provider(ActiveCircleObservableFactory.create(this.loggedInModule,
                                this.placeStoreProvider2));
                this.provideKokoV4NetworkApiProvider =
                        DoubleCheck.provider(KokoV4NetworkApiFactory.create(this.loggedInModule,
                                this.providesKokoApiServiceProvider));
                this.premiumObservable =
                        DoubleCheck.provider(PremiumStateObservableFactory.create(this.loggedInModule));
                this.settingsStoreProvider =
                        DoubleCheck.provider(SettingsStoreFactory.create(this.loggedInModule,
                                this.modelStoreProvider));
                this.providePremiumManagerProvider =
                        DoubleCheck.provider(PremiumManagerFactory.create(this.loggedInModule));
                this.safetyRepositoryProvider =
                        DoubleCheck.provider(SafetyRepositoryFactory.create(this.loggedInModule,
                                this.safetyApiProvider));
                this.emergencyContactUtilProvider =
                        DoubleCheck.provider(EmergencyContactUtilFactory.create(this.loggedInModule,
                                this.modelStoreProvider));
                this.emergencyContactsProvider =
                        DoubleCheck.provider(EmergencyContactsFactory.create(this.loggedInModule,
                                this.emergencyContactUtilProvider));
                this.crimesUtilProvider = DoubleCheck.provider(CrimesUtilFactory.create(this.loggedInModule,
                        this.modelStoreProvider));
                this.offendersUtilProvider =
                        DoubleCheck.provider(OffendersUtilFactory.create(this.loggedInModule,
                                this.modelStoreProvider));
                this.crimesListProvider = DoubleCheck.provider(CrimesListFactory.create(this.loggedInModule,
                        this.crimesUtilProvider));
                this.offenderListProvider =
                        DoubleCheck.provider(OffenderListFactory.create(this.loggedInModule,
                                this.offendersUtilProvider));
                this.memberStoreProvider = DoubleCheck.provider(CrashStatsUtilFactory.create(this.loggedInModule,
                        this.modelStoreProvider));
                this.settingRepositoryProvider = DoubleCheck.provider(ModelStoreWriterFactory
                        .create(this.loggedInModule, this.modelStoreProvider));
                this.activeCircleIdObservableProvider =
                        DoubleCheck.provider(ActiveCircleIdObservableFactory.create(this.loggedInModule,
                                this.modelStoreProvider));
                this.providePremiumProcessorProvider =
                        DoubleCheck.provider(PremiumStateProcessorFactory.create(this.loggedInModule));
                // The place screens read the stores and streams above under these names.
                this.premiumStateFlowableProvider = this.premiumObservable;
                this.premiumFeatureAccessProvider = this.providePremiumManagerProvider;
                this.placeRemovalStoreProvider = this.placeStoreProvider2;
                this.placeDetailsStoreProvider = this.circleStoreProvider;
                this.driverBehaviorModelStore = this.settingsStoreProvider;
                this.featureUpdates = this.dependenciesObservableProvider;
            }

            private LoggedInComponentImpl(LoggedInModule loggedInModuleInstance) {
                // The module is checked before initialize runs because every factory below
                // receives it. A null module would otherwise be stored silently and fail only when
                // the first provider is asked for a value.
                this.loggedInModule = Preconditions.checkNotNull(loggedInModuleInstance);
                this.loggedInModule2 = loggedInModule;
                initialize();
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
    private MembersInjector<TabBarBuilder> builderMembersInjector;
    private Provider<TabBarRouter> router;
    private Provider<TabBarPresenter> presenter;
    private MembersInjector<TabBarBuilder> tabBarInjector;
    private final TabBarModule rootModule;
    private Provider<com.miritec.koko.tabbar.TabBarRouter> tabBarRouterProvider;
    private Provider<com.miritec.koko.tabbar.TabBarPresenter> tabBarPresenterProvider;
    private final com.miritec.koko.tabbar.TabBarModule module;
    private MembersInjector<com.miritec.koko.tabbar.TabBarBuilder> builderInjector;

        private TabBarComponentImpl(TabBarModule module) {
          this.tabBarModule = Preconditions.checkNotNull(module);
          this.rootModule = tabBarModule;
          this.module = tabBarModule;
          initialize();
        }

        private void initialize() {
          // The presenter comes first because the router factory on the next line captures this
          // field.
          this.tabBarPresenter = DoubleCheck.provider(TabBarModule_ProvidePresenterFactory.create(tabBarModule));

          // Several arguments have the same type, such as the two Provider<Scheduler> schedulers. A change
          // in argument order can still compile while handing the router the wrong object, so
          // the order must follow the factory's create signature.
          this.tabBarRouter = DoubleCheck.provider(TabBarRouterFactory.create(tabBarModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, tabBarPresenter, RootComponentImpl.this.core360Client, LoggedInComponentImpl.this.memberObservableProvider, LoggedInComponentImpl.this.providesPremiumSubjectProvider, LoggedInComponentImpl.this.activeCircleObservableProvider, AppComponent2.this.context, RootComponentImpl.this.kokoUtils, RootComponentImpl.this.activityEvents, LoggedInComponentImpl.this.modelStoreAggregateProvider2, LoggedInComponentImpl.this.userIdProvider, RootComponentImpl.this.utilities));

          // Both values given to the target come from the memoized providers above. Repeat
          // injections on one component therefore give the same presenter and router.
          this.tabBarBuilderMembersInjector = TabBarBuilder_MembersInjector.create(tabBarRouter, tabBarPresenter);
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
          return new MemberTabComponentImpl(module);
        }

        @Override
        public PlacesTabComponent newPlacesTabComponent(PlacesTabModule module) {
          return new TabActivityComponentImpl(module);
        }

        @Override
        public SafetyTabComponent newSafetyTabComponent(SafetyTabModule module) {
          return new SafetyTabComponentImpl(module);
        }

        @Override
        public SettingsTabSubcomponent newSettingsTabComponent(SettingsTabModule module) {
          return new TabSettingsComponentImpl(module);
        }

        @Override
        public PlusBuilderInjector newPlusComponent(PlusModule module) {
          return new PlusBuilderComponentImpl(module);
        }

        @Override
        public CircleSwitcherSubcomponent newCircleSwitcherComponent(CircleSwitcherModule module) {
          return new TabSwitcherComponentImpl(module);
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

          private MapOptionsComponentImpl(com.miritec.koko.map_options.MapOptionsModule mapOptionsModule) {
            // A null module fails here, before initialize() builds any factory from it.
            this.mapOptionsModule = Preconditions.checkNotNull(mapOptionsModule);
            // This must run after the module field is set, because each factory captures the
            // module reference when it is created.
            initialize();
          }

          private void initialize() {
            // The presenter is built before the router. The router factory captures
            // mapOptionsPresenter, and it would get null if these lines were swapped.
            this.mapOptionsPresenter = DoubleCheck.provider(MapOptionsModule_ProvidePresenterFactory.create(mapOptionsModule));

            this.mapOptionsRouter = DoubleCheck.provider(MapOptionsModule_ProvideRouterFactory.create(mapOptionsModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, mapOptionsPresenter, RootComponentImpl.this.core360Client, AppComponent2.this.context));

            this.mapOptionsScreenMembersInjector = MapOptionsScreen_MembersInjector.create(mapOptionsRouter, mapOptionsPresenter);
          }

          @Override
          public void inject(com.miritec.koko.map_options.MapOptionsScreen injector) {
            // Every screen injected through the same component instance receives the same memoized
            // router and presenter.
            mapOptionsScreenMembersInjector.injectMembers(injector);
          }
}
      
                /**
                 * Parent of CreditCardComponentImpl. The credit card interactor reuses several
                 * logged-in and root providers that this interactor also takes, including
                 * premiumStateProcessor and modelStoreManager.
                 */
                
                private final class PremiumComponentImpl implements PremiumComponent {
                    private Provider<PremiumRouter> interactor;
                    private MembersInjector<PremiumRouterHost> builderMembersInjector;
                    private final PremiumModule module;

                    private PremiumComponentImpl(PremiumModule module) {
                        this.module = Preconditions.checkNotNull(module);
                        initialize();
                    }

                    private void initialize() {
                        // Takes both premiumSubject and premiumStateProcessor from the logged-in
                        // level, so components under the same logged-in component receive those
                        // same Provider objects.
                        interactor = DoubleCheck.provider(PremiumRouterFactory.create(module,
                                AppComponent2.this.application, AppComponent2.this.ioScheduler,
                                AppComponent2.this.mainScheduler, AppComponent2.this.context,
                                LoggedInComponentImpl.this.providesBillingManagerProvider, LoggedInComponentImpl.this.activeCircleObservableProvider,
                                RootComponentImpl.this.activityEvents, LoggedInComponentImpl.this.providesPremiumSubjectProvider,
                                LoggedInComponentImpl.this.providePremiumProcessorProvider,
                                LoggedInComponentImpl.this.modelStoreAggregateProvider2, RootComponentImpl.this.core360Client,
                                RootComponentImpl.this.kokoUtils));
                        builderMembersInjector = PremiumRouterHost_MembersInjector.create(interactor);
                    }

                    @Override
                    public void injectRouter(PremiumRouterHost builder) {
                        builderMembersInjector.injectMembers(builder);
                    }

                    /**
                     * Each call returns a new credit card component. Its CreditCardBillingManager
                     * provider lives in that child, so two calls give two separate billing manager
                     * instances.
                     */
                    @Override
                    public CreditCardInjectable creditCardSubcomponent(PremiumCreditCardModule module) {
                        return new CreditCardComponentImpl(module);
                    }

                    private final class CreditCardComponentImpl implements CreditCardInjectable {
                        private Provider<CreditCardBillingManager> creditCardBillingManager;
                        private Provider<CreditCardPresenter> presenter;
                        private Provider<PremiumCreditCardInteractor> interactor;
                        private Provider<CreditCardRouter> router;
                        private MembersInjector<CreditCardInjector> builderMembersInjector;
                        private final PremiumCreditCardModule module;

                        private CreditCardComponentImpl(PremiumCreditCardModule module) {
                            this.module = Preconditions.checkNotNull(module);
                            initialize();
                        }

                        private void initialize() {
                            // Built first because the presenter and the interactor both take it.
                            // Being wrapped in DoubleCheck, both get the same
                            // CreditCardBillingManager instance.
                            creditCardBillingManager = DoubleCheck.provider(
                                    PremiumCreditCardModule_ProvideBillingManagerFactory.create(module));
                            presenter = DoubleCheck.provider(PremiumCreditCardModule_ProvidePresenterFactory.create(module,
                                    creditCardBillingManager));
                            // Receives two billing providers from different levels: this
                            // component's CreditCardBillingManager and the logged-in
                            // PremiumInAppBillingManager. Swapping the argument order would not
                            // compile only if the factory's parameter types differ, so keep the
                            // order as the factory declares it.
                            router = DoubleCheck.provider(CreditCardRouterFactory.create(module,
                                    AppComponent2.this.application, AppComponent2.this.ioScheduler,
                                    AppComponent2.this.mainScheduler, presenter, creditCardBillingManager,
                                    LoggedInComponentImpl.this.activeCircleObservableProvider, RootComponentImpl.this.activityEvents,
                                    LoggedInComponentImpl.this.providePremiumProcessorProvider,
                                    LoggedInComponentImpl.this.modelStoreAggregateProvider2, RootComponentImpl.this.core360Client,
                                    RootComponentImpl.this.kokoUtils, LoggedInComponentImpl.this.providesBillingManagerProvider));
                            // The module builds the interactor with the router, so it follows it.
                            interactor = DoubleCheck.provider(PremiumCreditCardModule_ProvideInteractorFactory.create(module));
                            builderMembersInjector = CreditCardInjector_MembersInjector.create(router, presenter,
                                    interactor);
                        }

                        @Override
                        public void inject(CreditCardInjector builder) {
                            builderMembersInjector.injectMembers(builder);
                        }
                    }
                }

                private final class PremiumBenefitsComponentImpl implements PremiumBenefitsInjectorMembers {
    private MembersInjector<PremiumBenefitsInjector> premiumBenefitsInjector;
    private Provider<PremiumBenefitsRouter> premiumBenefitsPresenter;
                    private final PremiumBenefitsModule module;

                    private PremiumBenefitsComponentImpl(PremiumBenefitsModule module) {
                        this.module = Preconditions.checkNotNull(module);
                        initialize();
                    }

                    /**
                     * The router takes the logged-in billing manager and circle stream plus
                     * the root EventBus. This component has no interactor of its own.
                     */
                    private void initialize() {
                        this.premiumBenefitsPresenter =
                                DoubleCheck.provider(
                                        PremiumBenefitsPresenterFactory.create(
                                                module,
                                                AppComponent2.this.application,
                                                AppComponent2.this.ioScheduler,
                                                AppComponent2.this.mainScheduler,
                                                LoggedInComponentImpl.this.activeCircleObservableProvider,
                                                LoggedInComponentImpl.this.providesBillingManagerProvider,
                                                RootComponentImpl.this.core360Client));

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

                private final class WebViewComponentImpl implements WebViewInjector {
                    private Provider<WebViewPresenter> presenter;
                    private Provider<WebViewInteractor> interactor;
                    private Provider<WebViewRouter> router;
                    private MembersInjector<WebViewComponent> builderMembersInjector;
                    private final WebViewModule module;

                    private WebViewComponentImpl(WebViewModule module) {
                        this.module = Preconditions.checkNotNull(module);
                        initialize();
                    }

                    /**
                     * The presenter comes before the router, which takes it. The interactor
                     * depends on the module alone.
                     */
                    private void initialize() {
                        presenter = DoubleCheck.provider(WebViewModule_ProvidePresenterFactory.create(module));
                        router = DoubleCheck.provider(WebViewModule_ProvideRouterFactory.create(module,
                                AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, presenter));
                        interactor = DoubleCheck.provider(WebViewModule_ProvideInteractorFactory.create(module));
                        builderMembersInjector = WebViewModule_MembersInjector.create(router, presenter, interactor);
                    }

                    @Override
                    public void inject(WebViewComponent builder) {
                        builderMembersInjector.injectMembers(builder);
                    }
                }

                /**
                 * Serves two injectors. CheckInInjector gets interactor, presenter and router, while
                 * CheckInSuggestionInjector gets only the suggestions screen. The two
                 * interactors are separate instances and nothing here links them.
                 */
                
                private final class CheckInComponentImpl implements CheckInComponent {
                    private Provider<CheckInPresenter> presenter;
                    private Provider<CheckInInteractor> interactor;
                    private Provider<CheckInRouter> router;
                    private MembersInjector<CheckInInjector> builderMembersInjector;
                    private Provider<CheckInSuggestionScreen> suggestionsInteractor;
                    private MembersInjector<CheckInSuggestionInjector> suggestionsBuilderMembersInjector;
                    private final CheckInModule module;

                    private CheckInComponentImpl(CheckInModule module) {
                        this.module = Preconditions.checkNotNull(module);
                        initialize();
                    }

                    private void initialize() {
                        presenter = DoubleCheck.provider(CheckInModule_ProvidePresenterFactory.create(module));
                        router = DoubleCheck.provider(CheckInModule_ProvideRouterFactory.create(module));
                        interactor = DoubleCheck.provider(CheckInModule_ProvideInteractorFactory.create(module,
                                AppComponent2.this.application, AppComponent2.this.ioScheduler,
                                AppComponent2.this.mainScheduler, router, LoggedInComponentImpl.this.providesKokoApiServiceProvider,
                                AppComponent2.this.context, RootComponentImpl.this.core360Client,
                                LoggedInComponentImpl.this.modelStoreAggregateProvider2));
                        builderMembersInjector = CheckInInjector_MembersInjector.create(interactor, router, presenter);
                        // Built independently of the check-in interactor. It takes no presenter
                        // but needs the logged-in network API and circle stream.
                        suggestionsInteractor = DoubleCheck.provider(CheckInModule_ProvideSuggestionsFactory
                                .create(module, AppComponent2.this.application, AppComponent2.this.ioScheduler,
                                        AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.activeCircleObservableProvider,
                                        AppComponent2.this.context, LoggedInComponentImpl.this.apiServiceProvider));
                        suggestionsBuilderMembersInjector =
                                CheckInSuggestionInjector_MembersInjector.create(suggestionsInteractor);
                    }

                    @Override
                    public void inject(CheckInInjector builder) {
                        builderMembersInjector.injectMembers(builder);
                    }

                    /**
                     * Overload for the suggestions builder. It injects only the suggestions
                     * interactor, never the check-in presenter or router.
                     */
                    @Override
                    public void inject(CheckInSuggestionInjector builder) {
                        suggestionsBuilderMembersInjector.injectMembers(builder);
                    }
                }

                private final class HistoryComponentImpl implements HistoryActionListener {
                    private Provider<HistoryPresenter<HistoryView>> presenter;
                    private Provider<HistoryInteractor> interactor;
                    private Provider<HistoryScreenPresenter> router;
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
                        presenter = DoubleCheck.provider(HistoryPresenterFactory.create(module,
                                RootComponentImpl.this.activityEvents));
                        // Takes the EventBus, ShakeFeedbackManager and AnalyticsTracker from the
                        // root level and the circle repository from the logged-in level.
                        interactor = DoubleCheck.provider(HistoryInteractorFactory.create(module,
                                AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                                RootComponentImpl.this.core360Client, presenter, AppComponent2.this.context,
                                LoggedInComponentImpl.this.alertsStoreProvider, RootComponentImpl.this.appSettings,
                                RootComponentImpl.this.kokoUtils));
                        router = DoubleCheck.provider(HistoryScreenPresenterFactory.create(module,
                                AppComponent2.this.application, interactor, presenter));
                        builderMembersInjector = HistoryBuilder_Factory.create(router, presenter, interactor);
                    }

                    @Override
                    public void inject(HistoryBuilder builder) {
                        builderMembersInjector.injectMembers(builder);
                    }
                }

                /**
                 * Parent of the composer and viewer components. Besides the providers of every
                 * enclosing level, they also read its screenHandler.
                 */
                
                private final class LoveNoteComponentImpl implements LoveNoteComponent {
                    private Provider<LoveNoteRouter> router;
                    private Provider<LoveNoteInteractor> interactor;
                    private MembersInjector<LoveNoteHolder> builderMembersInjector;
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
                        builderMembersInjector = LoveNoteHolder_MembersInjector.create(router, interactor);
                        // The composer component reads this field through
                        // LoveNoteComponentImpl.this. That only works because a composer component
                        // can be made only from an already constructed LoveNoteComponentImpl,
                        // after initialize has run.
                        screenHandler = DoubleCheck.provider(
                                LoveNoteModule_ProvideScreenHandlerFactory.create(module, interactor));
                    }

                    @Override
                    public void inject(LoveNoteHolder builder) {
                        // Fills the builder's injected members from this component's providers.
                        // Builders injected from the same component receive the same memoized
                        // instances.
                        builderMembersInjector.injectMembers(builder);
                    }

                    @Override
                    public LoveNoteComposerComponent createConfirmationComponent(LoveNoteComposerModule module) {
                        return new LoveNoteComposerComponentImpl(module);
                    }

                    @Override
                    public LoveNoteViewerInjector createViewerInjector(LoveNoteViewerModule module) {
                        return new LoveNoteViewerComponentImpl(module);
                    }

                    /**
                     * Unqualified presenter, interactor, router and module here are this class's
                     * own fields, not those of LoveNoteComponentImpl.
                     */
                    private final class LoveNoteViewerComponentImpl implements LoveNoteViewerInjector {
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
                            interactor = DoubleCheck.provider(LoveNoteViewerModule_ProvideInteractorFactory.create(module));
                            router = DoubleCheck.provider(LoveNoteViewerModule_ProvideRouterFactory.create(module,
                                    AppComponent2.this.application, AppComponent2.this.ioScheduler,
                                    AppComponent2.this.mainScheduler, presenter));
                            // A second builder injected from this component gets the same
                            // interactor, router and presenter, since all three are DoubleCheck
                            // providers.
                            builderMembersInjector = LoveNoteViewerBuilder_MembersInjector.create(router, interactor,
                                    presenter);
                        }

                        @Override
                        public void inject(LoveNoteViewerBuilder builder) {
                            builderMembersInjector.injectMembers(builder);
                        }
                    }

                    private final class LoveNoteComposerComponentImpl implements LoveNoteComposerComponent {
                        private Provider<LoveNoteComposerPresenter> presenter;
                        private Provider<ComposerController> interactor;
                        private Provider<ComposerScreenPresenter> router;
                        private MembersInjector<LoveNoteComposerHolder> builderMembersInjector;
                        private Provider<PlaceSelectionListener> composerListener;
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
                            router = DoubleCheck.provider(LoveNoteComposerModule_ProvideMediatorFactory.create(module));
                            interactor = DoubleCheck.provider(ComposerControllerFactory.create(module,
                                    AppComponent2.this.application, AppComponent2.this.ioScheduler,
                                    AppComponent2.this.mainScheduler, router, RootComponentImpl.this.activityEvents,
                                    LoveNoteComponentImpl.this.screenHandler, LoggedInComponentImpl.this.placeRepository,
                                    LoggedInComponentImpl.this.activeCircleObservableProvider));
                            builderMembersInjector = LoveNoteComposerHolder_MembersInjector.create(interactor, presenter,
                                    router);
                            // composerListener is assigned last, yet ComposerSubcomponentImpl
                            // still finds it set, because that child is only created through
                            // composerSubcomponent on a finished instance. Every composer
                            // subcomponent made from the same LoveNoteComposerComponentImpl shares
                            // this one memoized listener.
                            composerListener = DoubleCheck.provider(PlaceListenerFactory.create(module));
                        }

                        @Override
                        public void inject(LoveNoteComposerHolder builder) {
                            builderMembersInjector.injectMembers(builder);
                        }

                        @Override
                        public ComposerInjector composerInjector() {
                            return new ComposerSubcomponentImpl(new ComposerModule());
                        }

                        @Override
                        public PlaceSelectorComponent createSubcomponent(PlaceSelectorModule module) {
                            // The place selector's own bindings are the composer injector's.
                            return new PlaceSelectorComponent() {};
                        }

                        private final class ComposerSubcomponentImpl implements ComposerInjector {
                            private Provider<ComposerPresenter<PlaceSelectorMvpView>> presenter;
                            private Provider<ComposerInteractor> interactor;
                            private Provider<ComposerRouter> router;
                            private MembersInjector<ComposerHolder> builderMembersInjector;
                            private final ComposerModule module;

                            private ComposerSubcomponentImpl(ComposerModule module) {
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
                                        ComposerModule_ProvidePresenterFactory.create(module));
                                interactor = DoubleCheck.provider(ComposerModule_ProvideInteractorFactory.create(
                                        module, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                                        presenter, LoggedInComponentImpl.this.placeRepository,
                                        LoveNoteComposerComponentImpl.this.composerListener,
                                        LoggedInComponentImpl.this.activeCircleObservableProvider));
                                // The router also receives the application, alongside the already
                                // assigned presenter and interactor.
                                router = DoubleCheck.provider(ComposerModule_ProvideRouterFactory.create(
                                        module, AppComponent2.this.application, presenter, interactor));
                                builderMembersInjector = ComposerHolder_MembersInjector.create(router, presenter,
                                        interactor);
                            }

                            @Override
                            public void inject(ComposerHolder builder) {
                                builderMembersInjector.injectMembers(builder);
                            }
                        }
                    }
                }

                @Override
                public LoveNoteComponent newLoveNoteComponent(LoveNoteModule tabBarModule) {
                    return new LoveNoteComponentImpl(tabBarModule);
                }

                @Override
                public MapOptionsComponent newMapOptionsComponent(MapOptionsModule tabBarModule) {
                    return new MapOptionsComponentImpl(tabBarModule);
                }

                @Override
                public HistoryActionListener newHistoryComponent(HistoryModule tabBarModule) {
                    return new HistoryComponentImpl(tabBarModule);
                }

                @Override
                public CheckInComponent newCheckinComponent(CheckInModule tabBarModule) {
                    return new CheckInComponentImpl(tabBarModule);
                }

                @Override
                public WebViewInjector newWebViewComponent(WebViewModule tabBarModule) {
                    return new WebViewComponentImpl(tabBarModule);
                }

                @Override
                public PremiumBenefitsInjectorMembers newPremiumBenefitsComponent(PremiumBenefitsModule tabBarModule) {
                    return new PremiumBenefitsComponentImpl(tabBarModule);
                }

        /**
         * Scope for the settings tab. The home component below is nested in it and reads its
         * providers.
         */
        
        private final class TabSettingsComponentImpl implements SettingsTabSubcomponent {
          private final SettingsTabModule rootModule;

          private MembersInjector<SettingsTabBuilder> settingsTabInjector;
          private Provider<SettingsTabPresenter> settingsTabPresenter;
          private Provider<SettingsTabController> settingsTabController;
    private MembersInjector<SettingsTabBuilder> tabBInjector;
    private Provider<SettingsTabPresenter> tabBRouter;
    private Provider<SettingsTabController> tabBPresenter;
    private MembersInjector<SettingsTabBuilder> settingsTabBuilderMembersInjector;
    private Provider<SettingsTabInteractor> settingsTabInteractor;

          private TabSettingsComponentImpl(SettingsTabModule rootModule) {
            this.rootModule = Preconditions.checkNotNull(rootModule);
            initialize();
          }

          private void initialize() {
            // First, because the presenter factory and the injector both take this provider.
            this.settingsTabController = DoubleCheck.provider(SettingsTabControllerFactory.create(rootModule));
            // One presenter per component. The injector and the presenter share the same
            // controller instance.
            this.settingsTabPresenter = DoubleCheck.provider(SettingsTabPresenterFactory.create(rootModule, application, ioScheduler, mainScheduler, settingsTabController, core360Client));
            this.settingsTabInjector = SettingsTabMembersInjector.create(settingsTabPresenter, settingsTabController);
          }

          @Override
          public void inject(SettingsTabBuilder target) {
            settingsTabInjector.injectMembers(target);
          }

          @Override
          public HomeSubcomponent createHomeComponent(HomeModule rootModule) {
            return new TabHomeComponentImpl(rootModule);
          }

          /**
           * Home scope. Each create* method below returns a fresh child component wrapping the
           * module it is given.
           */
          private final class TabHomeComponentImpl implements HomeSubcomponent {
            private final HomeModule rootModule;

            private MembersInjector<HomeComponent> homeInjector;
            private Provider<HomeRouter> homeRouter;
            private Provider<HomeInteractor> homeInteractor;
    private MembersInjector<HomeComponent> settingsHomeInjector;
    private Provider<HomeRouter> settingsHomeRouter;
    private Provider<HomeInteractor> settingsHomePresenter;
    private Provider<HomeInteractor> settingsHomeInteractor;

            private TabHomeComponentImpl(HomeModule rootModule) {
              this.rootModule = Preconditions.checkNotNull(rootModule);
              initialize();
            }

            private void initialize() {
              // Assigned before the router, whose factory captures this provider, and before the
              // injector.
              this.homeInteractor = DoubleCheck.provider(HomeInteractorFactory.create(rootModule));
              // Also draws deviceStore and memberStream from the logged-in scope. Those fields
              // must already be set when this component is created.
              this.homeRouter = DoubleCheck.provider(HomeRouterFactory.create(rootModule, application, ioScheduler, mainScheduler, homeInteractor, core360Client, kokoUtils, activeCircleObservableProvider, memberObservableProvider, settingRepositoryProvider));
              // Injects the same router and interactor instances that were wired together above.
              this.homeInjector = HomeComponent_MembersInjector.create(homeRouter, homeInteractor);
            }

            @Override
            public void inject(HomeComponent target) {
              homeInjector.injectMembers(target);
            }

            @Override
            public SettingListInjectable createSettingListComponent(SettingListModule rootModule) {
              return new SettingsListComponentImpl(rootModule);
            }

            @Override
            public AlertsComponent createAlertsComponent(AlertsModule rootModule) {
              return new AlertsComponentImpl(rootModule);
            }

            @Override
            public CircleSettingsComponent createCircleSettingsComponent(
                CircleSettingsModule rootModule) {
              return new CircleSettingsComponentImpl(rootModule);
            }

            @Override
            public ProfileHeaderBuilderInjector createProfileHeaderComponent(
                ProfileHeaderModule rootModule) {
              return new ProfileHeaderComponentImpl(rootModule);
            }

            @Override
            public LocationSharingComponent createLocationSharingComponent(
                LocationSharingModule rootModule) {
              return new LocationSharingComponentImpl(rootModule);
            }

            @Override
            public DriveDetectionComponent createDriveDetectionComponent(
                DriveDetectionModule rootModule) {
              return new DriveDetectionComponentImpl(rootModule);
            }

            @Override
            public PremiumPrePurchaseMembersInjector createPremiumPrePurchaseComponent(
                PremiumPrePurchaseModule rootModule) {
              return new PremiumPrePurchaseComponentImpl(rootModule);
            }

            @Override
            public PremiumPostPurchaseComponent createPremiumPostPurchaseComponent(
                PremiumPostPurchaseModule rootModule) {
              return new PremiumPostPurchaseComponentImpl(rootModule);
            }

            @Override
            public PremiumScreenComponent.Injector createPremiumScreenComponent(
                PremiumScreenComponent.PremiumScreenModule rootModule) {
              return new PremiumScreenComponentImpl(rootModule);
            }

            @Override
            public AccountComponent createAccountComponent(AccountModule rootModule) {
              return new AccountSettingsComponentImpl(rootModule);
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
                                                        LoggedInComponentImpl.this.activeCircleObservableProvider,
                                                        LoggedInComponentImpl.this.premiumObservable,
                                                        LoggedInComponentImpl.this.providesPremiumSubjectProvider,
                                                        RootComponentImpl.this.kokoUtils,
                                                        RootComponentImpl.this.utilities,
                                                        LoggedInComponentImpl.this.providePremiumManagerProvider));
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
                                                        LoggedInComponentImpl.this.placeStoreProvider2,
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
                            public AccountListInjector createAccountListInjector(AccountListModule accountListModule) {
                                return new AccountListComponentImpl(accountListModule);
                            }

                            /**
                             * A new component per call. Its menu item subject and presenter are
                             * private to that edit profile screen.
                             */
                            @Override
                            public EditProfileInjector createEditProfileInjector(
                                    EditProfileModule2 editProfileModule) {
                                return new EditProfileComponentImpl(editProfileModule);
                            }

                            /**
                             * A new component per call, so each email edit screen gets its own
                             * presenter and router.
                             */
                            @Override
                            public EditEmailComponent createEditEmailComponent(EditEmailModule editEmailModule) {
                                return new EditEmailComponentImpl(editEmailModule);
                            }

                            /**
                             * A new component per call. Phone edit state is not shared across
                             * calls.
                             */
                            @Override
                            public EditPhoneComponent createEditPhoneComponent(
                                    EditPhoneDaggerModule editPhoneDaggerModule) {
                                return new EditPhoneComponentImpl(editPhoneDaggerModule);
                            }

                            /**
                             * A new component per call with its own menu item subject.
                             */
                            @Override
                            public ChangePasswordComponent createChangePasswordComponent(ChangePasswordModule changePasswordModule) {
                                return new ChangePasswordComponentImpl(changePasswordModule);
                            }

                            /**
                             * A new component per call. Its router captures the logged-in member,
                             * circle and store providers that exist at creation time.
                             */
                            @Override
                            public DeleteAccountComponent createDeleteAccountComponent(DeleteAccountModule deleteAccountModule) {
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
                                private Provider<io.reactivex.Observable<MenuItem>> menuItemObservable;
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
                                                            LoggedInComponentImpl.this.placeStoreProvider2,
                                                            LoggedInComponentImpl.this.modelStoreAggregateProvider,
                                                            LoggedInComponentImpl.this.modelStoreAggregateProvider2,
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
                                private Provider<io.reactivex.Observable<MenuItem>> menuItemObservable;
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
                                                            LoggedInComponentImpl.this.placeStoreProvider2,
                                                            menuItemObservable,
                                                            LoggedInComponentImpl.this.modelStoreAggregateProvider,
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
                                                            LoggedInComponentImpl.this.placeStoreProvider2,
                                                            LoggedInComponentImpl.this.modelStoreAggregateProvider,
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
                                private Provider<io.reactivex.Observable<MenuItem>> menuItemObservable;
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
                                                            LoggedInComponentImpl.this.memberObservableProvider,
                                                            menuItemObservable,
                                                            LoggedInComponentImpl.this.modelStoreAggregateProvider,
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
                                                            LoggedInComponentImpl.this.modelStoreAggregateProvider,
                                                            LoggedInComponentImpl.this.memberObservableProvider,
                                                            LoggedInComponentImpl.this.circlesEntityListProvider,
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

                        private final class ProfileHeaderComponentImpl implements ProfileHeaderBuilderInjector {
                            private Provider<ProfileHeaderPresenter> provideProfileHeaderPresenterProvider;
                            private Provider<ProfileHeaderRouter> profileHeaderRouterProvider;
                            private Provider<ProfileHeaderInteractor> interactorProvider;
                            private MembersInjector<ProfileHeaderBuilder> profileHeaderBuilderMembersInjector;
                            private final ProfileHeaderModule rootModule;

                            private ProfileHeaderComponentImpl(ProfileHeaderModule rootModule) {
                                this.rootModule = Preconditions.checkNotNull(rootModule);
                                initialize();
                            }

                            private void initialize() {
                                this.provideProfileHeaderPresenterProvider = DoubleCheck.provider(
                                        ProfileHeaderModule_ProvidePresenterFactory.create(rootModule));

                                // This must follow the presenter assignment, which it takes. It
                                // also receives circleDataStore and circleId from
                                // LoggedInComponentImpl, read when this component is created.
                                this.profileHeaderRouterProvider = DoubleCheck.provider(
                                        ProfileHeaderModule_ProvideRouterFactory.create(rootModule,
                                                AppComponent2.this.application, AppComponent2.this.ioScheduler,
                                                AppComponent2.this.mainScheduler,
                                                provideProfileHeaderPresenterProvider,
                                                AppComponent2.this.context,
                                                LoggedInComponentImpl.this.placeStoreProvider2, LoggedInComponentImpl.this.userIdProvider));

                                // The interactor depends on nothing but the module, so it may be
                                // assigned anywhere before the injector.
                                this.interactorProvider = DoubleCheck.provider(
                                        ProfileHeaderModule_ProvideInteractorFactory.create(
                                                rootModule));

                                // The argument order is router, presenter, interactor. This
                                // differs from the order of the fields and from the assignments
                                // above, so keep it matched to the injector's create signature.
                                this.profileHeaderBuilderMembersInjector = ProfileHeaderBuilder_MembersInjector.create(
                                        profileHeaderRouterProvider,
                                        provideProfileHeaderPresenterProvider,
                                        interactorProvider);
                            }

                            @Override
                            public void injectMembers(ProfileHeaderBuilder profileHeaderBuilder) {
                                profileHeaderBuilderMembersInjector.injectMembers(profileHeaderBuilder);
                            }
                        }

                        private final class LocationSharingComponentImpl implements LocationSharingComponent {
                            private Provider<LocationSharingRouter> routerProvider;
                            private Provider<LocationSharingInteractor> interactorProvider;
                            private Provider<LocationSharingPresenter> locationSharingPresenter;
                            private MembersInjector<LocationSharingInjector> locationSharingInjectorMembersInjector;
                            private final LocationSharingModule rootModule;

                            private LocationSharingComponentImpl(LocationSharingModule rootModule) {
                                this.rootModule = Preconditions.checkNotNull(rootModule);
                                initialize();
                            }

                            private void initialize() {
                                // The router is assigned first because the interactor factory
                                // takes it. The interactor and the injected
                                // LocationSharingInjector then hold the same router.
                                this.routerProvider = DoubleCheck.provider(
                                        LocationSharingRouterFactory.create(rootModule));

                                // circleId and accountStore belong to LoggedInComponentImpl. Their
                                // values are read when this component is created, so that
                                // component must already have assigned them.
                                this.interactorProvider = DoubleCheck.provider(
                                        LocationSharingInteractorFactory.create(rootModule,
                                                AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                                                routerProvider, LoggedInComponentImpl.this.userIdProvider,
                                                LoggedInComponentImpl.this.alertsStoreProvider));

                                this.locationSharingPresenter = DoubleCheck.provider(
                                        LocationSharingPresenterFactory.create(rootModule));

                                this.locationSharingInjectorMembersInjector = LocationSharingInjector_MembersInjector.create(
                                        interactorProvider, routerProvider, locationSharingPresenter);
                            }

                            @Override
                            public void inject(LocationSharingInjector locationSharingInjector) {
                                locationSharingInjectorMembersInjector.injectMembers(locationSharingInjector);
                            }

                            @Override
                            public LocationSharingListComponent locationSharingListComponent(LocationSharingListModule rootModule) {
                                return new LocationSharingListComponentImpl(rootModule);
                            }

                            private final class LocationSharingListComponentImpl implements LocationSharingListComponent {
                                private Provider<Queue<LocationSharingListPresenter>> locationSharingListPresenters;
                                private Provider<LocationSharingListInteractor> interactorProvider;
                                private MembersInjector<LocationSharingListInjector> locationSharingListInjectorMembersInjector;
                                private final LocationSharingListModule rootModule;

                                private LocationSharingListComponentImpl(LocationSharingListModule rootModule) {
                                    this.rootModule = Preconditions.checkNotNull(rootModule);
                                    initialize();
                                }

                                private void initialize() {
                                    // Wrapped in DoubleCheck, this provides one Queue per list
                                    // component. Every get() returns the same queue, so anything
                                    // added or removed through one holder is seen by every other.
                                    this.locationSharingListPresenters = DoubleCheck.provider(
                                            LocationSharingListPresentersFactory.create(rootModule,
                                                    AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                                                    LoggedInComponentImpl.this.settingRepositoryProvider, LoggedInComponentImpl.this.userIdProvider,
                                                    RootComponentImpl.this.core360Client, RootComponentImpl.this.kokoUtils));

                                    // This must follow the queue provider, which it takes along
                                    // with application. It does not use the schedulers.
                                    this.interactorProvider = DoubleCheck.provider(
                                            com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingInteractorFactory.create(
                                                    rootModule, AppComponent2.this.application, locationSharingListPresenters));

                                    this.locationSharingListInjectorMembersInjector = LocationSharingListInjector_MembersInjector.create(
                                            interactorProvider);
                                }

                                @Override
                                public void injectMembers(LocationSharingListInjector locationSharingListInjector) {
                                    // Injection hands over only the interactor. The presenter
                                    // queue is reached solely through it.
                                    locationSharingListInjectorMembersInjector.injectMembers(locationSharingListInjector);
                                }
                            }
                        }

                        private final class DriveDetectionComponentImpl implements DriveDetectionComponent {
                            private Provider<DriveDetectionController> driveDetectionControllerProvider;
                            private Provider<DriveDetectionViewModel> driveDetectionViewModelProvider;
                            private MembersInjector<DriveDetectionScreen> driveDetectionScreenMembersInjector;
                            private final DriveDetectionModule rootModule;

                            private DriveDetectionComponentImpl(DriveDetectionModule rootModule) {
                                this.rootModule = Preconditions.checkNotNull(rootModule);
                                initialize();
                            }

                            private void initialize() {
                                // The controller is assigned first because the view model factory
                                // and the screen injector both take it. Both therefore share one
                                // DriveDetectionController per component.
                                this.driveDetectionControllerProvider = DoubleCheck.provider(
                                        DriveDetectionModuleProvideControllerFactory.create(rootModule));

                                // The view model receives the same controller provider the screen
                                // is injected with. Swapping these two statements would hand the
                                // factory null.
                                this.driveDetectionViewModelProvider = DoubleCheck.provider(
                                        DriveDetectionModuleProvideViewModelFactory.create(rootModule,
                                                AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                                                driveDetectionControllerProvider));

                                this.driveDetectionScreenMembersInjector = DriveDetectionScreenMembersInjector.create(
                                        driveDetectionViewModelProvider, driveDetectionControllerProvider);
                            }

                            @Override
                            public void inject(DriveDetectionScreen driveDetectionScreen) {
                                driveDetectionScreenMembersInjector.injectMembers(driveDetectionScreen);
                            }

                            @Override
                            public DriveDetectionListComponent createConfirmationComponent(DriveDetectionListModule rootModule) {
                                return new DriveDetectionListComponentImpl(rootModule);
                            }

                            private final class DriveDetectionListComponentImpl implements DriveDetectionListComponent {
                                private Provider<DriveDetectionListController> driveDetectionListControllerProvider;
                                private Provider<DriveDetectionListPresenter> driveDetectionListPresenterProvider;
                                private MembersInjector<DriveDetectionListScreen> driveDetectionListScreenMembersInjector;
                                private final DriveDetectionListModule rootModule;

                                private DriveDetectionListComponentImpl(DriveDetectionListModule rootModule) {
                                    this.rootModule = Preconditions.checkNotNull(rootModule);
                                    initialize();
                                }

                                private void initialize() {
                                    // The list controller takes kokoUtils (AnalyticsTracker) and
                                    // dialogUtil (DriveAnalysisManager) from RootComponentImpl,
                                    // besides the app-level providers.
                                    this.driveDetectionListControllerProvider = DoubleCheck.provider(
                                            DriveDetectionListModuleProvideControllerFactory.create(rootModule,
                                                    AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                                                    RootComponentImpl.this.kokoUtils, RootComponentImpl.this.dialogUtil));

                                    // The list presenter depends only on the module, so its place
                                    // relative to the controller is free. It must still be
                                    // assigned before the injector.
                                    this.driveDetectionListPresenterProvider = DoubleCheck.provider(
                                            DriveDetectionListModuleProvidePresenterFactory.create(rootModule));

                                    this.driveDetectionListScreenMembersInjector = DriveDetectionListScreenMembersInjector
                                            .create(
                                                    driveDetectionListControllerProvider, driveDetectionListPresenterProvider);
                                }

                                @Override
                                public void injectMembers(DriveDetectionListScreen driveDetectionListScreen) {
                                    driveDetectionListScreenMembersInjector.injectMembers(driveDetectionListScreen);
                                }
                            }
                        }

                        private final class PremiumPrePurchaseComponentImpl implements PremiumPrePurchaseMembersInjector {
                            private Provider<PrePurchasePresenter> presenter;
                            private Provider<PrePurchaseRouter> interactor;
                            private Provider<PremiumPrePurchasePresenter> router;
                            private MembersInjector<PremiumPrePurchaseBuilder> premiumPrePurchaseBuilderMembersInjector;
                            private final PremiumPrePurchaseModule rootModule;

                            private PremiumPrePurchaseComponentImpl(PremiumPrePurchaseModule rootModule) {
                                this.rootModule = Preconditions.checkNotNull(rootModule);
                                initialize();
                            }

                            private void initialize() {
                                this.presenter = DoubleCheck.provider(
                                        PrePurchasePresenterFactory.create(rootModule));

                                // This must follow the presenter assignment, which it takes. The
                                // remaining inputs come from three levels: premiumSubject,
                                // circleStream and premiumStream from LoggedInComponentImpl, and
                                // the EventBus, AnalyticsTracker, InAppMessenger and
                                // activity-event subject providers from RootComponentImpl.
                                this.interactor = DoubleCheck.provider(
                                        PrePurchaseRouterFactory.create(rootModule,
                                                AppComponent2.this.application, AppComponent2.this.ioScheduler,
                                                AppComponent2.this.mainScheduler, presenter,
                                                RootComponentImpl.this.core360Client,
                                                LoggedInComponentImpl.this.providesPremiumSubjectProvider,
                                                LoggedInComponentImpl.this.activeCircleObservableProvider,
                                                LoggedInComponentImpl.this.premiumObservable,
                                                RootComponentImpl.this.kokoUtils, RootComponentImpl.this.utilities,
                                                RootComponentImpl.this.activityEvents));

                                // This depends only on the module, which builds it with the router
                                // above, so it must follow it. It must still be assigned before the
                                // injector.
                                this.router = DoubleCheck.provider(
                                        PrePurchaseInteractorFactory.create(rootModule));

                                // The injector takes interactor, presenter and router in that
                                // order, and each one is the single instance scoped to this
                                // component.
                                this.premiumPrePurchaseBuilderMembersInjector = PremiumPrePurchaseBuilder_Factory.create(
                                        interactor, presenter, router);
                            }

                            @Override
                            public void inject(PremiumPrePurchaseBuilder premiumPrePurchaseBuilder) {
                                premiumPrePurchaseBuilderMembersInjector.injectMembers(premiumPrePurchaseBuilder);
                            }
                        }

                        private final class PremiumPostPurchaseComponentImpl implements PremiumPostPurchaseComponent {
                            private Provider<PremiumPostPurchaseScreen> screen;
                            private Provider<PremiumPostPurchaseInteractor> interactor;
                            private Provider<PremiumPostPurchasePresenter> presenter;
                            private MembersInjector<PremiumPostPurchaseInjector> premiumPostPurchaseInjectorMembersInjector;
                            private final PremiumPostPurchaseModule rootModule;

                            private PremiumPostPurchaseComponentImpl(PremiumPostPurchaseModule rootModule) {
                                this.rootModule = Preconditions.checkNotNull(rootModule);
                                initialize();
                            }

                            private void initialize() {
                                // The screen provider is assigned first because the interactor
                                // factory below takes it. Since it is wrapped in DoubleCheck, the
                                // interactor and the injected PremiumPostPurchaseInjector hold the
                                // same PremiumPostPurchaseScreen instance.
                                this.screen = DoubleCheck.provider(
                                        PremiumPostPurchaseModule_ProvideScreenFactory.create(rootModule));

                                // This must follow the screen assignment. circleStream comes from
                                // the enclosing LoggedInComponentImpl, so every child created
                                // under one logged-in component reads the same stream provider.
                                this.interactor = DoubleCheck.provider(
                                        PremiumPostPurchaseModule_ProvideInteractorFactory.create(rootModule,
                                                AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                                                screen, LoggedInComponentImpl.this.activeCircleObservableProvider));

                                // Nothing else here takes the presenter provider, so its position
                                // among the providers does not matter. It only has to be assigned
                                // before the injector below.
                                this.presenter = DoubleCheck.provider(
                                        PremiumPostPurchaseModule_ProvidePresenterFactory.create(rootModule));

                                // This is built last because it takes the interactor, screen and
                                // presenter providers. Moving it up would capture null fields.
                                this.premiumPostPurchaseInjectorMembersInjector =
                                        PremiumPostPurchaseInjector_MembersInjector.create(
                                                interactor, screen, presenter);
                            }

                            @Override
                            public void inject(PremiumPostPurchaseInjector premiumPostPurchaseInjector) {
                                // The injected screen is the same instance the interactor was
                                // built with, since both come from the scoped screen provider.
                                premiumPostPurchaseInjectorMembersInjector.injectMembers(premiumPostPurchaseInjector);
                            }

                            /**
                             * Each call returns a new child component. Objects scoped inside it,
                             * such as its BenefitsListRouter, are built again for every call,
                             * while providers taken from the parents stay shared.
                             */
                            @Override
                            public BenefitsListComponent createBenefitsListComponent(BenefitsListModule rootModule) {
                                return new BenefitsListComponentImpl(rootModule);
                            }

                            @Override
                            public BenefitsCardComponent createBenefitsCardComponent(BenefitsCardModule rootModule) {
                                return new BenefitsCardComponentImpl(rootModule);
                            }

                            @Override
                            public BenefitsInjectorComponent createBenefitsComponent(BenefitsModule rootModule) {
                                // This returns the A implementation, whose provider supplies a
                                // BenefitsController.
                                return new PremiumPostPurchaseAComponentImpl(rootModule);
                            }

                            @Override
                            public CallerInjectorComponent createCallerComponent(CallerModule rootModule) {
                                // This returns the B implementation, whose provider supplies a
                                // CallerScreenController.
                                return new PremiumPostPurchaseBComponentImpl(rootModule);
                            }

                            private final class PremiumPostPurchaseBComponentImpl implements CallerInjectorComponent {
                                private Provider<CallerScreenController> provideCallerScreenControllerProvider;
                                private MembersInjector<CallerInjector> injectorMembersInjector;
                                private final CallerModule rootModule;

                                private PremiumPostPurchaseBComponentImpl(CallerModule rootModule) {
                                    this.rootModule = Preconditions.checkNotNull(rootModule);
                                    initialize();
                                }

                                private void initialize() {
                                    // The CallerScreenController comes from
                                    // CallerModule_ProvidePresenterFactory. Apart from the module,
                                    // it depends only on app-level providers and circleStream, so
                                    // it holds nothing of the settings screens around it.
                                    this.provideCallerScreenControllerProvider = DoubleCheck.provider(
                                            CallerModule_ProvidePresenterFactory.create(rootModule,
                                                    AppComponent2.this.application,
                                                    AppComponent2.this.ioScheduler,
                                                    AppComponent2.this.mainScheduler,
                                                    LoggedInComponentImpl.this.activeCircleObservableProvider,
                                                    AppComponent2.this.context));

                                    this.injectorMembersInjector = CallerInjectorMembersInjector.create(
                                            provideCallerScreenControllerProvider);
                                }

                                @Override
                                public void inject(CallerInjector injector) {
                                    injectorMembersInjector.injectMembers(injector);
                                }
                            }

                            private final class PremiumPostPurchaseAComponentImpl implements BenefitsInjectorComponent {
                                private Provider<BenefitsController> provideBenefitsScreenControllerProvider;
                                private MembersInjector<BenefitsInjector> injectorMembersInjector;
                                private final BenefitsModule rootModule;

                                private PremiumPostPurchaseAComponentImpl(BenefitsModule rootModule) {
                                    this.rootModule = Preconditions.checkNotNull(rootModule);
                                    initialize();
                                }

                                private void initialize() {
                                    // This has the same dependencies and argument order as the
                                    // caller component above, but takes a BenefitsModule and
                                    // yields a BenefitsController.
                                    this.provideBenefitsScreenControllerProvider = DoubleCheck.provider(
                                            BenefitsModule_ProvidePresenterFactory.create(rootModule,
                                                    AppComponent2.this.application,
                                                    AppComponent2.this.ioScheduler,
                                                    AppComponent2.this.mainScheduler,
                                                    LoggedInComponentImpl.this.activeCircleObservableProvider,
                                                    AppComponent2.this.context));

                                    this.injectorMembersInjector = BenefitsInjectorMembersInjector.create(
                                            provideBenefitsScreenControllerProvider);
                                }

                                @Override
                                public void inject(BenefitsInjector injector) {
                                    injectorMembersInjector.injectMembers(injector);
                                }
                            }

                            private final class BenefitsCardComponentImpl implements BenefitsCardComponent {
                                private Provider<BenefitsCardRouter> router;
                                private MembersInjector<BenefitsCardInjector> benefitsCardInjectorMembersInjector;
                                private final BenefitsCardModule rootModule;

                                private BenefitsCardComponentImpl(BenefitsCardModule rootModule) {
                                    this.rootModule = Preconditions.checkNotNull(rootModule);
                                    initialize();
                                }

                                private void initialize() {
                                    // The factory takes nine arguments in its own create order.
                                    // The two providers of type x, ioScheduler and mainScheduler,
                                    // must keep their places. memberStream and kokoUtils, the
                                    // AnalyticsTracker provider, are taken here and not by the
                                    // list router below.
                                    this.router = DoubleCheck.provider(
                                            BenefitsCardModule_ProvideRouterFactory.create(rootModule,
                                                    AppComponent2.this.application,
                                                    AppComponent2.this.ioScheduler,
                                                    AppComponent2.this.mainScheduler,
                                                    LoggedInComponentImpl.this.activeCircleObservableProvider,
                                                    LoggedInComponentImpl.this.memberObservableProvider,
                                                    RootComponentImpl.this.core360Client,
                                                    AppComponent2.this.context,
                                                    RootComponentImpl.this.kokoUtils));

                                    this.benefitsCardInjectorMembersInjector = BenefitsCardInjector_MembersInjector.create(
                                            router);
                                }

                                @Override
                                public void injectMembers(BenefitsCardInjector benefitsCardInjector) {
                                    // The first call builds the router and, through it, reads
                                    // every provider it was given. Creating the card component
                                    // alone builds nothing.
                                    benefitsCardInjectorMembersInjector.injectMembers(benefitsCardInjector);
                                }
                            }

                            private final class BenefitsListComponentImpl implements BenefitsListComponent {
                                private Provider<BenefitsListRouter> router;
                                private MembersInjector<BenefitsListInjector> benefitsListInjectorMembersInjector;
                                private final BenefitsListModule rootModule;

                                private BenefitsListComponentImpl(BenefitsListModule rootModule) {
                                    this.rootModule = Preconditions.checkNotNull(rootModule);
                                    initialize();
                                }

                                private void initialize() {
                                    // Here context comes before circleStream, unlike the card
                                    // router above. Argument order follows each factory's create
                                    // signature, not a common pattern.
                                    this.router = DoubleCheck.provider(
                                            BenefitsListModule_ProvideRouterFactory.create(rootModule,
                                                    AppComponent2.this.application,
                                                    AppComponent2.this.ioScheduler,
                                                    AppComponent2.this.mainScheduler,
                                                    AppComponent2.this.context,
                                                    LoggedInComponentImpl.this.activeCircleObservableProvider));

                                    this.benefitsListInjectorMembersInjector = BenefitsListInjector_MembersInjector.create(
                                            router);
                                }

                                @Override
                                public void inject(BenefitsListInjector benefitsListInjector) {
                                    benefitsListInjectorMembersInjector.injectMembers(benefitsListInjector);
                                }
                            }
                        }

            /**
             * Circle settings scope. circleIdSubject is created here and handed to the circle
             * modifier and option list components nested below. Within one
             * CircleSettingsComponentImpl they all share one subject; a new
             * CircleSettingsComponentImpl gets a new subject.
             */
            
            private final class CircleSettingsComponentImpl implements CircleSettingsComponent {
              private Provider<io.reactivex.subjects.Subject<String>> circleIdSubject;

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
                        CircleSettingsModuleSubjectFactory.create(circleSettingsModule));
                // Mixes this scope's subject with accountStore from the logged-in scope and
                // core360Client from the root scope.
                this.circleSettingsRouter =
                    DoubleCheck.provider(
                        CircleSettingsModuleRouterFactory.create(
                            circleSettingsModule,
                            AppComponent2.this.application,
                            AppComponent2.this.ioScheduler,
                            AppComponent2.this.mainScheduler,
                            circleIdSubject,
                            LoggedInComponentImpl.this.alertsStoreProvider,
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
                              LoggedInComponentImpl.this.placeStoreProvider2,
                              LoggedInComponentImpl.this.alertsStoreProvider,
                              LoggedInComponentImpl.this.userIdProvider,
                              RootComponentImpl.this.core360Client,
                              LoggedInComponentImpl.this.modelStoreAggregateProvider2,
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
                                LoggedInComponentImpl.this.userIdProvider,
                                LoggedInComponentImpl.this.placeStoreProvider2));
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
                  public DCMComponent createDeleteCircleMembersComponent(
                      DCMModule deleteCircleMembersModule) {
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
                                  LoggedInComponentImpl.this.alertsStoreProvider,
                                  LoggedInComponentImpl.this.userIdProvider,
                                  LoggedInComponentImpl.this.modelStoreAggregateProvider,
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
                      return new AdminStatusListImpl(adminStatusListModule);
                    }

                    /**
                     * Admin status list scope. Its queue reads logged-in and root providers
                     * directly rather than through the admin status component.
                     */
                    private final class AdminStatusListImpl
                        implements AdminStatusInjectable {
                      private Provider<Queue<AdminStatusListManager>> adminStatusListQueue;

                      private Provider<AdminStatusListController> adminStatusListController;

                      private MembersInjector<AdminStatusListInjector> adminStatusListInjector;

                      private final AdminStatusListModule adminStatusListModule;

                      private AdminStatusListImpl(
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
                                    LoggedInComponentImpl.this.placeStoreProvider2,
                                    LoggedInComponentImpl.this.modelStoreAggregateProvider,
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
                      implements DCMComponent {
                    private Provider<PublishSubject<MenuItem>> menuItemSubject;

                    private Provider<DCMViewPresenter> deleteCircleMembersPresenter;

                    private Provider<Observable<MenuItem>> menuItems;

                    private Provider<DCMScreenPresenter> deleteCircleMembersRouter;

                    private Provider<DCMPresenter> deleteCircleMembersInteractor;

                    private MembersInjector<DCMInjector> deleteCircleMembersInjector;

                    private final DCMModule rootModule;

                    private DeleteCircleMembersComponentImpl(DCMModule rootModule) {
                      this.rootModule = Preconditions.checkNotNull(rootModule);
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
                              DCMModule_ProvideMenuItemSubjectFactory.create(
                                  rootModule));
                      this.deleteCircleMembersPresenter =
                          DoubleCheck.provider(
                              DCMModule_ProvideViewPresenterFactory.create(
                                  rootModule, menuItemSubject));
                      // A separate provider built from the module alone. The router receives this
                      // one, not menuItemSubject.
                      this.menuItems =
                          DoubleCheck.provider(
                              DCMModule_ProvideMenuItemObservableFactory.create(rootModule));
                      // Uses accountStore, circleId and locationStore from the logged-in scope and
                      // kokoUtils from the root.
                      this.deleteCircleMembersRouter =
                          DoubleCheck.provider(
                              DCMModule_ProvideScreenPresenterFactory.create(
                                  rootModule,
                                  AppComponent2.this.application,
                                  AppComponent2.this.ioScheduler,
                                  AppComponent2.this.mainScheduler,
                                  deleteCircleMembersPresenter,
                                  LoggedInComponentImpl.this.alertsStoreProvider,
                                  LoggedInComponentImpl.this.userIdProvider,
                                  menuItems,
                                  LoggedInComponentImpl.this.modelStoreAggregateProvider,
                                  RootComponentImpl.this.kokoUtils));
                      this.deleteCircleMembersInteractor =
                          DoubleCheck.provider(
                              DCMModule_ProvidePresenterFactory.create(rootModule));
                      // All three providers are cached, so the builder gets the same router and
                      // presenter that were wired together above.
                      this.deleteCircleMembersInjector =
                          DCMInjector_MembersInjector.create(
                              deleteCircleMembersRouter,
                              deleteCircleMembersPresenter,
                              deleteCircleMembersInteractor);
                    }

                    @Override
                    public void inject(DCMInjector deleteCircleMembersBuilder) {
                      deleteCircleMembersInjector.injectMembers(deleteCircleMembersBuilder);
                    }

                    /**
                     * A fresh member list component on each call, with its own cell queue.
                     */
                    @Override
                    public MemberListInjectorComponent memberListComponent(
                        DCMListModule memberListModule) {
                      return new MemberListImpl(memberListModule);
                    }

                    /**
                     * Member list scope. Its queue reads deviceStore from the logged-in scope and
                     * core360Client from the root.
                     */
                    private final class MemberListImpl
                        implements MemberListInjectorComponent {
                      private Provider<Queue<DCMListPresenter>> cellQueue;

                      private Provider<DCMListController>
                          memberListController;

                      private MembersInjector<MemberListInjector>
                          memberListInjector;

                      private final DCMListModule memberListModule;

                      private MemberListImpl(DCMListModule memberListModule) {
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
                                    LoggedInComponentImpl.this.settingRepositoryProvider,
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

                    private Provider<Observable<MenuItem>> menuItems;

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
                                  LoggedInComponentImpl.this.alertsStoreProvider,
                                  LoggedInComponentImpl.this.compositeStoreProvider,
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
                this.settingsListQueue = DoubleCheck.provider(com.miritec.koko.settings.home.setting_list.SettingListModuleFactory.create(settingsListModule, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.activeCircleObservableProvider, AppComponent2.this.application));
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

            private final class AlertsComponentImpl implements com.miritec.koko.settings.alerts.AlertsComponent {
              private Provider<io.reactivex.subjects.Subject<String>> alertsSubject;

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
                    this.circleAlertsUserPresenter = DoubleCheck.provider(com.miritec.koko.settings.circle_alerts.user.UserAlertListRouterFactory.create(circleAlertsUserModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.alertsStoreProvider, AlertsComponentImpl.this.alertsSubject, LoggedInComponentImpl.this.settingRepositoryProvider, LoggedInComponentImpl.this.userIdProvider, RootComponentImpl.this.core360Client, RootComponentImpl.this.kokoUtils));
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
            this.circleSwitcherRouter = DoubleCheck.provider(CircleSwitcherRouterFactory.create(switcherModule, application, ioScheduler, mainScheduler, circleSwitcherViewHost, activeCircleIdObservableProvider, circlesEntityListProvider, core360Client, connectivityObservableProvider, kokoUtils));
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
              CircleCodeInviteModule rootModule) {
            return new CircleCodeInviteComponentImpl(rootModule);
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
              this.circleCreateListModel = DoubleCheck.provider(CircleCreateListFactory.create(circleCreateModule, application, ioScheduler, mainScheduler, circleCreatePresenter, compositeStoreProvider, modelStoreAggregateProvider2, core360Client, circlesEntityListProvider, kokoUtils));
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
            private Provider<io.reactivex.Observable<MenuItem>> menuItemObservable;
            private Provider<InviteRouter> inviteRouter;
            private Provider<InvitePresenter> invitePresenter;
            private Provider<CircleCodeInviteInteractor> inviteInteractor;
            private Provider<CircleCodesStateManager> circleCodeManager;

            private CircleCodeInviteComponentImpl(CircleCodeInviteModule rootModule) {
              this.circleCodeInviteModule = Preconditions.checkNotNull(rootModule);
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
              this.inviteRouter = DoubleCheck.provider(CircleCodeInviteModule_ProvideRouterFactory.create(circleCodeInviteModule, ioScheduler, mainScheduler, invitePresenter, circleCodeManager, menuItemObservable, activeCircleObservableProvider, context, kokoUtils, activityEvents, core360Client, memberObservableProvider));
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
              this.circleCodeJoinInteractor = DoubleCheck.provider(ProvideJoinInteractorFactory.create(circleCodeJoinProvider, application, ioScheduler, mainScheduler, circleCodeJoinPresenter, core360Client, circlesEntityListProvider, circleCodes, kokoUtils));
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
            public CircleCodeConfirmInjector circleCodeConfirmInjector(
                CircleCodeConfirmModule rootModule) {
              return new CircleCodeConfirmComponentImpl(rootModule);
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
                this.circleCodeConfirmRouter = DoubleCheck.provider(CircleCodeRouterFactory.create(circleCodeConfirmModule, ioScheduler, mainScheduler, circleCodeApi, circleCodeConfirmPresenter, circleCodes, core360Client, circlesEntityListProvider, kokoUtils, activityEvents));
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

        private final class SafetyTabComponentImpl implements com.miritec.koko.tab.safety.SafetyTabComponent {
          private Provider<com.miritec.koko.tab.safety.SafetyTabPresenter> safetyTabPresenter;

          private Provider<com.miritec.koko.tab.safety.SafetyTabRouter> safetyTabRouter;

          private MembersInjector<com.miritec.koko.tab.safety.SafetyTabBuilder> safetyTabInjector;

          private final com.miritec.koko.tab.safety.SafetyTabModule safetyTabModule;
    private MembersInjector<com.miritec.koko.tab.safety.SafetyTabBuilder> tabSafetyComponentProvider;
    private Provider<SafetyTabPresenter> tabSafetyPresenter;

          private SafetyTabComponentImpl(com.miritec.koko.tab.safety.SafetyTabModule safetyTabModule) {
            // A null module fails here, before initialize() runs.
            this.safetyTabModule = Preconditions.checkNotNull(safetyTabModule);
            initialize();
          }

          private void initialize() {
            // The presenter is built from the module alone. It is assigned first because both the
            // router and the injector take it.
            this.safetyTabPresenter = DoubleCheck.provider(com.miritec.koko.tab.safety.SafetyTabPresenterFactory.create(safetyTabModule));
            // The router gets the memoized presenter, so the router and the tab builder share one
            // presenter.
            this.safetyTabRouter = DoubleCheck.provider(com.miritec.koko.tab.safety.SafetyTabRouterFactory.create(safetyTabModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, safetyTabPresenter, LoggedInComponentImpl.this.activeCircleObservableProvider, RootComponentImpl.this.core360Client));
            this.safetyTabInjector = com.miritec.koko.tab.safety.SafetyTabBuilder_MembersInjector.create(safetyTabRouter, safetyTabPresenter);
          }

          @Override
          public void injectMembers(com.miritec.koko.tab.safety.SafetyTabBuilder builder) {
            safetyTabInjector.injectMembers(builder);
          }

          @Override
          public com.miritec.koko.safety.emergency_caller.EmergencyCallerInjector createEmergencyCallerInjector(
              com.miritec.koko.safety.emergency_caller.EmergencyCallerComponent module) {
            // Each call creates a new component from the given module. Nothing is reused between
            // calls.
            return new EmergencyCallerComponentImpl(module);
          }

          @Override
          public com.miritec.koko.safety.emergency_contacts.EmergencyContactsComponent createEmergencyContactsComponent(
              com.miritec.koko.safety.emergency_contacts.EmergencyContactsModule module) {
            return new EmergencyContactsComponentImpl(module);
          }

          @Override
          public com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportComponent createCrimeOffenderReportComponent(
              com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportModule module) {
            return new CrimeOffenderReportComponentImpl(module);
          }

          @Override
          public com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderReportModule.Injector crimeOffenderReportComponent() {
            // No module argument; every call returns a new map view injector.
            return new CrimeOffenderReportActivityComponentImpl();
          }

          @Override
          public com.miritec.koko.safety_dashboard.SafetyDashboardComponent dashboardComponent() {
            // There is no module argument, so every dependency of the dashboard comes from the
            // enclosing logged-in, root and app graphs.
            return new SafetyDashboardComponentImpl();
          }

          private final class SafetyDashboardComponentImpl implements com.miritec.koko.safety_dashboard.SafetyDashboardComponent {
            private Provider<com.miritec.koko.safety_dashboard.SafetyDashboardPresenter2<com.miritec.koko.safety_dashboard.SafetyDashboardView2>> presenter;

            private Provider<com.miritec.koko.safety_dashboard.presenter.SafetyDashboardPresenter> dataProvider;

            private Provider<com.miritec.koko.safety_dashboard.SafetyDashboardPresenter> interactor;

            private Provider<com.miritec.koko.safety_dashboard.SafetyDashboardRouter> router;

            private MembersInjector<com.miritec.koko.safety_dashboard.SafetyDashboardBuilder> safetyDashboardInjector;

            private SafetyDashboardComponentImpl() {
              initialize();
            }

            private void initialize() {
              // MembersInjectors.noOp() means the created presenter gets no field injection. The
              // factory receives nothing else from this graph.
              this.presenter = DoubleCheck.provider(com.miritec.koko.safety_dashboard.SafetyDashboardPresenterFactory2.create(MembersInjectors.noOp()));
              this.dataProvider = DoubleCheck.provider(com.miritec.koko.safety_dashboard.presenter.SafetyDashboardPresenter_Factory.create(AppComponent2.this.application, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.activeCircleObservableProvider, LoggedInComponentImpl.this.emergencyContactsProvider, LoggedInComponentImpl.this.crimesUtilProvider, LoggedInComponentImpl.this.memberObservableProvider, LoggedInComponentImpl.this.settingsStoreProvider));
              // The interactor takes both the presenter and dataProvider, so those two assignments
              // must stay above this line.
              this.interactor = DoubleCheck.provider(com.miritec.koko.safety_dashboard.SafetyDashboardPresenterFactory.create(MembersInjectors.noOp(), AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, AppComponent2.this.application, presenter, LoggedInComponentImpl.this.activeCircleObservableProvider, LoggedInComponentImpl.this.memberObservableProvider, dataProvider, LoggedInComponentImpl.this.providesPremiumSubjectProvider, LoggedInComponentImpl.this.dependenciesObservableProvider, RootComponentImpl.this.kokoUtils, RootComponentImpl.this.core360Client, RootComponentImpl.this.utilities, LoggedInComponentImpl.this.providesBillingManagerProvider));
              // The router receives the same memoized interactor and presenter, so the builder,
              // router and interactor all work on one presenter object.
              this.router = DoubleCheck.provider(com.miritec.koko.safety_dashboard.SafetyDashboardRouterFactory.create(MembersInjectors.noOp(), AppComponent2.this.application, interactor, presenter));
              // This is created last, because it captures the router, presenter and interactor
              // providers assigned above.
              this.safetyDashboardInjector = com.miritec.koko.safety_dashboard.SafetyDashboardBuilder_MembersInjector.create(router, presenter, interactor);
            }

            @Override
            public void inject(com.miritec.koko.safety_dashboard.SafetyDashboardBuilder builder) {
              safetyDashboardInjector.injectMembers(builder);
            }

            @Override
            public com.miritec.koko.safety.crash_detection.CrashDetectionComponent getCrashDetectionComponent() {
              // Each call returns a new crash detection component with its own module and its own
              // memoized providers.
              return new CrashDetectionComponentImpl();
            }

            private final class CrashDetectionComponentImpl implements com.miritec.koko.safety.crash_detection.CrashDetectionComponent {
              private Provider<com.miritec.koko.safety.crash_detection.CrashDetectionPresenter> crashDetectionPresenter;

              private Provider<com.miritec.koko.safety.crash_detection.CrashDetectionListPresenter> crashDetectionInteractor;

              private Provider<com.miritec.koko.safety.crash_detection.CrashDetectionRouter> crashDetectionRouter;

              private MembersInjector<com.miritec.koko.safety.crash_detection.CrashDetectionInjector> crashDetectionInjector;

              /**
               * This component is created without a module argument, so it builds its own. Each
               * instance gets a fresh one.
               */
              private final com.miritec.koko.safety.crash_detection.CrashDetectionModule crashDetectionModule = new com.miritec.koko.safety.crash_detection.CrashDetectionModule();

              private CrashDetectionComponentImpl() {
                initialize();
              }

              private void initialize() {
                // The presenter is built from the module alone and must come before the router
                // factory that takes it.
                this.crashDetectionPresenter = DoubleCheck.provider(com.miritec.koko.safety.crash_detection.CrashDetectionModule_ProvidePresenterFactory.create(crashDetectionModule));
                this.crashDetectionRouter = DoubleCheck.provider(com.miritec.koko.safety.crash_detection.CrashDetectionModule_ProvideRouterFactory.create(crashDetectionModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, AppComponent2.this.context, crashDetectionPresenter, LoggedInComponentImpl.this.activeCircleObservableProvider, RootComponentImpl.this.kokoUtils, RootComponentImpl.this.utilities, LoggedInComponentImpl.this.memberStoreProvider));
                // The list presenter factory takes only the module. It must still come before the
                // injector.
                this.crashDetectionInteractor = DoubleCheck.provider(com.miritec.koko.safety.crash_detection.CrashDetectionModule_ProvideInteractorFactory.create(crashDetectionModule));
                // This is created last, because it captures all three providers as they are now.
                this.crashDetectionInjector = com.miritec.koko.safety.crash_detection.CrashDetectionInjector_MembersInjector.create(crashDetectionRouter, crashDetectionPresenter, crashDetectionInteractor);
              }

              @Override
              public void inject(com.miritec.koko.safety.crash_detection.CrashDetectionInjector builder) {
                crashDetectionInjector.injectMembers(builder);
              }

              @Override
              public com.miritec.koko.safety.crash_detection.start_trial.StartTrialInjectorComponent getStartTrialComponent() {
                // Each call returns a new component. The trial interactor is memoized only within
                // that instance.
                return new StartTrialComponentImpl();
              }

              @Override
              public com.miritec.koko.safety.crash_detection.user_story.UserStoryComponent getUserStoryComponent() {
                return new UserStoryComponentImpl();
              }

              @Override
              public com.miritec.koko.safety.crash_detection.live_stats.LiveStatsInjectorComponent getLiveStatsComponent() {
                return new LiveStatsComponentImpl();
              }

              @Override
              public com.miritec.koko.safety.crash_detection.di.CircleStatsComponent getCircleStatsComponent() {
                return new OverviewComponentImpl();
              }

              @Override
              public com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusComponent createHistoryButtonComponent(
                  com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusListModule module) {
                // Each call creates a new component from the given module, with its own status
                // fetcher and interactor.
                return new UsersStatusListComponentImpl(module);
              }

              private final class UsersStatusListComponentImpl
                  implements com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusComponent {
                private Provider<com.miritec.koko.utilities.DriverBehaviorRepository> statusFetcher;

                private Provider<com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusListRouter> interactor;

                private MembersInjector<com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusInjector> membersInjector;

                private final com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusListModule module;

                private UsersStatusListComponentImpl(com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusListModule module) {
                  // A null module fails here, before either factory uses it.
                  this.module = Preconditions.checkNotNull(module);
                  initialize();
                }

                private void initialize() {
                  // The status fetcher is memoized, and it is assigned before the interactor
                  // factory that takes it.
                  this.statusFetcher = DoubleCheck.provider(com.miritec.koko.safety.crash_detection.users_status_list.UtilitiesProviderFactory.create(module, LoggedInComponentImpl.this.remoteApiClientProvider));
                  // The interactor receives the same memoized fetcher as any other get() within
                  // this component.
                  this.interactor = DoubleCheck.provider(com.miritec.koko.safety.crash_detection.users_status_list.RouterProviderFactory.create(module, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, statusFetcher, LoggedInComponentImpl.this.activeCircleObservableProvider, RootComponentImpl.this.core360Client, LoggedInComponentImpl.this.userIdProvider, RootComponentImpl.this.dialogUtil));
                  this.membersInjector = com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusInjectorMembersInjector.create(interactor);
                }

                @Override
                public void inject(com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusInjector builder) {
                  membersInjector.injectMembers(builder);
                }
              }

              private final class OverviewComponentImpl implements com.miritec.koko.safety.crash_detection.di.CircleStatsComponent {
                private Provider<com.miritec.koko.safety.crash_detection.di.CircleStatsPresenter> interactor;

                private MembersInjector<com.miritec.koko.safety.crash_detection.di.CircleStatsInjector> membersInjector;

                /**
                 * No module is passed in, so each component builds its own CircleStatsModule.
                 */
                private final com.miritec.koko.safety.crash_detection.di.CircleStatsModule module = new com.miritec.koko.safety.crash_detection.di.CircleStatsModule();

                private OverviewComponentImpl() {
                  initialize();
                }

                private void initialize() {
                  this.interactor = DoubleCheck.provider(com.miritec.koko.safety.crash_detection.di.CircleStatsModule_CreatePresenterFactory.create(module, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.activeCircleObservableProvider, LoggedInComponentImpl.this.memberStoreProvider));
                  // The injector captures the interactor provider, so it must be created after the
                  // assignment above.
                  this.membersInjector = com.miritec.koko.safety.crash_detection.di.CircleStatsInjector_MembersInjector.create(interactor);
                }

                @Override
                public void inject(com.miritec.koko.safety.crash_detection.di.CircleStatsInjector builder) {
                  membersInjector.injectMembers(builder);
                }
              }

              private final class LiveStatsComponentImpl implements com.miritec.koko.safety.crash_detection.live_stats.LiveStatsInjectorComponent {
                private Provider<com.miritec.koko.safety.crash_detection.live_stats.LiveStatsPresenter> interactor;

                private MembersInjector<com.miritec.koko.safety.crash_detection.live_stats.LiveStatsInjector> membersInjector;

                /**
                 * No module is passed in, so each component builds its own LiveStatsModule.
                 */
                private final com.miritec.koko.safety.crash_detection.live_stats.LiveStatsModule module = new com.miritec.koko.safety.crash_detection.live_stats.LiveStatsModule();

                private LiveStatsComponentImpl() {
                  initialize();
                }

                private void initialize() {
                  this.interactor = DoubleCheck.provider(com.miritec.koko.safety.crash_detection.live_stats.LiveStatsModuleProvidesFactory.create(module, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.memberStoreProvider));
                  // The injector captures the interactor provider, so it must come after the
                  // assignment above.
                  this.membersInjector = com.miritec.koko.safety.crash_detection.live_stats.LiveStatsInjectorMembersInjector.create(interactor);
                }

                @Override
                public void inject(com.miritec.koko.safety.crash_detection.live_stats.LiveStatsInjector builder) {
                  membersInjector.injectMembers(builder);
                }
              }

              private final class UserStoryComponentImpl implements com.miritec.koko.safety.crash_detection.user_story.UserStoryComponent {
                private Provider<com.miritec.koko.safety.crash_detection.user_story.UserStoryRouter> interactor;

                private MembersInjector<com.miritec.koko.safety.crash_detection.user_story.UserStoryInjector> membersInjector;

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
                  this.interactor = DoubleCheck.provider(com.miritec.koko.safety.crash_detection.user_story.UserStoryRouterFactory.create(module, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler));
                  this.membersInjector = com.miritec.koko.safety.crash_detection.user_story.UserStoryInjectorMembersInjector.create(interactor);
                }

                @Override
                public void inject(com.miritec.koko.safety.crash_detection.user_story.UserStoryInjector builder) {
                  membersInjector.injectMembers(builder);
                }
              }

              private final class StartTrialComponentImpl implements com.miritec.koko.safety.crash_detection.start_trial.StartTrialInjectorComponent {
                private Provider<com.miritec.koko.safety.crash_detection.start_trial.StartTrialRouter> interactor;

                private MembersInjector<com.miritec.koko.safety.crash_detection.start_trial.StartTrialInjector> membersInjector;

                /**
                 * No module is passed in, so each component builds its own StartTrialModule.
                 */
                private final com.miritec.koko.safety.crash_detection.start_trial.StartTrialModule module = new com.miritec.koko.safety.crash_detection.start_trial.StartTrialModule();

                private StartTrialComponentImpl() {
                  initialize();
                }

                private void initialize() {
                  this.interactor = DoubleCheck.provider(com.miritec.koko.safety.crash_detection.start_trial.StartTrialModuleFactory.create(module, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.activeCircleObservableProvider, RootComponentImpl.this.kokoUtils, RootComponentImpl.this.utilities));
                  // The injector captures the interactor provider, so it must follow the
                  // assignment above.
                  this.membersInjector = com.miritec.koko.safety.crash_detection.start_trial.StartTrialInjectorMembersInjector.create(interactor);
                }

                @Override
                public void inject(com.miritec.koko.safety.crash_detection.start_trial.StartTrialInjector builder) {
                  membersInjector.injectMembers(builder);
                }
              }
            }
          }
        
          /**
           * Emergency-caller scope. It reads providers three levels out: application schedulers,
           * logged-in circle and safety API, and root kokoUtils and dateUtils.
           */
          
          private final class EmergencyCallerComponentImpl implements EmergencyCallerInjector {
            private final EmergencyCallerComponent emergencyCallerModule;

            private Provider<EmergencyCallerRouter> emergencyCallerRouter;

            private Provider<EmergencyCallerPresenter> emergencyCallerPresenter;

            private Provider<EmergencyCallerInteractor> emergencyCallerInteractor;

            private MembersInjector<EmergencyCallerModule> emergencyCallerInjector;

            private EmergencyCallerComponentImpl(
                EmergencyCallerComponent emergencyCallerModule) {
              this.emergencyCallerModule = Preconditions.checkNotNull(emergencyCallerModule);
              initialize();
            }

            /**
             * The presenter is created first because the router factory takes it as a dependency.
             * The interactor has no dependency on either, so its position after them does not
             * matter.
             */
            private void initialize() {
              this.emergencyCallerPresenter = DoubleCheck.provider(EmergencyCallerPresenterFactory.create(emergencyCallerModule));
              this.emergencyCallerRouter = DoubleCheck.provider(EmergencyCallerRouterFactory.create(emergencyCallerModule, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, emergencyCallerPresenter, LoggedInComponentImpl.this.activeCircleObservableProvider, LoggedInComponentImpl.this.safetyRepositoryProvider, RootComponentImpl.this.kokoUtils, RootComponentImpl.this.utilities));
              this.emergencyCallerInteractor = DoubleCheck.provider(EmergencyCallerInteractorFactory.create(emergencyCallerModule));
              // The builder receives router, presenter and interactor in this order. All three
              // come from cached providers, so repeated injections see the same objects.
              this.emergencyCallerInjector = EmergencyCallerModule_MembersInjector.create(emergencyCallerRouter, emergencyCallerPresenter, emergencyCallerInteractor);
            }

            @Override
            public void inject(EmergencyCallerModule emergencyCallerBuilder) {
              emergencyCallerInjector.injectMembers(emergencyCallerBuilder);
            }
          }

          // The crime/offender report and emergency contacts components nest inside the safety
          // tab and reuse the logged-in and root providers.

          /**
           * Injector for the crime/offender map view. It takes no module, and every binding comes
           * from a factory plus providers of the enclosing components.
           */
          private final class CrimeOffenderReportActivityComponentImpl implements com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderReportModule.Injector {
            private Provider<CrimeOffenderMapLayer> crimeOffenderMapLayer;

            private Provider<PlaceItemSource> placeItemSource;

            private Provider<CrimeMarkerSource> crimeMarkerSource;

            private Provider<OffenderMapDataSource> offenderMapDataSource;

            private Provider<BitmapRenderer> bitmapRenderer;

            private Provider<AvatarBitmapBuilder> avatarBitmapBuilder;

            private Provider<CrimeOffenderMapController> crimeOffenderMapController;

            private Provider<CrimeOffenderPresenter> crimeOffenderPresenter;

            private MembersInjector<com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderReportModule> crimeOffenderReportMapViewInjector;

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
              this.placeItemSource = PlaceItemSourceFactory.create(MembersInjectors.noOp(), AppComponent2.this.context, LoggedInComponentImpl.this.placesEntityListProvider, LoggedInComponentImpl.this.membersEntityListProvider, LoggedInComponentImpl.this.activeCircleObservableProvider);
              this.crimeMarkerSource = CrimeMarkerSourceFactory.create(MembersInjectors.noOp(), LoggedInComponentImpl.this.crimesListProvider, AppComponent2.this.context);
              this.offenderMapDataSource = OffenderMapDataSourceFactory.create(MembersInjectors.noOp(), LoggedInComponentImpl.this.offenderListProvider, AppComponent2.this.context);
              // The renderer must be assigned before the avatar builder, which captures this
              // provider. Both are cached, so one renderer backs one avatar builder.
              this.bitmapRenderer = DoubleCheck.provider(BitmapOptionsFactory.create());
              this.avatarBitmapBuilder = DoubleCheck.provider(AvatarBitmapBuilderFactory.create(bitmapRenderer));
              // The controller pulls from every level: app schedulers and context, root event bus,
              // shake feedback and analytics, logged-in circle and place data, plus the sources
              // above. Every provider it takes must already be assigned at this point.
              this.crimeOffenderMapController = DoubleCheck.provider(CrimeOffenderMapControllerFactory.create(MembersInjectors.noOp(), AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, crimeOffenderMapLayer, LoggedInComponentImpl.this.membersEntityListProvider, LoggedInComponentImpl.this.activeCircleObservableProvider, RootComponentImpl.this.core360Client, RootComponentImpl.this.appSettings, AppComponent2.this.context, LoggedInComponentImpl.this.userIdProvider, RootComponentImpl.this.kokoUtils, LoggedInComponentImpl.this.placeRepository, placeItemSource, crimeMarkerSource, offenderMapDataSource, avatarBitmapBuilder));
              this.crimeOffenderPresenter = DoubleCheck.provider(CrimeOffenderPresenterFactory.create(MembersInjectors.noOp(), AppComponent2.this.application, crimeOffenderMapLayer, crimeOffenderMapController));
              // The map view gets the same cached layer the controller and presenter were built
              // with, so all three work on one layer object.
              this.crimeOffenderReportMapViewInjector = CrimeOffenderReportModuleMembersInjector.create(crimeOffenderPresenter, crimeOffenderMapLayer);
            }

            @Override
            public void inject(com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderReportModule crimeOffenderReportMapView) {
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

            private Provider<com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderReportModule> crimeOffenderReportMapView;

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
              this.crimeOffenderReportPresenter = DoubleCheck.provider(com.miritec.koko.safety.crime_offender_report.PresenterFactory.create());
              this.crimeOffenderReportInteractor = DoubleCheck.provider(com.miritec.koko.safety.crime_offender_report.InteractorFactory.create(AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, crimeOffenderReportPresenter, LoggedInComponentImpl.this.crimesUtilProvider, LoggedInComponentImpl.this.offendersUtilProvider, LoggedInComponentImpl.this.memberObservableProvider, RootComponentImpl.this.kokoUtils, RootComponentImpl.this.core360Client));
              // The map view is cached per component and handed to the router. Repeated routing on
              // one component reuses the same view object.
              this.crimeOffenderReportMapView = DoubleCheck.provider(com.miritec.koko.safety.crime_offender_report.ViewComponentFactory.create(AppComponent2.this.application));
              // The router is assigned after the presenter, interactor and map view it captures.
              this.crimeOffenderReportRouter = DoubleCheck.provider(com.miritec.koko.safety.crime_offender_report.RouterFactory.create(crimeOffenderReportModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, crimeOffenderReportPresenter, crimeOffenderReportInteractor, crimeOffenderReportMapView, LoggedInComponentImpl.this.crimesUtilProvider, LoggedInComponentImpl.this.offendersUtilProvider, RootComponentImpl.this.core360Client));
              this.crimeOffenderReportInjector = CrimeOffenderReportBuilderMembersInjector.create(crimeOffenderReportInteractor, crimeOffenderReportPresenter, crimeOffenderReportRouter);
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
            private Provider<EmergencyContactsRouter> emergencyContactsPresenter;

            private Provider<EmergencyContactsInteractor> emergencyContactsInteractor;

            private MembersInjector<EmergencyContactsInjector> emergencyContactsInjector;

            private Provider<EmergencyContactsInteractor.EmergencyContactsNavigator> emergencyContactsListener;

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
              this.emergencyContactsPresenter = DoubleCheck.provider(EmergencyContactsRouterFactory.create(emergencyContactsModule, AppComponent2.this.application));
              this.emergencyContactsInteractor = DoubleCheck.provider(EmergencyContactsInteractorFactory.create(emergencyContactsModule, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, emergencyContactsPresenter, LoggedInComponentImpl.this.emergencyContactsProvider, RootComponentImpl.this.core360Client));
              this.emergencyContactsInjector = EmergencyContactsInjectorMembersInjector.create(emergencyContactsPresenter, emergencyContactsInteractor);
              // The listener is cached here, so every child component created from this instance
              // reports to the same interactor. Children read this field in their own
              // initialize(). That runs after this constructor has finished, so the field is
              // already set by then.
              this.emergencyContactsListener = DoubleCheck.provider(EmergencyContactsNavigatorFactory.create(emergencyContactsModule, emergencyContactsInteractor));
            }

            @Override
            public void inject(EmergencyContactsInjector emergencyContactsBuilder) {
              emergencyContactsInjector.injectMembers(emergencyContactsBuilder);
            }

            /**
             * Each call returns a new child component with its own scoped presenter, interactor
             * and router. Only the parent's listener and outer providers are shared.
             */
            @Override
            public EmergencyContactsFueSubcomponent createFueComponent(EmergencyContactsFueModule module) {
              return new EmergencyContactsFueComponentImpl(module);
            }

            @Override
            public EmergencyContactsListSubcomponent createContactsListComponent(EmergencyContactsListModule module) {
              return new EmergencyContactsListComponentImpl(module);
            }

            @Override
            public ManualAddContactComponent createConfirmationComponent(ManualAddContactModule module) {
              return new AddManualContactComponentImpl(module);
            }

            /**
             * First-use screen of the emergency contacts flow. It reports through the parent
             * component's listener.
             */
            private final class EmergencyContactsFueComponentImpl implements EmergencyContactsFueSubcomponent {
              private Provider<EmergencyContactsFueInteractor> emergencyContactsFueInteractor;

              private Provider<EmergencyContactsFuePresenter> emergencyContactsFuePresenter;

              private Provider<EmergencyContactsFuePresenter2> emergencyContactsFueRouter;

              private MembersInjector<EmergencyContactsFueInjector> emergencyContactsFueInjector;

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
                this.emergencyContactsFueRouter = DoubleCheck.provider(EmergencyContactsFueModule_ProvideInteractorFactory.create(emergencyContactsFueModule));
                this.emergencyContactsFueInteractor = DoubleCheck.provider(EmergencyContactsFueModule_ProvideWorkflowFactory.create(emergencyContactsFueModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, emergencyContactsFueRouter, RootComponentImpl.this.activityEvents, LoggedInComponentImpl.this.emergencyContactUtilProvider, RootComponentImpl.this.kokoUtils, EmergencyContactsComponentImpl.this.emergencyContactsListener, LoggedInComponentImpl.this.activeCircleObservableProvider, LoggedInComponentImpl.this.userIdProvider));
                this.emergencyContactsFueInjector = EmergencyContactsFueInjector_MembersInjector.create(emergencyContactsFueInteractor, emergencyContactsFueRouter, emergencyContactsFuePresenter);
              }

              @Override
              public void inject(EmergencyContactsFueInjector emergencyContactsFueBuilder) {
                emergencyContactsFueInjector.injectMembers(emergencyContactsFueBuilder);
              }
            }

            /**
             * Contact list screen. It takes the parent's listener like the first-use screen and
             * can create the contacts-list and contact-detail child components.
             */
            private final class EmergencyContactsListComponentImpl implements EmergencyContactsListSubcomponent {
              private Provider<EmergencyContactsListPresenter2> emergencyContactsListRouter;

              private Provider<EmergencyContactsListInteractor> emergencyContactsListInteractor;

              private Provider<EmergencyContactsListPresenter> emergencyContactsListPresenter;

              private MembersInjector<EmergencyContactsListComponent> emergencyContactsListInjector;

              private final EmergencyContactsListModule emergencyContactsListModule;

              private EmergencyContactsListComponentImpl(EmergencyContactsListModule emergencyContactsListModule) {
                this.emergencyContactsListModule = Preconditions.checkNotNull(emergencyContactsListModule);
                initialize();
              }

              private void initialize() {
                this.emergencyContactsListPresenter = DoubleCheck.provider(EmergencyContactsListPresenterFactory.create(emergencyContactsListModule));
                // The module builds the list interactor along with this presenter, so it comes first.
                this.emergencyContactsListRouter = DoubleCheck.provider(EmergencyContactsFueInteractorFactory.create(emergencyContactsListModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, emergencyContactsListPresenter, RootComponentImpl.this.activityEvents, LoggedInComponentImpl.this.emergencyContactUtilProvider, RootComponentImpl.this.kokoUtils, LoggedInComponentImpl.this.activeCircleObservableProvider, EmergencyContactsComponentImpl.this.emergencyContactsListener, LoggedInComponentImpl.this.userIdProvider));
                this.emergencyContactsListInteractor = DoubleCheck.provider(EmergencyContactsListInteractorFactory.create(emergencyContactsListModule));
                this.emergencyContactsListInjector = EmergencyContactsListMembersInjector.create(emergencyContactsListRouter, emergencyContactsListPresenter, emergencyContactsListInteractor);
              }

              @Override
              public void inject(EmergencyContactsListComponent emergencyContactsListBuilder) {
                emergencyContactsListInjector.injectMembers(emergencyContactsListBuilder);
              }

              /**
               * Each call builds a new child with its own cached interactor.
               */
              @Override
              public ContactsListComponent createContactsListSubcomponent(ContactsListBuilder module) {
                return new ContactsListComponentImpl(module);
              }

              @Override
              public EmergencyContactDetailInjector createCircleCodeInviteComponent(EmergencyContactDetailModule module) {
                return new EmergencyContactDetailComponentImpl(module);
              }

              /**
               * Detail screen for a single emergency contact.
               */
              private final class EmergencyContactDetailComponentImpl implements EmergencyContactDetailInjector {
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
                 * The order is presenter, then interactor, then router. The router takes the
                 * interactor, so swapping the router and interactor lines would hand the router
                 * factory a null provider.
                 */
                private void initialize() {
                  this.contactDetailPresenter = DoubleCheck.provider(EmergencyContactDetailPresenterFactory.create(contactDetailModule));
                  // The interactor takes the presenter and the root and logged-in streams directly.
                  // It and the router end up with the same cached presenter.
                  this.contactDetailInteractor = DoubleCheck.provider(EmergencyContactDetailInteractorFactory.create(contactDetailModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, contactDetailPresenter, RootComponentImpl.this.activityEvents, LoggedInComponentImpl.this.emergencyContactUtilProvider, RootComponentImpl.this.kokoUtils, LoggedInComponentImpl.this.emergencyContactsProvider, LoggedInComponentImpl.this.memberObservableProvider, RootComponentImpl.this.core360Client, LoggedInComponentImpl.this.userIdProvider, LoggedInComponentImpl.this.placeStoreProvider2));
                  this.contactDetailRouter = DoubleCheck.provider(EmergencyContactDetailRouterFactory.create(contactDetailModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, contactDetailPresenter, contactDetailInteractor, RootComponentImpl.this.activityEvents, LoggedInComponentImpl.this.emergencyContactUtilProvider, RootComponentImpl.this.kokoUtils, LoggedInComponentImpl.this.emergencyContactsProvider, LoggedInComponentImpl.this.memberObservableProvider, RootComponentImpl.this.core360Client));
                  this.contactDetailInjector = EmergencyContactDetailBuilder_MembersInjector.create(contactDetailRouter, contactDetailPresenter, contactDetailInteractor);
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
                private MembersInjector<ContactsListInjector> contactsListInjector;

                private Provider<ContactsListController> contactsListInteractor;

                private final ContactsListBuilder contactsListModule;

                private ContactsListComponentImpl(ContactsListBuilder contactsListModule) {
                  this.contactsListModule = Preconditions.checkNotNull(contactsListModule);
                  initialize();
                }

                private void initialize() {
                  this.contactsListInteractor = DoubleCheck.provider(ContactsListControllerFactory.create(contactsListModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.emergencyContactsProvider, LoggedInComponentImpl.this.activeCircleObservableProvider, RootComponentImpl.this.core360Client));
                  this.contactsListInjector = ContactsListInjector_MembersInjector.create(contactsListInteractor);
                }

                @Override
                public void inject(ContactsListInjector contactsListBuilder) {
                  contactsListInjector.injectMembers(contactsListBuilder);
                }
              }
            }

            /**
             * Component for adding a contact manually. Menu item taps travel through a
             * PublishSubject held for this component's lifetime.
             */
            private final class AddManualContactComponentImpl implements ManualAddContactComponent {
              private Provider<ManualAddContactViewPresenter> addManualPresenter;

              private Provider<Observable<MenuItem>> menuItemObservable;

              private Provider<ManualAddContactPresenter> addManualInteractor;

              private Provider<PublishSubject<MenuItem>> menuItemSubject;

              private Provider<ManualAddContactRouter> addManualRouter;

              private MembersInjector<ManualAddContactInjector> addManualInjector;

              private final ManualAddContactModule addManualModule;

              private AddManualContactComponentImpl(ManualAddContactModule addManualModule) {
                this.addManualModule = Preconditions.checkNotNull(addManualModule);
                initialize();
              }

              private void initialize() {
                // The subject must exist before the presenter, which captures its provider. Being
                // cached, the presenter always receives the same subject for this component.
                this.menuItemSubject = DoubleCheck.provider(ManualAddContactModule_ProvideMenuItemSubjectFactory.create(addManualModule));
                this.addManualPresenter = DoubleCheck.provider(ManualAddContactModule_ProvideViewPresenterFactory.create(addManualModule, menuItemSubject, RootComponentImpl.this.kokoUtils));
                // This observable comes from the module on its own and is cached separately from
                // the subject. The presenter and the interactor each hold a single instance of
                // their stream for this component's lifetime.
                this.menuItemObservable = DoubleCheck.provider(ManualAddContactModule_ProvideMenuItemObservableFactory.create(addManualModule));
                // The router is assigned after the presenter and menu item observable it takes.
                // The module builds the interactor with the router, so the interactor comes last.
                this.addManualRouter = DoubleCheck.provider(ManualAddContactModule_ProvideRouterFactory.create(addManualModule, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, addManualPresenter, menuItemObservable, LoggedInComponentImpl.this.activeCircleObservableProvider, LoggedInComponentImpl.this.emergencyContactUtilProvider, AppComponent2.this.context, LoggedInComponentImpl.this.userIdProvider));
                this.addManualInteractor = DoubleCheck.provider(ManualAddContactModule_ProvideInteractorFactory.create(addManualModule));
                this.addManualInjector = ManualAddContactInjector_MembersInjector.create(addManualRouter, addManualPresenter, addManualInteractor);
              }

              @Override
              public void inject(ManualAddContactInjector addManualBuilder) {
                addManualInjector.injectMembers(addManualBuilder);
              }
            }
          }
        }

        /**
         * Scope for the places tab. It also acts as the parent for the places-home, add-place and
         * add-home-fue components.
         */
        
        private final class TabActivityComponentImpl implements PlacesTabComponent {
          private final PlacesTabModule tabModule;

          private Provider<PlacesTabRouter> tabPresenter;

          private Provider<PlacesTabController> tabInteractor;

          private MembersInjector<PlacesTabBuilder> tabView;
    private MembersInjector<com.miritec.koko.tab.places.PlacesTabBuilder> placesTabBuilderMembersInjector;
    private Provider<com.miritec.koko.tab.places.PlacesTabRouter> routerProvider;
    private Provider<com.miritec.koko.tab.places.PlacesTabPresenter> presenterProvider;

          private TabActivityComponentImpl(PlacesTabModule tabModule) {
            this.tabModule = Preconditions.checkNotNull(tabModule);
            initialize();
          }

          /**
           * The controller must exist before the router factory is built, since the router is
           * wired to it. Both are then cached for this tab instance.
           */
          private void initialize() {
            this.tabInteractor = DoubleCheck.provider(PlacesTabModule_ProvideControllerFactory.create(tabModule));
            this.tabPresenter = DoubleCheck.provider(PlacesTabModule_ProvideRouterFactory.create(tabModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, tabInteractor, RootComponentImpl.this.core360Client, LoggedInComponentImpl.this.activeCircleObservableProvider, LoggedInComponentImpl.this.providesPremiumSubjectProvider));
            this.tabView = PlacesTabBuilder_MembersInjector.create(tabPresenter, tabInteractor);
          }

          /**
           * Each call builds a new child component with its own scoped objects. Nothing is cached
           * between calls.
           */
          @Override
          public PlacesHomeComponent createBenefitsCardComponent(
              PlacesHomeProviderModule placesHomeModule) {
            return new PlacesHomeComponentImpl(placesHomeModule);
          }

          @Override
          public void inject(PlacesTabBuilder placesTabBuilder) {
            tabView.injectMembers(placesTabBuilder);
          }

          /**
           * Each call yields a fresh add-place flow, including a new search session holder.
           */
          @Override
          public AddPlaceSubcomponent createAddPlaceComponent(AddPlaceModule addPlaceModule) {
            return new PlacesAddComponentImpl(addPlaceModule);
          }

          /**
           * Each call yields a fresh add-home-fue component. State from earlier calls is not
           * carried over.
           */
          @Override
          public AddHomeFueInjector createAddHomeFueComponent(AddHomeFueModule module) {
            return new AddHomeFueComponentImpl(module);
          }

          /**
           * Add-place scope. Its session holder is shared with the nearby-places child, so both
           * see the same search session.
           */
          private final class PlacesAddComponentImpl implements AddPlaceSubcomponent {
            private final AddPlaceModule addPlaceModule;

            private Provider<SearchSessionHolder> sessionHolder;

            private Provider<AddPlaceNavigator> navigator;

            private Provider<AddPlaceInteractor> interactor;

            private Provider<AddPlacePresenter> presenter;

            private MembersInjector<com.miritec.koko.places.add.AddPlaceComponent> injector;

            private PlacesAddComponentImpl(AddPlaceModule addPlaceModule) {
              this.addPlaceModule = Preconditions.checkNotNull(addPlaceModule);
              initialize();
            }

            /**
             * The navigator and session holder must be assigned before the interactor factory,
             * because it takes both. Reordering would pass null providers.
             */
            private void initialize() {
              this.navigator = DoubleCheck.provider(AddPlaceNavigatorFactory.create());
              this.sessionHolder = DoubleCheck.provider(AddPlaceNearbyFactory.create(addPlaceModule));
              this.interactor = DoubleCheck.provider(AddPlaceInteractorFactory.create(addPlaceModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, navigator, RootComponentImpl.this.core360Client, LoggedInComponentImpl.this.activeCircleObservableProvider, RootComponentImpl.this.activityEvents, AppComponent2.this.geoApiContext, sessionHolder, LoggedInComponentImpl.this.userIdProvider));
              this.presenter = DoubleCheck.provider(AddPlacePresenterFactory.create(addPlaceModule));
              this.injector = AddPlaceComponent_MembersInjector.create(interactor, navigator, presenter);
            }

            /**
             * The nearby-places child reads this component's sessionHolder field. It must
             * therefore be created after initialize() has run, which the constructor guarantees.
             */
            @Override
            public NearbyPlaceLoaderInjector nearbyComponent(
                NearbyPlacesModule nearbyPlacesModule) {
              return new NearbyPlacesComponentImpl(nearbyPlacesModule);
            }

            @Override
            public PlaceNameInjector placeNameComponent(PlaceNameModule placeNameModule) {
              return new PlaceNamingComponentImpl(placeNameModule);
            }

            @Override
            public LocateOnMapComponent locateOnMapComponent(
                LocateOnMapModule locateOnMapModule) {
              return new LocateOnMapComponentImpl(locateOnMapModule);
            }

            @Override
            public void inject(com.miritec.koko.places.add.AddPlaceComponent component) {
              injector.injectMembers(component);
            }

            /**
             * Nearby-places scope. It shares the parent's SearchSessionHolder rather than creating
             * its own.
             */
            private final class NearbyPlacesComponentImpl implements NearbyPlaceLoaderInjector {
              private final NearbyPlacesModule nearbyPlacesModule;

              private Provider<NearbyPlacesView> view;

              private MembersInjector<NearbyPlaceLoader> injector;

              private NearbyPlacesComponentImpl(NearbyPlacesModule nearbyPlacesModule) {
                this.nearbyPlacesModule = Preconditions.checkNotNull(nearbyPlacesModule);
                initialize();
              }

              /**
               * PlacesAddComponentImpl.this.sessionHolder is the same cached provider used by the
               * add-place interactor. As a result, both observe one session instance.
               */
              private void initialize() {
                this.view = DoubleCheck.provider(NearbyPlacesModuleFactory.create(nearbyPlacesModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, RootComponentImpl.this.core360Client, LoggedInComponentImpl.this.activeCircleObservableProvider, LoggedInComponentImpl.this.apiServiceProvider, LoggedInComponentImpl.this.circleStore2, PlacesAddComponentImpl.this.sessionHolder));
                this.injector = NearbyPlaceLoaderMembersInjector.create(view);
              }

              @Override
              public void inject(NearbyPlaceLoader component) {
                injector.injectMembers(component);
              }
            }

            /**
             * Locate-on-map scope. The presenter, interactor and router are cached per instance
             * and cross-wired.
             */
            private final class LocateOnMapComponentImpl implements LocateOnMapComponent {
              private final LocateOnMapModule locateOnMapModule;

              private Provider<LocateOnMapInteractor<LocateOnMapRouter>> interactor;

              private Provider<LocateOnMapRouter> router;

              private Provider<LocateOnMapPresenter<LocateOnMapUi>> presenter;

              private MembersInjector<LocateOnMapBuilder> injector;

              private LocateOnMapComponentImpl(LocateOnMapModule locateOnMapModule) {
                this.locateOnMapModule = Preconditions.checkNotNull(locateOnMapModule);
                initialize();
              }

              /**
               * The order is presenter, then interactor (needs presenter), then router (needs
               * both). Moving any step earlier would hand a later factory a null provider.
               */
              private void initialize() {
                this.presenter = DoubleCheck.provider(LocateOnMapModule_ProvidePresenterFactory.create(locateOnMapModule));
                this.interactor = DoubleCheck.provider(LocateOnMapModule_ProvideInteractorFactory.create(locateOnMapModule, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, presenter, RootComponentImpl.this.core360Client, AppComponent2.this.context, LoggedInComponentImpl.this.activeCircleObservableProvider, LoggedInComponentImpl.this.userIdProvider, RootComponentImpl.this.kokoUtils, RootComponentImpl.this.appSettings));
                this.router = DoubleCheck.provider(LocateOnMapModule_ProvideRouterFactory.create(locateOnMapModule, AppComponent2.this.application, presenter, interactor));
                this.injector = LocateOnMapBuilder_MembersInjector.create(router, presenter, interactor);
              }

              @Override
              public void inject(LocateOnMapBuilder component) {
                injector.injectMembers(component);
              }
            }

            /**
             * Place-naming scope. It serves two injection targets: the naming component and the
             * suggestion injector.
             */
            private final class PlaceNamingComponentImpl implements PlaceNameInjector {
              private final PlaceNameModule placeNameModule;

              private Provider<PlaceNamePresenter> presenter;

              private Provider<PlaceNameRouter> router;

              private Provider<PlaceNameSuggestionItem> suggestionItem;

              private Provider<PlaceNameInteractor> interactor;

              private MembersInjector<PlaceNameComponent> injector;

              private MembersInjector<PlaceNameSuggestionInjector> suggestionInjector;

              private PlaceNamingComponentImpl(PlaceNameModule placeNameModule) {
                this.placeNameModule = Preconditions.checkNotNull(placeNameModule);
                initialize();
              }

              /**
               * The router is assigned first because the presenter factory takes it.
               */
              private void initialize() {
                this.router = DoubleCheck.provider(PlaceNameModule_ProvidePlaceNameRouterFactory.create(placeNameModule));
                this.presenter = DoubleCheck.provider(PlaceNameModule_ProvidePlaceNamePresenterFactory.create(placeNameModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, router, RootComponentImpl.this.core360Client));
                this.interactor = DoubleCheck.provider(PlaceNameModule_ProvidePlaceNameInteractorFactory.create(placeNameModule));
                this.injector = PlaceNameComponent_MembersInjector.create(presenter, router, interactor);
                // The suggestion item depends only on outer providers, so creating it after the
                // main injector is harmless. It uses the logged-in placesObservable and
                // apiService.
                this.suggestionItem = DoubleCheck.provider(PlaceNameModule_ProvideSuggestionsPresenterFactory.create(placeNameModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.placesEntityListProvider, LoggedInComponentImpl.this.apiServiceProvider));
                this.suggestionInjector = PlaceNameSuggestionMembersInjector.create(suggestionItem);
              }

              @Override
              public void inject(PlaceNameComponent placeNameComponent) {
                injector.injectMembers(placeNameComponent);
              }

              /**
               * The overload is chosen by the static argument type. PlaceNameSuggestionInjector
               * targets receive only the cached suggestion item.
               */
              @Override
              public void inject(PlaceNameSuggestionInjector placeNameSuggestionInjector) {
                suggestionInjector.injectMembers(placeNameSuggestionInjector);
              }
            }
          }

          /**
           * Add-home-fue scope. Presenter2, presenter and router are cached per instance and wired
           * to one another.
           */
          private final class AddHomeFueComponentImpl implements AddHomeFueInjector {
            private final AddHomeFueModule module;

            private Provider<AddHomeFuePresenter2<AddHomeFueView2>> addHomePresenter2;

            private Provider<AddHomeFuePresenter<AddHomeFueRouter>> addHomePresenter;

            private Provider<AddHomeFueRouter> addHomeRouter;

            private MembersInjector<AddHomeFueComponent> addHomeInjector;

            private AddHomeFueComponentImpl(AddHomeFueModule module) {
              this.module = Preconditions.checkNotNull(module);
              initialize();
            }

            /**
             * The order is presenter2, then presenter (takes presenter2), then router (takes
             * both). Each factory captures the field as it stands when called.
             */
            private void initialize() {
              this.addHomePresenter2 = DoubleCheck.provider(AddHomeFueModule_ProvidePresenterFactory.create(module));
              // This shares the root activityEvents subject and appSettings with the add-place and
              // locate-on-map flows. Events published there reach all of them.
              this.addHomePresenter = DoubleCheck.provider(AddHomeFueModule_ProvideInteractorFactory.create(module, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, addHomePresenter2, RootComponentImpl.this.core360Client, AppComponent2.this.context, LoggedInComponentImpl.this.activeCircleObservableProvider, RootComponentImpl.this.activityEvents, LoggedInComponentImpl.this.userIdProvider, LoggedInComponentImpl.this.circleStoreProvider, RootComponentImpl.this.appSettings));
              this.addHomeRouter = DoubleCheck.provider(AddHomeFueModule_ProvideRouterFactory.create(module, AppComponent2.this.application, addHomePresenter2, addHomePresenter));
              this.addHomeInjector = AddHomeFueComponent_MembersInjector.create(addHomeRouter, addHomePresenter2, addHomePresenter);
            }

            @Override
            public void inject(AddHomeFueComponent component) {
              addHomeInjector.injectMembers(component);
            }
          }
        
          private final class PlacesHomeComponentImpl implements com.miritec.koko.places.home.PlacesHomeComponent {
            private Provider<com.miritec.koko.places.home.PlacesHomePresenter> presenterProvider;

            /**
             * This subject is memoized once per PlacesHome component. PlacesListComponentImpl also
             * reads it through PlacesHomeComponentImpl.this, so the home router and every places
             * list created from this component share one subject instance.
             */
            private Provider<PublishSubject<Integer>> integerSubjectProvider;

            private Provider<com.miritec.koko.places.home.PlacesHomeRouter> routerProvider;

            private Provider<PlacesHomeInteractor> interactorProvider;

            private MembersInjector<com.miritec.koko.places.home.PlacesHomeModule> placesHomeBuilderMembersInjector;

            private final com.miritec.koko.places.home.PlacesHomeProviderModule placesHomeModule;

            private PlacesHomeComponentImpl(com.miritec.koko.places.home.PlacesHomeProviderModule module) {
              this.placesHomeModule = Preconditions.checkNotNull(module);
              initialize();
            }

            private void initialize() {
              this.presenterProvider = DoubleCheck.provider(com.miritec.koko.places.home.PresenterFactory.create(placesHomeModule));
              this.integerSubjectProvider = DoubleCheck.provider(com.miritec.koko.places.home.PublishSubjectFactory.create(placesHomeModule));
              // The router takes presenterProvider and integerSubjectProvider, so both must be
              // assigned above this line. The other inputs come from the logged-in and root
              // scopes.
              this.routerProvider = DoubleCheck.provider(com.miritec.koko.places.home.RouterFactory.create(placesHomeModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, 
                  AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.userIdProvider, presenterProvider, AppComponent2.this.context, LoggedInComponentImpl.this.activeCircleObservableProvider, RootComponentImpl.this.core360Client, 
                  LoggedInComponentImpl.this.placesModelStoreProvider, LoggedInComponentImpl.this.providesPremiumSubjectProvider, LoggedInComponentImpl.this.dependenciesObservableProvider, integerSubjectProvider, RootComponentImpl.this.kokoUtils, RootComponentImpl.this.utilities, 
                  LoggedInComponentImpl.this.providePremiumManagerProvider, LoggedInComponentImpl.this.providesBillingManagerProvider));
              // The router factory does not take the interactor, so this line may sit after it. It
              // must still come before the injector, which takes all three providers.
              this.interactorProvider = DoubleCheck.provider(com.miritec.koko.places.home.PlacesHomeInteractorFactory.create(placesHomeModule));
              this.placesHomeBuilderMembersInjector = com.miritec.koko.places.home.PlacesHomeMembersInjector.create(routerProvider, presenterProvider, interactorProvider);
            }

            @Override
            public void inject(com.miritec.koko.places.home.PlacesHomeModule target) {
              placesHomeBuilderMembersInjector.injectMembers(target);
            }

            /**
             * Each call builds a new component with its own memoized router. Two lists created
             * from one home therefore get separate routers but the same integer subject.
             */
            @Override
            public com.miritec.koko.places.home.places_list.PlacesListComponent createPlacesListComponent(com.miritec.koko.places.home.places_list.PlacesListModule module) {
              return new PlacesListComponentImpl(module);
            }

            /**
             * Each call returns a new edit-place component. Its presenter, router and interactor
             * are not shared with earlier calls.
             */
            @Override
            public com.miritec.koko.places.edit.EditPlaceComponent createEditPlaceComponent(com.miritec.koko.places.edit.PlaceEditModule module) {
              return new EditPlaceComponentImpl(module);
            }

            @Override
            public com.miritec.koko.places.search_input.SearchInputBuilderInjector createSearchInputComponent(com.miritec.koko.places.search_input.SearchInputModule module) {
              return new SearchInputComponentImpl(module);
            }

            /**
             * Search input component. Its presenter, interactor and router are each memoized per
             * instance.
             */
            private final class SearchInputComponentImpl implements com.miritec.koko.places.search_input.SearchInputBuilderInjector {
              private Provider<com.miritec.koko.places.search_input.SearchInputController<com.miritec.koko.places.search_input.SearchInputMvpView>> presenterProvider;

              private Provider<com.miritec.koko.places.search_input.SearchInputInteractor<com.miritec.koko.places.search_input.SearchInputRouter>> interactorProvider;

              private Provider<com.miritec.koko.places.search_input.SearchInputRouter> routerProvider;

              private MembersInjector<com.miritec.koko.places.search_input.SearchInputBuilder> searchInputBuilderMembersInjector;

              private final com.miritec.koko.places.search_input.SearchInputModule searchInputModule;

              private SearchInputComponentImpl(com.miritec.koko.places.search_input.SearchInputModule module) {
                this.searchInputModule = Preconditions.checkNotNull(module);
                initialize();
              }

              private void initialize() {
                this.presenterProvider = DoubleCheck.provider(com.miritec.koko.places.search_input.SearchInputModule_ProvideViewHolderFactory.create(searchInputModule));
                // The interactor takes presenterProvider, and the router takes both, so the order
                // presenter, interactor, router is required.
                this.interactorProvider = DoubleCheck.provider(com.miritec.koko.places.search_input.SearchInputModule_ProvideInteractorFactory.create(searchInputModule, AppComponent2.this.ioScheduler, 
                    AppComponent2.this.mainScheduler, presenterProvider));
                this.routerProvider = DoubleCheck.provider(com.miritec.koko.places.search_input.SearchInputModule_ProvideRouterFactory.create(searchInputModule, AppComponent2.this.application, presenterProvider, 
                    interactorProvider));
                this.searchInputBuilderMembersInjector = com.miritec.koko.places.search_input.SearchInputBuilder_MembersInjector.create(routerProvider, presenterProvider, interactorProvider);
              }

              @Override
              public void inject(com.miritec.koko.places.search_input.SearchInputBuilder target) {
                searchInputBuilderMembersInjector.injectMembers(target);
              }
            }

            /**
             * Edit-place component. It is the parent of the map card, place details, alerts
             * section and delete place components, which read the logged-in and root providers
             * through the enclosing instances.
             */
            private final class EditPlaceComponentImpl implements com.miritec.koko.places.edit.EditPlaceComponent {
              private Provider<com.miritec.koko.places.edit.EditPlaceController2> presenterProvider;

              private Provider<com.miritec.koko.places.edit.EditPlaceModel> routerProvider;

              private Provider<com.miritec.koko.places.edit.EditPlacePresenter> interactorProvider;

              private MembersInjector<com.miritec.koko.places.edit.EditPlaceRouter> editPlaceBuilderMembersInjector;

              private final com.miritec.koko.places.edit.PlaceEditModule editPlaceModule;

              private EditPlaceComponentImpl(com.miritec.koko.places.edit.PlaceEditModule module) {
                this.editPlaceModule = Preconditions.checkNotNull(module);
                initialize();
              }

              private void initialize() {
                this.presenterProvider = DoubleCheck.provider(com.miritec.koko.places.edit.EditPlaceControllerFactory.create(editPlaceModule));
                // The router receives this component's presenter together with the place model
                // store, the premium checkout subject, feature flags and billing manager from the
                // logged-in scope.
                this.routerProvider = DoubleCheck.provider(com.miritec.koko.places.edit.EditPlaceModelFactory.create(editPlaceModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, 
                    AppComponent2.this.mainScheduler, presenterProvider, LoggedInComponentImpl.this.placeModelStore, LoggedInComponentImpl.this.providesPremiumSubjectProvider, RootComponentImpl.this.core360Client, RootComponentImpl.this.kokoUtils, 
                    LoggedInComponentImpl.this.dependenciesObservableProvider, RootComponentImpl.this.utilities, AppComponent2.this.context, LoggedInComponentImpl.this.providesBillingManagerProvider));
                // The router does not take the interactor, so it may be assigned after it. It must
                // still be set before the injector line below.
                this.interactorProvider = DoubleCheck.provider(com.miritec.koko.places.edit.EditPlacePresenterFactory.create(editPlaceModule));
                this.editPlaceBuilderMembersInjector = com.miritec.koko.places.edit.EditPlaceRouter_MembersInjector.create(routerProvider, presenterProvider, interactorProvider);
              }

              @Override
              public void inject(com.miritec.koko.places.edit.EditPlaceRouter target) {
                editPlaceBuilderMembersInjector.injectMembers(target);
              }

              /**
               * Each of these factory methods builds a new child component on every call. A child
               * shares only what it reads from the enclosing edit-place, logged-in and root
               * components.
               */
              @Override
              public com.miritec.koko.places.edit.map_card.MapCardBuilderComponent createMapCardComponent(com.miritec.koko.places.edit.map_card.MapCardModule module) {
                return new MapCardComponentImpl(module);
              }

              @Override
              public com.miritec.koko.places.edit.place_details.PlaceDetailsComponent createPlaceDetailsComponent(com.miritec.koko.places.edit.place_details.EditPlaceDetailsModule module) {
                return new PlaceDetailsComponentImpl(module);
              }

              @Override
              public com.miritec.koko.places.edit.alerts_section.AlertsSectionComponent createAlertsSectionComponent(com.miritec.koko.places.edit.alerts_section.AlertsSectionModule module) {
                return new AlertsSectionComponentImpl(module);
              }

              @Override
              public com.miritec.koko.places.edit.delete.DeletePlaceBuilderInjector createDeletePlaceComponent(com.miritec.koko.places.edit.delete.DeletePlaceModule module) {
                return new DeletePlaceComponentImpl(module);
              }

              private final class DeletePlaceComponentImpl implements com.miritec.koko.places.edit.delete.DeletePlaceBuilderInjector {
                private Provider<com.miritec.koko.places.edit.delete.DeletePlaceRouter> routerProvider;

                private MembersInjector<com.miritec.koko.places.edit.delete.DeletePlaceBuilder> deletePlaceBuilderMembersInjector;

                private final com.miritec.koko.places.edit.delete.DeletePlaceModule deletePlaceModule;

                private DeletePlaceComponentImpl(com.miritec.koko.places.edit.delete.DeletePlaceModule module) {
                  this.deletePlaceModule = Preconditions.checkNotNull(module);
                  initialize();
                }

                private void initialize() {
                  // The router receives the API, the place model store and the place removal
                  // store, plus the active circle as both a stream and an id provider.
                  this.routerProvider = DoubleCheck.provider(com.miritec.koko.places.edit.delete.DeletePlaceModule_ProvideRouterFactory.create(deletePlaceModule, AppComponent2.this.application, 
                      AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.apiServiceProvider, LoggedInComponentImpl.this.activeCircleObservableProvider, LoggedInComponentImpl.this.userIdProvider, 
                      LoggedInComponentImpl.this.placeModelStore, LoggedInComponentImpl.this.placeRemovalStoreProvider));
                  this.deletePlaceBuilderMembersInjector = com.miritec.koko.places.edit.delete.DeletePlaceBuilder_MembersInjector.create(routerProvider);
                }

                @Override
                public void inject(com.miritec.koko.places.edit.delete.DeletePlaceBuilder target) {
                  deletePlaceBuilderMembersInjector.injectMembers(target);
                }
              }

              private final class AlertsSectionComponentImpl implements com.miritec.koko.places.edit.alerts_section.AlertsSectionComponent {
                private Provider<com.miritec.koko.places.edit.alerts_section.AlertsSectionRouter> routerProvider;

                private MembersInjector<com.miritec.koko.places.edit.alerts_section.AlertsSectionHolder> alertsSectionBuilderMembersInjector;

                private final com.miritec.koko.places.edit.alerts_section.AlertsSectionModule alertsSectionModule;

                private AlertsSectionComponentImpl(com.miritec.koko.places.edit.alerts_section.AlertsSectionModule module) {
                  this.alertsSectionModule = Preconditions.checkNotNull(module);
                  initialize();
                }

                private void initialize() {
                  // The router receives the premium feature access provider together with the
                  // active circle and the place model store.
                  this.routerProvider = DoubleCheck.provider(com.miritec.koko.places.edit.alerts_section.AlertsSectionModule_ProvideRouterFactory.create(alertsSectionModule, 
                      AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.activeCircleObservableProvider, LoggedInComponentImpl.this.userIdProvider, 
                      LoggedInComponentImpl.this.placeModelStore, RootComponentImpl.this.core360Client, LoggedInComponentImpl.this.premiumFeatureAccessProvider));
                  this.alertsSectionBuilderMembersInjector = com.miritec.koko.places.edit.alerts_section.AlertsSectionHolder_MembersInjector.create(routerProvider);
                }

                @Override
                public void injectMembers(com.miritec.koko.places.edit.alerts_section.AlertsSectionHolder target) {
                  alertsSectionBuilderMembersInjector.injectMembers(target);
                }
              }

              private final class PlaceDetailsComponentImpl implements com.miritec.koko.places.edit.place_details.PlaceDetailsComponent {
                private Provider<com.miritec.koko.places.edit.place_details.PlaceDetailsInteractor> routerProvider;

                private MembersInjector<com.miritec.koko.places.edit.place_details.PlaceDetailsInjector> placeDetailsBuilderMembersInjector;

                private final com.miritec.koko.places.edit.place_details.EditPlaceDetailsModule placeDetailsModule;

                private PlaceDetailsComponentImpl(com.miritec.koko.places.edit.place_details.EditPlaceDetailsModule module) {
                  this.placeDetailsModule = Preconditions.checkNotNull(module);
                  initialize();
                }

                private void initialize() {
                  // Along with the place model store, this router also receives the place details
                  // store, the active circle and the user's id, which decides whether the place can be edited.
                  this.routerProvider = DoubleCheck.provider(com.miritec.koko.places.edit.place_details.EditPlaceDetailsModuleFactory.create(placeDetailsModule, 
                      AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.placeModelStore, LoggedInComponentImpl.this.placeDetailsStoreProvider, LoggedInComponentImpl.this.activeCircleObservableProvider, 
                      LoggedInComponentImpl.this.userIdProvider));
                  this.placeDetailsBuilderMembersInjector = com.miritec.koko.places.edit.place_details.PlaceDetailsInjectorMembersInjector.create(routerProvider);
                }

                @Override
                public void inject(com.miritec.koko.places.edit.place_details.PlaceDetailsInjector target) {
                  placeDetailsBuilderMembersInjector.injectMembers(target);
                }
              }

              private final class MapCardComponentImpl implements com.miritec.koko.places.edit.map_card.MapCardBuilderComponent {
                private Provider<com.miritec.koko.places.edit.map_card.MapCardMapDelegate<com.miritec.koko.places.edit.map_card.MapCardViewContract>> presenterProvider;

                private Provider<com.miritec.koko.places.edit.map_card.MapCardPresenter<com.miritec.koko.places.edit.map_card.MapCardRouter>> interactorProvider;

                private Provider<com.miritec.koko.places.edit.map_card.MapCardRouter> routerProvider;

                private MembersInjector<com.miritec.koko.places.edit.map_card.MapCardBuilder> mapCardBuilderMembersInjector;

                private final com.miritec.koko.places.edit.map_card.MapCardModule mapCardModule;

                private MapCardComponentImpl(com.miritec.koko.places.edit.map_card.MapCardModule module) {
                  this.mapCardModule = Preconditions.checkNotNull(module);
                  initialize();
                }

                private void initialize() {
                  this.presenterProvider = DoubleCheck.provider(com.miritec.koko.places.edit.map_card.MapCardModule_ProvideMapDelegateFactory.create(mapCardModule));
                  // The interactor takes presenterProvider, so the presenter must be assigned
                  // first. It also draws on root app settings and the core client, the place model
                  // store, and both active-circle providers.
                  this.interactorProvider = DoubleCheck.provider(com.miritec.koko.places.edit.map_card.MapCardModule_ProvidePresenterFactory.create(mapCardModule, AppComponent2.this.ioScheduler, 
                      AppComponent2.this.mainScheduler, presenterProvider, RootComponentImpl.this.core360Client, AppComponent2.this.context, LoggedInComponentImpl.this.placeModelStore, LoggedInComponentImpl.this.activeCircleObservableProvider, 
                      LoggedInComponentImpl.this.userIdProvider, RootComponentImpl.this.appSettings));
                  // The router takes the presenter and the interactor, so it must follow both. The
                  // injector below gets the same three memoized providers.
                  this.routerProvider = DoubleCheck.provider(com.miritec.koko.places.edit.map_card.MapCardModule_ProvideRouterFactory.create(mapCardModule, AppComponent2.this.application, 
                      presenterProvider, interactorProvider));
                  this.mapCardBuilderMembersInjector = com.miritec.koko.places.edit.map_card.MapCardBuilder_MembersInjector.create(routerProvider, presenterProvider, interactorProvider);
                }

                @Override
                public void inject(com.miritec.koko.places.edit.map_card.MapCardBuilder target) {
                  mapCardBuilderMembersInjector.injectMembers(target);
                }
              }
            }

            private final class PlacesListComponentImpl implements com.miritec.koko.places.home.places_list.PlacesListComponent {
              private Provider<com.miritec.koko.places.home.places_list.PlacesListController> routerProvider;

              private MembersInjector<com.miritec.koko.places.home.places_list.PlacesListHolder> placesListBuilderMembersInjector;

              private final com.miritec.koko.places.home.places_list.PlacesListModule placesListModule;

              private PlacesListComponentImpl(com.miritec.koko.places.home.places_list.PlacesListModule module) {
                this.placesListModule = Preconditions.checkNotNull(module);
                initialize();
              }

              private void initialize() {
                // The router reads integerSubjectProvider from the enclosing PlacesHome component.
                // That component's constructor always runs initialize, so the field is set before
                // createPlacesList can be called.
                this.routerProvider = DoubleCheck.provider(com.miritec.koko.places.home.places_list.PlacesListModuleFactory.create(placesListModule, AppComponent2.this.application, 
                    AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, LoggedInComponentImpl.this.placesEntityListProvider, LoggedInComponentImpl.this.activeCircleObservableProvider, LoggedInComponentImpl.this.premiumStateFlowableProvider, PlacesHomeComponentImpl.this.integerSubjectProvider, 
                    LoggedInComponentImpl.this.placeModelStore));
                this.placesListBuilderMembersInjector = com.miritec.koko.places.home.places_list.PlacesListHolderMembersInjector.create(routerProvider);
              }

              @Override
              public void inject(com.miritec.koko.places.home.places_list.PlacesListHolder target) {
                placesListBuilderMembersInjector.injectMembers(target);
              }
            }
          }
}

        private final class MemberTabComponentImpl implements com.miritec.koko.tab.member.MemberTabSubcomponent {
          private Provider<io.reactivex.subjects.Subject<RecyclerView>> recyclerViewSubjectProvider;

          private Provider<MemberPresenter> presenterProvider;

          private Provider<MemberRouter> routerProvider;

          private MembersInjector<com.miritec.koko.tab.member.MemberTabBuilder> memberTabBuilderMembersInjector;

          private Provider<io.reactivex.Observable<Boolean>> booleanObservableProvider;

          private final com.miritec.koko.tab.member.MemberTabModule memberTabModule;
    private Provider<io.reactivex.Observable<Boolean>> tabVisibility;
    private MembersInjector<com.miritec.koko.tab.member.MemberTabBuilder> builderInjector;
    private Provider<com.miritec.koko.tab.member.MemberTabInteractor> interactor;
    private Provider<io.reactivex.subjects.Subject<RecyclerView>> recyclerViewSubject;
    private Provider<Observable<Boolean>> provideDeactivatedMemberObservable;
    private Provider<MemberRouter> memberRouterProvider;
    private Provider<MemberPresenter> memberPresenterProvider;
    private Provider<io.reactivex.subjects.Subject<RecyclerView>> provideRecyclerViewSubject;

          private MemberTabComponentImpl(com.miritec.koko.tab.member.MemberTabModule module) {
            this.memberTabModule = Preconditions.checkNotNull(module);
            initialize();
          }

          private void initialize() {
            // The presenter factory takes this subject provider, so it must be assigned first.
            // Memoizing it means the presenter sees one subject for the life of this component.
            this.recyclerViewSubjectProvider = DoubleCheck.provider(com.miritec.koko.tab.member.MemberTabModuleRecyclerSubjectFactory.create(memberTabModule));
            // The pillar screens read the same subject under this name.
            this.recyclerViewSubject = this.recyclerViewSubjectProvider;
            this.presenterProvider = DoubleCheck.provider(com.miritec.koko.tab.member.MemberTabPresenterFactory.create(memberTabModule, recyclerViewSubjectProvider));
            this.routerProvider = DoubleCheck.provider(com.miritec.koko.tab.member.MemberRouterFactory.create(memberTabModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, 
                presenterProvider, LoggedInComponentImpl.this.activeCircleObservableProvider, RootComponentImpl.this.core360Client, RootComponentImpl.this.kokoUtils));
            // Besides this component's router and presenter, the builder injector also receives
            // the root core client provider directly.
            this.memberTabBuilderMembersInjector = com.miritec.koko.tab.member.MemberTabMembersInjector.create(routerProvider, presenterProvider, RootComponentImpl.this.core360Client);
            // This provider is memoized per member tab component. Within this initialize it is not
            // passed to any factory or injector; the profile screens read it as tabVisibility.
            this.booleanObservableProvider = DoubleCheck.provider(com.miritec.koko.tab.member.MemberObservableFactory.create(memberTabModule));
            this.tabVisibility = this.booleanObservableProvider;
          }

          @Override
          public void injectMembers(com.miritec.koko.tab.member.MemberTabBuilder target) {
            memberTabBuilderMembersInjector.injectMembers(target);
          }

          /**
           * Each call returns a new map component, and no module is passed in.
           */
          @Override
          public MapComponent2 mapComponent() {
            return new MapFragmentComponent();
          }

          /**
           * Each call builds a new pillar component. It creates its own presenter and does not
           * reuse the member tab's presenter.
           */
          @Override
          public com.miritec.koko.pillardi.PillarInjector createPillarComponent(com.miritec.koko.pillardi.PillarModule module) {
            return new PillarComponentImpl(module);
          }

          private final class PillarComponentImpl implements com.miritec.koko.pillardi.PillarInjector {
            private Provider<com.miritec.koko.pillardi.PillarPresenter> presenterProvider;

            private Provider<com.miritec.koko.pillardi.PillarRouter> routerProvider;

            private MembersInjector<com.miritec.koko.pillardi.PillarComponent> pillarBuilderMembersInjector;

            private final com.miritec.koko.pillardi.PillarModule pillarModule;

            private PillarComponentImpl(com.miritec.koko.pillardi.PillarModule module) {
              this.pillarModule = Preconditions.checkNotNull(module);
              initialize();
            }

            /**
             * The presenter is assigned before the router, because the router factory takes
             * presenterProvider. The injector comes last and receives both.
             */
            private void initialize() {
              this.presenterProvider = DoubleCheck.provider(com.miritec.koko.pillardi.PillarModuleProvidePresenterFactory.create(pillarModule));
              this.routerProvider = DoubleCheck.provider(com.miritec.koko.pillardi.PillarModuleProvideRouterFactory.create(pillarModule, AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, presenterProvider, 
                  LoggedInComponentImpl.this.activeCircleObservableProvider, RootComponentImpl.this.core360Client));
              this.pillarBuilderMembersInjector = com.miritec.koko.pillardi.PillarComponentMembersInjector.create(routerProvider, presenterProvider);
            }

            @Override
            public void inject(com.miritec.koko.pillardi.PillarComponent target) {
              pillarBuilderMembersInjector.injectMembers(target);
            }

            /**
             * Each call returns a new pillar home component built from the given module.
             */
            @Override
            public com.miritec.koko.pillar_home.PillarHomeComponent createCircleCodeInviteComponent(com.miritec.koko.pillar_home.PillarHomeModule module) {
              return new PillarHomeComponentImpl(module);
            }

            /**
             * Pillar home screen. The presenter takes recyclerViewSubject from the member tab
             * level. The interactor combines providers from all four enclosing levels plus this
             * presenter.
             */
            private final class PillarHomeComponentImpl implements com.miritec.koko.pillar_home.PillarHomeComponent {
              private Provider<com.miritec.koko.pillar_home.PillarHomeScroller> presenter;
              private Provider<com.miritec.koko.pillar_home.PillarHomeSection> interactor;
              private MembersInjector<com.miritec.koko.pillar_home.PillarHomeInjector> builderInjector;
              private final com.miritec.koko.pillar_home.PillarHomeModule module;

              private PillarHomeComponentImpl(com.miritec.koko.pillar_home.PillarHomeModule pillarHomeModule) {
                module = Preconditions.checkNotNull(pillarHomeModule);
                initialize();
              }

              private void initialize() {
                // This must stay ahead of the interactor line below, which captures the presenter
                // field's value when its factory is created.
                presenter = DoubleCheck.provider(com.miritec.koko.pillar_home.PillarHomeScrollerFactory.create(module,
                    MemberTabComponentImpl.this.recyclerViewSubject));
                interactor = DoubleCheck.provider(com.miritec.koko.pillar_home.PillarHomeRouterFactory.create(module,
                    AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                    RootComponentImpl.this.kokoUtils, RootComponentImpl.this.core360Client,
                    LoggedInComponentImpl.this.memberModelStore, presenter, LoggedInComponentImpl.this.userIdProvider,
                    LoggedInComponentImpl.this.sessionManager, LoggedInComponentImpl.this.placeModelStore,
                    LoggedInComponentImpl.this.circleModelStore, AppComponent2.this.context));
                builderInjector = com.miritec.koko.pillar_home.PillarHomeInjector_MembersInjector.create(interactor, presenter);
              }

              @Override
              public void inject(com.miritec.koko.pillar_home.PillarHomeInjector builder) {
                builderInjector.injectMembers(builder);
              }

              /**
               * Each call builds a fresh child component. Nothing is cached here, so two calls
               * yield two independent sets of scoped objects.
               */
              @Override
              public com.miritec.koko.pillar_home.profile_list_section.ProfileListInjector enterCodeComponent(
                  com.miritec.koko.pillar_home.profile_list_section.ProfileListBuilder profileListSectionModule) {
                return new ProfileListSectionComponentImpl(profileListSectionModule);
              }

              /**
               * Each call builds a fresh child component with its own scoped interactor.
               */
              @Override
              public com.miritec.koko.pillar_home.premium_card_section.PremiumCardInjectionTarget createHistoryButtonComponent(
                  com.miritec.koko.pillar_home.premium_card_section.PremiumCardSectionFactory premiumCardSectionModule) {
                return new PremiumCardSectionComponentImpl(premiumCardSectionModule);
              }

              /**
               * Each call builds a fresh profile component, with new subjects, new observables and
               * a new presenter and interactor. Detail components created from different profile
               * components therefore do not share these.
               */
              @Override
              public com.miritec.koko.pillar_child.profile.ProfileComponent createSubcomponent(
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
                private Provider<PublishSubject<com.miritec.kokocore.profile_cell.PlaceViewModel>> profileCellSubject;
                private Provider<PublishSubject<com.miritec.android.history.IntHolder>> historySubject;
                private Provider<com.miritec.koko.pillar_child.profile.ProfilePresenter> presenter;
                private Provider<io.reactivex.Observable<ProfileRecord>> profileRecords;
                private Provider<io.reactivex.Observable<com.miritec.kokocore.profile_cell.PlaceViewModel>> profileCells;
                private Provider<io.reactivex.Observable<com.miritec.android.history.IntHolder>> historyRecords;
                private Provider<com.miritec.koko.pillar_child.profile.PillarChildProfilePresenter> interactor;
                private Provider<com.miritec.koko.pillar_child.profile.ProfileRouter> router;
                private MembersInjector<com.miritec.koko.pillar_child.profile.ProfileFlow> builderInjector;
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
                      profileRecordSubject, profileCellSubject, historySubject, LoggedInComponentImpl.this.userIdProvider,
                      LoggedInComponentImpl.this.provideKokoV4NetworkApiProvider, RootComponentImpl.this.kokoUtils,
                      LoggedInComponentImpl.this.historyModelStore, RootComponentImpl.this.core360Client));
                  // These observables are built from the module alone. This wiring does not
                  // connect them to the subjects above.
                  profileRecords = DoubleCheck.provider(com.miritec.koko.pillar_child.profile.ProfileModule_ProvideProfileRecordObservableFactory.create(module));
                  profileCells = DoubleCheck.provider(com.miritec.koko.pillar_child.profile.ProfileModule_ProvideProfileCellObservableFactory.create(module));
                  historyRecords = DoubleCheck.provider(com.miritec.koko.pillar_child.profile.ProfileModule_ProvideHistoryObservableFactory.create(module));
                  // tabVisibility comes from the member tab level, and billingManager and
                  // inAppMessenger come from the logged-in and root levels. The interactor
                  // therefore depends on every enclosing component being fully initialised first.
                  // The module builds the interactor inside this router provider.
                  router = DoubleCheck.provider(com.miritec.koko.pillar_child.profile.ProfileModule_ProvideRouterFactory.create(module,
                      AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                      AppComponent2.this.context, presenter, LoggedInComponentImpl.this.activeCircleObservableProvider,
                      RootComponentImpl.this.core360Client, LoggedInComponentImpl.this.sessionManager,
                      LoggedInComponentImpl.this.memberModelStore, LoggedInComponentImpl.this.placeModelStore,
                      profileRecords, profileCells, historyRecords, LoggedInComponentImpl.this.apiServiceProvider,
                      RootComponentImpl.this.kokoUtils, LoggedInComponentImpl.this.premiumEvents,
                      MemberTabComponentImpl.this.tabVisibility, LoggedInComponentImpl.this.featureUpdates,
                      RootComponentImpl.this.utilities, LoggedInComponentImpl.this.providesBillingManagerProvider));
                  // The interactor is the one the module built with the router, so it follows it.
                  interactor = DoubleCheck.provider(com.miritec.koko.pillar_child.profile.ProfileModule_ProvideInteractorFactory.create(module));
                  // Besides the router, presenter and interactor, the flow also receives
                  // memberModelStore straight from the logged-in scope, not through the
                  // interactor.
                  builderInjector = com.miritec.koko.pillar_child.profile.ProfileFlow_MembersInjector.create(router, presenter, interactor,
                      LoggedInComponentImpl.this.memberModelStore);
                }

                @Override
                public void injectProfileFlow(com.miritec.koko.pillar_child.profile.ProfileFlow builder) {
                  builderInjector.injectMembers(builder);
                }

                /**
                 * Each call builds a new detail component that still reads profileRecords from
                 * this profile component.
                 */
                @Override
                public com.miritec.koko.pillar_child.profile_detail.ProfileDetailSubcomponent emailComponent(
                    com.miritec.koko.pillar_child.profile_detail.ProfileDetailModule profileDetailModule) {
                  return new ProfileDetailComponentImpl(profileDetailModule);
                }

                /**
                 * Each call builds a fresh place detail component.
                 */
                @Override
                public com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailComponent createPlaceDetailComponent(
                    com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailModule placeDetailModule) {
                  return new PlaceDetailComponentImpl(placeDetailModule);
                }

                /**
                 * Each call builds a fresh trip detail component.
                 */
                @Override
                public com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailComponent createTripDetailComponent(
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
                  private Provider<com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailPresenter2> presenter;
                  private Provider<com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailUpsell> interactor;
                  private Provider<com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailPresenter> router;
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
                    presenter = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailModule_ProvideDelegateFactory.create(module,
                        RootComponentImpl.this.activityEvents, AppComponent2.this.context));
                    interactor = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailModule_ProvideViewFactory.create(module,
                        AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                        LoggedInComponentImpl.this.memberModelStore, LoggedInComponentImpl.this.historyModelStore,
                        LoggedInComponentImpl.this.driverBehaviorModelStore, presenter, LoggedInComponentImpl.this.premiumEvents,
                        RootComponentImpl.this.core360Client, LoggedInComponentImpl.this.featureUpdates,
                        RootComponentImpl.this.kokoUtils, LoggedInComponentImpl.this.life360ApiProvider,
                        RootComponentImpl.this.utilities, RootComponentImpl.this.appSettings,
                        LoggedInComponentImpl.this.providesBillingManagerProvider));
                    router = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailPresenter_Factory.create(module));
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
                  private MembersInjector<com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailModule> builderInjector;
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
                    router = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailModule_ProvideRouterFactory.create(module,
                        AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                        presenter, RootComponentImpl.this.core360Client, LoggedInComponentImpl.this.placeModelStore,
                        RootComponentImpl.this.kokoUtils, RootComponentImpl.this.activityEvents, AppComponent2.this.context,
                        RootComponentImpl.this.appSettings));
                    // The module builds the controller with the router, so it follows it.
                    interactor = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailModule_ProvideControllerFactory.create(module));
                    builderInjector = com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailModule_Factory.create(router, presenter, interactor);
                  }

                  @Override
                  public void injectMembers(com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailModule builder) {
                    builderInjector.injectMembers(builder);
                  }
                }

                /**
                 * Profile detail level. It is the parent of the driver report, family drive report
                 * and avatar header components.
                 */
                private final class ProfileDetailComponentImpl implements com.miritec.koko.pillar_child.profile_detail.ProfileDetailSubcomponent {
                  private Provider<com.miritec.koko.pillar_child.profile_detail.ProfileDetailPresenter> presenter;
                  private Provider<com.miritec.koko.pillar_child.profile_detail.ProfileDetailRouter> interactor;
                  private MembersInjector<com.miritec.koko.pillar_child.profile_detail.ProfileDetailInjector> builderInjector;
                  private final com.miritec.koko.pillar_child.profile_detail.ProfileDetailModule module;

                  private ProfileDetailComponentImpl(com.miritec.koko.pillar_child.profile_detail.ProfileDetailModule profileDetailModule) {
                    module = Preconditions.checkNotNull(profileDetailModule);
                    initialize();
                  }

                  private void initialize() {
                    presenter = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.ProvidePresenterFactory.create(module));
                    // profileRecords is taken from the enclosing ProfileComponentImpl, not created
                    // here. This screen therefore follows the same stream object its parent
                    // profile component holds.
                    interactor = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.ProvideRouterFactory.create(module,
                        AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                        presenter, ProfileComponentImpl.this.profileRecords));
                    builderInjector = com.miritec.koko.pillar_child.profile_detail.ProfileDetailMembersInjector.create(interactor, presenter);
                  }

                  @Override
                  public void inject(com.miritec.koko.pillar_child.profile_detail.ProfileDetailInjector builder) {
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
                      presenter = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderPresenterFactory.create(module));
                      router = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderRouterFactory.create(module,
                          AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                          presenter, AppComponent2.this.context, LoggedInComponentImpl.this.memberModelStore));
                      interactor = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderInteractorFactory.create(module));
                      builderInjector = com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderBuilder_MembersInjector.create(router,
                          presenter, interactor);
                    }

                    @Override
                    public void injectMembers(com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderBuilder builder) {
                      builderInjector.injectMembers(builder);
                    }
                  }

                  /**
                   * Family drive report. It is the parent of the drive stats list and lead gen
                   * components.
                   */
                  private final class FamilyDriveReportComponentImpl
                      implements com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportComponent {
                    private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportPresenter> presenter;
                    private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportListInteractor> interactor;
                    private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportInteractor> router;
                    private MembersInjector<com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportScreen> builderInjector;
                    private final com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportModule module;

                    private FamilyDriveReportComponentImpl(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportModule familyDriveReportModule) {
                      module = Preconditions.checkNotNull(familyDriveReportModule);
                      initialize();
                    }

                    private void initialize() {
                      presenter = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDrivePresenterFactory.create(module,
                          RootComponentImpl.this.activityEvents));
                      // The interactor reads driverBehaviorModelStore, memberModelStore,
                      // circleModelStore and featureUpdates from the logged-in level, so they must
                      // be set before this component is built.
                      interactor = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportInteractorFactory2.create(module,
                          AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                          LoggedInComponentImpl.this.driverBehaviorModelStore, presenter,
                          LoggedInComponentImpl.this.memberModelStore, LoggedInComponentImpl.this.circleModelStore,
                          RootComponentImpl.this.kokoUtils, RootComponentImpl.this.core360Client,
                          LoggedInComponentImpl.this.featureUpdates));
                      router = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportInteractorFactory.create(module));
                      builderInjector = com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportScreen_MembersInjector.create(interactor,
                          presenter, router);
                    }

                    @Override
                    public void inject(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportScreen builder) {
                      builderInjector.injectMembers(builder);
                    }

                    @Override
                    public com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenPillarHolderInjector createReportSubcomponent(
                        com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenModule leadGenModule) {
                      return new LeadGenComponentImpl(leadGenModule);
                    }

                    @Override
                    public com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListComponent createDriveStatsSubcomponent(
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
                      private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListRouter> presenter;
                      private MembersInjector<com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListInjector> builderInjector;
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
                        interactorQueue = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListInteractorQueue_Factory.create(module,
                            AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                            RootComponentImpl.this.kokoUtils));
                        presenter = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListPresenter_Factory.create(module,
                            AppComponent2.this.application, interactorQueue));
                        // The builder receives only the presenter. No interactor is injected into
                        // it directly.
                        builderInjector = com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListInjector_MembersInjector.create(presenter);
                      }

                      @Override
                      public void injectMembers(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListInjector builder) {
                        builderInjector.injectMembers(builder);
                      }
                    }

                    /**
                     * Lead gen. Its holder receives the router, view presenter, interactor and
                     * tracker; the router draws on the logged-in answers util and member stream.
                     */
                    private final class LeadGenComponentImpl
                        implements com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenPillarHolderInjector {
                      private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenViewPresenter> viewPresenter;
                      private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenPresenter> interactor;
                      private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenRouter> router;
                      private MembersInjector<com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenPillarHolder> builderInjector;
                      private final com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenModule module;

                      private LeadGenComponentImpl(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenModule leadGenModule) {
                        module = Preconditions.checkNotNull(leadGenModule);
                        initialize();
                      }

                      private void initialize() {
                        viewPresenter = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenViewPresenter_Factory.create(module));
                        interactor = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenPresenter_Factory.create(module));
                        router = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenRouter_Factory.create(module,
                            AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                            viewPresenter, LoggedInComponentImpl.this.provideAnswersUtilProvider,
                            LoggedInComponentImpl.this.memberObservableProvider, RootComponentImpl.this.kokoUtils));
                        builderInjector = com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenPillarHolderMembersInjector.create(router,
                            viewPresenter, interactor, RootComponentImpl.this.kokoUtils);
                      }

                      @Override
                      public void inject(com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenPillarHolder holder) {
                        builderInjector.injectMembers(holder);
                      }
                    }
                  }

                  /**
                   * Driver report. It is the parent of the stats list and drive event detail
                   * components.
                   */
                  private final class DriverReportComponentImpl
                      implements com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportComponent {
                    private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportPresenter2> presenter;
                    private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportListPresenter> interactor;
                    private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportPresenter> router;
                    private MembersInjector<com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportBuilder> builderInjector;
                    private final com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportModule module;

                    private DriverReportComponentImpl(com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportModule driverReportModule) {
                      module = Preconditions.checkNotNull(driverReportModule);
                      initialize();
                    }

                    private void initialize() {
                      presenter = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportModule_ProvideInteractorFactory.create(module,
                          RootComponentImpl.this.activityEvents));
                      interactor = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportListPresenterFactory.create(module,
                          AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                          LoggedInComponentImpl.this.driverBehaviorModelStore, presenter,
                          LoggedInComponentImpl.this.memberModelStore));
                      router = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportModule_ProvidePresenterFactory.create(module));
                      builderInjector = com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportBuilderMembersInjector.create(interactor,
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
                    public com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListComponent newStatsListComponent(
                        com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListModule statsListModule) {
                      return new StatsListComponentImpl(statsListModule);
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
                      private Provider<Queue<com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListPresenter>> interactorQueue;
                      private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListAdapter> presenter;
                      private MembersInjector<com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListInjector> builderInjector;
                      private final com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListModule module;

                      private EventfulDriveListComponentImpl(com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListModule eventfulDriveListModule) {
                        module = Preconditions.checkNotNull(eventfulDriveListModule);
                        initialize();
                      }

                      private void initialize() {
                        // This factory takes ioScheduler, mainScheduler and application, in that
                        // order. The two schedulers share a type, so a swap would compile unnoticed.
                        interactorQueue = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveQueueFactory.create(module,
                            AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler, AppComponent2.this.application));
                        // The presenter gets the same queue provider assigned just above, so it
                        // must stay below that line.
                        presenter = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveAdapterFactory.create(module,
                            AppComponent2.this.application, interactorQueue));
                        builderInjector = com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListMembersInjector.create(presenter);
                      }

                      @Override
                      public void inject(com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListInjector builder) {
                        builderInjector.injectMembers(builder);
                      }
                    }

                    /**
                     * Each call builds a fresh drive event detail component.
                     */
                    @Override
                    public com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailPresenter newDriveEventDetailComponent(
                        com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailModule driveEventDetailModule) {
                      return new DriveEventDetailComponentImpl(driveEventDetailModule);
                    }

                    /**
                     * Drive event detail. It is the parent of the eventful drive list.
                     */
                    private final class DriveEventDetailComponentImpl
                        implements com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailPresenter {
                      private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailInteractor2> router;
                      private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailPresenter2> presenter;
                      private MembersInjector<com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailScreen> builderInjector;
                      private final com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailModule module;

                      private DriveEventDetailComponentImpl(com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailModule driveEventDetailModule) {
                        module = Preconditions.checkNotNull(driveEventDetailModule);
                        initialize();
                      }

                      private void initialize() {
                        router = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailModule_ProvideRouterFactory.create(module,
                            RootComponentImpl.this.activityEvents));
                        presenter = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailPresenterFactory.create(module,
                            AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                            LoggedInComponentImpl.this.driverBehaviorModelStore, router,
                            RootComponentImpl.this.kokoUtils));
                        builderInjector = com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailScreen_MembersInjector.create(presenter,
                            router);
                      }

                      @Override
                      public void setScreen(com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailScreen screen) {
                        builderInjector.injectMembers(screen);
                      }

                      /**
                       * The listener fills each list injector it is handed from a fresh eventful
                       * drive list component for the given module.
                       */
                      @Override
                      public com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListener getEventfulDriveListener(
                          com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListModule eventfulDriveListModule) {
                        return injector -> new EventfulDriveListComponentImpl(eventfulDriveListModule).inject(injector);
                      }

                    }

                    /**
                     * Stats list. It scopes one Queue of StatsListItemInteractor per component
                     * instance, which the presenter receives through its provider.
                     */
                    private final class StatsListComponentImpl
                        implements com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListComponent {
                      private Provider<Queue<com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListPresenter>> interactorQueue;
                      private Provider<com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListPresenter2> presenter;
                      private MembersInjector<com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListBuilder> builderInjector;
                      private final com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListModule module;

                      private StatsListComponentImpl(com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListModule statsListModule) {
                        module = Preconditions.checkNotNull(statsListModule);
                        initialize();
                      }

                      private void initialize() {
                        // The queue is assigned before the presenter factory, which captures this
                        // field's value.
                        interactorQueue = DoubleCheck.provider(com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListModule_ProvideQueueFactory.create(module,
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
                  implements com.miritec.koko.pillar_home.premium_card_section.PremiumCardInjectionTarget {
                private Provider<com.miritec.koko.pillar_home.premium_card_section.PremiumCardCell> interactor;
                private MembersInjector<com.miritec.koko.pillar_home.premium_card_section.PremiumCardInjector> builderInjector;
                private final com.miritec.koko.pillar_home.premium_card_section.PremiumCardSectionFactory module;

                private PremiumCardSectionComponentImpl(com.miritec.koko.pillar_home.premium_card_section.PremiumCardSectionFactory premiumCardSectionModule) {
                  module = Preconditions.checkNotNull(premiumCardSectionModule);
                  initialize();
                }

                private void initialize() {
                  // activeCircle, premiumEvents, premiumStatus and billingManager come from the
                  // logged-in level, and inAppMessenger comes from the root level.
                  interactor = DoubleCheck.provider(com.miritec.koko.pillar_home.premium_card_section.PremiumCardCellFactory.create(module,
                      AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                      LoggedInComponentImpl.this.activeCircleObservableProvider, LoggedInComponentImpl.this.providesPremiumSubjectProvider,
                      LoggedInComponentImpl.this.premiumObservable, AppComponent2.this.context,
                      RootComponentImpl.this.utilities, LoggedInComponentImpl.this.providesBillingManagerProvider));
                  builderInjector = com.miritec.koko.pillar_home.premium_card_section.PremiumCardMembersInjector.create(interactor);
                }

                @Override
                public void injectMembers(com.miritec.koko.pillar_home.premium_card_section.PremiumCardInjector builder) {
                  builderInjector.injectMembers(builder);
                }
              }

              /**
               * Profile list section. It is interactor-only like the premium card, and
               * additionally takes selectionListener from the root level.
               */
              private final class ProfileListSectionComponentImpl
                  implements com.miritec.koko.pillar_home.profile_list_section.ProfileListInjector {
                private Provider<com.miritec.koko.pillar_home.profile_list_section.ProfileListRouter> interactor;
                private MembersInjector<com.miritec.koko.pillar_home.profile_list_section.ProfileListInjectable> builderInjector;
                private final com.miritec.koko.pillar_home.profile_list_section.ProfileListBuilder module;

                private ProfileListSectionComponentImpl(com.miritec.koko.pillar_home.profile_list_section.ProfileListBuilder profileListSectionModule) {
                  module = Preconditions.checkNotNull(profileListSectionModule);
                  initialize();
                }

                private void initialize() {
                  // The active circle and the signed-in member's id come from separate logged-in
                  // providers, and this wiring does not tie them together.
                  interactor = DoubleCheck.provider(com.miritec.koko.pillar_home.profile_list_section.ProfileListFactory.create(module,
                      AppComponent2.this.application, AppComponent2.this.ioScheduler, AppComponent2.this.mainScheduler,
                      LoggedInComponentImpl.this.activeCircleObservableProvider, LoggedInComponentImpl.this.memberModelStore,
                      RootComponentImpl.this.kokoUtils, RootComponentImpl.this.core360Client,
                      LoggedInComponentImpl.this.userIdProvider, LoggedInComponentImpl.this.provideKokoV4NetworkApiProvider,
                      AppComponent2.this.context, RootComponentImpl.this.dateUtils));
                  builderInjector = com.miritec.koko.pillar_home.profile_list_section.ProfileListMembersInjector.create(interactor);
                }

                @Override
                public void inject(com.miritec.koko.pillar_home.profile_list_section.ProfileListInjectable builder) {
                  builderInjector.injectMembers(builder);
                }
              }
            }
          }

                    private final class MapFragmentComponent implements MapComponent2 {
                        private Provider<MapPresenter2<MapView2>> mapPresenterProvider;
                        private Provider<PlaceItemSource> placeItemSourceProvider;
                        private Provider<BitmapRenderer> bitmapRendererProvider;
                        private Provider<AvatarBitmapBuilder> avatarBitmapBuilderProvider;
                        private Provider<MapPresenter> mapInteractorProvider;
                        private Provider<OptionsMapPresenter<MapPresenter>> mapRouterProvider;
                        private MembersInjector<MapComponent> mapViewMembersInjector;
                        /**
                         * This component creates its own MapModule, so it needs no module argument
                         * and no null check.
                         */
                        private final MapModule mapModule = new MapModule();

                        private MapFragmentComponent() {
                            initialize();
                        }

                        /**
                         * Order here follows dependencies. The presenter comes first.
                         * bitmapRendererProvider comes before avatarBitmapBuilderProvider, which
                         * takes it. Both placeItemSourceProvider and avatarBitmapBuilderProvider
                         * come before the interactor, which takes them. The interactor comes
                         * before the router. Reordering would pass a null provider field into a
                         * factory.
                         */
                        private void initialize() {
                            this.mapPresenterProvider = DoubleCheck.provider(
                                    MapPresenterFactory.create(mapModule, activityEvents));
                            // Unlike the other providers here, the factory's result is stored
                            // directly without going through a_2.a. MembersInjectors.noOp() means
                            // no fields are injected into the PlaceItemSource after it is built.
                            this.placeItemSourceProvider = PlaceItemSourceFactory.create(MembersInjectors.noOp(), context,
                                    placesEntityListProvider, membersEntityListProvider, activeCircleObservableProvider);
                            this.bitmapRendererProvider = DoubleCheck.provider(
                                    AvatarUtilsFactory.create(mapModule));
                            this.avatarBitmapBuilderProvider = DoubleCheck.provider(
                                    com.miritec.koko.map.AvatarBitmapBuilderFactory.create(mapModule, bitmapRendererProvider));
                            // The remaining arguments come from enclosing components.
                            // membersObservable, circleObservable, circleId and placeRepository
                            // come from LoggedInComponentImpl. eventBus, appSettings and
                            // analyticsTracker come from RootComponentImpl. The schedulers and
                            // context come from AppComponent2.
                            this.mapInteractorProvider = DoubleCheck.provider(
                                    BaseMapPresenterFactory.create(mapModule, ioScheduler, mainScheduler,
                                            mapPresenterProvider, membersEntityListProvider, activeCircleObservableProvider, core360Client,
                                            appSettings, context, userIdProvider, kokoUtils, placeRepository,
                                            placeItemSourceProvider, avatarBitmapBuilderProvider));
                            // Takes the same presenter and interactor providers as the view
                            // injector, so the router and the MapView share them.
                            this.mapRouterProvider = DoubleCheck.provider(
                                    OptionsMapPresenterFactory.create(mapModule, application, mapPresenterProvider,
                                            mapInteractorProvider));
                            // Assigned last because it needs both mapRouterProvider and
                            // mapPresenterProvider already set.
                            this.mapViewMembersInjector = MapMembersInjector.create(mapRouterProvider, mapPresenterProvider);
                        }

                        @Override
                        public void injectMapView(MapComponent mapView) {
                            mapViewMembersInjector.injectMembers(mapView);
                        }

                        /**
                         * Each call builds a new component with its own providers, so two
                         * messaging components never share a presenter or router. A null module
                         * throws in the constructor.
                         */
                        @Override
                        public MessagingComponent createMessagingComponent(MessagingModule messagingModule) {
                            return new MessagingComponentImpl(messagingModule);
                        }

                        /**
                         * Like createMessagingComponent, each call returns a fresh component. Its
                         * providers are not shared with earlier calls.
                         */
                        @Override
                        public LaunchHistoryBinderInjector createHistoryButtonComponent(LaunchHistoryModule launchHistoryModule) {
                            return new HistoryButtonComponentImpl(launchHistoryModule);
                        }

                        private final class HistoryButtonComponentImpl implements LaunchHistoryBinderInjector {
                            private Provider<LaunchHistoryPresenter> launchHistoryPresenterProvider;
                            private Provider<LaunchHistoryInteractor> launchHistoryInteractorProvider;
                            private MembersInjector<LaunchHistoryBinder> launchHistoryBinderMembersInjector;
                            private final LaunchHistoryModule launchHistoryModule;

                            private HistoryButtonComponentImpl(LaunchHistoryModule launchHistoryModule) {
                                this.launchHistoryModule = Preconditions.checkNotNull(launchHistoryModule);
                                initialize();
                            }

                            /**
                             * The presenter provider must be assigned before the interactor, which
                             * takes it. The binder injector needs both, so it comes last.
                             */
                            private void initialize() {
                                this.launchHistoryPresenterProvider = DoubleCheck.provider(
                                        LaunchHistoryModule_ProvidePresenterFactory.create(launchHistoryModule));
                                // ioScheduler, mainScheduler and application come from
                                // AppComponent2. eventBus and analyticsTracker come from
                                // RootComponentImpl.
                                this.launchHistoryInteractorProvider = DoubleCheck.provider(
                                        LaunchHistoryModule_ProvideInteractorFactory.create(launchHistoryModule,
                                                ioScheduler, mainScheduler, application, launchHistoryPresenterProvider,
                                                core360Client, kokoUtils));
                                this.launchHistoryBinderMembersInjector = LaunchHistoryBinder_MembersInjector.create(
                                        launchHistoryInteractorProvider, launchHistoryPresenterProvider);
                            }

                            @Override
                            public void injectMembers(LaunchHistoryBinder launchHistoryBinder) {
                                launchHistoryBinderMembersInjector.injectMembers(launchHistoryBinder);
                            }
                        }

                        private final class MessagingComponentImpl implements MessagingComponent {
                            private Provider<LaunchMessagingPresenter> launchMessagingPresenterProvider;
                            private Provider<LaunchMessagingRouter> launchMessagingRouterProvider;
                            private MembersInjector<MessagingViewFactory> messagingViewFactoryMembersInjector;
                            private final MessagingModule messagingModule;

                            private MessagingComponentImpl(MessagingModule messagingModule) {
                                this.messagingModule = Preconditions.checkNotNull(messagingModule);
                                initialize();
                            }

                            /**
                             * The router factory takes launchMessagingPresenterProvider, so the
                             * presenter is assigned first. The view factory injector needs both
                             * and is built last.
                             */
                            private void initialize() {
                                this.launchMessagingPresenterProvider = DoubleCheck.provider(
                                        MessagingModule_ProvidePresenterFactory.create(messagingModule));
                                this.launchMessagingRouterProvider = DoubleCheck.provider(
                                        MessagingModule_ProvideRouterFactory.create(messagingModule, ioScheduler,
                                                mainScheduler, launchMessagingPresenterProvider, core360Client, context));
                                this.messagingViewFactoryMembersInjector = MessagingViewFactory_MembersInjector.create(
                                        launchMessagingRouterProvider, launchMessagingPresenterProvider);
                            }

                            @Override
                            public void inject(MessagingViewFactory messagingViewFactory) {
                                messagingViewFactoryMembersInjector.injectMembers(messagingViewFactory);
                            }
                        }
                    }
}
}
}
}

}
