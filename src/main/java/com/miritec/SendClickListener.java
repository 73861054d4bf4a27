package com.miritec;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belroria.android.friendlocator.R;
import com.miritec.android.ui.QuickNoteActivity;

/**
 * The send button of the quick-note screen: sends the typed message, trimmed; blank text sends
 * nothing.
 */
public class SendClickListener implements View.OnClickListener {

    private final QuickNoteActivity activity;

    public SendClickListener(QuickNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String message = ((EditText) activity.findViewById(R.id.edit_message)).getText().toString().trim();
        if (!TextUtils.isEmpty(message)) {
            QuickNoteActivity.sendMessage(activity, message);
        }
    }
}
