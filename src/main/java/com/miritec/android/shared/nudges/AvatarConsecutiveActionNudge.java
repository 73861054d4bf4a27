/*
 * Prompts the user to add photos for circle members while waiting for others to join. It extends
 * Nudge directly, so isAlive and isActive replace the base checks outright. It lives only while
 * the user has no circles or exactly one unactivated circle. It shows whenever the
 * consecutive-action helper says the invitee avatar step is due, and a tap opens the invitee
 * avatar list.
 */
package com.miritec.android.shared.nudges;

import android.app.PendingIntent;
import android.content.Context;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circles;
import com.miritec.android.map.pillar.consecutiveactions.ConsecutiveActionUtils;
import com.miritec.android.shared.ui.InviteeAvatarListActivity;
import com.miritec.utils360.Nudge;

/**
 * Nudge to add photos for circle members, active while the consecutive actions call for the
 * invitee avatar step.
 */
public class AvatarConsecutiveActionNudge extends Nudge
{
    public AvatarConsecutiveActionNudge(Context context)
	{
        super(context);
    }

    @Override
    protected String getName() {
        return AvatarConsecutiveActionNudge.class.getSimpleName();
    }

    @Override
    public Nudge.Category getCategory()
	{
        return Nudge.Category.ACTIVATION;
    }

    @Override
    public int getPriority()
	{
        return 0;
    }

	@Override
	public boolean isAlive()
	{
		CirclesManager circleManager = CirclesManager.getInstance(getContext());
        // Because && binds tighter than ||, the test below reads: null, or empty, or (one circle
        // and not activated); two or more circles always end it, whatever their state.
        Circles circles = circleManager.getCircles();

        // Alive while the user has no circles, or a single circle that isn't activated
		return (circles == null || circles.size() == 0 || circles.size() == 1 && !circles.get(0).isActivated());
	}

	@Override
    public boolean isActive(long now)
	{
        // The now argument is ignored and no base check is applied, so timing rests on the helper
        // alone.
        return ConsecutiveActionUtils.shouldShowInviteeAvatarStep(getContext());
	}

    @Override
    protected int getSmallIcon () {
        return R.drawable.status_bar_checkin;
    }

    @Override
    protected int getColor() {
        return getContext().getResources().getColor(R.color.grape_primary);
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
    protected String getNotificationChannelId() {
        return "Location updates";
    }

    @Override
    protected PendingIntent getPendingIntent() {
        return InviteeAvatarListActivity.createPendingIntent(getContext());
    }

}
