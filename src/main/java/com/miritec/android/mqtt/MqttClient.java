package com.miritec.android.mqtt;

import io.reactivex.Observable;

/**
 * The factories return this as a PahoClient, and status and messages are delivered on the two
 * streams.
 */
public interface MqttClient
{
    boolean isConnected();

    Observable<Object> connect ();

    void reconnect ();

    Observable<Object> disconnect ();

    /**
     * Notes that the connection the caller asked for is up.
     */
    void markConnected ();

    /**
     * Releases the client's service binding; the client can connect again afterwards.
     */
    void stop ();

    void close ();

    void registerResources ();

    void unregisterResources ();

    Observable<Object> subscribeToTopic (String topic);

    Observable<Object> unsubscribeFromTopic (String topic);

    Observable<Object> subscribe ();

    Observable<Object> subscribe (String topic);

    Observable<Object> unsubscribe();

    Observable<Object> unsubscribe(String topic);

    Observable<MqttStatus> getStatusStream ();

    Observable<MqttMessage> getMessageStream ();
}
