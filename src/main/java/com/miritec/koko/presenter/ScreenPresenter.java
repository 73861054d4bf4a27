/*
 * Lifecycle presenter whose subclasses must also accept a screen through attachScreen.
 */
package com.miritec.koko.presenter;

import com.miritec.kokocore.mvp.ViewState;

public abstract class ScreenPresenter<V extends ScreenView> extends LifecyclePresenter<V> {
    public abstract void attachScreen(ViewState screen);
}
