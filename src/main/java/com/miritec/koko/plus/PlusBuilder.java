/*
 * Builds the plus-menu feature: the constructor fills router, presenter and interactor from the
 * app component's injector, and createView makes a PlusView wired to that presenter.
 */
package com.miritec.koko.plus;

import android.content.Context;

import com.miritec.koko.di.AppComponent;

public class PlusBuilder {

    PlusRouter router;
    PlusPresenter presenter;
    PlusInteractor interactor;

    public PlusRouter getRouter() {
        return router;
    }

    public PlusBuilder(AppComponent parentComponent) {
        parentComponent.getRootSubcomponent().getPlusBuilderInjector().inject(this);
    }

    public PlusView createView(Context context) {
        PlusView plusView = new PlusView(context);
        plusView.setPresenter(presenter);
        return plusView;
    }

}
