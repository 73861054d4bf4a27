/*
 * Holds the router and view presenter that dependency injection fills in during construction, and
 * builds a screen for the settings controller.
 */
package com.miritec.koko.settings.circle_alerts;

import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.koko.di.AppComponent;

public class CircleAlertSettingsInjector {

    CircleAlertSettingsViewPresenter presenter;
    CircleAlertSettingsRouter router;

    public CircleAlertSettingsViewPresenter getPresenter() {
        return presenter;
    }

    public CircleAlertSettingsInjector(AppComponent applicationComponent) {
        // Injection runs inside the constructor, so getPresenter returns a filled value as soon as
        // the object exists.
        applicationComponent.getRootSubcomponent().circleAlertSettingsComponent().injectMembers(this);
    }

    public ViewState createScreen() {
        // The new controller builds its own injector when it is initialized, so it does not reuse
        // this instance's presenter.
        CircleAlertSettingsController controller = new CircleAlertSettingsController();
        return new ControllerScreen(controller);
    }

}
