package com.miritec.android.shared.nudges;

import android.content.Context;
import android.graphics.Bitmap;

import com.miritec.android.core.models.gson.User;
import com.miritec.inapppurchase.R;
import com.miritec.utils360.Nudge;
import com.miritec.utils360.NudgeService;

@Deprecated
public abstract class BaseNudge extends Nudge {

    /**
     * Cap on NudgeService's overall trigger count. isAlive allows fewer than 7, like the per-nudge
     * display cap.
     */
    private static final int MAX_OVERALL_NUDGES = 7;

    public BaseNudge(Context context) {
        super(context);
    }

    @Override
    protected String getNotificationChannelId() {
        return "Location updates";
    }

    public abstract int getMaxDisplayCount();

    public abstract String getDeepLinkAction();

    public abstract String getDeepLinkActionCopy();

    @Override
    protected boolean onTrigger() {
        return false;
    }

    @Override
    protected Bitmap getLargeIcon() {
        return null;
    }

    @Override
    protected int getSmallIcon() {
        return R.drawable.status_bar_checkin;
    }

    @Override
    public boolean isAlive() {
        // All three must hold: the user is authenticated, the overall count is below
        // MAX_OVERALL_NUDGES, and this nudge has been shown fewer than getMaxDisplayCount times.
        return User.isAuthenticated(getContext()) &&
            NudgeService.getTriggerCount(getContext()) < MAX_OVERALL_NUDGES &&
            getDisplayCount() < getMaxDisplayCount();
    }

    @Override
    public boolean isActive(long now) {
        // The gap must strictly exceed NudgeTimer.getMinInterval, 55 minutes while debug intervals
        // are off.
        return (now - NudgeTimer.getMinInterval(getContext())) > NudgeService.getLastTriggerTime(
            getContext());
    }
}
