/*
 * Robolectric test that registers an accelerometer with a set name and vendor, opens the
 * signed-out intro screen and reads the JSON the app broadcasts about that sensor. The sensor has
 * to be in the shadow SensorManager before the activity is built, because the report is looked for
 * right after setup.
 */
package com.miritec.android.shared.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.miritec.android.first_user_experience.login_screens.FueIntroActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** A session's start (the first screen, signed out) reports the device's accelerometer as SensorInfo describes it. */
@RunWith(RobolectricTestRunner.class)
public class SessionSensorInfoTest {

    @Test
    public void sessionStartReportsTheAccelerometer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sensor has no public constructor, so ShadowSensor builds one.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(accelerometer).setName("bmi160 accelerometer");
        // The vendor has no shadow setter, so the private mVendor field is set directly.
        ReflectionHelpers.setField(accelerometer, "mVendor", "BOSCH");
        // Adding it to the shadow SensorManager makes it visible to the app's sensor queries.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);

        Robolectric.buildActivity(FueIntroActivity.class).setup();

        JSONObject reported = null;
        // Scans every broadcast sent so far; if several name accelerometer, the last one is used.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("accelerometer".equals(intent.getStringExtra("EXTRA_NAME"))) {
                reported = new JSONObject(intent.getStringExtra("EXTRA_ARGS"));
            }
        }
        // Worked case: name bmi160 accelerometer is reported upper-cased as BMI160 ACCELEROMETER,
        // and vendor BOSCH becomes Bosch.
        assertEquals("BMI160 ACCELEROMETER", reported.getString("normalizedName"));
        assertEquals("Bosch", reported.getString("normalizedVendor"));
    }
}
