/*
 * Fills its three fields through the member tab subcomponent while being constructed, then exposes
 * the router and builds a MemberTabView from the injected presenter and event bus.
 */
package com.miritec.koko.tab.member;

import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.tab.TabCoordinatorView;

/**
 * Tab Builder, for creating views
 */
public class MemberTabBuilder {
    MemberRouter presenter;
    MemberPresenter recycler;
    EventBus analytics;

    public MemberTabBuilder(AppComponent appComponent) {
        appComponent.getRootSubcomponent().memberTabSubcomponent().injectMembers(this);
    }

    public MemberRouter getPresenter() {
        return presenter;
    }

    /**
     * Each call builds a new view, and every such view shares the same injected presenter and bus.
     */
    public TabCoordinatorView createView(Context context) {
        return new MemberTabView(context, recycler, analytics);
    }
}
