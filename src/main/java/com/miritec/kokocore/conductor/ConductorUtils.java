/*
 * Static navigation helpers over a Conductor Router. They push, replace or pop the controller
 * wrapped in a ControllerScreen, either on a given router or on the one found by walking up from a
 * view. Every operation does nothing when the router is null.
 */
package com.miritec.kokocore.conductor;

import android.view.View;

import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.miritec.kokocore.mvp.ViewState;

public class ConductorUtils {

    public static Router findRouter(View view) {
        // Climbs through parents until it reaches a ConductorRouterHolder. It stops with null once
        // a parent is not a View, as at the window root.
        while (view != null) {
            if (view instanceof ConductorRouterHolder) {
                return ((ConductorRouterHolder) view).getConductorRouter();
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return null;
    }

    public static void pushScreen(Router router, ViewState screen) {
        // Fade is the default transition for both the push and a later pop.
        pushScreenWithHandler(router, screen, new com.bluelinelabs.conductor.changehandler.FadeChangeHandler());
    }

    public static void pushScreenWithHandler(Router router, ViewState screen, com.bluelinelabs.conductor.ControllerChangeHandler changeHandler) {
        if (router != null) {
            // The screen must be a ControllerScreen; any other ViewState fails the cast with a
            // ClassCastException.
            router.pushController(RouterTransaction
                    .with(((ControllerScreen) screen).getController())
                    .pushChangeHandler(changeHandler)
                    .popChangeHandler(changeHandler));
        }
    }

    public static void pushScreenToView(ViewState screen, View view) {
        pushScreen(findRouter(view), screen);
    }

    public static void pushScreenToViewWithHandler(ViewState screen, View view, com.bluelinelabs.conductor.ControllerChangeHandler changeHandler) {
        pushScreenWithHandler(findRouter(view), screen, changeHandler);
    }

    public static void replaceScreenInView(ViewState screen, View view) {
        replaceScreen(findRouter(view), screen);
    }

    public static void replaceScreen(Router router, ViewState screen) {
        if (router != null) {
            // Swaps out the top controller with fade transitions, using separate handler instances
            // for push and pop.
            router.replaceTopController(RouterTransaction
                    .with(((ControllerScreen) screen).getController())
                    .pushChangeHandler(new com.bluelinelabs.conductor.changehandler.FadeChangeHandler())
                    .popChangeHandler(new com.bluelinelabs.conductor.changehandler.FadeChangeHandler()));
        }
    }

    public static void popScreenFromView(ViewState screen, View view) {
        popScreen(findRouter(view), screen);
    }

    public static void popScreen(Router router, ViewState screen) {
        if (router != null) {
            // Pops the given controller, which need not be the top one.
            router.popController(((ControllerScreen) screen).getController());
        }
    }
}
