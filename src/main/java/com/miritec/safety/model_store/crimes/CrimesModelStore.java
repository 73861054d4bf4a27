/*
 * Routes crime queries between the in-memory local store and the remote API. A paged query already
 * covered by the cache is answered locally. Any other query goes to the remote store, and each
 * result passes through the local cache, which may merge it with earlier pages before it is
 * emitted.
 */
package com.miritec.safety.model_store.crimes;

import com.miritec.model_store.base.AbstractEntityStore;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class CrimesModelStore extends AbstractEntityStore<CrimesEntity> {

    private final CrimesLocalStore localStore;
    private final CrimesRemoteStore remoteStore;

    public CrimesModelStore(CrimesLocalStore localStore, CrimesRemoteStore remoteStore) {
        super(CrimesEntity.class);
        this.localStore = localStore;
        this.remoteStore = remoteStore;
    }

    @Override
    public Flowable<List<CrimesEntity>> getAllObservable() {
        return localStore.getAllObservable();
    }

    @Override
    public Flowable<CrimesEntity> getObservable(Identifier id) {
        // Rejects any identifier that is not a CrimesIdentifier before the cast below.
        Preconditions.checkArgument(id instanceof CrimesEntity.CrimesIdentifier);
        CrimesEntity.CrimesIdentifier crimesId = (CrimesEntity.CrimesIdentifier) id;
        if (crimesId.getCrimesPageNum() != null && localStore.isLocalCacheAvailable(crimesId)) {
            return localStore.getObservable(id);
        }
        return
                remoteStore.getObservable(id)
                    .map(localStore::cache);
    }

    static CrimesEntity mergeCrimesEntities(CrimesEntity existingCache, CrimesEntity remoteResult) {
        // Existing crimes are added first, and TreeSet.add keeps an element that is already
        // present, so on a duplicate (same timestamp and id) the cached copy wins. The result is
        // sorted newest first and keeps the existing id.
        SortedSet<CrimesEntity.CrimeEntity> mergedSet = new TreeSet<>(CrimesEntity.CrimeEntity.COMPARATOR);
        mergedSet.addAll(existingCache.getCrimes());
        mergedSet.addAll(remoteResult.getCrimes());
        return new CrimesEntity(existingCache.getId(), new ArrayList<>(mergedSet));
    }
}
