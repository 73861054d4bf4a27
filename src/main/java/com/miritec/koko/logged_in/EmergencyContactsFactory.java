/*
 * Exposes emergency contacts as a Flowable of EmergencyContactEntity lists. get resolves an
 * EmergencyContactUtil from its provider and passes it to the module's getEmergencyContacts. The
 * returned Flowable is passed back unchanged, and a null one triggers a NullPointerException with
 * the fixed message.
 */
package com.miritec.koko.logged_in;

import com.miritec.safety.model_store.emergency_contacts.EmergencyContactEntity;
import com.miritec.safety.model_store.util.EmergencyContactUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Flowable;

import java.util.List;

import javax.inject.Provider;

public final class EmergencyContactsFactory
        implements Factory<Flowable<List<EmergencyContactEntity>>> {
    private final LoggedInModule module;

    private final Provider<EmergencyContactUtil> emergencyContactUtilProvider;

    public EmergencyContactsFactory(
            LoggedInModule module,
            Provider<EmergencyContactUtil> emergencyContactUtilProvider) {
        assert module != null;
        this.module = module;
        assert emergencyContactUtilProvider != null;
        this.emergencyContactUtilProvider = emergencyContactUtilProvider;
    }

    @Override
    public Flowable<List<EmergencyContactEntity>> get() {
        // Only the Flowable reference is null-checked. The lists it later emits, including empty
        // ones, are not inspected, and this method never subscribes to the Flowable.
        return Preconditions.checkNotNull(
                module.getEmergencyContacts(
                        emergencyContactUtilProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Flowable<List<EmergencyContactEntity>>> create(
            LoggedInModule module,
            Provider<EmergencyContactUtil> emergencyContactUtilProvider) {
        return new EmergencyContactsFactory(module, emergencyContactUtilProvider);
    }
}
