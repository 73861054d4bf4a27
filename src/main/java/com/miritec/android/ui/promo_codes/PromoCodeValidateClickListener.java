/*
 * Runs the entry activity's validateCode when the redeem button is tapped, the same method the
 * keyboard action calls.
 */
package com.miritec.android.ui.promo_codes;

import android.view.View;

/**
 * The redeem button: validates the entered code.
 */
class PromoCodeValidateClickListener implements View.OnClickListener {

    private final PromoCodeEntryActivity activity;

    PromoCodeValidateClickListener(PromoCodeEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.validateCode();
    }
}
