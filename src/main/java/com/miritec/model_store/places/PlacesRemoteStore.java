/*
 * Sends place create, update and delete requests to a remote places API and publishes fetched
 * place lists as reactive streams. Each write method returns an Observable that makes its request
 * only when subscribed, on the io scheduler, and reports the outcome as Result values through that
 * subscriber's emitter. Reads share one PublishProcessor, which is fed by fetches for the current
 * parent id. A fetch runs when the parent id changes, when the event bus delivers a bundle, or
 * when the sync-places broadcast arrives. activate must run before these triggers work and before
 * reverse geocoding can use the context; deactivate tears the triggers down.
 */
package com.miritec.model_store.places;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;

import com.miritec.android.core.network.GoogleApiHelper;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.localstore.PlacesEntity;
import com.miritec.model_store.base.remotestore.Life360Api;
import com.miritec.model_store.base.remotestore.RemoteStore;
import com.miritec.model_store.base.results.Result;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.CompletableObserver;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import java.util.HashMap;
import java.util.List;

/**
 * Entity-typed create, update and delete cast their argument to PlaceEntity, so any other Entity
 * type fails with ClassCastException when the method is called.
 */
public class PlacesRemoteStore extends RemoteStore
{
    /**
     * Log tag for the error logs written by the request failure handlers.
     */
    private static final String TAG = "c";
    /**
     * Hot source shared by both read methods; a subscriber sees only lists published after it
     * subscribes, because PublishProcessor does not replay.
     */
    private PublishProcessor<List<PlaceEntity>> placesProcessor;
    private Life360Api api;
    /**
     * Built in the constructor but subscribed only while the store is active.
     */
    private Observable<Bundle> bundleObservable;
    /**
     * Must be set before activate; if it is still null then, no parent tracking is started.
     */
    private Observable<Identifier<String>> parentIdObservable;
    private Context context;
    /**
     * Latest value from the parent id stream. It is the fallback circle for writes and the key
     * that accepts or drops fetch results.
     */
    private String parentId;
    private BroadcastReceiver syncReceiver;
    /**
     * Makes activate and deactivate idempotent; a second activate without a deactivate in between
     * returns at once.
     */
    private boolean activated;
    private Disposable parentIdDisposable;
    private Disposable bundleDisposable;

    @Override
    public Observable create(Entity entity)
    {
        return createPlace((PlaceEntity)entity);
    }

    @Override
    public Observable delete(Entity entity)
    {
        return deletePlace((PlaceEntity)entity);
    }

    @Override
    public Observable update(Entity entity)
    {
        return updatePlace((PlaceEntity) entity);
    }

    public void setParentIdObservable(Observable<Identifier<String>> parentIdObservable)
    {
        this.parentIdObservable = parentIdObservable;
    }

    /**
     * The bundle stream is requested from the event bus once here, so each later activate
     * resubscribes to the same Observable.
     */
    public PlacesRemoteStore(Life360Api api, EventBus eventBus)
    {
        Preconditions.checkNotNull(api);
        this.api = api;
        this.placesProcessor = PublishProcessor.create();
        bundleObservable = eventBus.observe(29);
    }

    @Override
    public Flowable<List<PlaceEntity>> getAllObservable()
    {
        return placesProcessor;
    }

    /**
     * Flattens every published list into single places and keeps those whose id string equals the
     * requested id's string. A match is emitted again on each later publish that still contains
     * it.
     */
    @Override
    public Flowable<PlaceEntity> getObservable(final Identifier id)
    {
        return placesProcessor.flatMap(new Function<List<PlaceEntity>, Publisher<PlaceEntity>>()
        {
            @Override
            public Publisher<PlaceEntity> apply(List<PlaceEntity> list) throws Exception
            {
                return Flowable.fromIterable(list);
            }
        }).filter(new Predicate<PlaceEntity>() {
            @Override
            public boolean test(PlaceEntity placeEntity) throws Exception
            {
                return placeEntity.getId().toString().equals(id.toString());
            }
        });
    }

    /**
     * The Identifier is cast to CompoundCircleId, so other Identifier types throw
     * ClassCastException. The wrapper PlaceEntity carries only that id, so the delete uses the
     * id's circle and value.
     */
    @Override
    public Observable<Result<PlaceEntity>> delete(Identifier id)
    {
        return deletePlace(new PlaceEntity((CompoundCircleId)id));
    }

    /**
     * Nothing is sent until subscription, and each subscription sends its own create request.
     */
    public Observable<Result<PlaceEntity>> createPlace(final PlaceEntity place)
    {
        return Observable.create(new ObservableOnSubscribe<Result<PlaceEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<Result<PlaceEntity>> emitter) throws Exception
            {
                createPlaceWithAddress(place, emitter);
            }
        });
    }

    private void createPlaceWithAddress(final PlaceEntity place, final ObservableEmitter emitter) throws Exception
    {
        // PENDING is emitted synchronously on subscribe, before the address lookup starts.
        emitter.onNext(new Result(Result.State.PENDING, null, place));

        // A known or resolved address, or an empty string if the lookup fails, reaches the create
        // call. The error consumer is reached only if resolveAddress itself throws.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> singleEmitter) throws Exception
            {
                resolveAddress(place, singleEmitter);
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String address) throws Exception
            {
                sendCreatePlaceWithAddress(place, emitter, address);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception
            {
                emitError(emitter, place, throwable);
            }
        });
    }

    /**
     * Uses the stored address without any network call when one is present. Otherwise it
     * reverse-geocodes the coordinates, which needs the context set by activate.
     */
    private void resolveAddress(final PlaceEntity place, final SingleEmitter singleEmitter) throws Exception
    {
        if (!TextUtils.isEmpty(place.getAddress()))
        {
            singleEmitter.onSuccess(place.getAddress());
            return;
        }

        GoogleApiHelper.reverseGeocode(context, place.getLatitude(), place.getLongitude()).
                observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).
                subscribe(new Consumer<Address>() {
                    @Override
                    public void accept(Address address) throws Exception
                    {
                        onAddressResolved(singleEmitter, address);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception
                    {
                        onGeocodeFailed(singleEmitter, e);
                    }
                });
    }

    /**
     * Formats the geocoder result into the single-line address sent as the "address" parameter.
     */
    private static void onAddressResolved(SingleEmitter singleEmitter, Address address) throws Exception
    {
        String fmtAddress = AndroidUtils.formatAddress(address);
        String msg = "RGC address " + fmtAddress;
        singleEmitter.onSuccess(fmtAddress);
    }

    /**
     * A failed lookup succeeds with an empty string, so the place is still created, only without
     * an address parameter.
     */
    private static void onGeocodeFailed(SingleEmitter singleEmitter, Throwable e) throws Exception
    {
        String errMsg = "RGC failed " + e.getLocalizedMessage();
        singleEmitter.onSuccess("");
    }

    /**
     * Builds the form parameters and posts them to the chosen circle. Optional fields are added
     * only when present, so the server never receives empty values for them.
     */
    private void sendCreatePlaceWithAddress(final PlaceEntity place, final ObservableEmitter emitter, String address)
            throws Exception
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", place.getOwnerId());
        if (!TextUtils.isEmpty(place.getName()))
            params.put("name", place.getName());
        params.put("source", place.getSource().toString());
        if (!TextUtils.isEmpty(place.getSourceId()))
            params.put("source_id", place.getSourceId());
        params.put("latitude", String.valueOf(place.getLatitude()));
        params.put("longitude", String.valueOf(place.getLongitude()));
        // The user position sent is the place's own coordinates, not a separate device location.
        params.put("user_latitude", String.valueOf(place.getLatitude()));
        params.put("user_longitude", String.valueOf(place.getLongitude()));
        if (!TextUtils.isEmpty(address))
            params.put("address", address);
        // Zero is a valid price level and is sent; any negative value, for example -1, leaves the
        // parameter out.
        if (place.getPriceLevel() >= 0)
            params.put("price_level", String.valueOf(place.getPriceLevel()));
        if (!TextUtils.isEmpty(place.getWebsite()))
            params.put("website", place.getWebsite());
        // Types are sent as indexed keys: types [3, 7] become "types[0]" = "3" and "types[1]" =
        // "7".
        if (place.getTypes() != null)
        {
            List<Integer> types = place.getTypes();
            for (int i = 0; i < types.size(); ++i)
                params.put("types[" + String.valueOf(i) + "]", types.get(i).toString());
        }
        // Fall back to the current parent circle when the place has none
        String circleId = place.getId().getCircleId();
        String ID = (TextUtils.isEmpty(circleId)) ? parentId : circleId;
        api.createPlace(ID, params).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).
                subscribe(new SingleObserver<PlaceEntity>() {
                    @Override
                    public void onSubscribe(Disposable d)
                    {
                    }

                    // SUCCESS carries both the submitted place and the entity the API returns.
                    @Override
                    public void onSuccess(PlaceEntity entity)
                    {
                        String msg = "Success adding place " + place;
                        emitter.onNext(new Result(Result.State.SUCCESS, place, entity));
                    }

                    // A failure is logged and then reported as an ERROR Result with the error's
                    // localized message.
                    @Override
                    public void onError(Throwable e)
                    {
                        Exception exception = new Exception(e);
                        L360Log.logError(TAG, exception.getMessage(), exception);
                        emitter.onNext(new Result(Result.State.ERROR, null, place,
                                e.getLocalizedMessage()));
                    }
                });
    }

    private static void emitError(ObservableEmitter emitter, final PlaceEntity place, Throwable e)
            throws Exception
    {
        emitter.onNext(new Result(Result.State.ERROR, null, place, e.getLocalizedMessage()));
    }


    public Observable<Result<PlaceEntity>> deletePlace(final PlaceEntity place)
    {
        return Observable.create(new ObservableOnSubscribe<Result<PlaceEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<Result<PlaceEntity>> emitter) throws Exception
            {
                sendDeletePlace(place, emitter);
            }
        });
    }

    /**
     * Unlike createPlace, this variant sends name, coordinates and radius through the dedicated
     * API call and performs no address lookup.
     */
    public Observable<Result<PlaceEntity>> createPlaceWithRadius(final PlaceEntity place)
    {
        return Observable.create(new ObservableOnSubscribe<Result<PlaceEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<Result<PlaceEntity>> emitter) throws Exception
            {
                sendCreatePlace(place, emitter);
            }
        });
    }

    private void sendCreatePlace(final PlaceEntity place, final ObservableEmitter emitter) throws Exception
    {
        emitter.onNext(new Result(Result.State.PENDING, null, place));
        String circleId = place.getId().getCircleId();
        String ID = (TextUtils.isEmpty(circleId)) ? parentId : circleId;
        // Name, coordinates and radius come straight from the entity; the final argument is passed
        // unchanged to the API.
        api.createPlace(ID, place.getName(), place.getLatitude(), place.getLongitude(),
                place.getRadius(), 2).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).
                subscribe(new SingleObserver<PlaceEntity>() {
                    @Override
                    public void onSubscribe(Disposable d)
                    {
                    }

                    @Override
                    public void onSuccess(PlaceEntity entity)
                    {
                        String msg = "Success adding place " + place;
                        emitter.onNext(new Result(Result.State.SUCCESS, place, entity));
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        Exception exception = new Exception(e);
                        L360Log.logError(TAG, exception.getMessage(), exception);
                        emitter.onNext(new Result(Result.State.ERROR, null, place, e.getLocalizedMessage()));
                    }
                });
    }

    /**
     * The request is sent once per subscription, not when this method is called.
     */
    public Observable<Result<PlaceEntity>> updatePlace(final PlaceEntity place)
    {
        String msg = "Updating place " + place;
        return Observable.create(new ObservableOnSubscribe<Result<PlaceEntity>>()
        {
            @Override
            public void subscribe(ObservableEmitter<Result<PlaceEntity>> emitter) throws Exception
            {
                sendUpdatePlace(place, emitter);
            }
        });
    }

    /**
     * PENDING is emitted first. SUCCESS or ERROR follows only after the API call finishes.
     */
    private void sendDeletePlace(final PlaceEntity place, final ObservableEmitter emitter)
            throws Exception
    {
        emitter.onNext(new Result(Result.State.PENDING, null, place));
        String circleId = place.getId().getCircleId();
        String ID = (TextUtils.isEmpty(circleId)) ? parentId : circleId;
        // The server identifies the place by circle id plus the place id's value.
        api.deletePlace(ID, place.getId().getValue()).
                observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).
                subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete()
                    {
                        emitter.onNext(new Result(Result.State.SUCCESS, null, place));
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        Exception exception = new Exception(e);
                        L360Log.logError(TAG, exception.getMessage(), exception);
                        emitter.onNext(new Result(Result.State.ERROR, null, place, e.getLocalizedMessage()));

                    }
                });
    }

    /**
     * Unlike create and delete, no PENDING Result is emitted before the request.
     */
    private void sendUpdatePlace(final PlaceEntity place, final ObservableEmitter<Result<PlaceEntity>> emitter)
            throws Exception
    {
        String circleId = place.getId().getCircleId();
        String ID = (TextUtils.isEmpty(circleId)) ? parentId : circleId;
        // The stored address is sent as is; no reverse geocoding is done for updates.
        api.updatePlace(ID, place.getId().getValue(), place.getName(), place.getLatitude(),
                place.getLongitude(), place.getRadius(), place.getAddress()).
                observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).
                subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        emitter.onNext(new Result(Result.State.SUCCESS, null, place));
                    }

                    @Override
                    public void onError(Throwable e) {
                        Exception exception = new Exception(e);
                        String errMsg = "Update place failed: ";
                        L360Log.logError(TAG, errMsg + exception.getMessage(), exception);
                        emitter.onNext(new Result(Result.State.ERROR, null, place, e.getLocalizedMessage()));
                    }
                });
    }

    /**
     * Every trigger (parent change, bus bundle, broadcast) refetches for whatever parent id is
     * current at that moment.
     */
    private void refreshPlaces()
    {
        fetchPlaces(parentId);
    }

    private void fetchPlaces(final String parentId)
    {
        // This parameter shadows the field, and extractPlaces stamps the places with it.
        api.getPlaces(parentId).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).
                map(new Function<PlacesEntity, List<PlaceEntity>>() {
                    @Override
                    public List<PlaceEntity> apply(PlacesEntity entity) throws Exception {
                        return extractPlaces(entity, parentId);
                    }
                }).subscribeOn(Schedulers.io()).
                subscribe(new Consumer<List<PlaceEntity>>() {
                    @Override
                    public void accept(List<PlaceEntity> places) throws Exception
                    {
                        // Drops stale results: if the parent switches from A to B while A's
                        // request is in flight, A's list arrives, equals(A, B) is false, and
                        // nothing is published. Failures are only logged and publish nothing.
                        if (TextUtils.equals(parentId, PlacesRemoteStore.this.parentId))
                            publishPlaces(places);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        logError(throwable);
                    }
                });
    }

    /**
     * Changes the fetched entities in place and returns the same list object.
     */
    private List<PlaceEntity> extractPlaces(PlacesEntity entity, String parentId) throws Exception
    {
        List<PlaceEntity> places = entity.getPlaces();
        for (PlaceEntity p: places)
        {
            // Every fetched place is stamped with the fetched circle's id. Later create, update
            // or delete calls on it then resolve to that circle.
            p.getId().setCircleId(parentId);
        }
        return places;
    }

    private void publishPlaces(List<PlaceEntity> places) throws Exception
    {
        String msg = "publishing " + places.size() + " places";
        for (PlaceEntity p: places)
        {
            String msgEntry = p.toString();
        }
        // Emits the whole list to getAllObservable subscribers and, after flattening and
        // filtering, to getObservable subscribers.
        placesProcessor.onNext(places);
    }

    private static void logError(Throwable e) throws Exception
    {
        Exception exception = new Exception(e);
        L360Log.logError(TAG, exception.getMessage(), exception);
    }

    /**
     * The context is stored before registerSyncReceiver runs, because both registration and
     * reverse geocoding use it.
     */
    @Override
    public void activate(Context context)
    {
        if (activated)
            return;
        activated = true;
        this.context = context;
        if (parentIdObservable != null)
        {
            // Consecutive parent ids that are equal are skipped, so a repeated value does not
            // start another fetch.
            parentIdDisposable = parentIdObservable.distinctUntilChanged().
                    subscribe(new Consumer<Identifier<String>>() {
                        @Override
                        public void accept(Identifier<String> idString) throws Exception
                        {
                            onParentIdChanged(idString);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception
                        {
                            logParentIdError(throwable);
                        }
                    });
        }
        // A new receiver is created and registered on every activation; deactivate unregisters it.
        registerSyncReceiver();
        bundleDisposable = bundleObservable.subscribe(new Consumer<Bundle>() {
            @Override
            public void accept(Bundle bundle) throws Exception
            {
                onSyncTrigger(bundle);
            }
        });
    }

    /**
     * The field is updated before the refresh, so the fetch's stale-result check accepts this
     * parent's list.
     */
    private void onParentIdChanged(Identifier<String> idString) throws Exception
    {
        parentId = idString.getValue();
        String msg = "starting sync for " + parentId;
        refreshPlaces();
    }

    private static void logParentIdError(Throwable e) throws Exception
    {
        String errMsg = "failure on parent ID observable " + e.getLocalizedMessage();
    }

    /**
     * The bundle's contents are ignored; its arrival only triggers a refresh.
     */
    private void onSyncTrigger(Bundle bundle) throws Exception
    {
        refreshPlaces();
    }

    /**
     * Clears the flag first so a later activate can run again. The stored context is kept after
     * deactivation.
     */
    @Override
    public void deactivate()
    {
        if (!activated)
            return;
        activated = false;
        // The null checks cover the case where no parent stream was set during activation.
        if (parentIdDisposable != null && !parentIdDisposable.isDisposed())
            parentIdDisposable.dispose();
        if (bundleDisposable != null && !bundleDisposable.isDisposed())
            bundleDisposable.dispose();
        unregisterSyncReceiver();
    }

    /**
     * The receiver ignores the intent's contents and refetches for the parent id current when the
     * broadcast arrives.
     */
    private void registerSyncReceiver()
    {
        syncReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                fetchPlaces(parentId);
            }
        };
        IntentFilter filter = new IntentFilter();
        // Only broadcasts whose action matches the app-scoped sync-places intent reach the
        // receiver.
        filter.addAction(SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_SYNC_PLACES").getAction());
        context.registerReceiver(syncReceiver, filter);
    }

    private void unregisterSyncReceiver()
    {
        // Clearing the field after unregistering makes a repeated call do nothing.
        if (syncReceiver != null)
        {
            context.unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
    }

}
