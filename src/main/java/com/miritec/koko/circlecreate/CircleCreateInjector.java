/*
 * Receives the list model, presenter and interactor from the circle create component during
 * construction, and exposes the latter two through getters. buildScreen creates a new fragment,
 * gives it the query subject and wraps it in a ControllerScreen.
 */
package com.miritec.koko.circlecreate;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

import io.reactivex.subjects.PublishSubject;

public class CircleCreateInjector {
    CircleCreateListModel view;

    CircleCreatePresenter presenter;

    CircleCreateInteractor interactor;

    public CircleCreatePresenter getPresenter() {
        return presenter;
    }

    public CircleCreateInteractor getInteractor() {
        return interactor;
    }

    public CircleCreateInjector(AppComponent applicationComponent) {
        // The fields are filled before the constructor returns, so the getters can be used
        // immediately.
        applicationComponent.getRootSubcomponent().getCircleCreateComponent().inject(this);
    }

    public ViewState buildScreen(PublishSubject<String> queryPublisher) {
        CircleCreateFragment fragment = new CircleCreateFragment();
        fragment.setSearchSubject(queryPublisher);
        return new ControllerScreen(fragment);
    }
}
