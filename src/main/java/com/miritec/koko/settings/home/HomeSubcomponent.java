/*
 * Declares what the home settings scope offers: one method injects a HomeComponent, and each of
 * the others takes a module for a child settings area and returns that area's component or
 * injector. HomeComponent obtains an instance from the app component's root subcomponent and calls
 * inject in its constructor.
 */
package com.miritec.koko.settings.home;

import com.miritec.koko.settings.account.AccountComponent;
import com.miritec.koko.settings.account.AccountModule;
import com.miritec.koko.settings.alerts.AlertsComponent;
import com.miritec.koko.settings.alerts.AlertsModule;
import com.miritec.koko.settings.circle.CircleSettingsComponent;
import com.miritec.koko.settings.circle.CircleSettingsModule;
import com.miritec.koko.settings.drive_detection.DriveDetectionComponent;
import com.miritec.koko.settings.drive_detection.DriveDetectionModule;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderBuilderInjector;
import com.miritec.koko.settings.home.profile_header.ProfileHeaderModule;
import com.miritec.koko.settings.home.setting_list.SettingListInjectable;
import com.miritec.koko.settings.home.setting_list.SettingListModule;
import com.miritec.koko.settings.location_sharing.LocationSharingComponent;
import com.miritec.koko.settings.location_sharing.LocationSharingModule;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseComponent;
import com.miritec.koko.settings.premium_benefits.premium_post_purchase.PremiumPostPurchaseModule;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseMembersInjector;
import com.miritec.koko.settings.premium_benefits.premium_pre_purchase.PremiumPrePurchaseModule;
import com.miritec.koko.settings.premium_benefits.premium_screen.PremiumScreenComponent;

public interface HomeSubcomponent {
    /**
     * Fills the router and interactor fields of the given HomeComponent; HomeComponent calls it
     * from its constructor.
     */
    void inject(HomeComponent homeComponent);
    AlertsComponent createAlertsComponent(AlertsModule module);
    /**
     * Returns the nested Injector type of PremiumScreenComponent, built from its nested module
     * type.
     */
    PremiumScreenComponent.Injector createPremiumScreenComponent(PremiumScreenComponent.PremiumScreenModule module);
    PremiumPostPurchaseComponent createPremiumPostPurchaseComponent(PremiumPostPurchaseModule premiumPostPurchaseModule);
    PremiumPrePurchaseMembersInjector createPremiumPrePurchaseComponent(PremiumPrePurchaseModule premiumPrePurchaseModule);

    /**
     * Each factory method takes exactly one module argument; callers pass the area's module and
     * get back the object used to inject or build that area.
     */
    AccountComponent createAccountComponent(AccountModule accountModule);
    CircleSettingsComponent createCircleSettingsComponent(CircleSettingsModule accountSettingsModule);
    ProfileHeaderBuilderInjector createProfileHeaderComponent(ProfileHeaderModule accountSettingsModule);
    SettingListInjectable createSettingListComponent(SettingListModule intentListDialogModule);
    LocationSharingComponent createLocationSharingComponent(LocationSharingModule locationSharingComponent);
    DriveDetectionComponent createDriveDetectionComponent(DriveDetectionModule driveDetectionModule);
}
