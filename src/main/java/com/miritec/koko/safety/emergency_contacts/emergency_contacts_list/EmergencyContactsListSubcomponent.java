/*
 * Declares what the emergency contacts list subcomponent offers: child components for the contacts
 * list and for contact detail, each built from its own builder or module, plus injection into an
 * EmergencyContactsListComponent, which requests it from its own constructor.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list;

import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list.ContactsListBuilder;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list.ContactsListComponent;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailInjector;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailModule;

public interface EmergencyContactsListSubcomponent {
    ContactsListComponent createContactsListSubcomponent(ContactsListBuilder builder);
    EmergencyContactDetailInjector createCircleCodeInviteComponent(EmergencyContactDetailModule emergencyContactDetailModule);
    void inject(EmergencyContactsListComponent emergencyContactsListComponent);
}
