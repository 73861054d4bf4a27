package com.miritec.kokocore.mvp;

import android.content.Context;
import android.view.View;

/**
 * Defines the MVP View component in the MVP cycle. It is backed by the Presenter component in it's
 * attached lifecycle.
 */
public interface MvpView {

    /**
     * Forces the view to refresh.
     */
    void refresh();

    /**
     * @param viewState The current MvpViewState
     */
    void render(ViewState viewState);

    /**
     * Add a child MvpView that can be rendered alongside of other children
     */
    void addChild(MvpView child);

    /**
     * Remove a child MvpView
     */
    void removeChild(MvpView child);

    /**
     * Render a viewstate that should be displayed as an overlay i.e. Dialogs, Bottomsheets etc.
     */
    void renderOverlay(ViewState viewState);

    /**
     * Returns the {@link Context} of the view.
     *
     * @return Context associated with the view.
     */
    Context getViewContext();

    /**
     * The Android View behind this MvpView, used when it has to be placed in a view hierarchy.
     */
    View getView();

}
