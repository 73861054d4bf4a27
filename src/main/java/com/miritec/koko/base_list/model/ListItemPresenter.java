/*
 * Holds the interactor and the AppComponent for one list item section, plus a reference to the
 * screen presenter it belongs to, which is set after construction.
 */
package com.miritec.koko.base_list.model;

import com.miritec.koko.base_list.BaseListScreenPresenter;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.mvp.BaseRouter;

public class ListItemPresenter<InteractorType extends BaseListInteractor> extends BaseRouter {

    private BaseListScreenPresenter screen;

    /**
     * Returns the same object as getInteractor2, which keeps the narrower InteractorType.
     */
    @Override
    public BaseInteractor getInteractor() {
        return getInteractor2();
    }

    /**
     * getScreen returns null until this is called.
     */
    public void setScreen(BaseListScreenPresenter screen) {
        this.screen = screen;
    }

    public BaseListScreenPresenter getScreen() {
        return screen;
    }

    private final InteractorType interactor2;

    public AppComponent getViewModel() {
        return viewModel;
    }

    private final AppComponent viewModel;

    public InteractorType getInteractor2() {
        return interactor2;
    }

    public ListItemPresenter(AppComponent viewModel, InteractorType interactor) {
        this.interactor2 = interactor;
        this.viewModel = viewModel;
    }
}
