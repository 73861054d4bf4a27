/*
 * Sends the session totals as a "session-stats" metrics event, with each statistic given as a name
 * followed by its value. When enabled at construction, it also records a monitor data point with
 * four of those statistics. Zero values are passed as null through nonZeroInt and nonZeroFloat.
 */
package com.miritec.android.mqtt;

import android.content.Context;

import com.miritec.android.shared.utils.Metrics;
import com.miritec.falx.FalxManager;
import com.miritec.falx.monitor.MonitorDataPoint;

import java.util.HashMap;

public class MqttSessionStatsImpl extends MqttSessionStats
{
    public MqttSessionStatsImpl (Context context, boolean falxEnabled)
    {
        super();
        this.context = context;
        this.falxEnabled = falxEnabled;
    }

    private Context context;
    private boolean falxEnabled;

    @Override
    protected void sendSessionStats (float sessionLength, float connectionTimeSession, float
            percentageConnected)
    {
        // Session length is truncated to whole seconds here; percentage and connected time are the
        // values computed by reportSessionStats.
        Metrics.logEvent("session-stats", "session_length", (int) sessionLength,
                "mqtt-connected", nonZeroInt(getConnectCount()),
                "mqtt-closed", nonZeroInt(getDisconnectCount()),
                "mqtt-error", nonZeroInt(getErrorCount()),
                "mqtt-location-import-failover", nonZeroInt(getLocationImportFailovers()),
                "mqtt-topics-requested", nonZeroInt(getTopicsRequested()),
                "mqtt-location-import", nonZeroInt(getLocationImports()),
                "mqtt-connection-time-initial", nonZeroFloat(getInitialConnectTime()),
                "mqtt-connection-time-session", nonZeroFloat(connectionTimeSession),
                "mqtt-percentage-connected", nonZeroFloat(percentageConnected),
                "location-stale-max-delta", nonZeroFloat(getStaleMaxDelta()),
                "location-stale-count", nonZeroInt(getStaleCount()));
         // The data point takes the session length cast to long, 0, and a map of four values
         // converted to Double. Zeros are kept here, unlike in the event above.
         if (falxEnabled)
         {
             HashMap<String, Double> doubleDimensionsMap = new HashMap<>();
             doubleDimensionsMap.put("mqtt-percentage-connected", new Double(percentageConnected));
             doubleDimensionsMap.put("mqtt-connected", new Double(getConnectCount()));
             doubleDimensionsMap.put("mqtt-connection-time-initial", new Double(getInitialConnectTime()));
             doubleDimensionsMap.put("mqtt-topics-requested", new Double(getTopicsRequested()));
             MonitorDataPoint sessionDataPoint =
                     new MonitorDataPoint(((long) sessionLength), 0, doubleDimensionsMap);
             FalxManager.getInstance(context).record(sessionDataPoint);
         }
    }
}
