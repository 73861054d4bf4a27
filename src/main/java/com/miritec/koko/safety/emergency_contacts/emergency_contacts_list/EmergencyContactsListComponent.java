/*
 * Holds the presenter, list interactor and EmergencyContactsListPresenter2 for the emergency
 * contacts list; the root subcomponent's inject fills them during construction.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class EmergencyContactsListComponent {

    EmergencyContactsListPresenter presenter;

    /**
     * EmergencyContactsListMembersInjector assigns this field before the other two, which matters
     * because producing it is what stores the interactor in the module.
     */
    EmergencyContactsListPresenter2 fueInteractor;

    EmergencyContactsListInteractor interactor;


    public EmergencyContactsListPresenter getPresenter() {
        return presenter;
    }

    public EmergencyContactsListComponent(AppComponent parent) {
        parent.getRootSubcomponent().getEmergencyContactsListComponent()
                .inject(this);
    }

    public ViewState createContactItem() {
       // Each call wraps a new EmergencyContactsListController in a ControllerScreen.
       return new ControllerScreen(new EmergencyContactsListController());
    }
}
