/*
 * On a tap, reads the intro screen's email field and passes its text, unchecked and possibly
 * empty, to the screen's intro helper.
 */
package com.miritec;

import android.view.View;
import android.widget.EditText;

import com.belroria.android.friendlocator.R;
import com.miritec.android.ui.signin.IntroActivity;

/**
 * Continues the sign-in with the entered email.
 */
public class ContinueClickListener implements View.OnClickListener {

    private final IntroActivity activity;

    public ContinueClickListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Looked up on each tap, so the text current at that moment is used.
        EditText email = (EditText) activity.findViewById(R.id.txt_email);
        IntroActivity.getIntroHelper(activity).continueWithEmail(email.getText().toString());
    }
}
