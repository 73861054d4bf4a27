package com.miritec.android.ui.promo_codes;

import android.view.View;

/**
 * The OK button of the promo code success screen: leaves the way back does, to the main map.
 */
class PromoCodeSuccessClickListener implements View.OnClickListener {

    private final PromoCodeSuccessActivity activity;

    PromoCodeSuccessClickListener(PromoCodeSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
