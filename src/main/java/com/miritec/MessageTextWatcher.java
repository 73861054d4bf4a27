package com.miritec;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.belroria.android.friendlocator.R;

/**
 * Keeps a composer's send control in step with its text: a send button (R.id.btn_send) is enabled
 * only while the text is not blank; a screen that sends from its options menu rebuilds the menu,
 * which decides there.
 */
public class MessageTextWatcher implements TextWatcher {

    private final Activity activity;

    public MessageTextWatcher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        View sendButton = activity.findViewById(R.id.btn_send);
        if (sendButton != null) {
            sendButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
        } else {
            activity.invalidateOptionsMenu();
        }
    }
}
