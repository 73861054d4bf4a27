/*
 * Routes the pillar screen. It builds a home injector from the application component, renders the
 * home controller through the presenter, exposes the home section and forwards refreshes to the
 * presenter.
 */
package com.miritec.koko.pillardi;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.pillar_home.PillarHomeInjector;
import com.miritec.koko.pillar_home.PillarHomeSection;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.mvp.BaseRouter;

public class PillarRouter extends BaseRouter {

    @Override
    public BaseInteractor getInteractor() {
        // Returns null until setInteractor has been called.
        return getInteractor3();
    }

    private PillarInteractor interactor3;
    private final AppComponent appComponent;
    private final PillarPresenter presenter;
    private PillarHomeInjector homeBuilder;

    public PillarInteractor getInteractor3() {
        return interactor3;
    }

    public PillarRouter(Application application, PillarPresenter presenter) {
        // The application must implement AppComponent, otherwise this cast throws
        // ClassCastException.
        this.appComponent = ((AppComponent) application);
        this.presenter = presenter;
        this.homeBuilder = new PillarHomeInjector(appComponent);
    }

    public void setInteractor(PillarInteractor interactor) {
        this.interactor3 = interactor;
    }

    public void showHome() {
        presenter.renderState(homeBuilder.createController());
    }

    public void refreshPresenter() {
        presenter.refreshView();
    }

    public PillarHomeSection createHomeScreen() {
        // Comes from the same homeBuilder whose controller showHome renders, so both use one home
        // injector.
        return homeBuilder.getRouter();
    }
}
