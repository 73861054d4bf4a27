package com.miritec.android.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.MetricsApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Job 111: an analytics event goes out as a broadcast, the manifest leads it to MetricsReceiver, and the
 * receiver hands it to Amplitude, which stores it on the device (its upload host can't be had: offline).
 */
@RunWith(RobolectricTestRunner.class)
public class MetricsReceiverTest {

    @Test
    public void loggedEventIsStoredForAmplitudeWithTheActiveCircle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Amplitude.getInstance().setOffline(true);
        SettingsProvider.setStrings(app, "active_circle_id", "circle-7");

        Metrics.logEvent("MAP_OPENED", "source", "push");

        JSONObject event = lastStored("events", deliver(app, ".MetricsApi.ACTION_METRIC_EVENT"));
        assertEquals("map-opened", event.getString("event_type"));
        assertEquals("push", event.getJSONObject("event_properties").getString("source"));
        assertEquals("circle-7", event.getJSONObject("event_properties").getString("circle_id"));
    }

    @Test
    public void answersEventGoesToAnswersWithItsAttributes() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLog.clear();

        MetricsApi.trackAnswersEvent(app, "experiments-request-error", "error", "timeout");

        deliver(app, ".MetricsApi.ACTION_ANSWERS_EVENT");
        assertEquals("logCustom {eventName:\"experiments-request-error\", customAttributes:{error=timeout}}",
                ShadowLog.getLogsForTag("Answers").get(0).msg);
    }

    /** Robolectric records the broadcast; the manifest's filter names the receiver, which gets it here. */
    static long deliver(Application app, String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent intent = sent.get(sent.size() - 1);
        assertEquals(app.getPackageName() + action, intent.getAction());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        assertEquals(MetricsReceiver.class.getName(), receivers.get(0).activityInfo.name);
        long since = System.currentTimeMillis() - 1;
        new MetricsReceiver().onReceive(app, intent);
        return since;
    }

    /** The newest row of Amplitude's own store, waiting for its log thread to write it. */
    static JSONObject lastStored(String table, long since) throws Exception {
        Field field = AmplitudeClient.class.getDeclaredField("dbHelper");
        field.setAccessible(true);
        SQLiteOpenHelper store = (SQLiteOpenHelper) field.get(Amplitude.getInstance());
        for (int i = 0; i < 400; i++) {
            try (Cursor c = store.getReadableDatabase().rawQuery("SELECT event FROM " + table + " ORDER BY id DESC LIMIT 1", null)) {
                if (c.moveToFirst()) {
                    JSONObject row = new JSONObject(c.getString(0));
                    if (row.getLong("timestamp") >= since) {
                        return row;
                    }
                }
            } catch (IllegalStateException closedByAmplitudesThread) {
                // Amplitude closes its database after each write, on its own thread: read again
            }
            Thread.sleep(50);
        }
        assertNotNull("nothing stored in " + table, null);
        return null;
    }
}
