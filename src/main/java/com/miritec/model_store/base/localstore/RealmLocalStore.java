/*
 * Generic Realm-backed LocalStore: entities pass through a RealmConverter and are written, read,
 * deleted or observed in a Realm file whose configuration initRealm builds. Most operations run on
 * a dedicated HandlerThread through a looper scheduler, so each Realm instance is opened, used and
 * closed on that one thread. activate must run before any query, because realmConfig stays null
 * until then. Observable reads either keep their Realm open and push updates from change listeners
 * until disposed, or, when notifyChanges is off, emit one detached snapshot and complete.
 */
package com.miritec.model_store.base.localstore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.results.Result;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposables;
import io.realm.ImportFlag;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmObjectChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.RealmModule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class RealmLocalStore<DataType extends Entity, RealmType extends RealmObject, Converter extends RealmConverter<DataType, RealmType>>
        extends LocalStore {
    private static final String LOG_TAG = RealmLocalStore.class.getSimpleName();
    /**
     * Window for throttleLast on getAllObservable: only the last list emitted in each 500 ms
     * window reaches subscribers.
     */
    private static final int THROTTLE_MILLISECONDS = 500;

    /**
     * Null until initRealm runs; every Realm.getInstance call below depends on it, and deactivate
     * does nothing while it is null.
     */
    protected RealmConfiguration realmConfig;

    /**
     * Background thread whose Looper backs looperScheduler; Realm instances and their listeners
     * are thread-confined, so reads, writes and listener removal all happen on it.
     */
    private final HandlerThread handlerThread;
    private final Scheduler looperScheduler;

    private final Class<RealmType> realmObjectClass;
    private Converter converter;
    /**
     * True by default; selects listener-driven, throttled streams over one-shot snapshots, and is
     * read when a chain is built and again inside each emitter.
     */
    private boolean notifyChanges;

    /**
     * Initializes a trivial class of out realm store
     */
    @SuppressWarnings("unchecked")
    public RealmLocalStore(Class dataClass) {
        super(dataClass);
        // Leaves the thread, scheduler and Realm class null and the converter unset, though the
        // query and write methods below rely on all of them.
        handlerThread = null;
        looperScheduler = null;
        realmObjectClass = null;
        this.notifyChanges = true;
    }

    public RealmLocalStore(Class<DataType> dataClass, Class<RealmType> realmDataClass, Converter converter) {
        // Names the thread after the entity class, e.g. a data class named Place gives a thread
        // named PlaceRealmStore.
        this(new HandlerThread(dataClass.getSimpleName() + "RealmStore"), dataClass, realmDataClass, converter);
    }

    public RealmLocalStore(
            HandlerThread handlerThread,
            Class<DataType> dataClass,
                           Class<RealmType> realmDataClass,
                           Converter converter) {
        super(dataClass);
        this.realmObjectClass = realmDataClass;
        this.converter = converter;
        this.notifyChanges = true;

        this.handlerThread = handlerThread;
        // Locks the thread so that stores sharing one HandlerThread start it only once, since
        // starting a running thread throws; getLooper blocks until the started thread has prepared
        // its Looper.
        synchronized (this.handlerThread) {
            if (!this.handlerThread.isAlive()) {
                this.handlerThread.start();
            }
            looperScheduler = AndroidSchedulers.from(handlerThread.getLooper());
        }
    }

    @Override
    public void activate(Context context) {
        // Must be called before any read or write so that realmConfig exists.
        initRealm(context);
    }

    @Override
    @SuppressLint("CheckResult")
    public void deactivate() {
        // Runs on the looper thread because Realm instances are thread-confined; it opens an
        // instance only to close it, then compacts the file, which Realm does only when no
        // instance of this configuration is still open.
        Completable.create(emitter -> {
            if (realmConfig == null) {
                return;
            }
            Realm realm = Realm.getInstance(realmConfig);
            if (realm != null) {
                realm.close();
            }
            if (realmConfig != null)  {
                Realm.compactRealm(realmConfig);
            }
        }).subscribeOn(looperScheduler).subscribe(() -> {});
    }

    protected void initRealm(Context context) {
        // Realm.init must precede building a configuration; the file name and schema version come
        // from the subclass, and the builder passes through addMigration before build.
        Realm.init(context);

        realmConfig = addMigration(new RealmConfiguration.Builder()
                .name(getStoreName())
                .schemaVersion(getSchemaVersion())
                .modules(new MyLibraryModule()))
                .build();
    }

    /**
     * Default policy deletes the Realm file, and all stored data, whenever the stored schema no
     * longer matches; subclasses override this hook to attach a migration instead.
     */
    protected RealmConfiguration.Builder addMigration(RealmConfiguration.Builder builder) {
        return builder.deleteRealmIfMigrationNeeded();
    }

    @Override
    public Flowable<List<DataType>> getAllObservable(String filterClause) {
        return getAllObservable(false, filterClause);
    }

    @Override
    public Flowable<List<DataType>> getAllObservable() {
        return getAllObservable(false, null);
    }

    /**
     * Get an observable holding all of {@link DataType} in the store. This is a <b>cold</b> observable, a subscription
     * is needed for it to trigger. By default, this observable throttles its output so it doesn't overload the subscriber.
     * See {@link #setNotifyChanges(boolean)} to alter this functionality
     *
     *
     * @param granular If set to true, then change events emit only the objects listed in the change set
     * @return {@link Flowable} that contains a list that will update whenever changes happen to the store
     */
    public Flowable<List<DataType>> getAllObservable(boolean granular, String filterClause) {
        // Realm lists are emitted on the looper thread, and each list is then mapped element by
        // element through the converter into a new list; with LATEST backpressure a slow consumer
        // sees only the newest pending list.
        Flowable<List<DataType>> realmObservable = Flowable.<List<RealmType>>create(
                emitter -> {
                    // Runs on the looper thread through subscribeOn, so this instance and any
                    // listener on realmResults live there.
                    Realm realm = Realm.getInstance(realmConfig);
                    RealmResults<RealmType> realmResults;

                    // An empty or null filter returns every object; otherwise only objects whose
                    // id contains the filter as a substring, e.g. filter "ab" matches ids "xaby"
                    // and "ab".
                    if (TextUtils.isEmpty(filterClause)) {
                        realmResults = realm.where(realmObjectClass).findAll();
                    } else {
                        RealmQuery<RealmType> query = realm.where(realmObjectClass).beginGroup();
                        query.contains("id", filterClause);

                        realmResults = query.endGroup().findAll();
                    }

                    // Closes the instance and completes without emitting anything when findAll
                    // yields null.
                    if (realmResults == null) {
                        L360Log.logError(LOG_TAG, "realmResults null for data type " + realmObjectClass.getCanonicalName());
                        realm.close();
                        emitter.onComplete();
                        return;
                    }

                    // With notifyChanges the Realm stays open until the subscriber disposes;
                    // without it a detached copy is emitted and the instance is closed at once.
                    if (notifyChanges) {
                        emitAllChangesWithListener(granular, emitter, realm, realmResults);
                    } else {
                        emitter.onNext(realm.copyFromRealm(realmResults));
                        emitter.onComplete();
                        realm.close();
                    }
                },
                BackpressureStrategy.LATEST)
                .subscribeOn(looperScheduler)
                .unsubscribeOn(looperScheduler)
                .flatMap(realmObjects ->
                        Flowable.fromIterable(realmObjects)
                                .map(realmObject -> converter.convertToStoreType(realmObject))
                                .toList()
                                .toFlowable());

        // Throttling follows notifyChanges at call time: e.g. three change events 100 ms apart
        // inside one 500 ms window reach the subscriber only as the last of the three.
        return notifyChanges ? realmObservable.throttleLast(THROTTLE_MILLISECONDS, TimeUnit.MILLISECONDS) : realmObservable;
    }

    @Override
    public Flowable<DataType> getObservable(Identifier id) {
        // A null id yields an empty stream that completes at once without touching Realm.
        if (id == null) {
            return Flowable.empty();
        }

        return Flowable.<DataType>create(
                emitter -> {
                    Realm realm = Realm.getInstance(realmConfig);
                    // Matches the id field against the Identifier's string form; findFirst returns
                    // null when no row has it.
                    RealmType realmObject = realm.where(realmObjectClass).equalTo("id", id.toString()).findFirst();
                    // A missing object completes the stream with no item, so subscribers must
                    // handle an empty result.
                    if (realmObject == null) {
                        L360Log.logError(LOG_TAG, "realmResults null for data type " + realmObjectClass.getCanonicalName()
                                + " with ID: " + id.toString());
                        realm.close();
                        emitter.onComplete();
                        return;
                    }

                    // With notifyChanges the object stays attached and emits again on each change;
                    // otherwise one detached, converted copy is emitted.
                    if (notifyChanges) {
                        emitEntityChangesWithListener(id, emitter, realm, realmObject);
                    } else {
                        emitter.onNext(converter.convertToStoreType(realm.copyFromRealm(realmObject)));
                        emitter.onComplete();
                        realm.close();
                    }
                },
                BackpressureStrategy.LATEST)
                .subscribeOn(looperScheduler)
                .unsubscribeOn(looperScheduler);
    }

    @Override
    public Maybe<DataType> getFirstElement(Identifier id) {
        if (id == null) {
            return Maybe.empty();
        }

        // Runs on the calling thread, not the looper, and try-with-resources closes the instance;
        // the object is copied out with copyFromRealm first because managed objects become
        // unusable after close.
        try (Realm realm = Realm.getInstance(realmConfig)){
            RealmType realmObject = realm.where(realmObjectClass).equalTo("id", id.toString()).findFirst();
            if (realmObject != null) {
                return Maybe.just(converter.convertToStoreType(realm.copyFromRealm(realmObject)));
            } else {
                return Maybe.empty();
            }
        }
    }

    @Override
    public Observable<Result<DataType>> delete(Identifier id) {
        // Deferred until subscription and run on the looper thread; id must be non-null because
        // id.toString is called inside the transaction.
        return Observable.<Result<DataType>>create(emitter -> {
            // failure is cleared only after executeTransaction returns, so the finally block emits
            // ERROR when the transaction throws; that exception still propagates and reaches the
            // subscriber as an error after the result.
            boolean failure = true;
            try (Realm realm = Realm.getInstance(realmConfig)) {
                realm.executeTransaction(transaction -> {
                    RealmType realmObject = transaction.where(realmObjectClass).equalTo("id", id.toString()).findFirst();
                    // An absent id is not an error: the transaction commits with no change and
                    // SUCCESS is emitted.
                    if (realmObject != null) {
                        realmObject.deleteFromRealm();
                    }
                });
                failure = false;
            } finally {
                emitter.onNext(new Result<>(failure ? Result.State.ERROR : Result.State.SUCCESS, null, null));
            }
            emitter.onComplete();
        }).subscribeOn(looperScheduler);
    }

    @Override
    public Observable<Result<DataType>> create(final Entity object) {
        return Observable.<Result<DataType>>create(emitter -> {
            // Uses a manual transaction: on any exception an ERROR result is emitted and the
            // transaction is cancelled, so no partial write remains; the entity is carried back in
            // the Result either way.
            Realm realm = Realm.getInstance(realmConfig);
            realm.beginTransaction();
            try {
                // copyToRealmOrUpdate inserts the row or overwrites the one with the same primary
                // key, so creating an existing entity replaces it instead of failing.
                realm.copyToRealmOrUpdate(
                        converter.convertToRealmType((DataType) object),
                        new ImportFlag[0]);
                realm.commitTransaction();
                emitter.onNext(new Result<>(Result.State.SUCCESS, null, (DataType) object));
            } catch (Exception e) {
                emitter.onNext(new Result<>(Result.State.ERROR, null, (DataType) object));
                realm.cancelTransaction();
            }
            realm.close();
            emitter.onComplete();
        }).subscribeOn(looperScheduler);
    }

    @Override
    public Observable<Result<DataType>> delete(final Entity object) {
        return Observable.<Result<DataType>>create(emitter ->  {
            Realm realm = Realm.getInstance(realmConfig);
            realm.beginTransaction();
            try {
                // A missing row still commits and reports SUCCESS; unlike create and update, the
                // entity goes in the second argument of Result.
                RealmType realmObject = realm.where(realmObjectClass).equalTo("id", object.getId().toString()).findFirst();
                if (realmObject != null) {
                    realmObject.deleteFromRealm();
                }
                realm.commitTransaction();
                emitter.onNext(new Result<>(Result.State.SUCCESS, (DataType) object, null));
            } catch (Exception e) {
                emitter.onNext(new Result<>(Result.State.ERROR, (DataType) object, null));
                realm.cancelTransaction();
            }
            realm.close();
            emitter.onComplete();
        }).subscribeOn(looperScheduler);
    }

    /**
     * Can run before activate by building the configuration itself; it runs on the calling thread,
     * which executeTransactionAsync requires to have a Looper, while the delete itself runs on a
     * Realm background thread.
     */
    public void deleteAll(Context context) {
        if (realmConfig == null) {
            initRealm(context);
        }

        Realm callerRealm = Realm.getInstance(realmConfig);
        callerRealm.executeTransactionAsync(realm -> {
            realm.delete(realmObjectClass);
            String logMessage = "Deleted all for " + realmObjectClass.getCanonicalName();
        });
        callerRealm.close();
    }

    @Override
    public Observable<Result<DataType>> update(final Entity object) {
        // Built as a Single and cached, so the write runs once on the first subscription and later
        // subscribers replay the same Result instead of writing again.
        return Single.<Result<DataType>>create(emitter -> {
            String logMessage = realmObjectClass.getCanonicalName() + " Single update ID: " + object.getId().toString();

            Realm realm = Realm.getInstance(realmConfig);
            realm.beginTransaction();
            try {
                // Same upsert as create; on failure ERROR is emitted before the transaction is
                // cancelled.
                realm.copyToRealmOrUpdate(converter.convertToRealmType((DataType) object), new ImportFlag[0]);
                realm.commitTransaction();
                emitter.onSuccess(new Result<>(Result.State.SUCCESS, null, (DataType) object));
            } catch (Exception e) {
                emitter.onSuccess(new Result<>(Result.State.ERROR, null, (DataType) object));
                realm.cancelTransaction();
            }
            realm.close();
        }).subscribeOn(looperScheduler).cache().toObservable();
    }

    @Override
    public Observable<List<Result<DataType>>> update(final List objects) {
        // All objects are written in one transaction, so the batch succeeds or fails as a whole:
        // e.g. three objects whose second write throws give three ERROR results and no rows
        // written. An empty list commits nothing and emits an empty list.
        return Observable.<List<Result<DataType>>>create(emitter -> {
            Realm realm = Realm.getInstance(realmConfig);
            realm.beginTransaction();
            try {
                List<Result<DataType>> results = new ArrayList<>();
                for (Object object: objects) {
                    realm.copyToRealmOrUpdate(converter.convertToRealmType((DataType) object), new ImportFlag[0]);
                    results.add(new Result<>(Result.State.SUCCESS, null, (DataType) object));
                }
                realm.commitTransaction();
                emitter.onNext(results);
            } catch (Exception e) {
                List<Result<DataType>> results = new ArrayList<>();
                for (Object object: objects) {
                    results.add(new Result<>(Result.State.ERROR, null, (DataType) object));
                }
                emitter.onNext(results);
                realm.cancelTransaction();
            }
            realm.close();
            emitter.onComplete();
        }).subscribeOn(looperScheduler);
    }

    public boolean getNotifyChanges() {
        return notifyChanges;
    }

    /**
     * getAllObservable reads this flag when it builds the chain (throttling) and again when each
     * subscription starts (listener or snapshot), so a change between those points mixes the two
     * modes.
     */
    public void setNotifyChanges(boolean notifyChanges) {
        this.notifyChanges = notifyChanges;
    }

    /**
     * Granular mode emits only the rows at modified indices, as managed objects rather than
     * copies: e.g. a change set with changes {2, 5} emits a two-element list of the rows at
     * positions 2 and 5. Insertions and deletions are not emitted, since only getChanges is read.
     */
    private void emitAllChangesWithListener(boolean granular, FlowableEmitter<List<RealmType>> emitter, Realm realm, RealmResults<RealmType> realmResults) {
        if (granular) {
            OrderedRealmCollectionChangeListener<RealmResults<RealmType>> changeListener = (realmCollection, changeSet) -> {
                if (!emitter.isCancelled()) {
                    int[] changes = changeSet.getChanges();
                    List<RealmType> newList = new ArrayList<>();
                    for (int i = 0; i < changes.length; i++) {
                        newList.add(realmCollection.get(changes[i]));
                    }

                    String logMessage = realmObjectClass.getCanonicalName() +  " Granular onChange size: " + newList.size();
                    emitter.onNext(newList);
                }
            };
            // Runs on the looper thread through unsubscribeOn; it removes the listener only while
            // the results are still valid and always closes the Realm held open since the emitter
            // started.
            emitter.setDisposable(Disposables.fromAction(() -> {
                if(realmResults.isValid()){
                    realmResults.removeChangeListener(changeListener);
                }
                realm.close();
            }));
            realmResults.addChangeListener(changeListener);
        } else {
            RealmChangeListener<RealmResults<RealmType>> changeListener = realmCollection -> {
                if (!emitter.isCancelled()) {
                    String logMessage = realmObjectClass.getCanonicalName() + " All onChange size: " + realmCollection.size();
                    // Non-granular mode re-emits a detached copy of the whole result set on every
                    // change.
                    emitter.onNext(realm.copyFromRealm(realmCollection));
                }
            };
            emitter.setDisposable(Disposables.fromAction(() -> {
                if(realmResults.isValid()){
                    realmResults.removeChangeListener(changeListener);
                }
                realm.close();
            }));
            realmResults.addChangeListener(changeListener);
        }
        // The current contents are emitted once immediately, so subscribers get a first list
        // before any change occurs.
        emitter.onNext(realm.copyFromRealm(realmResults));
    }

    /**
     * Emits the converted object now and on every later change; once the object is deleted the
     * isValid check skips callbacks, and the stream does not complete.
     */
    private void emitEntityChangesWithListener(Identifier id, FlowableEmitter<DataType> emitter, Realm realm, RealmType realmObject) {
        RealmObjectChangeListener<RealmType> objectChangeListener = (realmModel, changeSet) -> {
            if (!emitter.isCancelled() && realmModel.isValid()) {
                String logMessage = realmObjectClass.getCanonicalName() + " Single onChange ID: " + id.toString();
                emitter.onNext(converter.convertToStoreType(realmModel));
            }
        };

        // Removes the listener only while the object is still valid and always closes the Realm
        // held open for this subscription.
        emitter.setDisposable(Disposables.fromAction(() -> {
            if (realmObject.isValid()) {
                realmObject.removeChangeListener(objectChangeListener);
            }
            realm.close();
        }));
        realmObject.addChangeListener(objectChangeListener);
        emitter.onNext(converter.convertToStoreType(realm.copyFromRealm(realmObject)));
    }

    /**
     * Passed to the Realm configuration; a stored file with another schema version triggers the
     * addMigration policy.
     */
    public abstract int getSchemaVersion();

    /**
     * Used as the Realm file name, so stores returning the same name share one file.
     */
    public abstract String getStoreName();

    @RealmModule
    public class MyLibraryModule {}
}
