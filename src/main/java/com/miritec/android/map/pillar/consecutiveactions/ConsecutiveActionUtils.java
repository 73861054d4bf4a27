package com.miritec.android.map.pillar.consecutiveactions;

import android.content.Context;
import android.content.SharedPreferences;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Circles;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Features;

import java.util.concurrent.TimeUnit;

/**
 * Tracks the consecutive steps in "life360Prefs": a completion count per step, plus the time of
 * the last completed action.
 */
public class ConsecutiveActionUtils {

    private static final String MOST_RECENT_ACTION_KEY = "ConsecutiveActionUtils.MOST_RECENT_ACTION";
    /**
     * Marks that no action has been completed yet; isTimeToShowAction then treats the delay as
     * already passed.
     */
    private static final long PRE_INITIALIZED_TIME_VALUE = -1l;
    /**
     * 1 hour, that is 3,600,000 ms.
     */
    private static final long DEFAULT_TIME_DELAY = TimeUnit.HOURS.toMillis(1);

    /**
     * The set of possible consecutive actions.
     */
    private enum ConsecutiveActionType {
        CHOOSE_INVITEE_AVATAR("ConsecutiveActionType.CHOOSE_INVITEE_AVATAR"),
        SEND_WELCOME_MESSAGE("ConsecutiveActionType.SEND_WELCOME_MESSAGE"),
        REQUEST_CHECKIN("ConsecutiveActionType.REQUEST_CHECKIN");

        private final String mSharedPreferencesKey;

        ConsecutiveActionType(String key) {
            mSharedPreferencesKey = key;
        }

        /**
         * Only whether the count is above zero is ever read, through isStepCompleted.
         */
        private void completeStep(Context context) {
            int previousCompletion = getNumberOfTimesCompleted(context);
            context.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE)
                    .edit().putInt(mSharedPreferencesKey, (previousCompletion + 1)).apply();
        }

        private boolean isStepCompleted(Context context) {
            return getNumberOfTimesCompleted(context) > 0;
        }

        private int getNumberOfTimesCompleted(Context context) {
            SharedPreferences prefs = context.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE);
            return prefs.getInt(mSharedPreferencesKey, 0);
        }

        private void resetStep(Context context) {
            SharedPreferences prefs = context.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE);
            prefs.edit().putInt(mSharedPreferencesKey, 0).apply();
        }
    }

    /**
     * True only when this step is next, the delay has passed, and the user has exactly one circle
     * with at least two members. No joined member other than the current user may appear before
     * the first invitee without an avatar.
     */
    public static boolean shouldShowInviteeAvatarStep(Context context) {
        if (!shouldDisplayConsecutiveAction(context, ConsecutiveActionType.CHOOSE_INVITEE_AVATAR)) {
            return false;
        }

        Circles circles = CirclesManager.getInstance(context).getCircles();
        if (circles == null || circles.size() == 0)
            return false;

        if (circles.size() > 1)
            return false;

        Circle currentCircle = circles.get(0);
        if (currentCircle == null || currentCircle.getFamilyMembers() == null) {
            return false;
        }

        // A single member can only be the user, so there is nobody to prompt about.
        if (currentCircle.getFamilyMembers().size() <= 1)
            return false;

        boolean oneInviteeWithoutAvatar = false;
        // The loop stops at the first invitee without an avatar, so members after it are not
        // checked.
        for (FamilyMember member : currentCircle.getFamilyMembers()) {
            if (member.getState() == FamilyMember.State.INVITED) {
                if (member.avatar == null) {
                    oneInviteeWithoutAvatar = true;
                    break;
                }
            } else if (!member.isCurrentUser(context)) {
                return false;
            }
        }

        // Nobody needs a photo, so the step is marked done without setting the time. The next step
        // is then not delayed, and this query writes prefs as a side effect.
        if (!oneInviteeWithoutAvatar) {
            skipConsecutiveAction(context, ConsecutiveActionType.CHOOSE_INVITEE_AVATAR);
            return false;
        }
        return true;
    }

    public static void completeInviteeAvatarStep(Context context) {
        completeConsecutiveAction(context, ConsecutiveActionType.CHOOSE_INVITEE_AVATAR);
    }

    /**
     * The circle rules match the avatar step, but every member other than the current user must be
     * invited, with no avatar condition.
     */
    public static boolean shouldShowWelcomeMessageStep(Context context) {
        if (!shouldDisplayConsecutiveAction(context, ConsecutiveActionType.SEND_WELCOME_MESSAGE)) {
            return false;
        }

        Circles circles = CirclesManager.getInstance(context).getCircles();
        if (circles == null || circles.size() == 0)
            return false;

        if (circles.size() > 1)
            return false;

        Circle currentCircle = circles.get(0);
        if (currentCircle == null || currentCircle.getFamilyMembers() == null) {
            return false;
        }

        if (currentCircle.getFamilyMembers().size() <= 1)
            return false;

        for (FamilyMember member : currentCircle.getFamilyMembers()) {
            if (member.getState() != FamilyMember.State.INVITED && !member.isCurrentUser(context)) {
                return false;
            }
        }

        return true;
    }

    public static void completeWelcomeMessageStep(Context context) {
        completeConsecutiveAction(context, ConsecutiveActionType.SEND_WELCOME_MESSAGE);
    }

    private static boolean shouldDisplayConsecutiveAction(Context context, ConsecutiveActionType expectedAction) {
        ConsecutiveActionType actionToShow = getNextConsecutiveAction(context);

        // Both checks are needed: the requested step must be the first incomplete one and the hour
        // must have passed.
        return actionToShow != null && expectedAction == actionToShow && isTimeToShowAction(context);
    }

    private static void completeConsecutiveAction(Context context, ConsecutiveActionType consecutiveActionType) {
        consecutiveActionType.completeStep(context);
        long currentTime = System.currentTimeMillis();
        // Stamping the time here is what spaces the following step an hour later.
        context.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE)
                .edit().putLong(MOST_RECENT_ACTION_KEY, currentTime).apply();
    }

    /**
     * Marks a consecutive action as completed, but doesn't update the time delay.
     */
    private static void skipConsecutiveAction(Context context, ConsecutiveActionType consecutiveActionType) {
        consecutiveActionType.completeStep(context);
    }

    /**
     * Restores all values in shared prefs to their initialized status.
     */
    public static void resetConsecutiveActions(Context context) {
        // Only the steps in the current feature ordering are reset; other steps keep their counts.
        ConsecutiveActionType[] actions = getOrderedConsecutiveActions(context);
        for (ConsecutiveActionType action : actions) {
            action.resetStep(context);
        }
        // -1 lets the next step show at once instead of waiting an hour.
        context.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE)
                .edit().putLong(MOST_RECENT_ACTION_KEY, PRE_INITIALIZED_TIME_VALUE).apply();
    }

    /**
     * This is a utility class and should be accessed statically
     * through the public methods
     **/
    private ConsecutiveActionUtils() {
        throw new AssertionError();
    }

    /**
     * We want to ensure that the ConsecutiveActions are shown in the correct order.
     * To do this, we maintain an array of ConsecutiveActionType, where the
     * actions are guaranteed to be in the correct order.
     */
    private static ConsecutiveActionType[] getOrderedConsecutiveActions(Context context) {
        // A value of 2 enables the invitee-avatar step only; any other value yields no steps, so
        // nothing is ever shown.
        int consecutiveActionValue = Features.get(context, "consecutive_action");
        switch (consecutiveActionValue) {
            case 2:
                return new ConsecutiveActionType[]{ConsecutiveActionType.CHOOSE_INVITEE_AVATAR};
        }
        return new ConsecutiveActionType[]{};
    }

    /**
     * Method for retrieving the next consecutive action that should be shown.
     *
     * @return The next consecutive action that should be shown, or null if all the actions
     * are complete
     */
    private static ConsecutiveActionType getNextConsecutiveAction(Context context) {
        // Returns the first step in order whose count is 0, or null when every step is done or the
        // list is empty.
        ConsecutiveActionType[] actions = getOrderedConsecutiveActions(context);
        for (ConsecutiveActionType action : actions) {
            if (!action.isStepCompleted(context)) {
                return action;
            }
        }
        return null;
    }

    /**
     * Consecutive actions are spaced 1 hour apart. The time of the most recent
     * action is stored in shared prefs.
     *
     * @return True if at least 1 hour has passed since last action
     * was presented, False otherwise
     */
    private static boolean isTimeToShowAction(Context context) {
        long now = System.currentTimeMillis();
        long timeMostRecentActionWasCompleted = context.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE)
                .getLong(MOST_RECENT_ACTION_KEY, PRE_INITIALIZED_TIME_VALUE);
        // For example, completing at 10,000 ms gives a threshold of 3,610,000 ms. The comparison
        // is strict, so showing needs a time after that.
        long timeThreshold = timeMostRecentActionWasCompleted + DEFAULT_TIME_DELAY;

        // If timeMostRecentActionWasCompleted is PRE_INITIALIZED_TIME_VALUE (-1), then the user
        // hasn't completed a consecutive action, so we can just return true
        return timeMostRecentActionWasCompleted == PRE_INITIALIZED_TIME_VALUE || now > timeThreshold;
    }
}
