/*
 * Alert options screen. Each onStart rebuilds one entry per circle, each opening
 * CirclePreferencesFragment. If the user is not loaded yet, onStart then starts one GetUserTask.
 * When that load finishes, updateUser sets the crime-alert checkbox and attaches a listener that
 * logs the choice and saves it with SaveCrimeTask. The checkbox is disabled during the save and
 * reverted if the save fails. With no circles, the screen closes with a generic error toast.
 */
package com.miritec.android.ui.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.UserManager;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.Circles;
import com.miritec.android.models.gson.User;
import com.miritec.android.shared.ui.ProgressAsyncTask;
import com.miritec.android.shared.base.PreferenceFragment;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.ApiException;

public class AlertOptionsFragment extends PreferenceFragment {
	// Constants
	private static final String LOG_TAG = "AlertOptionsActivity";

	// Members
	private User mUser;
	/**
	 * Non-null only while a user load is in progress, which keeps onStart from starting a second
	 * one.
	 */
	private GetUserTask mGetUserTask;
	/**
	 * The most recently started crime-setting save.
	 */
	SaveCrimeTask mSaveCrimeTask;

	// ======================================================
	// CLASS:GetUserTask
	// ======================================================

	private class GetUserTask extends ProgressAsyncTask<Void, Void, Exception> {
		private Exception e;

		public GetUserTask() {
			// Passes the host activity to ProgressAsyncTask.
			super(mActivity);
		}

		@Override
		protected void onComplete(Exception e) {
			if (e == null) {
				updateUser();
			} else {
				Toast.makeText(mActivity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			}

			// Cleared so a later onStart can start a fresh load if mUser is still null.
			mGetUserTask = null;
		}

		@Override
		protected Exception doInBackground(Void... arg0) {
			mUserManager.loadUser();
			// Storing the user here stops later onStart calls from loading it again.
			mUser = mUserManager.getUser();

			return null;
		}
	}

	// ======================================================
	// CLASS:SaveCrimeTask
	// ======================================================

	class SaveCrimeTask extends AsyncTask<Void, Void, Exception> {
		/**
		 * The value being saved; on failure, the checkbox is reverted to the opposite of it.
		 */
		private boolean showCrime;

		public SaveCrimeTask(boolean showCrime) {
			this.showCrime = showCrime;
		}

		@Override
		protected void onPreExecute() {
			CheckBoxPreference pref = (CheckBoxPreference) findPreference(mActivity.getString(R.string.pref_alert_crime));
			// Disabled while the save runs, so the setting cannot be toggled again until the save
			// completes.
			pref.setEnabled(false);
		}

		@Override
		protected Exception doInBackground(Void... arg0) {
			try {
				// Sent as "settings[crime]" with "1" for on and "0" for off.
				User.savePreferenceForUser(mActivity, "settings[crime]", showCrime ? "1" : "0");
			}
			catch (ApiException e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			final CheckBoxPreference pref = (CheckBoxPreference) findPreference(mActivity.getString(R.string.pref_alert_crime));
			if (result != null) {
				Toast.makeText(mActivity, result.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				// The listener had already accepted the change, so a failed save flips the
				// checkbox back to its previous state.
				pref.setChecked(!showCrime);
			}
			// Re-enabled whether the save succeeded or failed.
			pref.setEnabled(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.alert_options_settings);
		Analytics.trackEvent("settings-alert");
	}

	@Override
	protected void invalidateData(Intent intent) {

	}

	@Override
	protected String[] getActionListenerList() {
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		mActivity.getSupportActionBar().setTitle(getString(R.string.alert_options));
	}

	@Override
	public void onStart() {
		super.onStart();

		PreferenceCategory pref = (PreferenceCategory) findPreference(mActivity.getString(R.string.pref_circles));
		// Cleared first so repeated onStart calls do not duplicate circle entries.
		pref.removeAll();

		Circles circles = mCirclesManager.getCircles();
		if (circles == null) {
			// Leaves the screen and shows the generic error when no circles are available.
			mActivity.onBackPressed();
			Toast.makeText(mActivity, R.string.plus_generic_error, Toast.LENGTH_LONG).show();
		}
		else {
			// Each entry captures its own final circle, so a click opens the preferences of that
			// circle.
			for (final Circle circle : circles) {
				Preference preference = new Preference(mActivity);
				preference.setTitle(circle.getName());
				preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						CirclePreferencesFragment.start(mActivity, circle);
						return true;
					}
				});
				pref.addPreference(preference);
			}

			// The user is loaded only if not already loaded and no load is in progress.
			if (mUser == null && mGetUserTask == null) {
				mGetUserTask = new GetUserTask();
				mGetUserTask.execute();
			}
		}
	}

	@Override
	public void onStop() {
		if (mGetUserTask != null) {
			// Cancels a user load that is still running when the fragment stops.
			mGetUserTask.cancel(true);
		}
		super.onStop();
	}

	public void updateUser() {
		CheckBoxPreference pref = (CheckBoxPreference) findPreference(mActivity.getString(R.string.pref_alert_crime));

		// Reads the user from UserManager rather than mUser; if it is null, the checkbox keeps its
		// current state.
		User user = UserManager.getInstance(mActivity).getUser();
		if (user != null) {
			pref.setChecked(user.areCrimeAlertsEnabled());
		}

		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean showCrime = (Boolean) newValue;
				if (showCrime) {
					Analytics.trackEvent("settings-alert-crime-on");
				}
				else {
					Analytics.trackEvent("settings-alert-crime-off");
				}
				mSaveCrimeTask = new SaveCrimeTask(showCrime);
				mSaveCrimeTask.execute();
				// Returning true applies the change at once; SaveCrimeTask reverts it if the save
				// fails.
				return true;
			}
		});
	}
}
