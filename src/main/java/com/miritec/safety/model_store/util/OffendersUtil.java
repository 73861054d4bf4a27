/*
 * Reads offender data from the shared ModelStore. Two lookups fetch one OffendersEntity keyed by
 * an age range and a bounding box, given as south-west and north-east corners. A third lookup
 * flattens the offenders of every stored OffendersEntity into one list.
 */
package com.miritec.safety.model_store.util;

import com.google.android.gms.maps.model.LatLng;
import com.miritec.model_store.ModelStore;
import com.miritec.safety.model_store.offender.OffenderEntity;
import com.miritec.safety.model_store.offender.OffendersEntity;
import com.miritec.safety.model_store.offender.OffendersIdentifier;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

public class OffendersUtil {

    private final ModelStore encompassingModelStore;

    public OffendersUtil(ModelStore modelStore) {
        encompassingModelStore = modelStore;
    }

    public Flowable<OffendersEntity> getOffenders(LatLng southWest, LatLng northEast) {
        // When no age range is given, -1 is passed for both minAge and maxAge. How that value is
        // read is up to OffendersIdentifier.
        return encompassingModelStore.getById(OffendersEntity.class, new OffendersIdentifier(-1, -1, southWest.latitude, southWest.longitude, northEast.latitude, northEast.longitude));
    }

    public Flowable<OffendersEntity> getOffenders(int minAge, int maxAge, LatLng southWest, LatLng northEast) {
        return encompassingModelStore.getById(OffendersEntity.class, new OffendersIdentifier(minAge, maxAge, southWest.latitude, southWest.longitude, northEast.latitude, northEast.longitude));
    }

    public Flowable<List<OffenderEntity>> getAllOffenders() {
        return encompassingModelStore.getAll(OffendersEntity.class)
                .map(offendersEntities -> {
                    // Offenders are appended entity by entity, in the order getAll emits the
                    // entities.
                    List<OffenderEntity> allOffenders = new ArrayList<>();
                    for (OffendersEntity offendersEntity : offendersEntities) {
                        allOffenders.addAll(offendersEntity.getOffenders());
                    }
                    return allOffenders;
                });
    }

}
