/*
 * Holder that, while being constructed, has the app's root subcomponent inject its router and
 * scroller, then exposes both and can create a screen wrapping a new PillarHomeController.
 */
package com.miritec.koko.pillar_home;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class PillarHomeInjector {
    PillarHomeSection router;
    PillarHomeScroller scroller;

    public PillarHomeInjector(AppComponent appComponent) {
        appComponent.getRootSubcomponent().getPillarHomeComponent().inject(this);
    }

    public PillarHomeSection getRouter() {
        return this.router;
    }

    public PillarHomeScroller getPresenter() {
        return this.scroller;
    }

    /**
     * Each call wraps a fresh controller, which builds its own injector and presenter when its
     * view is first created.
     */
    public ViewState createController() {
        return new ControllerScreen(new PillarHomeController());
    }
}
