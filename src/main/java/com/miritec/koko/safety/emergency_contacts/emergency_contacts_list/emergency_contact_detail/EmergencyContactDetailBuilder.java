/*
 * Sets up the emergency contact detail screen for one contact id: the constructor fills
 * interactor, presenter and router through a subcomponent keyed by that id, and buildController
 * wraps a new detail controller in a screen.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail;

import android.os.Bundle;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class EmergencyContactDetailBuilder {

    EmergencyContactDetailInteractor interactor;

    EmergencyContactDetailPresenter presenter;

    EmergencyContactDetailRouter router;

    String contactId;

    public EmergencyContactDetailPresenter getPresenter() {
        return presenter;
    }

    public EmergencyContactDetailBuilder(AppComponent component, String contactId) {
        this.contactId = contactId;
        component.getRootSubcomponent().emergencyContactDetail(contactId).inject(this);
    }

    public ViewState buildController() {
        Bundle bundle = new Bundle();
        // The key must match the one EmergencyContactDetailController reads, or the controller
        // gets a null id.
        bundle.putString("emergency_contact_id", contactId);

        return new ControllerScreen(
                new EmergencyContactDetailController(bundle));
    }
}
