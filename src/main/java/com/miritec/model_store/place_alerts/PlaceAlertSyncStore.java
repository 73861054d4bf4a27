/*
 * On activate it hands the parent id stream to the remote store as circle ids, subscribes to every
 * list the remote fetches, and reconciles each list against the local alerts of the same circle.
 * Each write first passes through the remote store, where a thrown error is turned into an ERROR
 * Result. Only a SUCCESS result leads to the matching local create, delete or update, and that
 * local Result is what the caller receives. Activation order matters: local first, then the circle
 * id stream is given to the remote store, then the list subscription is made, and only then is the
 * remote store activated.
 */
package com.miritec.model_store.place_alerts;

import android.content.Context;

import com.miritec.model_store.base.AbstractEntityStore;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.PlaceAlertEntity;
import com.miritec.model_store.base.results.Result;

import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Synchronizes remote and local place alert stores. Queries are served from the local store,
 * changes are sent to the remote store first and applied locally once the remote succeeded.
 */

public class PlaceAlertSyncStore extends AbstractEntityStore<PlaceAlertEntity> {
    private PlaceAlertLocalStore localStore;
    private PlaceAlertRemoteStore remoteStore;
    private Disposable subscription;

    public PlaceAlertSyncStore(PlaceAlertLocalStore localStore, PlaceAlertRemoteStore remoteStore) {
        super(PlaceAlertEntity.class);
        this.localStore = localStore;
        this.remoteStore = remoteStore;
    }

    @Override
    public void activate(Context applicationContext) {
        super.activate(applicationContext);
        localStore.activate(applicationContext);
        // Has to be set before remoteStore.activate, which follows circle ids only if a stream is
        // already present.
        remoteStore.setCircleIdObservable(getParentIdObservable());
        // Made before the remote store starts fetching. The BehaviorProcessor would also replay
        // its latest list to a later subscriber.
        subscription = remoteStore
                .getAllObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe(this::onLocalAlertsLoaded);
        remoteStore.activate(applicationContext);
    }



    /**
     * The circle comes from the first remote alert. An empty list, or a null first entry, returns
     * without reconciling, so local alerts are left unchanged in that case.
     */
    private void onLocalAlertsLoaded(List<PlaceAlertEntity> remoteAlerts) throws Exception {
        String circleId = null;
        if (remoteAlerts.size() != 0 && remoteAlerts.get(0) != null) {
            circleId = remoteAlerts.get(0).getId().getCircleId();
        }
        if (circleId == null) {
            return;
        }

        // firstElement takes one local snapshot per remote list, so each fetch is reconciled
        // exactly once.
        localStore
                .getAllObservable(circleId)
                .firstElement()
                .subscribe((List<PlaceAlertEntity> localAlerts) -> reconcileAlerts(remoteAlerts, localAlerts));
    }

    /***
     * Compares server-side version to local version of the place alert
     * and updates state of local place alert accordingly.
     * If the alert is no longer present on the server side - deletes it
     * locally too.
     *
     * @param remoteAlerts place alerts on the server for the circle.
     * @param localAlerts place alerts locally for the circle.
     */
    private void reconcileAlerts(List<PlaceAlertEntity> remoteAlerts, List<PlaceAlertEntity> localAlerts) throws Exception {
        // Keyed by the id value string ("member:place:circle"), so local and remote alerts match
        // when all three parts agree.
        Map<String, PlaceAlertEntity> remoteAlertMap = new HashMap<>();
        for (PlaceAlertEntity remoteAlert : remoteAlerts) {
            remoteAlertMap.put(remoteAlert.getId().getValue(), remoteAlert);
        }
        List<PlaceAlertEntity> alertsToRemoveLocally = new ArrayList<>();
        List<PlaceAlertEntity> alertsToUpdateLocally = new ArrayList<>();
        for (PlaceAlertEntity localAlert : localAlerts) {
            String id = localAlert.getId().getValue();
            // Example: remote {A arrive=true, B} and local {A arrive=false, C}. A is queued for
            // update with the remote version, C is queued for removal, and B stays in the map.
            if (remoteAlertMap.containsKey(id)) {
                PlaceAlertEntity remoteAlert = remoteAlertMap.get(id);
                if (remoteAlert.isLeave() != localAlert.isLeave() || remoteAlert.isArrive() != localAlert.isArrive()) {
                    String message = "place alert changed remotely " + remoteAlert + " local " + localAlert;
                    alertsToUpdateLocally.add(remoteAlert);
                }
                // Removing matched ids leaves in the map only remote alerts that the local store
                // lacks.
                remoteAlertMap.remove(id);
            } else {
                alertsToRemoveLocally.add(localAlert);
            }
        }
        // Alerts missing locally are written with the same batch update as the changed ones.
        alertsToUpdateLocally.addAll(remoteAlertMap.values());
        if (!alertsToUpdateLocally.isEmpty()) {
            // Failures of the local batch update are ignored.
            localStore.update(alertsToUpdateLocally).subscribe(results -> logUpdateResult(alertsToUpdateLocally, results), PlaceAlertSyncStore::ignoreError);
        }
        for (PlaceAlertEntity alert : alertsToRemoveLocally) {
            // Each stale alert is deleted through its own subscription, with both outcomes passed
            // to the log helpers.
            localStore.delete(alert).subscribe(result -> logRemoveResult(alert, result), throwable -> logRemoveError(alert, throwable));
        }
    }

    private static void logRemoveError(PlaceAlertEntity alert, Throwable t) throws Exception {
        String message = "Failed to remove place alert from local store " + alert;
    }

    private static void logRemoveResult(PlaceAlertEntity alert, Result result) throws Exception {
        String message = "removed place alert from local store " + alert;
    }

    private static void logUpdateResult(List alertsToUpdateLocally, List results) throws Exception {
        String message = "updated place alerts " + alertsToUpdateLocally.size();
    }

    private static void ignoreError(Throwable t) throws Exception {
        // ignored
    }

    @Override
    public void deactivate() {
        super.deactivate();
        localStore.deactivate();
        remoteStore.deactivate();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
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

    @Override
    public Flowable<List<PlaceAlertEntity>> getAllObservable() {
        // Reads are answered by the local store only, so they reflect remote data only after
        // reconciliation has written it.
        return localStore.getAllObservable();
    }

    @Override
    public Flowable<List<PlaceAlertEntity>> getAllObservable(String parentId) {
        return localStore.getAllObservable(parentId);
    }

    @Override
    public Flowable<PlaceAlertEntity> getObservable(Identifier id) {
        return localStore.getObservable(id);
    }

    public Observable<Result<PlaceAlertEntity>> createAlert(PlaceAlertEntity alert) {
        // Any error thrown by the remote Observable becomes an ERROR Result holding null and the
        // alert. The local store creates the alert only when the remote put succeeded.
        return remoteStore
            .createAlert(alert)
            .onErrorResumeNext((Throwable throwable) -> toCreateError(alert, throwable))
            .flatMap((Result<PlaceAlertEntity> result) -> onCreateResult(alert, result));
    }

    private static ObservableSource<Result<PlaceAlertEntity>> toCreateError(PlaceAlertEntity alert, Throwable throwable) throws Exception {
        return Observable.just(new Result<>(Result.State.ERROR, null, alert));
    }

    private ObservableSource<Result<PlaceAlertEntity>> onCreateResult(PlaceAlertEntity alert, Result<PlaceAlertEntity> result) throws Exception {
        if (result.isSuccess()) {
            String message = "place alert creation successful " + alert.toString();
            // On success the caller receives the local create's Result in place of the remote one.
            return localStore.create(alert);
        } else {
            return Observable.just(result);
        }
    }

    public Observable<Result<PlaceAlertEntity>> deleteAlert(PlaceAlertEntity alert) {
        // The remote call stores the alert with both flags off, while the local side removes the
        // record entirely.
        return remoteStore
            .deleteAlert(alert)
            .onErrorResumeNext((Throwable throwable) -> toDeleteError(alert, throwable))
            .flatMap((Result<PlaceAlertEntity> result) -> onDeleteResult(alert, result));
    }

    private static ObservableSource<Result<PlaceAlertEntity>> toDeleteError(PlaceAlertEntity alert, Throwable throwable) throws Exception {
        return Observable.just(new Result<>(Result.State.ERROR, null, alert));
    }

    private ObservableSource<Result<PlaceAlertEntity>> onDeleteResult(PlaceAlertEntity alert, Result<PlaceAlertEntity> result) throws Exception {
        if (result.isSuccess()) {
            String message = "Deleting place alert " + alert.toString();
            return localStore.delete(alert);
        } else {
            return Observable.just(result);
        }
    }

    @Override
    public Observable<Result<PlaceAlertEntity>> delete(Identifier identifier) {
        // The identifier must be a PlaceAlertId, both for the remote delete and for the cast in
        // toDeleteIdError.
        return remoteStore
                .delete(identifier)
                .onErrorResumeNext((Throwable throwable) -> toDeleteIdError(identifier, throwable))
                .flatMap((Result<PlaceAlertEntity> result) -> onDeleteIdResult(identifier, result));
    }

    private static ObservableSource<Result<PlaceAlertEntity>> toDeleteIdError(Identifier identifier, Throwable throwable) throws Exception {
        return Observable.just(new Result<>(Result.State.ERROR, null, new PlaceAlertEntity((PlaceAlertId) identifier)));
    }

    private ObservableSource<Result<PlaceAlertEntity>> onDeleteIdResult(Identifier id, Result<PlaceAlertEntity> result) throws Exception {
        if (result.isSuccess()) {
            String message = "Deleting place alert " + id.toString();
            return localStore.delete(id);
        } else {
            return Observable.just(result);
        }
    }

    public Observable<Result<PlaceAlertEntity>> updateAlert(PlaceAlertEntity alert) {
       return remoteStore
               .updateAlert(alert)
               .onErrorResumeNext((Throwable throwable) -> toUpdateError(alert, throwable))
               .flatMap((Result<PlaceAlertEntity> result) -> onUpdateResult(result));
    }

    private static ObservableSource<Result<PlaceAlertEntity>> toUpdateError(PlaceAlertEntity alert, Throwable throwable) throws Exception {
        return Observable.just(new Result<>(Result.State.ERROR, null, alert));
    }

    private ObservableSource<Result<PlaceAlertEntity>> onUpdateResult(Result<PlaceAlertEntity> result) throws Exception {
        if (result.isSuccess()) {
            String message = "Updating place alert " + result.getOldEntity().toString();
            // Stores the result's old entity. The remote put sets this to the entity it sent, so
            // the local copy matches what the server received.
            return localStore.update(result.getOldEntity());
        } else {
            return Observable.just(result);
        }
    }

    @Override
    public Observable<List<Result<PlaceAlertEntity>>> update(List<PlaceAlertEntity> entities) {
        // A null or empty list returns an empty result list without contacting the server, which
        // also keeps putAlerts from reading the first element of an empty list.
        if (entities == null || entities.isEmpty()) {
            return Observable.just(new ArrayList<>());
        }
        return remoteStore
                .update(entities)
                .onErrorResumeNext((Throwable throwable) -> toUpdateListError(entities, throwable))
                .flatMap((List<Result<PlaceAlertEntity>> results) -> onUpdateListResult(entities, results));
    }

    private static ObservableSource<List<Result<PlaceAlertEntity>>> toUpdateListError(List<PlaceAlertEntity> entities, Throwable throwable) throws Exception {
        ArrayList<Result<PlaceAlertEntity>> results = new ArrayList<>();
        for (PlaceAlertEntity entity : entities) {
            // These ERROR results put the entity first and null second, the reverse of the
            // single-alert error results.
            results.add(new Result<>(Result.State.ERROR, entity, null));
        }
        return Observable.just(results);
    }

    private ObservableSource<List<Result<PlaceAlertEntity>>> onUpdateListResult(List<PlaceAlertEntity> entities, List<Result<PlaceAlertEntity>> results) throws Exception {
        // Only the first result is checked, because the remote batch gives every entity the same
        // state. On success the local store writes the original entities list.
        Result<PlaceAlertEntity> firstResult = results.get(0);
        return firstResult.isSuccess()
                ? localStore.update(entities)
                : Observable.just(results);
    }

    @Override
    public void deleteAll(Context applicationContext) {
        // Clears only the local store, and nothing is sent to the server.
        if (localStore != null) {
            localStore.deleteAll(applicationContext);
        }
    }

}
