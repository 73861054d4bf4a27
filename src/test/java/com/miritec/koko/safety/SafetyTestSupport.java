package com.miritec.koko.safety;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.UnpaidBillingService;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.inapppurchase.models.PremiumStatus;
import com.miritec.koko.root.RootActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Test support for the safety and driving tests: a signed-in user of one circle, the app pointed at the backend stand-in. */
public final class SafetyTestSupport {

    private SafetyTestSupport() {
    }

    /** A debug build (as Life360Application.configureAppConfig derives it) whose debug API URL is the stand-in. */
    public static Application pointAt(BackendStandIn server) {
        Application app = RuntimeEnvironment.getApplication();
        // A write left running by an earlier test of this JVM may have created the settings provider between tests, with
        // no application: this test's application gets its own.
        Robolectric.setupContentProvider(SettingsProvider.class, app.getPackageName() + SettingsProvider.AUTHORITY);
        AppConfig.flagOne = AppConfig.isDebug = AppConfig.debug = AppConfig.debugBuild = true;
        SettingsProvider.setStrings(app, "pref_key_debug_api_url", server.baseUrl());
        // A device has an Android id; the app sends it with each request.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5afe7e57c0ffee01");
        // The device's Play billing service is the unpaid stand-in.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PremiumStatus.getServiceIntent(),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new UnpaidBillingService());
        return app;
    }

    /** Ann, signed in, admin of the circle "Family", which is the active circle. */
    public static BackendState.Account signIn(BackendStandIn server) {
        Application app = pointAt(server);
        // What the app started while nobody was signed in (its startup broadcast) has run and stopped.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
        BackendState.Account ann = server.state().createAccount("Ann", "Lee", "ann@mail.example", "4155550100", "1", "secret1");
        BackendState.Circle circle = server.state().createCircle(ann.id, "Family");
        SettingsProvider.setCredentials(app, ann.id, server.state().issueToken(ann.id), "Bearer");
        SettingsProvider.setStrings(app, "active_circle_id", circle.id);
        return ann;
    }

    /** A phone the driving engine supports: an accelerometer, a gravity sensor and GPS. */
    public static void drivingDevice() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
    }

    /** Creates the app's root screen, which builds the app's graph (its views are not shown). */
    public static RootActivity launch() {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).create().get();
        await(() -> false, 500);
        return root;
    }

    /** Runs the services of one class that the app started, as the system would, on one instance. */
    public static final class StartedServices<S extends Service> {
        private final Class<S> type;
        private ServiceController<S> controller;
        private int startId;

        public StartedServices(Class<S> type) {
            this.type = type;
        }

        public void run() {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (type.getName().equals(intent.getComponent().getClassName())) {
                    if (controller == null) {
                        controller = Robolectric.buildService(type, intent).create();
                    }
                    controller.withIntent(intent).startCommand(0, ++startId);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most forty seconds (a loaded or slower machine runs the app more slowly). */
    public static void await(BooleanSupplier condition) {
        await(condition, 40000);
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    public static void await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
