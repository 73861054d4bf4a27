/*
 * Hosts one UserInfoFromPartnerCreator fragment for password recovery, set up for either an email
 * address or a phone number with country code. Each start method launches the intent built by its
 * matching factory. Each factory puts only the extras for its own variant. onCreate reads those
 * extras back to pick the fragment variant, and skips this when a fragment already exists after
 * recreation.
 */
package com.miritec.android.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import androidx.appcompat.app.ActionBar;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

public class ForgotPasswordActivity extends NewBaseFragmentActivity {

    public static void startForEmail(final Activity activity, final String email) {
        activity.startActivity(createEmailIntent(activity, email));
    }

    public static void startForPhone(final Activity activity, final String phone, final int countryCode) {
        activity.startActivity(createPhoneIntent(activity, phone, countryCode));
    }

    /**
     * Only the email extra is set, so onCreate takes the email branch.
     */
    public static Intent createEmailIntent(final Context context, final String email) {
        final Intent intent = new Intent(context, ForgotPasswordActivity.class);
        intent.putExtra("EXTRA_EMAIL", email);
        return intent;
    }

    /**
     * No email extra is set, so onCreate takes the phone branch with these values.
     */
    public static Intent createPhoneIntent(final Context context, final String phone, final int countryCode) {
        final Intent intent = new Intent(context, ForgotPasswordActivity.class);
        intent.putExtra("EXTRA_PHONE", phone);
        intent.putExtra("EXTRA_COUNTRY_CODE", countryCode);
        return intent;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Title.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.password_login));

        // After recreation the restored fragment is already attached, and adding another would
        // duplicate it.
        if (hasFragment()) {
            return;
        }

        final Intent intent = getIntent();
        final String email = intent.getStringExtra("EXTRA_EMAIL");
        final String phone = intent.getStringExtra("EXTRA_PHONE");
        // A missing country code extra defaults to 1.
        final int countryCode = intent.getIntExtra("EXTRA_COUNTRY_CODE", 1);
        final Fragment fragment;
        // Email takes precedence. An intent with neither extra gets the phone variant with a null
        // phone and country code 1.
        if (email != null) {
            fragment = UserInfoFromPartnerCreator.newInstance(email);
        } else {
            fragment = UserInfoFromPartnerCreator.newInstance(phone, countryCode);
        }
        final FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().add(R.id.fragment, fragment).commit();
    }
}
