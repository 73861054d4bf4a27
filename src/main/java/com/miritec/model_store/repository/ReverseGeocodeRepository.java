/*
 * Looks up reverse-geocode entities in the model store by a GeocodeId built from a latitude and
 * longitude, the same key MemberRepository matches results against.
 */
package com.miritec.model_store.repository;

import com.miritec.model_store.ModelStore;
import com.miritec.model_store.base.localstore.GeocodeId;
import com.miritec.model_store.base.localstore.ReverseGeocodeEntity;

import io.reactivex.Flowable;

public class ReverseGeocodeRepository {

    private final ModelStore store;

    public ReverseGeocodeRepository(ModelStore store) {
        this.store = store;
    }

    public Flowable<ReverseGeocodeEntity> getGeocode(double lat, double lng) {
        return store.getById(ReverseGeocodeEntity.class, new GeocodeId(lat, lng));
    }
}
