/*
 * Checks two halves of the nudge flow: the daily alarm that starts the nudge service, and what
 * that service posts when it handles the trigger action. The schedule test calls
 * NudgeService.schedule twice with the same AlarmScheduler settings and inspects the single alarm
 * through the Robolectric alarm shadow. It then fires that alarm to see which service starts. The
 * trigger test registers three nudge classes out of priority order and calls onHandleIntent
 * directly, so choosing the nudge and posting its notification happen on the test thread. The
 * nested nudge classes differ only in name, priority and, for one, whether it is active.
 */
package com.miritec.utils360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

/**
 * Job 108, library side: the nudge timer schedules the nudge service as a daily alarm inside the
 * waking hours; the alarm starts the service with its trigger action.
 */
@RunWith(RobolectricTestRunner.class)
public class NudgeServiceTest {
    /**
     * The Robolectric Application of the current test, whose shadow records alarms, started
     * services and notifications.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void scheduleSetsOneDailyAlarmInTheHourWindowThatStartsTheService() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Scheduling twice must still leave one alarm, so a second schedule replaces the first
        // rather than adding another.
        for (int i = 0; i < 2; i++) {
            // An offset of 3600000 ms is one hour and an interval of 86400000 ms is 24 hours; the
            // window runs from hour 8 to hour 22.
            NudgeService.schedule(app, new AlarmScheduler(app).setOffsetMillis(3600000)
                    .setIntervalMillis(86400000).setHourWindow(8, 22));
        }
        assertEquals(1, alarms.getScheduledAlarms().size());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(86400000, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        int hour = at.get(Calendar.HOUR_OF_DAY);
        // The trigger must fall in the window with the end hour excluded: 21:59 passes, 22:00
        // fails.
        assertTrue("hour " + hour, hour >= 8 && hour < 22);

        // Firing sends the alarm's pending intent, which starts the service with the trigger
        // action checked below.
        alarms.fireAlarm(alarm);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NudgeService.class.getName(), started.getComponent().getClassName());
        assertEquals("ACTION_TRIGGER_NEXT", started.getAction());
    }

    @Test
    public void triggerPostsTheFirstActiveRegisteredNudgeInPriorityOrder() {
        // Registration order is later, first, sleeping, with priorities 2, 1 and 0, and the lower
        // number wins. Sleeping sorts first but is inactive, so first (1) is posted, not later
        // (2), even though later was registered before it.
        NudgeService.registerNudgeTypes(LaterNudge.class, FirstNudge.class, SleepingNudge.class);
        // Only create() is run; onHandleIntent is called directly below, so the notification is
        // posted before the next line.
        NudgeService service = Robolectric.buildService(NudgeService.class).create().get();

        service.onHandleIntent(new Intent(service, NudgeService.class).setAction("ACTION_TRIGGER_NEXT"));

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Exactly one notification: the service posts only the chosen nudge, not every active one.
        assertEquals(1, posted.size());
        // The title comes from getTitleCopy, which returns the nudge's name.
        assertEquals("first", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    /** A live nudge that is active whenever asked; its name is its title. */
    public abstract static class TestNudge extends Nudge {
        /**
         * The name serves as the title and, with a suffix, as the text.
         */
        private final String name;
        private final int priority;

        TestNudge(Context context, String name, int priority) {
            super(context);
            this.name = name;
            this.priority = priority;
        }

        /**
         * Always alive and active, so only priority and the sleeping override decide which nudge
         * is chosen.
         */
        @Override public boolean isAlive() { return true; }
        @Override public int getPriority() { return priority; }
        @Override public boolean isActive(long now) { return true; }
        @Override public Category getCategory() { return Category.ACTIVATION; }
        @Override protected String getName() { return name; }
        @Override protected int getSmallIcon() { return android.R.drawable.ic_dialog_info; }
        @Override protected PendingIntent getPendingIntent() {
            // FLAG_IMMUTABLE because Android 12 and later require every PendingIntent to state its
            // mutability.
            return PendingIntent.getActivity(getContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        }
        @Override protected String getTextCopy() { return name + " text"; }
        @Override protected String getTitleCopy() { return name; }
        @Override protected String getNotificationChannelId() { return "nudges"; }
    }

    public static class FirstNudge extends TestNudge {
        public FirstNudge(Context context) { super(context, "first", 1); }
    }

    public static class LaterNudge extends TestNudge {
        public LaterNudge(Context context) { super(context, "later", 2); }
    }

    /** Sorts first, but is not active now, so it is passed over. */
    public static class SleepingNudge extends TestNudge {
        /**
         * Priority 0 is the lowest number of the three, so this nudge sorts ahead of the others.
         */
        public SleepingNudge(Context context) { super(context, "sleeping", 0); }
        @Override public boolean isActive(long now) { return false; }
    }
}
