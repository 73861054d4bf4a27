/*
 * Has the emergency-contacts subcomponent fill its three fields during construction, then exposes
 * the Presenter2 through getInteractor. createScreen wraps a new controller in a ViewState on each
 * call.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class EmergencyContactsFueInjector {
    EmergencyContactsFueInteractor workflow;
    EmergencyContactsFuePresenter presenter;
    EmergencyContactsFuePresenter2 interactor;

    public EmergencyContactsFuePresenter2 getInteractor() {
        return interactor;
    }

    public EmergencyContactsFueInjector(AppComponent appComponent) {
        appComponent
                .getRootSubcomponent()
                .emergencyContactsFueSubcomponent()
                .inject(this);
    }

    public ViewState createScreen() {
        return new ControllerScreen(new EmergencyContactsFueController());
    }
}
