/*
 * Account settings screen with a change-password dialog and a location-feedback action. For
 * feedback, ShowProgressTask shows a progress dialog and calls DebugLog.uploadLogs off the main
 * thread. On success it builds custom metadata: the location log files, a premium or not_premium
 * tag, the lowercased app name and the version name. That metadata goes to dq.a, and a toast then
 * reports the outcome. onAttach calls dq.a with three string resources. mProgressFragment is
 * shared between the task and onResume, which dismisses a dialog left showing.
 */
package com.miritec.android.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.helpshift.dq;
import com.miritec.android.data.CircleStore;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.android.shared.base.PreferenceFragment;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.DebugLog;
import com.miritec.android.utils.LocationLogHelper;
import com.miritec.android.utils.Life360SilentException;

import java.util.HashMap;
import java.util.Map;

public class AccountSettingsFragment extends PreferenceFragment {
	/**
	 * Metadata key under which the location log file list is stored.
	 */
	private final String LOCATION_LOGS_NAME = "Location File";
	/**
	 * Always the first entry in the "hs-tags" array.
	 */
	private final String HELPSHIFT_LOCATION_TAG = "location_feedback";

	/**
	 * Set by each ShowProgressTask run; dismissed either by the task or, if it could not do so, by
	 * onResume.
	 */
	private ProgressFragment mProgressFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.trackEvent("settings-account");
		addPreferencesFromResource(R.xml.account_settings);

        final Preference changePassword = findPreference("changepassword");
        changePassword.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ChangePasswordDialogFragment dialog = new ChangePasswordDialogFragment();
                dialog.show(getFragmentManager(), null);
                return true;
            }
        });
        final Preference sendLocationFeedback = findPreference("sendlocationfeedback");
        sendLocationFeedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Each click starts a new upload task, with its own progress dialog.
                new ShowProgressTask().execute();
                return true;
            }
        });
	}

	@Override
	protected void invalidateData(Intent intent) {
		
	}

	@Override
	protected String[] getActionListenerList() {
		// An empty array, so no actions are listened for.
		return new String[0];
	}

	@Override
	public void onResume() {
		super.onResume();
		
		mActivity.getSupportActionBar().setTitle(getString(R.string.my_account));
						
		// Clears a progress dialog that the task could not dismiss because it was not resumed at
		// the time.
		if (mProgressFragment != null && mProgressFragment.isAdded()) {
			mProgressFragment.dismiss();
		}
	}	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Called on every attach with the three string resources named helpshift_api_key,
		// helpshift_domain and helpshift_app_id.
		dq.a(activity.getApplication(),
				getString(R.string.helpshift_api_key),
				getString(R.string.helpshift_domain),
				getString(R.string.helpshift_app_id));
	}

	class ShowProgressTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			mProgressFragment = null;
			// A fresh dialog each run, replacing any earlier reference.
			mProgressFragment = ProgressFragment.newInstance(true);

			mProgressFragment.show(mActivity.getSupportFragmentManager(),null);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// The Boolean decides between the success and failure toasts.
			return DebugLog.uploadLogs(mActivity);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Stops if the fragment has been detached, since the steps below need the activity.
			if (mActivity == null || getActivity() == null) {
				return;
			}

			Context context = mActivity.getApplicationContext();

			if (result) {
				Map<String, Object> data = new HashMap<String, Object>();
				String logFiles = LocationLogHelper.getInstance().getLogFiles();
				// Logs are added only when the list is non-empty.
				if (!TextUtils.isEmpty(logFiles)) {
					data.put(LOCATION_LOGS_NAME, logFiles);
				}

				Circle currentCircle = CircleStore.getInstance(mActivity).getActiveCircle();
				// Defaults to "not_premium"; it becomes "premium" only when there is an active
				// circle and it is premium.
				String subscriptionType = "not_premium";
				if (currentCircle != null && currentCircle.isPremium()) {
					subscriptionType = "premium";
				}

				String appName = mActivity.getString(R.string.app_name).toLowerCase();

				// Stays an empty string if the package lookup fails; that failure is reported
				// without interrupting the upload.
				String appVersionName = "";
				try {
					appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				}
				catch (PackageManager.NameNotFoundException e) {
					Life360SilentException.report(e);
				}

				// Tag order: the location tag, subscription type, app name, then version name.
				data.put("hs-tags", new String[] {HELPSHIFT_LOCATION_TAG, subscriptionType, appName, appVersionName});

				Map<String, Object> config = new HashMap<String, Object>();
				config.put("hs-custom-metadata", data);

				dq.a(mActivity, config);

				// Zero resources turn off the transition animation.
				mActivity.overridePendingTransition(0, 0);

				Toast.makeText(context, R.string.successful_upload, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, R.string.unsuccessful_upload, Toast.LENGTH_LONG).show();
			}
			// Dismisses only if resumed; otherwise onResume closes it later.
			if (mProgressFragment != null && mProgressFragment.isResumed()) {
                mProgressFragment.dismiss();
            }
		}
	}
}
