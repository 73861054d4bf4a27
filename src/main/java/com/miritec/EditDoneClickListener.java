package com.miritec;

import android.app.Activity;

/**
 * The done button of the quick-note editor: saves the texts and closes (the same work as
 * {@link SaveQuickNotesListener}).
 */
public class EditDoneClickListener extends SaveQuickNotesListener {

    public EditDoneClickListener(Activity activity) {
        super(activity);
    }
}
