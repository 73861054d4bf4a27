/*
 * Draws the notification bell bitmap centered in the bounds. When a circle is active, it also
 * draws a count badge, using CacheManager's badge count for that circle, just right of center at
 * the bell's top edge. The positions are worked out on the first draw from that draw's bounds and
 * kept in static fields. Every instance shares them, and they are not recomputed when bounds
 * change. activeCircleChange asks for a redraw so the badge uses the newly active circle's count.
 */
package com.miritec.android.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.managers.CacheManager;
import com.miritec.android.utils.BadgeRenderer;
import com.miritec.android.utils.DensityUtils;

public class NotificationBellDrawable extends Drawable {

  final Resources mResources;
	final Context mContext;
	final Bitmap mBell;
	final CacheManager mNotificationCenterManager;
	final CircleStore mCirclesManager;

	/**
	 * -1 means not yet computed. Only mBellX is tested, and all four are set together.
	 */
	private static int mBellX = -1, mBellY = -1;
	private static int mBadgeX = -1, mBadgeY = -1;

  public NotificationBellDrawable(Context context) {
    DensityUtils.ensureInitialized();
    mResources = context.getResources();
    // The application context is kept, while resources and the stores come from the context that
    // was passed in.
    mContext = context.getApplicationContext();
    mBell = BitmapFactory.decodeResource(mResources, R.drawable.topbar_icon_notification);
    mNotificationCenterManager = CacheManager.getInstance(context);
    mCirclesManager = CircleStore.getInstance(context);
  }

	private void initializeSpacing(Canvas canvas, Rect b) {
		if (mBellX == -1) {
			int w = b.right - b.left;
			int h = b.bottom - b.top;
			// For example, 48x48 bounds and a 24x24 bell put the bell at (12, 12) and the badge at
			// (24 + 3 dp, 12).
			mBellX = (w - mBell.getWidth()) / 2;
			mBellY = (h - mBell.getHeight()) / 2;
			mBadgeX = (w / 2) + DensityUtils.dpToPx(mResources, 3);
			mBadgeY = (h / 2) - mBell.getHeight() / 2;
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return mBell.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBell.getHeight();
	}

	@Override
	public void draw(Canvas canvas) {
		if (mBellX == -1) {
			initializeSpacing(canvas, getBounds());
		}
		canvas.drawBitmap(mBell, mBellX, mBellY, null);
		String circleId = mCirclesManager.getActiveCircleId();
		if (!TextUtils.isEmpty(circleId)) {
			// The count is read on every draw, so invalidating the drawable is enough to show a
			// new count.
			BadgeRenderer.drawCountBadge(canvas, mResources, mNotificationCenterManager.getBadgeCount(circleId), mBadgeX, mBadgeY);
		}
	}
	
	public void activeCircleChange() {
		invalidateSelf();
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return 0;
	}
    
}
