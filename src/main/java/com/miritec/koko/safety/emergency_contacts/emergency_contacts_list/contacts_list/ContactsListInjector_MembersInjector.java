/*
 * Dagger members injector that sets ContactsListInjector.presenter from a provider.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContactsListInjector_MembersInjector
    implements MembersInjector<ContactsListInjector> {

    private final Provider<ContactsListController> provider;

    public ContactsListInjector_MembersInjector(
        Provider<ContactsListController> provider) {

        // This assert runs only when the JVM has assertions enabled; otherwise a null provider
        // fails later, in injectMembers.
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<ContactsListInjector> create(
        Provider<ContactsListController> provider) {
        return new ContactsListInjector_MembersInjector(provider);
    }

    @Override
    public void injectMembers(ContactsListInjector instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call reads the provider again, so whether injectors share a controller depends on
        // how that binding is scoped.
        instance.presenter = provider.get();
    }

}
