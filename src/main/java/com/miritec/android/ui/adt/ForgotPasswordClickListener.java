package com.miritec.android.ui.adt;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.belroria.android.friendlocator.R;

/**
 * "Forgot password": opens the provider's password reset page in the browser.
 */
class ForgotPasswordClickListener implements View.OnClickListener {
    final ADTLoginActivity activity;

    ForgotPasswordClickListener(ADTLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(activity.getString(R.string.adt_forgot_password_url))));
        } catch (ActivityNotFoundException noBrowser) {
            // Nothing can show the page.
        }
    }
}
