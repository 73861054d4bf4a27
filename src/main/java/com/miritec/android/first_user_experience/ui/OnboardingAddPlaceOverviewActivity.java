/*
 * Hosts the add-place overview by putting OnboardingAddPlaceFragment, created with true, into a
 * fragment container. A flag in the intent records whether the screen was opened from the progress
 * screen, and onBackPressed reads it to play the reverse of the entry slide.
 */
package com.miritec.android.first_user_experience.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

public class OnboardingAddPlaceOverviewActivity extends NewBaseFragmentActivity {

    public static void startFromFragment(
            Fragment fragment, int requestCode, boolean fromProgressScreen) {
        fragment.startActivityForResult(
                createIntent(fragment.getActivity(), fromProgressScreen), requestCode);

        // Coming from the progress screen slides in from the left. Any other caller slides in from
        // the right.
        if (fromProgressScreen) {
            fragment.getActivity().overridePendingTransition(
                    R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            fragment.getActivity().overridePendingTransition(
                    R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    private static Intent createIntent(Context context, boolean fromProgressScreen) {
        Intent i = new Intent(context, OnboardingAddPlaceOverviewActivity.class);
        i.putExtra("EXTRA_FROM_PROGRESS_SCREEN", fromProgressScreen);
        return i;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // The fragment is only added when hasFragment reports none, so it is added once.
        if (!hasFragment()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, OnboardingAddPlaceFragment.newInstance(true))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // A missing extra defaults to false, which picks the left-to-right exit.
        boolean fromProgressScreen = getIntent().getBooleanExtra("EXTRA_FROM_PROGRESS_SCREEN", false);
        if (fromProgressScreen) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
}
