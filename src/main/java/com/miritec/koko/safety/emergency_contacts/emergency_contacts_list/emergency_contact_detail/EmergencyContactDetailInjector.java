/*
 * Single-method contract for filling an EmergencyContactDetailBuilder's injected fields.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail;

public interface EmergencyContactDetailInjector {
    void inject(EmergencyContactDetailBuilder builder);
}
