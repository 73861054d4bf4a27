/*
 * Draws a notification badge for one circle id: each draw adds the count from CacheManager to the
 * unread count from MessageStore and hands the sum to BadgeRenderer, marked as active when the id
 * matches the active circle in CircleStore. Nothing is drawn until setCircleToListen gives a
 * non-empty id.
 */
package com.miritec.android.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.miritec.android.data.CircleStore;
import com.miritec.android.managers.CacheManager;
import com.miritec.android.messaging.MessageStore;
import com.miritec.android.utils.BadgeRenderer;
import com.miritec.android.utils.DensityUtils;

/**
 * Counter for a circle that indicates how many notifications there are
 */
public class SpinnerNotificationCountDrawable extends Drawable {

    private final Context mContext;
    private String mCircleId;
    private final Resources mResources;

    public SpinnerNotificationCountDrawable(Context context) {
        mContext = context;
        mResources = mContext.getResources();
    }

    @Override
    public int getIntrinsicWidth() {
        return BadgeRenderer.getWidth(mResources);
    }

    @Override
    public int getIntrinsicHeight() {
        return BadgeRenderer.getHeight(mResources);
    }

    @Override
    public void draw(Canvas canvas) {
        if(!TextUtils.isEmpty(mCircleId)) {
            Rect b = getBounds();
            int width = b.right - b.left;
            int height = b.bottom - b.top;
            CacheManager cacheStore = CacheManager.getInstance(mContext);
            MessageStore messageStore = MessageStore.getInstance(mContext);
            int notificationCount = cacheStore.getCount(mCircleId) + messageStore.getUnreadCount(mCircleId);
            // The badge centre is half the bounds' width and height, so bounds of 40×24 give (20,
            // 12).
            BadgeRenderer.draw(canvas, mResources, notificationCount, width / 2, height / 2,
                               mCircleId.equals(CircleStore.getInstance(mContext).getActiveCircleId()), false);
        }
    }

    /**
     * Alpha and color filters are ignored; the badge looks the way BadgeRenderer draws it.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // 0 equals PixelFormat.UNKNOWN.
        return 0;
    }

    /**
     * Sets circle to show counters for
     * @param circleId id of the circle
     */
    public void setCircleToListen(String circleId) {
        DensityUtils.ensureMainThread();
        // Nothing is invalidated here, so the new id shows on the next draw.
        mCircleId = circleId;
    }
}
