/*
 * Reads circles from the model store: getAllCircles re-sorts each emitted list by creation time,
 * and getCircle streams one circle by id.
 */
package com.miritec.model_store.repository;

import com.miritec.model_store.ModelStore;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CircleRepository {

    private ModelStore store;

    public CircleRepository(ModelStore modelStore) {
        store = modelStore;
    }

    public Flowable<List<CircleEntity>> getAllCircles() {
        return store.getAll(CircleEntity.class).map(circles -> sortCircles(circles));
    }

    /**
     * Sorts a copy of the received list: the store hands the same list to every subscriber, each on its own thread.
     */
    private static List sortCircles(List<CircleEntity> circles) throws Exception {
        List<CircleEntity> sorted = new ArrayList<>(circles);
        // Ascending by createdAt. Collections.sort is stable, so circles with equal times keep the
        // store's order. For times 5, 3, 9 the result is 3, 5, 9.
        Collections.sort(sorted, (c1, c2) -> compareByCreatedAt(c1, c2));
        return sorted;
    }

    private static int compareByCreatedAt(CircleEntity c1, CircleEntity c2) {
        // Long.compare avoids the overflow that subtracting two longs and casting the difference
        // to int could give.
        return Long.compare(c1.getCreatedAt(), c2.getCreatedAt());
    }

    public Flowable<CircleEntity> getCircle(Identifier<String> id) {
        // cast fails the stream with ClassCastException if the store emits anything other than a
        // CircleEntity.
        return store.getById(CircleEntity.class, id).cast(CircleEntity.class);
    }

}
