/*
 * Presenter for the safety tab that forwards view attach, detach, start and stop to the
 * SafetyTabInteractor. That interactor must be set before the view attaches.
 */
package com.miritec.koko.tab.safety;

import com.miritec.koko.tab.TabPresenter;

public class SafetyTabPresenter<V extends SafetyTabContractView> extends TabPresenter<V> {

    private SafetyTabInteractor interactor;

    public void setInteractor(SafetyTabInteractor interactor) {
        this.interactor = interactor;
    }

    /**
     * Attach maps to the interactor's onCreate, and detach maps to onPause.
     */
    @Override
    protected void onViewAttached(V v) {
        interactor.onCreate();
    }

    @Override
    protected void onViewDetached(V v) {
        interactor.onPause();
    }

    @Override
    protected void onViewStart(V v) {
        interactor.onStart();
    }

    @Override
    protected void onViewStop(V v) {
        interactor.onStop();
    }
}
