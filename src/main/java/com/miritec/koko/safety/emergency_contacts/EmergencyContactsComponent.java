/*
 * Entry points of the emergency contacts graph. Three factory methods each take a module and
 * return the subcomponent for the ManualAddContact, Fue and list screens, and inject fills the
 * fields of an EmergencyContactsInjector.
 */
package com.miritec.koko.safety.emergency_contacts;

import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactComponent;
import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactModule;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFueModule;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFueSubcomponent;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListModule;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListSubcomponent;

public interface EmergencyContactsComponent {
    ManualAddContactComponent createConfirmationComponent(ManualAddContactModule module);
    EmergencyContactsFueSubcomponent createFueComponent(EmergencyContactsFueModule module);
    EmergencyContactsListSubcomponent createContactsListComponent(EmergencyContactsListModule module);
    /**
     * EmergencyContactsInjector's constructor calls this, so its router and interactor are set as
     * soon as it is built.
     */
    void inject(EmergencyContactsInjector emergencyContactsInjector);
}
