/*
 * Obtains the injected contacts-list controller: the constructor runs injection through the app's
 * root subcomponent, which sets the field that getPresenter returns.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list;

import com.miritec.koko.di.AppComponent;

public class ContactsListInjector {

    public ContactsListController getPresenter() {
        return presenter;
    }

    ContactsListController presenter;

    public ContactsListInjector(AppComponent appComponent) {
        appComponent.getRootSubcomponent().getContactsListComponent().inject(this);
    }


}
