/*
 * Builds the settings screen from an XML preference resource, removes entries whose features are
 * off, and wires the profile and logout entries to actions. Logout runs as a progress task: the
 * background step enqueues the logout, then onComplete may open the first-use flow and always
 * finishes the hosting activity. The logoutAsync field is shared between the change listener and
 * the task, so only one logout is started per fragment instance.
 */
package com.miritec.android.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.MemberEditFragment;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.services.UserService;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.android.shared.base.LaunchUtils;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.base.PreferenceFragment;
import com.miritec.android.shared.ui.ProgressAsyncTask;
import com.miritec.android.shared.utils.AppVariantUtils;
import com.miritec.android.shared.utils.Metrics;

public class SettingsFragment extends PreferenceFragment
{
    private static final String PROFILE_LINK_KEY = "profile_link";
    private static final String LOGOUT_KEY = "logout";

    private static final String DEBUG_OPTIONS_KEY = "debug_options";
    private static final String DRIVING_ANALYSIS_KEY = "driving";

    /**
     * Set on the first logout change and never reset, so later changes to the logout entry start
     * no further task.
     */
    private LogoutAsync logoutAsync;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.settings_with_debug);

        // Looked up before the check because removal needs the Preference object itself.
        Preference drivingAnalysisPref = findPreference(DRIVING_ANALYSIS_KEY);

        // remove the driving analysis pref if not enabled.
        if (!DriverBehaviorService.isDriveAnalysisEnabled(mActivity))
        {
            getPreferenceScreen().removePreference(drivingAnalysisPref);
        }

        Preference debugOptionsPref = findPreference(DEBUG_OPTIONS_KEY);

        // Debug options stay visible when either the active circle has the "enableDebugOptions"
        // feature or the build is a debug variant; both must be false for removal.
        if (!Features.isEnabledForActiveCircle(mActivity,
            "enableDebugOptions") && !AppVariantUtils.isDebugVariant(getContext()))
        {
            getPreferenceScreen().removePreference(debugOptionsPref);
        }

        findPreference(PROFILE_LINK_KEY).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                MemberEditFragment.start(getActivity());
                return true;
            }
        });

        // Logout is driven by a change listener rather than a click listener; returning true lets
        // the preference accept the new value.
        findPreference(LOGOUT_KEY).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // logout
                if(logoutAsync == null)
                {
                    logoutAsync = new LogoutAsync(mActivity);
                    logoutAsync.execute();
                }
                return true;
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, so the title and the "settings" metric are reapplied each time the
        // screen returns to the foreground.
        mActivity.getSupportActionBar().setTitle(getString(R.string.settings));

        Metrics.logEvent("settings");
    }

    @Override
    protected void invalidateData(Intent intent)
    {
    }

    @Override
    protected String[] getActionListenerList()
    {
        return null;
    }

    public static void start(Context context)
    {
        start(context, SettingsFragment.class, null);
    }

    /**
     * Unlike start, this only builds the Intent through MainFragmentActivity.createIntent and
     * leaves launching it to the caller.
     */
    public static Intent getIntent(Context context)
    {
        return MainFragmentActivity.createIntent(context, SettingsFragment.class, null);
    }

    class LogoutAsync extends ProgressAsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... nothing)
        {
            UserService.enqueueLogout(mActivity);
            return null;
        }

        /**
         * Takes the progress message from wait_txt, read through the context that is passed in.
         */
        LogoutAsync(Context context)
        {
            super(context, context.getString(R.string.wait_txt), false);
        }

        /**
         * The first-use flow is launched only if the fragment is still resumed and the task was
         * not cancelled; the activity is finished in every case.
         */
        @Override
        protected void onComplete(Void result)
        {
            if(SettingsFragment.this.isResumed() && !this.isCancelled())
            {
                LaunchUtils.startFueFromLaunch(mActivity);
            }
            // Close current activity
            mActivity.finish();
        }
    };
}
