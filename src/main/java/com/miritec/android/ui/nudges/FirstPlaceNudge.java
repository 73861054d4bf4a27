/*
 * Reminds the user to add a first place to the active circle and opens the add-place map when
 * tapped. On top of the BaseNudge gates, it stays alive while the circle has no places and fires
 * only once the member account is at least 55 minutes old. It allows up to three showings, and the
 * title and text each step through three variants by display count. onTrigger logs a receive event
 * tagged noplaces after a successful base trigger.
 */
package com.miritec.android.ui.nudges;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.ui.places.AddPlaceMapLauncher;
import com.miritec.android.utils.ActivityTracker;
import com.miritec.android.utils.Analytics;

/**
 * Displays reminders to add places.
 */
public class FirstPlaceNudge extends BaseNudge {

    public FirstPlaceNudge(Context context) {
        super(context);
    }

    @Override
    protected String getName() {
        return FirstPlaceNudge.class.getSimpleName();
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public int getMaxDisplayCount() {
        // With BaseNudge.isAlive this allows display counts 0, 1 and 2, so the default branches in
        // the copy switches serve only count 2.
        return 3;
    }

    @Override
    public String getDeepLinkAction() {
        return getContext().getString(R.string.deeplink_addplacemap);
    }

    @Override
    public String getDeepLinkActionCopy() {
        return getContext().getString(R.string.add_place_all_caps);
    }

    @Override
    public NudgeCategory getCategory() {
        return NudgeCategory.RETENTION;
    }

    @Override
    public boolean isAlive() {
        if (super.isAlive()) {
            CircleStore circleStore = CircleStore.getInstance(getContext());
            Circle circle = circleStore.getActiveCircle();
            // A missing circle keeps the nudge alive, but isActive then returns false, so nothing
            // is posted until a circle exists.
            if (circle == null || circle.getPlaces().size() < 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isActive(long millis) {
        if (super.isActive(millis)) {
            CircleStore circleStore = CircleStore.getInstance(getContext());
            Circle circle = circleStore.getActiveCircle();
            FamilyMember user = circleStore.getCurrentMember();
            // Compares the wall clock, not millis, with the member's createdAt seconds converted
            // to milliseconds plus 55 minutes. For example, a member created at second 0 becomes
            // eligible from 3,300,000 ms.
            if (circle != null && user != null && circle.getPlaces().size() == 0 &&
                    System.currentTimeMillis() >= (user.createdAt * 1000L) + NudgeTimer.getMinInterval(getContext())) {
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
        final Context context = getContext();
        switch (getDisplayCount()) {
            case 0:
                return context.getString(R.string.nudge_firstplace_title_1);
            case 1:
                return context.getString(R.string.nudge_firstplace_title_2);
            default:
                return context.getString(R.string.nudge_firstplace_title_3);
        }
    }

    @Override
    protected String getTextCopy() {
        final Context context = getContext();
        switch (getDisplayCount()) {
            case 0:
                return context.getString(R.string.nudge_firstplace_text_1);
            case 1:
                return context.getString(R.string.nudge_firstplace_text_2);
            default:
                return context.getString(R.string.nudge_firstplace_text_3);
        }
    }

    @Override
    protected PendingIntent getPendingIntent() {
        final CircleStore circleStore = CircleStore.getInstance(getContext());
        final String circleId = circleStore.getActiveCircleId();
        final Intent intent = AddPlaceMapLauncher.createIntent(getContext(), circleId);
        // Display count 0 is tracked as showing 1, the same number onTrigger logs.
        ActivityTracker.addTrackingExtras(intent, "push-client-open", "noplaces",
                getDisplayCount() + 1);
        intent.addCategory(getName());
        // Request code 0 is shared with the other nudges. The category added above keeps this
        // intent from matching theirs, and FLAG_UPDATE_CURRENT refreshes the extras of its own
        // pending intent.
        final PendingIntent pending = PendingIntent.getActivity(getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pending;
    }

    @Override
    protected boolean onTrigger() {
        // Only a successful base trigger is logged, which needs a non-empty circle id, text and
        // both deep link strings.
        boolean result = super.onTrigger();
        if (result) {
            Analytics.logEvent("push-client-receive", "type", "noplaces",
                    "count", getDisplayCount() + 1);
        }
        return result;
    }
}
