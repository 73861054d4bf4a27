/*
 * Single onboarding screen with a Continue button. The result it sets tells the caller whether to
 * advance, and each way out plays its own horizontal slide.
 */
package com.miritec.android.first_user_experience.ui;

import android.os.Bundle;
import android.view.View;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

/**
 * Onboarding: "Add your family" overview screen. Continue finishes it with RESULT_OK so the
 * onboarding moves on; only Back leaves it cancelled.
 */
public class OnboardingAddFamilyOverviewActivity extends NewBaseFragmentActivity {

    @Override
    public int getLayout() {
        return R.layout.onboarding_add_family_overview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen is only used for onboarding, so the action bar is always hidden.
        getSupportActionBar().hide();
        findViewById(R.id.button_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
                // Called after finish, so it replaces the default close animation; Continue exits
                // toward the left.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back exits in the direction opposite to Continue.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
