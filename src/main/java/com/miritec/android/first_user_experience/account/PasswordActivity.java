/*
 * Hosts LoginPasswordFragment with the action bar hidden. It picks the email or phone form by
 * whether an email extra is present. When a child started with request code 1 returns RESULT_OK,
 * it closes with that result.
 */
package com.miritec.android.first_user_experience.account;

import android.content.Intent;
import android.os.Bundle;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

public class PasswordActivity extends NewBaseFragmentActivity {
    
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        
        getSupportActionBar().hide();
        
        if (!hasFragment()) {
            Intent intent = getIntent();
            // These extras use the "com.miritec.ui" keys. The country code reuses
            // ClaimPhoneFragment's key and defaults to 1.
            String fullName = intent.getStringExtra("com.miritec.ui.FIRST_NAME");
            String email = intent.getStringExtra("com.miritec.ui.EMAIL");
            String phone = intent.getStringExtra("com.miritec.ui.PHONE_NUMBER");
            int countryCode = intent.getIntExtra(ClaimPhoneFragment.EXTRA_COUNTRY_CODE, 1);
            
            // Any email string, even an empty one, selects the email form. Otherwise the phone
            // number and country code are used, even if the phone is null.
            boolean isEmail = email != null;
            LoginPasswordFragment fragment = isEmail ? LoginPasswordFragment.newInstance(fullName, email)
                    : LoginPasswordFragment.newInstance(fullName, phone, countryCode);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
        }
        
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the right-to-left slide used by ClaimPhoneActivity.start.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only request code 1 with success is passed on. Other results leave this screen open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(resultCode);
            finish();
        }
    }
    
    @Override
    public int getLayout() {
        return R.layout.activity_fragment_container;
    }
    
}
