package com.miritec.android.shared.nudges;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core360.Event;
import com.miritec.utils360.AlarmScheduler;
import com.miritec.utils360.NudgeService;
import com.miritec.utils360.error_handling.Preconditions;

@Deprecated
public class NudgeTimer extends BroadcastReceiver {

    public final static String ACTION_RESET_NUDGE_TIMER = "LIFE60_RESET_NUDGE_TIMER";

    private static final long MIN_INTERVAL = 3300000;             // 55 minutes
    private static final long MIN_INTERVAL_DEBUG = 30000;         // 0.5 minutes
    private static final long PRIVATE_MIN_INTERVAL = 3600000;     // 1 hour
    private static final long PRIVATE_FIRST_INTERVAL = 3600000;   // 1 hour
    private static final long PRIVATE_INTERVAL = 86400000;        // 1 day
    private static final long PRIVATE_INTERVAL_DEBUG = 30000;     // 0.5 minutes

    public static final int DEFAULT_BEGIN_HOUR = 8;
    public static final int DEFAULT_END_HOUR = 22;

    /**
     * Used by BaseNudge.isActive as the least gap between two nudges.
     */
    public static long getMinInterval(Context context) {
        return isDebugIntervalEnabled(context) ? MIN_INTERVAL_DEBUG : MIN_INTERVAL;
    }

    private static boolean isDebugIntervalEnabled(Context context) {
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is treated as having no action.
        final String action = (intent != null) ? intent.getAction() : null;

        // Reschedules on package replacement, boot, and the INITIALIZED or UNAUTHENTICATED events.
        if (!TextUtils.isEmpty(action) && (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED) ||
            action.equals(Intent.ACTION_BOOT_COMPLETED) ||
            Event.matches(context, intent, Event.INITIALIZED) ||
            Event.matches(context, intent, Event.UNAUTHENTICATED))) {
            setAlarm(context);
        } else if (action.endsWith(".Life360BaseApplication.ACTION_APP_TO_FOREGROUND")) {
            // Coming to the foreground does not reschedule the alarm.
        }
    }

    private void setAlarm(Context context) {
        // -1 means no nudge has triggered yet.
        final long lastNudgeTime = NudgeService.getLastTriggerTime(context);
        long time = 0;

        if (lastNudgeTime == -1) {
            /*
             * The first alarm should arrive on the next full hour counted from the creation
             * of the user's account. Note that the code below relies on the mod function,
             * so if the setAlarm() function is called at time t and then again at time
             * t + 60 minutes + 1 minute, the apparent interval will be 1 minute, not 60 minutes.
             */
            final FamilyMember mem = CirclesManager.getInstance(context).getMeFamilyMember();

            time = PRIVATE_FIRST_INTERVAL;
            if (mem != null) {
                // createdAt is in seconds and is scaled to milliseconds.
                long delay = mem.createdAt * 1000L; // time in milliseconds
                // Lands on the next whole hour counted from account creation. Example: created
                // 10:20, now 12:05, so elapsed is 105 min, 105 % 60 = 45, and time = 15 min,
                // giving 12:20.
                time = PRIVATE_FIRST_INTERVAL - ((System.currentTimeMillis() - delay) % PRIVATE_FIRST_INTERVAL);
            } else {
                // With no member data, time keeps its one-hour default.
                Preconditions.fail("Family data not initialized");
            }
        } else {
            // Next alarm one day after the last nudge.
            time = Math.max(0, (lastNudgeTime + PRIVATE_INTERVAL) - System.currentTimeMillis());
        }

        if (isDebugIntervalEnabled(context)) {
            time = PRIVATE_INTERVAL_DEBUG;
        }

        // Both values are cast to int. One day is 86,400,000 ms, within int range.
        // DEFAULT_BEGIN_HOUR and DEFAULT_END_HOUR go in as the hour window.
        NudgeService.schedule(context, new AlarmScheduler(context).
            setOffsetMillis((int)time).setIntervalMillis((int)PRIVATE_INTERVAL).
            setHourWindow(DEFAULT_BEGIN_HOUR, DEFAULT_END_HOUR));
    }
}
