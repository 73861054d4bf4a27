/*
 * Shows the phone number being claimed and offers two routes into
 * OnboardingSmsConfirmationActivity: asking for a code, or entering one already received. The two
 * routes differ only by the final boolean. Arguments set by newInstance are read into fields in
 * onAttach, and onCreateView and both click listeners then use them. The host activity's result is
 * set to RESULT_CANCELED when the view is built, so leaving without success reports a cancel.
 */
package com.miritec.android.first_user_experience.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.ui.OnboardingSmsConfirmationActivity;
import com.miritec.android.shared.base.NewBaseFragment;
import com.miritec.android.shared.utils.Metrics;

public class ClaimPhoneFragment extends NewBaseFragment {
    
    public static final String EXTRA_PHONE = "EXTRA_PHONE";
    public static final String EXTRA_COUNTRY_CODE = "EXTRA_COUNTRY_CODE";
    
    private String phone;
    private int countryCode;
    
    private TextView phoneText;

    /**
     * Values go into the arguments bundle rather than straight into fields, so they can be read
     * back in onAttach whenever the fragment is attached.
     */
    public static final ClaimPhoneFragment newInstance(String phone, int countryCode) {
        Bundle args = new Bundle();
        args.putString(EXTRA_PHONE, phone);
        args.putInt(EXTRA_COUNTRY_CODE, countryCode);
        ClaimPhoneFragment fragment = new ClaimPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle extras = getArguments();
        phone = extras.getString(EXTRA_PHONE);
        // getInt yields 0 if the key is missing.
        countryCode = extras.getInt(EXTRA_COUNTRY_CODE);
    }
    
    @Override
    protected String[] getActionListenerList() {
        return new String[0];
    }
    
    @Override
    protected void invalidateData(Intent intent) {
        // No data update
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View v = inflater.inflate(R.layout.phone_claim_request, null);
        
        phoneText = (TextView) v.findViewById(R.id.claim_phone_number);
        // For example, country code 44 and phone "5551234" display as "+44 5551234".
        phoneText.setText("+" + countryCode + " " + phone);
        
        Button submitButton = (Button) v.findViewById(R.id.button_submit);
        Button haveCodeButton = (Button) v.findViewById(R.id.button_have_code);
        
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Metrics.logEvent("claim-submit");
                // Passes false here, while the have-code button passes true. That flag is the only
                // difference between the two paths, apart from the extra metrics event logged
                // here.
                OnboardingSmsConfirmationActivity.start(mActivity, phone, countryCode, false);
            }
        });
        
        haveCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnboardingSmsConfirmationActivity.start(mActivity, phone, countryCode, true);
            }
        });
        
        Metrics.logEvent("claim");
        // Reports a cancel by default, so backing out without finishing the claim does not look
        // like success to the host.
        mActivity.setResult(Activity.RESULT_CANCELED);
        
        return v;
    }
    
}
