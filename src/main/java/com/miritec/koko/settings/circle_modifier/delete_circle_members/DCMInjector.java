/*
 * Gets the screen's presenters by injecting itself through the app's root subcomponent, and
 * creates the controller screen for one circle.
 */
package com.miritec.koko.settings.circle_modifier.delete_circle_members;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class DCMInjector {

    DCMScreenPresenter screenPresenter;

    DCMViewPresenter viewPresenter;

    DCMPresenter presenter;

    public DCMViewPresenter getViewPresenter() {
        return viewPresenter;
    }

    public DCMInjector(AppComponent injector) {
        injector.getRootSubcomponent().getDcmComponent().inject(this);
    }

    /**
     * The circle id is stored on the presenter before the screen is built because the presenter
     * reads it when it subscribes.
     */
    public ViewState createScreen(String circleId) {
        presenter.setCircleId(circleId);
        return new ControllerScreen(new DCMController());
    }
}
