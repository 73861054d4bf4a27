/*
 * Keeps the user's circles, fetched from the remote API, in two replayable streams and keeps the
 * active circle fresh by polling it on a background handler thread. activate wires the event-bus
 * subscriptions, follows the active circle id and starts loadCircles, which fetches the circle
 * list, picks a default active circle, fetches each circle's details, derives member issues and
 * emits the result through fetchObserver into allCircles. After every load a delayed poll of the
 * active circle re-posts itself until deactivate removes it. activeCircleId and v4Enabled are
 * shared by loads, polls and single-circle fetches. fetchObserver is created in activate, so loads
 * and polls need activate to run first.
 */
package com.miritec.model_store.circle;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MemberHistoryParser;
import com.miritec.model_store.base.MemberEntityUpdater;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CirclesEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberFeatures;
import com.miritec.model_store.base.localstore.MemberIssues;
import com.miritec.model_store.base.localstore.MemberLocation;
import com.miritec.model_store.base.localstore.MemberProperties;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.base.remotestore.RemoteGsonAdapters;
import com.miritec.model_store.base.remotestore.RemoteStore;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.circle_setting_store.CircleSettingEventEntity;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

/**
 * The container/store in charge of creating/updating/deleting circles and keeping track
 * of user circle membership.
 *
 */

public class CircleStore2 extends RemoteStore<CircleEntity> {
    /**
     * Tag passed to every error log call in this store.
     */
    private static final String tag = "f";

    /**
     * Poll period for the active circle: 60 000 ms.
     */
    private final static long POLL_ACTIVE_CIRCLE_INTERVAL = 60 * 1000;
    /**
     * Poll period when v4 endpoints are on: 0.75 × 60 000 = 45 000 ms.
     */
    private final static long POLL_ACTIVE_CIRCLE_INTERVAL_V4 = (long) (0.75d * POLL_ACTIVE_CIRCLE_INTERVAL);

    /**
     * Leaves the API, bus, handler and Gson unset, yet activate and every fetch path dereference
     * them.
     */
    public CircleStore2() {
    }

    public CircleStore2(Life360Api api, EventBus eventBus) {
        Preconditions.checkNotNull(api);
        this.api = api;
        this.eventBus = eventBus;
        // The bus streams are only held here; they are subscribed in activate and disposed in
        // deactivate.
        this.eventBundles = eventBus.observe(9);
        this.activeCircleBundles = eventBus.observe(29);
        this.settingBundles = eventBus.observe(34);

        // Poll tasks are posted to this background looper; each poll only builds the request there
        // and does its network work on the io scheduler.
        HandlerThread handlerThread = new HandlerThread("handlerThread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());

        // This Gson is used only by mergeLocations, to turn each member's history JSON into a
        // MemberLocation with the custom boolean and location decoding.
        this.gson = RemoteGsonAdapters.registerAdapters(new GsonBuilder())
                .registerTypeAdapter(boolean.class, new RemoteGsonAdapters.BooleanDeserializer())
                .registerTypeAdapter(MemberLocation.class, new RemoteGsonAdapters.MemberLocationDeserializer())
                .create();
    }

    /**
     * Read once in activate, so it must be set before activation to have any effect.
     */
    public void setActiveIdSource(Observable<Identifier<String>> activeIdSource) {
        this.activeIdSource = activeIdSource;
    }

    @Override
    public Observable<Result<CircleEntity>> create(CircleEntity circle) {
        return createCircle(circle);
    }

    @Override
    public Observable<Result<CircleEntity>> delete(CircleEntity circle) {
        return deleteCircle(circle);
    }

    @Override
    public Observable<Result<CircleEntity>> update(CircleEntity circle) {
        return updateCircle(circle);
    }

    /**
     * Circles are completely encapsulated in this entity, emit entire circle hierarchy as they are received
     * from the backend for now. Eventually this should emit per-member and/or location changes to allow
     * finer-grained subscriptions
     */
    private BehaviorProcessor<List<CircleEntity>> allCircles = BehaviorProcessor.create();

    /**
     * This will only emit the circle the user is currently on, and changes as the user's active id changes
     */
    private BehaviorProcessor<List<CircleEntity>> activeCircles = BehaviorProcessor.create();

    /**
     * Returns the processor itself. deactivate swaps in a new one, so a Flowable obtained before
     * deactivation gets no later emissions.
     */
    @Override
    public Flowable<List<CircleEntity>> getAllObservable() {
        return allCircles;
    }

    /**
     * Receives the full circle list from each list response, before the per-circle fetches, so its
     * members carry no derived issues.
     */
    public Flowable<List<CircleEntity>> getActiveCircles() {
        return activeCircles;
    }

    /**
     * Emits each time a list containing the matching id reaches allCircles, including the
     * one-element lists from polls, and does not complete on its own.
     */
    @Override
    public Flowable<CircleEntity> getObservable(final Identifier identifier) {
        return allCircles.flatMap((Function<List<CircleEntity>, Publisher<CircleEntity>>) Flowable::fromIterable)
                .filter(circle -> circle.getId().toString().equals(identifier.toString()));
    }

    /**
     * No network call: emits a SUCCESS result built from the id alone and leaves allCircles
     * unchanged.
     */
    @Override
    public Observable<Result<CircleEntity>> delete(final Identifier identifier) {
        return Observable.create((ObservableOnSubscribe<Result<CircleEntity>>) e -> emitDeletedIdentifier(identifier, e));
    }

    /**
     * Cold: each subscription sends its own create request.
     */
    public Observable<Result<CircleEntity>> createCircle(CircleEntity circle) {
        return Observable.create((ObservableOnSubscribe<Result<CircleEntity>>) e -> requestCreateCircle(circle, e));
    }

    public Observable<Result<CircleEntity>> deleteCircle(final CircleEntity circle) {
        return Observable.create((ObservableOnSubscribe<Result<CircleEntity>>) e -> emitDeletedCircle(circle, e));
    }

    public Observable<Result<CircleEntity>> updateCircle(CircleEntity circle) {
        return Observable.create((ObservableOnSubscribe<Result<CircleEntity>>) e -> requestUpdateCircle(circle, e));
    }

    private Life360Api api;

    private Observable<Identifier<String>> activeIdSource;
    private boolean active;
    private String activeCircleId;
    private String sortFamily;
    private Observable<Bundle> eventBundles;
    private Observable<Bundle> activeCircleBundles;
    private Observable<Bundle> settingBundles;
    private boolean v4Enabled;

    private SingleObserver fetchObserver;

    private Disposable circleDisposable;
    private Disposable activeIdDisposable;
    private Disposable eventDisposable;
    private Disposable activeChangeDisposable;
    private Disposable settingDisposable;

    private Handler handler;
    private boolean polling;

    private Runnable pollTask = this::pollActiveCircle;

    private EventBus eventBus;
    private Context appContext;

    private Gson gson;

    private void emitDeletedIdentifier(Identifier identifier, ObservableEmitter emitter) throws Exception {
        emitter.onNext(new Result(Result.State.SUCCESS, null, new CircleEntity(identifier.toString())));
    }

    /**
     * Locale.ROOT keeps the lowercase type name the same under every device locale. A failure is
     * delivered as an ERROR result value rather than onError, and the emitter is never completed.
     */
    private void requestCreateCircle(CircleEntity circle, final ObservableEmitter emitter) throws Exception {
        api.createCircle(circle.getName(), circle.getType().name().toLowerCase(Locale.ROOT))
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe((circleEntity) ->
                        emitter.onNext(new Result(Result.State.SUCCESS, circle, circleEntity)),
                        error -> {
                            Exception e = new Exception(error);
                            L360Log.logError(tag, "exception in circle create: " + e.getMessage(), e);
                            emitter.onNext(new Result(Result.State.ERROR, null, circle));
                        });
    }

    /**
     * Like emitDeletedIdentifier, this only reports success and changes no cached list.
     */
    private void emitDeletedCircle(CircleEntity circle, ObservableEmitter emitter) throws Exception {
        emitter.onNext(new Result(Result.State.SUCCESS, null, circle));
    }

    /**
     * Same error handling as requestCreateCircle: failures become ERROR results carrying the
     * unchanged circle.
     */
    private void requestUpdateCircle(CircleEntity circle, final ObservableEmitter emitter) throws Exception {
        api.updateCircle(circle.getId().toString(), circle.getName(), circle.getType().name().toLowerCase(Locale.ROOT))
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe((circleEntity) ->
                                emitter.onNext(new Result(Result.State.SUCCESS, circle, circleEntity)),
                        error -> {
                            Exception e = new Exception(error);
                            L360Log.logError(tag, e.getMessage(), e);
                            emitter.onNext(new Result(Result.State.ERROR, null, circle));
                        });
    }

    private void refreshCircles(Context context) {
        loadCircles(context);
    }

    /**
     * Full reload, used on activation and on setting events. It subscribes with fetchObserver,
     * whose onSubscribe disposes the previous chain, so a new load or poll cancels any fetch still
     * in flight.
     */
    private void loadCircles(Context context) {
        // Re-read on every load. Polls, single-circle fetches and applyMemberIssues use the value
        // from the latest load.
        v4Enabled = Features.isEnabledForAnyCircle(context, "v4Endpoints");

        boolean withMembers = v4Enabled;
        // The v4 list request is chosen only when the v4 feature flag is on for some circle.
        Single<CirclesEntity> request = withMembers ? api.getCirclesV4() : api.getCircles();
        request.observeOn(Schedulers.io())
                .flatMapObservable((CirclesEntity allCircles) -> {
                    // Pushes the raw list at once, before any per-circle request finishes.
                    activeCircles.onNext(allCircles.getCircles());
                    if (activeCircleId == null && !allCircles.getCircles().isEmpty()) {
                        // When no active id is known yet, the first circle in the response becomes
                        // active. It is broadcast on the bus and persisted. An empty list leaves
                        // the active id unset.
                        activeCircleId = allCircles.getCircles().get(0).getId().toString();
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_ACTIVE_CIRCLE_ID", activeCircleId);
                        eventBus.emit(1, bundle);
                        SettingsProvider.setStrings(context, new String[]{"active_circle_id", activeCircleId});
                    }
                    // Fans out the list so that each circle is mapped to its own detail request.
                    return Observable.fromIterable(allCircles.getCircles());
                })
                .map((CircleEntity circle) -> {
                    // With v4, only the active circle costs extra requests, a circle plus a
                    // history call. Other circles keep the list data, which includes no location
                    // history.
                    if (v4Enabled) {
                        if (circle.getId().toString().equals(activeCircleId)) {
                            // fetch active circle with members
                            return fetchCircleWithMembers(circle.getId().toString());
                        } else {
                            // all other circles fetched with just id/name data
                            return Single.just(circle);
                        }
                    } else {
                        // These Singles are cold: the requests start only when the zip below
                        // subscribes to them all together.
                        return api.getCircle(circle.getId().toString()); // populated with members
                    }
                })
                .toList()
                // wait for all circle requests, then apply member issues to every fetched circle
                .flatMap(circleRequests -> circleRequests.isEmpty()
                        ? Single.<List<CircleEntity>>just(new ArrayList<>())
                        : Single.zip(circleRequests, (Object[] circles) -> {
                    // Runs once every request has succeeded. Empty lists are answered above
                    // without zipping zero sources. One failed request fails the whole zip, so
                    // fetchObserver only logs it and allCircles keeps its previous list.
                    List<CircleEntity> result = new ArrayList(circles.length);
                    for (Object object : circles) {
                        if (object instanceof CircleEntity) {
                            result.add(applyMemberIssues((CircleEntity) object, activeCircleId, v4Enabled));
                        }
                    }

                    return result;
                }))
                .doAfterTerminate(() -> {
                    // doAfterTerminate runs on success and on error, so the first poll is
                    // scheduled even when the load fails.
                    schedulePoll();
                })
                .subscribeOn(Schedulers.io())
                .subscribe(fetchObserver);
    }

    /**
     * Announces on the bus that the load is done, with an empty bundle, and then starts the poll
     * chain. polling lets the active-id listener know that a chain exists to restart.
     */
    private void schedulePoll() {
        eventBus.emit(10, new Bundle());
        // Schedule polling of active circle.
        long interval = v4Enabled ? POLL_ACTIVE_CIRCLE_INTERVAL_V4 : POLL_ACTIVE_CIRCLE_INTERVAL;
        handler.postDelayed(pollTask, interval);
        polling = true;
    }

    /**
     * A bundle without a circle id is treated as relevant and triggers a poll.
     */
    private void onActiveCircleChanged(Bundle bundle) {
        String circleId = bundle.getString("KEY_ACTIVE_CIRCLE_ID");
        if (circleId != null && !circleId.equals(activeCircleId)) {
            // the update is not relevant to the active circle
            return;
        }

        // This extra poll re-posts pollTask after it ends, so each such event adds another delayed
        // task to the handler.
        pollActiveCircle();
    }

    private void pollActiveCircle() {
        // Returning here posts no next task, so the poll chain stops until a load or an id change
        // posts it again.
        if (activeCircleId == null) {
            return;
        }

        Single<CircleEntity> request = v4Enabled
                ? fetchCircleWithMembers(activeCircleId)
                : api.getCircle(activeCircleId);
        request.observeOn(Schedulers.io())
                .map((CircleEntity activeCircle) -> {
                    List<CircleEntity> result = new ArrayList<>();
                    // Polls emit a one-element list through fetchObserver, so the latest value of
                    // allCircles holds only the active circle until the next full load.
                    result.add(applyMemberIssues(activeCircle, activeCircleId, v4Enabled));
                    return result;
                })
                .doAfterTerminate(() -> {
                    // Schedule the next poll
                    long interval = v4Enabled ? POLL_ACTIVE_CIRCLE_INTERVAL_V4 : POLL_ACTIVE_CIRCLE_INTERVAL;
                    // Posted after success or failure alike, which keeps the chain going until
                    // deactivate removes pending callbacks.
                    handler.postDelayed(pollTask, interval);
                })
                .subscribeOn(Schedulers.io())
                .subscribe(fetchObserver);
    }

    @Override
    public void activate(Context context) {
        // Repeat calls while active do nothing. Only deactivate clears the flag.
        if (active) {
            return;
        }

        appContext = context;

        active = true;
        // The active user id passed to withSortFamily for every circle in applyMemberIssues.
        sortFamily = SettingsProvider.getActiveUserId(context);

        // restore the active id from the provided source
        if (activeIdSource != null) {
            // Each new id is used by the next poll. An immediate repoll happens only on the v4
            // path after the first load has started polling.
            activeIdDisposable = activeIdSource.subscribe(identifier -> {
                activeCircleId = identifier.getValue();
                if (v4Enabled && polling) {
                    // a previously active circle is restored, need to poll for fresh data
                    // first remove any existing tasks, since polling would be scheduled
                    handler.removeCallbacks(pollTask);
                    // schedule the poll to happen immediately
                    handler.post(pollTask);
                }
            });
        }

        /*
            This is the crucial subscription behavior here:
            1. Emits circle list immediately if available
            2. Fetch circle and members hierarchy for each circle in the list = many subscriptions
            3. Once all fetches are done from step 2, or on below error, only then emit from the subscriber
            this whole chain is a single subscription
         */
        this.fetchObserver = new SingleObserver<List<CircleEntity>>() {
            // Disposing the previous chain means only the most recently started load or poll can
            // deliver to allCircles.
            @Override
            public void onSubscribe(Disposable d) {
                if (circleDisposable != null && !circleDisposable.isDisposed()) {
                    circleDisposable.dispose();
                }

                circleDisposable = d;
            }

            @Override
            public void onSuccess(List<CircleEntity> circles) {
                onCirclesReceived(circles);
            }

            @Override
            public void onError(Throwable exception) {
                // Errors are only logged: subscribers see no error and keep the last list.
                Exception e = new Exception(exception);
                L360Log.logError(tag, e.getMessage(), e);
            }

            public void onCirclesReceived(List<CircleEntity> circleList) {
                allCircles.onNext(circleList);
            }
        };

        // The load starts before the bus subscriptions below, and after fetchObserver exists,
        // since loadCircles subscribes with it.
        refreshCircles(context);

        eventDisposable = eventBundles.subscribe((Consumer<Bundle>) this::onCircleSettingEvent);
        activeChangeDisposable = activeCircleBundles.subscribe((Consumer<Bundle>) this::onActiveCircleChanged);
        // Any bundle on this stream triggers a full reload with the context passed to activate.
        settingDisposable = settingBundles.subscribe((Bundle bundle) -> onSettingChanged(context, bundle));
    }

    /**
     * Exceptions thrown here reach the bus subscription's error path, because the subscriber sets
     * no error handler.
     */
    private void onSettingChanged(Context context, Bundle bundle) throws Exception {
        // the bundle is not inspected, re-fetch everything;
        // this will result in an event with the fresh circles being emitted
        loadCircles(context);
    }

    @Override
    public void deactivate() {
        if (!active) {
            return;
        }

        // Cleared because the non-v4 path of applyMemberIssues passes it to MemberEntityUpdater.
        appContext = null;

        active = false;
        // stop all this network fetching madness
        if (circleDisposable != null && !circleDisposable.isDisposed()) {
            circleDisposable.dispose();
        }

        if (activeIdDisposable != null && !activeIdDisposable.isDisposed()) {
            activeIdDisposable.dispose();
        }

        // Removes pending poll tasks. A poll already in flight still posts its next task when it
        // terminates.
        handler.removeCallbacks(pollTask);

        if (eventDisposable != null && !eventDisposable.isDisposed()) {
            eventDisposable.dispose();
        }

        if (activeChangeDisposable != null && !activeChangeDisposable.isDisposed()) {
            activeChangeDisposable.dispose();
        }

        if (settingDisposable != null && !settingDisposable.isDisposed()) {
            settingDisposable.dispose();
        }

        // Fresh processors mean a later activate starts with no cached lists.
        allCircles = BehaviorProcessor.create();
        activeCircles = BehaviorProcessor.create();
    }

    /**
     * Sorts the circle's members with sortFamily and, for v4 data, turns member properties into an
     * issue type, a disconnected flag and sharing features. Other data is passed through
     * MemberEntityUpdater instead.
     */
    protected CircleEntity applyMemberIssues(CircleEntity circle, String activeCircleId, boolean isV4API) {
        List<MemberEntity> members = new ArrayList<>();

        CircleEntity sortedCircle = circle.withSortFamily(sortFamily, false);
        boolean isActiveCircle = Objects.equals(sortedCircle.getId().toString(), activeCircleId);
        for (MemberEntity member : sortedCircle.getMembers()) {
            MemberIssues memberIssues = null;
            MemberFeatures.Builder updatedFeatures = null;

            if (isV4API) {
                MemberIssues.Type issuesType = MemberIssues.Type.UNKNOWN;
                updatedFeatures = new MemberFeatures.Builder();

                // translate member v4 properties into expected member issues, features
                MemberProperties props = member.getProperties();
                // The first non-null property in this order decides the issue. For example, a
                // member with both loggedOut and powerSaveMode set gets LOGGED_OUT.
                if (props != null) {
                    if (props.getLoggedOut() != null) {
                        issuesType = MemberIssues.Type.LOGGED_OUT;
                    } else if (props.getBackgroundRefresh() != null) {
                        issuesType = MemberIssues.Type.BACKGROUND_REFRESH_OFF;
                    } else if (props.getLocationPermissions() != null) {
                        issuesType = MemberIssues.Type.LOCATION_PERMISSIONS;
                    } else if (props.getLocationServices() != null) {
                        issuesType = MemberIssues.Type.LOCATION_SERVICES_OFF;
                    } else if (props.getPowerSaveMode() != null) {
                        issuesType = MemberIssues.Type.POWER_SAVE_MODE;
                    } else if (props.getLocationPermissionsWhenInUse() != null) {
                        issuesType = MemberIssues.Type.LOCATION_PERMISSIONS_WHILE_IN_USE;
                    }

                    // Turns sharing off and records the value as the share-off timestamp, whatever
                    // issue was found above.
                    if (props.getShareLocation() != null) {
                        updatedFeatures.setShareLocation(false);
                        updatedFeatures.setShareOffTimestamp(props.getShareLocation());
                    }
                }

                MemberIssues.Builder memberIssuesBuilder = new MemberIssues.Builder();
                // The block is skipped only when sharing is off and no property issue was found.
                // That member then keeps UNKNOWN and is not marked disconnected.
                if (props == null || props.getShareLocation() == null || issuesType != MemberIssues.Type.UNKNOWN) {
                    if (issuesType != MemberIssues.Type.UNKNOWN) {
                        memberIssuesBuilder.setDisconnected(true);
                    } else if (!isActiveCircle && member.getLocation() == null) {
                        issuesType = MemberIssues.Type.INCOMPLETE;
                    } else if (member.getLocation() != null) {
                        MemberLocation loc = member.getLocation();
                        // The end timestamp is in seconds, so it is scaled to milliseconds before
                        // comparing with the clock.
                        long timeMs = loc.getEndTimestamp() * 1000;

                        long nowMs = System.currentTimeMillis();
                        long twoHoursMs = 1000 * 60 * 60 * 2;
                        long twelveHoursMs = 1000 * 60 * 60 * 12;
                        long tenPercent = (long) 10.0f;

                        // Example: battery 5 with the last fix 3 hours old gives OUT_OF_BATTERY.
                        // Battery 50 and 13 hours old gives LOST_CONNECTION. Battery 50 and 5
                        // hours old stays UNKNOWN and connected.
                        if (loc.getBattery() < tenPercent && timeMs < nowMs - twoHoursMs) {
                            issuesType = MemberIssues.Type.OUT_OF_BATTERY;
                        } else if (timeMs < nowMs - twelveHoursMs) {
                            issuesType = MemberIssues.Type.LOST_CONNECTION;
                        }

                        if (issuesType != MemberIssues.Type.UNKNOWN) {
                            memberIssuesBuilder.setDisconnected(true);
                        }
                    } else {
                        // No location, mark as disconnected
                        issuesType = MemberIssues.Type.LOST_CONNECTION;
                        memberIssuesBuilder.setDisconnected(true);
                    }
                }

                memberIssuesBuilder.setType(issuesType);
                memberIssues = memberIssuesBuilder.build();
            }

            String circleId = sortedCircle.getId().getValue();
            if (isV4API) {
                // The member is rebuilt with a compound id of member and circle, and its features
                // are replaced with the ones derived above.
                MemberEntity newMember = new MemberEntity(
                        new CompoundCircleId(member.getId().getValue(), circleId),
                        member.getFirstName(),
                        member.getLastName(),
                        member.getLoginEmail(),
                        member.getLoginPhone(),
                        member.getAvatar(),
                        member.isAdmin(),
                        updatedFeatures.build(),
                        member.getCommunications(),
                        memberIssues,
                        member.getLocation(),
                        member.getPosition(),
                        member.getCreatedAt()
                );

                newMember = MemberEntityUpdater.withCircleId(newMember, newMember.getLocation(), circleId);
                members.add(newMember);
            } else {
                // The non-v4 path derives no issues here; location resolution and the circle id
                // are left to MemberEntityUpdater.
                members.add(MemberEntityUpdater.withResolvedLocation(member.getLocation(), member, sortFamily, appContext, circleId));
            }
        }

        return sortedCircle.withMembers(members);
    }

    private void onCircleSettingEvent(Bundle bundle) {
        if (!active) {
            return;
        }

        // Events without this parcelable, or of other setting types, are ignored.
        CircleSettingEventEntity event = bundle.getParcelable("circle_setting_event_entity_key");
        if (event != null) {
            CircleSettingEventEntity.SettingType type = event.getType();
            if (type == CircleSettingEventEntity.SettingType.CIRCLE_CHANGED ||
                    type == CircleSettingEventEntity.SettingType.CIRCLE_SETTINGS_SELECTED) {
                // Only specific event types should kick off fetching circle.
                fetchActiveCircle(event.getKey());
            }
        }
    }

    /**
     * The fetch uses activeCircleId as it is now, and the returned stream filters allCircles by
     * that same id.
     */
    public Flowable<CircleEntity> getActiveCircle() {
        // kick off fetch, obtain entity
        fetchActiveCircle(activeCircleId);

        // return circle entity representing active circle
        return getObservable(new Identifier<>(activeCircleId));
    }

    /**
     * Subscribes without fetchObserver, so it neither cancels nor is cancelled by loads and polls,
     * and it schedules no poll. Its result replaces allCircles with a one-element list.
     */
    private void fetchActiveCircle(String circleId) {
        Single<CircleEntity> request = v4Enabled
                ? fetchCircleWithMembers(circleId)
                : api.getCircle(circleId);
        request.observeOn(Schedulers.io())
                .map((CircleEntity circle) -> {
                    List<CircleEntity> result = new ArrayList<>();
                    result.add(applyMemberIssues(circle, activeCircleId, v4Enabled));
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .subscribe((List circle) -> allCircles.onNext(circle), error -> {
                    Exception e = new Exception(error);
                    L360Log.logError(tag, "Failed to get active circle: " + e.getMessage(), e);
                });
    }

    /**
     * Requests location history along with the circle with members and zips them together.
     *
     * @return the circle whose members carry the latest locations from the history
     */
    private Single<CircleEntity> fetchCircleWithMembers(String circleId) {
        // Both requests must succeed for the zip to emit. The history call is stamped with the
        // current time in epoch seconds.
        return api.getCircleV4(circleId)
                .zipWith(api.getMembersHistory(circleId, System.currentTimeMillis() / 1000), this::mergeLocationsResponse);
    }

    private CircleEntity mergeLocationsResponse(CircleEntity circle, ResponseBody response) throws IOException, JSONException {
        // Reads the whole response body into a string before parsing.
        String historyJson = response.string();
        return mergeLocations(circle, historyJson);
    }

    /**
     * Each member's location is replaced by the one found in the history map, keyed by member id.
     * A member missing from the history ends up with a null location even if the circle response
     * had one.
     */
    protected CircleEntity mergeLocations(CircleEntity circle, String historyJson) throws IOException, JSONException {
        // parse the history json to obtain members' latest locations
        Map<String, JSONObject> history = MemberHistoryParser.parseLatestLocations(historyJson);

        Map<String, MemberLocation> locations = new HashMap<>(history.size());
        for (Map.Entry<String, JSONObject> entry : history.entrySet()) {
            String id = entry.getKey();
            String jsonLoc = entry.getValue().toString();
            // Each history entry is re-serialised and decoded by the Gson built in the
            // constructor, so its custom deserializers apply.
            MemberLocation locationEntity = gson.fromJson(jsonLoc, MemberLocation.class);
            locations.put(id, locationEntity);
        }

        // attach second fetched location to each circle member
        List<MemberEntity> members = new ArrayList<>();
        for (MemberEntity member : circle.getMembers()) {
            MemberLocation location = locations.get(member.getId().getValue());

            // Properties are carried over so that applyMemberIssues can read them later. All other
            // fields are copied unchanged.
            MemberEntity newMember = new MemberEntity(
                    member.getId(), member.getFirstName(), member.getLastName(),
                    member.getLoginEmail(), member.getLoginPhone(), member.getAvatar(),
                    member.isAdmin(), member.getFeatures(), member.getCommunications(), member.getIssues(),
                    location, member.getPosition(), member.getCreatedAt(), member.getProperties()
            );
            members.add(newMember);
        }

        return circle.withMembers(members);
    }
}
