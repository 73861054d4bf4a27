/*
 * Forwards view lifecycle to the interactor: attaching runs onCreate then onStart, detaching runs
 * onStop, and destroying runs onPause.
 */
package com.miritec.koko.pillardi;

import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.mvp.MvpView;

public class PillarPresenter<V extends PillarScreen> extends LifecyclePresenter {

    /**
     * Must be set through setInteractor before any view event, or the lifecycle methods throw a
     * NullPointerException.
     */
    private PillarInteractor interactor;

    @Override
    protected void onViewAttached(MvpView view) {
        // The cast to V selects the overloads that take the view type instead of calling this
        // method again; a view that is not a PillarScreen fails the cast.
        onViewAttached((V) view);
        onViewStart((V) view);
    }

    @Override
    protected void onViewDetached(MvpView view) {
        onViewStop((V) view);
    }


    @Override
    protected void onDestroy(MvpView view) {
        onViewDetached((V) view);
    }

    public void setInteractor(PillarInteractor interactor) {
        this.interactor = interactor;
    }

    protected void onViewAttached(V view) {
        interactor.onCreate();
    }

    protected void onViewDetached(V view) {
        interactor.onPause();
    }

    protected void onViewStart(V view) {
        interactor.onStart();
    }

    protected void onViewStop(V view) {
        interactor.onStop();
    }

    public void refreshView() {
        if (getView() != null) {
            ((PillarScreen) getView()).showContent();
        }
    }
}
