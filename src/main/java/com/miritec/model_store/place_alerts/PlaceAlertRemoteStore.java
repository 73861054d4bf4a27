/*
 * Sends place alert writes to the server through putPlaceAlerts as form-style maps. It reads
 * alerts with getAllPlaceAlerts, converts the response into PlaceAlertEntity lists, and publishes
 * each list through a BehaviorProcessor that getAllObservable and getObservable expose. Deleting
 * is a put with arrives and leaves both set to 0, and updating sends the same put as creating.
 * activate builds the shared observer for fetch results and subscribes to circle id changes and to
 * settings bundles, and each of these triggers a refetch for the last known circle id.
 * setCircleIdObservable has to be called before activate for circle changes to be followed, and
 * deactivate disposes all three subscriptions.
 */
package com.miritec.model_store.place_alerts;

import android.content.Context;
import android.os.Bundle;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.PlaceAlertEntity;
import com.miritec.model_store.base.localstore.PlaceAlertResponse;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.base.remotestore.RemoteStore;
import com.miritec.model_store.base.results.Result;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.SingleObserver;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends place alerts to the server
 */

public class PlaceAlertRemoteStore extends RemoteStore<PlaceAlertEntity> {
    private static final String TAG = "c";
    private Life360Api api;
    private Observable<Identifier<String>> circleIdObservable;
    /**
     * Replays the most recent fetched list to each new subscriber. Before the first successful
     * fetch it emits nothing.
     */
    private BehaviorProcessor<List<PlaceAlertEntity>> alertsProcessor = BehaviorProcessor.create();
    /**
     * Last circle id received from circleIdObservable. refresh always fetches for this value, so
     * it is null until the first id arrives.
     */
    private String circleId;
    /**
     * Created in activate and reused by every fetch, so fetches deliver their results here only
     * after activate has run.
     */
    private SingleObserver singleObserver;
    /**
     * Disposable of the latest fetch, replaced each time a new fetch subscribes.
     */
    private Disposable subscription;
    private Disposable circleIdSubscription;
    private Disposable bundleSubscription;
    private Observable<Bundle> bundleObservable;
    /**
     * Makes repeated activate or deactivate calls no-ops.
     */
    private boolean active;
    private EventBus settingsProvider;

    public PlaceAlertRemoteStore(Life360Api api, EventBus settingsProvider) {
        Preconditions.checkNotNull(api);
        this.api = api;
        this.settingsProvider = settingsProvider;
        // The bundle stream comes from settingsProvider.observe(29). activate refetches on every
        // bundle it emits.
        bundleObservable = this.settingsProvider.observe(29);
    }

    @Override
    public Observable<Result<PlaceAlertEntity>> create(PlaceAlertEntity entity) {
        return createAlert(entity);
    }

    @Override
    public Observable<Result<PlaceAlertEntity>> delete(PlaceAlertEntity entity) {
        return deleteAlert(entity);
    }

    @Override
    public Observable<Result<PlaceAlertEntity>> update(PlaceAlertEntity entity) {
        return updateAlert(entity);
    }

    public void setCircleIdObservable(Observable<Identifier<String>> circleIdObservable) {
        this.circleIdObservable = circleIdObservable;
    }

    @Override
    public Flowable<List<PlaceAlertEntity>> getAllObservable() {
        // Returns the processor itself, so subscribers get the latest list at once and then every
        // later fetch.
        return alertsProcessor;
    }

    @Override
    public Flowable<PlaceAlertEntity> getObservable(Identifier id) {
        // Flattens each emitted list into single entities and keeps those whose id string matches.
        // Every new fetch emits the matching entities again.
        return alertsProcessor
                .flatMap(PlaceAlertRemoteStore::toFlowable)
                .filter(entity -> matchesIdentifier(id, entity));
    }

    private static org.reactivestreams.Publisher<PlaceAlertEntity> toFlowable(List<PlaceAlertEntity> entities) throws Exception {
        return Flowable.fromIterable(entities);
    }

    private static boolean matchesIdentifier(Identifier id, PlaceAlertEntity entity) throws Exception {
        // Matching compares the toString of both identifiers, not their equals.
        return entity.getId().toString().equals(id.toString());
    }

    @Override
    public Observable<Result<PlaceAlertEntity>> delete(Identifier id) {
        // The identifier must be a PlaceAlertId, and any other Identifier type throws
        // ClassCastException at this cast.
        return deleteAlert(new PlaceAlertEntity((PlaceAlertId) id));
    }

    public Observable<Result<PlaceAlertEntity>> createAlert(PlaceAlertEntity entity) {
        // Nothing is sent until the returned Observable is subscribed, and each subscription sends
        // the request again.
        return Observable.create((ObservableOnSubscribe<Result<PlaceAlertEntity>>) emitter -> {
            putAlert(entity, emitter);
        });
    }

    private void putAlert(PlaceAlertEntity entity, ObservableEmitter emitter) throws Exception {
        Map<String, String> alertMap = new HashMap<>();
        // A single alert uses index 0 of the same alerts[i][field] layout that putAlerts uses. The
        // booleans are sent as "1" or "0".
        alertMap.put("alerts[0][memberId]", entity.getId().getMemberId());
        alertMap.put("alerts[0][arrives]", String.valueOf(entity.isArrive() ? 1 : 0));
        alertMap.put("alerts[0][leaves]", String.valueOf(entity.isLeave() ? 1 : 0));
        // Circle and place go into the call itself, while the member id travels in the map.
        api.putPlaceAlerts(
                entity.getId().getCircleId(),
                entity.getId().getPlaceId(),
                alertMap)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onComplete() {
                        emitter.onNext(new Result<>(Result.State.SUCCESS, entity, entity));
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure is wrapped, logged and turned into an ERROR Result followed by
                        // completion. Success and failure therefore both emit exactly one Result
                        // and complete, and callers see a failure only through the Result state.
                        Exception exception = new Exception(e);
                        L360Log.logError(TAG, "Failed updating place alert batch: " + exception.getMessage(), exception);
                        emitter.onNext(new Result<>(Result.State.ERROR, entity, entity));
                        emitter.onComplete();
                    }
                });
    }

    public Observable<Result<PlaceAlertEntity>> deleteAlert(PlaceAlertEntity entity) {
        // Rebuilds the entity with the same id, name and type but with arrive and leave both
        // false, and sends it as an ordinary put.
        return createAlert(new PlaceAlertEntity(entity.getId(), entity.getName(), entity.getType(), false, false));
    }

    public Observable<Result<PlaceAlertEntity>> updateAlert(PlaceAlertEntity entity) {
        return createAlert(entity);
    }

    @Override
    public Observable<List<Result<PlaceAlertEntity>>> update(List<PlaceAlertEntity> entities) {
        return Observable.create((ObservableOnSubscribe<List<Result<PlaceAlertEntity>>>) emitter -> {
            putAlerts(entities, emitter);
        });
    }

    /**
     * Sends every entity in one request, each under its list position. For example, two entities
     * produce the keys alerts[0][memberId], alerts[0][arrives], alerts[0][leaves] and the same
     * three keys under alerts[1].
     */
    private void putAlerts(List<PlaceAlertEntity> entities, ObservableEmitter emitter) throws Exception {
        Map<String, String> alertMap = new HashMap<>();
        int index = 0;
        for (PlaceAlertEntity entity : entities) {
            alertMap.put("alerts[" + index + "][memberId]", entity.getId().getMemberId());
            alertMap.put("alerts[" + index + "][arrives]", String.valueOf(entity.isArrive() ? 1 : 0));
            alertMap.put("alerts[" + index + "][leaves]", String.valueOf(entity.isLeave() ? 1 : 0));
            index++;
        }
        // The request uses the first entity's circle and place for every entry in the map. An
        // empty list makes get(0) throw inside the Observable.
        PlaceAlertEntity firstEntity = entities.get(0);
        String circleId = firstEntity.getId().getCircleId();
        String placeId = firstEntity.getId().getPlaceId();
        api.putPlaceAlerts(circleId, placeId, alertMap)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onComplete() {
                        // Every entity gets the same state, because the single request succeeds or
                        // fails as a whole.
                        ArrayList<Result<PlaceAlertEntity>> results = new ArrayList<>();
                        for (PlaceAlertEntity entity : entities) {
                            results.add(new Result<>(Result.State.SUCCESS, entity, entity));
                        }
                        emitter.onNext(results);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        String message = "Failed updating place alert batch: " + e.getMessage();
                        ArrayList<Result<PlaceAlertEntity>> results = new ArrayList<>();
                        for (PlaceAlertEntity entity : entities) {
                            results.add(new Result<>(Result.State.ERROR, entity, entity));
                        }
                        emitter.onNext(results);
                        emitter.onComplete();
                    }
            });
    }

    private void refresh() {
        // Uses the stored circleId, so a bundle that arrives before any circle id fetches with
        // null.
        fetchAlerts(circleId);
    }

    private void fetchAlerts(final String circleId) {
        // The response is converted to entities and handed to the shared singleObserver, which
        // publishes it to alertsProcessor.
        api.getAllPlaceAlerts(circleId)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map((PlaceAlertResponse placesResponse) -> toEntities(placesResponse, circleId))
                .subscribe(singleObserver);
    }

    /**
     * Produces one entity per alert per member, all tagged with the given circleId instead of a
     * circle from the response. Null member or alert lists are skipped. For example, members with
     * 3 and 1 alerts yield 4 entities, and a response without members yields an empty list.
     */
    private List toEntities(PlaceAlertResponse placesResponse, String circleId) throws Exception {
        List<PlaceAlertEntity> entities = new ArrayList<>();
        List<PlaceAlertResponse.MemberAlerts> responseMembers = placesResponse.getMembers();
        if (responseMembers != null) {
            for (PlaceAlertResponse.MemberAlerts member : responseMembers) {
                List<PlaceAlertResponse.AlertSettings> textAlerts = member.getAlerts();
                if (textAlerts != null) {
                    for (PlaceAlertResponse.AlertSettings settings : textAlerts) {
                        entities.add(new PlaceAlertEntity(
                                new PlaceAlertId(
                                        circleId,
                                        settings.getPlaceId(),
                                        member.getMemberId()
                                ),
                                settings.getPlaceName(),
                                settings.getPlaceType(),
                                settings.isArrives(),
                                settings.isLeaves()));

                    }
                }
            }
        }
        return entities;
    }

    @Override
    public void activate(Context applicationContext) {
        // A second activate returns here and keeps the existing observer and subscriptions.
        if (active) {
            return;
        }
        active = true;
        singleObserver = new SingleObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                // A new fetch disposes any fetch still running, so only the newest fetch can
                // publish a list.
                if (subscription != null && !subscription.isDisposed()) {
                    subscription.dispose();
                }
                subscription = d;
            }

            @Override
            public void onSuccess(Object response) {
                List<PlaceAlertEntity> entities = (List<PlaceAlertEntity>) response;
                processAlerts(entities);
            }

            public void processAlerts(List<PlaceAlertEntity> entities) {
                String message = "Processing " + entities.size() + " place alerts";
                // Each successful fetch replaces the whole list that subscribers see.
                alertsProcessor.onNext(entities);
            }

            @Override
            public void onError(Throwable exception) {
                // Fetch errors are only logged. The processor keeps its last list and stays open
                // for later fetches.
                Exception e = new Exception(exception);
                L360Log.logError(TAG, e.getMessage(), e);
            }
        };

        // distinctUntilChanged stops a repeated circle id from causing another fetch.
        if (circleIdObservable != null) {
            circleIdSubscription = circleIdObservable.distinctUntilChanged()
                    .subscribe(this::onCircleIdChanged);
        }

        // Every bundle triggers a refetch, whatever it contains.
        bundleSubscription = bundleObservable
                .subscribe(this::onBundleReceived);
    }

    private void onCircleIdChanged(Identifier<String> id) throws Exception {
        circleId = id.getValue();
        refresh();
    }

    private void onBundleReceived(Bundle bundle) throws Exception {
        refresh();
    }

    @Override
    public void deactivate() {
        if (!active) {
            return;
        }
        active = false;
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        if (circleIdSubscription != null && !circleIdSubscription.isDisposed()) {
            circleIdSubscription.dispose();
        }
        if (bundleSubscription != null && !bundleSubscription.isDisposed()) {
            bundleSubscription.dispose();
        }
    }
}
