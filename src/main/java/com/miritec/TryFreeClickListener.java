package com.miritec;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.miritec.android.premium.ui.PremiumAppboyActivity;

/**
 * The "try free" button of the premium screens: opens the checkout, whose result the calling
 * screen handles in onActivityResult.
 */
public class TryFreeClickListener implements View.OnClickListener {

    static final int REQUEST_CHECKOUT = 1;

    private final Activity activity;

    public TryFreeClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(new Intent(activity, PremiumAppboyActivity.class), REQUEST_CHECKOUT);
    }
}
