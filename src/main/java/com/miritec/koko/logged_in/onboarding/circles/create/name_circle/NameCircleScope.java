/*
 * Holds the naming step's presenter, router and interactor, injected in the constructor, and
 * builds the naming screen.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.name_circle;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;

public class NameCircleScope {
    NameCirclePresenter presenter;
    NameCircleRouter router;
    NameCircleInteractor interactor;

    public NameCirclePresenter getPresenter() {
        return presenter;
    }

    public NameCircleScope(AppComponent appComponent) {
        appComponent.getRootSubcomponent().getNameCircleComponent().inject(this);
    }

    public ControllerScreen createBuilder() {
        // Wraps a new controller, which builds its own scope and presenter when its view is
        // created.
        return new ControllerScreen(new NameCircleBuilder());
    }
}
