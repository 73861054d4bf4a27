/*
 * Holds the router, view presenter and interactor for this screen. The constructor asks the root
 * subcomponent's manual-add-contact component to inject them, so the fields are filled once
 * construction returns. createRouter wraps a fresh controller in a ControllerScreen.
 */
package com.miritec.koko.safety.emergency_contacts.add_manual;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class ManualAddContactInjector {
    ManualAddContactRouter router;
    ManualAddContactViewPresenter viewPresenter;
    ManualAddContactPresenter interactor;

    public ManualAddContactViewPresenter getViewPresenter() {
        return this.viewPresenter;
    }

    public ManualAddContactPresenter getInteractor() {
        return this.interactor;
    }

    public ManualAddContactInjector(AppComponent appComponent) {
        // Field injection runs inside the constructor, so the getters hold values only after this
        // call.
        appComponent.getRootSubcomponent().getManualAddContactComponent().inject(this);
    }

    public ViewState createRouter() {
        return new ControllerScreen(new ManualAddContactController());
    }
}
