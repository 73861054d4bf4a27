/*
 * Checks that a gcmHeartbeat feature value turns into a GCMHeartBeatService start request, and
 * that running that request changes what the AlarmManager holds. Each test makes circle c1 the
 * active circle and loads features whose gcmHeartbeat map gives c1 the value 1 or 0. It then lets
 * the main looper run, takes the last service start request and runs GCMHeartBeatService on it by
 * hand.
 */
package com.miritec.android.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Circles;
import com.miritec.android.core.services.GCMHeartBeatService;
import com.miritec.android.core.models.gson.Features;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Job 75, the heartbeat: a flag update reaches the manifest's receiver, which arms or cancels the heartbeat service. */
@RunWith(RobolectricTestRunner.class)
public class GCMHeartBeatBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the newest service start request queued after the flag load, or null if none was
     * queued. getNextStartedService removes each request it returns, so the loop empties the queue
     * and keeps only the last one.
     */
    private Intent flagsUpdatedWith(int heartbeat) throws Exception {
        Circle circle = new Circle();
        circle.setId("c1");
        CirclesManager.getInstance(app).setCircles(new Circles(Collections.singletonList(circle)));
        CirclesManager.getInstance(app).setActiveCircleById("c1");
        Features.initialize(app, new JSONObject().put("gcmHeartbeat", new JSONObject().put("c1", heartbeat)));
        // Queued main-thread work has to run first, or no start request would be recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        Intent last = null;
        while ((started = shadowOf(app).getNextStartedService()) != null) last = started;
        return last;
    }

    @Test
    public void flagOnSchedulesTheHeartbeatAlarm() throws Exception {
        Intent start = flagsUpdatedWith(1);
        assertNotNull(start);
        assertEquals(GCMHeartBeatService.class.getName(), start.getComponent().getClassName());
        assertEquals(app.getPackageName() + "ACTION_SCHEDULE_ALARM", start.getAction());

        // Robolectric only records started services and does not run them, so the command is run
        // here to reach the alarm.
        Robolectric.buildService(GCMHeartBeatService.class, start).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void flagOffCancelsIt() throws Exception {
        Intent start = flagsUpdatedWith(0);
        // With 0 the request carries the cancel action, and running it leaves no alarm scheduled.
        assertTrue(start.getAction().endsWith("ACTION_CANCEL_ALARM"));
        Robolectric.buildService(GCMHeartBeatService.class, start).create().startCommand(0, 1);
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
