package com.miritec.utils360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/**
 * Job 108, library side: the nudge timer schedules the nudge service as a daily alarm inside the
 * waking hours; the alarm starts the service with its trigger action.
 */
@RunWith(RobolectricTestRunner.class)
public class NudgeServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void scheduleSetsOneDailyAlarmInTheHourWindowThatStartsTheService() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (int i = 0; i < 2; i++) {
            NudgeService.schedule(app, new AlarmScheduler(app).setOffsetMillis(3600000)
                    .setIntervalMillis(86400000).setHourWindow(8, 22));
        }
        assertEquals(1, alarms.getScheduledAlarms().size());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(86400000, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        int hour = at.get(Calendar.HOUR_OF_DAY);
        assertTrue("hour " + hour, hour >= 8 && hour < 22);

        alarms.fireAlarm(alarm);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NudgeService.class.getName(), started.getComponent().getClassName());
        assertEquals("ACTION_TRIGGER_NEXT", started.getAction());
    }
}
