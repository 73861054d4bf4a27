/*
 * Static helpers that turn a user action into a screen, dialog or background task, with no state
 * kept between calls. Each method reads what it needs at call time from the passed Context,
 * CirclesManager or UserManager. Dialog buttons pass work on to RemoveMemberTask,
 * SendAcknowledgmentTask, or the SMS and dialer helpers, and log Metrics events on the way. The
 * FAQ path gathers the current member, active circle, locale and build into Helpshift metadata and
 * tags before opening the FAQ screen; getAppVersionName supplies one of those tags. formatDuration
 * is a separate pure formatter for spans of time.
 */
package com.miritec.android.shared.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.emergency_contacts.PanicCountdownDialogFragment;
import com.miritec.android.emergency_contacts.ui.HelpAlertActivity;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.map.pillar.reactions.SendAcknowledgmentTask;
import com.miritec.android.places.checkin.CheckinPlacePickerActivity;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.shared.Life360Application;
import com.miritec.android.shared.ui.ListDialogBuilder;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.koko.utilities.HelpshiftLauncher;
import com.miritec.utils360.error_handling.Life360SilentException;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SupportUtils {
    /**
     * Sends a Like-type acknowledgment for the member and location; the result comes back through
     * listener, not as a return value.
     */
    public static void sendLikeAcknowledgment(Context context, FamilyMember user, MapLocation location, SendAcknowledgmentTask.Listener listener) {
        sendAcknowledgment(context, SendAcknowledgmentTask.AcknowledgementType.Like, user, location, listener);
    }

    private static void sendAcknowledgment(Context context, SendAcknowledgmentTask.AcknowledgementType acknowledgmentType, FamilyMember user, MapLocation location, SendAcknowledgmentTask.Listener listener) {
        SendAcknowledgmentTask task = new SendAcknowledgmentTask(context, acknowledgmentType, user, location, listener);
        // The task runs on the application-wide executor returned by getExecutor() instead of the
        // task's default executor.
        task.executeOnExecutor(Life360Application.getExecutor());
    }

    /**
     * Does nothing when context is null; otherwise it launches the intent built by
     * createCheckinPlacePickerIntent.
     */
    public static void startCheckinPlacePicker(Context context, String placeName) {
        if (context != null) {
            context.startActivity(createCheckinPlacePickerIntent(context, placeName));
        }
    }

    public static Intent createCheckinPlacePickerIntent(Context context, String placeName) {
        // A null or empty place name is replaced by the active circle id before the picker intent
        // is built; a non-empty name such as "Home" passes through unchanged.
        placeName = resolvePlaceName(context, placeName);
        return CheckinPlacePickerActivity.createIntent(context, placeName);
    }

    /**
     * Adds the picker's parent stack, so Back from the picker goes to its parent activities.
     * Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls share one PendingIntent whose
     * extras are replaced by the latest place name.
     */
    public static PendingIntent createCheckinPendingIntent(Context context, String placeName) {
        Intent i = SupportUtils.createCheckinPlacePickerIntent(context, placeName);
        return androidx.core.app.TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(i)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static String resolvePlaceName(Context context, String placeName) {
        if (TextUtils.isEmpty(placeName)) {
            placeName = CirclesManager.getInstance(context).getActiveCircleId();
        }
        return placeName;
    }

    /**
     * Shows the panic countdown dialog with a null fragment tag; trigger reaches the dialog only
     * through its arguments bundle.
     */
    public static void showEmergencyContactsDialog(androidx.fragment.app.FragmentManager fm, String trigger) {
        PanicCountdownDialogFragment dialog = new PanicCountdownDialogFragment();
        dialog.setArguments(PanicCountdownDialogFragment.createArguments(trigger));
        dialog.show(fm, null);
    }

    public static Intent createHelpAlertIntent(Context context, String trigger) {
        return new Intent(context, HelpAlertActivity.class);
    }

    /**
     * Opens the support web page in whichever app handles ACTION_VIEW; passing 0, 0 to
     * overridePendingTransition turns off the transition animation.
     */
    public static void openSupportSite(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example")));
        activity.overridePendingTransition(0, 0);
    }

    public static void showServerFailToast(Context context) {
        Toast.makeText(context, R.string.server_fail, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Overload that passes empty event names, so neither button logs a metrics event.
     */
    public static void showLeaveCircleDialog(final androidx.fragment.app.FragmentActivity activity, final Circle circle, final FamilyMember member, final ProgressDialogTask.TaskListener<FamilyMember> listener) {
        showLeaveCircleDialog(activity, circle, member, listener, "", "");
    }

    public static void showLeaveCircleDialog(final androidx.fragment.app.FragmentActivity activity, final Circle circle, final FamilyMember member, final ProgressDialogTask.TaskListener<FamilyMember> listener,
                                             final String leaveCircleEventName, final String cancelEventName) {

        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(circle);
        Preconditions.checkNotNull(member);

        // If any argument is null, the method returns without showing a dialog.
        if (activity == null || circle == null || member == null) {
            return;
        }
        CirclesManager circlesManager = CirclesManager.getInstance(activity);
        FamilyMember meMember = circlesManager.getMeFamilyMember();
        String meId = meMember != null ? meMember.getId() : null;
        // Without the current user's id the dialog cannot tell leaving from removing someone, so
        // nothing is shown.
        if (meId == null) {
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        // Matching ids mean the user is leaving the circle; otherwise they are removing another
        // member and get the deleting-member wording below.
        if (meId.equals(member.getId())) {
            String title;
            if (circle.isPremium()) {
                title = activity.getString(R.string.leave_premium_circle);
            } else {
                title = activity.getString(R.string.leaving_circle);
            }
            dialog.setTitle(title);

            // The last-circle message takes precedence over the premium message when getCircles()
            // holds exactly one entry.
            if (circlesManager.getCircles().size() == 1) {
                dialog.setMessage(R.string.leave_last_circle_body);
            } else if (circle.isPremium()) {
                dialog.setMessage(R.string.leave_premium_circle_body);
            } else {
                dialog.setMessage(R.string.leave_circle_body);
            }
        } else {
            dialog.setTitle(activity.getString(R.string.deleting_member));
            // The format string gets the member's first name first and the circle name second.
            dialog.setMessage(String.format(activity.getString(R.string.are_you_sure_you_dont_want_x_in_circle),
                    member.getFirstName(), circle.getName()));
        }

        // Yes logs the optional event, then starts RemoveMemberTask, which reports its result to
        // listener. The dialog is closed by AlertDialog's default button handling.
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(leaveCircleEventName)) {
                    Metrics.logEvent(leaveCircleEventName);
                }

                new RemoveMemberTask(activity, circle, member, listener).execute();
            }
        });
        // Cancel only logs the optional event and dismisses; no task is started.
        dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!TextUtils.isEmpty(cancelEventName)) {
                    Metrics.logEvent(cancelEventName);
                }
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns the builder unshown, so callers can adjust or show it. member must be non-null
     * because its full name is formatted into the message.
     */
    public static AlertDialog.Builder createLocationRequestDialogBuilder(final Context context, final FamilyMember member, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener okListener) {
        return new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.request_location))
                .setMessage(String.format(context.getString(R.string.location_request_message), member.getFullName()))
                .setNegativeButton(R.string.btn_cancel, cancelListener)
                .setPositiveButton(R.string.send_request, okListener);
    }

    public static AlertDialog createConnectionRequestDialog(final Context context, final FamilyMember member) {
        // Chooses the title from the member's status. Out of battery and logged out have their own
        // titles. Lost connection and every other status use the no-network title, and only those
        // other statuses are logged as errors.
        Metrics.MemberStatusProperty memberState = AvatarNameFormatter.getMemberStatus(member, UserManager.getInstance(context).initialize());
        int titleId = R.string.no_network_phone_off;
        if (memberState == Metrics.MemberStatusProperty.OUT_OF_BATTERY) {
            titleId = R.string.out_of_battery;
        } else if (memberState == Metrics.MemberStatusProperty.LOGGED_OUT) {
            titleId = R.string.logged_out;
        } else if (memberState == Metrics.MemberStatusProperty.LOST_CONNECTION) {
            titleId = R.string.no_network_phone_off;
        } else {
            L360Log.logError("Life360Utils", String.format("createConnectionRequestDialogBuilder() no title defined for state %s... setting to default title", memberState.getMetricValue()));
        }

        // Rows appear in the order added: text message, then call only when a phone number exists,
        // then cancel.
        final ListDialogBuilder builder = new ListDialogBuilder(context);
        builder.setTitle(titleId);
        builder.setMessage(String.format(context.getString(R.string.x_unavailable_what_to_do_next), member.getFullName()));
        // This row is added whatever phoneNumber holds, unlike the call row, which is guarded
        // below.
        builder.addButton(R.string.text_message, new ListDialogBuilder.ItemClickListener() {
            @Override
            public void onClick() {
                Metrics.logEvent("request-text");
                AndroidUtils.sendSmsToContext(context, member.phoneNumber, null);
            }
        });
        if (!TextUtils.isEmpty(member.phoneNumber)) {
            // When a region is found for the E.164 number, the call label shows the region instead
            // of the raw number.
            String city = I18nPhoneUtils.getRegionForNumber(member.getE164PhoneNumberString());
            String dialText = city != null ?
                    context.getString(R.string.call_x, city) :
                    context.getString(R.string.call_x, member.phoneNumber);
            builder.addButton(dialText, new ListDialogBuilder.ItemClickListener() {
                @Override
                public void onClick() {
                    Metrics.logEvent("request-call");
                    AppUtils.dialNumber(context, member.phoneNumber);
                }
            });
        }
        // A null listener gives the cancel row no action of its own.
        builder.addButton(R.string.btn_cancel, null);
        return builder.create();
    }

    /**
     * Returns "" below one minute. Otherwise it picks minutes, hours plus minutes, or days plus
     * hours. Example: 5,400,000 ms is 90 minutes, so toHours gives 1 and the minutes are 90 - 60 =
     * 30.
     */
    public static String formatDuration(Context context, long ms) {
        String duration = "";
        if (ms < TimeUnit.MINUTES.toMillis(1)) {
            return duration;
        }
        // Exactly one hour still takes this branch, so it shows as 60 minutes instead of 1 hour 0
        // minutes.
        if (ms <= TimeUnit.HOURS.toMillis(1)) {
            duration = String.format(context.getString(com.miritec.inapppurchase.R.string.format_mins), TimeUnit.MILLISECONDS.toMinutes(ms));
        } else if (ms > TimeUnit.HOURS.toMillis(1) && ms <= TimeUnit.DAYS.toMillis(1)) {
            // Minutes are what is left after the whole hours; toHours and toMinutes truncate, so
            // leftover seconds are dropped.
            duration = String.format(context.getString(com.miritec.inapppurchase.R.string.format_hrs_mins), TimeUnit.MILLISECONDS.toHours(ms), TimeUnit.MILLISECONDS.toMinutes(ms) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(ms)));
        } else {
            // Example: 26 hours gives 1 day and 26 - 24 = 2 hours; minutes are not shown at this
            // scale.
            duration = String.format(context.getString(com.miritec.inapppurchase.R.string.format_day_hrs), TimeUnit.MILLISECONDS.toDays(ms), TimeUnit.MILLISECONDS.toHours(ms) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(ms)));
        }
        return duration;
    }

    /**
     * Collects custom fields and tags for Helpshift, then opens its FAQ screen. Contact-us appears
     * after viewing FAQs for a premium active circle and is never offered otherwise, including
     * when there is no active circle.
     */
    public static void showFaq(Activity activity) {
        String phoneNumber = CirclesManager.getInstance(activity).getMeFamilyMember().getE164PhoneNumberString();
        Circle c = CirclesManager.getInstance(activity).getActiveCircle();
        boolean isPremiumCircle = c != null && c.isPremium();
        String tag = PremiumInAppBillingManager.getPremiumTag(c);
        String appName = activity.getString(com.miritec.inapppurchase.R.string.app_name).toLowerCase();
        Locale appLocale;
        // getLocales() exists from API 24 (N); older releases read the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            appLocale = activity.getResources().getConfiguration().getLocales().get(0);
        } else {
            appLocale = activity.getResources().getConfiguration().locale;
        }
        String appLanguageTag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Example: English (United States) becomes "en-us" here but only "en" on the older
            // path.
            appLanguageTag = appLocale.toLanguageTag().toLowerCase();
        } else {
            // Language tags are not available before Lollipop, so only the language is used.
            appLanguageTag = appLocale.getLanguage().toLowerCase();
        }
        String languageTagText = "language-" + appLanguageTag;
        String versionApp = getAppVersionName(activity);
        boolean isBetaConfigured = AppVariantUtils.isAppConfigured(activity);
        boolean isKokoEnabledAnyCircle = Features.isEnabledForAnyCircle(activity, "koko");
        String osVersion = "android " + Build.VERSION.RELEASE;
        String betaTag = activity.getString(R.string.beta_helpshift);
        String countryCode = I18nPhoneUtils.getRegionForNumber(phoneNumber);
        String countryCodeTag = null;
        // With no region found, both the country_code field and the country tag are left out, and
        // countryCodeTag stays null.
        if (!TextUtils.isEmpty(countryCode)) {
            countryCode = countryCode.toLowerCase();
            countryCodeTag = "country-" + countryCode;
        }
        // Phone number and country code go into the custom data only when non-empty; language is
        // always set.
        Map<String, Object> customData = new HashMap<>();
        if (!TextUtils.isEmpty(phoneNumber)) {
            customData.put("phonenumber", phoneNumber);
        }
        if (!TextUtils.isEmpty(countryCode)) {
            customData.put("country_code", countryCode);
        }
        customData.put("language", appLanguageTag);

        // Each pair is a tag and whether to include it. Only the beta and koko entries depend on a
        // condition; all the others are marked enabled.
        List<androidx.core.util.Pair<String, Boolean>> pairs = new ArrayList<>();
        pairs.add(new androidx.core.util.Pair<>(tag, true));
        pairs.add(new androidx.core.util.Pair<>(appName, true));
        pairs.add(new androidx.core.util.Pair<>(languageTagText, true));
        pairs.add(new androidx.core.util.Pair<>(versionApp, true));
        pairs.add(new androidx.core.util.Pair<>(osVersion, true));
        pairs.add(new androidx.core.util.Pair<>("arity", true));
        pairs.add(new androidx.core.util.Pair<>(betaTag, isBetaConfigured));
        pairs.add(new androidx.core.util.Pair<>("koko", isKokoEnabledAnyCircle));
        pairs.add(new androidx.core.util.Pair<>(countryCodeTag, true));

        // selectEnabledTags turns the pairs into the tag array sent with the metadata.
        String[] Tags = HelpshiftLauncher.selectEnabledTags(pairs) ;


        ApiConfig.Builder configBuilder = new ApiConfig.Builder();
        configBuilder.setCustomMetadata(new Metadata(customData, Tags));
        if (isPremiumCircle) {
            configBuilder.setEnableContactUs(Support.EnableContactUs.AFTER_VIEWING_FAQS);
        } else {
            configBuilder.setEnableContactUs(Support.EnableContactUs.NEVER);
        }
        Support.showFAQs(activity, configBuilder.build());
        Metrics.logEvent("help_view_faq");
        // Turns off the transition animation into the FAQ screen.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Reads versionName for this app's own package. If the lookup throws NameNotFoundException,
     * the exception is logged silently and "" is returned.
     */
    public static final String getAppVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Life360SilentException.log(e);
            return "";
        }
    }
}
