/*
 * Holds the circle-code confirm presenter and router, both filled by injection in the constructor,
 * and turns a circle code into the screen that confirms joining.
 */
package com.miritec.koko.circlecode.circlecodeconfirm;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.ViewState;
import com.miritec.kokocore.conductor.ControllerScreen;

public class CircleCodeConfirmInteractor {

    CircleCodeConfirmPresenter presenter;

    CircleCodeConfirmRouter repository;

    public CircleCodeConfirmPresenter getPresenter() {
        return presenter;
    }

    public CircleCodeConfirmInteractor(AppComponent injector) {
        injector.getRootSubcomponent().circleCodeConfirmInjector().inject(this);
    }

    /**
     * Stores the code on the router's interactor, then returns a screen wrapping a new fragment.
     * Each call builds a fresh fragment.
     */
    public ViewState createJoinRequest(String circleCode) {
        repository.getInteractor().setCircleCode(circleCode);
        return new ControllerScreen(new CircleCodeConfirmFragment());
    }
}
