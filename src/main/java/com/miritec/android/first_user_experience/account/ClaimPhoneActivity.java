/*
 * Hosts the phone-claim screen. Callers start it with a phone number and country code, and
 * onCreate passes those extras into a ClaimPhoneFragment. When a child activity returns RESULT_OK,
 * that result is passed on to this activity's caller and the screen closes.
 */
package com.miritec.android.first_user_experience.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

public class ClaimPhoneActivity extends NewBaseFragmentActivity {
    
    /**
     * Started for a result so the caller can learn whether the claim succeeded. The slide
     * transition is set right after the start call so that it applies to this launch.
     */
    public static void start(Activity context, String phone, int countryCode, int requestCode) {
        context.startActivityForResult(createIntent(context, phone, countryCode), requestCode);
        context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    
    public static Intent createIntent(Context context, String phone, int countryCode) {
        Intent intent = new Intent(context, ClaimPhoneActivity.class);
        intent.putExtra(ClaimPhoneFragment.EXTRA_PHONE, phone);
        intent.putExtra(ClaimPhoneFragment.EXTRA_COUNTRY_CODE, countryCode);
        return intent;
    }
    
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        
        getSupportActionBar().setTitle(getString(R.string.password_login));
        
        // Adds the fragment only when hasFragment reports none, so a fragment already in the
        // container is not stacked twice.
        if (!hasFragment()) {
            Intent intent = getIntent();
            String phone = intent.getStringExtra(ClaimPhoneFragment.EXTRA_PHONE);
            // Falls back to country code 1 when the intent carries none.
            int countryCode = intent.getIntExtra(ClaimPhoneFragment.EXTRA_COUNTRY_CODE, 1);
            ClaimPhoneFragment fragment = ClaimPhoneFragment.newInstance(phone, countryCode);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only success is passed on. Any other result leaves this screen open, so the user can
        // pick an option again.
        if (resultCode == RESULT_OK) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_fragment_container;
    }

}
