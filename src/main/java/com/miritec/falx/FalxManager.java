package com.miritec.falx;

import android.app.Activity;
import android.content.Context;

import com.miritec.falx.data.DataService;
import com.miritec.falx.data.Repository;
import com.miritec.falx.module.AppModule;
import com.miritec.falx.module.DaggerFalxComponent;
import com.miritec.falx.monitor.MonitorDataPoint;
import com.miritec.falx.monitor_store.FalxEvent;
import com.miritec.falx.monitor_store.MonitorStore;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Falx, the battery monitor: it measures how long power-hungry things run (GPS, activity
 * detection, wake locks, the app in the foreground, real-time messaging sessions) and how much the
 * network is used, and keeps the sums per event until the battery report reads them.
 * <p>
 * A tag (for example "GPS") is first registered with the event it counts toward ("gps-on"); each
 * start/stop pair of the tag then adds one occurrence and its duration to that event.
 */
public class FalxManager {

    /** Monitor of the network calls made through {@link #getInterceptor()}. */
    public static final int MONITOR_NETWORK = 2;
    /** Monitor of the real-time messaging sessions, fed through {@link #record(MonitorDataPoint)}. */
    public static final int MONITOR_REALTIME_MESSAGING = 4;

    static final String EVENT_FOREGROUND = "foreground";
    static final String EVENT_NETWORK = "falx-network";
    static final String EVENT_REALTIME_MESSAGING_SESSION = "falx-realtime-messaging-session";

    private static FalxManager instance;

    Repository repository;
    MonitorStore monitorStore;
    Context context;

    private final DataService clock = new DataService();
    private int startedActivities;

    public static synchronized FalxManager getInstance(Context context) {
        if (instance == null) {
            FalxManager manager = new FalxManager();
            DaggerFalxComponent.builder()
                    .setAppModule(new AppModule(context.getApplicationContext()))
                    .build()
                    .inject(manager);
            instance = manager;
        }
        return instance;
    }

    FalxManager() {
    }

    // Registering a tag with its event

    public void start(String tag, String eventName) {
        repository.registerEvent(tag, eventName);
    }

    public void registerSession(String tag, String eventName) {
        repository.registerEvent(tag, eventName);
    }

    public void logEvent(String tag, String eventName) {
        repository.registerEvent(tag, eventName);
    }

    public void trackEvent(String tag, String eventName) {
        repository.registerEvent(tag, eventName);
    }

    // Sessions of a tag

    public void start(String tag) {
        repository.startSession(tag, clock.now());
    }

    public void startSession(String tag) {
        start(tag);
    }

    public void startMonitoring(String tag) {
        start(tag);
    }

    public void trackAcquire(String tag) {
        start(tag);
    }

    /**
     * Ends the tag's session and adds it to the tag's event; without an open session nothing is
     * recorded.
     */
    public void stop(String tag) {
        long duration = repository.endSession(tag, clock.now());
        if (duration >= 0) {
            monitorStore.record(repository.getEventName(tag), duration, null);
        }
    }

    public void stopSession(String tag) {
        stop(tag);
    }

    public void endSession(String tag) {
        stop(tag);
    }

    public void stopMonitoring(String tag) {
        stop(tag);
    }

    public void trackRelease(String tag) {
        stop(tag);
    }

    /**
     * A session that ends by itself after durationMs, as a timed wake lock does.
     */
    public void trackTimedAcquire(String tag, long durationMs) {
        monitorStore.record(repository.getEventName(tag), durationMs, null);
    }

    // The app in the foreground: from the first started activity to the last stopped one

    public synchronized void startMonitoring(Activity activity) {
        if (startedActivities++ == 0) {
            repository.startSession(EVENT_FOREGROUND, clock.now());
        }
    }

    public synchronized void stopMonitoring(Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            stop(EVENT_FOREGROUND);
        }
    }

    // Monitors

    public void startMonitoring(int monitor) {
        activateMonitor(monitor);
    }

    public void activateMonitor(int monitor) {
        repository.activateMonitor(monitor);
    }

    public boolean isMonitorActive(int monitor) {
        return repository.isMonitorActive(monitor);
    }

    /**
     * Counts each network call while the network monitor is active: its duration and the bytes
     * sent and received (as far as the bodies declare their length).
     */
    public Interceptor getInterceptor() {
        return chain -> {
            Request request = chain.request();
            if (!isMonitorActive(MONITOR_NETWORK)) {
                return chain.proceed(request);
            }
            long start = clock.now();
            Response response = chain.proceed(request);
            Map<String, Double> dimensions = new HashMap<>();
            dimensions.put("bytes-sent", (double) Math.max(0, request.body() != null ? request.body().contentLength() : 0));
            dimensions.put("bytes-received", (double) Math.max(0, response.body() != null ? response.body().contentLength() : 0));
            monitorStore.record(EVENT_NETWORK, clock.now() - start, dimensions);
            return response;
        };
    }

    /**
     * Adds a real-time messaging session measurement.
     */
    public void record(MonitorDataPoint dataPoint) {
        monitorStore.record(EVENT_REALTIME_MESSAGING_SESSION, dataPoint.getDuration(), dataPoint.getDimensions());
    }

    // Reports

    /**
     * The sums per event since the last cleared report.
     *
     * @throws IllegalStateException when the stored sums cannot be read
     */
    public List<FalxEvent> getEvents(boolean clear) {
        return monitorStore.getEvents(clear);
    }

    /**
     * Writes the current sums to a log file of that name and returns its location, or null when
     * nothing has been recorded.
     */
    public URI getLogFileUri(String name) {
        File file = monitorStore.writeLogFile(name);
        return file != null ? file.toURI() : null;
    }

    public URI getFileUri(String name) {
        return getLogFileUri(name);
    }
}
