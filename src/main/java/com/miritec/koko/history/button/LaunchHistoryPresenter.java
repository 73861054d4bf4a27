/*
 * Relays between the view and the listener: view attach and detach start and stop the listener,
 * listener updates reach the view only while one is attached, and button clicks go back to the
 * listener. setListener has to run before a view attaches, or onViewAttached fails on a null
 * listener.
 */
package com.miritec.koko.history.button;

import com.miritec.koko.presenter.LifecyclePresenter;

public class LaunchHistoryPresenter<V extends LaunchHistoryContract> extends LifecyclePresenter<V> {

    private LaunchHistoryListener listener;

    public void setListener(LaunchHistoryListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onViewAttached(V view) {
        listener.onStart();
    }

    @Override
    protected void onViewDetached(V view) {
        listener.onStop();
    }

    public void setSliderTop(int top) {
        // A null view means none is attached, and the update is dropped instead of being queued.
        V view = getView();
        if (view != null) {
            view.setSliderTop(top);
        }
    }

    public void setBreadcrumbVisible(boolean visible) {
        V view = getView();
        if (view != null) {
            view.setVisible(visible);
        }
    }

    void onButtonClicked() {
        listener.trackViewed();
    }
}
