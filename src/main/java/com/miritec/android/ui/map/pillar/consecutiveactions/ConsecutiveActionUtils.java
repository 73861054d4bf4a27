package com.miritec.android.ui.map.pillar.consecutiveactions;

import android.content.Context;

import com.miritec.android.data.CircleStore;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.models.gson.Circles;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.models.gson.Features;
import com.miritec.android.ui.avatar.AvatarBitmapCache;

import java.util.concurrent.TimeUnit;

/**
 * Utility class with static helper methods that assist in showing users a consecutive action experience.
 */
public class ConsecutiveActionUtils {
    // Time delay to wait before showing the next consecutive action.
    private static final long DEFAULT_TIME_DELAY = TimeUnit.HOURS.toMillis(1);
    // The first consecutive action shown should always be shown to the user.
    private static final long PRE_INITIALIZED_TIME_VALUE = -1;
    // Shared preferences key used to tell when to show the next consecutive action if
    // specific criteria are met.
    private static final String MOST_RECENT_ACTION_KEY = "ConsecutiveActionUtils.MOST_RECENT_ACTION";

    /**
     * Should be shown if the user is part of exactly one circle with more than one member,
     * every other member of it is still invited, and at least one invitee has no avatar yet.
     * Remains true until the step is completed.
     *
     * @param context Context used to access shared preferences and look up circle information.
     * @return true if we should show consecutive action avatar pillar; false, otherwise.
     */
    public static boolean shouldShowInviteeAvatarStep(Context context) {
        // Checked first so that the circle lookup and the possible skip below only happen when
        // this is the next step and the delay has passed.
        if (!shouldDisplayConsecutiveAction(context, ConsecutiveActionType.CHOOSE_INVITEE_AVATAR)) {
            return false;
        }

        Circles circles = CircleStore.getInstance(context).getCircles();

        if (circles == null || circles.size() == 0) {
            return false;
        }

        // We require that a user only be part of one circle.
        if (circles.size() > 1) {
            return false;
        }

        // Index 0 is the only circle, guaranteed by the size checks above.
        Circle newlyCreatedCircle = circles.get(0);

        // The circle must have more than one member.
        if (newlyCreatedCircle == null || newlyCreatedCircle.getFamilyMembers() == null ||
                newlyCreatedCircle.getFamilyMembers().size() <= 1) {
            return false;
        }

        boolean userNeedsProfilePicture = false;
        // The current user is passed over whatever their state. Any other member who is not
        // invited hides the step. The loop stops at the first invitee missing a picture, so
        // members after it are not examined.
        for (FamilyMember member : newlyCreatedCircle.getFamilyMembers()) {
            // Only invited members are checked for a missing profile picture.
            if (member.getState() != FamilyMember.State.INVITED) {
                // Any member other than the current user who isn't invited stops this step.
                if (!member.isCurrentUser(context)) {
                    return false;
                }

                continue;
            }

            // A member counts as missing a picture only if both the model's avatar field and the
            // bitmap cache lack one.
            if (member.avatar == null && !AvatarBitmapCache.getInstance(context).hasCachedAvatar(member)) {
                userNeedsProfilePicture = true;
                break;
            }
        }

        // We found a member who still needs a picture. We'll let this consecutive
        // action show up.
        if (userNeedsProfilePicture) {
            return true;
        }

        // No invitee needs a profile picture. Since this step can't be completed,
        // we'll mark it as completed directly.
        skipConsecutiveAction(context, ConsecutiveActionType.CHOOSE_INVITEE_AVATAR);
        return false;
    }

    /**
     * Marks this step as completed so it will not display again, and records the time.
     * @param context Context used to access Shared Preferences.
     */
    public static void completeInviteeAvatarStep(Context context) {
        completeConsecutiveAction(context, ConsecutiveActionType.CHOOSE_INVITEE_AVATAR);
    }

    /**
     * Should be shown if the user is part of exactly one circle with more than one member
     * and every other member of it is still invited. Remains true until the step is completed.
     *
     * @param context Context used to access shared preferences and look up circle information.
     * @return true if we should show consecutive action welcome message pillar; false, otherwise.
     */
    public static boolean shouldShowWelcomeMessageStep(Context context) {
        if (!shouldDisplayConsecutiveAction(context, ConsecutiveActionType.SEND_WELCOME_MESSAGE)) {
            return false;
        }

        Circles circles = CircleStore.getInstance(context).getCircles();

        if (circles == null || circles.size() == 0) {
            return false;
        }

        // We require that a user only be part of one circle.
        if (circles.size() > 1) {
            return false;
        }

        Circle newlyCreatedCircle = circles.get(0);

        // The circle must have more than one member.
        if (newlyCreatedCircle == null || newlyCreatedCircle.getFamilyMembers() == null ||
                newlyCreatedCircle.getFamilyMembers().size() <= 1) {
            return false;
        }

        // The current user counts as allowed in any state. Every other member must still be
        // INVITED.
        for (FamilyMember member : newlyCreatedCircle.getFamilyMembers()) {
            if (member.getState() == FamilyMember.State.INVITED || member.isCurrentUser(context)) {
                continue;
            }

            // Another member is no longer just invited.
            return false;
        }

        return true;
    }

    /**
     * Marks this step as completed so it will not display again, and records the time.
     * @param context Context used to access Shared Preferences.
     */
    public static void completeWelcomeMessageStep(Context context) {
        completeConsecutiveAction(context, ConsecutiveActionType.SEND_WELCOME_MESSAGE);
    }

    /**
     * This method doesn't actually check whether a specific condition is met to show
     * a Consecutive Action.
     *
     * It only checks whether or not:
     *
     *   1) The particular action triggered is the next available consecutive action.
     *      (The user must complete Step 1 before Step 2 becomes available).
     *
     *   2) The action has not been shown too recently. A predetermined time delay
     *      determines how long after completing one Consecutive Action the next one can show.
     *
     * @param context Context used to access Shared Preferences.
     * @param type Type of ConsecutiveAction we'd like to check to show is the next one.
     * @return True, if it is OK to show this ConsecutiveAction, false, otherwise.
     */
    private static boolean shouldDisplayConsecutiveAction(Context context, ConsecutiveActionType type) {
        ConsecutiveActionType consecutiveAction = getNextConsecutiveAction(context);
        // A null result means every enabled action is completed, or the feature enables none.
        return consecutiveAction != null && type == consecutiveAction && isTimeToShowAction(context);
    }

    /**
     * Bumps the step's completion count, then stores now as the start of the one-hour delay.
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    private static void completeConsecutiveAction(Context context, ConsecutiveActionType type) {
        type.completeStep(context);
        long currentTimeInMillis = System.currentTimeMillis();
        context.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE)
                .edit()
                .putLong(MOST_RECENT_ACTION_KEY, currentTimeInMillis)
                .apply();
    }

    /**
     * Unlike completeConsecutiveAction, no timestamp is written. A skipped step therefore does not
     * delay the next action.
     */
    private static void skipConsecutiveAction(Context context, ConsecutiveActionType type) {
        type.completeStep(context);
    }

    /**
     * Only steps enabled by the current feature variant are reset; counts of other steps stay as
     * stored. Storing -1 lets the first step show without waiting.
     */
    public static void resetConsecutiveActions(Context context) {
        ConsecutiveActionType[] orderedConsecutiveActions = getOrderedConsecutiveActions(context);
        for (ConsecutiveActionType type : orderedConsecutiveActions) {
            type.resetStep(context);
        }
        context.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE)
                .edit()
                .putLong(MOST_RECENT_ACTION_KEY, PRE_INITIALIZED_TIME_VALUE)
                .apply();
    }

    private ConsecutiveActionUtils() {
        // Throws even if reached through reflection, so the class can never be instantiated.
        throw new AssertionError();
    }

    /**
     * Returns the consecutive actions enabled by the "consecutive_action" feature, in the
     * order they should be shown.
     */
    private static ConsecutiveActionType[] getOrderedConsecutiveActions(Context context) {
        // Only variant 2 enables any step, and then only the avatar step. Any other value yields
        // an empty array.
        int variant = Features.getInstance(context).get("consecutive_action");

        if (variant == 2) {
            return new ConsecutiveActionType[]{ConsecutiveActionType.CHOOSE_INVITEE_AVATAR};
        }

        // By default, we should return an empty array telling no one should see Consecutive
        // Actions.
        return new ConsecutiveActionType[]{};
    }

    /**
     * @return The first consecutive action that should be shown if all the conditions
     * required to show it are satisfied.
     */
    private static ConsecutiveActionType getNextConsecutiveAction(Context context) {
        // Array order is the sequence. The first step not completed is returned even if its own
        // conditions fail, so every later step waits behind it.
        ConsecutiveActionType[] actions = getOrderedConsecutiveActions(context);
        for (ConsecutiveActionType action : actions) {
            if (action.isStepCompleted(context)) continue;

            return action;
        }

        return null;
    }

    /**
     * Checks to see if the current time lies beyond the default time delay interval from
     * when the last ConsecutiveAction was completed.
     *
     * @param context Context needed to access Shared Preferences.
     * @return True if the time onto the next consecutive action has been reached; false, otherwise.
     */
    private static boolean isTimeToShowAction(Context context) {
        long currentTimeInMillis = System.currentTimeMillis();
        long mostRecentActionTimestamp = context.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE)
                .getLong(MOST_RECENT_ACTION_KEY, PRE_INITIALIZED_TIME_VALUE);
        // Example: last completion at 1,000,000 ms makes 4,600,000 ms the threshold (1,000,000 +
        // 3,600,000). Only a strictly later time passes.
        long timeToShowNextAction = mostRecentActionTimestamp + DEFAULT_TIME_DELAY;
        // -1 means nothing has been completed since a reset or ever, so the action shows without
        // waiting.
        return mostRecentActionTimestamp == PRE_INITIALIZED_TIME_VALUE ||
                currentTimeInMillis > timeToShowNextAction;
    }

    /**
     * Each constant stores a completion count under its own key in life360Prefs. The stored keys
     * are these strings, so changing a string loses that step's saved progress.
     */
    private enum ConsecutiveActionType {
        CHOOSE_INVITEE_AVATAR("ConsecutiveActionType.CHOOSE_INVITEE_AVATAR"),
        SEND_WELCOME_MESSAGE("ConsecutiveActionType.SEND_WELCOME_MESSAGE"),
        REQUEST_CHECKIN("ConsecutiveActionType.REQUEST_CHECKIN");

        private final String mSharedPreferencesKey;

        ConsecutiveActionType(String sharedPreferencesKey) {
            mSharedPreferencesKey = sharedPreferencesKey;
        }

        private void completeStep(Context context) {
            // Only a count above zero matters to isStepCompleted. Repeated completions just keep
            // incrementing it.
            int currentCount = getNumberOfTimesCompleted(context);

            context.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putInt(mSharedPreferencesKey, currentCount + 1)
                    .apply();
        }

        private boolean isStepCompleted(Context context) {
            return getNumberOfTimesCompleted(context) > 0;
        }

        private int getNumberOfTimesCompleted(Context context) {
            return context.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE)
                .getInt(mSharedPreferencesKey, 0);
        }

        /**
         * Writes 0 rather than removing the key; getNumberOfTimesCompleted treats both the same.
         */
        private void resetStep(Context context) {
            context.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putInt(mSharedPreferencesKey, 0)
                    .apply();
        }
    }
}
