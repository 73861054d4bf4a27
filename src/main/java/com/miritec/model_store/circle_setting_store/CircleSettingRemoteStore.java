/*
 * Keeps circle and member alert settings in step with a remote API using RxJava. Once activate
 * subscribes to the injected Bundle stream, each event starts one of three fetches: battery
 * alerts, the completed-drive watch list or location sharing. Each fetch turns the response into
 * CircleSettingEntity objects and pushes that list into a shared BehaviorProcessor, which
 * getAllObservable and getObservable expose. Writes go through update, which emits PENDING and
 * then a SUCCESS or ERROR Result from the matching save method. Network subscriptions are held in
 * a CompositeDisposable that deactivate disposes, and the completed-drive save needs the watch
 * list that the earlier fetch cached for that circle.
 */
package com.miritec.model_store.circle_setting_store;

import android.content.Context;
import android.os.Bundle;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleSettingEntity;
import com.miritec.model_store.base.localstore.CircleSettingEntityHelper;
import com.miritec.model_store.base.localstore.DriverBehaviorResponse;
import com.miritec.model_store.base.localstore.MemberAlertsSetting;
import com.miritec.model_store.base.localstore.PreferencesResponse;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.base.remotestore.RemoteStore;
import com.miritec.model_store.base.results.Result;

import io.reactivex.CompletableObserver;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

public class CircleSettingRemoteStore extends RemoteStore<CircleSettingEntity> {

    private static final String TAG = "f";
    /**
     * Holds only the list from the most recent fetch of any kind, so a battery fetch replaces a
     * previous drive-alert or location list rather than merging with it. Being a
     * BehaviorProcessor, it replays that latest list to each new subscriber. Every onNext goes
     * through a synchronized block on this object, because fetch results arrive on io threads and
     * Reactive Streams requires onNext calls to be serial.
     */
    private BehaviorProcessor<List<CircleSettingEntity>> settingsSubject = BehaviorProcessor.create();
    /**
     * Source of setting events; it is only subscribed while the store is active, between activate
     * and deactivate.
     */
    private Observable<Bundle> eventObservable;
    private Life360Api api;
    /**
     * Collects the subscriptions of fetches and saves so deactivate can cancel them. It is set to
     * null by deactivate, so fetch and save methods must only run while the store is active.
     */
    private CompositeDisposable disposables;
    /**
     * Last drive watch list fetched for each circle id. It is filled only by
     * buildDriveAlertEntities, and saveCompletedDriveAlert posts an edited copy of the cached list
     * and applies the change to the cache once the post succeeds, so a circle's watch list must be
     * fetched before its drive alerts can be saved.
     */
    private HashMap<String, DriverBehaviorResponse.WatchList> watchListCache = new HashMap<>();

    /**
     * Nothing is subscribed here; events are handled only after activate is called.
     */
    public CircleSettingRemoteStore(Life360Api api, Observable<Bundle> eventObservable) {
        this.api = api;
        disposables = new CompositeDisposable();
        this.eventObservable = eventObservable;
    }

    @Override
    public Observable<Result<CircleSettingEntity>> create(CircleSettingEntity entity) {
        return createSetting(entity);
    }

    /**
     * The returned Observable is cold: no request is sent until it is subscribed, and each
     * subscription sends a new one.
     */
    @Override
    public Observable<Result<CircleSettingEntity>> update(CircleSettingEntity entity) {
        return updateSetting(entity);
    }

    @Override
    public Observable<Result<CircleSettingEntity>> delete(CircleSettingEntity entity) {
        return deleteSetting(entity);
    }

    @Override
    public Observable<Result<CircleSettingEntity>> delete(Identifier identifier) {
        return null;
    }

    /**
     * Returns the processor itself, so a subscriber immediately receives the last list any fetch
     * emitted, then each later list.
     */
    @Override
    public Flowable<List<CircleSettingEntity>> getAllObservable() {
        return settingsSubject;
    }

    @Override
    public Flowable<CircleSettingEntity> getObservable(final Identifier identifier) {
        // Flattens every emitted list into single entities and keeps those whose id value equals
        // the requested one. A subscriber therefore gets matches from the current list and again
        // from each later list, and gets nothing from a list that lacks the id.
        return settingsSubject.flatMap(new Function<List<CircleSettingEntity>, Publisher<CircleSettingEntity>>() {
            @Override
            public Publisher<CircleSettingEntity> apply(List<CircleSettingEntity> circleSettingEntities) throws Exception {
                return Flowable.fromIterable(circleSettingEntities);
            }
        }).filter(new Predicate<CircleSettingEntity>() {
            @Override
            public boolean test(CircleSettingEntity entity) throws Exception {
                return entity.getId().getValue().equals(identifier.getValue());
            }
        });
    }

    @Override
    public void activate(Context context) {
        // Recreates the container after deactivate has disposed or cleared it, because a disposed
        // CompositeDisposable disposes anything added to it at once.
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        // Each call adds one more subscription, so calling activate twice without deactivate in
        // between handles every event twice.
        disposables.add(eventObservable
                .subscribe(new Consumer<Bundle>() {
                    @Override
                    public void accept(Bundle bundle) throws Exception {
                        handleEvent(bundle);
                    }
                }));
    }

    @Override
    public void deactivate() {
        // Disposing cancels the event subscription and any fetch or save still in flight whose
        // disposable was added.
        if (disposables != null) {
            disposables.dispose();
        }
        disposables = null;
    }

    private void handleEvent(Bundle bundle) {
        // Events without an entity under this key are ignored, as are event types other than the
        // three handled below.
        CircleSettingEventEntity entity = bundle.getParcelable("circle_setting_event_entity_key");
        if (entity == null) {
            return;
        }
        switch (entity.getType()) {
            case BATTERY_ALERT:
                fetchMemberBatteryAlerts(entity.getKey());
                break;

            case COMPLETED_DRIVE_ALERT:
                fetchCompletedDriveAlerts(entity.getKey());
                break;

            case LOCATION_SHARING_SETTING:
                // For location sharing the event key is the circle id and the event value is the
                // member id, which together form the identifier of the emitted entity.
                fetchLocationSharing(new CircleSettingEntity.CircleSettingIdentifier(entity.getKey(), entity.getValue()));
                break;
        }
    }

    private void fetchMemberBatteryAlerts(final String circleId) {
        String requestLog = "getMemberBatteryAlerts() for CircleId:" + circleId;
        // The server call yields one MemberAlertsSetting. Its alerts are split into single items,
        // each is mapped to an entity carrying only the low-battery flag, and toList gathers them
        // back into one list, so subscribers get a single emission per fetch. An empty alert list
        // yields an empty list, which still replaces the processor's current value. On error
        // nothing is emitted and the error is only logged.
        disposables.add(api.getMemberAlerts(circleId)
                .observeOn(Schedulers.io())
                .flatMapObservable(new Function<MemberAlertsSetting, ObservableSource<MemberAlertsSetting.AlertSettings>>() {
                    @Override
                    public ObservableSource<MemberAlertsSetting.AlertSettings> apply(MemberAlertsSetting setting) throws Exception {
                        return Observable.fromIterable(setting.getAlerts());
                    }
                })
                .map(new Function<MemberAlertsSetting.AlertSettings, CircleSettingEntity>() {
                    @Override
                    public CircleSettingEntity apply(MemberAlertsSetting.AlertSettings settings) throws Exception {
                        String responseLog = "battery alert response from server:" + settings.toString();
                        return new CircleSettingEntity(
                                CircleSettingEntityHelper.getCircleSettingIdentifier(circleId, settings.getMemberId()),
                                null,
                                settings.isLowBattery(),
                                null,
                                CircleSettingEntity.WhatChanged.MEMBER_BATTERY_ALERT);
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<CircleSettingEntity>>() {
                    @Override
                    public void accept(List<CircleSettingEntity> entities) throws Exception {
                        onBatteryAlertsLoaded(entities);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logMemberAlertsError(throwable);
                    }
                }));

    }

    /**
     * Pushes the battery list as the processor's new current value; the lock serializes this with
     * the other fetch callbacks.
     */
    private void onBatteryAlertsLoaded(List<CircleSettingEntity> entities) throws Exception {
        String entitiesLog = " battery entities " + entities;
        synchronized (settingsSubject) {
            settingsSubject.onNext(entities);
        }
    }

    private static void logMemberAlertsError(Throwable throwable) throws Exception {
        Exception e = new Exception(throwable);
        L360Log.logError(TAG, "life360SettingApi.getMemberAlerts network error: " + e.getMessage(), e);
    }

    /**
     * Entities whose id value is not a CircleSettingIdentifier get ERROR at once, and no request
     * is made.
     */
    private void saveMemberBatteryAlert(final CircleSettingEntity entity, final ObservableEmitter<Result<CircleSettingEntity>> emitter) {
        if (!(entity.getId().getValue() instanceof CircleSettingEntity.CircleSettingIdentifier)) {
            emitter.onNext(new Result<CircleSettingEntity>(Result.State.ERROR, null, entity));
            return;
        }


        CircleSettingEntity.CircleSettingIdentifier circleSettingIdentifier = entity.getId().getValue();
        // Only this member's flag is sent, wrapped in a one-element list, so one save touches one
        // member.
        MemberAlertsSetting.AlertSettings alertSettings = new MemberAlertsSetting
                .AlertSettings(circleSettingIdentifier.getMemberId(), entity.getIsLowBatteryAlerts());

        List<MemberAlertsSetting.AlertSettings> settingsList = new ArrayList<>();
        settingsList.add(alertSettings);
        MemberAlertsSetting memberAlertsSetting = new MemberAlertsSetting(settingsList);
        // The save call completes without a body, so success is reported from onComplete and
        // failure from onError. The disposable is added in onSubscribe because subscribe with a
        // CompletableObserver returns nothing.
        api.saveMemberAlerts(circleSettingIdentifier.getCircleId(), memberAlertsSetting)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onComplete() {
                        emitter.onNext((new Result<>(Result.State.SUCCESS, null, entity)));
                    }

                    @Override
                    public void onError(Throwable e) {
                        Exception exception = new Exception(e);
                        L360Log.logError(TAG, "life360SettingApi.saveMemberAlerts network error: " + exception.getMessage(), exception);
                        emitter.onNext((new Result<>(Result.State.ERROR, null, entity)));
                    }
                });
    }

    private void fetchCompletedDriveAlerts(final String circleId) {
        String requestLog = "getMemberCompletedDriveAlerts() for CircleId:" + circleId;
        // The watch list is turned into entities on an io thread. buildDriveAlertEntities also
        // stores the response in watchListCache as a side effect, which is what later makes
        // saveCompletedDriveAlert possible for this circle. On error nothing is emitted or cached,
        // and the error is only logged.
        disposables.add(api.getDriverBehaviorWatchList(circleId)
                .observeOn(Schedulers.io())
                .flatMapObservable(new Function<DriverBehaviorResponse.WatchList, ObservableSource<List<CircleSettingEntity>>>() {
                    @Override
                    public ObservableSource<List<CircleSettingEntity>> apply(DriverBehaviorResponse.WatchList watchList) throws Exception {
                        String responseLog = "watch settings : " + watchList.toString();
                        return Observable.just(buildDriveAlertEntities(circleId, watchList));
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<CircleSettingEntity>>() {
                    @Override
                    public void accept(List<CircleSettingEntity> entities) throws Exception {
                        onDriveAlertsLoaded(entities);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logDriveAlertsError(throwable);
                    }
                }));

    }

    private void onDriveAlertsLoaded(List<CircleSettingEntity> entities) throws Exception {
        synchronized (settingsSubject) {
            settingsSubject.onNext(entities);
        }
    }

    private static void logDriveAlertsError(Throwable throwable) throws Exception {
        Exception e = new Exception(throwable);
        L360Log.logError(TAG, "life360SettingApi.getDriverBehaviorWatchList network error: " + e.getMessage(), e);
    }

    /**
     * Entities whose id value is not a CircleSettingIdentifier get ERROR at once, without a
     * request.
     */
    private void saveCompletedDriveAlert(final CircleSettingEntity entity, final ObservableEmitter<Result<CircleSettingEntity>> emitter) {
        if (!(entity.getId().getValue() instanceof CircleSettingEntity.CircleSettingIdentifier)) {
            emitter.onNext((new Result<>(Result.State.ERROR, null, entity)));
            return;
        }

        final CircleSettingEntity.CircleSettingIdentifier identifier = entity.getId().getValue();
        final String circleId = entity.getId().getValue().getCircleId();
        List<String> watchList;
        synchronized (watchListCache) {
            // Without a cached watch list for the circle, the method logs and returns, so the
            // subscriber sees only the earlier PENDING result.
            if (!this.watchListCache.containsKey(circleId)) {
                L360Log.logError(TAG, "calling update before get for completed drive alerts");
                return;
            }

            // The member is added or removed on a copy of the cached list, and the full list is
            // then posted. The server gets the whole watch set, not a single change.
            watchList = new ArrayList<>(this.watchListCache.get(circleId).getWatchList());
        }
        // List.remove(Object) drops only the first occurrence of the member id. For example, with
        // a cached list [a], enabling member b posts {"usersToWatch":["a","b"]}, and disabling a
        // posts an empty array.
        if (entity.getIsCompletedDriveAlerts()) {
            watchList.add(identifier.getMemberId());
        } else {
            watchList.remove(identifier.getMemberId());
        }

        JSONObject bodyJson = buildWatchListJson(watchList);
        MediaType contentTypeofBody = MediaType.parse("application/json");
        RequestBody watchListJsonObjectPostBody = RequestBody.create(contentTypeofBody, bodyJson.toString());
        // doOnError logs the failure and the error consumer below logs it again before emitting
        // ERROR, so each failed post produces two log entries.
        disposables.add(api.postDriverBehaviorWatchList(identifier.getCircleId(), watchListJsonObjectPostBody)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logPostWatchListError(throwable);
                    }
                })
                .subscribe(new Consumer<DriverBehaviorResponse.WatchList>() {
                    @Override
                    public void accept(DriverBehaviorResponse.WatchList watchList) throws Exception {
                        onWatchListPosted(watchList);
                    }

                    private void onWatchListPosted(DriverBehaviorResponse.WatchList watchList) throws Exception {
                        if (watchList != null) {
                            String resultLog = "update completed drive alerts post call result " + watchList.toString();
                        }
                        // The cache is changed only after the post succeeds, by applying the same
                        // add or remove to the cached list in place. The list returned by the
                        // server is not stored, and a failed post leaves the cache as it was.
                        synchronized (watchListCache) {
                            List<String> cached = watchListCache.get(circleId).getWatchList();
                            if (entity.getIsCompletedDriveAlerts()) {
                                cached.add(identifier.getMemberId());
                            } else {
                                cached.remove(identifier.getMemberId());
                            }
                        }
                        emitter.onNext(new Result<CircleSettingEntity>(Result.State.SUCCESS, null, entity));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onPostError(throwable);
                    }

                    private void onPostError(Throwable throwable) throws Exception {
                        Exception e = new Exception(throwable);
                        L360Log.logError(TAG, "exception in post completed drive alerts call: " + e.getMessage(), e);
                        emitter.onNext((new Result<CircleSettingEntity>(Result.State.ERROR, null, entity)));
                    }
                }));
    }

    private static void logPostWatchListError(Throwable throwable) throws Exception {
        Exception e = new Exception(throwable);
        L360Log.logError(TAG, e.getMessage(), e);
    }

    /**
     * Entities are built from the sdkStatus keys, not from the watch list, so each member in
     * sdkStatus gets one entity. A watched id that is missing from sdkStatus gets none. For
     * example, sdkStatus keys {a, b, c} with watch list [b] give a=false, b=true and c=false. The
     * watch list is copied into a HashSet so each membership test is a hash lookup.
     */
    private List<CircleSettingEntity> buildDriveAlertEntities(String circleId, DriverBehaviorResponse.WatchList watchList) {
        List<CircleSettingEntity> entities = new ArrayList<>(watchList.getSdkStatus().size());
        Set<String> watchUserSet = new HashSet<>(watchList.getWatchList());
        synchronized (watchListCache) {
            // The response object itself is cached, and saveCompletedDriveAlert later edits its
            // watch list in place after a successful post.
            this.watchListCache.put(circleId, watchList);
        }
        for (String user : watchList.getSdkStatus().keySet()) {
            if (watchUserSet.contains(user)) {
                entities.add(new CircleSettingEntity(
                        new CircleSettingEntity.CircleSettingIdentifier(circleId, user),
                        true,
                        null,
                        null,
                        CircleSettingEntity.WhatChanged.MEMBER_DRIVE_ALERT));
            } else {
                entities.add(new CircleSettingEntity(
                        new CircleSettingEntity.CircleSettingIdentifier(circleId, user),
                        false,
                        null,
                        null,
                        CircleSettingEntity.WhatChanged.MEMBER_DRIVE_ALERT));
            }
        }

        return entities;
    }

    /**
     * A null list gives an empty "usersToWatch" array. If the put throws JSONException, the error
     * is logged and an object without that key is returned.
     */
    private JSONObject buildWatchListJson(List<String> watchList) {
        JSONArray array = new JSONArray();
        if (watchList != null) {
            for (String watchListMember : watchList) {
                array.put(watchListMember);
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("usersToWatch", array);
        } catch (JSONException e) {
            L360Log.logError(TAG, "exception in adding object in json object", e);
        }

        return json;
    }

    private void fetchLocationSharing(CircleSettingEntity.CircleSettingIdentifier identifier) {
        final String circleId = identifier.getCircleId();
        final String memberId = identifier.getMemberId();
        String requestLog = "getLocationSharingSetting():" + circleId;

        // Produces a one-element list holding the circle's share-location preference under the
        // member identifier taken from the event. Any nonzero shareLocation counts as on, so 0
        // gives false and 1 or 2 give true. On error nothing is emitted and the error is only
        // logged.
        disposables.add(api.getMemberPreferences(circleId)
                .observeOn(Schedulers.io())
                .map(new Function<PreferencesResponse, List<CircleSettingEntity>>() {
                    @Override
                    public List<CircleSettingEntity> apply(PreferencesResponse preferencesResponse) throws Exception {
                        List<CircleSettingEntity> entities = new ArrayList<>(1);
                        CircleSettingEntity entity = new CircleSettingEntity(CircleSettingEntityHelper.
                                getCircleSettingIdentifier(circleId, memberId),
                                null,
                                null,
                                preferencesResponse.getShareLocation() != 0,
                                CircleSettingEntity.WhatChanged.CIRCLE_LOCATION_SHARING);
                        entities.add(entity);
                        return entities;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<CircleSettingEntity>>() {
                    @Override
                    public void accept(List<CircleSettingEntity> entities) throws Exception {
                        onLocationSharingLoaded(entities);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logLocationSharingError(throwable);
                    }
                }));
    }

    private void onLocationSharingLoaded(List<CircleSettingEntity> entities) throws Exception {
        String entitiesLog = "getLocationSharingSetting():" + entities.toString();
        synchronized (settingsSubject) {
            settingsSubject.onNext(entities);
        }
    }

    private static void logLocationSharingError(Throwable throwable) throws Exception {
        Exception e = new Exception(throwable);
        L360Log.logError(TAG, "life360SettingApi.getMemberPreferences network error: " + e.getMessage(), e);
    }

    /**
     * Entities whose id value is not a CircleSettingIdentifier get ERROR at once, without a
     * request.
     */
    private void saveLocationSharing(final CircleSettingEntity entity, final ObservableEmitter<Result<CircleSettingEntity>> emitter) {
        if (!(entity.getId().getValue() instanceof CircleSettingEntity.CircleSettingIdentifier)) {
            emitter.onNext(new Result<CircleSettingEntity>(Result.State.ERROR, null, entity));
            return;
        }

        final CircleSettingEntity.CircleSettingIdentifier identifier = entity.getId().getValue();


        // The preference is sent as the string "1" or "0", the same encoding that
        // fetchLocationSharing reads back as nonzero or zero.
        String shouldShareLocation = entity.getIsLocationSharingOn() ? "1" : "0";
        disposables.add(api
                .putMemberPreferences_shareLocation(identifier.getCircleId(), shouldShareLocation)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<PreferencesResponse>() {
                    @Override
                    public void accept(PreferencesResponse preferencesResponse) throws Exception {
                        onPreferencesSaved(preferencesResponse);
                    }

                    // Any successful response counts as SUCCESS; its contents are not checked
                    // against the requested value.
                    private void onPreferencesSaved(PreferencesResponse preferencesResponse) throws Exception {
                        if (preferencesResponse != null) {
                            String resultLog = "post location sharing call result: " + preferencesResponse.toString();
                        }
                        emitter.onNext((new Result<CircleSettingEntity>(Result.State.SUCCESS, null, entity)));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onPreferencesError(throwable);
                    }

                    private void onPreferencesError(Throwable throwable) throws Exception {
                        Exception e = new Exception(throwable);
                        L360Log.logError(TAG, "life360SettingApi.putMemberPreferences_shareLocation network error: " + e.getMessage(), e);
                        emitter.onNext(new Result<CircleSettingEntity>(Result.State.ERROR, null, entity));
                    }
                }));
    }

    private Observable<Result<CircleSettingEntity>> createSetting(CircleSettingEntity circleSettingEntity) {
        return null;
    }

    private Observable<Result<CircleSettingEntity>> updateSetting(final CircleSettingEntity entity) {
        // For each subscription, PENDING is emitted first, then the save method chosen by
        // getWhatChanged emits SUCCESS or ERROR later from an io thread. A WhatChanged value not
        // listed below leaves the subscriber with PENDING alone. The emitter is never completed,
        // so subscribers should take the result they need and dispose.
        return Observable.create(new ObservableOnSubscribe<Result<CircleSettingEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<Result<CircleSettingEntity>> emitter) throws Exception {
                emitter.onNext((new Result<CircleSettingEntity>(Result.State.PENDING, null, entity)));
                switch (entity.getWhatChanged()) {
                    case MEMBER_BATTERY_ALERT:
                        saveMemberBatteryAlert(entity, emitter);
                        break;
                    case MEMBER_DRIVE_ALERT:
                        saveCompletedDriveAlert(entity, emitter);
                        break;
                    case CIRCLE_LOCATION_SHARING:
                        saveLocationSharing(entity, emitter);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private Observable<Result<CircleSettingEntity>> deleteSetting(CircleSettingEntity circleSettingEntity) {
        return null;
    }

}
