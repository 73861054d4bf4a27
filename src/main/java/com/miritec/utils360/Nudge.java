package com.miritec.utils360;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.miritec.utils360.error_handling.Preconditions;

/*
 * Nudges allow an app to nudge users to take an action through a status bar notification.
 */
@Deprecated
public abstract class Nudge {

	public enum Category {

		ACTIVATION,
		RETENTION,
		PREMIUM,

		/*
		 * The category is invalid and should never be displayed. Use only to notify of an incorrect state
		 */
		INVALID;

	}

	private Context mContext;

	public Nudge(Context context) {
		mContext = context;
	}

	/*
	 * Convenience method to get the context
	 */
	protected Context getContext() {
		return mContext;
	}

	/**
	 * Counts only displays in the current session scope.
	 */
	protected int getDisplayCount() {
		return UsageTracker.getInstance(getContext()).getSessionDisplayCount(getDisplayTrackerId());
	}

	/**
	 * addNotification runs first, and onTrigger is always called too. The display is recorded when
	 * either one reports success.
	 */
	public boolean trigger() {

		boolean displayed = addNotification();	// add the notification to the status bar (returns false if not added)
		if (onTrigger() || displayed) {
			UsageTracker.getInstance(getContext()).recordDisplay(getDisplayTrackerId());	// record usage if notified
			return true;
		}

		return false;
	}

	/*
	 * Posts a status bar notification for the nudge. Returns false if any of the required data is missing.
	 */
	private boolean addNotification() {

		// fetch all of the data;
		int smallIcon = getSmallIcon();
		PendingIntent pendingIntent = getPendingIntent();
		String message = getTextCopy();
		String title = getTitleCopy();

		// Posting is skipped, returning false, when the icon id is not positive, the title or text
		// is empty, or the intent is null.
		Preconditions.checkNotNull(smallIcon);
		Preconditions.checkNotEmpty(title);
		Preconditions.checkNotEmpty(message);
		Preconditions.checkNotNull(pendingIntent);

		// do a basic sanity check
		if (smallIcon <= 0 || TextUtils.isEmpty(message) || TextUtils.isEmpty(title) || pendingIntent == null)
			return false;

		// add things to the status bar
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), getNotificationChannelId())
				.setOngoing(true)
				.setContentIntent(pendingIntent)
				.setContentTitle(title)
				.setContentText(message)
				.setSmallIcon(smallIcon)
				.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(message));

		// A color of 0 means no accent color. The default 0xffffffff is always applied unless a
		// subclass returns 0.
		int color = getColor();
		if (color != 0x0) {
			builder.setColor(color);
		}

		Bitmap largeIcon = getLargeIcon();
		if (largeIcon != null) {
			builder.setLargeIcon(largeIcon);
		}

		((NotificationManager) getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(NudgeService.class.getCanonicalName(), 1, builder.build());

		// Every nudge posts under the same tag and id 1, so each post replaces the previous nudge.
		return true;
	}

	protected boolean onTrigger() {
		// by default, do nothing
		return false;
	}

	/*
	 * Whether this nudge is still valid.
	 */
	public abstract boolean isAlive();

	/*
	 * The priority of this nudge relative to others.
	 */
	public abstract int getPriority();

	/**
	 * Determine when this nudge applies active behavior
	 * @param now System time in ms
	 * @return whether or not this is a valid time to display this nudge
	 */
	public abstract boolean isActive(long now);

	/*
	 * Fetches the category for a nudge
	 */
	public abstract Category getCategory();

	/*
	 * Used to track the display count internally
	 */
	protected abstract String getName();

	protected abstract int getSmallIcon();

	protected abstract PendingIntent getPendingIntent();

	protected abstract String getTextCopy();

	protected abstract String getTitleCopy();

	protected abstract String getNotificationChannelId();

	/**
	 * Nudges returning the same getName() share one display count.
	 */
	private String getDisplayTrackerId() {
		return Nudge.class.getCanonicalName() + "." + getName();
	}

	protected int getColor() {
		return 0xffffffff;
	}

	protected Bitmap getLargeIcon() {
		return null;
	}

}
