/*
 * Coordinates a network source of circles with a local store chosen once in the constructor: the
 * memory cache over realm, or realm alone when the flag is enabled for any circle. activate starts
 * the local store, gives the network store the parent id source and subscribes to its circle
 * lists. Each network list is merged circle by circle with the stored copy and written locally.
 * Stored circles that are no longer active are then deleted, and an event is raised when the
 * active circle is one of them. Create, update and delete go to the network first and reach the
 * local store only on a suitable result.
 */
package com.miritec.model_store.circle;

import android.content.Context;
import android.os.Bundle;

import androidx.core.util.Pair;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.model_store.base.AbstractEntityStore;
import com.miritec.model_store.base.EntityReader;
import com.miritec.model_store.base.EntityWriter;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberIssues;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.member.MemberListCache;
import com.miritec.model_store.member.MemberProcessorCache;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableSource;

import org.reactivestreams.Publisher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleStore extends AbstractEntityStore<CircleEntity> {

    private static final String TAG = "e";

    private CircleRealmStore realmStore;
    private CircleStore2 networkStore;
    private CircleMemoryStore memoryStore;
    private CompositeDisposable disposables;
    private EventBus notifier;

    /**
     * writeStore and readStore always point at the same local store; every local read and write in
     * this class goes through them.
     */
    private EntityWriter<CircleEntity> writeStore;
    private EntityReader<CircleEntity> readStore;

    private boolean memoryCacheEnabled;

    public CircleStore(CircleRealmStore realmStore, CircleStore2 networkStore, EventBus notifier,
                       MemberListCache memberListStore, MemberProcessorCache memberStore,
                       Context context) {
        super(CircleEntity.class);
        this.realmStore = realmStore;
        this.networkStore = networkStore;
        this.notifier = notifier;

        memoryStore = new CircleMemoryStore(realmStore, memberListStore, memberStore);
        disposables = new CompositeDisposable();
        // The flag is read only here, so a later change does not affect this instance.
        memoryCacheEnabled = !Features.isEnabledForAnyCircle(context, "circleCacheStoreKillSwitch");
        if (memoryCacheEnabled) {
            writeStore = memoryStore; readStore = memoryStore;
            // realm change notifications are turned on only when realm itself serves reads.
            realmStore.setNotifyChanges(false);
        } else {
            writeStore = realmStore;
            readStore = realmStore;
            realmStore.setNotifyChanges(true);
        }
    }

    @Override
    public void activate(Context context) {
        super.activate(context);
        if (memoryCacheEnabled) {
            memoryStore.activate(context);
        } else {
            realmStore.activate(context);
        }
        // Set before networkStore.activate is called; each list the network store then emits
        // starts syncCircles.
        networkStore.setActiveIdSource(getParentIdObservable());

        disposables.add(networkStore.getAllObservable().subscribe(this::syncCircles));
        networkStore.activate(context);
    }


    /**
     * For each network circle, reads the stored copy once and pairs it with the new one. When
     * circle c1 is stored as old1, combineLatest yields (old1, new1) and firstOrError stops before
     * the fallback. When nothing is stored, the Maybe is empty and combineLatest completes with no
     * items, so the appended (null, new1) becomes the only pair.
     */
    private void syncCircles(List<CircleEntity> circles) throws Exception {

        List<Flowable<?>> updatedCircles = new ArrayList<Flowable<?>>();

        /* fetch the stored and the new version of each circle as a pair
           and process each pair as one unit.
         */
        for (CircleEntity nextCircle : circles) {

            updatedCircles.add(
                    Flowable.combineLatest(readStore.getFirstElement(nextCircle.getId()).toFlowable(),
                            Flowable.just(nextCircle),
                            Pair::new)
                            .concatWith(Flowable.just(new Pair<>(null, nextCircle)))
                            .firstOrError().toFlowable()
                            .doOnNext(pair -> {
                                updateCirclePair(pair);
                            }));
        }

        // flatMap runs the flows concurrently and toList waits for all of them, so refreshCircles
        // runs once per network list. An error in any flow is swallowed and the refresh is
        // skipped. updateCirclePair only starts its write, so the refresh does not wait for local
        // writes to finish.
        disposables.add(Flowable.fromIterable(updatedCircles).flatMap(circleFlow -> CircleStore.subscribeOnIo(circleFlow))
                .toList().subscribe(results -> onUpdatesComplete((List<?>) results), error -> ignoreError((Throwable) error)));
    }

    private static Publisher subscribeOnIo(Flowable circleFlow) throws Exception {
        // observeOn moves only emissions after the flow's own doOnNext onto the computation
        // scheduler; updateCirclePair runs on whatever thread produced the pair.
        return circleFlow.observeOn(Schedulers.computation());
    }

    private void onUpdatesComplete(List<?> objects) throws Exception {
        String message = "All updates complete for circle size " + objects.size();
        refreshCircles();
    }

    /**
     * Compares the network store's active circles with the first stored list; firstOrError takes
     * one list of circles to delete and then ends the subscription.
     */
    private void refreshCircles() {
        disposables.add(networkStore.getActiveCircles()
                .flatMap(updatedCircles -> diffCircles(updatedCircles))
                .firstOrError().subscribe(results -> deleteObsoleteCircles((List<CircleEntity>) results)));
    }

    private Flowable diffCircles(List<CircleEntity> updatedCircles) throws Exception {

        // find circles to be deleted & notify
        return readStore.getAllObservable()
                .flatMap(storedCircles -> partitionCircles(updatedCircles, storedCircles));
    }

    /**
     * Splits stored circles by whether their id string appears in the network list, e.g. stored
     * [A, B, C] against network [B, C] gives deleted [A] and retained [B, C]; only the deleted
     * list is returned.
     */
    private Publisher partitionCircles(List<CircleEntity> updatedCircles, List<CircleEntity> storedCircles) throws Exception {
        List<CircleEntity> deletedCircles = new ArrayList<CircleEntity>();
        List<CircleEntity> retainedCircles = new ArrayList<CircleEntity>();
        for (CircleEntity prevCircle : storedCircles) {
            if (!CircleEntity.hasMatchingId(updatedCircles, prevCircle.getId().toString())) {
                deletedCircles.add(prevCircle);
            } else {
                retainedCircles.add(prevCircle);
            }
        }

        // Both lists must be non-empty: the replacement id comes from retainedCircles.get(0), and
        // with nothing deleted there is nothing to report.
        if (!deletedCircles.isEmpty() && !retainedCircles.isEmpty()) {
            disposables.add(getParentIdObservable().take(1).subscribe(activeId -> notifyActiveCircle(
                    deletedCircles, retainedCircles, activeId)));
        }

        return Flowable.fromArray(new List[]{deletedCircles});
    }

    /**
     * If the active id is among the deleted circles, emits event 1 with the first retained
     * circle's id; in the example above, active A yields B.
     */
    private void notifyActiveCircle(List<CircleEntity> deletedCircles, List<CircleEntity> retainedCircles, Identifier activeId) throws Exception {
        for (CircleEntity nextDeleted : deletedCircles) {
            if (nextDeleted.getId().toString().equals(activeId.toString())) {
                Bundle bundle = new Bundle();
                bundle.putString(
                        "KEY_ACTIVE_CIRCLE_ID",
                        retainedCircles.get(0).getId().toString());
                notifier.emit(1, bundle);
            }
        }
    }

    /**
     * Each obsolete circle is deleted from the local store only, through writeStore, with its own
     * subscription.
     */
    private void deleteObsoleteCircles(List<CircleEntity> circles) throws Exception {
        for (CircleEntity delete : circles) {
            disposables.add(writeStore.delete(delete).subscribe(result ->
                    CircleStore.logDeletedCircle(delete, result)));
        }
    }

    private static void logDeletedCircle(CircleEntity delete, Result result) throws Exception {
        String message = "Deleted obsolete circle: " + delete.getName() + " with id " + delete.getId();
    }

    /**
     * called for every circle when a new circle list comes from the network store
     *
     */
    private void updateCirclePair(Pair<CircleEntity, CircleEntity> pair) {

        String oldName = pair.first != null ? pair.first.getName() + ", " : "<null>, ";
        String currentName = pair.second.getName();
        String message = "Update circle pair : " + oldName + currentName;

        CircleEntity oldCircle = pair.first;
        CircleEntity currentCircle = pair.second;

        // Member handling needs a stored copy; for a circle new to the local store, only the write
        // below runs.
        if (oldCircle != null) {

            // compute deleted members & restore locations to members without location or with incomplete issues
            Map<String, MemberEntity> newMembers = new HashMap();
            for (MemberEntity nextMember : currentCircle.getMembers()) {
                // Old and new ids must yield the same getValue() string to match.
                newMembers.put(nextMember.getId().getValue(), nextMember);
            }

            // An old member missing from the new list counts as deleted. A kept member whose new
            // copy has no location, or has INCOMPLETE issues, gets the old location back, e.g. old
            // m1 at L and new m1 with a null location leaves new m1 at L.
            ArrayList<String> deletedIds = new ArrayList<>();
            for (MemberEntity nextOldMember : oldCircle.getMembers()) {
                String memberId = nextOldMember.getId().getValue();
                if (!newMembers.containsKey(memberId)) {
                    deletedIds.add(memberId);
                } else {
                    MemberEntity nextNewMember = newMembers.get(memberId);
                    // getIssues is read only when a location exists, because || stops at the first
                    // true test.
                    if ((nextNewMember.getLocation() == null) || (nextNewMember.getIssues().getType() == MemberIssues.Type.INCOMPLETE)) {
                        nextNewMember.setLocation(nextOldMember.getLocation());
                    }
                }
            }

            // notify the list of deleted members
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("KEY_DELETED_MEMBER_LIST", deletedIds);
            bundle.putString("KEY_DELETED_MEMBER_LIST_CIRCLE", currentCircle.getId().getValue());
            // Event 13 goes out for every circle that had a stored copy, even when deletedIds is
            // empty.
            notifier.emit(13, bundle);
        }

        // update circle with compensating members
        disposables.add(writeStore.update(currentCircle).subscribe(result -> ignoreResult(result), error -> ignoreError(error)));
    }

    private static void ignoreError(Throwable ignore) throws Exception { }
    private static void ignoreResult(Result ignore) throws Exception { }

    @Override
    public void deactivate() {
        super.deactivate();
        // Stops whichever local store activate started, then the network store, then drops this
        // class's subscriptions.
        if (memoryCacheEnabled) {
            memoryStore.deactivate();
        } else {
            realmStore.deactivate();
        }
        networkStore.deactivate();
        disposables.clear();
    }

    @Override
    public Observable<Result<CircleEntity>> create(CircleEntity circle) {
        return createCircle(circle);
    }

    @Override
    public Observable<Result<CircleEntity>> delete(Identifier identifier) {
        // A network error becomes an ERROR result carrying a circle built from the id, so
        // subscribers get a Result instead of onError.
        return networkStore.delete(identifier)
                .onErrorResumeNext((Throwable error) -> deleteByIdErrorResult(identifier, error))
                .flatMap(result -> handleDeleteByIdResult(identifier, result));
    }

    private static ObservableSource<Result<CircleEntity>> deleteByIdErrorResult(Identifier identifier, Throwable error) throws Exception {
        return Observable.just(new Result<>(Result.State.ERROR, null, new CircleEntity(identifier.toString())));
    }

    private ObservableSource<Result<CircleEntity>> handleDeleteByIdResult(Identifier identifier, Result<CircleEntity> result) throws Exception {
        // Only SUCCESS deletes locally; any other state, PENDING included, is passed through
        // unchanged.
        if (result.getState().equals(Result.State.SUCCESS)) {
            return writeStore.delete(identifier);
        }
        return Observable.just(result);
    }

    @Override
    public Observable<Result<CircleEntity>> delete(CircleEntity circle) {
        return deleteCircle(circle);
    }

    @Override
    public Observable<Result<CircleEntity>> update(CircleEntity circle) {
        return updateCircle(circle);
    }

    @Override
    public Flowable<List<CircleEntity>> getAllObservable() {
        // Reads go to whichever store the constructor chose.
        return readStore.getAllObservable();
    }

    @Override
    public Flowable<CircleEntity> getObservable(Identifier identifier) {
        return readStore.getObservable(identifier);
    }

    public Flowable<CircleEntity> getActiveCircle() {
        return networkStore.getActiveCircle();
    }

    public Observable<Result<CircleEntity>> createCircle(CircleEntity circle) {
        return networkStore.createCircle(circle)
                .onErrorResumeNext((Throwable error) -> createErrorResult(circle, error))
                .flatMap(result -> handleCreateResult(result));
    }

    private static ObservableSource<Result<CircleEntity>> createErrorResult(CircleEntity circle, Throwable error) throws Exception {
        return Observable.just(new Result<>(Result.State.ERROR, null, circle));
    }

    private ObservableSource<Result<CircleEntity>> handleCreateResult(Result<CircleEntity> result) throws Exception {
        // Any state other than ERROR creates locally, and the entity written is the result's old
        // entity, not the circle passed to createCircle.
        if (!result.getState().equals(Result.State.ERROR)) {
            return writeStore.create(result.getOldEntity());
        }

        return Observable.just(result);
    }

    public Observable<Result<CircleEntity>> deleteCircle(CircleEntity circle) {
        return networkStore.deleteCircle(circle)
                .onErrorResumeNext((Throwable error) -> deleteErrorResult(circle, error))
                .flatMap(result -> handleDeleteResult(circle, result));
    }

    private static ObservableSource<Result<CircleEntity>> deleteErrorResult(CircleEntity circle, Throwable error) throws Exception {
        return Observable.just(new Result<>(Result.State.ERROR, null, circle));
    }

    private ObservableSource<Result<CircleEntity>> handleDeleteResult(CircleEntity circle, Result<CircleEntity> result) throws Exception {
        // Unlike delete by id, any non-ERROR state deletes locally, so a PENDING result also
        // triggers it.
        if (!result.getState().equals(Result.State.ERROR)) {
            return writeStore.delete(circle);
        }

        return Observable.just(result);
    }

    public Observable<Result<CircleEntity>> updateCircle(CircleEntity circle) {
        return networkStore.updateCircle(circle)
                .onErrorResumeNext((Throwable error) -> updateErrorResult(circle, error))
                .flatMap(result -> handleUpdateResult(circle, result));
    }

    private static ObservableSource<Result<CircleEntity>> updateErrorResult(CircleEntity circle, Throwable error) throws Exception {
        return Observable.just(new Result<>(Result.State.ERROR, null, circle));
    }

    private ObservableSource<Result<CircleEntity>> handleUpdateResult(CircleEntity circle, Result<CircleEntity> result) throws Exception {
        // Any non-ERROR state, PENDING included, writes the caller's circle locally.
        if (!result.getState().equals(Result.State.ERROR)) {
            return writeStore.update(circle);
        }

        return Observable.just(result);
    }

    @Override
    public void deleteAll(Context context) {
        /*
         * the memory store also clears the realm store
         */
        if (this.memoryCacheEnabled && memoryStore != null) {
            memoryStore.clearAll(context);

        } else if (realmStore != null) {
            realmStore.deleteAll(context);
        }
    }
}
