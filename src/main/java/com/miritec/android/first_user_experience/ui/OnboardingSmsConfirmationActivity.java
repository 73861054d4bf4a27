/*
 * Hosts OnboardingSmsConfirmationFragment for confirming a phone number by SMS. start launches it
 * for a result with request code 1 and a slide-in transition, and createIntent packs the number,
 * country code and have-code flag, always setting partner verification to false. On first
 * creation, onCreate builds either a partner fragment or a regular one from those extras, and
 * hides the action bar during onboarding. Any activity result returned to this screen closes it
 * with RESULT_OK.
 */
package com.miritec.android.first_user_experience.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.utils360.error_handling.Preconditions;

/**
 * Hosts SMS phone number confirmation fragment.
 */
public class OnboardingSmsConfirmationActivity extends NewBaseFragmentActivity {

    /** Activity request code for starting phone verification screen */
    private static final int PHONE_VERIFY_REQUEST_CODE = 1;

    /**
     * Read from EXTRA_IS_ONBOARDING with a default of true; createIntent never sets it, so its
     * intents count as onboarding.
     */
    private boolean isOnboarding;

    public static void start(Activity activity, String phoneNumber, int countryCode,
                             boolean haveCode) {

        Preconditions.checkNotNull(activity);
        activity.startActivityForResult(createIntent(activity, phoneNumber, countryCode, haveCode),
                PHONE_VERIFY_REQUEST_CODE);
        activity.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    /**
     * Creates SMS phone number verification activity creation intent.
     */
    public static Intent createIntent(Context context, String phoneNumber,
            int countryCode, boolean haveCode) {

        Preconditions.checkNotNull(context);

        Intent intent = new Intent(context, OnboardingSmsConfirmationActivity.class);
        // These keys must match onCreate exactly; the have-code key has no leading dot, and
        // onCreate reads it with the same spelling.
        intent.putExtra(".OnboardingSmsConfirmationFragment.EXTRA_IS_PARTNER_VERIFICATION", false);
        intent.putExtra(".OnboardingSmsConfirmationFragment.EXTRA_PHONE_NUMBER", phoneNumber);
        intent.putExtra(".OnboardingSmsConfirmationFragment.EXTRA_COUNTRY_CODE", countryCode);
        intent.putExtra("OnboardingSmsConfirmationFragment.EXTRA_HAVE_CODE", haveCode);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        isOnboarding = getIntent().getBooleanExtra("EXTRA_IS_ONBOARDING", true);

        if (isOnboarding) {

            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        // Attach initial fragment
        if (!hasFragment()) {

            // hasFragment keeps a recreated activity from adding a second fragment; in the partner
            // case, the phone, country code and have-code values are read but not used.
            boolean isPartnerVerification = getIntent().getBooleanExtra(
                    ".OnboardingSmsConfirmationFragment.EXTRA_IS_PARTNER_VERIFICATION", false);

            String phone = getIntent().getStringExtra(".OnboardingSmsConfirmationFragment.EXTRA_PHONE_NUMBER");

            // The country code defaults to 1 when the extra is missing.
            int countryCode = getIntent().getIntExtra(".OnboardingSmsConfirmationFragment.EXTRA_COUNTRY_CODE", 1);

            boolean haveCode = getIntent().getBooleanExtra(
                    "OnboardingSmsConfirmationFragment.EXTRA_HAVE_CODE", false);

            OnboardingSmsConfirmationFragment fragment;
            if (isPartnerVerification) {
                fragment = OnboardingSmsConfirmationFragment.newPartnerInstance(
                        isOnboarding);
            } else {
                fragment = OnboardingSmsConfirmationFragment.newInstance(phone, countryCode, haveCode);
            }

            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Whatever the request or result code, this screen reports RESULT_OK and closes.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_fragment_container;
    }
}
