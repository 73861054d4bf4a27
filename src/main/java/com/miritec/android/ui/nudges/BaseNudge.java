package com.miritec.android.ui.nudges;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.managers.CacheManager;
import com.miritec.android.models.PushNotificationType;
import com.miritec.android.models.gson.Notification;
import com.miritec.android.models.gson.User;
import com.miritec.utils360.NudgeService;
import com.miritec.utils360.Nudge;

/**
 * A nudge with textual and deep link support.
 */
public abstract class BaseNudge extends Nudge {

    /**
     * Upper bound on nudges sent overall, shared by every subclass.
     */
    private static final int MAX_OVERALL_NUDGES = 7;

    /**
     * Create a nudge.
     *
     * @param context
     *            the application context
     */
    public BaseNudge(Context context) {
        super(context);
    }

    /**
     * Retrieves the designated deep link action.
     *
     * @return the deep link action
     */
    public abstract String getDeepLinkAction();

    /**
     * Retrieves a caption for the designated deep link action.
     *
     * @return the deep link action caption
     */
    public abstract String getDeepLinkActionCopy();

    /**
     * Retrieves the maximum number of times the nudge should be shown.
     *
     * @return the maximum number of times to show the nudge
     */
    public abstract int getMaxDisplayCount();

    @Override
    public boolean isAlive() {
        // Dead if the user isn't authenticated.
        if (!User.isAuthenticated(getContext())) {
            return false;
        }

        // Dead if we've sent too many nudges.
        final long nudgeCount = NudgeService.getNudgeCount(getContext());
        // Greater or equal, so a count of exactly 7 stops any further nudge.
        if (nudgeCount >= MAX_OVERALL_NUDGES) {
            return false;
        }

        // Dead if we've already reached the maximum display count.
        final int displayCount = getDisplayCount();
        if (displayCount >= getMaxDisplayCount()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isActive(long millis) {
        // A nudge is not active until a minimum interval has elapsed since
        // the last nudge.
        final long lastNudgeTime = NudgeService.getLastNudgeTime(getContext());
        final long minInterval = NudgeTimer.getMinInterval(getContext());
        // Active only once more than the minimum interval (55 minutes) has passed since the last
        // nudge; last nudge at 10:00 means inactive up to and including 10:55.
        if (millis - minInterval <= lastNudgeTime) {
            return false;
        }

        return true;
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
    protected boolean onTrigger() {
        final CircleStore circleStore = CircleStore.getInstance(getContext());
        final String circleId = circleStore.getActiveCircleId();
        final String text = getTextCopy();
        final String action = getDeepLinkAction();
        final String actionCopy = getDeepLinkActionCopy();
        // All four strings must be non-empty or nothing is queued and false is returned;
        // subclasses skip their analytics on false. The title is not checked.
        if (TextUtils.isEmpty(circleId) || TextUtils.isEmpty(text)
                || TextUtils.isEmpty(action) || TextUtils.isEmpty(actionCopy)) {
            return false;
        }

        // Build a nudge notification and hand it to the cache manager.
        final Notification n = new Notification.Builder().setCircle(circleId)
                    .setType(PushNotificationType.TYPE_NUDGE).setExtraMessage(text)
                    .setExtraDeepLinkAction(action, actionCopy).build();
        final CacheManager cacheManager = CacheManager.getInstance(getContext());
        cacheManager.addNotification(n);

        return true;
    }
}
