/*
 * Posts a reminder for a circle whose members have been invited but which is not yet activated,
 * and opens the circle screen when tapped. isAlive and isActive first run the BaseNudge gates:
 * authentication, the overall limit of seven nudges, this nudge's own limit of six showings, and
 * 55 minutes since the last nudge. They then add circle checks read from CircleStore. The title
 * depends on the pending invite count and the text on getDisplayCount. onTrigger logs an analytics
 * receive event only when the base trigger succeeded.
 */
package com.miritec.android.ui.nudges;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.ui.family.CircleIntentFactory;
import com.miritec.android.utils.ActivityTracker;
import com.miritec.android.utils.Analytics;

import java.util.List;

/**
 * Displays reminders to activate a circle that still has pending invites.
 */
public class ActivateNudge extends BaseNudge {

    public ActivateNudge(Context context) {
        super(context);
    }

    @Override
    protected String getName() {
        return ActivateNudge.class.getSimpleName();
    }

    @Override
    public NudgeCategory getCategory() {
        return NudgeCategory.ACTIVATION;
    }

    @Override
    public int getPriority() {
        // Returns 1, against 0 for InviteNudge and FirstPlaceNudge; which value wins is decided
        // outside this class.
        return 1;
    }

    @Override
    public int getMaxDisplayCount() {
        // With BaseNudge.isAlive the nudge dies once getDisplayCount reaches 6, so getTextCopy
        // only ever sees display counts 0 to 5.
        return 6;
    }

    @Override
    public String getDeepLinkAction() {
        return getContext().getString(R.string.deeplink_multiplependinginvites);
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
            // An activated circle ends this nudge. A missing circle keeps it alive, but isActive
            // then returns false, so nothing is posted.
            if (circle != null && circle.isActivated()) return false;
            return true;
        }
        return false;
    }

    @Override
    public boolean isActive(long millis) {
        if (super.isActive(millis)) {
            CircleStore circleStore = CircleStore.getInstance(getContext());
            Circle circle = circleStore.getActiveCircle();
            FamilyMember user = circleStore.getCurrentMember();
            long now = System.currentTimeMillis();
            // All of these must hold: at least two members, the circle not activated, and both the
            // latest invite and the member's creation at least 55 minutes in the past. createdAt
            // is in seconds, hence the * 1000L. For example, createdAt 1000 gives 1,000,000 ms, so
            // now must reach 4,300,000 ms. These checks use the wall clock rather than the millis
            // argument passed to the base check.
            if (circle != null && circle.getMemberCount() >= 2 && !circle.isActivated() &&
                    user != null && now >= circle.mostRecentInviteTimeMillis() + NudgeTimer.getMinInterval(getContext())
                    && now >= (user.createdAt * 1000L) + NudgeTimer.getMinInterval(getContext())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getColor() {
        final Context context = getContext();
        return context.getResources().getColor(R.color.grape_primary);
    }

    @Override
    protected String getTitleCopy() {
        final CircleStore store = CircleStore.getInstance(getContext());
        final Circle circle = store.getActiveCircle();
        final int pendingCount = circle != null ? circle.getPendingCount() : 0;
        // Returns null when no invites are pending or there is no circle. Otherwise the count
        // picks the plural form and also fills the format argument, so 3 pending gives the plural
        // text with 3 in it.
        return pendingCount < 1
                ? null
                : getContext().getResources().getQuantityString(R.plurals.nudge_activate_title_1, pendingCount, pendingCount);
    }

    @Override
    protected String getTextCopy() {
        final Context context = getContext();
        switch (getDisplayCount()) {
            case 0:
                // Figure out the name of the first invitee to make the copy more personal. If an invitee
                // isn't available simply show generic copy.
                final CircleStore circleStore = CircleStore.getInstance(getContext());
                final Circle circle = circleStore.getActiveCircle();
                // Only the member at index 1 is checked, not any later member. A list of fewer
                // than two members yields null and the generic text.
                final List<FamilyMember> family = circle.getFamilyMembers();
                final FamilyMember invitee = family.size() >= 2 ? family.get(1) : null;
                if (invitee != null && invitee.getState() == FamilyMember.State.INVITED &&
                        !TextUtils.isEmpty(invitee.firstName)) {
                    return context.getString(R.string.nudge_activate_text_1, invitee.firstName);
                }
                return context.getString(R.string.nudge_activate_text_2);
            case 1:
                return context.getString(R.string.nudge_activate_text_2);
            case 2:
                return context.getString(R.string.nudge_activate_text_3);
            case 3:
                return context.getString(R.string.nudge_activate_text_4);
            case 4:
                return context.getString(R.string.nudge_activate_text_5);
            // Display count 5, the last one getMaxDisplayCount allows, lands here.
            default:
                return context.getString(R.string.nudge_activate_text_6);
        }
    }

    @Override
    protected PendingIntent getPendingIntent() {
        final CircleStore circleStore = CircleStore.getInstance(getContext());
        final String circleId = circleStore.getActiveCircleId();
        final Intent intent = CircleIntentFactory.createIntent(getContext(), circleId);
        // Tags the open with the 1-based showing number, so display count 0 is tracked as 1,
        // matching the count logged in onTrigger.
        ActivityTracker.addTrackingExtras(intent, "push-client-open", "notactivated",
                getDisplayCount() + 1);
        // The category is part of intent matching, so it keeps this intent distinct from other
        // nudges' intents that also use request code 0. FLAG_UPDATE_CURRENT then only replaces the
        // extras of this nudge's own pending intent.
        intent.addCategory(getName());
        final PendingIntent pending = PendingIntent.getActivity(getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pending;
    }

    @Override
    protected boolean onTrigger() {
        // The base trigger returns false when the circle id, text, deep link action or its caption
        // is empty, and no event is logged in that case.
        boolean result = super.onTrigger();
        if (result) {
            Analytics.logEvent("push-client-receive", "type", "notactivated",
                    "count", getDisplayCount() + 1);
        }
        return result;
    }
}
