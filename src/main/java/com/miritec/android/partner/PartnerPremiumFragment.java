/*
 * Only inflates the layout and wires Continue; it returns no action list and ignores
 * invalidateData, so nothing refreshes it after creation.
 */
package com.miritec.android.partner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragment;

/**
 * Onboarding screen telling the user that their partner gives the family Premium. Continue
 * finishes the host with RESULT_OK; only Back leaves it cancelled.
 */
public class PartnerPremiumFragment extends NewBaseFragment {

    public static PartnerPremiumFragment newInstance() {
        return new PartnerPremiumFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds it to the container.
        View view = inflater.inflate(R.layout.partner_premium, container, false);
        view.findViewById(R.id.button_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before finish so the launching screen's onActivityResult gets RESULT_OK.
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
                // Must follow finish to replace the closing transition with the slide animation.
                mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        return view;
    }

    @Override
    protected String[] getActionListenerList() {
        // Null: the fragment listens for no actions.
        return null;
    }

    @Override
    protected void invalidateData(Intent intent) {
    }
}
