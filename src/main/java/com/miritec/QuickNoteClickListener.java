package com.miritec;

import android.view.View;
import android.widget.Button;

import com.miritec.android.ui.QuickNoteActivity;

/**
 * Shared by the three preset buttons of the quick-note screen: sends the tapped button's text.
 */
public class QuickNoteClickListener implements View.OnClickListener {

    private final QuickNoteActivity activity;

    public QuickNoteClickListener(QuickNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        QuickNoteActivity.sendMessage(activity, ((Button) v).getText().toString());
    }
}
