/*
 * Reminds a user who is alone in the active circle to invite others, and opens the account screen
 * for that circle when tapped. The BaseNudge gates run first. isAlive then requires at most one
 * member, and isActive adds shouldTrigger, which needs exactly one member and a member account at
 * least 55 minutes old. Up to six showings each get their own text by display count. A successful
 * base trigger is logged as noinvites with the 1-based showing number.
 */
package com.miritec.android.ui.nudges;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.ui.account.AccountIntentFactory;
import com.miritec.android.utils.ActivityTracker;
import com.miritec.android.utils.Analytics;

/**
 * Displays reminders about inviting members to the circle.
 */
public class InviteNudge extends BaseNudge {

    public InviteNudge(Context context) {
        super(context);
    }

    @Override
    protected String getName() {
        return InviteNudge.class.getSimpleName();
    }

    @Override
    public NudgeCategory getCategory() {
        return NudgeCategory.ACTIVATION;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public int getMaxDisplayCount() {
        // Display counts 0 to 5 are allowed, and count 5 reaches the default text.
        return 6;
    }

    @Override
    public String getDeepLinkAction() {
        return getContext().getString(R.string.deeplink_addmember);
    }

    @Override
    public String getDeepLinkActionCopy() {
        return getContext().getString(R.string.invite_all_caps);
    }

    @Override
    public boolean isAlive() {
        if (super.isAlive()) {
            CircleStore circleStore = CircleStore.getInstance(getContext());
            Circle circle = circleStore.getActiveCircle();
            // A null circle keeps the nudge alive, but shouldTrigger requires a circle, so nothing
            // fires until one exists.
            if (circle == null || circle.getMemberCount() <= 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isActive(long millis) {
        // The && short-circuits, so the store lookups in shouldTrigger run only after the base
        // interval check passes.
        return super.isActive(millis)
                && shouldTrigger();
    }

    @Override
    protected int getColor() {
        final Context context = getContext();
        return context.getResources().getColor(R.color.grape_primary);
    }

    @Override
    protected String getTitleCopy() {
        final CircleStore circleStore = CircleStore.getInstance(getContext());
        final Circle circle = circleStore.getActiveCircle();
        // With no active circle, the title instead formats the current member's first name into a
        // string resource.
        if (circle != null) {
            return circle.getName();
        } else {
            final FamilyMember user = circleStore.getCurrentMember();
            return getContext().getString(R.string.nudge_invite_title_1, user.firstName);
        }
    }

    @Override
    protected String getTextCopy() {
        // We want to split the set of copy across each of our increasing invite attempts.
        final Context context = getContext();
        switch (getDisplayCount()) {
            case 0:
                return context.getString(R.string.nudge_invite_text_1);
            case 1:
                return context.getString(R.string.nudge_invite_text_2);
            case 2:
                return context.getString(R.string.nudge_invite_text_3);
            case 3:
                return context.getString(R.string.nudge_invite_text_4);
            case 4:
                return context.getString(R.string.nudge_invite_text_5);
            default:
                return context.getString(R.string.nudge_invite_text_6);
        }
    }

    @Override
    protected PendingIntent getPendingIntent() {
        final CircleStore circleStore = CircleStore.getInstance(getContext());
        final String circleId = circleStore.getActiveCircleId();
        final Intent intent = AccountIntentFactory.createIntent(getContext(), circleId);
        // Display count 0 is tracked as showing 1, matching the value logged in onTrigger.
        ActivityTracker.addTrackingExtras(intent, "push-client-open", "noinvites",
                getDisplayCount() + 1);
        // The class name as category keeps this intent distinct from other nudges' intents that
        // also use request code 0.
        intent.addCategory(getName());
        final PendingIntent pending = PendingIntent.getActivity(getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pending;
    }

    @Override
    protected boolean onTrigger() {
        boolean result = super.onTrigger();
        if (result) {
            Analytics.logEvent("push-client-receive", "type", "noinvites",
                    "count", getDisplayCount() + 1);
        }
        return result;
    }

    /**
     * Requires exactly one member, which is stricter than isAlive's at most one. It compares the
     * wall clock, not the millis argument, with createdAt seconds converted to milliseconds plus
     * 55 minutes. For example, createdAt 600 gives 600,000 + 3,300,000 = 3,900,000 ms.
     */
    private boolean shouldTrigger() {
        final CircleStore circleStore = CircleStore.getInstance(getContext());
        final Circle circle = circleStore.getActiveCircle();
        final FamilyMember user = circleStore.getCurrentMember();
        return (circle != null &&
                circle.getMemberCount() == 1 &&
                user != null &&
                System.currentTimeMillis() >= (user.createdAt * 1000L) + NudgeTimer.getMinInterval(getContext()));
    }
}
