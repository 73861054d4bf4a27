/*
 * Runs shake-to-feedback end to end: Ann signs in, a mail activity is registered with the package
 * manager, and the root screen launches with the shake flag on. Two strong accelerometer readings
 * then bring up the report dialog, and its "Screenshot only" choice starts an activity. The test
 * checks that outgoing intent's action, subject, body and attachment URI.
 */
package com.miritec.koko.utilities.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;

import com.miritec.backend.BackendStandIn;
import com.miritec.koko.KokoSession;
import com.miritec.koko.root.RootActivity;
import com.miritec.koko.safety.SafetyTestSupport;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Shake to send feedback: shaking the phone on a Koko screen offers a report and mails it with a screenshot. */
@RunWith(RobolectricTestRunner.class)
public class ShakeFeedbackTest {

    /**
     * Shared by the package-manager setup, the sensor lookup and the final package-name check.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void shakingTwiceMailsAScreenshotReport() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            SafetyTestSupport.drivingDevice();
            // A mail app, as a device has.
            ComponentName compose = new ComponentName("com.example.mail", "com.example.mail.Compose");
            // Without an activity matching ACTION_SEND_MULTIPLE in the default category with type
            // "plain/text", a send of several attachments has nothing installed to resolve to.
            IntentFilter sends = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
            sends.addCategory(Intent.CATEGORY_DEFAULT);
            sends.addDataType("plain/text");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(compose);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(compose, sends);
            // Any check of external storage state made while the report is built finds it mounted.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Only the shake feedback flag is set for this session.
            KokoSession.flags(server, "shake-feedback");
            RootActivity root = KokoSession.launch();

            SensorManager sensors = app.getSystemService(SensorManager.class);
            Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Each pass sends a single reading of 40 on the x axis, about four times gravity, and
            // then waits 600 ms of real time. Timestamps come from System.nanoTime, so the sleep
            // also spaces the two readings in event time.
            for (int i = 0; i < 2; i++) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                        .setValues(new float[]{40f, 0f, 0f}).setTimestamp(System.nanoTime()).build());
                Thread.sleep(600);
            }
            // The dialog shows asynchronously after the second reading, so the test polls for it
            // rather than reading it at once.
            SafetyTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog report = ShadowDialog.getLatestDialog();
            KokoSession.labelled(report.getWindow().getDecorView(), "Screenshot only").performClick();

            // Takes the intent that the root activity started from the dialog's choice.
            Intent mailed = shadowOf(root).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND_MULTIPLE, mailed.getAction());
            assertEquals("Feedback through Shake", mailed.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(mailed.getStringExtra(Intent.EXTRA_TEXT).contains("Name: Ann"));
            ArrayList<Uri> screenshot = mailed.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // An authority of the package name plus ".file_provider" means the screenshot is
            // handed over through a content provider URI, not as a raw file path.
            assertEquals(app.getPackageName() + ".file_provider", screenshot.get(0).getAuthority());
        }
    }
}
