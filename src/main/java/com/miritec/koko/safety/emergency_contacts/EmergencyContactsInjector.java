/*
 * Pulls the emergency contacts component from the app's root subcomponent and has it fill router
 * and interactor during construction, so getRouter returns the injected router right away.
 */
package com.miritec.koko.safety.emergency_contacts;

import com.miritec.koko.di.AppComponent;

public class EmergencyContactsInjector {

    EmergencyContactsRouter router;

    EmergencyContactsInteractor interactor;

    public EmergencyContactsInjector(AppComponent appComponent) {
        appComponent
                .getRootSubcomponent()
                .getEmergencyContactsComponent()
                .inject(this);
    }

    public EmergencyContactsRouter getRouter() {
        return router;
    }
}
