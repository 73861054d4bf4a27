/*
 * One watcher is attached to all three note fields. After any edit it rechecks every field, not
 * just the edited one, and enables the done button only when all three hold non-blank text.
 */
package com.miritec;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.belroria.android.friendlocator.R;

/**
 * Shared by the quick-note editor's three fields: the done button is enabled only while none of
 * the three notes is blank.
 */
public class EditTextWatcher implements TextWatcher {

    private static final int[] FIELDS = {R.id.edit_quicknote1, R.id.edit_quicknote2, R.id.edit_quicknote3};

    private final Activity activity;

    public EditTextWatcher(Activity activity) {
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
        boolean allFilled = true;
        for (int id : FIELDS) {
            EditText field = (EditText) activity.findViewById(id);
            // Text is trimmed, so a field holding only spaces counts as blank and disables done. A
            // field not found in the layout is skipped and counts as filled.
            if (field != null && TextUtils.isEmpty(field.getText().toString().trim())) {
                allFilled = false;
            }
        }
        activity.findViewById(R.id.btn_done).setEnabled(allFilled);
    }
}
