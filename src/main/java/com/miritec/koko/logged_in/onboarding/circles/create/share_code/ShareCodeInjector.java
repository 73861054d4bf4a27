/*
 * Asks the application's share-code subcomponent to fill in the interactor, presenter and router
 * fields. It then exposes the presenter and builds the controller screen that hosts this flow.
 */
package com.miritec.koko.logged_in.onboarding.circles.create.share_code;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;

public class ShareCodeInjector {


    ShareCodeInteractor interactor;
    ShareCodePresenter presenter;
    ShareCodeRouter router;
    public ShareCodePresenter getPresenter() {
        return presenter;
    }

    public ShareCodeInjector(AppComponent appComponent) {
        appComponent.getRootSubcomponent().getShareCodeComponent().inject(this);
    }

    public ControllerScreen buildScreen() {
        return new ControllerScreen(new ShareCodeScreen());
    }
}
