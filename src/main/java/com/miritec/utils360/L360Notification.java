/*
 * Wraps a NotificationCompat builder with chainable setters that return this, filling in the app
 * title, status bar icon, brand color and ongoing flag at construction. Most setters write
 * straight to the builder; tag, id, sound flag and small icon resource are held in fields and read
 * only in send. Calling show builds the notification and posts it through the system
 * NotificationManager.
 */
package com.miritec.utils360;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

/**
 * Base helper class for creating notifications in Life360. Provides sane defaults and optional sound support.
 * Minimizes the notification building API to provide a consistent experience.
 */
public class L360Notification<T extends L360Notification> {

	/**
	 * Types of supported notifications for Life360.
	 */
	public enum Type {
		ONGOING,
		ACTION,
		ALERT,
		DEFAULT
	}

	/**
	 * Callback that can be attached to a notification.
	 */
	public interface Callback {
	}

	protected Context context;
	private Callback callback;

	protected final NotificationCompat.Builder builder;

	private String tag;
	private int notificationId;
	private String channelId;

	private boolean soundEnabled;
	private Type type;
	private int smallIconRes;
	private String subText;

	/**
	 * The builder is bound to channelId here, and applyDefaults runs last so later setter calls
	 * override its values.
	 */
	public L360Notification(Context context, String channelId) {
		this.context = context;
		this.channelId = channelId;
		this.builder = new NotificationCompat.Builder(context, channelId);
		applyDefaults();
	}

	/**
	 * Apply sane defaults for regular Life360 notifications that can be overridden by setters.
	 */
	protected void applyDefaults() {
		// Also reached from setType with DEFAULT, which resets title, icon, color and ongoing and
		// overwrites earlier setter calls.
		type = Type.DEFAULT;

		setTitle(context.getString(ResourceIds.StringResources.life360));
		builder.setSmallIcon(ResourceIds.DrawableResources.status_bar_checkin);
		builder.setColor(context.getResources().getColor(ResourceIds.ColorResources.grape_primary));

		setOngoing(true);
	}

	/**
	 * Set a pre-determined type for the notification
	 *
	 * @param type the type to apply
	 * @return this notification
	 */
	public L360Notification<T> setType(Type type) {
		this.type = type;

		// ACTION and ALERT only change the stored icon resource; ONGOING changes the sound,
		// auto-cancel and ongoing flags; any other value reapplies the defaults.
		switch (this.type) {
			case ACTION:
				setSmallIcon(ResourceIds.IdResources.action_alert);
				break;
			case ALERT:
				setSmallIcon(ResourceIds.IdResources.place_alert);
				break;
			case ONGOING:
				setSoundEnabled(false);
				setAutoCancel(true);
				setOngoing(false);
				break;
			default:
				applyDefaults();
				break;
		}

		return this;
	}

	public L360Notification<T> setTag(String tag) {
		this.tag = tag;
		return this;
	}
	public L360Notification<T> setNotificationId(int notificationId) {
		this.notificationId = notificationId;
		return this;
	}

	public L360Notification<T> setChannelId(String channelId) {
		this.channelId = channelId;

		// The builder was created with the constructor's channel, so it must be updated along with
		// the field for the new channel to take effect.
		builder.setChannelId(channelId);

		return this;
	}

	public L360Notification<T> setColor(int color) {
		builder.setColor(color);
		return this;
	}
	public L360Notification<T> setOngoing(boolean ongoing) {
		builder.setOngoing(ongoing);
		return this;
	}
	public L360Notification<T> setContentIntent(PendingIntent intent) {
		builder.setContentIntent(intent);
		return this;
	}
	public L360Notification<T> setDeleteIntent(PendingIntent intent) {
		builder.setDeleteIntent(intent);
		return this;
	}
	public L360Notification<T> setTitle(CharSequence title) {
		// A null title is ignored, leaving the default app name in place.
		if (title != null)
			builder.setContentTitle(title);

		return this;
	}
	public L360Notification<T> setBigText(CharSequence bigContent) {
		// The same text fills the collapsed line and the expanded body; a later setStyle call
		// replaces this style.
		builder.setContentText(bigContent)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(bigContent));
		return this;
	}

	public L360Notification<T> setStyle(NotificationCompat.Style style) {
		builder.setStyle(style);
		return this;
	}

	public L360Notification<T> setLargeIcon(Bitmap bitmap) {
		builder.setLargeIcon(bitmap);
		return this;
	}

	public L360Notification<T> setSmallIcon(int smallIconRes) {
		// Stored only in the field; send reads it when building the sound URI.
		this.smallIconRes = smallIconRes;
		return this;
	}

	public L360Notification<T> setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
		return this;
	}

	public L360Notification<T> setVibrate(long[] pattern) {
		builder.setVibrate(pattern);
		return this;
	}

	public L360Notification<T> setAutoCancel(boolean autoCancel) {
		builder.setAutoCancel(autoCancel);
		return this;
	}

	public L360Notification<T> setSubText(String subText) {
		this.subText = subText;
		// The value becomes the builder's group key, so notifications sharing it are grouped.
		builder.setGroup(subText);
		return this;
	}

	public L360Notification<T> setShowWhen(boolean show) {
		builder.setShowWhen(show);
		return this;
	}

	public L360Notification<T> setPriority(int priority) {
		builder.setPriority(priority);
		return this;
	}

	public L360Notification<T> setGroupSummary(boolean groupSummary) {
		builder.setGroupSummary(groupSummary);
		return this;
	}

	public L360Notification<T> setOnlyAlertOnce(boolean onlyAlertOnce) {
		builder.setOnlyAlertOnce(onlyAlertOnce);
		return this;
	}

	public L360Notification<T> setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	public void show() {
		send();
	}

	protected void send() {

		if (soundEnabled)
			builder.setSound(Uri.parse("android.resource://"+ context.getPackageName() +"/"+ smallIconRes));

		Notification notification = build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// A non-empty tag posts under the tag and id pair, otherwise under the id alone (0 if
		// never set); reposting the same pair replaces the earlier notification.
		if (!TextUtils.isEmpty(tag))
			notificationManager.notify(tag, notificationId, notification);
		else
			notificationManager.notify(notificationId, notification);

	}

	public Notification build() {
		return builder.build();
	}

}
