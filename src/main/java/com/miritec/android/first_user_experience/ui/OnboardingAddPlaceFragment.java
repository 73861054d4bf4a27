/*
 * Overview shown before adding a place. It reads an onboarding flag from its arguments to choose
 * which event to log, and its button opens the add-place screen. The host activity ends with
 * RESULT_OK when the user skips or when that screen returns RESULT_OK. Any other result keeps the
 * overview open.
 */
package com.miritec.android.first_user_experience.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.NewBaseFragment;
import com.miritec.android.shared.utils.Metrics;

/**
 * Overview before the add-place screen. Adding a place or skipping both finish the host with
 * RESULT_OK, so the onboarding moves on either way; only Back leaves it cancelled.
 */
public class OnboardingAddPlaceFragment extends NewBaseFragment {

    /**
     * Request code for the add-place screen; only a RESULT_OK under this code finishes the host.
     */
    private static final int REQUEST_ADD_PLACE = 1;

    private boolean isOnboarding;

    public static OnboardingAddPlaceFragment newInstance(boolean isOnboarding) {
        Bundle args = new Bundle();
        args.putBoolean("EXTRA_IS_ONBOARDING", isOnboarding);
        OnboardingAddPlaceFragment fragment = new OnboardingAddPlaceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments count as not onboarding.
        isOnboarding = getArguments() != null && getArguments().getBoolean("EXTRA_IS_ONBOARDING");
        // Logged in onCreate, so it is counted again when the fragment is recreated.
        Metrics.logEvent(isOnboarding ? "fue-place-overview" : "place-overview");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_add_place_overview, container, false);
        view.findViewById(R.id.button_add_place).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is handled in onActivityResult below under REQUEST_ADD_PLACE.
                OnboardingAddPlaceActivity.startFromFragment(OnboardingAddPlaceFragment.this, REQUEST_ADD_PLACE);
            }
        });
        view.findViewById(R.id.button_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add-place screen returns here with the overview still shown, so the user can
        // try again or skip.
        if (requestCode == REQUEST_ADD_PLACE && resultCode == Activity.RESULT_OK) {
            finishWithResult();
        }
    }

    private void finishWithResult() {
        // Skip and a saved place end the same way, so the caller cannot tell them apart by result
        // code.
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    @Override
    protected String[] getActionListenerList() {
        // No action listeners are registered, and invalidateData has nothing to refresh.
        return null;
    }

    @Override
    protected void invalidateData(Intent intent) {
    }
}
