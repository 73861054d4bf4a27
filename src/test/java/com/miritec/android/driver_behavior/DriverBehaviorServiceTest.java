/*
 * Drives DriverBehaviorService through its engine listener and its file job service against a
 * BackendStandIn server. Each test signs in an account and prepares a driving device through
 * SafetyTestSupport. It then feeds one input, such as a finished trip, a crash, an analysis toggle
 * or a logout. Next it polls with SafetyTestSupport.await, running the started services each time,
 * until the server state or the preferences show the effect. event builds a minimal driver event,
 * and platformParameters builds the JobParameters a scheduler would pass, so onStartJob can be
 * called by hand.
 */
package com.miritec.android.driver_behavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;

import com.miritec.android.driver_behavior.arity.ArityDriveSdkWrapper;
import com.miritec.backend.BackendStandIn;
import com.miritec.backend.BackendState;
import com.miritec.koko.safety.SafetyTestSupport;
import com.selrator.coreEngine.model2.TripSummary;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Driving analysis and crash detection on the app side: what the driving engine reports reaches DriverBehaviorService
 * through the app's broadcasts and receiver, and the service uploads it to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverBehaviorServiceTest {

    /**
     * Each await loop below calls run() on this helper before checking its condition, so work
     * started on DriverBehaviorService is processed between polls.
     */
    private final SafetyTestSupport.StartedServices<DriverBehaviorService> service =
            new SafetyTestSupport.StartedServices<>(DriverBehaviorService.class);

    private static DriverBehavior.DriverEvent event(String tripId, DriverBehavior.EventType type, long timestamp) {
        DriverBehavior.DriverEvent event = new DriverBehavior.DriverEvent();
        // The id joins the trip id and the type, for example "trip-1-HARD_BRAKING", so events of
        // one trip stay distinct as long as their types differ.
        event.setId(tripId + "-" + type);
        event.setTripId(tripId);
        event.setEventType(type);
        event.setTimestamp(timestamp);
        event.setLocation(new DriverBehavior.Location(37.77, -122.41, 10));
        return event;
    }

    @Test
    public void analysedDriveIsUploadedAsTheUsersTrip() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            SafetyTestSupport.drivingDevice();
            Application app = RuntimeEnvironment.getApplication();
            // The trip starts 600,000 ms (ten minutes) ago and ends 500,000 ms later, so its end
            // already lies in the past.
            long start = System.currentTimeMillis() - 600_000;
            DriverBehavior.Trip trip = new DriverBehavior.Trip();
            trip.setId("trip-1");
            trip.setTripType(DriverBehavior.TripType.DRIVE);
            trip.setStartTime(start);
            trip.setEndTime(start + 500_000);
            trip.setDistance(4000);
            trip.setSdk(new DriverBehavior.Sdk("engine", "1"));
            List<DriverBehavior.DriverEvent> events = new ArrayList<>();
            events.add(event("trip-1", DriverBehavior.EventType.HARD_BRAKING, start + 100_000));
            events.add(event("trip-1", DriverBehavior.EventType.TRIP_END, start + 500_000));

            // Hands the trip and both events to the listener; the upload shows up on the server
            // only after the service has run inside the await loop.
            DriverBehaviorService.getSdkListener().onTripEndedWithEvents(app, trip, events);
            SafetyTestSupport.await(() -> {
                service.run();
                return !ann.trips.isEmpty();
            });

            assertEquals("trip-1", ann.trips.get(0).id);
            // Both events, the hard braking and the trip end, must arrive attached to the trip.
            assertEquals(2, ann.trips.get(0).events.size());
        }
    }

    @Test
    public void engineTripBecomesTheAppsAnalysedTrip() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            SafetyTestSupport.drivingDevice();
            Application app = RuntimeEnvironment.getApplication();
            TripSummary summary = new TripSummary();
            summary.setTripId("engine-trip");
            summary.setTripStartTime("2026-12-14T10:00:00+0000");
            summary.setTripEndTime("2026-12-14T10:20:00+0000");
            summary.setTripStartLocation("37.7749,-122.4194");
            summary.setTripEndLocation("37.8044,-122.2712");
            summary.setDistance(10);
            summary.setMaxSpeed(60);

            // Builds the engine wrapper around the app's listener and feeds it the finalized
            // summary, as the engine would at the end of a trip.
            ArityDriveSdkWrapper.create(app, "user", DriverBehaviorService.getSdkListener(), null).onTripFinalized(summary);
            List<Intent> analysed = new ArrayList<>();
            SafetyTestSupport.await(() -> {
                // The broadcast list is copied before it is iterated because other threads may add
                // to it meanwhile; a repeat poll can add the same intent twice, but only the first
                // match is checked.
                for (Intent sent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) { // other threads keep sending
                    if (sent.getAction() != null && sent.getAction().endsWith(".DriverBehavior.TRIP_ANALYZED")) {
                        analysed.add(sent);
                    }
                }
                return !analysed.isEmpty();
            });

            assertEquals("engine-trip", analysed.get(0).getStringExtra(".DriverBehavior.TRIP_ID"));
            // The summary coming from the engine must be marked as a valid trip.
            assertTrue(analysed.get(0).getBooleanExtra(".DriverBehavior.VALID_TRIP", false));
        }
    }

    @Test
    public void detectedCrashRaisesACrashAlertForTheCircle() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            SafetyTestSupport.drivingDevice();
            Application app = RuntimeEnvironment.getApplication();
            DriverBehavior.CrashEvent crash = new DriverBehavior.CrashEvent(1);
            crash.setId("crash-1");
            crash.setTripId("trip-2");
            crash.setTimestamp(System.currentTimeMillis());
            crash.setLocation(new DriverBehavior.Location(37.77, -122.41, 10));

            DriverBehaviorService.getSdkListener().onCrashDetected(app, crash);
            SafetyTestSupport.await(() -> {
                service.run();
                // Polls until the server has recorded any alert; the checks below read the first
                // one.
                return !server.state().alerts().isEmpty();
            });

            BackendState.Alert alert = server.state().alerts().get(0);
            assertEquals("crash", alert.type());
            assertEquals(ann.id, alert.userId());
            // The alert's detail carries the crash's trip id.
            assertEquals("trip-2", alert.detail());
        }
    }

    @Test
    public void sendJobUploadsTheTripsLeftOnTheDeviceButNotTheOneStillBeingWritten() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            BackendState.Account ann = SafetyTestSupport.signIn(server);
            SafetyTestSupport.drivingDevice();
            Application app = RuntimeEnvironment.getApplication();
            // The event timestamps in these saved files are in seconds, one hour back, unlike the
            // millisecond times used in the other tests.
            long start = System.currentTimeMillis() / 1000 - 3600;
            DriverBehaviorFileDelegate files = new DriverBehaviorFileDelegate(app);
            files.saveTrip("left-trip", "{\"events\":[{\"id\":\"e1\",\"tripId\":\"left-trip\",\"eventType\":\"TRIP_END\",\"timestamp\":" + start + "}]}");
            // Two trips are saved on the device, and only left-trip may reach the server.
            files.saveTrip("current-trip", "{\"events\":[{\"id\":\"e2\",\"tripId\":\"current-trip\",\"eventType\":\"TRIP_END\",\"timestamp\":" + start + "}]}");

            DriverBehaviorFileJobService.scheduleSendJob(app);
            // Reads back the scheduled send job, so its id and extras can be handed to the
            // service.
            JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
            DriverBehaviorFileJobService jobService = Robolectric.buildService(DriverBehaviorFileJobService.class).create().get();
            // Runs the job by calling onStartJob directly, then waits until the service reports
            // jobFinished.
            jobService.onStartJob(platformParameters(job));
            SafetyTestSupport.await(() -> shadowOf(jobService).getIsJobFinished());

            // Exactly one upload proves that current-trip was held back.
            assertEquals(1, ann.trips.size());
            assertEquals("left-trip", ann.trips.get(0).id);
        }
    }

    /** Drive detection turned off is reported as off (the location uploads carry it) until sign-out clears it. */
    @Test
    public void driveDetectionTurnedOffIsReportedOffUntilSignOut() throws Exception {
        try (BackendStandIn server = BackendStandIn.start()) {
            SafetyTestSupport.signIn(server);
            SafetyTestSupport.drivingDevice();
            Application app = RuntimeEnvironment.getApplication();
            SharedPreferences prefs = DriverBehaviorHelper.getPreferences(app);

            // Reports analysis as turned off; the polling ends once the service's stored analysis
            // state reads OFF.
            DriverBehaviorService.sendAnalysisToggled(app, false);
            SafetyTestSupport.await(() -> {
                service.run();
                return "OFF".equals(DriverBehaviorService.getAnalysisState(app));
            });
            assertEquals("OFF", DriverBehaviorService.getAnalysisState(app));

            // After sign-out, the PREF_SDK_STATE_UPDATED_ON_PLATFORM key must be removed from the
            // drive preferences.
            DriverBehaviorService.sendLogout(app);
            SafetyTestSupport.await(() -> {
                service.run();
                return !prefs.contains("PREF_SDK_STATE_UPDATED_ON_PLATFORM");
            });
            assertFalse("sign-out clears the drive service's state", prefs.contains("PREF_SDK_STATE_UPDATED_ON_PLATFORM"));
        }
    }

    /** A recorder told to stay off sets up no driving engine. */
    @Test
    public void recorderSetDisabledLeavesTheEngineOff() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
        // A token is stored first, so the missing SdkConfiguration below comes from
        // setEnabled(false) and not from the lack of a token.
        prefs.edit().putString("arityToken", "token-1").commit();
        ArityDriveSdkWrapper recorder = ArityDriveSdkWrapper.create(app, "user", DriverBehaviorService.getSdkListener(), null);

        recorder.setEnabled(false);

        assertFalse("no engine is set up", prefs.contains("SdkConfiguration"));
    }

    /** The platform's parameters for a scheduled job, as the JobScheduler hands them to the service. */
    private static android.app.job.JobParameters platformParameters(JobInfo job) throws Exception {
        // Picks the declared constructor with the most parameters; when two have the same count,
        // the first one found is kept.
        java.lang.reflect.Constructor<?> longest = null;
        for (java.lang.reflect.Constructor<?> constructor : android.app.job.JobParameters.class.getDeclaredConstructors()) {
            if (longest == null || constructor.getParameterCount() > longest.getParameterCount()) {
                longest = constructor;
            }
        }
        Object[] arguments = new Object[longest.getParameterCount()];
        Class<?>[] types = longest.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            // Fills each parameter by its type: the job's extras for PersistableBundle, its id for
            // each int, false for each boolean, an empty Bundle for Bundle, and null for anything
            // else.
            arguments[i] = types[i] == android.os.PersistableBundle.class ? job.getExtras()
                    : types[i] == int.class ? (Object) job.getId() : types[i] == boolean.class ? (Object) false
                    : types[i] == android.os.Bundle.class ? new android.os.Bundle() : null;
        }
        // Needed because the chosen constructor need not be public.
        longest.setAccessible(true);
        return (android.app.job.JobParameters) longest.newInstance(arguments);
    }
}
