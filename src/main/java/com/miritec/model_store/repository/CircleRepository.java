package com.miritec.model_store.repository;

import com.miritec.model_store.ModelStore;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Flowable;

import java.util.Collections;
import java.util.List;

public class CircleRepository {

    private ModelStore store;

    public CircleRepository(ModelStore modelStore) {
        store = modelStore;
    }

    /**
     * Every list the store emits comes out ordered by getCreatedAt, oldest first.
     */
    public Flowable<List<CircleEntity>> getAllCircles() {
        return store.getAll(CircleEntity.class).map(circles -> sortCircles(circles));
    }

    /**
     * Sorts the received list in place and returns that same instance.
     */
    private static List sortCircles(List<CircleEntity> circles) throws Exception {
        Collections.sort(circles, (c1, c2) -> compareByCreatedAt(c1, c2));
        return circles;
    }

    private static int compareByCreatedAt(CircleEntity c1, CircleEntity c2) {
        return (int) (c1.getCreatedAt() - c2.getCreatedAt());
    }

    public Flowable<CircleEntity> getCircle(Identifier<String> id) {
        return store.getById(CircleEntity.class, id).cast(CircleEntity.class);
    }

}
