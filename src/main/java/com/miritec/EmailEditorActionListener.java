/*
 * Lets the email field's keyboard action hand the typed text to the activity's
 * IntroHelper.continueWithEmail, the same step the Continue button takes.
 */
package com.miritec;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.miritec.android.ui.signin.IntroActivity;

/**
 * The keyboard's action key in the email field continues the sign-in like the Continue button.
 */
public class EmailEditorActionListener implements TextView.OnEditorActionListener {

    private final IntroActivity activity;

    public EmailEditorActionListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event != null) {
            // With a key event, only Enter is handled; other keys return false and keep their
            // normal handling.
            if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                return false;
            }
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                // Enter's key-up is consumed without acting, so one press continues once, on
                // key-down.
                return true;
            }
        } else if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_GO
                && actionId != (v.getImeOptions() & EditorInfo.IME_MASK_ACTION)
                && actionId != v.getImeActionId()) {
            // Without a key event, the action must be done, go, the field's own IME action or its
            // custom action id.
            return false;
        }
        IntroActivity.getIntroHelper(activity).continueWithEmail(v.getText().toString());
        return true;
    }
}
