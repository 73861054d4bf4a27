/*
 * Times a cold launch and reports it once. start records a System.nanoTime origin and takes a
 * snapshot of the active network's type and subtype. reportLaunch then sends one "launch-all"
 * event through AnalyticsTracker with the elapsed seconds. The reported flag blocks further
 * reports until start is called again.
 */
package com.miritec.kokocore.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.TimeUnit;

public class LaunchTimer {

    private static final long MILLIS_PER_SECOND = TimeUnit.SECONDS.toMillis(1);

    public static int UNSET = -1;

    /**
     * UNSET (-1) keeps reportLaunch silent until start runs, because reporting needs startTime >
     * 0.
     */
    private long startTime = UNSET;

    private boolean reported;

    private boolean started;

    /**
     * Stays "None" when no active network is found during start.
     */
    private String connectionType = "None";

    private String connectionSubtype = "None";

    private AnalyticsTracker tracker = null;

    public LaunchTimer(AnalyticsTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * startNanoTime must come from System.nanoTime, since elapsedSeconds subtracts it from that
     * clock.
     */
    public void start(final Context context, long startNanoTime) {
        startTime = startNanoTime;
        started = false;
        reported = false;

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        if (activeNetwork != null) {
            connectionType = activeNetwork.getTypeName();
            connectionSubtype = activeNetwork.getSubtypeName();
        }
    }

    public void reportLaunch() {
        if (startTime > 0 && !reported) {
            final float elapsedTime = elapsedSeconds();
            tracker.logEvent("launch-all",
                    "time", elapsedTime,
                    "type", "cold",
                    "background", "true",
                    "connection-type", connectionType,
                    "connection-subtype", connectionSubtype);
            reported = true;
        }
    }

    private float elapsedSeconds() {
        final long elapsedNanoTime = (System.nanoTime() - startTime);
        final long elapsedMillis = TimeUnit.NANOSECONDS.toMillis(elapsedNanoTime);
        // Truncates to whole milliseconds and then divides; for example, 1,234,567,890 ns gives
        // 1234 ms, which gives 1.234 s.
        return (float)elapsedMillis/MILLIS_PER_SECOND;
    }
}
