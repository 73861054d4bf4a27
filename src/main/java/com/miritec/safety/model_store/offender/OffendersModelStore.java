/*
 * Answers offender requests from the in-memory cache when it already holds the requested page, and
 * otherwise from the remote store, caching each fetched entity on the way.
 */
package com.miritec.safety.model_store.offender;

import android.content.Context;

import com.miritec.model_store.base.AbstractEntityStore;
import com.miritec.model_store.base.entity.Identifier;

import io.reactivex.Flowable;

import java.util.List;

public class OffendersModelStore extends AbstractEntityStore<OffendersEntity> {
    private final OffendersRemoteStore remoteStore;
    private final OffendersLocalStore localStore;

    public OffendersModelStore(OffendersLocalStore localStore,
                               OffendersRemoteStore remoteStore) {
        super(OffendersEntity.class);
        this.localStore = localStore;
        this.remoteStore = remoteStore;
    }

    @Override
    public void activate(Context context) {
        // Only the remote store is activated; the local store's lifecycle methods are not called.
        super.activate(context);
        remoteStore.activate(context);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        remoteStore.deactivate();
    }

    @Override
    public Flowable<OffendersEntity> getObservable(Identifier identifier) {
        // The cast throws ClassCastException for any other identifier type.
        if(localStore.isLocalCacheAvailable((OffendersIdentifier)identifier)){
            return localStore.getObservable(identifier);
        }
        // Callers get the merged entity returned by cache, so page 2 arrives holding page 1's
        // offenders too.
        return remoteStore.getObservable(identifier)
                .map(localStore::cache);
    }

    @Override
    public Flowable<List<OffendersEntity>> getAllObservable() {
        return localStore.getAllObservable();
    }
}
