/*
 * Carries either a received MQTT message (topic, QoS, payload, id, retained flag) or an error. The
 * one-argument constructor creates the error form and leaves all message fields null or zero.
 */
package com.miritec.android.mqtt;

public class MqttMessage
{
    private String topic;
    private int qos;
    private byte[] payload;
    private int messageId;
    private boolean retained;
    /**
     * Non-null only for the error form.
     */
    private Throwable error;

    public MqttMessage (String topic, int qos, byte[] payload, int messageId, boolean retained)
    {
        this.topic = topic;
        this.qos = qos;
        this.payload = payload;
        this.messageId = messageId;
        this.retained = retained;
    }

    public MqttMessage (Throwable error)
    {
        this.error = error;
    }

    public String getTopic()
    {
        return topic;
    }

    public byte[] getPayload()
    {
        return payload;
    }

    public Throwable getError()
    {
        return error;
    }
}
