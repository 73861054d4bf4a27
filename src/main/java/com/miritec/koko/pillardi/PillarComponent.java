/*
 * Builds the pillar feature: the constructor fills the router and presenter through the root
 * subcomponent's pillar injector, and createView wraps that presenter in a new PillarView2
 * inflated from view_pillar.
 */
package com.miritec.koko.pillardi;

import android.content.Context;

import com.miritec.koko.R;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.MvpView;

public class PillarComponent {

    PillarRouter router;
    PillarPresenter presenter;

    public PillarComponent(AppComponent component) {
        component.getRootSubcomponent().getPillarInjector().inject(this);
    }

    public PillarRouter getRouter(){
        return router;
    }

    public MvpView createView(Context context) {
        return new PillarView2(context, presenter, R.layout.view_pillar);
    }

}
