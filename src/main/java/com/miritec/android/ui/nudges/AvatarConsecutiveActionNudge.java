/*
 * Suggests adding photos for circle members while the user waits for them to join, and opens the
 * invitee avatar list when tapped. It extends Nudge directly rather than BaseNudge, so the
 * authentication, overall-count, display-limit and interval gates do not apply. isAlive looks only
 * at the user's circles, and isActive defers entirely to ConsecutiveActionUtils.
 */
package com.miritec.android.ui.nudges;

import android.app.PendingIntent;
import android.content.Context;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.models.gson.Circles;
import com.miritec.android.ui.InviteeAvatarListActivity;
import com.miritec.android.ui.map.pillar.consecutiveactions.ConsecutiveActionUtils;
import com.miritec.utils360.Nudge;

/**
 * Suggests adding photos for circle members while waiting for them to join.
 */
public class AvatarConsecutiveActionNudge extends Nudge {

    public AvatarConsecutiveActionNudge(Context context) {
        super(context);
    }

    @Override
    protected String getName() {
        return AvatarConsecutiveActionNudge.class.getSimpleName();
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
    public boolean isAlive() {
        CircleStore circleStore = CircleStore.getInstance(getContext());
        Circles circles = circleStore.getCircles();
        // && binds tighter than ||. The nudge is alive with no circle list, an empty list, or
        // exactly one circle that is not activated. Two or more circles, or a single activated
        // circle, end it.
        if (circles == null || circles.size() == 0 || circles.size() == 1 && !circles.get(0).isActivated()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isActive(long millis) {
        // The millis argument is ignored; when to show is left wholly to ConsecutiveActionUtils.
        return ConsecutiveActionUtils.shouldShowInviteeAvatarStep(getContext());
    }

    @Override
    protected int getSmallIcon() {
        return R.drawable.status_bar_checkin;
    }

    @Override
    protected int getColor() {
        final Context context = getContext();
        return context.getResources().getColor(R.color.grape_primary);
    }

    @Override
    protected String getTitleCopy() {
        return getContext().getResources().getString(R.string.while_you_wait_for_others_to_join_ellipsis);
    }

    @Override
    protected String getTextCopy() {
        return getContext().getResources().getString(R.string.add_photos_for_circle_members);
    }

    @Override
    protected PendingIntent getPendingIntent() {
        return InviteeAvatarListActivity.createPendingIntent(getContext());
    }
}
