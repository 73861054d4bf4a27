/*
 * Shows or hides the attached tab view, and does nothing while getView() returns null.
 */
package com.miritec.koko.tab;

import com.miritec.koko.presenter.LifecyclePresenter;

public class TabPresenter<V extends TabView> extends LifecyclePresenter<V> {
    public void showView() {
        if (getView() != null) {
            getView().show();
        }
    }

    public void hideView() {
        if (getView() != null) {
            getView().hide();
        }
    }
}
