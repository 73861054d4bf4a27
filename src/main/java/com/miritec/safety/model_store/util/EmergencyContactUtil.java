/*
 * Creates, lists and deletes emergency contacts through the shared ModelStore. Creation builds an
 * EmergencyContactEntity from the given fields and hands it to the store. Deletion hands a given
 * entity back to the store. Both return the store's Observable of Result. Listing combines the
 * store's user identifier with the stream of all stored contacts and keeps only the contacts whose
 * circle id equals that identifier's string form. The list is emitted again whenever either source
 * changes.
 */
package com.miritec.safety.model_store.util;

import com.miritec.model_store.ModelStore;
import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.results.Result;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactEntity;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class EmergencyContactUtil {

    private final ModelStore encompassingModelStore;

    public EmergencyContactUtil(ModelStore encompassingModelStore1) {
        encompassingModelStore = encompassingModelStore1;
    }

    public Observable<Result<EmergencyContactEntity>> addEmergencyContact(String circleId,
                                                                 String userId,
                                                                 String memberId,
                                                                 int emergencyContactId,
                                                                 String firstname,
                                                                 String lastname,
                                                                 String phone
    ) {

        EmergencyContactEntity emergencyContactEntity = new EmergencyContactEntity(circleId,
                userId,
                memberId,
                emergencyContactId,
                firstname,
                lastname,
                phone
        );

        return encompassingModelStore
                .createEntity(EmergencyContactEntity.class, emergencyContactEntity)
                .map(result -> result);
    }

    public Flowable<List<EmergencyContactEntity>> getAllEmergencyContactObservable() {
        // The identifier Observable becomes a Flowable that keeps only the latest value under
        // backpressure. combineLatest emits nothing until both sources have emitted at least once.
        return Flowable.combineLatest(encompassingModelStore.getUserIdentifier().toFlowable(BackpressureStrategy.LATEST),
                encompassingModelStore.getAll(EmergencyContactEntity.class),
                (circleIdentifier, emergencyContacts) -> {

                    String logMsg = "getAllEmergencyContactObservable size = " + emergencyContacts.size();

                    List<EmergencyContactEntity> contactsFiltered = new ArrayList<>();
                    for (Entity e : emergencyContacts) {
                        EmergencyContactEntity ec = (EmergencyContactEntity) e;
                        // The match is on circleIdentifier.toString(), so a contact is kept only
                        // when its stored circle id equals that exact string.
                        if (ec.getId().getCircleId().equals(circleIdentifier.toString())) {
                            contactsFiltered.add(ec);
                        }
                    }
                    return contactsFiltered;
                });
    }

    /**
     * Deletes the given entity through the store and passes the store's Result through unchanged.
     */
    public Observable<Result<EmergencyContactEntity>> deleteEmegencyContact(EmergencyContactEntity emergencyContactEntity) {
        return encompassingModelStore
                .deleteEntity(EmergencyContactEntity.class, emergencyContactEntity)
                .map(result -> result);
    }
}
