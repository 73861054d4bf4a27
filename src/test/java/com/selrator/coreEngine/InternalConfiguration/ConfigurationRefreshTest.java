/*
 * Checks when engine configuration takes effect. It is held back while a trip records, applied by
 * the next download alarm after the trip, and, on an engine with no trip, followed by a scheduled
 * next download alarm. Each test starts from a fresh engine resumed with a sensor source and a
 * host listener. The trip tests then start a drive and compare gpsTrailFrequency against the 15 in
 * force before, whether the new data comes as an object or as downloaded JSON.
 */
package com.selrator.coreEngine.InternalConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.selrator.EngineTestSupport;
import com.selrator.coreEngine.driving.DrivingEngineManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 65: engine configuration that arrives while a trip records is held back, and the next
 * configuration alarm after the trip puts it in force. The download itself goes to fixed outside
 * hosts that the engine has no setting for, so no download is due here.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationRefreshTest {
    private Application app;
    /**
     * One sensor source per test instance: setUp hands it to the engine, and startDrive pushes
     * data through the listeners the engine registered on it.
     */
    private final EngineTestSupport.DeviceSensors sensors = new EngineTestSupport.DeviceSensors();

    @Before
    public void setUp() throws Exception {
        // A fresh engine per test, because the engine's singletons outlive each Robolectric
        // Application.
        app = EngineTestSupport.freshEngine();
        EngineTestSupport.resumeEngine(app, sensors, new EngineTestSupport.HostListener());
    }

    @Test
    public void configurationReceivedDuringATripTakesEffectOnTheNextAlarm() throws Exception {
        // 13.4 m/s is about 48 km/h (13.4 × 3.6), a driving speed.
        EngineTestSupport.startDrive(app, sensors, EngineTestSupport.fix(System.currentTimeMillis(), 37.0, -122.0, 13.4f));
        ConfigurationData received = new ConfigurationData();
        received.setGpsTrailFrequency(5);
        received.setNextKvmDownload(60);
        InternalConfigurationManager.setInternalConfiguration(app, received);
        // Still 15, the value in force before: the received data is held while the trip records.
        assertEquals(15, InternalConfigurationManager.getInternalConfiguration(app).getGpsTrailFrequency());

        DrivingEngineManager.getInstance().stopTripRecording();
        // The alarm is simulated after the trip stops by broadcasting its action straight to the
        // receiver; idling the main looper next runs the receiver.
        app.sendBroadcast(new Intent(app, InternalConfigurationDownloadHelper.InternalConfigFetchReceiver.class)
                .setAction("com.selrator.coreEngine.InternalConfiguration.ACTION_NEXT_KVM_DOWNLOAD_ALARM"));
        ShadowLooper.idleMainLooper();

        ConfigurationData active = InternalConfigurationManager.getInternalConfiguration(app);
        assertEquals(5, active.getGpsTrailFrequency());
        // Both received values are now in force, the download interval included.
        assertEquals(60, active.getNextKvmDownload());
    }

    @Test
    public void configurationDownloadedDuringATripIsHeldBack() throws Exception {
        EngineTestSupport.startDrive(app, sensors, EngineTestSupport.fix(System.currentTimeMillis(), 37.0, -122.0, 13.4f));
        // Downloaded JSON wraps its fields in a value object, and is held back the same way while
        // the trip records.
        InternalConfigurationManager.applyConfigurationJson(app, "{\"value\":{\"gpsTrailFrequency\":5}}", true);
        assertEquals(15, InternalConfigurationManager.getInternalConfiguration(app).getGpsTrailFrequency());
    }

    @Test
    public void configurationForAnActiveEngineSchedulesTheNextDownload() {
        // No drive is started here; the test only checks that setting configuration leaves a
        // download alarm scheduled.
        ConfigurationData received = new ConfigurationData();
        received.setGeoLock(false);
        InternalConfigurationManager.setInternalConfiguration(app, received);

        boolean scheduled = false;
        // Scans every scheduled alarm and compares the action of the intent its pending intent
        // carries; any single match passes.
        for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            scheduled |= "com.selrator.coreEngine.InternalConfiguration.ACTION_NEXT_KVM_DOWNLOAD_ALARM"
                    .equals(Shadows.shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertTrue(scheduled);
    }
}
