/*
 * Hosts ForgotPasswordFragment in either email or phone mode. The static helpers put either an
 * email, or a phone number plus country code, into the intent. onCreate picks the mode by whether
 * an email extra is present and passes the values to the matching fragment factory.
 */
package com.miritec.android.first_user_experience.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

public class ForgotPasswordActivity extends NewBaseFragmentActivity {

    /**
     * The two overloads start the email or phone version. Neither expects a result back.
     */
    public static void start(Activity context, String email) {
        Intent intent = createEmailIntent(context, email);
        context.startActivity(intent);
    }
    
    public static void start(Activity context, String phone, int countryCode) {
        Intent intent = createPhoneIntent(context, phone, countryCode);
        context.startActivity(intent);
    }
    
    public static Intent createEmailIntent(Context context, String email) {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        intent.putExtra(ForgotPasswordFragment.EXTRA_EMAIL, email);
        return intent;
    }
    
    public static Intent createPhoneIntent(Context context, String phone, int countryCode) {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        intent.putExtra(ForgotPasswordFragment.EXTRA_PHONE, phone);
        intent.putExtra(ForgotPasswordFragment.EXTRA_COUNTRY_CODE, countryCode);
        return intent;
    }
    
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        
        getSupportActionBar().setTitle(getString(R.string.password_login));
        
        // The fragment is added only when none is present, so none is stacked twice.
        if (!hasFragment()) {
            Intent intent = getIntent();
            String email = intent.getStringExtra(ForgotPasswordFragment.EXTRA_EMAIL);
            String phone = intent.getStringExtra(ForgotPasswordFragment.EXTRA_PHONE);
            // Defaults to 1 when missing. In email mode this value is not used.
            int countryCode = intent.getIntExtra(ForgotPasswordFragment.EXTRA_COUNTRY_CODE, 1);
            
            // Any email string, even an empty one, selects email mode. Otherwise phone mode is
            // used even if the phone extra is null; the fragment then leaves the phone field empty
            // because of its isEmpty check.
            ForgotPasswordFragment fragment = email != null ? 
                    ForgotPasswordFragment.newEmailInstance(email) : 
                        ForgotPasswordFragment.newPhoneInstance(phone, countryCode);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
            
        }
    }
    
    @Override
    public int getLayout() {
        return R.layout.activity_fragment_container;
    }
    
}
