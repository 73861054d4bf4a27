/*
 * Switches the emergency contacts flow between the contacts list and the Fue screen. It builds
 * each screen from the app component and hands it to a presenter's renderState. The interactor
 * registers itself through addChild, and getInteractor returns it, which is null until that
 * happens.
 */
package com.miritec.koko.safety.emergency_contacts;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFueInjector;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue.EmergencyContactsFuePresenter2;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListComponent;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListPresenter;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.mvp.BaseRouter;

public class EmergencyContactsRouter extends BaseRouter {
    private EmergencyContactsInteractor interactor;
    private final AppComponent app;

    @Override
    public BaseInteractor getInteractor() {
        // Exposes the registered interactor through the BaseRouter type.
        return getEmergencyContactsInteractor();
    }

    public void addChild(EmergencyContactsInteractor interactor) {
        this.interactor = interactor;
    }

    public EmergencyContactsRouter(Application application) {
        // The cast throws ClassCastException unless the Application also implements AppComponent.
        app = (AppComponent)application;
    }

    public EmergencyContactsInteractor getEmergencyContactsInteractor() {
        return interactor;
    }

    /**
     * Each call builds a fresh list component from app and shows it through renderState.
     */
    public void showContactsList(LifecyclePresenter presenter) {
        presenter.renderState(new EmergencyContactsListComponent(app).createContactItem());
    }

    /**
     * Like showContactsList, it builds a new Fue injector on every call, so no screen is reused.
     */
    public void showFue(LifecyclePresenter presenter) {
        presenter.renderState(new EmergencyContactsFueInjector(app).createScreen());
    }

    /**
     * Package-private, so only code in this package, such as the navigator, can call it.
     */
    void showFueFromList(EmergencyContactsListPresenter presenter) {
        presenter.renderState(new EmergencyContactsFueInjector(app).createScreen());
    }

    /**
     * Public, unlike showFueFromList, and reached from the Fue presenter through the navigator.
     */
    public void showContactsListFromFue(EmergencyContactsFuePresenter2 presenter) {
        presenter.renderState(new EmergencyContactsListComponent(app).createContactItem());
    }

}
