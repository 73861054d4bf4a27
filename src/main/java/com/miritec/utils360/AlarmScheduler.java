package com.miritec.utils360;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.miritec.utils360.error_handling.Preconditions;

import java.util.Calendar;

/**
 * Schedules an alarm, optionally repeating and restricted to an hour window.
 */
public class AlarmScheduler {

	private Context context;
	private boolean repeating;
	private boolean wakeup;
	private boolean hasOffset;
	private int offsetMillis;

	private int intervalMillis;
	private PendingIntent pendingIntent;
	private int startHour;
	private int endHour;

	/**
	 * Defaults: one-shot, no offset, window 0 to 24 (the whole day), and the non-wakeup RTC type.
	 */
	public AlarmScheduler(Context context) {
		Preconditions.checkNotNull(context);
		this.context = context;

		repeating = false;
		hasOffset = false;
		offsetMillis = -1;
		intervalMillis = -1;
		pendingIntent = null;
		startHour = 0;
		endHour = 24;
		wakeup = false;
	}

	/**
	 * The offset is added to the current time before the hour-window adjustment.
	 */
	public AlarmScheduler setOffsetMillis(int offsetMillis) {
		Preconditions.checkNotNull(offsetMillis);

		hasOffset = true;
		this.offsetMillis = offsetMillis;
		return this;
	}

	/**
	 * Setting an interval turns the alarm into an inexact repeating one.
	 */
	public AlarmScheduler setIntervalMillis(int intervalMillis) {
		Preconditions.checkNotNull(intervalMillis);

		repeating = true;
		this.intervalMillis = intervalMillis;
		return this;
	}

	public AlarmScheduler setHourWindow(int startHour, int endHour) {
		Preconditions.checkArgument(startHour >= 0 && startHour <= 24);
		Preconditions.checkArgument(endHour >= 0 && endHour <= 24);

		this.startHour = startHour;
		this.endHour = endHour;
		return this;
	}

	public AlarmScheduler setPendingIntent(PendingIntent pendingIntent) {
		Preconditions.checkNotNull(pendingIntent);
		this.pendingIntent = pendingIntent;
		return this;
	}

	public AlarmScheduler cancel() {
		Preconditions.checkNotNull(pendingIntent);

		if (pendingIntent != null) {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
		}

		return this;
	}

	public void schedule() {

		Preconditions.checkNotNull(pendingIntent);

		// Nothing is scheduled without a pending intent.
		if (pendingIntent != null) {

			// setup initial calendar state with system time
			Calendar calendar = Calendar.getInstance();

			// do we have an offset?
			if (hasOffset)
				calendar.add(Calendar.MILLISECOND, offsetMillis);

			// adjust to within the hour window
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			// The window is [startHour, endHour), so endHour itself is outside. Minutes are kept:
			// with start 9 and time 22:40, it adds 11 hours, giving 09:40 the next day.
			if (hour < startHour || hour >= endHour) {
				// need to fit in window, so add difference to start hour, in future
				calendar.add(Calendar.HOUR, (startHour - hour + 24) % 24);
			}

			// alarm time and type
			long alarmTime = calendar.getTimeInMillis();
			int alarmType = wakeup ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;

			// grab a ref
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			if (repeating)
				alarmManager.setInexactRepeating(alarmType, alarmTime, intervalMillis, pendingIntent);
			else
				alarmManager.set(alarmType, alarmTime, pendingIntent);
		}
	}

}
