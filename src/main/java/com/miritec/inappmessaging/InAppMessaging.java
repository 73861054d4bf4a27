package com.miritec.inappmessaging;

import android.content.Context;

import com.appboy.Appboy;
import com.appboy.AppboyUser;

/**
 * The app's side of in-app messaging. Appboy shows the in-app messages whose campaigns the events
 * logged here trigger, and targets them by the attributes of the identified user.
 */
public final class InAppMessaging {

    private static final String ATTR_LEARN_MORE_CLICKED = "premium_learn_more_clicked";
    private static final String ATTR_FREE_TRIAL_CLICKED = "premium_free_trial_clicked";
    private static final String ATTR_SUPPRESSED = "in_app_messages_suppressed";

    private InAppMessaging() {
    }

    /**
     * Makes the user the current Appboy user and sends the name and email it is addressed by.
     */
    public static void identify(Context context, String userId, String firstName, String email) {
        Appboy appboy = Appboy.getInstance(context);
        appboy.changeUser(userId);
        AppboyUser user = appboy.getCurrentUser();
        user.setFirstName(firstName);
        user.setEmail(email);
    }

    /**
     * Clears the premium flags set for the current user, so that a new flow starts without them.
     */
    public static void resetUser(Context context) {
        AppboyUser user = Appboy.getInstance(context).getCurrentUser();
        user.setCustomUserAttribute(ATTR_LEARN_MORE_CLICKED, false);
        user.setCustomUserAttribute(ATTR_FREE_TRIAL_CLICKED, false);
        user.setCustomUserAttribute(ATTR_SUPPRESSED, false);
    }

    /**
     * Sends what is pending now, so that campaigns for the new state arrive at once.
     */
    public static void refresh(Context context) {
        Appboy.getInstance(context).requestImmediateDataFlush();
    }

    public static void registerUser(Context context) {
        InAppMessagingEvents.logEvent(context, "account-created");
    }

    public static void onSignIn(Context context) {
        InAppMessagingEvents.logEvent(context, "signed-in");
    }

    public static void onSessionStart(Context context) {
        InAppMessagingEvents.logEvent(context, "session-started");
    }

    public static void onActivityCreated(Context context) {
        InAppMessagingEvents.logEvent(context, "app-opened");
    }

    /**
     * A member was added to a circle that the user administers.
     */
    public static void triggerMessage(Context context) {
        InAppMessagingEvents.logEvent(context, "member-added");
    }

    public static void onPlaceAdded(Context context) {
        InAppMessagingEvents.logEvent(context, "place-added");
    }

    public static void onCircleCreated(Context context) {
        InAppMessagingEvents.logEvent(context, "circle-created");
    }

    public static void onCircleJoined(Context context) {
        InAppMessagingEvents.logEvent(context, "circle-joined");
    }

    public static void onFueFinished(Context context) {
        InAppMessagingEvents.logEvent(context, "fue-finished");
    }

    public static void setLearnMoreClicked(Context context, boolean clicked) {
        Appboy.getInstance(context).getCurrentUser().setCustomUserAttribute(ATTR_LEARN_MORE_CLICKED, clicked);
    }

    public static void setFreeTrialClicked(Context context, boolean clicked) {
        Appboy.getInstance(context).getCurrentUser().setCustomUserAttribute(ATTR_FREE_TRIAL_CLICKED, clicked);
    }

    /**
     * Set when a checkout starts, so that campaigns can leave the user alone; resetUser clears it.
     */
    public static void setSuppressed(Context context, boolean suppressed) {
        Appboy.getInstance(context).getCurrentUser().setCustomUserAttribute(ATTR_SUPPRESSED, suppressed);
    }

    /**
     * A premium hook was shown; category names its feature ("places", "history", "driver-behavior"...).
     */
    public static void logShown(Context context, boolean driverProtect, String category) {
        InAppMessagingEvents.logEventWithAttributes(context, "premium-hook-viewed",
                new String[]{"tier", "feature"}, new String[]{tierName(driverProtect), category});
    }

    public static void logLearnMoreClicked(Context context, boolean driverProtect) {
        InAppMessagingEvents.logEventWithAttributes(context, "premium-hook-learn-more-tapped",
                new String[]{"tier"}, new String[]{tierName(driverProtect)});
    }

    /**
     * The start-trial button of a premium hook was tapped.
     */
    public static void logClicked(Context context, boolean driverProtect) {
        InAppMessagingEvents.logEventWithAttributes(context, "premium-hook-start-trial-tapped",
                new String[]{"tier"}, new String[]{tierName(driverProtect)});
    }

    public static void onPremiumTierSelected(Context context, boolean driverProtect) {
        InAppMessagingEvents.logEventWithAttributes(context, "premium-tier-viewed",
                new String[]{"tier"}, new String[]{tierName(driverProtect)});
    }

    public static void onPurchaseCancelled(Context context, boolean driverProtect) {
        InAppMessagingEvents.logEventWithAttributes(context, "premium-purchase-cancelled",
                new String[]{"tier"}, new String[]{tierName(driverProtect)});
    }

    public static void onNoCommitmentTrialStarted(Context context, String hookType) {
        InAppMessagingEvents.logEventWithAttributes(context, "premium-trial-nocommit",
                new String[]{"hook-type"}, new String[]{hookType});
    }

    private static String tierName(boolean driverProtect) {
        return driverProtect ? "driver-protect" : "plus";
    }
}
