/*
 * Checks that Metrics.setAdminUser sends a broadcast, that the manifest resolves it to
 * MetricsReceiver, and that Amplitude stores it locally as an identify. It reuses two helpers from
 * MetricsReceiverTest. deliver asserts the action and the single matching receiver, then calls
 * onReceive directly. lastStored polls Amplitude's database for the newest row written after that
 * call.
 */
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

/** Job 111, user properties: Metrics.setUserProperty's broadcast reaches MetricsReceiver, which hands it to Amplitude as
 *  an identify (in its own class: Amplitude keeps one store per process). */
@RunWith(RobolectricTestRunner.class)
public class MetricsUserPropertyTest {

    @Test
    public void userPropertyIsStoredAsAnIdentify() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Offline mode keeps Amplitude from uploading, so the identify stays in its local store
        // where lastStored can read it.
        Amplitude.getInstance().setOffline(true);

        Metrics.setAdminUser(true);

        // deliver returns a time mark taken just before onReceive, minus 1 ms. lastStored accepts
        // only a row whose timestamp is at or after that mark, so an older identify row is
        // skipped.
        JSONObject identify = MetricsReceiverTest.lastStored("identifys", MetricsReceiverTest.deliver(app, ".MetricsApi.ACTION_METRIC_USER_PROPERTY"));
        // The property is read from the "$set" object inside "user_properties", keyed "admin".
        assertEquals("true", identify.getJSONObject("user_properties").getJSONObject("$set").getString("admin"));
    }

}
