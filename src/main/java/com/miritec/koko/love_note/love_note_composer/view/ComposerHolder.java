/*
 * Holds the place selector's router, presenter and interactor, which the composer injector from
 * the application's root subcomponent fills in the constructor. It also builds the screen that
 * shows the selector.
 */
package com.miritec.koko.love_note.love_note_composer.view;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class ComposerHolder {
    /**
     * Package-private so ComposerHolder_MembersInjector can assign it; it is set once the
     * constructor's inject call returns.
     */
    ComposerRouter router;
    ComposerPresenter<PlaceSelectorMvpView> presenter;
    ComposerInteractor interactor;

    public ComposerRouter getRouter() {
        return router;
    }

    public ComposerPresenter<PlaceSelectorMvpView> getPresenter() {
        return presenter;
    }

    public ComposerHolder(AppComponent application) {
        application
                .getRootSubcomponent()
                .getComposerInjector()
                .inject(this);
    }

    public ViewState createScreen() {
        PlaceSelectorController controller = new PlaceSelectorController();
        return new ControllerScreen(controller);
    }
}
