/*
 * Obtains the switcher's router and view host by injection through the circle switcher
 * subcomponent in its constructor, then hands out the router and builds views that all share that
 * one view host.
 */
package com.miritec.koko.circleswitcher;

import android.content.Context;

import com.miritec.koko.di.AppComponent;

public class CircleSwitcherViewFactory {
    CircleSwitcherRouter router;
    CircleSwitcherPresenter2<CircleSwitcherView2> viewHost;

    public CircleSwitcherViewFactory(AppComponent appComponent) {
        appComponent.getRootSubcomponent()
                .getCircleSwitcherSubcomponent().inject(this);
    }

    public CircleSwitcherRouter getRouter() {
        return router;
    }

    public CircleSwitcherView createView(Context context) {
        return new CircleSwitcherView(context, viewHost);
    }
}
