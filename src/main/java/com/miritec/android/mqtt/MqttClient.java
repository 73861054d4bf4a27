package com.miritec.android.mqtt;

import io.reactivex.r;

/**
 * The factories return this as a PahoClient, and status and messages are delivered on the two
 * streams.
 */
public interface MqttClient
{
    boolean isConnected();

    void connect ();

    void reconnect ();

    void disconnect ();

    r<Object> subscribe ();

    r<Object> subscribe (String topic);

    r<Object> unsubscribe();

    r<Object> unsubscribe(String topic);

    r<MqttStatus> getStatusStream ();

    r<MqttMessage> getMessageStream ();
}
