/*
 * Gets its navigator and presenter fields filled by the join component during construction, then
 * hands out that presenter and, on request, a new ControllerScreen wrapping a new join screen.
 */
package com.miritec.koko.circlecode.circlecodejoin;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class CircleCodeJoinModule {
    CircleCodeJoinNavigator   presenterFactory;
    CircleCodeJoinPresenter2 presenter;

    public CircleCodeJoinPresenter2 getPresenter() {
        return presenter;
    }

    public CircleCodeJoinModule(AppComponent injector) {
        // Injection happens inside the constructor, so getPresenter returns the injected presenter
        // as soon as construction finishes.
        injector.getRootSubcomponent().circleCodeJoinComponent().inject(this);
    }

    public ViewState provideScreen() {
        return new ControllerScreen(new CircleCodeJoinScreen());
    }
}
