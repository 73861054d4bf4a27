/*
 * Forwards view lifecycle to the interactor: attach calls onCreate, detach onPause, start onStart
 * and stop onStop. setInteractor must run before the view attaches, or these calls hit a null
 * interactor; SettingsTabModule does this while building the presenter.
 */
package com.miritec.koko.tab.settings;

import com.miritec.koko.tab.TabPresenter;

public class SettingsTabController<V extends SettingsTabScreen> extends TabPresenter<V> {

    private SettingsTabInteractor interactor;

    public void setInteractor(SettingsTabInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    protected void onViewAttached(V view) {
        interactor.onCreate();
    }

    @Override
    protected void onViewDetached(V view) {
        interactor.onPause();
    }

    @Override
    protected void onViewStart(V view) {
        interactor.onStart();
    }

    @Override
    protected void onViewStop(V view) {
        interactor.onStop();
    }
}
