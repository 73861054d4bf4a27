/*
 * Lets the keyboard submit the promo code: the done or go action, or a hardware Enter key-down,
 * calls the activity's validateCode.
 */
package com.miritec.android.ui.promo_codes;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's done/go action on the code field validates the code like the redeem button.
 */
class PromoCodeEditorActionListener implements TextView.OnEditorActionListener {

    private final PromoCodeEntryActivity activity;

    PromoCodeEditorActionListener(PromoCodeEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter counts only on ACTION_DOWN, so one key press validates once rather than on both
        // down and up.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN)) {
            activity.validateCode();
            // Returning true marks the action as consumed; any other action returns false and is
            // left to the field's default handling.
            return true;
        }
        return false;
    }
}
