/*
 * Pulls the profile detail presenter and router out of the dependency graph and builds the
 * screen's controller.
 */
package com.miritec.koko.pillar_child.profile_detail;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class ProfileDetailInjector {
    ProfileDetailPresenter presenter;

    ProfileDetailRouter router;

    public ProfileDetailInjector(AppComponent appComponent) {
        // Fills presenter and router through the subcomponent's inject, so the getter is usable
        // once construction returns.
        appComponent.getRootSubcomponent().getProfileDetailSubcomponent().inject(this);
    }

    public ProfileDetailPresenter getPresenter() {
        return presenter;
    }

    /**
     * Each call wraps a fresh controller that builds its own injector.
     */
    public ViewState buildScreen() {
        return new ControllerScreen(new ProfileDetailController());
    }
}
