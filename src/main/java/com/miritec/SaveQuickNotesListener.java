package com.miritec;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.belroria.android.friendlocator.R;

/**
 * The done button of the quick-note editor: stores the three texts under quicknote1..3, where
 * the quick-note screen reads them, and closes the editor.
 */
public class SaveQuickNotesListener implements View.OnClickListener {

    private static final int[] FIELDS = {R.id.edit_quicknote1, R.id.edit_quicknote2, R.id.edit_quicknote3};

    private final Activity activity;

    public SaveQuickNotesListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String[] keysAndValues = new String[FIELDS.length * 2];
        for (int i = 0; i < FIELDS.length; i++) {
            EditText field = (EditText) activity.findViewById(FIELDS[i]);
            keysAndValues[2 * i] = "quicknote" + (i + 1);
            keysAndValues[2 * i + 1] = field.getText().toString().trim();
        }
        AppPreferences.putStrings(activity, keysAndValues);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
