package com.miritec.model_store.repository;

import static org.junit.Assert.assertEquals;

import com.miritec.model_store.ModelStore;
import com.miritec.model_store.base.AbstractEntityStore;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleType;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The circle list every screen reads: the store's circles, oldest first. */
@RunWith(RobolectricTestRunner.class)
public class CircleRepositoryTest {

    /**
     * The circle store hands one list to every subscriber, each on its own thread; a subscriber that sorted that list
     * while another sorted it failed with ConcurrentModificationException and got no more circles (the circle bar's
     * list stayed empty).
     */
    @Test
    public void eachSubscriberGetsTheCirclesOldestFirstAndTheStoresListStaysAsItWas() {
        List<CircleEntity> shared = new ArrayList<>(Arrays.asList(circle("Work", 20), circle("Family", 10)));
        ModelStore store = new ModelStore();
        store.registerStores(stores -> stores.put(CircleEntity.class, new AbstractEntityStore<CircleEntity>(CircleEntity.class) {
            @Override
            public Flowable<List<CircleEntity>> getAllObservable() {
                return Flowable.just(shared);
            }
        }));

        List<CircleEntity> sorted = new CircleRepository(store).getAllCircles().blockingFirst();

        assertEquals(Arrays.asList("Family", "Work"), names(sorted));
        assertEquals(Arrays.asList("Work", "Family"), names(shared));
    }

    private static CircleEntity circle(String name, long createdAt) {
        return new CircleEntity(new Identifier<>(name.toLowerCase()), name, CircleType.BASIC, 0, 0, createdAt, null, new ArrayList<>());
    }

    private static List<String> names(List<CircleEntity> circles) {
        List<String> names = new ArrayList<>();
        for (CircleEntity circle : circles) {
            names.add(circle.getName());
        }
        return names;
    }
}
