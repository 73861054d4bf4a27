/*
 * Routes the settings tab: showSettings builds a HomeComponent from the application, registers its
 * router as a child, and adds its view to the controller.
 */
package com.miritec.koko.tab.settings;

import android.app.Application;
import android.content.Context;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.settings.home.HomeComponent;
import com.miritec.koko.settings.home.HomeView;
import com.miritec.kokocore.mvp.BaseRouter;

public class SettingsTabPresenter extends BaseRouter {

    private final Application application;
    private final SettingsTabController controller;
    private SettingsTabInteractor interactor;

    public SettingsTabPresenter(Application application,
            SettingsTabController controller) {
        this.application = application;
        this.controller = controller;
    }

    public void setInteractor(SettingsTabInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public SettingsTabInteractor getInteractor() {
        return interactor;
    }

    public void showSettings() {
        // Needs the controller's view to be attached; the interactor calls this from onCreate,
        // which the controller runs in onViewAttached.
        Context context = controller.getView().getViewContext();
        // The application must implement AppComponent, or this cast throws ClassCastException.
        HomeComponent component = new HomeComponent((AppComponent) application);
        addChild(component.getRouter());
        HomeView view = component.createView(context);
        controller.addChild(view);
    }

}
