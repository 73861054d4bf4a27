package com.miritec.model_store.repository;

import static org.junit.Assert.assertEquals;

import com.miritec.model_store.ModelStore;
import com.miritec.model_store.base.AbstractEntityStore;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleType;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberProperties;
import com.miritec.model_store.member.MemberRealmStore;
import com.miritec.model_store.places.CompoundCircleId;

import android.os.HandlerThread;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** A member kept on the device keeps what its phone reported (here: location permission off); it came back without it. */
    @Test
    public void aStoredMemberKeepsItsProperties() {
        MemberRealmStore members = new MemberRealmStore(new HandlerThread("members"));
        members.activate(RuntimeEnvironment.getApplication());
        MemberEntity bob = new MemberEntity(new CompoundCircleId("bob", "family"), "Bob", "Lee", null, null, null, false,
                null, null, null, null, 0, 0L, new MemberProperties(null, null, 1L, null, null, null, null, null));

        members.create(bob).blockingLast();

        assertEquals(Long.valueOf(1L), members.getFirstElement(bob.getId()).blockingGet().getProperties().getLocationPermissions());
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
