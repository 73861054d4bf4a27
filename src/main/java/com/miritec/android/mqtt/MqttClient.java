package com.miritec.android.mqtt;

import io.reactivex.Observable;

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

    Observable<Object> subscribe ();

    Observable<Object> subscribe (String topic);

    Observable<Object> unsubscribe();

    Observable<Object> unsubscribe(String topic);

    Observable<MqttStatus> getStatusStream ();

    Observable<MqttMessage> getMessageStream ();
}
