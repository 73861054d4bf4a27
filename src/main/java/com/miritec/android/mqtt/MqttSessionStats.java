/*
 * Counts MQTT session events and accumulates connected time. Callers report state changes through
 * the on... methods, and reportSessionStats hands the totals to the subclass's sendSessionStats.
 * Times are wall-clock based and kept as seconds in floats. Connected time is banked whenever
 * getSessionTime is called.
 */
package com.miritec.android.mqtt;

import java.io.Serializable;

public abstract class MqttSessionStats implements Serializable
{
    private int connectCount;
    private int disconnectCount;
    private int errorCount;
    private int topicsRequested;
    private int messagesReceived;
    private long bytesReceived;
    private int locationImports;
    private int locationImportFailovers;
    private float sessionTime;
    private float initialConnectTime;
    private float staleMaxDelta;
    private int staleCount;
    /**
     * Set at construction; reportSessionStats measures the total session length from it.
     */
    private long startTime;
    private long connectStartTime;
    private long lastConnectedTime;
    private boolean connected;

    public MqttSessionStats ()
    {
        startTime = System.currentTimeMillis();
    }

    public int getConnectCount ()
    {
        return connectCount;
    }

    public int getDisconnectCount ()
    {
        return disconnectCount;
    }

    public int getErrorCount ()
    {
        return errorCount;
    }

    public int getLocationImportFailovers ()
    {
        return locationImportFailovers;
    }

    public float getInitialConnectTime ()
    {
        return initialConnectTime;
    }

    /**
     * Has a side effect: while connected, it adds the time since lastConnectedTime and moves that
     * mark to now, so repeated calls never count an interval twice. For example, a connection at
     * 10 000 ms and a call at 13 000 ms adds 3.0 s.
     */
    public float getSessionTime ()
    {
        if (connected)
        {
            long time = System.currentTimeMillis();
            sessionTime += (time - lastConnectedTime) / 1000.0;
            lastConnectedTime = time;
        }
        return sessionTime;
    }

    public int getTopicsRequested ()
    {
        return topicsRequested;
    }

    public int getLocationImports ()
    {
        return locationImports;
    }

    public float getStaleMaxDelta ()
    {
        return staleMaxDelta;
    }

    public int getStaleCount ()
    {
        return staleCount;
    }

    @Override
    public String toString ()
    {
        // Calls getSessionTime, so printing also banks connected time.
        return "MQTT session stats:\nconnects: " + connectCount + "\ndisconnects: " + disconnectCount + "\nerrors: " +
                errorCount + "\nfailovers: " + locationImportFailovers + "\ntotal session time: "
                + getSessionTime() + "\ninitial connect time: " + initialConnectTime;
    }

    public void onConnecting ()
    {
        connected = false;
        connectStartTime = System.currentTimeMillis();
    }

    public void onError ()
    {
        // Banks connected time before clearing the flag; otherwise the time since the last call
        // would be lost.
        getSessionTime();
        connected = false;
        errorCount++;
    }

    public void onConnected ()
    {
        connected = true;
        connectCount++;
        lastConnectedTime = System.currentTimeMillis();
        // Only the first successful connect sets this value. Connecting at 1 000 ms and connecting
        // successfully at 3 500 ms gives 2.5 s, and later reconnects leave it unchanged.
        if (initialConnectTime == 0)
        {
            initialConnectTime = (float) (lastConnectedTime - connectStartTime) / 1000;
        }
    }

    public void onTopicRequested ()
    {
        topicsRequested++;
    }

    public void onMessageReceived (long length)
    {
        messagesReceived++;
        bytesReceived += length;
    }

    public void onLocationImport ()
    {
        locationImports++;
    }

    public void onLocationImportFailover ()
    {
        locationImportFailovers++;
    }

    public void onStaleLocation (float delta)
    {
        // Keeps the largest delta seen: deltas 3.0 then 1.5 leave a max of 3.0 and a count of 2.
        if (staleMaxDelta < delta)
        {
            staleMaxDelta = delta;
        }
        staleCount++;
    }

    public void onDisconnected ()
    {
        getSessionTime();
        connected = false;
        disconnectCount++;
    }

    public void reportSessionStats ()
    {
        // Example: 600 s since construction with 450 s connected gives 75 percent.
        float totalTime = (float) (System.currentTimeMillis() - startTime) / 1000;
        float connectedTime = getSessionTime();
        float percentage = (connectedTime / totalTime) * 100;
        sendSessionStats(totalTime, connectedTime, percentage);
    }

    /**
     * Zero maps to null; any other value is boxed unchanged.
     */
    protected Integer nonZeroInt (int val)
    {
        return (val == 0) ? null : val;
    }

    protected Float nonZeroFloat (float val)
    {
        return val == 0 ? null : val;
    }

    protected abstract void sendSessionStats (float sessionLength, float connectionTimeSession, float
            percentageConnected);
}
