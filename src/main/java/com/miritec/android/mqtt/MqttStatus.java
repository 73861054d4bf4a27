/*
 * Pairs a connection state with an optional error. The one-argument constructor leaves the error
 * null, and the two-argument one sets both.
 */
package com.miritec.android.mqtt;

public class MqttStatus
{
    public enum ConnectionState
    {
        INIT,
        CONNECTING,
        CONNECTED,
        CONNECT_FAILED,
        SUBSCRIBED,
        CONNECTION_LOST,
        RECONNECTED,
        DISCONNECTING,
        DISCONNECTED
    }

    private ConnectionState state;
    private Throwable error;

    public MqttStatus (ConnectionState state)
    {
        this.state = state;
    }

    public MqttStatus (ConnectionState state, Throwable error)
    {
        this(state);
        this.error = error;
    }

    public ConnectionState getState()
    {
        return state;
    }

    public Throwable getError()
    {
        return error;
    }
}
