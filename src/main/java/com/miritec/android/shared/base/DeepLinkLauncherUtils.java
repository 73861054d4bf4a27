/*
 * Routes a deep-link action string to the screen it names. launchFromAction checks sign-in first:
 * a signed-out user can only reach account creation or the intro, whatever the action. For a
 * signed-in user, launchAuthenticatedAction tests the action against a chain of string resources,
 * first by suffix and later by substring, and starts the first destination that matches. When Koko
 * is enabled, several actions instead start RootActivity with a boolean extra that tells it what
 * to open. An action that matches nothing still opens the root or main map screen.
 */
package com.miritec.android.shared.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.battery.BatteryAlertsActivity;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.circle.MemberEditFragment;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.core.models.gson.Places;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.driver_behavior.ui.DriverBehaviorSettingsFragment;
import com.miritec.android.emergency_contacts.ui.HelpAlertActivity;
import com.miritec.android.first_user_experience.ShareRecommenderActivity;
import com.miritec.android.first_user_experience.login_screens.FueIntroActivity;
import com.miritec.android.first_user_experience.login_screens.FueNavigator;
import com.miritec.android.first_user_experience.ui.OnboardingAddCircleActivity;
import com.miritec.android.invite.circle_codes.CircleCodeShareActivity;
import com.miritec.android.map.MainMapFragment;
import com.miritec.android.map.profile_v2.drive_report.DriveReportViewModel;
import com.miritec.android.messaging.ui.message_thread_list.MessageThreadListActivity;
import com.miritec.android.messaging.ui.messagethread.MessageThreadActivity;
import com.miritec.android.places.AddPlaceDialogFragment;
import com.miritec.android.places.PlaceDetailsActivity;
import com.miritec.android.places.PlaceEditActivity;
import com.miritec.android.places.PlacesActivity;
import com.miritec.android.places.data.models.PlaceInfo;
import com.miritec.android.premium.CheckoutPremium;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.premium.ShareToFreePremiumCongratsDialog;
import com.miritec.android.premium.ShareToFreePremiumDialog;
import com.miritec.android.premium.ShareToFreePremiumHistoryDialog;
import com.miritec.android.premium.ShareToFreePremiumPlacesDialog;
import com.miritec.android.premium.ShareToPremiumActivity;
import com.miritec.android.premium.ui.PremiumAppboyActivity;
import com.miritec.android.premium.ui.PremiumFragment;
import com.miritec.android.premium.ui.PremiumPlusFUEActivity;
import com.miritec.android.premium.ui.PremiumPostPurchaseActivity;
import com.miritec.android.premium.ui.PremiumUpsellFragment;
import com.miritec.android.premium.ui.PremiumUpsellHookDialog;
import com.miritec.android.settings.ui.SelfDrivingAnalysisSettingsFragment;
import com.miritec.android.shared.ShareAppDialog;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.KokoUtils;
import com.miritec.android.shared.utils.SupportUtils;
import com.miritec.koko.root.RootActivity;

/**
 * Keeps no state of its own; what a branch needs, such as the active circle or the user id, is
 * fetched from its manager inside that branch.
 */
public class DeepLinkLauncherUtils {

    /**
     * LauncherActivity calls this for its DEEPLINKED mode, passing the URI host as deepLinkAction
     * and the whole URI as data. Sign-in is checked before any matching, so for a signed-out user
     * the action is tested only against the enter-phone resource, and every other action lands on
     * the intro screen.
     */
    public static void launchFromAction(Activity activity, String deepLinkAction, Uri data) {
        if (!User.isAuthenticated(activity)) {
            // Suffix match on the resource string, so any host that ends with it also qualifies.
            if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_enterphone))) {
                FueNavigator.startCreateAccount(activity, (FueIntroActivity.LoadingResult) null);
            } else {
                FueNavigator.startIntroScreen(activity);
            }
        } else {
            launchAuthenticatedAction(activity, deepLinkAction, data);
        }
    }

    /**
     * Branches are tested top to bottom and only the first match runs. If one resource string ends
     * with another, the longer one must be tested first, or the shorter branch would capture it.
     * Most branches compare with endsWith; from the drive-report branch on, contains is used, so
     * those resources may appear anywhere in the action. data is read only by the drive-report
     * branch.
     */
    private static void launchAuthenticatedAction(Activity activity, String deepLinkAction, Uri data) {
        if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_addplacemap))) {
            // The new place belongs to whichever circle is active; the id is passed on without the
            // empty check that the check-in branch applies.
            String circleId = CirclesManager.getInstance(activity).getActiveCircleId();
            PlaceEditActivity.startNewPlace(activity, 0, null, null, circleId, false);
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_addplace))) {
            // Koko path: RootActivity gets the active circle id plus a flag asking it to open the
            // add-place flow; otherwise the legacy places list opens for the same circle.
            if (KokoUtils.isKokoEnabled(activity)) {
                Intent intent = RootActivity.createIntent(activity);
                intent.putExtra("KEY_CIRCLE_ID", CirclesManager.getInstance(activity).getActiveCircleId());
                intent.putExtra("KEY_IS_ADD_NEW_PLACE", true);
                activity.startActivity(intent);
            } else {
                PlacesActivity.start(activity, CirclesManager.getInstance(activity).getActiveCircleId());
            }
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_viewplace))) {
            // Shows details for the first place of the active circle. With no active circle, a
            // null places list or an empty one, it falls back to the places list.
            Circle circle = CirclesManager.getInstance(activity).getActiveCircle();
            Place place = null;
            if (circle != null) {
                Places places = circle.getPlaces();
                if (places != null && places.size() > 0) {
                    place = places.get(0);
                }
            }
            if (circle != null && place != null) {
                // An unspecified address is sent as an empty string rather than whatever
                // getAddress holds.
                String address = place.isAddressSpecified() ? place.getAddress() : "";
                // The place id fills both id positions of PlaceInfo, and the remaining fixed
                // arguments (the short literals, the nulls and -1) are passed exactly as written.
                PlaceInfo placeInfo = new PlaceInfo(place.getPid(), "l", place.getPid(),
                        place.getOwnerUserId(), place.getName(), address,
                        place.getLatitude(), place.getLongitude(), place.getRadius(), "g",
                        null, -1, null);
                PlaceDetailsActivity.start(activity, 0, placeInfo, circle.getId());
            } else {
                PlacesActivity.start(activity, CirclesManager.getInstance(activity).getActiveCircleId());
            }
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_addmember))) {
            // Koko path flags a circle-code invite on RootActivity; the legacy path shares the
            // code of the current circle.
            if (KokoUtils.isKokoEnabled(activity)) {
                Intent intent = RootActivity.createIntent(activity);
                intent.putExtra("KEY_IS_CIRCLE_CODE_INVITE", true);
                activity.startActivity(intent);
            } else {
                CircleCodeShareActivity.startForCurrentCircle(activity);
            }
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_editprofile))) {
            MemberEditFragment.startFromMainMap(activity);
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_createcircle))) {
            // Koko path flags circle creation on RootActivity; the legacy path opens the
            // onboarding add-circle screen.
            if (KokoUtils.isKokoEnabled(activity)) {
                Intent intent = RootActivity.createIntent(activity);
                intent.putExtra("KEY_IS_CIRCLE_CREATE", true);
                activity.startActivity(intent);
            } else {
                OnboardingAddCircleActivity.start(activity);
            }
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_composemessage))) {
            MessageThreadActivity.startWithTaskStack(activity);
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_openmessages))) {
            MessageThreadListActivity.startWithBackStack(activity);
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_openprogress))) {
            MainMapActivity.startWithProgressDialog(activity);
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_openshare))) {
            ShareRecommenderActivity.start((Context) activity);
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_emergencycontactselection))) {
            HelpAlertActivity.launch(activity);
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_openpremium))) {
            // Only a non-null, premium active circle gets the premium screen; a missing circle is
            // treated as not premium and gets the upsell. The plus and driver-protect branches
            // below do the opposite for a null circle.
            Circle circle = CirclesManager.getInstance(activity).getActiveCircle();
            if (circle != null && circle.isPremium()) {
                PremiumFragment.startFromLaunch(activity);
            } else {
                PremiumUpsellFragment.startFromLaunch(activity, true);
            }
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_openplus))) {
            // The circle is fetched before the Koko check but used only on the legacy path. There,
            // a null or premium circle opens the premium screen, and any other circle gets the
            // upsell with the PLUS_GENERAL promo.
            Circle circle = CirclesManager.getInstance(activity).getActiveCircle();
            if (KokoUtils.isKokoEnabled(activity)) {
                Intent intent = RootActivity.createIntent(activity);
                intent.putExtra("KEY_IS_PLUS_UPSELL", true);
                activity.startActivity(intent);
            } else {
                if (circle == null || circle.isPremium()) {
                    PremiumFragment.startFromLaunch(activity);
                } else {
                    PremiumUpsellFragment.startFromLaunch(activity, true,
                            PremiumUpsellHookDialog.PremiumPromoType.PLUS_GENERAL);
                }
            }
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_opendriverprotect))) {
            Circle circle = CirclesManager.getInstance(activity).getActiveCircle();
            if (KokoUtils.isKokoEnabled(activity)) {
                Intent intent = RootActivity.createIntent(activity);
                intent.putExtra("KEY_IS_DRIVER_PROTECT_UPSELL", true);
                activity.startActivity(intent);
            } else {
                // Legacy path: a null circle, or one whose sku id equals "4", opens the premium
                // screen; any other sku gets the DRIVING_BEHAVIOR upsell. Unlike the plus branch,
                // isPremium is not consulted.
                if (circle == null || "4".equals(circle.getSkuId())) {
                    PremiumFragment.startFromLaunch(activity);
                } else {
                    PremiumUpsellFragment.startFromLaunch(activity, true,
                            PremiumUpsellHookDialog.PremiumPromoType.DRIVING_BEHAVIOR);
                }
            }
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_sharefreepremium))) {
            ShareToPremiumActivity.startFromLaunch(activity);
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_sharefreepremiumdialog))) {
            ShareToFreePremiumDialog.startFromLaunch(activity);
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_sharefreepremiumcongrats))) {
            ShareToFreePremiumCongratsDialog.startFromLaunch(activity);
        } else if (deepLinkAction.toLowerCase()
                .endsWith(activity.getString(R.string.deeplink_driverprotectfue).toLowerCase())) {
            PremiumPostPurchaseActivity.start(activity);
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_plusfue))) {
            // The nativeFUEUpsell feature of the active circle picks between the post-purchase
            // screen and the plus FUE screen.
            if (Features.isEnabledForActiveCircle(activity, "nativeFUEUpsell")) {
                PremiumPostPurchaseActivity.start(activity);
            } else {
                PremiumPlusFUEActivity.start(activity);
            }
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_sharedialog))) {
            ShareAppDialog.show(activity);
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_sharefreepremiumplaces))) {
            ShareToFreePremiumPlacesDialog.startFromLaunch(activity);
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_sharefreepremiumhistory))) {
            ShareToFreePremiumHistoryDialog.startFromLaunch(activity);
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_sharefreepremiumplaces))) {
            ShareToFreePremiumPlacesDialog.startFromLaunch(activity);
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_addplacedialog))) {
            AddPlaceDialogFragment.show(activity);
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_checkin))) {
            // Check-in needs a circle: with a null or empty active circle id, nothing is launched
            // and the link is dropped.
            String circleId = CirclesManager.getInstance(activity).getActiveCircleId();
            if (!TextUtils.isEmpty(circleId)) SupportUtils
                    .startCheckinPlacePicker(activity, circleId);
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_lowbatterylist))) {
            // Same guard as check-in: without an active circle id, no screen opens.
            String circleId = CirclesManager.getInstance(activity).getActiveCircleId();
            if (!TextUtils.isEmpty(circleId)) {
                BatteryAlertsActivity.start(activity, circleId);
            }
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_detectionsettings))) {
            // Both settings fragments are hosted by MainFragmentActivity with no arguments.
            MainFragmentActivity.start(activity, SelfDrivingAnalysisSettingsFragment.class, null);
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_drivingalerts))) {
            MainFragmentActivity.start(activity, DriverBehaviorSettingsFragment.class, null);
        } else if (deepLinkAction.endsWith(activity.getString(R.string.deeplink_viewselfprofile))) {
            if (KokoUtils.isKokoEnabled(activity)) {
                Intent intent = RootActivity.createIntent(activity);
                intent.putExtra("KEY_CIRCLE_ID", CirclesManager.getInstance(activity).getActiveCircleId());
                // initialize() is used for its return value, the same id that LauncherActivity
                // treats as the user id, which becomes the member to show.
                intent.putExtra("KEY_MEMBER_ID", UserManager.getInstance(activity).initialize());
                intent.putExtra("KEY_IS_VIEW_USER_PROFILE_MAP", true);
                activity.startActivity(intent);
            } else {
                MainMapFragment.startSelectMember(activity, UserManager.getInstance(activity).initialize(),
                        CirclesManager.getInstance(activity).getActiveCircleId());
            }
        } else if (deepLinkAction.contains(activity.getString(R.string.deeplink_drivereport))
                || deepLinkAction.contains(activity.getString(R.string.deeplink_weeklydriverreport))) {

            // Either report action opens the weekly driver report. The Koko path ignores data,
            // while the legacy path hands the whole URI to DriveReportViewModel to start from.
            if (KokoUtils.isKokoEnabled(activity)) {
                Intent intent = RootActivity.createIntent(activity);
                intent.putExtra("KEY_IS_WEEKLY_DRIVER_REPORT", true);
                activity.startActivity(intent);
            } else {
                DriveReportViewModel.startFromUri(activity, data);
            }
        } else if (deepLinkAction.contains(activity.getString(R.string.deeplink_plusmonthlytrial))) {
            // The four trial branches differ only in tier and plan: plus uses TIER_1 and driver
            // protect uses TIER_2, each with MONTH or YEAR.
            PremiumAppboyActivity.startActivity(PremiumInAppBillingManager.PremiumTier.TIER_1,
                    CheckoutPremium.PlanType.MONTH, activity);
        } else if (deepLinkAction.contains(activity.getString(R.string.deeplink_plusannualtrial))) {
            PremiumAppboyActivity.startActivity(PremiumInAppBillingManager.PremiumTier.TIER_1,
                    CheckoutPremium.PlanType.YEAR, activity);
        } else if (deepLinkAction.contains(activity.getString(R.string.deeplink_driverprotectmonthlytrial))) {
            PremiumAppboyActivity.startActivity(PremiumInAppBillingManager.PremiumTier.TIER_2,
                    CheckoutPremium.PlanType.MONTH, activity);
        } else if (deepLinkAction.contains(activity.getString(R.string.deeplink_driverprotectannualtrial))) {
            PremiumAppboyActivity.startActivity(PremiumInAppBillingManager.PremiumTier.TIER_2,
                    CheckoutPremium.PlanType.YEAR, activity);
        } else if (deepLinkAction.contains(activity.getString(R.string.deeplink_location_permission))) {
            // Opens the system app-details settings screen; the package: URI built from this app's
            // package name selects which app is shown.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } else if (deepLinkAction.contains(activity.getString(R.string.deeplink_location_settings))) {
            // Opens the system location-source settings; this action needs no data URI.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivity(intent);
        } else if (deepLinkAction.contains(activity.getString(R.string.deeplink_battery_saver))) {
            Intent intent = new Intent();
            // SDK_INT must be above LOLLIPOP (API 21), so API 22 and later open the battery-saver
            // screen, and older versions open the top-level settings screen instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                intent.setAction(Settings.ACTION_BATTERY_SAVER_SETTINGS);
            } else intent.setAction(Settings.ACTION_SETTINGS);

            activity.startActivity(intent);
        } else if (deepLinkAction.contains(activity.getString(R.string.deeplink_wifi_settings))) {
            Intent intent = new Intent();
            // Same version split as battery saver: API 22 and later open Wi-Fi settings directly,
            // and older versions open the general settings.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                intent.setAction(Settings.ACTION_WIFI_SETTINGS);
            } else intent.setAction(Settings.ACTION_SETTINGS);

            activity.startActivity(intent);
        } else if (KokoUtils.isKokoEnabled(activity)) {
            activity.startActivity(RootActivity.createIntent(activity));
        } else {
            MainMapActivity.startMainMap(activity);
        }
    }
}
