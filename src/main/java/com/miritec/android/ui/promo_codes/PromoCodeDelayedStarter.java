/*
 * Focuses the promo code field and asks for the soft keyboard, as a Runnable run once the entry
 * activity is up.
 */
package com.miritec.android.ui.promo_codes;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Posted shortly after the entry screen opens: focuses the code field and shows the keyboard.
 */
class PromoCodeDelayedStarter implements Runnable {

    private final PromoCodeEntryActivity activity;

    PromoCodeDelayedStarter(PromoCodeEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The run may happen after the screen began closing or before the field exists; in either
        // case it does nothing.
        if (activity.isFinishing() || activity.promoCodeInput == null) {
            return;
        }
        activity.promoCodeInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null; focus is still taken then, only the keyboard request
        // is skipped.
        if (imm != null) {
            imm.showSoftInput(activity.promoCodeInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
