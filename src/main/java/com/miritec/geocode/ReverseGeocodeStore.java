package com.miritec.geocode;

import android.content.Context;

import com.miritec.model_store.base.AbstractEntityStore;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.ReverseGeocodeEntity;

import io.reactivex.Flowable;

/**
 * Entity store for reverse-geocode results that holds a local and a remote store. Activation
 * reaches the base store and the remote store, and every read is served by the remote store's
 * shared stream.
 */
public class ReverseGeocodeStore extends AbstractEntityStore<ReverseGeocodeEntity> {

    private final ReverseGeocodeLocalStore localStore;
    private final ReverseGeocodeRemoteStore remoteStore;

    public ReverseGeocodeStore(ReverseGeocodeLocalStore localStore, ReverseGeocodeRemoteStore remoteStore) {
        super(ReverseGeocodeEntity.class);

        this.localStore = localStore;
        this.remoteStore = remoteStore;
    }

    @Override
    public void activate(Context c) {
        super.activate(c);
        // This activation creates the remote store's disposables, which getObservable needs before
        // it can schedule a lookup.
        remoteStore.activate(c);
    }

    @Override
    public Flowable<ReverseGeocodeEntity> getObservable(Identifier id) {
        return remoteStore.getObservable(id);
    }
}
