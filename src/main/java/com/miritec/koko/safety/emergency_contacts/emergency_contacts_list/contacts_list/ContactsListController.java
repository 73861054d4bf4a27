/*
 * Wraps ListItemPresenter for the contacts list, passing the app component and the contacts-list
 * presenter to it unchanged.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

public class ContactsListController extends ListItemPresenter<ContactsListPresenter> {
    public ContactsListController(
            AppComponent appComponent,
            ContactsListPresenter presenter) {
        super(appComponent, presenter);
    }
}
