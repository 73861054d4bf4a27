package com.miritec.koko.settings.circle_modifier;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

/**
 * Injects the router and presenter used by {@link CircleModifierScreen} and builds that screen.
 */
public class CircleModifierDelegate {
    CircleModifierRouter router;
    CircleModifierPresenter presenter;

    /**
     * Gets the presenter
     */
    public CircleModifierPresenter getPresenter() {
        return presenter;
    }

    /**
     * Injects this delegate's members from the app component.
     */
    public CircleModifierDelegate(AppComponent appComponent) {
        // The members injector sets router and presenter here, so both fields are filled before
        // getPresenter can be called.
        appComponent.getRootSubcomponent().circleModifierComponent().injectMembers(this);
    }

    /**
     * Creates the screen for the circle mod screen.
     */
    public ViewState buildScreen(String circName) {
        CircleModifierScreen screen = new CircleModifierScreen();
        // The name is stored on the screen and later used as the format argument of its toolbar
        // title.
        screen.setCircleName(circName);
        return new ControllerScreen(screen);
    }
}
