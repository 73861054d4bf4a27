/*
 * Supplies contacts for EmergencyContactsPresenter's manual-add path: each request for manual
 * contacts builds a ManualAddContactInjector, hands that injector's router to the presenter to
 * render, and returns the injector's stream of added contacts. Clearing the manual selection
 * restarts the workflow through the listener that addChild stores.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactInjector;
import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactPresenter.ContactAdded;
import com.miritec.koko.safety.emergency_contacts.add_contact.EmergencyContactsPresenter;
import com.miritec.kokocore.mvp.BaseRouter;

import io.reactivex.Observable;

public class EmergencyContactsFueInteractor extends BaseRouter implements EmergencyContactsPresenter.ManualContactSource {

    private final AppComponent app;
    private final EmergencyContactsFuePresenter2 presenter;

    /**
     * Set only by addChild; clearManualSelection uses it without a null check, so addChild must
     * run before that call.
     */
    private EmergencyContactsFuePresenter listener;
    public EmergencyContactsFueInteractor(Application app, EmergencyContactsFuePresenter2 presenter) {
        // The cast requires the Application to implement AppComponent, otherwise construction
        // throws ClassCastException.
        this.app = (AppComponent) app;
        this.presenter = presenter;
    }

    public void addChild(EmergencyContactsFuePresenter listener)
    {
        this.listener=listener;
    }

    @Override
    public Observable<ContactAdded> getManualContacts() {
        // Every call builds a new injector and renders its screen on presenter.
        ManualAddContactInjector addContactInjector = new ManualAddContactInjector(app);
        presenter.renderState(addContactInjector.createRouter());
        return addContactInjector.getInteractor().getContactAddedStream();

    }

    @Override
    public void clearManualSelection() {
    listener.startWorkflow();

    }
}
