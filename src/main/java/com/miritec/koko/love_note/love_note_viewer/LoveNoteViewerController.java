/*
 * Hosts the love-note viewer screen: it reads the view data from its argument bundle, builds the
 * presenter through a fresh LoveNoteViewerBuilder once an activity is available, and hands that
 * presenter to the view it creates.
 */
package com.miritec.koko.love_note.love_note_viewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritec.koko.controller.KokoBaseController;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.love_note.ui.ViewLoveNotesData;
import com.miritec.kokocore.conductor.BaseActivity;

import com.miritec.koko.R;

public class LoveNoteViewerController extends KokoBaseController {

    private ViewLoveNotesData viewData;

    LoveNoteViewerPresenter presenter;

    public LoveNoteViewerController(Bundle args) {
        super(args);
        viewData = args.getParcelable("love_note_data");
    }

    @Override
    protected void initialize(BaseActivity activity) {
        // The application object must implement AppComponent, or this cast throws
        // ClassCastException.
        AppComponent appComponent = (AppComponent) activity.getApplication();
        presenter = new LoveNoteViewerBuilder(appComponent, viewData).getPresenter();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The view keeps whatever presenter holds at this point and calls it on attach and detach,
        // so presenter must already be set before the view is built.
        initializeOnce((BaseActivity) container.getContext());
        return new LoveNoteViewerView(container.getContext(), presenter, R.layout.love_notes_preview_dialog);
    }

}
