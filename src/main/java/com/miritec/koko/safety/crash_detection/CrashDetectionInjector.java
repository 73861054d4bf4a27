/*
 * Builds the crash detection screen's dependencies. The constructor asks the app's root
 * subcomponent for the crash detection component, which fills the router, presenter and list
 * presenter fields; getPresenter then exposes the presenter.
 */
package com.miritec.koko.safety.crash_detection;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class CrashDetectionInjector {
    CrashDetectionRouter navigator;
    CrashDetectionPresenter presenter;
    CrashDetectionListPresenter listPresenter;

    public CrashDetectionInjector(AppComponent component) {
        component.getRootSubcomponent()
                .getCrashDetectionComponent()
                .inject(this);
    }

    public ViewState createScreen() {
        CrashDetectionScreen screen = new CrashDetectionScreen();
        return new ControllerScreen(screen);
    }

    public CrashDetectionPresenter getPresenter() {
        return presenter;
    }
}
