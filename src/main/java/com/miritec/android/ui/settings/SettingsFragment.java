/*
 * Shows the settings screen from an XML preference resource and wires two entries: the profile
 * entry opens the active user's member screen in the active circle, and the logout entry starts a
 * background logout task. When that task completes, the hosting activity is finished in every
 * case. Only if the fragment is still resumed and the task was not cancelled does it first run the
 * reset call on the application context and open either the FUE intro or the onboarding intro.
 * Each resume sets the action bar title and records an analytics event.
 */
package com.miritec.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.data.UserManager;
import com.miritec.android.fue.LoginScreens.FueEligibility;
import com.miritec.android.fue.LoginScreens.FueIntroActivity;
import com.miritec.android.services.UserService;
import com.miritec.android.swrve.SwrveManager;
import com.miritec.android.shared.ui.ProgressAsyncTask;
import com.miritec.android.shared.base.PreferenceFragment;
import com.miritec.android.ui.members.MemberIntents;
import com.miritec.android.ui.onboarding.OnboardingIntroActivity;
import com.miritec.android.utils.Analytics;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Delegates to the inherited start helper with this class and no arguments bundle.
     */
    public static void start(Context context) {
        start(context, SettingsFragment.class, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);
        findPreference("profile_link").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The member screen gets both the active circle id and the active user id, so it
                // shows the signed-in user's own profile; returning true reports the click as
                // handled.
                MemberIntents.startMemberActivity(mActivity, CircleStore.getInstance(mActivity).getActiveCircleId(),
                        UserManager.getInstance(mActivity).getActiveUserId(), false);
                return true;

            }
        });


        findPreference("logout").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The field is only assigned while null and is never cleared, so at most one
                // logout task is started per fragment instance, even if the preference changes
                // again.
                if (logoutAsync == null) {
                    logoutAsync = new LogoutAsync(mActivity);
                    logoutAsync.execute();
                }
                return true;
            }
        });
    }


    LogoutAsync logoutAsync;

    class LogoutAsync extends ProgressAsyncTask<Void, Void, Void> {
        LogoutAsync(Context context) {
            super(context, context.getString(R.string.wait_txt), false);
        }

        @Override
        protected Void doInBackground(Void... data) {
            // Runs on the background thread, so the logout call does not block the UI while the
            // progress message is shown.
            UserService.logout(SettingsFragment.this.mActivity);
            return null;
        }

        @Override
        protected void onComplete(Void result) {
            // Navigation is skipped when the user has left the screen or the task was cancelled,
            // but the finish call below still runs, closing the settings activity after logout.
            if (SettingsFragment.this.isResumed() && !this.isCancelled()) {

                SwrveManager.reset(SettingsFragment.this.mActivity.getApplicationContext());

                // after the user logs out, send them to either the FUE intro or the onboarding intro
                if (FueEligibility.isEligible()) {
                    FueIntroActivity.start(SettingsFragment.this.getActivity());
                } else {
                    OnboardingIntroActivity.start(SettingsFragment.this.getActivity());
                }
            }
            SettingsFragment.this.mActivity.finish();
        }
    }

    @Override
    protected void invalidateData(Intent i) {

    }

    @Override
    protected String[] getActionListenerList() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.getSupportActionBar().setTitle(getString(R.string.settings_title));


        Analytics.trackEvent("settings");
    }
}
