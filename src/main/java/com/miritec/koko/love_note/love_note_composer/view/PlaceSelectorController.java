/*
 * Screen controller that shows a PlaceSelectorView. It gets the place selector presenter from a
 * ComposerHolder that it injects itself.
 */
package com.miritec.koko.love_note.love_note_composer.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.BaseActivity;

public class PlaceSelectorController extends KokoBaseController {
    private ComposerPresenter<PlaceSelectorMvpView> presenter;

    @Override
    protected void initialize(BaseActivity context) {
        AppComponent appComponent = (AppComponent) context.getApplication();
        ComposerHolder holder = new ComposerHolder(appComponent);
        presenter = holder.getPresenter();
    }

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // The view group's context is cast to BaseActivity, so it must come from one.
        // Initialization runs before the view is built so that the presenter exists.
        initializeOnce((BaseActivity) viewGroup.getContext());
        PlaceSelectorView view = new PlaceSelectorView(viewGroup.getContext());
        // Must happen before the view attaches, because PlaceSelectorView.onAttachedToWindow calls
        // attachView on this presenter.
        view.setPresenter(presenter);
        return view;
    }
}
