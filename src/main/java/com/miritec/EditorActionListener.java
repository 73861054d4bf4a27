/*
 * Turns the keyboard's send or done action, or an Enter key press, into a quick-note send of the
 * field's trimmed text through QuickNoteActivity.sendMessage.
 */
package com.miritec;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.miritec.android.ui.QuickNoteActivity;

/**
 * The keyboard's send/done action in the quick-note message field sends the typed message like
 * the send button.
 */
public class EditorActionListener implements TextView.OnEditorActionListener {

    private final QuickNoteActivity activity;

    public EditorActionListener(QuickNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the key-down of Enter counts, so one press does not send twice.
        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            String message = v.getText().toString().trim();
            if (!TextUtils.isEmpty(message)) {
                QuickNoteActivity.sendMessage(activity, message);
            }
            // Returns true even for blank text, so the action is consumed and nothing is sent.
            return true;
        }
        return false;
    }
}
