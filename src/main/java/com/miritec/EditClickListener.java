package com.miritec;

import android.content.Intent;
import android.view.View;

import com.belroria.android.friendlocator.R;
import com.miritec.android.ui.QuickNoteActivity;
import com.miritec.android.ui.QuickNoteEditActivity;

/**
 * The edit button of the quick-note screen: hides the screen's panel and opens the editor for the
 * three preset notes; on return the panel shows again with the new labels.
 */
public class EditClickListener implements View.OnClickListener {

    static final int REQUEST_EDIT = 1;

    private final QuickNoteActivity activity;

    public EditClickListener(QuickNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = QuickNoteEditActivity.createIntent(activity, activity.circleId);
        if (intent != null) {
            activity.findViewById(R.id.main_layout).setVisibility(View.INVISIBLE);
            activity.startActivityForResult(intent, REQUEST_EDIT);
        }
    }
}
