/*
 * Builds the place-selector part of the love note composer. initialize injects a ComposerHolder
 * and adds its router as a child of this router. It then passes a screen wrapping a new
 * PlaceSelectorController to the screen presenter to render.
 */
package com.miritec.koko.love_note.love_note_composer;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.love_note.love_note_composer.view.ComposerHolder;
import com.miritec.koko.love_note.love_note_composer.view.ComposerRouter;
import com.miritec.kokocore.mvp.BaseRouter;
import com.miritec.kokocore.mvp.ViewState;

public class ComposerController extends BaseRouter {
    private final AppComponent application;
    private final ComposerScreenPresenter viewPresenter;
    private ComposerRouter presenter;
    private ViewState viewFactory;
    private LoveNoteComposerPresenter screen;

    public void setScreen(LoveNoteComposerPresenter screen) {
        this.screen = screen;
    }

    public ComposerController(Application application, ComposerScreenPresenter viewPresenter) {
        // The cast throws ClassCastException if the Application does not implement AppComponent.
        this.application = (AppComponent) application;
        this.viewPresenter = viewPresenter;
    }

    /**
     * Each call builds a new holder, replaces the stored router and screen, and adds another
     * child.
     */
    public void initialize() {
        ComposerHolder holder = new ComposerHolder(application);
        presenter = holder.getRouter();
        viewFactory = holder.createScreen();
        addChild(presenter);
        viewPresenter.renderState(viewFactory);
    }
}
