package com.miritec.koko.presenter;

import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

/**
 * An MvpView that can also be moved to another ViewState.
 */
public interface ScreenView extends MvpView {

    /**
     * Navigates to the given view state.
     *
     * @param nextState The state to navigate to.
     */
    void navigateTo(ViewState nextState);
}
