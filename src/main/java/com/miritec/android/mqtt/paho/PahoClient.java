/*
 * Adapts the Paho Android MQTT client to the MqttClient interface by turning its listener-based
 * asynchronous calls into RxJava Observables. Each operation is built with Observable.create, so
 * it does nothing until subscribed; it then calls the Paho client, and the action listener either
 * emits one placeholder item and completes or signals an error. Connection state changes go
 * through publishStatus onto a status PublishSubject, and incoming messages go onto a message
 * PublishSubject, so subscribers only receive events emitted after they subscribe. The topics set
 * records successfully subscribed topics so that the no-argument subscribe and unsubscribe can
 * replay them.
 */
package com.miritec.android.mqtt.paho;

import android.content.Context;

import com.miritec.android.mqtt.MqttClient;
import com.miritec.android.mqtt.MqttConnectOptions;
import com.miritec.android.mqtt.MqttMessage;
import com.miritec.android.mqtt.MqttStatus;
import com.miritec.android.mqtt.MqttStatus.ConnectionState;
import com.miritec.android.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Implementation of the MQTT abstraction which uses Paho.
 */
public class PahoClient implements MqttClient {

    /**
     * Kept only to hand to the Paho client in registerResources.
     */
    private Context context;
    private MqttAndroidClient client;
    /**
     * Quality of service used for every topic subscription made through subscribeToTopic.
     */
    private int qos;
    /**
     * Built once in the constructor and reused by every connect attempt.
     */
    private org.eclipse.paho.client.mqttv3.MqttConnectOptions connectOptions;
    private PublishSubject<MqttStatus> statusSubject;
    private PublishSubject<MqttMessage> messageSubject;
    private boolean cleanSession;
    /**
     * Topics subscribed through this client and not unsubscribed since; subscribe() and
     * unsubscribe() without a topic act on these.
     */
    private final Set<String> topics = new LinkedHashSet<String>();

    /**
     * Singleton object to use when we need to hand out an arbitrary value whose content doesn't matter, for
     * instance in the onNext of an Observable.
     */
    private enum Irrelevant { INSTANCE }

    /**
     * A null createdConnectOptions leaves only clean session set. Otherwise its clean-session flag
     * replaces the parameter: cleanSession true with isCleanSession() false connects with clean
     * session false.
     */
    public PahoClient(Context context, String serverURI, String clientId, int qos, boolean cleanSession, MqttConnectOptions createdConnectOptions) {

        this.context = context;
        this.qos = qos;
        this.cleanSession = cleanSession;

        connectOptions = new org.eclipse.paho.client.mqttv3.MqttConnectOptions();
        connectOptions.setCleanSession(cleanSession);
        if (createdConnectOptions != null) {
            connectOptions.setUserName(createdConnectOptions.getUsername());
            // The password is converted to a char array only when present, and a null password is
            // never passed on.
            if (createdConnectOptions.getPassword() != null) {
                connectOptions.setPassword(createdConnectOptions.getPassword().toCharArray());
            }
            connectOptions.setSocketFactory(createdConnectOptions.getSocketFactory());
            connectOptions.setCleanSession(createdConnectOptions.isCleanSession());
            connectOptions.setAutomaticReconnect(createdConnectOptions.isAutomaticReconnect());
            // A keep-alive of zero or less leaves the library default in place.
            if (createdConnectOptions.getKeepAliveInterval() > 0)
                connectOptions.setKeepAliveInterval(createdConnectOptions.getKeepAliveInterval());
        }

        client = new MqttAndroidClient(context, serverURI, clientId);
        client.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                // Only automatic reconnects are published here; the first successful connect is
                // reported as CONNECTED by connectEmitter.
                if (reconnect) {
                    publishStatus(new MqttStatus(ConnectionState.RECONNECTED));
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                // A loss reported with a null cause is neither logged nor published.
                if (cause != null) {
                    Logger.logError("PahoClient", "MQTT connection lost", cause);
                    publishStatus(new MqttStatus(ConnectionState.CONNECTION_LOST, cause));
                }
            }

            @Override
            public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) throws Exception {
                if (message == null || message.getPayload() == null || message.getPayload().length == 0) {
                    // a message without payload is reported as an error on the message stream
                    messageSubject.onNext(new MqttMessage(new Exception("Malformed message: " + message + " from topic: " + topic)));
                } else {
                    // Copies topic, QoS, payload, message id and retained flag into the
                    // library-independent message type.
                    messageSubject.onNext(new MqttMessage(topic, message.getQos(), message.getPayload(), message.getId(), message.isRetained()));
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                // getMessage can throw MqttException; it is logged, not rethrown.
                try {
                    if (token != null && token.getMessage() != null) {
                        String text = "MQTT message with ID " + token.getMessage().getId() + " delivered";
                    }
                } catch (MqttException me) {
                    Logger.logError("PahoClient", "MQTT message delivery failed", me);
                }
            }
        });
        // The status subject must exist before the next line publishes to it. INIT is emitted
        // during construction, before any caller can have subscribed to the status stream.
        statusSubject  = PublishSubject.create();
        publishStatus(new MqttStatus(ConnectionState.INIT));
        messageSubject = PublishSubject.create();
    }

    @Override
    public Observable<Object> connect() {
        // disconnect first, then connect whether or not the disconnect succeeded
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                // Items and errors of the disconnect are discarded. Because disconnect on an
                // unconnected client just completes, connectEmitter runs on every subscription to
                // connect.
                disconnect().subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) { }

                    @Override
                    public void onNext(Object value) { }

                    @Override
                    public void onError(Throwable e) {
                        connectEmitter(emitter);
                    }

                    @Override
                    public void onComplete() {
                        connectEmitter(emitter);
                    }
                });
            }
        });
    }

    @Override
    public Observable<Object> disconnect() {
        // When connected, the stream publishes DISCONNECTING and then, on success, DISCONNECTED
        // followed by one item. When not connected, it completes with no item and no status.
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                if (client.isConnected()) {
                    try {
                        publishStatus(new MqttStatus(ConnectionState.DISCONNECTING));
                        client.disconnect(null, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                publishStatus(new MqttStatus(ConnectionState.DISCONNECTED));
                                emitter.onNext(Irrelevant.INSTANCE);
                                emitter.onComplete();
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                // A null failure cause is replaced with a generic exception, since
                                // an RxJava emitter rejects a null error.
                                if (exception != null) {
                                    emitter.onError(exception);
                                } else {
                                    emitter.onError(new Exception("PahoClient.disconnect onFailure"));
                                }
                            }
                        });
                    } catch (MqttException e) {
                        // Covers the case where Paho rejects the disconnect request synchronously,
                        // before any listener call.
                        emitter.onError(e);
                    }
                } else {
                    // no error if already disconnected
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Publishes CONNECTING, then either CONNECTED or CONNECT_FAILED, and ends the caller's emitter
     * with one item and completion or with an error.
     */
    private void connectEmitter(final ObservableEmitter<? super Object> emitter) {
        try {
            publishStatus(new MqttStatus(ConnectionState.CONNECTING));
            client.connect(connectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    publishStatus(new MqttStatus(ConnectionState.CONNECTED));
                    emitter.onNext(Irrelevant.INSTANCE);
                    emitter.onComplete();
                }

                // For REASON_CODE_CLIENT_CONNECTED, no status is published, and the Observable
                // returned by connect completes as on success.
                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    if ((throwable instanceof MqttException) && ((MqttException) throwable).getReasonCode() == MqttException.REASON_CODE_CLIENT_CONNECTED) {

                        // already connected is fine.
                        emitter.onNext(Irrelevant.INSTANCE);
                        emitter.onComplete();
                    } else {
                        publishStatus(new MqttStatus(ConnectionState.CONNECT_FAILED));
                        Throwable error = throwable != null ? throwable : new Exception("PahoClient.connect onFailure");
                        // if the emitter is already disposed the error is only logged
                        if (!emitter.isDisposed()) {
                            emitter.onError(error);
                        } else {
                            Logger.logError("PahoClient", "Ignored MQTT exception", error);
                        }
                    }
                }
            });
        } catch (MqttException me) {
            publishStatus(new MqttStatus(ConnectionState.CONNECT_FAILED));
            // if the emitter is already disposed the error is only logged
            if (!emitter.isDisposed()) {
                emitter.onError(me);
            } else {
                Logger.logError("PahoClient", "Ignored MQTT exception", me);
            }
        }
    }

    @Override
    public Observable<Object> unsubscribeFromTopic(final String topic) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                try {
                    // Unsubscribes from just the one topic and drops it from the tracked set only
                    // once the broker confirms.
                    client.unsubscribe(topic, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            // Guarded by the topics monitor because currentTopics copies the set
                            // under the same lock, and these callbacks may run on another thread.
                            synchronized (topics) {
                                topics.remove(topic);
                            }
                            // After an unsubscribe, the status goes back to CONNECTED rather than
                            // to any unsubscribed state.
                            publishStatus(new MqttStatus(ConnectionState.CONNECTED));
                            emitter.onNext(Irrelevant.INSTANCE);
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            if (exception != null) {
                                emitter.onError(exception);
                            } else {
                                emitter.onError(new Exception("PahoClient.unsubscribeFromTopic onFailure"));
                            }
                        }
                    });
                } catch (MqttException e) {
                    emitter.onError(e);
                }
            }
        });
    }

    @Override
    public Observable<Object> subscribeToTopic(final String topic) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                try {
                    // Subscribes to the single topic with the QoS given at construction.
                    client.subscribe(topic, qos, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            synchronized (topics) {
                                // The set is a LinkedHashSet, so subscribing twice to one topic
                                // keeps a single entry in its first position.
                                topics.add(topic);
                            }
                            publishStatus(new MqttStatus(ConnectionState.SUBSCRIBED));
                            emitter.onNext(Irrelevant.INSTANCE);
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            if (exception != null) {
                                emitter.onError(exception);
                            } else {
                                emitter.onError(new Exception("PahoClient.subscribeToTopic onFailure"));
                            }
                        }
                    });
                } catch (MqttException e) {
                    emitter.onError(e);
                }
            }
        });
    }

    @Override
    public void registerResources() {
        // Forwards to the Paho client together with the context stored at construction.
        client.registerResources(context);
    }

    @Override
    public boolean isConnected() {
        // Any exception from the Paho client is logged and reported as not connected.
        try {
            return client.isConnected();
        } catch (Exception ex) {
            Logger.logError("PahoClient", "Failed to get MQTT connection status", ex);
            return false;
        }
    }

    @Override
    public Observable<MqttMessage> getMessageStream() {
        // Returns the subject itself, so every caller shares one hot stream of messages.
        return messageSubject;
    }

    @Override
    public Observable<MqttStatus> getStatusStream() {
        return statusSubject;
    }

    /**
     * Every status change in this class passes through here onto the shared status subject.
     */
    private void publishStatus(MqttStatus status) {
        String text = "MQTT status changed to " + status.getState();
        statusSubject.onNext(status);
    }

    @Override
    public void unregisterResources() {
        client.unregisterResources();
    }

    @Override
    public void close() {
        client.close();
    }

    @Override
    public void reconnect() {
        // Fire-and-forget: connect errors are only logged, and the subscription is not kept, so
        // the caller cannot cancel the attempt.
        connect().subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) { }

            @Override
            public void onNext(Object value) { }

            @Override
            public void onError(Throwable e) {
                Logger.logError("PahoClient", "MQTT reconnect failed", e);
            }

            @Override
            public void onComplete() { }
        });
    }

    @Override
    public Observable<Object> subscribe() {
        // Iterates a snapshot, so success callbacks that change topics do not alter the list being
        // walked. concatMap resubscribes one topic at a time in insertion order, and the first
        // error stops the rest. With topics [a, b], two items are emitted before completion.
        return Observable.fromIterable(currentTopics()).concatMap(topic -> subscribeToTopic(topic));
    }

    @Override
    public Observable<Object> subscribe(String topic) {
        return subscribeToTopic(topic);
    }

    @Override
    public Observable<Object> unsubscribe() {
        // Each successful unsubscribe removes its topic from the set. If all of them succeed, the
        // set ends up empty.
        return Observable.fromIterable(currentTopics()).concatMap(topic -> unsubscribeFromTopic(topic));
    }

    @Override
    public Observable<Object> unsubscribe(String topic) {
        return unsubscribeFromTopic(topic);
    }

    /**
     * Copies under the lock so callers iterate a fixed list, independent of later adds and
     * removes.
     */
    private java.util.List<String> currentTopics() {
        synchronized (topics) {
            return new java.util.ArrayList<String>(topics);
        }
    }

    @Override
    public void markConnected() {
        // Republishes CONNECTED only when the client reports a live connection. Otherwise no
        // status is emitted.
        if (isConnected()) {
            publishStatus(new MqttStatus(ConnectionState.CONNECTED));
        }
    }

    @Override
    public void stop() {
        // Only unregisters resources; it neither disconnects nor closes the client.
        unregisterResources();
    }

}
