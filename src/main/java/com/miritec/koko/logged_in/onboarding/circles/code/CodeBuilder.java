/*
 * Obtains the code screen's interactor, router and presenter by having the code component inject
 * this builder, then exposes the presenter and wraps a new CodeScreen as a ViewState.
 */
package com.miritec.koko.logged_in.onboarding.circles.code;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class CodeBuilder {
    CodeInteractor interactor;
    CodeRouter router;
    CodePresenter presenter;

    public CodePresenter getPresenter() {
        return presenter;
    }

    public CodeBuilder(AppComponent parentComponent) {
        parentComponent.getRootSubcomponent().getCodeComponent().inject(this);
    }

    public ViewState createScreen() {
        return new ControllerScreen(new CodeScreen());
    }
}
