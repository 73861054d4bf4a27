/*
 * A caller takes a handle from start or createTrace before the operation, then hands the same
 * handle and the event to reportSuccess, reportFailure or recordTrace afterwards. The handle
 * carries the start time and the optional tracer, so the tracker keeps no per-operation state and
 * one shared instance serves every caller.
 */
package com.miritec.android.metrics;

import android.content.Context;

import com.miritec.android.shared.utils.Metrics;

import org.json.JSONObject;

import io.c.d;

/**
 * Times measured operations (a location PUT, a push-requested location update) and logs each one
 * as a metrics event with its outcome and duration.
 */
public class MetricsTracker
{
    public enum MetricsEvent
    {
        LOCATION_PUT("location-put"),
        PUSH_LOCATION_UPDATE("push-location-update");

        /**
         * Name written to the metrics log as the event.
         */
        final String eventName;

        MetricsEvent(String eventName)
        {
            this.eventName = eventName;
        }
    }

    /**
     * A started operation: when it started and, for a traced push, the tracer the server sent.
     */
    static class Trace extends d
    {
        /**
         * Taken when the handle is built, so the clock starts at the start or createTrace call.
         */
        final long startMillis = System.currentTimeMillis();
        final JSONObject tracer;

        Trace(JSONObject tracer)
        {
            this.tracer = tracer;
        }
    }

    private static MetricsTracker instance;

    public static synchronized MetricsTracker getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new MetricsTracker();
        }
        return instance;
    }

    public d start(MetricsEvent event)
    {
        return new Trace(null);
    }

    public d createTrace(MetricsEvent event, JSONObject tracer)
    {
        return new Trace(tracer);
    }

    public void recordTrace(MetricsEvent event, d trace)
    {
        log(event, trace, "recorded");
    }

    public void reportSuccess(MetricsEvent event, d trace)
    {
        log(event, trace, "success");
    }

    public void reportFailure(MetricsEvent event, d trace)
    {
        log(event, trace, "failure");
    }

    private void log(MetricsEvent event, d trace, String result)
    {
        // A null handle, or one of another type, logs nothing.
        if (!(trace instanceof Trace))
        {
            return;
        }
        Trace t = (Trace) trace;
        // Wall-clock milliseconds: a handle started at 1000 and reported at 1350 logs 350, and
        // reporting one handle twice logs two events.
        long duration = System.currentTimeMillis() - t.startMillis;
        if (t.tracer != null)
        {
            Metrics.logEvent(event.eventName, "result", result, "duration", duration, "tracer", t.tracer.toString());
        }
        else
        {
            Metrics.logEvent(event.eventName, "result", result, "duration", duration);
        }
    }
}
