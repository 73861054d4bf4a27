/*
 * Keeps a live list of member locations for one circle and publishes it through a replaying
 * processor. After setIdentifierObservable and activate, each identifier emission switches the
 * store to that identifier: it restarts the history stream and either connects MQTT or swaps the
 * subscribed location topic. MQTT location messages are batched per second, parsed into
 * MemberEntity objects and published. When MQTT cannot connect or the connection drops, it polls
 * the members history endpoint 20 times, 3 s apart, then falls back to a repeating history stream
 * that runs only when the v4 feature is on. The rest of the class wraps member and user REST calls
 * as Observables that emit a PENDING Result and then a SUCCESS or ERROR one.
 */
package com.miritec.model_store.member;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.mqtt.MqttClient;
import com.miritec.android.mqtt.MqttClientFactory;
import com.miritec.android.mqtt.MqttMessage;
import com.miritec.android.mqtt.MqttStatus;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MemberHistoryParser;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.AvatarUploadResponse;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberLocation;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.base.remotestore.RemoteApiClient;
import com.miritec.model_store.base.remotestore.RemoteGsonAdapters;
import com.miritec.model_store.base.remotestore.RemoteStore;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.places.CompoundCircleId;

import io.reactivex.CompletableObserver;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

/**
 * Reads are served by getAllObservable; create and update go through createMember and
 * updateMember, and delete(entity) goes through deleteMember.
 */
public class MqttMemberStore extends RemoteStore<MemberEntity> {

    static final String TAG = MqttMemberStore.class.getSimpleName();

    private Context context;
    private MqttClient mqttManager;
    /**
     * Guards activate and deactivate so that repeated calls with the same state do nothing.
     */
    private boolean activated;

    /**
     * Read once per activation; when false, startHistoryStream returns at once, so nothing
     * refreshes the list after a polling run ends.
     */
    private boolean v4EndpointsEnabled;
    /**
     * Replaced on every identifier emission; fetchMembersHistory, startHistoryStream and
     * historyResponseConsumer all read it, so they need at least one emission first.
     */
    private Identifier<String> currentIdentifier;
    /**
     * Consumer of the MQTT message stream; each successful subscribe replaces it, so at most one
     * consumer runs at a time.
     */
    private Disposable topicSubscription;

    private Observable<Identifier<String>> identifierObservable;
    private Disposable identifierSubscription;

    /**
     * Set only after the broker acknowledges a subscribe, and cleared on unsubscribe, lost
     * connection, failed connect and disconnect; message batches use it to tell this circle's
     * members from others.
     */
    private String currentTopic;
    private Disposable pollSubscription;
    private Disposable historySubscription;
    /**
     * Epoch seconds passed to getMembersHistory by each polling tick; every history response moves
     * it forward to the response time.
     */
    private long lastPollTime;
    private long historyTime;
    /**
     * Delay in seconds between history stream repeats and retries: 45 after an identifier change
     * or connect, 15 after a polling run ends.
     */
    private long pollIntervalSeconds = 45;
    /**
     * Together with otherCircleCount, sums the distinct members seen per one-second batch, split
     * by whether their circle id matches currentTopic; reset on connect and reported as a metric
     * on disconnect.
     */
    private int activeCircleCount;
    private int otherCircleCount;
    /**
     * Replays the latest member list to each new subscriber; both MQTT batches and history
     * responses replace it.
     */
    private BehaviorProcessor<List<MemberEntity>> membersSubject = BehaviorProcessor.create();

    Life360Api api;

    /**
     * Reconnects that come less than this many milliseconds apart count as rapid.
     */
    private static long reconnectWindowMs = 3 * 1000;
    /**
     * Elapsed-realtime timestamp of the last RECONNECTED status; starting at 0 means the first
     * reconnect is rapid only if it comes within 3 s of device boot.
     */
    private long lastReconnectElapsed = 0;

    /**
     * The status stream is subscribed here, before activate, so status changes are handled even
     * while the store is inactive.
     */
    public MqttMemberStore(MqttClient mqttClient, Life360Api api) {
        this.mqttManager = mqttClient;
        this.api = api;
        this.mqttManager.getStatusStream().subscribe(new Consumer<MqttStatus>() {
            @Override
            public void accept(MqttStatus mqttStatus) throws Exception {
                switch (mqttStatus.getState()) {
                    case RECONNECTED:
                        // Force is needed because currentTopic still holds this topic after a
                        // reconnect, and an unforced subscribe would be skipped; if currentTopic
                        // is null, subscribeTopic returns without doing anything.
                        resubscribeTopic(currentTopic, true);
                        break;
                    case CONNECTION_LOST:
                    case CONNECT_FAILED:
                        // Clearing the topic lets the next subscribe to the same topic go through,
                        // and polling covers the gap until MQTT is back.
                        currentTopic = null;
                        startPolling();
                        break;
                    case DISCONNECTED:
                        // A plain disconnect clears the topic but does not start polling, which is
                        // why deactivate does not restart the fallback.
                        currentTopic = null;
                        break;
                }
            }
        });
    }

    /**
     * Must be called before activate, because activate subscribes to this Observable directly.
     */
    public void setIdentifierObservable(Observable<Identifier<String>> identifierObservable) {
        this.identifierObservable = identifierObservable;
    }

    @Override
    public Flowable<List<MemberEntity>> getAllObservable() {
        return membersSubject;
    }

    @Override
    public Observable<Result<MemberEntity>> create(final MemberEntity entity) {
        return createMember(entity);
    }

    @Override
    public Observable<Result<MemberEntity>> update(final MemberEntity entity) {
        return updateMember(entity);
    }

    @Override
    public Observable<Result<MemberEntity>> delete(final MemberEntity entity) {
        return deleteMember(entity);
    }

    @Override
    public Observable<Result<MemberEntity>> delete(Identifier objectIdentifier) {
        return null;
    }

    @Override
    public Flowable<MemberEntity> getObservable(Identifier objectIdentifier) {
        return null;
    }

    @Override
    public void activate(Context context) {
        // Repeated activation is ignored until deactivate has run.
        if (activated) {
            return;
        }
        activated = true;

        this.context = context;
        this.v4EndpointsEnabled = Features.isEnabledForAnyCircle(context, "v4Endpoints");

        // Results are handled on the computation scheduler, so the topic switch below runs off the
        // caller's thread.
        identifierSubscription = identifierObservable
                .observeOn(Schedulers.computation())
                .subscribe(new Consumer<Identifier<String>>() {
                    @Override
                    public void accept(final Identifier<String> identifier) throws Exception {
                        currentIdentifier = identifier;

                        // Any polling run is stopped and the interval reset before MQTT is
                        // touched, so the history stream covers the new identifier while the topic
                        // changes.
                        stopPolling();
                        pollIntervalSeconds = 45;
                        startHistoryStream();

                        boolean isConnected;
                        final String topic = MqttClientFactory.buildLocationTopic(identifier.getValue());

                        // A throwing isConnected is treated as not connected, which routes this
                        // emission to a fresh connect.
                        try {
                            isConnected = mqttManager.isConnected();
                        } catch (Exception ex) {
                            isConnected = false;
                            L360Log.logError(TAG, "Unexpected MQTT exception", ex);
                        }
                        if (!isConnected) {
                            connectMqtt(topic);
                        } else {
                            // The old topic is dropped first; unsubscribeTopic clears currentTopic
                            // at once, so subscribeTopic will not skip even when the new topic is
                            // the same as the old one.
                            if (currentTopic != null) {
                                unsubscribeTopic(false);
                            }
                            subscribeTopic(topic, false);
                        }
                    }
                });
    }

    @Override
    public void deactivate() {
        // Only an active store tears down, in this order: stop identifier handling, disconnect
        // MQTT, then stop polling and the history stream.
        if (!activated) {
            return;
        }
        activated = false;

        if (identifierSubscription != null && !identifierSubscription.isDisposed()) {
            identifierSubscription.dispose();
        }

        disconnectMqtt();
        stopPolling();
        stopHistoryStream();
    }

    private void connectMqtt(final String topic) {
        // Counters restart for each connection, so the metric sent on disconnect covers one
        // connection.
        activeCircleCount = 0;
        otherCircleCount = 0;

        mqttManager
                .connect()
                .observeOn(Schedulers.computation())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed connect falls back to polling.
                        startPolling();
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(Object o) {
                        //if mqttManager is not null, it will try to connect
                        if(mqttManager != null) {
                            // On a successful connect the topic is subscribed, any polling run is
                            // stopped, and the history stream restarts at the 45 s interval.
                            mqttManager.markConnected();

                            subscribeTopic(topic, false);

                            stopPolling();
                            pollIntervalSeconds = 45;
                            startHistoryStream();
                        }else{
                            startPolling();
                        }
                    }
                });
    }

    private void disconnectMqtt() {
        if (mqttManager == null) {
            return;
        }

        // The metric is sent only when at least one message was counted since the last connect.
        if (activeCircleCount != 0 || otherCircleCount != 0) {
            MetricsApi.trackEvent(context, "mqtt-locations-count",
                    "active-circle-locations-count", Integer.valueOf(activeCircleCount).toString(),
                    "other-circles-locations-count", Integer.valueOf(otherCircleCount).toString());
        }

        mqttManager
                .disconnect()
                .observeOn(Schedulers.computation())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The client is logged and then stopped whether or not the disconnect call
                        // succeeded.
                        L360Log.logError(TAG, "MQTT disconnect onError: " + new Exception(e).getMessage(), new Exception(e));
                        // The client is stopped even when the disconnect call fails.
                        mqttManager.stop();
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(Object o) {
                        mqttManager.stop();
                    }
                });
    }

    private void resubscribeTopic(String topic, boolean force) {
        // isRapidReconnect updates its timestamp on every call, so it must be called exactly once
        // per RECONNECTED status.
        if (isRapidReconnect()) {
            // reconnected again too soon: drop the connection instead of resubscribing
            disconnectMqtt();
        } else {
            subscribeTopic(topic, force);
        }
    }

    /**
     * Example: reconnects at 10,000 ms and 12,000 ms differ by 2,000, which is under 3,000, so the
     * second is rapid; a third at 16,000 ms differs by 4,000 and is not.
     */
    private boolean isRapidReconnect() {
        long now = SystemClock.elapsedRealtime();
        long difference = now - lastReconnectElapsed;

        lastReconnectElapsed = now;

        return difference < reconnectWindowMs;
    }

    private void subscribeTopic(final String topic, final boolean force) {
        // A null topic, for example a reconnect before any subscription, is ignored.
        if (topic == null) {
            return;
        }
        // An unforced subscribe to the topic already held is skipped.
        if (!force && topic.equals(currentTopic)) {
            return;
        }
        mqttManager
                .subscribe(topic)
                .observeOn(Schedulers.computation())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed subscribe falls back to polling.
                        startPolling();
                        L360Log.logError(TAG, "MQTT subscribe onError: " + new Exception(e).getMessage(), new Exception(e));
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(Object o) {
                        // Only after the broker acknowledges is the topic recorded, and the
                        // previous message consumer is disposed so batches are never handled
                        // twice.
                        currentTopic = topic;
                        if (topicSubscription != null && !topicSubscription.isDisposed()) {
                            topicSubscription.dispose();
                        }

                        topicSubscription = mqttManager
                                .getMessageStream()
                                .observeOn(Schedulers.computation())
                                .filter(new Predicate<MqttMessage>() {
                                    @Override
                                    public boolean test(MqttMessage mqttMessage) throws Exception {
                                        // Only location topics pass; other traffic on the shared
                                        // message stream is dropped.
                                        return MqttClientFactory.isLocationTopic(mqttMessage.getTopic());
                                    }
                                })
                                .buffer(1L, TimeUnit.SECONDS) // is it better to act synchronously as messages arrive?
                                .subscribe(new Consumer<List<MqttMessage>>() {
                                    @Override
                                    public void accept(List<MqttMessage> mqttMessages) throws Exception {
                                        // Both maps are keyed by the entity id string, so a member
                                        // that reports twice in one batch keeps only its last
                                        // message.
                                        Map<String, MemberEntity> canonicalMap = new HashMap<>();
                                        Map<String, MemberEntity> nonCanonicalMap = new HashMap<>();

                                        // A Gson instance with the member deserializer is built
                                        // once per batch and shared by every message in it.
                                        Gson gson = RemoteGsonAdapters
                                                .registerAdapters(new GsonBuilder())
                                                .registerTypeAdapter(MemberEntity.class, new RemoteGsonAdapters.MemberDeserializer())
                                                .create();

                                        for (MqttMessage message : mqttMessages) {
                                            if (message.getError() != null) {
                                                L360Log.logError(TAG, "Malformed MQTT message", message.getError());
                                            } else {
                                                // The payload bytes are decoded with the platform
                                                // default charset.
                                                String messageStr = new String(message.getPayload());
                                                // Circle and member ids missing from the payload are
                                                // filled in from the topic before parsing.
                                                messageStr = addIdsToMessage(messageStr, message.getTopic());

                                                MemberEntity entity = null;
                                                try {
                                                    entity = gson.fromJson(messageStr, MemberEntity.class);
                                                } catch (Exception ex) {
                                                    L360Log.logError(TAG, "Couldn't parse JSON for message: " + messageStr, ex);
                                                }

                                                if(entity != null) {
                                                    // A message counts for the active circle when its
                                                    // circle id appears anywhere in the current topic
                                                    // string.
                                                    if(currentTopic != null && currentTopic.contains(entity.getId().getCircleId())){
                                                        canonicalMap.put(entity.getId().toString(), entity);
                                                    }else if(currentTopic != null){
                                                        nonCanonicalMap.put(entity.getId().toString(), entity);
                                                    }else{
                                                        L360Log.logError(TAG, "received MQTT message for mismatch topic or current topic is null " + entity.toString());
                                                    }
                                                }else{
                                                    L360Log.logError(TAG, "received MQTT message for parsing to MemberEntity is null");
                                                }
                                            }
                                        }
                                        // The counts add distinct members per batch, so one member
                                        // seen in three batches adds 3.
                                        activeCircleCount += canonicalMap.size();
                                        otherCircleCount += nonCanonicalMap.size();
                                        // Only active-circle members are published, and the list
                                        // replaces the previous value instead of merging with it.
                                        if (!canonicalMap.isEmpty()) {
                                            membersSubject.onNext(new ArrayList<>(canonicalMap.values()));
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * When either key is missing, both circle_id and id are overwritten from the topic. Example:
     * topic "loc/c1/m7" sets circle_id to "c1" and id to "m7". Text that is not valid JSON is
     * returned unchanged.
     */
    private String addIdsToMessage(String msg, String topic) {
        try {
            JSONObject json = new JSONObject(msg);

            if (!json.has("circle_id") || !json.has("id")) {
                json.put("circle_id", getCircleIdFromTopic(topic));
                json.put("id", getMemberIdFromTopic(topic));

                msg = json.toString();
            }
        } catch (JSONException e) {
            //leave msg string as is if we get errors here
            L360Log.logError(TAG, "Error parsing JSON for message: " + msg, e);
        }

        return msg;
    }

    /**
     * Returns the segment after the first slash, up to the next slash or the end; a topic without
     * a slash gives startIndex 0 and so returns null.
     */
    public String getCircleIdFromTopic(String topic) {
        if (topic != null) {
            int startIndex = topic.indexOf('/') + 1;
            if (startIndex > 0) {
                int endIndex = topic.indexOf('/', startIndex);
                return topic.substring(startIndex, (endIndex == -1 ? topic.length() : endIndex));
            }
        }
        return null;
    }

    /**
     * Returns everything after the last slash; without a slash the result is null.
     */
    public String getMemberIdFromTopic(String topic) {
        if (topic != null) {
            int startIndex = topic.lastIndexOf('/') + 1;
            if (startIndex > 0) {
                return topic.substring(startIndex, topic.length());
            }
        }
        return null;
    }

    /**
     * The topic and message consumer are captured and currentTopic cleared before the call, so a
     * subscribe issued meanwhile is not skipped. The consumer is disposed only when the
     * unsubscribe succeeds, and when reconnect is true MQTT is disconnected on success or failure.
     */
    private void unsubscribeTopic(boolean reconnect) {
        if (currentTopic == null) {
            return;
        }

        final String topic = currentTopic;
        final Disposable subscription = topicSubscription;
        currentTopic = null;

        try {
            mqttManager.unsubscribe(topic)
                    .observeOn(Schedulers.computation())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            L360Log.logError(TAG, "Error unsubscribing from topic: " + topic, new Exception(e));
                            if (reconnect) {
                                disconnectMqtt();
                            }
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onNext(Object o) {
                            if (subscription != null && !subscription.isDisposed()) {
                                subscription.dispose();
                            }
                            if (reconnect) {
                                disconnectMqtt();
                            }
                        }
                    });

        } catch (Exception ex) {
            L360Log.logError(TAG, "Error unsubscribing from topic: " + topic, ex);
        }
    }

    /**
     * Any history stream and earlier polling run are stopped first, and lastPollTime starts at the
     * current epoch second.
     */
    private void startPolling() {
        stopHistoryStream();

        if (pollSubscription != null) {
            pollSubscription.dispose();
        }
        lastPollTime = System.currentTimeMillis() / 1000;
        // poll 20 times, 3 seconds apart, then fall back to the history stream
        pollSubscription = Observable.intervalRange(0L, 20L, 0L, 3000L, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.computation())
                .flatMap(this::fetchMembersHistory)
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        pollIntervalSeconds = 15;
                        startHistoryStream();
                    }
                })
                .subscribeOn(Schedulers.computation())
                .doOnError(MqttMemberStore::logPollError)
                .subscribe(historyResponseConsumer, errorConsumer);
    }

    /**
     * The tick value is ignored; each request uses lastPollTime, which each response moves
     * forward.
     */
    private ObservableSource<ResponseBody> fetchMembersHistory(Long tick) throws Exception {
        return api.getMembersHistory(currentIdentifier.toString(), lastPollTime).toObservable();
    }

    private static void logPollError(Throwable e) throws Exception {
        Exception ex = new Exception(e);
        L360Log.logError(TAG, ex.getMessage(), ex);
    }

    /**
     * The field is cleared so a later startPolling does not dispose it again.
     */
    private void stopPolling() {
        if (pollSubscription != null) {
            pollSubscription.dispose();
            pollSubscription = null;
        }
    }

    private void startHistoryStream() {
        if (!v4EndpointsEnabled) {
            return;
        }

        if (historySubscription != null && !historySubscription.isDisposed()) {
            historySubscription.dispose();
        }

        // The time is fixed when the stream is built; repeats and retries subscribe again to the
        // same source with that same value.
        historyTime = System.currentTimeMillis() / 1000;
        historySubscription = api
                .getMembersHistory(currentIdentifier.toString(), historyTime)
                .repeatWhen(new Function<Flowable<Object>, Publisher<?>>() {
                    @Override
                    public Publisher<?> apply(Flowable<Object> objectFlowable) throws Exception {
                        // After each successful completion the request repeats after the delay;
                        // pollIntervalSeconds is read when the stream starts, so a later change
                        // applies only after a restart.
                        return objectFlowable.delay(pollIntervalSeconds, TimeUnit.SECONDS);
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnError(MqttMemberStore::logHistoryError)
                .retryWhen(new Function<Flowable<Throwable>, Publisher<?>>() {
                    @Override
                    public Publisher<?> apply(Flowable<Throwable> throwableFlowable) throws Exception {
                        // Errors are logged and retried after the same delay, so the stream keeps
                        // running until it is disposed.
                        return throwableFlowable.delay(pollIntervalSeconds, TimeUnit.SECONDS);
                    }
                })
                .subscribe(historyResponseConsumer, errorConsumer);
    }

    private static void logHistoryError(Throwable e) throws Exception {
        Exception ex = new Exception(e);
        L360Log.logError(TAG, ex.getMessage(), ex);
    }

    /**
     * The field is cleared only when it was still live.
     */
    private void stopHistoryStream() {
        if (historySubscription != null && !historySubscription.isDisposed()) {
            historySubscription.dispose();
            historySubscription = null;
        }
    }

    /**
     * Shared by polling and the history stream. It stamps both time fields with the current
     * second, parses the latest location for each member id, and publishes the whole list, even an
     * empty one. The response body is read once here.
     */
    Consumer<ResponseBody> historyResponseConsumer = new Consumer<ResponseBody>() {
        @Override
        public void accept(ResponseBody responseBody) throws Exception {
            lastPollTime = System.currentTimeMillis() / 1000;
            historyTime = lastPollTime;

            Map<String, JSONObject> mapPair = null;
            List<MemberEntity> locationMap = new ArrayList<>();
            mapPair = MemberHistoryParser.parseLatestLocations(responseBody.string());

            for (Map.Entry<String, JSONObject> entry : mapPair.entrySet()) {
                String id = entry.getKey();
                String memLocation = entry.getValue().toString();
                // Gson is rebuilt for each entry with the boolean and location deserializers.
                Gson gson = RemoteGsonAdapters
                        .registerAdapters(new GsonBuilder())
                        .registerTypeAdapter(boolean.class, new RemoteGsonAdapters.BooleanDeserializer())
                        .registerTypeAdapter(MemberLocation.class, new RemoteGsonAdapters.MemberLocationDeserializer())
                        .create();
                MemberLocation locationParsed = gson.fromJson(memLocation, MemberLocation.class);
                // Each entity carries only its compound id, using the current identifier as
                // circle, and the parsed location; every other field is empty or zero.
                locationMap.add(new MemberEntity(new CompoundCircleId(id, currentIdentifier.toString()), "", "", "", "", "", false, null, null, null, locationParsed, 0, 0L));
            }

            membersSubject.onNext(locationMap);
        }
    };

    /**
     * Swallows the errors that reach the polling and history subscriptions.
     */
    Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable e) throws Exception {
            // polling errors are not reported any further
        }
    };


    public Observable<Result<MemberEntity>> createMember(final MemberEntity entity) {
        return null;
    }

    public Observable<Result<MemberEntity>> updateMember(final MemberEntity entity) {
        return null;
    }

    /**
     * Emits PENDING at once, then SUCCESS or ERROR when the delete call ends; the emitter is never
     * completed, so subscribers receive exactly two Results.
     */
    public Observable<Result<MemberEntity>> deleteMember(final MemberEntity entity) {
        return Observable.create(new ObservableOnSubscribe<Result<MemberEntity>>() {
            @Override
            public void subscribe(final ObservableEmitter<Result<MemberEntity>> emitter) throws Exception {
                emitter.onNext(new Result<>(Result.State.PENDING, null, entity));

                // The request uses the circle id and member id from the entity's compound id.
                api.deleteMember(entity.getId().getCircleId(), entity.getId().getValue())
                        .observeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new CompletableObserver() {
                            Disposable disposable;

                            @Override
                            public void onSubscribe(Disposable d) {
                                disposable = d;
                            }

                            @Override
                            public void onComplete() {
                                emitter.onNext(new Result<>(Result.State.SUCCESS, null, entity));
                                // The observer disposes its own subscription after the terminal
                                // event.
                                disposable.dispose();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Exception ex = new Exception(e);
                                L360Log.logError(TAG, ex.getMessage(), ex);
                                emitter.onNext(new Result<>(Result.State.ERROR, null, entity));
                                disposable.dispose();
                            }
                        });
            }
        });
    }

    /**
     * Emits PENDING, then SUCCESS or an ERROR Result carrying the exception's localized message.
     */
    public Observable<Result<MemberEntity>> updateUserProfile(final MemberEntity entity,
                                                              final String countryCode,
                                                              final String phoneNumber,
                                                              final String oldPw,
                                                              final String newPw) {
        return Observable.create(new ObservableOnSubscribe<Result<MemberEntity>>() {
            @Override
            public void subscribe(final ObservableEmitter<Result<MemberEntity>> emitter) throws Exception {
                emitter.onNext(new Result<>(Result.State.PENDING, null, entity));

                //building params Hash Map
                Map<String, String> params = new HashMap<>();
                // The name is first and last name joined by one space; when both are null, the
                // text is "null null".
                params.put("name", entity.getFirstName() + " " + entity.getLastName());
                params.put("email", entity.getLoginEmail());

                // Phone fields are sent only when both country code and number are non-empty.
                if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(phoneNumber)) {
                    params.put("phone", phoneNumber);
                    params.put("countryCode", countryCode);
                }

                // Password fields are sent only when both old and new passwords are non-null.
                if (oldPw != null && newPw != null) {
                    params.put("oldPassword", oldPw);
                    params.put("password", newPw);
                }

                api.updateUser(params)
                        .observeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new CompletableObserver() {
                            Disposable disposable;

                            @Override
                            public void onSubscribe(Disposable d) {
                                disposable = d;
                            }

                            @Override
                            public void onComplete() {
                                emitter.onNext(new Result<>(Result.State.SUCCESS, null, entity));
                                disposable.dispose();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Exception ex = new Exception(e);
                                L360Log.logError(TAG, ex.getMessage(), ex);
                                emitter.onNext(new Result<MemberEntity>(Result.State.ERROR, null, entity, e.getLocalizedMessage()));
                                disposable.dispose();
                            }
                        });
            }
        });
    }

    /**
     * Deletes the signed-in user and emits PENDING, then SUCCESS or an ERROR Result with the
     * localized message; the entity is only echoed back in each Result.
     */
    public Observable<Result<MemberEntity>> deleteCurrentUser(final MemberEntity entity) {
        return Observable.create(new ObservableOnSubscribe<Result<MemberEntity>>() {
            @Override
            public void subscribe(final ObservableEmitter<Result<MemberEntity>> emitter) throws Exception {
                emitter.onNext(new Result<>(Result.State.PENDING, null, entity));

                api.deleteUser()
                        .observeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new CompletableObserver() {
                            Disposable disposable;

                            @Override
                            public void onSubscribe(Disposable d) {
                                disposable = d;
                            }

                            @Override
                            public void onComplete() {
                                emitter.onNext(new Result<>(Result.State.SUCCESS, null, entity));
                                disposable.dispose();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Exception ex = new Exception(e);
                                L360Log.logError(TAG, ex.getMessage(), ex);
                                emitter.onNext(new Result<MemberEntity>(Result.State.ERROR, null, entity, e.getLocalizedMessage()));
                                disposable.dispose();
                            }
                        });
            }
        });
    }

    /**
     * Emits one AvatarUploadResponse: the server response on success, or EMPTY when the multipart
     * part cannot be built or the upload fails, so callers detect failure by comparing with EMPTY.
     */
    public Observable<AvatarUploadResponse> uploadAvatar(final Uri uri) {
        return Observable.create(new ObservableOnSubscribe<AvatarUploadResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<AvatarUploadResponse> emitter) throws Exception {
                MultipartBody.Part body = RemoteApiClient.createPhotoPart(uri.getPath());

                // No request is made when the file at the uri path cannot be turned into a part.
                if (body == null) {
                    L360Log.logError(TAG, "Unable to create MultipartBody from uri: " + uri.getPath());
                    emitter.onNext(AvatarUploadResponse.EMPTY);
                    return;
                }

                api.uploadUserAvatar(body, null)
                        .observeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new SingleObserver<AvatarUploadResponse>() {
                            Disposable disposable;

                            @Override
                            public void onSubscribe(Disposable d) {
                                disposable = d;
                            }

                            @Override
                            public void onSuccess(AvatarUploadResponse response) {
                                emitter.onNext(response);
                                disposable.dispose();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Exception ex = new Exception(e);
                                L360Log.logError(TAG, ex.getMessage(), ex);
                                emitter.onNext(AvatarUploadResponse.EMPTY);
                                disposable.dispose();
                            }
                        });
            }
        });
    }

    /**
     * Sends the entity's admin flag for its circle and member and emits PENDING, then SUCCESS or
     * ERROR with the localized message.
     */
    public Observable<Result<MemberEntity>> updateMemberPermission(final MemberEntity entity) {
        return Observable.create(new ObservableOnSubscribe<Result<MemberEntity>>() {
            @Override
            public void subscribe(final ObservableEmitter<Result<MemberEntity>> emitter) throws Exception {
                emitter.onNext(new Result<>(Result.State.PENDING, null, entity));

                String circleId = entity.getId().getCircleId();
                String memberId = entity.getId().getValue();

                // The flag goes to the API as 1 for admin and 0 otherwise.
                int admin = entity.isAdmin() ? 1 : 0;

                api.putMemberPermission(circleId, memberId, admin)
                        .observeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new CompletableObserver() {
                            // This observer keeps no Disposable, unlike the other request methods.
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onComplete() {
                                emitter.onNext(new Result<>(Result.State.SUCCESS, null, entity));
                            }

                            @Override
                            public void onError(Throwable e) {
                                Exception ex = new Exception(e);
                                L360Log.logError(TAG, ex.getMessage(), ex);
                                emitter.onNext(new Result<MemberEntity>(Result.State.ERROR, null, entity, e.getLocalizedMessage()));
                            }
                        });
            }
        });
    }
}
