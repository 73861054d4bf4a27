/*
 * Pillar card that logs the user out when tapped, shown only while the user is blocked until
 * invite. The tap runs LogoutAsyncTask, which shows a progress fragment and performs the logout
 * off the main thread. Back on the main thread, it resets the Swrve state and starts the FUE intro
 * or the onboarding intro, depending on eligibility. Finally it dismisses the progress and
 * finishes the hosting activity.
 */
package com.miritec.android.ui.map.pillar;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.UserManager;
import com.miritec.android.fue.LoginScreens.FueEligibility;
import com.miritec.android.first_user_experience.login_screens.FueIntroActivity;
import com.miritec.android.services.UserService;
import com.miritec.android.swrve.SwrveManager;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.android.ui.onboarding.OnboardingIntroActivity;

public class LogoutPillarView extends PillarView {
    private final AppCompatActivity mActivity;

    public static LogoutPillarView newInstance(AppCompatActivity activity) {
        return new LogoutPillarView(activity);
    }

    public LogoutPillarView(AppCompatActivity activity) {
        super(activity);

        mActivity = activity;

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setOnClickListener(mLogoutOnClickListener);
    }

    @Override
    public int getLayout() {
        return R.layout.pillar_logout_view;
    }

    @Override
    public int getViewType() {
        return 5;
    }

    @Override
    public boolean shouldShow() {
        return UserManager.getInstance(mActivity).isBlockedUntilInvite();
    }

    private View.OnClickListener mLogoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // An AsyncTask instance can be executed only once, so each tap creates a new task.
            new LogoutAsyncTask().execute();
        }
    };

    class LogoutAsyncTask extends AsyncTask<Void, Void, Void> {

        private ProgressFragment mProgressFragment;

        @Override
        protected void onPreExecute() {
            mProgressFragment = ProgressFragment.newInstance(false);
            mProgressFragment.show(mActivity.getSupportFragmentManager(), null);
        }

        /**
         * Only the logout call runs on the background thread. The fragment and activity work stays
         * in onPreExecute and onPostExecute, which AsyncTask runs on the main thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            UserService.logout(mActivity);
            return null;
        }

        @Override
        protected final void onPostExecute(final Void unused) {
            SwrveManager.reset(mActivity.getApplicationContext());
            // The intro screen is started before finish(), so the next screen is already launched
            // when this activity closes.
            if (FueEligibility.isEligible()) {
                FueIntroActivity.start(mActivity);
            } else {
                OnboardingIntroActivity.start(mActivity);
            }
            dismissDialog();
            mActivity.finish();
        }

        /**
         * Dismisses only when the progress fragment exists and is resumed; otherwise the dismiss
         * call is skipped.
         */
        protected void dismissDialog() {
            if (mProgressFragment != null && mProgressFragment.isResumed()) {
                mProgressFragment.dismiss();
            }
        }
    }
}
