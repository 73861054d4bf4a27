/*
 * Injection entry point that fills a ContactsListInjector's fields.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list;

public interface ContactsListComponent {

    void inject(ContactsListInjector injector);

}
