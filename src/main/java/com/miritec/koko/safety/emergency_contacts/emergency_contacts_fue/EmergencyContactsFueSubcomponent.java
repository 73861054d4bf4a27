/*
 * Dagger subcomponent contract with a single method that fills an EmergencyContactsFueInjector's
 * fields.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue;

public interface EmergencyContactsFueSubcomponent {
    void inject(EmergencyContactsFueInjector presenter);
}
