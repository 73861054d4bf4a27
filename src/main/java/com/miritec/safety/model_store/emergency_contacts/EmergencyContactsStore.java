/*
 * Keeps a local copy of emergency contacts in step with the remote store, and answers reads from
 * the local copy. After activation, each remote list emission pairs every remote contact with its
 * current local copy and writes the remote version locally. Once those writes have been started,
 * local contacts of the current parent id that the remote list lacks are removed. create and
 * delete(entity) go to the remote store first and reach the local store only on success, while
 * update and delete(identifier) reach only the remote store. The remote-list, local-write and
 * cleanup subscriptions share one CompositeDisposable that deactivate clears.
 */
package com.miritec.safety.model_store.emergency_contacts;

import android.content.Context;

import androidx.core.util.Pair;

import com.miritec.android.shared.utils.L360Log;
import com.miritec.model_store.base.AbstractEntityStore;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.results.Result;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EmergencyContactsStore extends AbstractEntityStore<EmergencyContactEntity> {
    public static final String LOG_TAG = EmergencyContactsStore.class.getCanonicalName();
    private final EmergencyContactsLocalStore localStore;
    private final EmergencyContactsRemoteStore remoteStore;
    /**
     * Makes activate and deactivate do their store work only when this flag flips, though both
     * call the superclass first on every call.
     */
    private boolean activated = false;
    private CompositeDisposable disposables;

    public EmergencyContactsStore(EmergencyContactsLocalStore localStore,
                                  EmergencyContactsRemoteStore remoteStore) {
        super(EmergencyContactEntity.class);
        this.localStore = localStore;
        this.remoteStore = remoteStore;

        disposables = new CompositeDisposable();
    }

    @Override
    public void activate(Context context) {
        super.activate(context);
        if(activated) return;
        activated = true;
        localStore.activate(context);
        // Each new remote list reruns the whole sync, so a list of three contacts gives three
        // local updates followed by one obsolete-contact pass.
        disposables.add(remoteStore.getAllObservable()
                .subscribe((List<EmergencyContactEntity> emergencyContactEntities) -> {
                    List<Flowable<?>> observables = new ArrayList<>();
                    // Pair each remote contact with its local copy
                    for (EmergencyContactEntity entity : emergencyContactEntities) {
                        // combineLatest emits (local, remote) once the local store emits a copy
                        // for this id. If the local stream completes without emitting, concatWith
                        // supplies (null, remote) instead. firstOrError keeps only the first pair,
                        // so each contact is updated once per list. A local stream that neither
                        // emits nor completes holds this contact back, and the cleanup below with
                        // it.
                        Flowable<?> updateObservable = Flowable.combineLatest(localStore.getObservable(entity.getId()), Flowable.just(entity), Pair::new)
                                .concatWith(Flowable.just(new Pair<>(null, entity)))
                                .firstOrError()
                                .toFlowable()
                                .doOnNext(this::updateEmergencyContact);
                        observables.add(updateObservable);
                    }

                    // Synchronize updates
                        Flowable.fromIterable(observables)
                                .flatMap((Flowable<?> flowable) -> flowable.observeOn(Schedulers.computation()))
                                .toList()
                                .subscribe((List<?> updates)  -> {
                                    String message = "All updates complete for emergencyContact size " + updates.size();
                                    // toList emits only after every per-contact flowable, merged
                                    // concurrently on the computation scheduler, has completed, so
                                    // cleanup starts after every local update for this list has
                                    // been started; updates.size() equals the remote contact
                                    // count.
                                    deleteObsoleteContacts();
                                });
                }));

        // The remote store is activated only after the sync subscription on its list is in place.
        remoteStore.activate(context);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        if (!activated) {
            return;
        }
        activated = false;
        localStore.deactivate();
        remoteStore.deactivate();
        // clear() cancels the subscriptions but, unlike dispose(), leaves the container usable, so
        // a later activate can add to it again.
        disposables.clear();
    }

    @Override
    public Flowable<List<EmergencyContactEntity>> getAllObservable() {
        // Reads never reach the remote store; they see remote data only after the sync has written
        // it locally.
        return localStore.getAllObservable();
    }

    @Override
    public Flowable<EmergencyContactEntity> getObservable(Identifier identifier) {
        return localStore.getObservable(identifier);
    }

    @Override
    public Observable<Result<EmergencyContactEntity>> create(EmergencyContactEntity emergencyContact) {
        // A remote failure becomes an ERROR Result instead of an error signal, so callers receive
        // a Result either way.
        return remoteStore.create(emergencyContact)
                .onErrorResumeNext((Throwable e) -> Observable.just(new Result<>(Result.State.ERROR, null, emergencyContact)))
                .flatMap((Result<EmergencyContactEntity> result) -> {
                    if (result.getState().equals(Result.State.ERROR)) {
                        return Observable.just(result);
                    }
                    // Every state other than ERROR creates the local copy from the entity carried
                    // by the remote result.
                    return localStore.create(result.getOldEntity());
                });
    }

    @Override
    public Observable<Result<EmergencyContactEntity>> delete(Identifier identifier) {
        // Only the remote store is asked; no local copy is removed here.
        return remoteStore.delete(identifier);
    }

    @Override
    public Observable<Result<EmergencyContactEntity>> delete(EmergencyContactEntity emergencyContact) {
        return remoteStore.delete(emergencyContact)
                .onErrorResumeNext((Throwable e) -> Observable.just(new Result<>(Result.State.ERROR, null, emergencyContact)))
                .flatMap((Result<EmergencyContactEntity> result) -> {
                    // The local copy is removed only on SUCCESS; ERROR and any other state pass
                    // through unchanged.
                    if (result.getState().equals(Result.State.SUCCESS)) {
                        return localStore.delete(emergencyContact);
                    }
                    return Observable.just(result);
                });
    }

    /**
     * pair.first is the local copy and may be null; pair.second is the remote contact, which is
     * what gets written locally.
     */
    private void updateEmergencyContact(Pair<EmergencyContactEntity, EmergencyContactEntity> pair){
        String message = "Update EmergencyContactEntity pair : " +
                (pair.first != null ? pair.first.getUrl() +
                        ", " : "<null>, ") + pair.second.getUrl();
        EmergencyContactEntity localEmergencyContact = pair.first;
        EmergencyContactEntity remoteEmergencyContact = pair.second;

        // A remote contact without a URL keeps the local one: local url X with remote url null
        // writes url X, while a remote URL, when present, wins.
        if (localEmergencyContact!=null && remoteEmergencyContact.getUrl() == null) {
            remoteEmergencyContact.setUrl(localEmergencyContact.getUrl());// Carry over url from local store.
        }

        // A failed local write is only logged and does not stop the other contacts' updates.
        disposables.add(localStore.update(remoteEmergencyContact)
                .subscribe(result -> {
                    String updateMessage = "update local successful + " + result.getOldEntity().toString();
                }, e -> {
                    L360Log.logError(LOG_TAG, e.getMessage());
                }));
    }

    @Override
    public Observable<Result<EmergencyContactEntity>> update(EmergencyContactEntity emergencyContact) {
        return remoteStore.update(emergencyContact);
    }

    @Override
    public void deleteAll(Context context) {
        // Clears only the local store; remote contacts are untouched.
        localStore.deleteAll(context);
    }

    @Override
    public void setParentIdObservable(Observable<Identifier<String>> newParentIdObservable) {
        super.setParentIdObservable(newParentIdObservable);
        // The remote store gets the same parent id stream; deleteObsoleteContacts reads the copy
        // kept by the superclass.
        remoteStore.setParentIdObservable(newParentIdObservable);
    }

    public void deleteObsoleteContacts() {
        // Without a parent id stream there is no circle to filter by, so nothing is deleted.
        if (getParentIdObservable() == null) {
            return;
        }
        // Pairs the next remote list with the latest parent id (repeats dropped, newest kept under
        // backpressure) and the local list; firstOrError acts on the first result only, and errors
        // are ignored.
        disposables.add(remoteStore.getAllObservable()
                .flatMap((List<EmergencyContactEntity> remoteEntities) ->
                        Flowable.combineLatest(getParentIdObservable().distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST),
                            localStore.getAllObservable(), (Identifier<String> circleId, List<EmergencyContactEntity> contacts) ->
                                new Pair<>(circleId.getValue(), contacts))
                            .map((Pair<String, List<EmergencyContactEntity>> circleAndContacts) ->
                                    filterContactsForCircle(circleAndContacts.second, circleAndContacts.first))
                            .map((List<EmergencyContactEntity> localEntities) ->
                                findObsoleteContacts(localEntities, remoteEntities)))
                .firstOrError()
                .subscribe((List<EmergencyContactEntity> obsoleteContacts) -> {
                    for (EmergencyContactEntity contact : obsoleteContacts) {
                        disposables.add(localStore.delete(contact)
                                .subscribe((Result<EmergencyContactEntity> result) -> {
                                    String message = "Deleted obsolete contact: " + contact.getFirstName()
                                            + " with id " + String.valueOf(contact.getId());
                                }));
                    }
                }, e -> {}));
    }

    private List<EmergencyContactEntity> filterContactsForCircle(List<EmergencyContactEntity> entities,
                                                                 String circleId) {
        List<EmergencyContactEntity> contactsToReturn = new ArrayList<>();
        for (EmergencyContactEntity entity : entities) {
            // With circle c1 and local contacts in c1, c1 and c2, two contacts are kept.
            if (entity.getId().getCircleId().equals(circleId)) {
                contactsToReturn.add(entity);
            }
        }
        return contactsToReturn;
    }

    /**
     * Matches by id value only. With remote {a, b} and local {a, c}, the result is [c]. An empty
     * remote list marks every local contact as obsolete.
     */
    private List<EmergencyContactEntity> findObsoleteContacts(List<EmergencyContactEntity> localContacts,
                                                              List<EmergencyContactEntity> remoteContacts) {
        List<EmergencyContactEntity> obsoleteLocalContacts = new ArrayList<>();

        Set<String> remoteIds = new HashSet<>();
        for (EmergencyContactEntity contactEntity : remoteContacts) {
            remoteIds.add(contactEntity.getId().getValue());
        }

        for (EmergencyContactEntity localEntity : localContacts) {
            if (!remoteIds.contains(localEntity.getId().getValue())) {
                obsoleteLocalContacts.add(localEntity);
            }
        }
        return obsoleteLocalContacts;
    }
}
