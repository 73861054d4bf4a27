/*
 * Swaps the presenter's displayed screen between the naming and share-code steps, building each
 * screen from the app component held here.
 */
package com.miritec.koko.logged_in.onboarding.circles.create;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.logged_in.onboarding.circles.create.name_circle.NameCircleScope;
import com.miritec.koko.logged_in.onboarding.circles.create.share_code.ShareCodeInjector;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.BaseRouter;

public class CreateRouter extends BaseRouter {
    private CreateInteractor interactor;
    private final AppComponent app;

    public CreateRouter(Application application) {
        // A ClassCastException results here if the application class does not implement
        // AppComponent.
        app = (AppComponent) application;
    }

    public void setInteractor(CreateInteractor interactor) {
        this.interactor = interactor;
    }

    public void routeToShareCode(LifecyclePresenter presenter) {
        // A new ShareCodeInjector is built on every call, so routing twice builds two separate
        // screens.
        presenter.renderState(new ShareCodeInjector(app).buildScreen());
    }

    public void routeToNameCircle(LifecyclePresenter presenter) {
        presenter.renderState(new NameCircleScope(app).createBuilder());
    }
}
