package com.miritec.android.ui.nudges;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.miritec.android.data.CircleStore;
import com.miritec.android.events.AppLifecycleEvents;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.swrve.SwrveSettings;
import com.miritec.utils360.AlarmScheduleBuilder;
import com.miritec.utils360.NudgeService;

/**
 * Triggers Nudge Service periodically (typically once a day).
 */
public class NudgeTimer extends BroadcastReceiver {

    public static final String ACTION_RESET_NUDGE_TIMER = "LIFE60_RESET_NUDGE_TIMER";
    public static final int DEFAULT_BEGIN_HOUR = 8;
    public static final int DEFAULT_END_HOUR = 22;

    private static final long PRIVATE_FIRST_INTERVAL = DateUtils.HOUR_IN_MILLIS;
    private static final long PRIVATE_INTERVAL = DateUtils.DAY_IN_MILLIS;
    private static final long MIN_INTERVAL = 55 * DateUtils.MINUTE_IN_MILLIS;
    private static final long PRIVATE_MIN_INTERVAL = DateUtils.HOUR_IN_MILLIS;

    // Shortened alarm cycles for debugging.
    private static final long MIN_INTERVAL_DEBUG = 30 * DateUtils.SECOND_IN_MILLIS;
    private static final long PRIVATE_INTERVAL_DEBUG = 30 * DateUtils.SECOND_IN_MILLIS;

    /**
     * Retrieves the minimum amount of time which must elapse before nudge can be posted.
     *
     * @param context the application context
     */
    public static long getMinInterval(Context context) {
        // The context is ignored; the interval is always 55 minutes.
        return MIN_INTERVAL;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent != null ? intent.getAction() : null;
        // A null intent or an empty action is ignored.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED) || action.equals(Intent.ACTION_BOOT_COMPLETED) ||
                AppLifecycleEvents.matches(context, intent, AppLifecycleEvents.INITIALIZED) ||
                AppLifecycleEvents.matches(context, intent, AppLifecycleEvents.UNAUTHENTICATED)) {
            // The app was upgraded, the device booted or the app state changed, so the alarm
            // has to be set again.
            setAlarm(context);
        } else if (action.endsWith(".Life360BaseApplication.ACTION_APP_TO_FOREGROUND")) {
            // Nothing to do when the app comes to the foreground.
        }
    }

    private void setAlarm(Context context) {
        // Determine when to set the next nudge schedule alarm, based on the time of the last nudge.
        long triggerInterval = PRIVATE_FIRST_INTERVAL;
        final long lastNudgeTime = NudgeService.getLastNudgeTime(context);
        // -1 means no nudge has been sent yet.
        if (lastNudgeTime == -1) {
            // If there was no previous nudge then base the new alarm on the timestamp for
            // when the member was created.
            final CircleStore circleStore = CircleStore.getInstance(context);
            final FamilyMember user = circleStore.getCurrentMember();
            if (user != null) {
                final long since = System.currentTimeMillis() - (user.createdAt * 1000L);
                // Lines the first alarm up with whole hours since sign-up: 2.5 hours after
                // creation, since % 1h is 0.5h, so the alarm fires in 0.5h. With no current member
                // the full hour is used.
                triggerInterval = PRIVATE_FIRST_INTERVAL - (since % PRIVATE_FIRST_INTERVAL);
            }
        } else {
            // Nudges have already been delivered so space the next one out by a fixed interval
            // taking into consideration the last nudge time.
            final long since = Math.max(0, lastNudgeTime + PRIVATE_INTERVAL - System.currentTimeMillis());
            triggerInterval = since;
        }

        final int beginHour = SwrveSettings.getInt(SwrveSettings.Key.NudgesBeginHour);
        final int endHour = SwrveSettings.getInt(SwrveSettings.Key.NudgesEndHour);
        // After the first alarm the schedule repeats daily, limited to the begin and end hours
        // read from SwrveSettings.
        NudgeService.setSchedule(context, new AlarmScheduleBuilder(context)
                .setFirstInterval((int) triggerInterval)
                .setInterval((int) PRIVATE_INTERVAL)
                .setActiveHours(beginHour, endHour));
    }
}
