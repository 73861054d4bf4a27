/*
 * Hosts one ClaimPhoneFragment in a fragment container, built from a phone number and a country
 * code passed as intent extras. Callers use startForResult, which builds the intent with
 * createIntent, starts it for a result and plays a slide-in-from-the-right transition. onCreate
 * adds the fragment only when none is attached yet. When an activity started from within this
 * screen returns RESULT_OK, onActivityResult passes that code on to this screen's caller and
 * closes it.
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

public class ClaimPhoneActivity extends NewBaseFragmentActivity {
    public static void startForResult(final Activity activity, final String phone, final int countryCode, final int requestCode) {
        final Intent intent = createIntent(activity, phone, countryCode);
        activity.startActivityForResult(intent, requestCode);
        // The transition override comes right after starting the activity, so the slide applies to
        // that launch.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static Intent createIntent(final Context context, final String phone, final int countryCode) {
        final Intent intent = new Intent(context, ClaimPhoneActivity.class);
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
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.password_login));
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // here would stack a second copy in R.id.fragment.
        if (!hasFragment()) {
            final Intent intent = getIntent();
            final String phone = intent.getStringExtra("EXTRA_PHONE");
            // A missing country code extra falls back to 1. The phone extra may be null if the
            // caller passed none.
            final int countryCode = intent.getIntExtra("EXTRA_COUNTRY_CODE", 1);
            final Fragment claimPhoneFragment = ClaimPhoneFragment.newInstance(phone, countryCode);
            final FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().add(R.id.fragment, claimPhoneFragment).commit();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK closes this screen. Other result codes leave the user here. The result is
        // forwarded without the returned data intent.
        if (resultCode == Activity.RESULT_OK) {
            setResult(resultCode);
            finish();
        }
    }
}
