/*
 * Holds the dependency-injection graph for the koko screens as a tree of components under one root
 * component, where each child is built from its parent through a factory method on that parent.
 * Calls must begin with injectRootActivity, because every path up the tree ends at rootComponent
 * and fails while it is null. Most getters are lazy: they build a component once, store it in its
 * field and return that same instance until a release or set method nulls the field. The
 * create-style methods, and several get-style ones that take arguments, build a new component on
 * every call and overwrite the field. A few builders read a parent field directly instead of
 * calling its getter, so the parent's builder must have run first; clearAllComponents uses
 * reflection to null every cached field except the root.
 */
package com.miritec.koko.di;

import android.app.Application;

import com.google.android.gms.maps.model.LatLng;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.circlecode.circlecodeconfirm.CircleCodeConfirmInjector;
import com.miritec.koko.circlecode.circlecodeconfirm.CircleCodeConfirmModule;
import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteBuilderComponent;
import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteModule;
import com.miritec.koko.circlecode.circlecodejoin.CircleCodeJoinComponent;
import com.miritec.koko.circlecode.circlecodejoin.CircleCodeJoinProvider;
import com.miritec.koko.circlecreate.CircleCreateComponent;
import com.miritec.koko.circlecreate.CircleCreateModule;
import com.miritec.koko.circleswitcher.CircleSwitcherModule;
import com.miritec.koko.circleswitcher.CircleSwitcherSubcomponent;
import com.miritec.koko.edit_profile.EditProfileInjector;
import com.miritec.koko.edit_profile.EditProfileModule2;
import com.miritec.koko.history.HistoryActionListener;
import com.miritec.koko.history.HistoryModule;
import com.miritec.koko.history.button.LaunchHistoryBinderInjector;
import com.miritec.koko.history.button.LaunchHistoryModule;
import com.miritec.koko.logged_in.LoggedInComponent;
import com.miritec.koko.logged_in.LoggedInModule;
import com.miritec.koko.logged_in.onboarding.OnboardingComponent;
import com.miritec.koko.logged_in.onboarding.OnboardingModule;
import com.miritec.koko.logged_in.onboarding.circles.CirclesComponent;
import com.miritec.koko.logged_in.onboarding.circles.CirclesModule;
import com.miritec.koko.logged_in.onboarding.circles.code.CodeComponent;
import com.miritec.koko.logged_in.onboarding.circles.code.CodeModule;
import com.miritec.koko.logged_in.onboarding.circles.create.CreateComponent;
import com.miritec.koko.logged_in.onboarding.circles.create.CreateModule;
import com.miritec.koko.logged_in.onboarding.circles.create.name_circle.NameCircleComponent;
import com.miritec.koko.logged_in.onboarding.circles.create.name_circle.NameCircleModule;
import com.miritec.koko.logged_in.onboarding.circles.create.share_code.ShareCodeInjectionTarget;
import com.miritec.koko.logged_in.onboarding.circles.create.share_code.ShareCodeModule;
import com.miritec.koko.logged_in.onboarding.circles.intro.IntroComponent;
import com.miritec.koko.logged_in.onboarding.circles.intro.IntroModule;
import com.miritec.koko.logged_in.onboarding.circles.join.JoinComponent;
import com.miritec.koko.logged_in.onboarding.circles.join.JoinModule;
import com.miritec.koko.logged_in.onboarding.circles.join.confirmation.JoinConfirmationComponent;
import com.miritec.koko.logged_in.onboarding.circles.join.confirmation.JoinConfirmationModule;
import com.miritec.koko.logged_in.onboarding.circles.join.creator_relation.CreatorRelationInjector;
import com.miritec.koko.logged_in.onboarding.circles.join.creator_relation.CreatorRelationModule;
import com.miritec.koko.logged_out.LoggedOutComponent;
import com.miritec.koko.logged_out.LoggedOutModule;
import com.miritec.koko.logged_out.sign_in.SignInComponent;
import com.miritec.koko.logged_out.sign_in.SignInModule;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailComponent;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailModule;
import com.miritec.koko.logged_out.sign_in.password.SignInPasswordInjector;
import com.miritec.koko.logged_out.sign_in.password.SignInPasswordModule;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhoneInjector;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhoneModule;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationComponent;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationModule;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodeComponent;
import com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodeModule;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeComponent;
import com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeModule;
import com.miritec.koko.logged_out.sign_up.SignUpComponent;
import com.miritec.koko.logged_out.sign_up.SignUpModule;
import com.miritec.koko.logged_out.UserData;
import com.miritec.koko.logged_out.sign_up.email.SignUpEmailInjector;
import com.miritec.koko.logged_out.sign_up.email.SignUpEmailModule;
import com.miritec.koko.logged_out.sign_up.name.SignUpNameInjector;
import com.miritec.koko.logged_out.sign_up.name.SignUpNameModule;
import com.miritec.koko.logged_out.sign_up.password.SignUpPasswordModule;
import com.miritec.koko.logged_out.sign_up.password.SignUpPasswordSubcomponent;
import com.miritec.koko.logged_out.sign_up.phone.SignUpPhoneBuilderComponent;
import com.miritec.koko.logged_out.sign_up.phone.SignUpPhoneModule;
import com.miritec.koko.love_note.LoveNoteComponent;
import com.miritec.koko.love_note.LoveNoteModule;
import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerComponent;
import com.miritec.koko.love_note.love_note_composer.LoveNoteComposerModule;
import com.miritec.koko.love_note.love_note_composer.view.ComposerInjector;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerInjector;
import com.miritec.koko.love_note.love_note_viewer.LoveNoteViewerModule;
import com.miritec.koko.love_note.ui.ViewLoveNotesData;
import com.miritec.koko.map.MapComponent2;
import com.miritec.koko.map_options.MapOptionsComponent;
import com.miritec.koko.map_options.MapOptionsModule;
import com.miritec.koko.messaging.MessagingComponent;
import com.miritec.koko.messaging.MessagingModule;
import com.miritec.koko.pillar_child.profile.ProfileComponent;
import com.miritec.koko.pillar_child.profile.ProfileModule;
import com.miritec.koko.pillar_child.profile_detail.ProfileDetailModule;
import com.miritec.koko.pillar_child.profile_detail.ProfileDetailSubcomponent;
import com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportComponent;
import com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportModule;
import com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderComponent;
import com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderModule;
import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailModule;
import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.DriveEventDetailPresenter;
import com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list.EventfulDriveListModule;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportComponent;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportModule;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListComponent;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListModule;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenModule;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenPillarHolderInjector;
import com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListComponent;
import com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list.StatsListModule;
import com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailComponent;
import com.miritec.koko.pillar_child.profile_detail.place_detail.PlaceDetailModule;
import com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailComponent;
import com.miritec.koko.pillar_child.profile_detail.trip_detail.TripDetailModule;
import com.miritec.koko.pillar_home.PillarHomeComponent;
import com.miritec.koko.pillar_home.PillarHomeModule;
import com.miritec.koko.pillar_home.premium_card_section.PremiumCardInjectionTarget;
import com.miritec.koko.pillar_home.premium_card_section.PremiumCardSectionFactory;
import com.miritec.koko.pillar_home.profile_list_section.ProfileListBuilder;
import com.miritec.koko.pillar_home.profile_list_section.ProfileListInjector;
import com.miritec.koko.pillardi.PillarInjector;
import com.miritec.koko.pillardi.PillarModule;
import com.miritec.koko.places.add.AddPlaceModule;
import com.miritec.koko.places.add.AddPlaceSubcomponent;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapComponent;
import com.miritec.koko.places.add.locate_on_map.LocateOnMapModule;
import com.miritec.koko.places.add.naming.PlaceNameInjector;
import com.miritec.koko.places.add.naming.PlaceNameInteractor;
import com.miritec.koko.places.add.naming.PlaceNameModule;
import com.miritec.koko.places.add.nearby.NearbyPlaceLoaderInjector;
import com.miritec.koko.places.add.nearby.NearbyPlacesModule;
import com.miritec.koko.places.add_home_fue.AddHomeFueInjector;
import com.miritec.koko.places.add_home_fue.AddHomeFueModule;
import com.miritec.koko.places.checkin.CheckInComponent;
import com.miritec.koko.places.checkin.CheckInModule;
import com.miritec.koko.places.edit.EditPlaceComponent;
import com.miritec.koko.places.edit.PlaceEditModule;
import com.miritec.koko.places.edit.alerts_section.AlertsSectionComponent;
import com.miritec.koko.places.edit.alerts_section.AlertsSectionModule;
import com.miritec.koko.places.edit.delete.DeletePlaceBuilderInjector;
import com.miritec.koko.places.edit.delete.DeletePlaceModule;
import com.miritec.koko.places.edit.map_card.MapCardBuilderComponent;
import com.miritec.koko.places.edit.map_card.MapCardModule;
import com.miritec.koko.places.edit.place_details.EditPlaceDetailsModule;
import com.miritec.koko.places.edit.place_details.PlaceDetailsComponent;
import com.miritec.koko.places.home.PlacesHomeComponent;
import com.miritec.koko.places.home.PlacesHomeProviderModule;
import com.miritec.koko.places.home.places_list.PlacesListComponent;
import com.miritec.koko.places.home.places_list.PlacesListModule;
import com.miritec.koko.places.search_input.SearchInputBuilderInjector;
import com.miritec.koko.places.search_input.SearchInputModule;
import com.miritec.koko.plus.PlusBuilderInjector;
import com.miritec.koko.plus.PlusModule;
import com.miritec.koko.premium.credit_card.CreditCardInjectable;
import com.miritec.koko.premium.credit_card.PremiumCreditCardModule;
import com.miritec.koko.premium.injection.PremiumComponent;
import com.miritec.koko.premium.injection.PremiumModule;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.root.RootComponent;
import com.miritec.koko.root.RootModule;
import com.miritec.koko.safety.crash_detection.CrashDetectionComponent;
import com.miritec.koko.safety.crash_detection.live_stats.LiveStatsInjectorComponent;
import com.miritec.koko.safety.crash_detection.user_story.UserStoryComponent;
import com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusComponent;
import com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusListModule;
import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportComponent;
import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportModule;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerComponent;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerInjector;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsComponent;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsModule;
import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactComponent;
import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactModule;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFueModule;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFueSubcomponent;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListModule;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListSubcomponent;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list.ContactsListBuilder;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list.ContactsListComponent;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailInjector;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailModule;
import com.miritec.koko.safety_dashboard.SafetyDashboardComponent;
import com.miritec.koko.settings.account.AccountComponent;
import com.miritec.koko.settings.account.AccountModule;
import com.miritec.koko.settings.account.account_list.AccountListInjector;
import com.miritec.koko.settings.account.account_list.AccountListModule;
import com.miritec.koko.settings.alerts.AlertsComponent;
import com.miritec.koko.settings.alerts.AlertsModule;
import com.miritec.koko.settings.change_password.ChangePasswordComponent;
import com.miritec.koko.settings.change_password.ChangePasswordModule;
import com.miritec.koko.settings.circle.CircleSettingsComponent;
import com.miritec.koko.settings.circle.CircleSettingsModule;
import com.miritec.koko.settings.circle_alerts.CircleAlertSettingsComponent;
import com.miritec.koko.settings.circle_alerts.CircleAlertSettingsModule;
import com.miritec.koko.settings.circle_alerts.user.UserAlertListModule;
import com.miritec.koko.settings.circle_alerts.user.UserAlertsHostInjector;
import com.miritec.koko.settings.circle_modifier.CircleModifierComponent;
import com.miritec.koko.settings.circle_modifier.CircleModifierModule;
import com.miritec.koko.settings.circle_modifier.admin_status.AdminStatusComponent;
import com.miritec.koko.settings.circle_modifier.admin_status.AdminStatusModule;
import com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list.AdminStatusInjectable;
import com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list.AdminStatusListModule;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DCMComponent;
import com.miritec.koko.settings.circle_modifier.delete_circle_members.DCMModule;
import com.miritec.koko.settings.circle_modifier.option_list.OptionListComponent;
import com.miritec.koko.settings.circle_modifier.option_list.OptionListModule;
import com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name.EditCircleNameComponent;
import com.miritec.koko.settings.circle_modifier.option_list.edit_circle_name.EditCircleNameModule;
import com.miritec.koko.settings.delete_account.DeleteAccountComponent;
import com.miritec.koko.settings.delete_account.DeleteAccountModule;
import com.miritec.koko.settings.drive_detection.DriveDetectionComponent;
import com.miritec.koko.settings.drive_detection.DriveDetectionModule;
import com.miritec.koko.settings.drive_detection.drive_detection_list.DriveDetectionListComponent;
import com.miritec.koko.settings.drive_detection.drive_detection_list.DriveDetectionListModule;
import com.miritec.koko.settings.edit_email.EditEmailComponent;
import com.miritec.koko.settings.edit_email.EditEmailModule;
import com.miritec.koko.settings.edit_phone.EditPhoneComponent;
import com.miritec.koko.settings.edit_phone.EditPhoneDaggerModule;
import com.miritec.koko.settings.home.HomeModule;
import com.miritec.koko.settings.home.HomeSubcomponent;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderBuilderInjector;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderModule;
import com.miritec.koko.settings.home.setting_list.SettingListInjectable;
import com.miritec.koko.settings.home.setting_list.SettingListModule;
import com.miritec.koko.settings.location_sharing.LocationSharingComponent;
import com.miritec.koko.settings.location_sharing.LocationSharingModule;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListComponent;
import com.miritec.koko.settings.location_sharing.location_sharing_list.LocationSharingListModule;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsInjectorMembers;
import com.miritec.koko.settings.premium_benefits.PremiumBenefitsModule;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseComponent;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseModule;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits.BenefitsInjectorComponent;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits.BenefitsModule;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card.BenefitsCardComponent;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_card.BenefitsCardModule;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list.BenefitsListComponent;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.benefits_list.BenefitsListModule;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller.CallerInjectorComponent;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.caller.CallerModule;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseMembersInjector;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseModule;
import com.miritec.koko.settings.premium_benefits.premium_screen.PremiumScreenComponent;
import com.miritec.koko.tab.member.MemberTabModule;
import com.miritec.koko.tab.member.MemberTabSubcomponent;
import com.miritec.koko.tab.places.PlacesTabComponent;
import com.miritec.koko.tab.places.PlacesTabModule;
import com.miritec.koko.tab.safety.SafetyTabComponent;
import com.miritec.koko.tab.safety.SafetyTabModule;
import com.miritec.koko.tab.settings.SettingsTabModule;
import com.miritec.koko.tab.settings.SettingsTabSubcomponent;
import com.miritec.koko.tabbar.TabBarComponent;
import com.miritec.koko.tabbar.TabBarModule;
import com.miritec.koko.webview.WebViewInjector;
import com.miritec.koko.webview.WebViewModule;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.driver_report_store.EventReportEntity;
import com.miritec.model_store.base.localstore.PlaceEntity;

import io.reactivex.subjects.BehaviorSubject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Keeps the koko components that are alive now. Each getter builds its component on first use
 * from its parent component, through the parent's getter, and caches it in a protected field
 * until the matching release (or set) method clears it. Releasing the logged-in or logged-out
 * component also drops the components built directly on it; the other children are released by
 * their screens, and resetRootState drops everything below the root.
 */
public class ComponentCache {

    /**
     * Final, so the reflective sweep in clearAllComponents skips it and the reference survives
     * every reset.
     */
    protected final Application application;
    /**
     * Built once in the constructor and the only source of new root components. Because it is
     * private, the sweep in clearAllComponents, which only touches protected fields, never clears
     * it.
     */
    private final RootComponentProvider rootComponentProvider;

    /**
     * Protected and non-final like every cached component, so clearAllComponents nulls it along
     * with the rest and then puts the saved reference back. That restore step is the only thing
     * that keeps the root alive across a reset.
     */
    protected RootComponent rootComponent;
    /**
     * The sign-in and sign-up screens hang below this component. releaseLoggedOutComponent clears
     * it together with the sign-in, sign-up and phone verification components. The screen-level
     * fields after those three stay set until their own release methods run.
     */
    protected LoggedOutComponent loggedOutComponent;
    protected SignInComponent signInComponent;
    protected SignInEmailComponent signInEmailComponent;
    protected SignInPasswordInjector signInPasswordInjector;
    protected SignInPhoneInjector signInPhoneInjector;
    protected PhoneVerificationComponent phoneVerificationComponent;
    protected SendCodeComponent sendCodeComponent;
    protected EnterCodeComponent enterCodeComponent;
    protected SignUpComponent signUpComponent;
    protected SignUpEmailInjector signUpEmailInjector;
    protected SignUpNameInjector signUpNameInjector;
    protected SignUpPasswordSubcomponent signUpPasswordSubcomponent;
    /**
     * The field name differs from its type. It is filled by withUserData and cleared by release.
     */
    protected SignUpPhoneBuilderComponent signUpPhoneComponent;

    /**
     * Parent of the onboarding and tab bar components. It can be cached at the same time as
     * loggedOutComponent, because neither getter clears the other.
     */
    protected LoggedInComponent loggedInComponent;
    protected OnboardingComponent onboardingComponent;
    protected CirclesComponent circlesComponent;
    protected IntroComponent introComponent;
    protected JoinComponent joinComponent;
    protected JoinConfirmationComponent joinConfirmationComponent;
    protected CreatorRelationInjector creatorRelationInjector;
    protected CreateComponent createComponent;
    protected NameCircleComponent nameCircleComponent;
    protected ShareCodeInjectionTarget shareCodeComponent;
    protected CodeComponent codeComponent;

    /**
     * The tab bar is the shared parent of the four tab components and of the plus, circle
     * switcher, premium, love note, map options, history, check-in and web view components.
     */
    protected TabBarComponent tabBarComponent;
    protected MemberTabSubcomponent memberTabComponent;
    protected MapComponent2 mapComponent;
    protected MessagingComponent messagingComponent;
    protected LaunchHistoryBinderInjector launchHistoryBinderInjector;
    protected PillarInjector pillarInjector;
    protected PillarHomeComponent pillarHomeComponent;
    protected ProfileListInjector profileListInjector;
    protected PremiumCardInjectionTarget premiumCardInjectionTarget;
    protected ProfileComponent profileComponent;
    protected ProfileDetailSubcomponent profileDetailComponent;
    protected TripDetailComponent tripDetailComponent;
    protected PlaceDetailComponent placeDetailComponent;
    protected DriverReportComponent driverReportComponent;
    /**
     * Holds a presenter that a driver report component produces directly, not a component. It is
     * rebuilt on every createDriveEventDetailPresenter call.
     */
    protected DriveEventDetailPresenter driveEventDetailPresenter;
    protected StatsListComponent statsListComponent;
    protected FamilyDriveReportComponent familyDriveReportComponent;
    protected DriveStatsListComponent driveStatsListComponent;
    protected LeadGenPillarHolderInjector leadGenInjector;
    protected AvatarHeaderComponent avatarHeaderComponent;

    /**
     * Places tab subtree: the tab component is the parent of places home, add place and add home
     * FUE. Places home is in turn the parent of the list, search input and edit place components.
     */
    protected PlacesTabComponent placesTabComponent;
    protected PlacesHomeComponent placesHomeComponent;
    protected PlacesListComponent placesListComponent;
    protected SearchInputBuilderInjector searchInputComponent;
    protected EditPlaceComponent editPlaceComponent;
    protected DeletePlaceBuilderInjector deletePlaceComponent;
    protected AlertsSectionComponent alertsSectionComponent;
    protected PlaceDetailsComponent placeDetailsComponent;
    protected MapCardBuilderComponent mapCardComponent;
    protected AddPlaceSubcomponent addPlaceSubcomponent;
    protected NearbyPlaceLoaderInjector nearbyPlaceLoaderInjector;
    protected LocateOnMapComponent locateOnMapComponent;
    protected PlaceNameInjector placeNameInjector;
    /**
     * A second injector from the same add-place factory method, kept apart from placeNameInjector
     * so the naming screen and the suggestion screen can each be released on their own.
     * releasePlaceNameScope clears both at once.
     */
    protected PlaceNameInjector placeNameSuggestionInjector;
    protected AddHomeFueInjector addHomeFueInjector;
    protected CheckInComponent checkInComponent;
    /**
     * Filled through createCheckInComponent, so it normally refers to the same instance as
     * checkInComponent. Clearing either field leaves the other still holding that instance.
     */
    protected CheckInComponent checkInSuggestionComponent;

    /**
     * Safety tab subtree. The tab component is the parent of the dashboard, emergency caller,
     * emergency contacts and crime offender report components; crash detection hangs off the
     * dashboard.
     */
    protected SafetyTabComponent safetyTabComponent;
    protected SafetyDashboardComponent safetyDashboardComponent;
    protected CrashDetectionComponent crashDetectionComponent;
    protected UserStoryComponent userStoryComponent;
    protected LiveStatsInjectorComponent liveStatsComponent;
    protected UsersStatusComponent usersStatusComponent;
    protected Object startTrialComponent;
    protected Object crashDetectionAComponent;
    protected EmergencyCallerInjector emergencyCallerInjector;
    protected EmergencyContactsComponent emergencyContactsComponent;
    protected EmergencyContactsFueSubcomponent emergencyContactsFueSubcomponent;
    protected EmergencyContactsListSubcomponent emergencyContactsListComponent;
    protected ContactsListComponent contactsListComponent;
    protected EmergencyContactDetailInjector emergencyContactDetailInjector;
    protected ManualAddContactComponent manualAddContactComponent;
    protected CrimeOffenderReportComponent crimeOffenderReportComponent;

    /**
     * Settings tab subtree. Nearly every settings screen is built below settingsHomeComponent,
     * which is itself a child of settingsTabComponent.
     */
    protected SettingsTabSubcomponent settingsTabComponent;
    protected HomeSubcomponent settingsHomeComponent;
    protected SettingListInjectable settingListComponent;
    protected AlertsComponent alertsComponent;
    protected CircleAlertSettingsComponent circleAlertSettingsComponent;
    protected UserAlertsHostInjector userAlertsHostInjector;
    protected CircleSettingsComponent circleSettingsComponent;
    protected CircleModifierComponent circleModifierComponent;
    protected OptionListComponent optionListComponent;
    protected EditCircleNameComponent editCircleNameComponent;
    protected AdminStatusComponent adminStatusComponent;
    protected AdminStatusInjectable adminStatusListComponent;
    protected DCMComponent dcmComponent;
    protected AccountComponent accountComponent;
    protected AccountListInjector accountListInjector;
    protected EditProfileInjector editProfileInjector;
    protected EditEmailComponent editEmailComponent;
    protected EditPhoneComponent editPhoneComponent;
    protected ChangePasswordComponent changePasswordComponent;
    protected DeleteAccountComponent deleteAccountComponent;
    protected ProfileHeaderBuilderInjector profileHeaderBuilderInjector;
    protected LocationSharingComponent locationSharingComponent;
    protected LocationSharingListComponent locationSharingListComponent;
    protected DriveDetectionComponent driveDetectionComponent;
    protected DriveDetectionListComponent driveDetectionListComponent;
    protected PremiumPrePurchaseMembersInjector premiumPrePurchaseComponent;
    protected PremiumPostPurchaseComponent premiumPostPurchaseComponent;
    protected BenefitsCardComponent benefitsCardComponent;
    protected BenefitsInjectorComponent benefitsInjectorComponent;
    protected CallerInjectorComponent callerInjectorComponent;
    protected BenefitsListComponent premiumBenefitsListComponent;
    protected PremiumScreenComponent.Injector premiumScreenComponent;

    /**
     * Mostly direct children of the tab bar, or of the circle switcher, premium and love note
     * components that are built on it. historyComponent is typed by the listener interface that
     * the history factory returns.
     */
    protected PlusBuilderInjector plusBuilderInjector;
    protected CircleSwitcherSubcomponent circleSwitcherSubcomponent;
    protected CircleCreateComponent circleCreateComponent;
    protected CircleCodeInviteBuilderComponent circleCodeInviteBuilderComponent;
    protected CircleCodeJoinComponent circleCodeJoinComponent;
    protected CircleCodeConfirmInjector circleCodeConfirmInjector;
    protected PremiumComponent premiumComponent;
    protected CreditCardInjectable creditCardComponent;
    protected PremiumBenefitsInjectorMembers premiumBenefitsComponent;
    protected LoveNoteComponent loveNoteComponent;
    protected LoveNoteViewerInjector loveNoteViewerInjector;
    protected LoveNoteComposerComponent loveNoteComposerComponent;
    protected ComposerInjector composerInjector;
    protected MapOptionsComponent mapOptionsComponent;
    protected HistoryActionListener historyComponent;
    protected WebViewInjector webViewInjector;

    /**
     * Building the cache creates the application-level provider straight away, but no root
     * component exists until injectRootActivity runs. Until then getRootComponent returns null,
     * and every getter that climbs to the root throws NullPointerException.
     */
    public ComponentCache(Application application) {
        this.application = application;
        // The builder is called once per ComponentCache, so each cache owns exactly one
        // application graph. AppModule receives the application, and every root component created
        // later comes from this graph.
        this.rootComponentProvider = AppComponent2.builder()
                .appModule(new AppModule(application))
                .build();
    }

    // ----------------------------
    // ROOT
    // ----------------------------

    /**
     * Builds the root component for the given activity, when none is alive, and injects the
     * activity. The component lives until releaseComponent.
     */
    public void injectRootActivity(RootActivity activity) {
        // Reuse check. When a root component already exists, no RootModule is made for this
        // activity, and the new activity is injected from the component that was built with the
        // earlier activity's module.
        if (rootComponent == null) {
            rootComponent = rootComponentProvider.createRootComponent(new RootModule(activity));
        }
        // Injection runs on every call, including when the component was reused, so each activity
        // instance gets its fields filled.
        rootComponent.injectRootActivity(activity);
    }

    /**
     * The root component of the current RootActivity; null before injectRootActivity.
     */
    public RootComponent getRootComponent() {
        return rootComponent;
    }

    /**
     * Drops only the root reference. Logged-in, logged-out and deeper components stay cached and
     * keep the graph built on the old root until their release methods or clearAllComponents run.
     * The next injectRootActivity then builds a fresh root.
     */
    public void releaseComponent() {
        rootComponent = null;
    }

    /**
     * Drops every component below the root, so the next screens are built from a fresh graph.
     */
    public void resetRootState() {
        // Only delegates. Because clearAllComponents keeps the root, the logged-in and logged-out
        // getters rebuild on the current activity's root after a reset.
        clearAllComponents();
    }

    /**
     * Drops every cached component but the root one.
     */
    public void clearAllComponents() {
        // Saved first because the loop below also nulls rootComponent, which is protected and
        // non-final like the other cached fields.
        RootComponent root = rootComponent;
        // getDeclaredFields lists only fields declared in ComponentCache itself, so fields
        // declared in a subclass are not cleared here. Any protected non-final field added to this
        // class joins the reset automatically; a cached field with other modifiers drops out of
        // it.
        for (Field field : ComponentCache.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Final fields such as application are skipped, because Field.set on a final instance
            // field throws without setAccessible. Private fields such as rootComponentProvider are
            // skipped as well, which keeps the provider for the next root component. This also
            // clears the two Object-typed fields.
            if (Modifier.isProtected(modifiers) && !Modifier.isFinal(modifiers)) {
                try {
                    // No setAccessible call is needed, because the reflective access comes from
                    // the declaring class itself.
                    field.set(this, null);
                } catch (IllegalAccessException e) {
                    // Rethrown unchecked so callers need no throws clause. If this throws partway,
                    // the fields visited before the failure are already null and the root has not
                    // yet been restored.
                    throw new IllegalStateException(e);
                }
            }
        }
        // Puts the saved root back, so getLoggedOutComponent and getLoggedInSubcomponent keep
        // building on the current activity's graph.
        rootComponent = root;
    }

    // ----------------------------
    // LOGGED OUT
    // ----------------------------

    public LoggedOutComponent getLoggedOutComponent() {
        // Lazy: built on the first call from the root and returned unchanged after that. Requires
        // injectRootActivity to have run, because the result of getRootComponent is dereferenced
        // without a null check.
        if (loggedOutComponent == null) {
            loggedOutComponent = getRootComponent().createLoggedOutComponent(new LoggedOutModule());
        }
        return loggedOutComponent;
    }

    /**
     * Clears the logged-out component and its two direct children, sign-in and sign-up, plus phone
     * verification, which hangs off sign-in. The email, password, phone, send-code, enter-code and
     * sign-up step fields stay set. For example, createSignInEmailComponent keeps returning its
     * old instance until releaseSignInEmailComponent runs.
     */
    public void releaseLoggedOutComponent() {
        loggedOutComponent = null;
        signInComponent = null;
        signUpComponent = null;
        phoneVerificationComponent = null;
    }

    public SignInComponent signInComponent() {
        // Lazy. After releaseLoggedOutComponent, the first call here also rebuilds the logged-out
        // component through its getter.
        if (signInComponent == null) {
            signInComponent = getLoggedOutComponent().signInComponent(new SignInModule());
        }
        return signInComponent;
    }

    public SignInEmailComponent createSignInEmailComponent() {
        // Cached until releaseSignInEmailComponent. A second call while the component is cached
        // returns the same instance, even if the sign-in component above it was replaced in the
        // meantime.
        if (signInEmailComponent == null) {
            signInEmailComponent = signInComponent().buildFeatureComponent(new SignInEmailModule());
        }
        return signInEmailComponent;
    }

    public void releaseSignInEmailComponent() {
        signInEmailComponent = null;
    }

    public SignInPasswordInjector createSignInPasswordInjector(UserData userData) {
        // Not reused. Each call builds a new injector with the given UserData and overwrites the
        // field, so two screens calling in turn get different instances, and the field remembers
        // only the later one.
        signInPasswordInjector = signInComponent().buildFeatureComponent(new SignInPasswordModule(userData));
        return signInPasswordInjector;
    }

    public void releaseSignInPasswordInjector() {
        signInPasswordInjector = null;
    }

    public SignInPhoneInjector createSignInPhoneInjector(boolean isFromEmail) {
        // Rebuilt on every call, like the password injector. isFromEmail is fixed into the module
        // when the injector is built, so a different flag needs a new call.
        signInPhoneInjector = signInComponent().buildFeatureComponent(new SignInPhoneModule(isFromEmail));
        return signInPhoneInjector;
    }

    public void releaseSignInPhoneInjector() {
        signInPhoneInjector = null;
    }

    public PhoneVerificationComponent getPhoneVerificationComponent() {
        // Lazy, and shared by the send-code and enter-code screens, so both work on the same
        // verification graph until releaseLoggedOutComponent clears it.
        if (phoneVerificationComponent == null) {
            phoneVerificationComponent = signInComponent().phoneVerificationScreen(new PhoneVerificationModule());
        }
        return phoneVerificationComponent;
    }

    public SendCodeComponent createSendCodeComponent(UserData userData) {
        // Rebuilt on each call from the shared verification component, using this call's UserData.
        sendCodeComponent = getPhoneVerificationComponent().sendCodeComponent(new SendCodeModule(userData));
        return sendCodeComponent;
    }

    public void releaseSendCodeComponent() {
        sendCodeComponent = null;
    }

    public EnterCodeComponent getEnterCodeComponent(UserData userData) {
        // Despite the get prefix, this builds a new component on every call instead of returning
        // the cached one. The field only remembers the last component built.
        enterCodeComponent = getPhoneVerificationComponent().enterCodeComponent(new EnterCodeModule(userData));
        return enterCodeComponent;
    }

    public void clearEnterCodeComponent() {
        enterCodeComponent = null;
    }

    public SignUpComponent getSignUpComponent() {
        // Lazy parent of the four sign-up steps. Each step method below builds its own component
        // from this one on every call.
        if (signUpComponent == null) {
            signUpComponent = getLoggedOutComponent().signUpComponent(new SignUpModule());
        }
        return signUpComponent;
    }

    public SignUpEmailInjector createSignUpEmailInjector(UserData userData) {
        // Every sign-up step follows the same pattern: a fresh module holding the caller's
        // UserData, a new component from the shared sign-up component, and the field overwritten
        // with the result.
        signUpEmailInjector = getSignUpComponent().emailComponent(new SignUpEmailModule(userData));
        return signUpEmailInjector;
    }

    public void releaseSignUpEmailInjector() {
        signUpEmailInjector = null;
    }

    public SignUpNameInjector signUpNameInjector(UserData userData) {
        // Rebuilt per call, like the email step; releaseSignUpNameInjector clears it.
        signUpNameInjector = getSignUpComponent().nameComponent(new SignUpNameModule(userData));
        return signUpNameInjector;
    }

    public void releaseSignUpNameInjector() {
        signUpNameInjector = null;
    }

    public SignUpPasswordSubcomponent signUpPasswordSubcomponent(UserData userData) {
        // Rebuilt per call; unregister clears the field.
        signUpPasswordSubcomponent = getSignUpComponent().passwordComponent(new SignUpPasswordModule(userData));
        return signUpPasswordSubcomponent;
    }

    /**
     * Releases the sign-up password component.
     */
    public void unregister() {
        signUpPasswordSubcomponent = null;
    }

    public SignUpPhoneBuilderComponent withUserData(UserData userData) {
        // Despite its name, this builds the sign-up phone component. It is rebuilt on each call
        // with the given UserData.
        signUpPhoneComponent = getSignUpComponent().phoneComponent(new SignUpPhoneModule(userData));
        return signUpPhoneComponent;
    }

    /**
     * Releases the sign-up phone component.
     */
    public void release() {
        signUpPhoneComponent = null;
    }

    // ----------------------------
    // LOGGED IN AND ONBOARDING
    // ----------------------------

    public LoggedInComponent getLoggedInSubcomponent() {
        // Lazy, and depends on the root being present in the same way as getLoggedOutComponent.
        // After releaseLoggedInComponent, the next call builds a new component on whatever root is
        // current.
        if (loggedInComponent == null) {
            loggedInComponent = getRootComponent().createLoggedInComponent(new LoggedInModule());
        }
        return loggedInComponent;
    }

    /**
     * Builds the logged-in component once the logged-in subtree has started, so the screens below
     * it share one graph.
     */
    public void initialize() {
        // The returned component is discarded; only the side effect of filling loggedInComponent
        // matters here.
        getLoggedInSubcomponent();
    }

    /**
     * Clears the logged-in component and its three cached direct children. Components built
     * further down, such as intro, join, create, code, the tabs and everything under them, stay
     * cached and keep references into the old graph until they are released or swept by
     * clearAllComponents.
     */
    public void releaseLoggedInComponent() {
        loggedInComponent = null;
        onboardingComponent = null;
        circlesComponent = null;
        tabBarComponent = null;
    }

    public OnboardingComponent onboardingComponent() {
        if (onboardingComponent == null) {
            // Lazy. After a release, the first call here rebuilds the logged-in component first
            // and then builds onboarding on it.
            onboardingComponent = getLoggedInSubcomponent().buildOnboardingComponent(new OnboardingModule());
        }
        return onboardingComponent;
    }

    public CirclesComponent circlesComponent() {
        if (circlesComponent == null) {
            // Shared parent of the intro, join, create and code components; all four of their
            // getters reach it through this method.
            circlesComponent = onboardingComponent().circlesComponent(new CirclesModule());
        }
        return circlesComponent;
    }

    public IntroComponent introComponent() {
        if (introComponent == null) {
            // Lazy; clearSubcomponent clears it.
            introComponent = circlesComponent().introComponent(new IntroModule());
        }
        return introComponent;
    }

    /**
     * Releases the intro component.
     */
    public void clearSubcomponent() {
        introComponent = null;
    }

    public JoinComponent getJoinComponent() {
        if (joinComponent == null) {
            // Lazy parent of the confirmation and creator-relation components. Nothing in this
            // class clears it except clearAllComponents, so both children are always built on the
            // first join component of a session.
            joinComponent = circlesComponent().joinComponent(new JoinModule());
        }
        return joinComponent;
    }

    public JoinConfirmationComponent getJoinConfirmationComponent() {
        if (joinConfirmationComponent == null) {
            // Lazy; releaseJoinConfirmationComponent clears it.
            joinConfirmationComponent = getJoinComponent().createConfirmationComponent(new JoinConfirmationModule());
        }
        return joinConfirmationComponent;
    }

    public void releaseJoinConfirmationComponent() {
        joinConfirmationComponent = null;
    }

    public CreatorRelationInjector getCreatorRelationInjector() {
        if (creatorRelationInjector == null) {
            // Lazy; releaseCreatorRelationInjector clears it.
            creatorRelationInjector = getJoinComponent().createCreatorRelationInjector(new CreatorRelationModule());
        }
        return creatorRelationInjector;
    }

    public void releaseCreatorRelationInjector() {
        creatorRelationInjector = null;
    }

    public CreateComponent getCreateComponent() {
        if (createComponent == null) {
            // Lazy parent of the name-circle and share-code components. As with the join
            // component, only clearAllComponents clears it.
            createComponent = circlesComponent().createComponent(new CreateModule());
        }
        return createComponent;
    }

    public NameCircleComponent getNameCircleComponent() {
        if (nameCircleComponent == null) {
            // Lazy; releaseNameCircleComponent clears it.
            nameCircleComponent = getCreateComponent().createNameCircleComponent(new NameCircleModule());
        }
        return nameCircleComponent;
    }

    public void releaseNameCircleComponent() {
        nameCircleComponent = null;
    }

    public ShareCodeInjectionTarget getShareCodeComponent() {
        if (shareCodeComponent == null) {
            // Built from the create component through its circle-code-invite factory method, and
            // typed by the injection target that this method returns.
            shareCodeComponent = getCreateComponent().createCircleCodeInviteComponent(new ShareCodeModule());
        }
        return shareCodeComponent;
    }

    public void releaseShareCodeComponent() {
        shareCodeComponent = null;
    }

    public CodeComponent getCodeComponent() {
        if (codeComponent == null) {
            // Lazy child of the circles component; releaseCodeComponent clears it.
            codeComponent = circlesComponent().codeComponent(new CodeModule());
        }
        return codeComponent;
    }

    public void releaseCodeComponent() {
        codeComponent = null;
    }

    // ----------------------------
    // TAB BAR
    // ----------------------------

    public TabBarComponent getTabBarComponent() {
        // Lazy. The first call to any tab or overlay getter builds it, and building it also builds
        // the logged-in component when that is missing.
        if (tabBarComponent == null) {
            tabBarComponent = getLoggedInSubcomponent().buildTabBarComponent(new TabBarModule());
        }
        return tabBarComponent;
    }

    public PlusBuilderInjector getPlusBuilderInjector() {
        if (plusBuilderInjector == null) {
            // Lazy, with no release method in this class.
            plusBuilderInjector = getTabBarComponent().newPlusComponent(new PlusModule());
        }
        return plusBuilderInjector;
    }

    public CircleSwitcherSubcomponent getCircleSwitcherSubcomponent() {
        if (circleSwitcherSubcomponent == null) {
            // Lazy parent of the circle create, circle code invite and circle code join
            // components. Nothing here clears it except clearAllComponents.
            circleSwitcherSubcomponent = getTabBarComponent().newCircleSwitcherComponent(new CircleSwitcherModule());
        }
        return circleSwitcherSubcomponent;
    }

    public CircleCreateComponent getCircleCreateComponent() {
        if (circleCreateComponent == null) {
            // Lazy; releaseCircleCreateComponent clears it.
            circleCreateComponent = getCircleSwitcherSubcomponent().createCircleCreateComponent(new CircleCreateModule());
        }
        return circleCreateComponent;
    }

    /**
     * The circle name suggestions are injected by the circle create component.
     */
    public CircleCreateComponent getCircleNameSuggestionComponent() {
        // Returns the same instance as getCircleCreateComponent. After
        // releaseCircleCreateComponent, both getters build and share a new component on the next
        // call.
        return getCircleCreateComponent();
    }

    public void releaseCircleCreateComponent() {
        circleCreateComponent = null;
    }

    public CircleCodeInviteBuilderComponent getCircleCodeInviteBuilderComponent() {
        if (circleCodeInviteBuilderComponent == null) {
            // Lazy, with no release method in this class.
            circleCodeInviteBuilderComponent =
                    getCircleSwitcherSubcomponent().createCircleCodeInviteComponent(new CircleCodeInviteModule());
        }
        return circleCodeInviteBuilderComponent;
    }

    public CircleCodeJoinComponent circleCodeJoinComponent() {
        if (circleCodeJoinComponent == null) {
            // Gets a CircleCodeJoinProvider where the other getters pass a module. The result is
            // lazy and is the parent of the confirm injector.
            circleCodeJoinComponent =
                    getCircleSwitcherSubcomponent().createCircleCodeJoinComponent(new CircleCodeJoinProvider());
        }
        return circleCodeJoinComponent;
    }

    public CircleCodeConfirmInjector circleCodeConfirmInjector() {
        if (circleCodeConfirmInjector == null) {
            // Lazy. Building it also builds the join component and the circle switcher if they are
            // missing.
            circleCodeConfirmInjector =
                    circleCodeJoinComponent().circleCodeConfirmInjector(new CircleCodeConfirmModule());
        }
        return circleCodeConfirmInjector;
    }

    public PremiumComponent getPremiumComponent() {
        if (premiumComponent == null) {
            // Lazy parent of the credit card component, with no release method of its own.
            premiumComponent = getTabBarComponent().newPremiumComponent(new PremiumModule());
        }
        return premiumComponent;
    }

    public CreditCardInjectable getCreditCardComponent() {
        if (creditCardComponent == null) {
            // Lazy; releaseCreditCardComponent clears it.
            creditCardComponent = getPremiumComponent().creditCardSubcomponent(new PremiumCreditCardModule());
        }
        return creditCardComponent;
    }

    public void releaseCreditCardComponent() {
        creditCardComponent = null;
    }

    public PremiumBenefitsInjectorMembers getPremiumBenefitsComponent() {
        if (premiumBenefitsComponent == null) {
            // Lazy child of the tab bar; setPremiumBenefitsComponent clears it.
            premiumBenefitsComponent = getTabBarComponent().newPremiumBenefitsComponent(new PremiumBenefitsModule());
        }
        return premiumBenefitsComponent;
    }

    public void setPremiumBenefitsComponent() {
        // Takes no value despite the set prefix. It clears the field so that the next
        // getPremiumBenefitsComponent builds a new component.
        premiumBenefitsComponent = null;
    }

    public LoveNoteComponent getLoveNoteComponent() {
        if (loveNoteComponent == null) {
            // Lazy parent of the viewer and composer components.
            loveNoteComponent = getTabBarComponent().newLoveNoteComponent(new LoveNoteModule());
        }
        return loveNoteComponent;
    }

    public LoveNoteViewerInjector loveNoteViewer(ViewLoveNotesData viewData) {
        // Rebuilt on every call with the given view data, on top of the cached love note
        // component.
        loveNoteViewerInjector = getLoveNoteComponent().createViewerInjector(new LoveNoteViewerModule(viewData));
        return loveNoteViewerInjector;
    }

    public LoveNoteComposerComponent getLoveNoteComposerComponent() {
        if (loveNoteComposerComponent == null) {
            // Lazy. It is built through the love note component's createConfirmationComponent
            // method, and it is the parent of the composer injector.
            loveNoteComposerComponent =
                    getLoveNoteComponent().createConfirmationComponent(new LoveNoteComposerModule());
        }
        return loveNoteComposerComponent;
    }

    public ComposerInjector getComposerInjector() {
        if (composerInjector == null) {
            // Takes no module. The injector comes straight from the composer component and is
            // cached, with no release method in this class.
            composerInjector = getLoveNoteComposerComponent().composerInjector();
        }
        return composerInjector;
    }

    public MapOptionsComponent getMapOptionsComponent() {
        if (mapOptionsComponent == null) {
            // Lazy, with no release method in this class.
            mapOptionsComponent = getTabBarComponent().newMapOptionsComponent(new MapOptionsModule());
        }
        return mapOptionsComponent;
    }

    public HistoryActionListener getHistoryComponent() {
        if (historyComponent == null) {
            // Lazy; releaseHistoryComponent clears it.
            historyComponent = getTabBarComponent().newHistoryComponent(new HistoryModule());
        }
        return historyComponent;
    }

    public void releaseHistoryComponent() {
        historyComponent = null;
    }

    public CheckInComponent createCheckInComponent() {
        if (checkInComponent == null) {
            // Lazy despite the create prefix; releaseCheckInComponent clears it.
            checkInComponent = getTabBarComponent().newCheckinComponent(new CheckInModule());
        }
        return checkInComponent;
    }

    public void releaseCheckInComponent() {
        checkInComponent = null;
    }

    public CheckInComponent checkInSuggestionComponent() {
        if (checkInSuggestionComponent == null) {
            // Goes through the lazy createCheckInComponent, so both fields end up holding one
            // instance. For example, with neither built, a call here builds one component and
            // stores it in both fields; releaseCheckInComponent then leaves this field still set.
            checkInSuggestionComponent = createCheckInComponent();
        }
        return checkInSuggestionComponent;
    }

    public void releaseCheckInSuggestionComponent() {
        checkInSuggestionComponent = null;
    }

    public WebViewInjector createWebViewInjector() {
        // Lazy despite the create prefix; releaseWebViewInjector clears it.
        if (webViewInjector == null) {
            webViewInjector = getTabBarComponent().newWebViewComponent(new WebViewModule());
        }
        return webViewInjector;
    }

    public void releaseWebViewInjector() {
        webViewInjector = null;
    }

    // ----------------------------
    // MEMBER TAB
    // ----------------------------

    public MemberTabSubcomponent memberTabSubcomponent() {
        if (memberTabComponent == null) {
            // Lazy child of the tab bar and parent of the map and pillar components. Nothing here
            // clears it except clearAllComponents.
            memberTabComponent = getTabBarComponent().newMemberTabComponent(new MemberTabModule());
        }
        return memberTabComponent;
    }

    public MapComponent2 getMapComponent() {
        if (mapComponent == null) {
            // The member tab builds the map component without a module. The map component is the
            // parent of the messaging and history-button components.
            mapComponent = memberTabSubcomponent().mapComponent();
        }
        return mapComponent;
    }

    public MapComponent2 getMapSubcomponent() {
        // Same instance as getMapComponent.
        return getMapComponent();
    }

    public MessagingComponent getMessagingComponent() {
        if (messagingComponent == null) {
            // Lazy, with no release method in this class.
            messagingComponent = getMapComponent().createMessagingComponent(new MessagingModule());
        }
        return messagingComponent;
    }

    public LaunchHistoryBinderInjector getLaunchHistoryBinderInjector() {
        if (launchHistoryBinderInjector == null) {
            // Lazy; built through the map component's history-button factory method.
            launchHistoryBinderInjector = getMapComponent().createHistoryButtonComponent(new LaunchHistoryModule());
        }
        return launchHistoryBinderInjector;
    }

    public PillarInjector getPillarInjector() {
        if (pillarInjector == null) {
            // Lazy parent of the pillar home component.
            pillarInjector = memberTabSubcomponent().createPillarComponent(new PillarModule());
        }
        return pillarInjector;
    }

    public PillarHomeComponent getPillarHomeComponent() {
        if (pillarHomeComponent == null) {
            // The pillar injector's factory method is used as it stands; it takes the pillar home
            // module and returns the pillar home component.
            pillarHomeComponent = getPillarInjector().createCircleCodeInviteComponent(new PillarHomeModule());
        }
        return pillarHomeComponent;
    }

    public ProfileListInjector getProfileListInjector() {
        if (profileListInjector == null) {
            // Lazy; built from pillar home by passing ProfileListBuilder to its enterCodeComponent
            // method.
            profileListInjector = getPillarHomeComponent().enterCodeComponent(new ProfileListBuilder());
        }
        return profileListInjector;
    }

    public PremiumCardInjectionTarget getPremiumCardInjectionTarget() {
        if (premiumCardInjectionTarget == null) {
            // Lazy; built by passing PremiumCardSectionFactory to pillar home's history-button
            // factory method.
            premiumCardInjectionTarget =
                    getPillarHomeComponent().createHistoryButtonComponent(new PremiumCardSectionFactory());
        }
        return premiumCardInjectionTarget;
    }

    public ProfileComponent getProfileComponent() {
        if (profileComponent == null) {
            // Lazy parent of trip detail, place detail and the profile detail subcomponent.
            // releaseProfileScope clears it.
            profileComponent = getPillarHomeComponent().createSubcomponent(new ProfileModule());
        }
        return profileComponent;
    }

    public ProfileComponent profileComponent() {
        // Same instance as getProfileComponent.
        return getProfileComponent();
    }

    /**
     * Clears only the profile component. The profile detail subcomponent built on it stays cached,
     * until releaseProfileDetailComponent runs.
     */
    public void releaseProfileScope() {
        profileComponent = null;
    }

    public ProfileDetailSubcomponent getProfileDetailSubcomponent() {
        if (profileDetailComponent == null) {
            // Lazy. It is the parent of the driver report, family drive report and avatar header
            // components.
            profileDetailComponent = getProfileComponent().emailComponent(new ProfileDetailModule());
        }
        return profileDetailComponent;
    }

    public void releaseProfileDetailComponent() {
        profileDetailComponent = null;
    }

    public TripDetailComponent createTripDetailComponent(ProfileRecord profileRecord, String activeCircleId,
                                                         String premiumSku, CompoundCircleId selectedMemberId) {
        // Rebuilt on every call with the given record, circle, SKU and member, on top of the
        // cached profile component.
        tripDetailComponent = getProfileComponent().createTripDetailComponent(
                new TripDetailModule(profileRecord, activeCircleId, premiumSku, selectedMemberId));
        return tripDetailComponent;
    }

    public void releaseTripDetailComponent() {
        tripDetailComponent = null;
    }

    public PlaceDetailComponent createPlaceDetailComponent(ProfileRecord profileRecord, String activeCircleId,
                                                           String selectedMemberId) {
        // Rebuilt on every call in the same way as trip detail, with the record, the active circle
        // and the selected member.
        placeDetailComponent = getProfileComponent().createPlaceDetailComponent(
                new PlaceDetailModule(profileRecord, activeCircleId, selectedMemberId));
        return placeDetailComponent;
    }

    public void releasePlaceDetailComponent() {
        placeDetailComponent = null;
    }

    public DriverReportComponent createDriverReportComponent(ProfileRecord profileRecord, String activeCircleId,
                                                             String premiumSku, CompoundCircleId selectedMemberId) {
        // Rebuilt on each call. The drive event, eventful drive list and stats list methods read
        // this field directly, so they build on whatever this call stored last.
        driverReportComponent = getProfileDetailSubcomponent().driverReportComponent(
                new DriverReportModule(profileRecord, activeCircleId, premiumSku, selectedMemberId));
        return driverReportComponent;
    }

    public void releaseDriverReportComponent() {
        driverReportComponent = null;
    }

    public DriveEventDetailPresenter createDriveEventDetailPresenter(String activeCircleId, String premiumSku,
                                                                     CompoundCircleId selectedMemberId,
                                                                     EventReportEntity.DriveEventType eventType,
                                                                     long startTime, long endTime) {
        // Fallback when no driver report has been built yet. A driver report component is created
        // with a newly constructed ProfileRecord and this call's circle, SKU and member, and is
        // stored in the field before it is used below.
        if (driverReportComponent == null) {
            createDriverReportComponent(new ProfileRecord(), activeCircleId, premiumSku, selectedMemberId);
        }
        // A new presenter on every call, built from the driver report component that is current at
        // that moment.
        driveEventDetailPresenter = driverReportComponent.newDriveEventDetailComponent(
                new DriveEventDetailModule(activeCircleId, premiumSku, selectedMemberId, eventType, startTime,
                        endTime));
        return driveEventDetailPresenter;
    }

    public void releaseDriveEventDetailPresenter() {
        driveEventDetailPresenter = null;
    }

    public EventfulDriveListComponent eventfulDriveListComponent(String rootCircleId, String activeCircleId,
                                                                 CompoundCircleId membersHeader,
                                                                 EventReportEntity.DriveEventType eventType,
                                                                 long startTimeInSecond, long endTimeInSecond) {
        // Reads driverReportComponent directly, so one of the driver report builders must have run
        // first, or this throws NullPointerException. The result is returned but not cached.
        return driverReportComponent.eventfulDriveListComponent(new EventfulDriveListModule());
    }

    public StatsListComponent statsListComponent(ProfileRecord profileRecord, String memberId, String vehicleVin,
                                                 CompoundCircleId circleId) {
        // Same precondition as the eventful drive list: a driver report component must already be
        // set. The result is rebuilt per call and stored in the field.
        statsListComponent = driverReportComponent.newStatsListComponent(new StatsListModule());
        return statsListComponent;
    }

    public FamilyDriveReportComponent createFamilyDriveReportComponent(ProfileRecord profileRecord,
                                                                       String activeCircleId,
                                                                       String selectedMemberIdFromEntry,
                                                                       CompoundCircleId selectedMemberId) {
        // Rebuilt on every call. Its two children below read this field directly, so this method
        // must run before them.
        familyDriveReportComponent = getProfileDetailSubcomponent().familyDriveReportComponent(
                new FamilyDriveReportModule(profileRecord, activeCircleId, selectedMemberIdFromEntry,
                        selectedMemberId));
        return familyDriveReportComponent;
    }

    public void releaseFamilyDriveReport() {
        familyDriveReportComponent = null;
    }

    public DriveStatsListComponent getDriveStatsListComponent(ProfileRecord selectedProfile, String activeCircleId,
                                                              String displayName, CompoundCircleId selectedCircleId) {
        // Uses familyDriveReportComponent without a null check, so
        // createFamilyDriveReportComponent must have run first. A new component is built on every
        // call.
        driveStatsListComponent = familyDriveReportComponent.createDriveStatsSubcomponent(
                new DriveStatsListModule(activeCircleId));
        return driveStatsListComponent;
    }

    public LeadGenPillarHolderInjector createLeadGen(ProfileRecord profileRecord, String driverId, String tripId,
                                                     CompoundCircleId circleId) {
        // The same precondition as the drive stats list applies. The lead-gen injector is rebuilt
        // on each call and overwrites the field.
        leadGenInjector = familyDriveReportComponent.createReportSubcomponent(new LeadGenModule());
        return leadGenInjector;
    }

    public AvatarHeaderComponent getAvatarHeaderComponent() {
        if (avatarHeaderComponent == null) {
            // Lazy, with no release method in this class; it is cleared only by
            // clearAllComponents.
            avatarHeaderComponent = getProfileDetailSubcomponent().avatarHeaderComponent(new AvatarHeaderModule());
        }
        return avatarHeaderComponent;
    }

    // ----------------------------
    // PLACES TAB
    // ----------------------------

    public PlacesTabComponent getPlacesTabComponent() {
        // Lazy child of the tab bar. It is the parent of places home, add place and add home FUE.
        if (placesTabComponent == null) {
            placesTabComponent = getTabBarComponent().newPlacesTabComponent(new PlacesTabModule());
        }
        return placesTabComponent;
    }

    public PlacesHomeComponent getPlacesHomeComponent() {
        if (placesHomeComponent == null) {
            // Built through the places tab's createBenefitsCardComponent method, which takes the
            // places home module here. The result is lazy.
            placesHomeComponent = getPlacesTabComponent().createBenefitsCardComponent(new PlacesHomeProviderModule());
        }
        return placesHomeComponent;
    }

    public PlacesListComponent placesListComponent() {
        if (placesListComponent == null) {
            // Lazy, with no release method in this class.
            placesListComponent = getPlacesHomeComponent().createPlacesListComponent(new PlacesListModule());
        }
        return placesListComponent;
    }

    public SearchInputBuilderInjector createSearchInputComponent(int iconId, int hintId, String data) {
        // Rebuilt on every call. The icon id, hint id and data are fixed into the module when it
        // is built.
        searchInputComponent = getPlacesHomeComponent().createSearchInputComponent(
                new SearchInputModule(iconId, hintId, data));
        return searchInputComponent;
    }

    public EditPlaceComponent getEditPlaceComponent(String placeId, int numGeoFences,
                                                    BehaviorSubject<String> placeIdSelectedSubject) {
        // Rebuilt on every call with the place id, geofence count and selection subject. The
        // delete, alerts, details and map card methods below read this field directly.
        editPlaceComponent = getPlacesHomeComponent().createEditPlaceComponent(
                new PlaceEditModule(placeId, numGeoFences, placeIdSelectedSubject));
        return editPlaceComponent;
    }

    /**
     * Clears only the edit place component. The section components built on it stay cached until
     * their own set methods run.
     */
    public void setEditPlaceComponent() {
        editPlaceComponent = null;
    }

    public DeletePlaceBuilderInjector createDeletePlaceComponent(String placeId, int placeType) {
        // Needs getEditPlaceComponent to have run, because editPlaceComponent is used without a
        // null check. The injector is rebuilt on each call.
        deletePlaceComponent = editPlaceComponent.createDeletePlaceComponent(new DeletePlaceModule(placeId));
        return deletePlaceComponent;
    }

    public void setDeletePlaceComponent() {
        deletePlaceComponent = null;
    }

    public AlertsSectionComponent createAlertsSectionComponent(String startingPlaceId, int alertCount) {
        // The same precondition on editPlaceComponent applies. The starting place id and alert
        // count go into the module.
        alertsSectionComponent = editPlaceComponent.createAlertsSectionComponent(
                new AlertsSectionModule(startingPlaceId, alertCount));
        return alertsSectionComponent;
    }

    public void setEditPlaceAlertsSectionComponent() {
        alertsSectionComponent = null;
    }

    public PlaceDetailsComponent placeDetailsComponent(String placeId, int source) {
        // The same precondition on editPlaceComponent applies; rebuilt on each call.
        placeDetailsComponent = editPlaceComponent.createPlaceDetailsComponent(new EditPlaceDetailsModule(placeId));
        return placeDetailsComponent;
    }

    public void setEditPlaceDetailsComponent() {
        placeDetailsComponent = null;
    }

    public MapCardBuilderComponent getMapCardBuilderComponent(String circleId, int layout) {
        // The same precondition on editPlaceComponent applies; rebuilt on each call.
        mapCardComponent = editPlaceComponent.createMapCardComponent(new MapCardModule(circleId));
        return mapCardComponent;
    }

    public void setEditPlaceMapCardComponent() {
        mapCardComponent = null;
    }

    public AddPlaceSubcomponent createAddPlaceSubcomponent(int placesType, PlaceEntity place) {
        // Always builds a new add-place component and overwrites the field. The nearby and naming
        // methods below reuse whatever is stored here.
        addPlaceSubcomponent = getPlacesTabComponent().createAddPlaceComponent(new AddPlaceModule(placesType, place));
        return addPlaceSubcomponent;
    }

    public NearbyPlaceLoaderInjector createNearbyPlaceLoaderInjector(int placesTabAbilityToPickPlace,
                                                                     PlaceEntity place) {
        // Builds an add-place component only when none is cached. When one exists,
        // placesTabAbilityToPickPlace and place do not reach a new module, and the nearby injector
        // is built on the cached parent.
        if (addPlaceSubcomponent == null) {
            createAddPlaceSubcomponent(placesTabAbilityToPickPlace, place);
        }
        // A new nearby injector on every call.
        nearbyPlaceLoaderInjector = addPlaceSubcomponent.nearbyComponent(new NearbyPlacesModule());
        return nearbyPlaceLoaderInjector;
    }

    public void releaseNearbyScope() {
        nearbyPlaceLoaderInjector = null;
    }

    public LocateOnMapComponent getLocateOnMapComponent() {
        if (locateOnMapComponent == null) {
            // Lazy, and it uses addPlaceSubcomponent without a null check, so an add-place
            // component must exist first. Once cached, it stays on that first parent even after
            // createAddPlaceSubcomponent replaces it, until one of the two release methods below
            // runs.
            locateOnMapComponent = addPlaceSubcomponent.locateOnMapComponent(new LocateOnMapModule());
        }
        return locateOnMapComponent;
    }

    /**
     * Same effect as releaseLocateOnMapScope.
     */
    public void releaseLocateOnMapComponent() {
        locateOnMapComponent = null;
    }

    public void releaseLocateOnMapScope() {
        locateOnMapComponent = null;
    }

    public PlaceNameInjector createPlaceNameInjector(PlaceNameInteractor.NamePlaceScreenType screenType,
                                                     String placeName, String address, LatLng coordinate) {
        // Fallback when the naming screen is reached without an add-place component: places type 0
        // and no place entity are passed to the add-place module.
        if (addPlaceSubcomponent == null) {
            createAddPlaceSubcomponent(0, null);
        }
        // A new injector on every call, built with the screen type, name, address and coordinate.
        placeNameInjector = addPlaceSubcomponent.placeNameComponent(
                new PlaceNameModule(screenType, placeName, address, coordinate));
        return placeNameInjector;
    }

    public void releasePlaceNameInjector() {
        placeNameInjector = null;
    }

    /**
     * Clears both naming injectors at once. The two single-field release methods each clear only
     * one of them.
     */
    public void releasePlaceNameScope() {
        placeNameInjector = null;
        placeNameSuggestionInjector = null;
    }

    public PlaceNameInjector placeNameSuggestionComponent(PlaceNameInteractor.NamePlaceScreenType screenType,
                                                          String circleId, String placeId, LatLng location) {
        // Has no fallback like createPlaceNameInjector: addPlaceSubcomponent must already be set.
        // The name and address are passed as null and location is used as the coordinate.
        placeNameSuggestionInjector = addPlaceSubcomponent.placeNameComponent(
                new PlaceNameModule(screenType, null, null, location));
        return placeNameSuggestionInjector;
    }

    public void releasePlaceNameSuggestionInjector() {
        placeNameSuggestionInjector = null;
    }

    public AddHomeFueInjector plusAddHomeFue(String placeId) {
        // Rebuilt per call with the place id, from the places tab component.
        addHomeFueInjector = getPlacesTabComponent().createAddHomeFueComponent(new AddHomeFueModule(placeId));
        return addHomeFueInjector;
    }

    public void releaseAddHomeFue() {
        addHomeFueInjector = null;
    }

    // ----------------------------
    // SAFETY TAB
    // ----------------------------

    public SafetyTabComponent getSafetyTabComponent() {
        // Lazy child of the tab bar, with no release method in this class.
        if (safetyTabComponent == null) {
            safetyTabComponent = getTabBarComponent().newSafetyTabComponent(new SafetyTabModule());
        }
        return safetyTabComponent;
    }

    public SafetyDashboardComponent getSafetyDashboardComponent() {
        if (safetyDashboardComponent == null) {
            // The dashboard component is built without a module and is the parent of the crash
            // detection component.
            safetyDashboardComponent = getSafetyTabComponent().dashboardComponent();
        }
        return safetyDashboardComponent;
    }

    public CrashDetectionComponent getCrashDetectionComponent() {
        if (crashDetectionComponent == null) {
            // Lazy parent of the user story, live stats and users status components.
            crashDetectionComponent = getSafetyDashboardComponent().getCrashDetectionComponent();
        }
        return crashDetectionComponent;
    }

    /**
     * Clears crash detection only. The user story, live stats and users status fields stay on the
     * old instance until their own set methods run.
     */
    public void setCrashDetectionComponent() {
        crashDetectionComponent = null;
    }

    public void setCrashDetectionAComponent() {
        crashDetectionAComponent = null;
    }

    public UserStoryComponent getUserStoryComponent() {
        if (userStoryComponent == null) {
            // Lazy; setUserStoryComponent clears it.
            userStoryComponent = getCrashDetectionComponent().getUserStoryComponent();
        }
        return userStoryComponent;
    }

    public void setUserStoryComponent() {
        userStoryComponent = null;
    }

    public LiveStatsInjectorComponent getLiveStatsComponent() {
        if (liveStatsComponent == null) {
            // Lazy; setLiveStatsComponent clears it.
            liveStatsComponent = getCrashDetectionComponent().getLiveStatsComponent();
        }
        return liveStatsComponent;
    }

    public void setLiveStatsComponent() {
        liveStatsComponent = null;
    }

    public UsersStatusComponent getUsersStatusComponent() {
        if (usersStatusComponent == null) {
            // Built through crash detection's history-button factory method, which takes the users
            // status list module here. The result is lazy.
            usersStatusComponent =
                    getCrashDetectionComponent().createHistoryButtonComponent(new UsersStatusListModule());
        }
        return usersStatusComponent;
    }

    public void setUsersStatusListComponent() {
        usersStatusComponent = null;
    }

    public void setStartTrialComponent() {
        startTrialComponent = null;
    }

    public EmergencyCallerInjector createEmergencyCallerInjector(String invokeSource) {
        // An EmergencyCallerComponent carrying invokeSource is passed where a module goes. A new
        // injector is built on every call.
        emergencyCallerInjector =
                getSafetyTabComponent().createEmergencyCallerInjector(new EmergencyCallerComponent(invokeSource));
        return emergencyCallerInjector;
    }

    public void releaseEmergencyCallerInjector() {
        emergencyCallerInjector = null;
    }

    public EmergencyContactsComponent getEmergencyContactsComponent() {
        if (emergencyContactsComponent == null) {
            // Lazy parent of the FUE, list and manual add components. Nothing here clears it
            // except clearAllComponents.
            emergencyContactsComponent =
                    getSafetyTabComponent().createEmergencyContactsComponent(new EmergencyContactsModule());
        }
        return emergencyContactsComponent;
    }

    public EmergencyContactsFueSubcomponent emergencyContactsFueSubcomponent() {
        if (emergencyContactsFueSubcomponent == null) {
            // Lazy; releaseEmergencyContactsFueSubcomponent clears it.
            emergencyContactsFueSubcomponent =
                    getEmergencyContactsComponent().createFueComponent(new EmergencyContactsFueModule());
        }
        return emergencyContactsFueSubcomponent;
    }

    public void releaseEmergencyContactsFueSubcomponent() {
        emergencyContactsFueSubcomponent = null;
    }

    public EmergencyContactsListSubcomponent getEmergencyContactsListComponent() {
        if (emergencyContactsListComponent == null) {
            // Lazy parent of the contacts list and contact detail components.
            emergencyContactsListComponent =
                    getEmergencyContactsComponent().createContactsListComponent(new EmergencyContactsListModule());
        }
        return emergencyContactsListComponent;
    }

    /**
     * Clears the list component only. The contacts list built on it stays cached until
     * setContactsListComponent runs.
     */
    public void setEmergencyContactsListComponent() {
        emergencyContactsListComponent = null;
    }

    public ContactsListComponent getContactsListComponent() {
        if (contactsListComponent == null) {
            // Lazy; built from the list component with a ContactsListBuilder.
            contactsListComponent =
                    getEmergencyContactsListComponent().createContactsListSubcomponent(new ContactsListBuilder());
        }
        return contactsListComponent;
    }

    public void setContactsListComponent() {
        contactsListComponent = null;
    }

    public EmergencyContactDetailInjector emergencyContactDetail(String contactId) {
        // Rebuilt per call with the contact id, through the list component's circle-code-invite
        // factory method.
        emergencyContactDetailInjector = getEmergencyContactsListComponent()
                .createCircleCodeInviteComponent(new EmergencyContactDetailModule(contactId));
        return emergencyContactDetailInjector;
    }

    /**
     * Releases the emergency contact detail injector when its screen is destroyed.
     */
    public void injectEmergencyContactDetail() {
        emergencyContactDetailInjector = null;
    }

    public ManualAddContactComponent getManualAddContactComponent() {
        if (manualAddContactComponent == null) {
            // Lazy; built through the contacts component's createConfirmationComponent method.
            manualAddContactComponent =
                    getEmergencyContactsComponent().createConfirmationComponent(new ManualAddContactModule());
        }
        return manualAddContactComponent;
    }

    /**
     * Releases the manual add contact component once its screen is attached, so the next screen
     * gets a fresh one.
     */
    public void injectManualAddContactController() {
        manualAddContactComponent = null;
    }

    public CrimeOffenderReportComponent getCrimeOffenderReportComponent() {
        if (crimeOffenderReportComponent == null) {
            // Lazy; releaseCrimeOffenderReportComponent clears it.
            crimeOffenderReportComponent =
                    getSafetyTabComponent().createCrimeOffenderReportComponent(new CrimeOffenderReportModule());
        }
        return crimeOffenderReportComponent;
    }

    public void releaseCrimeOffenderReportComponent() {
        crimeOffenderReportComponent = null;
    }

    // ----------------------------
    // SETTINGS TAB
    // ----------------------------

    public SettingsTabSubcomponent getTabBComponent() {
        if (settingsTabComponent == null) {
            // Lazy child of the tab bar and parent of the settings home component. Nothing here
            // clears it except clearAllComponents.
            settingsTabComponent = getTabBarComponent().newSettingsTabComponent(new SettingsTabModule());
        }
        return settingsTabComponent;
    }

    public SettingsTabSubcomponent settingsTabSubcomponent() {
        // Same instance as getTabBComponent.
        return getTabBComponent();
    }

    public HomeSubcomponent getSettingsHomeComponent() {
        if (settingsHomeComponent == null) {
            // Lazy parent of almost every settings screen, and never released in this class except
            // by clearAllComponents.
            settingsHomeComponent = getTabBComponent().createHomeComponent(new HomeModule());
        }
        return settingsHomeComponent;
    }

    public HomeSubcomponent createHomeSubcomponent() {
        // Same instance as getSettingsHomeComponent, despite the create prefix.
        return getSettingsHomeComponent();
    }

    public SettingListInjectable getSettingListComponent() {
        if (settingListComponent == null) {
            // Lazy, with no release method in this class.
            settingListComponent = getSettingsHomeComponent().createSettingListComponent(new SettingListModule());
        }
        return settingListComponent;
    }

    public AlertsComponent createAlertsComponent() {
        if (alertsComponent == null) {
            // Lazy despite the create prefix. It is the parent of the circle alert settings
            // component.
            alertsComponent = getSettingsHomeComponent().createAlertsComponent(new AlertsModule());
        }
        return alertsComponent;
    }

    public CircleAlertSettingsComponent circleAlertSettingsComponent() {
        if (circleAlertSettingsComponent == null) {
            // Lazy; built through the alerts component's circle-code-invite factory method. It is
            // the parent of the user alerts host injector.
            circleAlertSettingsComponent =
                    createAlertsComponent().createCircleCodeInviteComponent(new CircleAlertSettingsModule());
        }
        return circleAlertSettingsComponent;
    }

    public UserAlertsHostInjector getUserAlertsHostInjector() {
        if (userAlertsHostInjector == null) {
            // Lazy. The first call builds the whole chain above it when any link is missing.
            userAlertsHostInjector = circleAlertSettingsComponent().createUserComponent(new UserAlertListModule());
        }
        return userAlertsHostInjector;
    }

    public CircleSettingsComponent circleSettingsComponent() {
        if (circleSettingsComponent == null) {
            // Lazy parent of the circle modifier component.
            circleSettingsComponent =
                    getSettingsHomeComponent().createCircleSettingsComponent(new CircleSettingsModule());
        }
        return circleSettingsComponent;
    }

    public CircleModifierComponent circleModifierComponent() {
        if (circleModifierComponent == null) {
            // Lazy parent of the option list component.
            circleModifierComponent = circleSettingsComponent().createCircleModifier(new CircleModifierModule());
        }
        return circleModifierComponent;
    }

    public OptionListComponent getOptionListComponent() {
        if (optionListComponent == null) {
            // Lazy. It is built through the modifier's codeComponent method and is the parent of
            // the edit name, admin status and delete members components.
            optionListComponent = circleModifierComponent().codeComponent(new OptionListModule());
        }
        return optionListComponent;
    }

    public EditCircleNameComponent editCircleName() {
        if (editCircleNameComponent == null) {
            // Lazy, with no release method in this class.
            editCircleNameComponent = getOptionListComponent().createEditCircleNameComponent(new EditCircleNameModule());
        }
        return editCircleNameComponent;
    }

    public AdminStatusComponent adminStatusComponent() {
        if (adminStatusComponent == null) {
            // Lazy parent of the admin status list.
            adminStatusComponent = getOptionListComponent().createAdminStatusComponent(new AdminStatusModule());
        }
        return adminStatusComponent;
    }

    public AdminStatusInjectable getAdminStatusListComponent() {
        if (adminStatusListComponent == null) {
            // Lazy, with no release method in this class.
            adminStatusListComponent = adminStatusComponent().createListComponent(new AdminStatusListModule());
        }
        return adminStatusListComponent;
    }

    public DCMComponent getDcmComponent() {
        if (dcmComponent == null) {
            // Lazy, with no release method in this class.
            dcmComponent = getOptionListComponent().createDeleteCircleMembersComponent(new DCMModule());
        }
        return dcmComponent;
    }

    public AccountComponent getAccountComponent() {
        if (accountComponent == null) {
            // Lazy parent of the account list, edit profile, email, phone, password and delete
            // account components.
            accountComponent = getSettingsHomeComponent().createAccountComponent(new AccountModule());
        }
        return accountComponent;
    }

    public AccountComponent createAccountComponent() {
        // Same instance as getAccountComponent, despite the create prefix.
        return getAccountComponent();
    }

    public AccountListInjector getAccountListInjector() {
        if (accountListInjector == null) {
            // Lazy, with no release method in this class.
            accountListInjector = getAccountComponent().createAccountListInjector(new AccountListModule());
        }
        return accountListInjector;
    }

    public EditProfileInjector getEditProfileInjector() {
        if (editProfileInjector == null) {
            // Lazy, with no release method in this class.
            editProfileInjector = getAccountComponent().createEditProfileInjector(new EditProfileModule2());
        }
        return editProfileInjector;
    }

    public EditEmailComponent editEmailComponent() {
        if (editEmailComponent == null) {
            // Lazy, with no release method in this class.
            editEmailComponent = getAccountComponent().createEditEmailComponent(new EditEmailModule());
        }
        return editEmailComponent;
    }

    public EditPhoneComponent editPhoneComponent() {
        if (editPhoneComponent == null) {
            // Lazy, with no release method in this class.
            editPhoneComponent = getAccountComponent().createEditPhoneComponent(new EditPhoneDaggerModule());
        }
        return editPhoneComponent;
    }

    public ChangePasswordComponent changePasswordComponent() {
        if (changePasswordComponent == null) {
            // Lazy, with no release method in this class.
            changePasswordComponent = getAccountComponent().createChangePasswordComponent(new ChangePasswordModule());
        }
        return changePasswordComponent;
    }

    public DeleteAccountComponent getDeleteAccountComponent() {
        if (deleteAccountComponent == null) {
            // Lazy; deleteAccountComponent returns the same instance.
            deleteAccountComponent = getAccountComponent().createDeleteAccountComponent(new DeleteAccountModule());
        }
        return deleteAccountComponent;
    }

    public DeleteAccountComponent deleteAccountComponent() {
        // Same instance as getDeleteAccountComponent.
        return getDeleteAccountComponent();
    }

    public ProfileHeaderBuilderInjector getProfileHeaderBuilderInjector() {
        if (profileHeaderBuilderInjector == null) {
            // Lazy, with no release method in this class.
            profileHeaderBuilderInjector =
                    getSettingsHomeComponent().createProfileHeaderComponent(new ProfileHeaderModule());
        }
        return profileHeaderBuilderInjector;
    }

    public LocationSharingComponent getLocationSharingComponent() {
        if (locationSharingComponent == null) {
            // Lazy parent of the location sharing list component.
            locationSharingComponent =
                    getSettingsHomeComponent().createLocationSharingComponent(new LocationSharingModule());
        }
        return locationSharingComponent;
    }

    public LocationSharingListComponent getLocationSharingListComponent() {
        if (locationSharingListComponent == null) {
            // Lazy, with no release method in this class.
            locationSharingListComponent =
                    getLocationSharingComponent().locationSharingListComponent(new LocationSharingListModule());
        }
        return locationSharingListComponent;
    }

    public DriveDetectionComponent getDriveDetectionComponent() {
        // Lazy parent of the drive detection list component.
        if (driveDetectionComponent == null) {
            driveDetectionComponent =
                    getSettingsHomeComponent().createDriveDetectionComponent(new DriveDetectionModule());
        }
        return driveDetectionComponent;
    }

    public DriveDetectionListComponent getDriveDetectionListComponent() {
        if (driveDetectionListComponent == null) {
            // Lazy; built through the drive detection component's createConfirmationComponent
            // method.
            driveDetectionListComponent =
                    getDriveDetectionComponent().createConfirmationComponent(new DriveDetectionListModule());
        }
        return driveDetectionListComponent;
    }

    public PremiumPrePurchaseMembersInjector getPremiumPrePurchaseComponent() {
        if (premiumPrePurchaseComponent == null) {
            // Lazy child of settings home; setPremiumPrePurchaseComponent clears it.
            premiumPrePurchaseComponent =
                    getSettingsHomeComponent().createPremiumPrePurchaseComponent(new PremiumPrePurchaseModule());
        }
        return premiumPrePurchaseComponent;
    }

    public void setPremiumPrePurchaseComponent() {
        // Takes no value despite the set prefix; it only clears the field.
        premiumPrePurchaseComponent = null;
    }

    public PremiumPostPurchaseComponent getPremiumPostPurchaseComponent() {
        if (premiumPostPurchaseComponent == null) {
            // Lazy parent of the benefits card, benefits, caller and benefits list components.
            premiumPostPurchaseComponent =
                    getSettingsHomeComponent().createPremiumPostPurchaseComponent(new PremiumPostPurchaseModule());
        }
        return premiumPostPurchaseComponent;
    }

    /**
     * Clears post-purchase only. The four components built on it stay cached until their own set
     * methods run.
     */
    public void setPremiumPostPurchaseComponent() {
        premiumPostPurchaseComponent = null;
    }

    public BenefitsCardComponent getBenefitsCardComponent() {
        if (benefitsCardComponent == null) {
            // Lazy; setBenefitsCardComponent clears it.
            benefitsCardComponent = getPremiumPostPurchaseComponent().createBenefitsCardComponent(new BenefitsCardModule());
        }
        return benefitsCardComponent;
    }

    public void setBenefitsCardComponent() {
        benefitsCardComponent = null;
    }

    public BenefitsInjectorComponent getBenefitsInjectorComponent() {
        if (benefitsInjectorComponent == null) {
            // Lazy; setPremiumPostPurchaseAComponent clears it.
            benefitsInjectorComponent = getPremiumPostPurchaseComponent().createBenefitsComponent(new BenefitsModule());
        }
        return benefitsInjectorComponent;
    }

    /**
     * Releases the post-purchase benefits (A) component.
     */
    public void setPremiumPostPurchaseAComponent() {
        benefitsInjectorComponent = null;
    }

    public CallerInjectorComponent getCallerInjectorComponent() {
        if (callerInjectorComponent == null) {
            // Lazy, with no release method in this class.
            callerInjectorComponent = getPremiumPostPurchaseComponent().createCallerComponent(new CallerModule());
        }
        return callerInjectorComponent;
    }

    public BenefitsListComponent getBenefitsListComponent() {
        if (premiumBenefitsListComponent == null) {
            // Lazy, stored in premiumBenefitsListComponent; setPremiumBenefitsListComponent clears
            // it.
            premiumBenefitsListComponent = getPremiumPostPurchaseComponent().createBenefitsListComponent(new BenefitsListModule());
        }
        return premiumBenefitsListComponent;
    }

    public void setPremiumBenefitsListComponent() {
        premiumBenefitsListComponent = null;
    }

    public PremiumScreenComponent.Injector getPremiumScreenComponent() {
        if (premiumScreenComponent == null) {
            // Lazy. Its module is a nested class of PremiumScreenComponent, and
            // setPremiumScreenComponent clears the field.
            premiumScreenComponent = getSettingsHomeComponent().createPremiumScreenComponent(
                    new PremiumScreenComponent.PremiumScreenModule());
        }
        return premiumScreenComponent;
    }

    public void setPremiumScreenComponent() {
        premiumScreenComponent = null;
    }
}
