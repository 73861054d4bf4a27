/*
 * The constructor fills the router and presenter fields by member injection from the root
 * subcomponent's SafetyTabComponent. createView then builds SafetyTabView instances wired to that
 * presenter.
 */
package com.miritec.koko.tab.safety;

import android.content.Context;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.tab.TabCoordinatorView;

public class SafetyTabBuilder {

    SafetyTabRouter component;

    SafetyTabPresenter interactor;

    public SafetyTabBuilder(AppComponent appComponent) {
        appComponent.getRootSubcomponent().getSafetyTabComponent().injectMembers(this);
    }

    public SafetyTabRouter getComponent() {
        return component;
    }

    public TabCoordinatorView createView(Context context) {
        return new SafetyTabView(context, interactor);
    }
}
