/*
 * Holds the settings for opening an MQTT connection: credentials, the socket factory,
 * clean-session and reconnect flags, and the keep-alive interval. Being Serializable lets it be
 * stored in a Bundle with putSerializable.
 */
package com.miritec.android.mqtt;

import java.io.Serializable;

import javax.net.SocketFactory;

public class MqttConnectOptions implements Serializable
{
    private String username;
    private String password;
    private SocketFactory socketFactory;
    /**
     * A new instance leaves both flags false, the interval 0, and the strings and factory null
     * until the setters are called.
     */
    private boolean cleanSession;
    private boolean automaticReconnect;
    /**
     * Keep-alive interval in seconds, set from KEEP_ALIVE_SECONDS by the factories.
     */
    private int keepAliveInterval;

    public MqttConnectOptions ()
    {
    }

    public String getUsername ()
    {
        return username;
    }

    public void setUsername (String username)
    {
        this.username = username;
    }

    public String getPassword ()
    {
        return password;
    }

    public void setPassword (String password)
    {
        this.password = password;
    }

    public SocketFactory getSocketFactory ()
    {
        return socketFactory;
    }

    public void setSocketFactory (SocketFactory socketFactory)
    {
        this.socketFactory = socketFactory;
    }

    public boolean isCleanSession ()
    {
        return cleanSession;
    }

    public void setCleanSession (boolean cleanSession)
    {
        this.cleanSession = cleanSession;
    }

    public boolean isAutomaticReconnect ()
    {
        return automaticReconnect;
    }

    public void setAutomaticReconnect (boolean automaticReconnect)
    {
        this.automaticReconnect = automaticReconnect;
    }

    public int getKeepAliveInterval ()
    {
        return keepAliveInterval;
    }

    public void setKeepAliveInterval (int keepAliveInterval)
    {
        this.keepAliveInterval = keepAliveInterval;
    }
}
