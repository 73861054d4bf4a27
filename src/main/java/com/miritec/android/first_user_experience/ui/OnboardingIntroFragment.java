/*
 * Entry screen for a signed-out user with two buttons. Each button logs a metrics event and then
 * hands off to FueNavigator with a new FueIntroActivity.LoadingResult, so no photo or other loaded
 * data is passed on. The fragment keeps no state and reads no arguments.
 */
package com.miritec.android.first_user_experience.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.login_screens.FueIntroActivity;
import com.miritec.android.first_user_experience.login_screens.FueNavigator;
import com.miritec.android.shared.base.NewBaseFragment;
import com.miritec.android.shared.utils.Metrics;

/**
 * Intro for a signed-out user: "get started" opens account creation and "sign in" the sign-in
 * screen, each with nothing filled in.
 */
public class OnboardingIntroFragment extends NewBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_intro, container, false);
        view.findViewById(R.id.button_get_started).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged on every tap, so repeated taps are counted separately.
                Metrics.logEvent("intro-getstarted");
                // A new LoadingResult is made for each tap, so nothing from an earlier attempt
                // carries over.
                FueNavigator.startCreateAccountDefault(mActivity, new FueIntroActivity.LoadingResult());
            }
        });
        view.findViewById(R.id.button_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Metrics.logEvent("intro-signin");
                // Sign-in also gets a new LoadingResult, plus two null arguments.
                FueNavigator.startFueSignIn(mActivity, new FueIntroActivity.LoadingResult(), null, null);
            }
        });
        return view;
    }

    @Override
    protected String[] getActionListenerList() {
        // Null registers no action listeners, and invalidateData has nothing to refresh.
        return null;
    }

    @Override
    protected void invalidateData(Intent intent) {
    }
}
