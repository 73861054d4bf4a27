/*
 * Badge drawable showing the cached unread message count for one circle, drawn by CircleDrawUtils
 * at badge size. It is highlighted when that circle is the active one, and it draws nothing until
 * setCircleToListen gives it a circle id.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.messaging.data.MessagingHelper;
import com.miritec.android.shared.utils.CircleDrawUtils;
import com.miritec.android.shared.utils.DisplayUtils;

public class SpinnerNotificationCountDrawable extends Drawable {

    private final Context mContext;
    private final Resources mResources;
    private String mCircleId;

    public SpinnerNotificationCountDrawable (Context context) {
        mContext = context;
        mResources = mContext.getResources();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN; alpha and colour filters are ignored because both setters do
        // nothing.
        return 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return CircleDrawUtils.getBadgeWidth(mResources);
    }

    @Override
    public int getIntrinsicHeight() {
        return CircleDrawUtils.getBadgeHeight(mResources);
    }


    @Override
    public void draw(Canvas canvas) {

        // Nothing is drawn while no circle is set, or when the id is empty.
        if (TextUtils.isEmpty(mCircleId))
            return;

        Rect bounds = getBounds();
        // Half the bounds' width and height give the badge centre relative to the bounds, not to
        // the canvas.
        int sideLength = bounds.right - bounds.left;
        int radiusY = bounds.bottom - bounds.top;

        int unreadMessageCount = MessagingHelper.getInstance(mContext).getCachedUnreadCount(mCircleId);
        // Reads the cached count instead of querying, so each draw shows the count as last cached.
        CircleDrawUtils.drawBadge(canvas, mResources, unreadMessageCount, sideLength/2, radiusY/2, mCircleId.equals(CirclesManager.getInstance(mContext).getActiveCircleId()), false);
    }

    public void setCircleToListen(String circleId) {
        // The id is read in draw() on the main thread, so it may only be changed there.
        DisplayUtils.checkMainThread();

        mCircleId = circleId;
    }
}
