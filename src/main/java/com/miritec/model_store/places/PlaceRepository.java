/*
 * Combines a remote places service with the local store: every read is served from the local
 * store, while create, update and delete go to the remote service first and reach the local store
 * only when the remote result reports success. Remote exceptions are turned into ERROR results by
 * onErrorResumeNext, so callers receive a result rather than an error from the remote call. While
 * active, the repository remembers the current circle from the parent id stream. For each list the
 * remote store emits, it reconciles the local places of that circle against it.
 */
package com.miritec.model_store.places;

import android.content.Context;
import android.text.TextUtils;

import com.miritec.model_store.base.AbstractEntityStore;
import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.base.results.Result;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceRepository extends AbstractEntityStore {
    private PlaceLocalStore localStore;
    private PlacesRemoteStore remoteStore;

    /**
     * Null until the first parent id arrives; while it is null or empty, remote lists are ignored.
     */
    private String currentCircleId;
    private io.reactivex.disposables.CompositeDisposable disposables;


    public PlaceRepository(PlaceLocalStore localStore, PlacesRemoteStore remoteStore) {
        super(PlaceEntity.class);

        this.localStore = localStore;
        this.remoteStore = remoteStore;

        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public void activate(Context context) {
        super.activate(context);


        localStore.activate(context);

        // Without a parent id stream, currentCircleId is never set and reconciliation never runs.
        if (getParentIdObservable() != null) {
            disposables.add(((Observable<Identifier<String>>) getParentIdObservable()).subscribe(this::onParentIdChanged));
        }

        // Remote lists are received and handled on the computation scheduler, off the caller's
        // thread.
        disposables.add(remoteStore.getAllObservable()
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .subscribe(this::onRemotePlaces)
        );
        // The remote store gets the same parent id stream and is activated only after that is set.
        remoteStore.setParentIdObservable(getParentIdObservable());
        remoteStore.activate(context);

    }

    private void onParentIdChanged(Identifier<String> id) throws Exception {
        currentCircleId = id.getValue();
    }

    /**
     * firstElement takes one snapshot of the local list for the current circle, so each remote
     * emission is reconciled once even if the local stream emits again after the writes that
     * reconciliation makes.
     */
    private void onRemotePlaces(List<PlaceEntity> remote) throws Exception {
        String message = "Got remote places " + remote.size();

        if (TextUtils.isEmpty(currentCircleId)) return;

        localStore.getAllObservable(currentCircleId)
                .firstElement()
                        .observeOn(Schedulers.computation())
                        .subscribeOn(Schedulers.computation())
                        .subscribe(local -> reconcilePlaces(remote, local));
    }

    /**
     * Matches places by their "id:circleId" string. Example: local A and B, remote A' and C; A'
     * differs from A so it is updated, C has no local match so it is created, and B, left
     * unmatched, is deleted. The same place id in another circle is a different key.
     */
    private void reconcilePlaces(List<PlaceEntity> remote, List<PlaceEntity> localPlaces) throws Exception {
        String localMessage = "Got local places " + localPlaces.size();

        Map<String, PlaceEntity> locals = new HashMap<>();
        for (PlaceEntity p : localPlaces) {
            locals.put(p.getId().toString(), p);
        }
        String countMessage = "has " + locals.size() + " local circle places";

        for (PlaceEntity rp : remote) {
            String rId = rp.getId().toString();
            if (locals.containsKey(rId)) {
                // Removing matched entries leaves exactly the local places the remote list lacks,
                // which the last loop deletes.
                PlaceEntity lp = locals.remove(rId);

                // Uses PlaceEntity.equals, so unchanged places cause no write.
                if (!rp.equals(lp)) {
                    disposables.add(localStore.update(rp)
                            .subscribe(result -> logUpdateResult(rp, result),
                                    throwable -> logUpdateError(rp, throwable)));
                } else {
                    String message = "Not updating. No change to " + rp;
                }
            } else {
                disposables.add(localStore.create(rp)
                        .subscribe(result -> logInsertResult(rp, result),
                                throwable -> logInsertError(rp, throwable))
                );
            }
        }

        for (String id : locals.keySet()) {
            String message = "removing " + id;
            // The key is turned back into an id with CompoundCircleId.parse, which splits it at
            // the colon.
            disposables.add(localStore.delete(CompoundCircleId.parse(id))
                    .subscribe(result -> logRemoveResult(id, result),
                            throwable -> logRemoveError(id, throwable)));
        }
    }

    private static void logUpdateResult(PlaceEntity entity, Result<PlaceEntity> placeEntityResult) throws Exception {
        String message = "Updated " + entity;
    }

    private static void logUpdateError(PlaceEntity entity, Throwable throwable) throws Exception {
        String message = "Failed to update " + entity;
    }

    private static void logInsertResult(PlaceEntity entity, Result<PlaceEntity> placeEntityResult) throws Exception {
        String message = "Inserted " + entity;
    }

    private static void logInsertError(PlaceEntity entity, Throwable throwable) throws Exception {
        String message = "Failed to insert " + entity;
    }

    private static void logRemoveResult(String id, Result<PlaceEntity> placeEntityResult) throws Exception {
        String message = "removed " + id;
    }

    private static void logRemoveError(String id, Throwable throwable) throws Exception {
        String message = "failed to remove " + id;
    }

    /**
     * clear disposes the tracked subscriptions but keeps the container usable for a later
     * activate.
     */
    @Override
    public void deactivate() {
        super.deactivate();

        localStore.deactivate();
        remoteStore.deactivate();

        disposables.clear();
    }

    /**
     * Reads never touch the remote store; they reflect whatever the local store holds after
     * reconciliation and writes.
     */
    @Override
    public Flowable<List<PlaceEntity>> getAllObservable() {
        return localStore.getAllObservable();
    }

    @Override
    public Flowable<List<PlaceEntity>> getAllObservable(String parentId) {
        return localStore.getAllObservable(parentId);
    }

    @Override
    public Flowable<PlaceEntity> getObservable(Identifier id) {
        return localStore.getObservable(id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Observable<Result<PlaceEntity>> create(Entity entity) {
        PlaceEntity place = (PlaceEntity) entity;

        return createPlace(place);
    }

    /**
     * onErrorResumeNext sits before flatMap, so only remote failures become ERROR results; an
     * error from the local insert still reaches the subscriber.
     */
    public Observable<Result<PlaceEntity>> createPlace(PlaceEntity place) {
        return remoteStore.createPlace(place)
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .onErrorResumeNext((Throwable e) -> createErrorResult(place, e))
                .flatMap(response -> persistCreatedPlace(place, response));
    }

    /**
     * The exception itself is dropped; the ERROR result holds only the submitted place.
     */
    private static ObservableSource<Result<PlaceEntity>> createErrorResult(PlaceEntity place, Throwable e) throws Exception {
        return Observable.just(new Result<>(Result.State.ERROR, null, place));
    }

    /**
     * The local copy takes its id value from the remote response and its circle id from the
     * submitted place; for example, response id p9 with submitted circle c1 is stored as p9:c1.
     * The other fields come from the response.
     */
    private ObservableSource<Result<PlaceEntity>> persistCreatedPlace(PlaceEntity place, Result<PlaceEntity> response) throws Exception {
        if (response.isSuccess()) {
            PlaceEntity pe = response.getOldEntity();
            PlaceEntity pWithId = new PlaceEntity(new CompoundCircleId(pe.getId().getValue(), place.getId().getCircleId()),
                    pe.getName(),
                    pe.getSource(),
                    pe.getSourceId(),
                    pe.getOwnerId(),
                    pe.getLatitude(),
                    pe.getLongitude(),
                    pe.getRadius(),
                    pe.getAddress(),
                    pe.getPriceLevel(),
                    pe.getWebsite(),
                    pe.getTypes());

            String message = "place creation successful " + pWithId.toString();

            return localStore.create(pWithId);
        } else return Observable.just(response);
    }


    /**
     * Same flow as createPlace, but it calls createPlaceWithRadius and keeps the submitted fields.
     */
    public Observable<Result<PlaceEntity>> createPlaceSimple(PlaceEntity place) {
        return remoteStore.createPlaceWithRadius(place)
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .onErrorResumeNext((Throwable e) -> addErrorResult(place, e))
                .flatMap(response -> persistAddedPlace(place, response));
    }

    private static ObservableSource<Result<PlaceEntity>> addErrorResult(PlaceEntity place, Throwable e) throws Exception {
        return Observable.just(new Result<>(Result.State.ERROR, null, place));
    }

    /**
     * Unlike persistCreatedPlace, only the id value is taken from the response; every other field
     * is the submitted place's, with the submitted circle id.
     */
    private ObservableSource<Result<PlaceEntity>> persistAddedPlace(PlaceEntity place, Result<PlaceEntity> response) throws Exception {
        if (response.isSuccess()) {
            PlaceEntity pe = response.getOldEntity();
            PlaceEntity pWithId = new PlaceEntity(new CompoundCircleId(pe.getId().getValue(), place.getId().getCircleId()),
                    place.getName(),
                    place.getSource(),
                    place.getSourceId(),
                    place.getOwnerId(),
                    place.getLatitude(),
                    place.getLongitude(),
                    place.getRadius(),
                    place.getAddress(),
                    place.getPriceLevel(),
                    place.getWebsite(),
                    place.getTypes());

            String message = "place creation successful " + pWithId.toString();

            return localStore.create(pWithId);
        } else return Observable.just(response);
    }


    @Override
    public Observable<Result<PlaceEntity>> delete(Entity entity) {
        return deletePlace((PlaceEntity) entity);
    }

    /**
     * The local copy is deleted by entity only after the remote delete succeeds; a failed remote
     * result is passed through unchanged.
     */
    public Observable<Result<PlaceEntity>> deletePlace(PlaceEntity place) {
        return remoteStore.deletePlace(place)
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .onErrorResumeNext((Throwable e) -> deleteErrorResult(place, e))
                .flatMap(response -> onDeleteResult(place, response));
    }

    private static ObservableSource<Result<PlaceEntity>> deleteErrorResult(PlaceEntity place, Throwable e) throws Exception {
        return Observable.just(new Result<>(Result.State.ERROR, null, place));
    }

    private ObservableSource<Result<PlaceEntity>> onDeleteResult(PlaceEntity place, Result<PlaceEntity> result) throws Exception {
        if (result.isSuccess()) {
            String message = "Deleting place " + place.toString();
            return localStore.delete(place);
        } else return Observable.just(result);
    }

    @Override
    public Observable<Result<PlaceEntity>> delete(Identifier id) {
        return remoteStore.delete(id)
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .onErrorResumeNext((Throwable e) -> deleteByIdErrorResult(id, e))
                .flatMap(response -> onDeleteByIdResult(id, response));
    }

    /**
     * Builds a placeholder entity from the id, since no full place is at hand.
     */
    private static ObservableSource<Result<PlaceEntity>> deleteByIdErrorResult(Identifier id, Throwable e) throws Exception {
        return Observable.just(new Result<>(Result.State.ERROR, null, new PlaceEntity((CompoundCircleId)id)));
    }

    private ObservableSource<Result<PlaceEntity>> onDeleteByIdResult(Identifier id, Result<PlaceEntity> result) throws Exception {
        if (result.isSuccess()) {
            String message = "Deleting place " + id.toString();
            return localStore.delete(id);
        } else return Observable.just(result);
    }


    @SuppressWarnings("unchecked")
    @Override
    public Observable<Result<PlaceEntity>> update(Entity entity) {
        PlaceEntity place = (PlaceEntity) entity;

        return updatePlace(place);
    }

    /**
     * On success the local store receives the submitted place, not the entity in the remote
     * response.
     */
    public Observable<Result<PlaceEntity>> updatePlace(PlaceEntity place) {
        return remoteStore.updatePlace(place)
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .onErrorResumeNext((Throwable e) -> updateErrorResult(place, e))
                .flatMap(response -> onUpdateResult(place, response));
    }

    private static ObservableSource<Result<PlaceEntity>> updateErrorResult(PlaceEntity place, Throwable e) throws Exception {
        return Observable.just(new Result<>(Result.State.ERROR, null, place));
    }

    private ObservableSource<Result<PlaceEntity>> onUpdateResult(PlaceEntity place, Result<PlaceEntity> result) throws Exception {
        if (result.isSuccess()) {
            String message = "Updating place " + place.toString();
            return localStore.update(place);
        } else return Observable.just(result);
    }

    /**
     * Clears only the local store; nothing is sent to the remote service.
     */
    @Override
    public void deleteAll(Context context) {
        if (localStore != null)
            localStore.deleteAll(context);
    }
}
