/*
 * Shows map overlay settings (hospital, fire, police and offender check boxes and a crime duration
 * list) and keeps them matched to the stored User. onCreate copies the user's values into the
 * default SharedPreferences and the widgets, then attaches change listeners. Each change logs an
 * analytics event and starts an AsyncTask. The task sends the setting through
 * ChangePasswordRequest, updates mUser and saves it. If the send fails, onPostExecute resets the
 * widget from mUser and shows a toast. The tasks share mUser and the preference fields with the
 * fragment.
 */
package com.miritec.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.communication.http.requests.ChangePasswordRequest;
import com.miritec.android.data.UserManager;
import com.miritec.android.models.gson.User;
import com.miritec.android.shared.base.PreferenceFragment;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.FeatureSupportUtils;
import com.miritec.android.utils.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MapOptionsFragment extends PreferenceFragment {

	private static final String LOG_TAG = "MapOptionsFragment";
	
	private CheckBoxPreference hospitalPreference;
	private CheckBoxPreference firePreference;
	private CheckBoxPreference policePreference;
	private CheckBoxPreference offenderPreference;
	private ListPreference crimePreference;
	/**
	 * Loaded once in onCreate, then used by every task as both the toast text and the fallback log
	 * message.
	 */
	private String mSeverFailMessage;

	/**
	 * initUI finds the preferences by these keys and onCreate writes SharedPreferences under them,
	 * so they must equal the keys in map_options_settings.
	 */
	public static final String PREF_HOSPITAL = "pref_map_hospital";
	public static final String PREF_FIRE = "pref_map_fire";
	public static final String PREF_POLICE = "pref_map_police";
	public static final String PREF_CRIME_TIME = "pref_map_crime";
	public static final String PREF_OFFENDER = "pref_map_offender";
	
		
	/**
	 * Set in onCreate, read by the listeners on the UI thread, and changed and saved by the tasks
	 * on background threads.
	 */
	User mUser;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initUI, because findPreference only finds preferences that have already
		// been inflated.
		addPreferencesFromResource(R.xml.map_options_settings);
		mSeverFailMessage = getString(R.string.server_fail);
		initUI();
		
		Analytics.track("settings-map");
		
		// If the user, a preference or the telephony service is null, the NullPointerException is
		// logged and every setup step after it is skipped.
		try {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
			
			mUser = UserManager.getInstance(mActivity).getUser();
			// Writes the user's values under the preference keys before the widgets are bound, so
			// the stored values match mUser. Each commit writes synchronously.
			prefs.edit().putBoolean(PREF_HOSPITAL, mUser.getMapHospital()).commit();
			prefs.edit().putBoolean(PREF_FIRE, mUser.getMapFire()).commit();
			prefs.edit().putBoolean(PREF_POLICE, mUser.getMapPolice()).commit();
			prefs.edit().putBoolean(PREF_OFFENDER, mUser.getMapSexOffenders()).commit();
			prefs.edit().putString(PREF_CRIME_TIME, mUser.getMapCrimeDuration()).commit();
			
			hospitalPreference.setChecked(mUser.getMapHospital());
			hospitalPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(final Preference preference, final Object newValue) {
					
					// A CheckBoxPreference delivers its new state as a Boolean.
					Boolean setting = (Boolean) newValue;
					
					if (setting) {
						Analytics.track("settings-change-hospital-on");
					} else {
						Analytics.track("settings-change-hospital-off");
					}
					
					// Passes the user id and then "1" or "0", so checking the box sends "1".
					// Returning true lets the checkbox change at once, before the request
					// finishes; the task reverts it if the send fails.
					new SendHospitalPreferenceChangeTask().execute(mUser.getId(), (newValue.toString().equalsIgnoreCase("true") ? "1" : "0"));
					
					return true;
				}
				
			});
			firePreference.setChecked(mUser.getMapFire());
			firePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(final Preference preference, final Object newValue) {
					
					Boolean setting = (Boolean) newValue;
					
					if (setting) {
						Analytics.track("settings-change-fire-on");
					} else {
						Analytics.track("settings-change-fire-off");
					}
					
					new SendFirePreferenceChangeTask().execute(mUser.getId(), (newValue.toString().equalsIgnoreCase("true") ? "1" : "0"));
					
					return true;
				}
				
			});
			policePreference.setChecked(mUser.getMapPolice());
			policePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(final Preference preference, final Object newValue) {
					
					Boolean setting = (Boolean) newValue;
					
					if (setting) {
						Analytics.track("settings-change-police-on");
					} else {
						Analytics.track("settings-change-police-off");
					}
					
					new SendPolicePreferenceChangeTask().execute(mUser.getId(), (newValue.toString().equalsIgnoreCase("true") ? "1" : "0"));
					
					return true;
				}
				
			});
			
			PreferenceCategory crimeCategory = (PreferenceCategory) findPreference("crime_offenders_category");
			TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			// Example: an empty ISO code keeps the offender option. "us" keeps it only when the
			// feature is not supported. Any other code, such as "gb", removes it.
			String countryCode = tm.getNetworkCountryIso();
			boolean remove = !TextUtils.isEmpty(countryCode)
					&& (!countryCode.equalsIgnoreCase(Locale.US.getCountry()) || FeatureSupportUtils
							.isFeatureSupported());

			if (remove) {
				// Once removed, the offender checkbox gets no listener, so it never starts a
				// SendOffenderPreferenceChangeTask.
				crimeCategory.removePreference(offenderPreference);
			} else {
				offenderPreference.setChecked(mUser.getMapSexOffenders());
				offenderPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(final Preference preference, final Object newValue) {
						
						Boolean setting = (Boolean) newValue;
						
						if (setting) {
							Analytics.track("settings-change-offender-on");
						} else {
							Analytics.track("settings-change-offender-off");
						}
						
						new SendOffenderPreferenceChangeTask().execute(mUser.getId(),
								(newValue.toString().equalsIgnoreCase("true") ? "1" : "0"));

						return true;
					}

				});
			}
			
			// Captured once at creation, so it holds the duration from when the screen opened, not
			// the latest choice.
			final String mapCrimeDuration = mUser.getMapCrimeDuration();
			crimePreference.setValue(mapCrimeDuration);
			// The summary is built from the crime on/off flag together with the duration code.
			crimePreference.setSummary(getDurationText(mUser.getMapCrime(),
					mapCrimeDuration));

			crimePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(final Preference preference, final Object newValue) {
					// The value is a duration code. "o" is sent as crime off, and any other code,
					// such as "a" or "1w", is sent as crime on.
					String value = ((String) newValue);
					
					new SendCrimePreferenceChangeTask().execute(mUser.getId(), value, mapCrimeDuration);
					
					if (value.equalsIgnoreCase("o")) {
						Analytics.track("settings-map-crime-off");
					} else if (value.equalsIgnoreCase("a")) {
						Analytics.track("settings-map-crime-auto");
					} else if (value.equalsIgnoreCase("1w")) {
						Analytics.track("settings-map-crime-1week");
					} else if (value.equalsIgnoreCase("2w")) {
						Analytics.track("settings-map-crime-2weeks");
					} else if (value.equalsIgnoreCase("1m")) {
						Analytics.track("settings-map-crime-1month");
					} else if (value.equalsIgnoreCase("3m")) {
						Analytics.track("settings-map-crime-3months");
					} else if (value.equalsIgnoreCase("6m")) {
						Analytics.track("settings-map-crime-6months");
					} else if (value.equalsIgnoreCase("1y")) {
						Analytics.track("settings-map-crime-1year");
					}

					return true;
				}
			});
		} catch (NullPointerException e) {
			Logger.debug(LOG_TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * Returns the crime_on text followed by the text for the duration code, or only crime_off when
	 * showing is false. An unknown code adds nothing after crime_on. A null duration throws when
	 * showing is true. Example: (true, "1m") gives crime_on plus crime_1month.
	 */
	private String getDurationText(final boolean showing, final String duration) {
		final StringBuffer strDuration = new StringBuffer();
		if (showing) {
			strDuration.append(getString(R.string.crime_on));

			if (duration.equalsIgnoreCase("a")) {
				strDuration.append(getString(R.string.crime_auto));
			} else if (duration.equalsIgnoreCase("1w")) {
				strDuration.append(getString(R.string.crime_1week));
			} else if (duration.equalsIgnoreCase("2w")) {
				strDuration.append(getString(R.string.crime_2weeks));
			} else if (duration.equalsIgnoreCase("1m")) {
				strDuration.append(getString(R.string.crime_1month));
			} else if (duration.equalsIgnoreCase("3m")) {
				strDuration.append(getString(R.string.crime_3months));
			} else if (duration.equalsIgnoreCase("6m")) {
				strDuration.append(getString(R.string.crime_6months));
			} else if (duration.equalsIgnoreCase("1y")) {
				strDuration.append(getString(R.string.crime_1year));
			}

		} else {
			strDuration.append(getString(R.string.crime_off));
		}
		return strDuration.toString();
	}

	/**
	 * The casts require the XML to declare these keys with the matching preference types, or they
	 * throw ClassCastException.
	 */
	private void initUI() {
		hospitalPreference = (CheckBoxPreference) findPreference(PREF_HOSPITAL);
		firePreference = (CheckBoxPreference) findPreference(PREF_FIRE);
		policePreference = (CheckBoxPreference) findPreference(PREF_POLICE);
		offenderPreference = (CheckBoxPreference) findPreference(PREF_OFFENDER);
		crimePreference = (ListPreference) findPreference(PREF_CRIME_TIME);
		

	}

	@Override
	public void onResume() {
		super.onResume();
		    
		// Runs on every resume, so the title comes back when returning from another screen.
		mActivity.getSupportActionBar().setTitle(getString(R.string.map_options));
		
	}

	@Override
	protected void invalidateData(final Intent intent) {
		
	}

	@Override
	protected String[] getActionListenerList() {
		return null;
	}
	
	/**
	 * Expects params as {user id, "1" or "0"}; only params[1] is read.
	 */
	class SendHospitalPreferenceChangeTask extends AsyncTask<String, Void, Exception> {

		@Override
		protected Exception doInBackground(final String... params) {
			
			final String value = params[1];
			
			// Setup parameters
			final Map<String, String> params2 = new HashMap<String, String>();
			// The server field name differs for each task; the rest of the flow is the same in all
			// four checkbox tasks.
			params2.put("settings[hospital]", value);
			try {
				// Do request
				new ChangePasswordRequest(mActivity).send(params2);
				mUser.setMapHospital((value == "1" ? true : false));
				// Saving is reached only after the send returns without throwing. On failure mUser
				// keeps its old value, which onPostExecute uses to revert the checkbox.
				getUserManager().saveUser(mUser);
			} catch (final Exception e) {
				Logger.error(LOG_TAG, "Could not save show hospital map option", e);
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Exception result) {
			// On failure the checkbox goes back to the stored value and the user is told.
			if (result != null) {
				// An empty exception message only adds the server-fail text to the log; the toast
				// below is still shown.
				if (TextUtils.isEmpty(result.getMessage())) {
					Logger.debug(LOG_TAG, mSeverFailMessage);
				}
				// The task can finish after the fragment has left the screen; isAdded() stops it
				// from touching preferences or the activity then.
				if (isAdded()) {
					hospitalPreference.setChecked(mUser.getMapHospital());
					Toast.makeText(mActivity, mSeverFailMessage, Toast.LENGTH_SHORT).show();
				}
			}			
		}

	}
	
	/**
	 * Same flow as the hospital task, but for the "settings[fire]" field and the fire flag of
	 * mUser.
	 */
	class SendFirePreferenceChangeTask extends AsyncTask<String, Void, Exception> {

		@Override
		protected Exception doInBackground(final String... params) {
			
			final String value = params[1];
			
			// Setup parameters
			final Map<String, String> params2 = new HashMap<String, String>();
			params2.put("settings[fire]", value);
			try {
				// Do request
				new ChangePasswordRequest(mActivity).send(params2);
				mUser.setMapFire((value == "1" ? true : false));
				getUserManager().saveUser(mUser);
			} catch (final Exception e) {
				Logger.error(LOG_TAG, "Could not save show fire map option", e);
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Exception result) {
			if (result != null) {
				if (TextUtils.isEmpty(result.getMessage())) {
					Logger.debug(LOG_TAG, mSeverFailMessage);
				}
				if (isAdded()) {
					firePreference.setChecked(mUser.getMapFire());
					Toast.makeText(mActivity, mSeverFailMessage, Toast.LENGTH_SHORT).show();
				}
			}			
		}

	}
	
	/**
	 * Same flow as the hospital task, but for the "settings[police]" field and the police flag of
	 * mUser.
	 */
	class SendPolicePreferenceChangeTask extends AsyncTask<String, Void, Exception> {

		@Override
		protected Exception doInBackground(final String... params) {
			
			final String value = params[1];
			
			// Setup parameters
			final Map<String, String> params2 = new HashMap<String, String>();
			params2.put("settings[police]", value);
			try {
				// Do request
				new ChangePasswordRequest(mActivity).send(params2);
				mUser.setMapPolice((value == "1" ? true : false));
				getUserManager().saveUser(mUser);
			} catch (final Exception e) {
				Logger.error(LOG_TAG, "Could not save show police map option", e);
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Exception result) {
			if (result != null) {
				if (TextUtils.isEmpty(result.getMessage())) {
					Logger.debug(LOG_TAG, mSeverFailMessage);
				}
				if (isAdded()) {
					policePreference.setChecked(mUser.getMapPolice());
					Toast.makeText(mActivity, mSeverFailMessage, Toast.LENGTH_SHORT).show();
				}
			}			
		}

	}
	
	/**
	 * Same flow as the hospital task, but for the "settings[sexOffenders]" field and the offender
	 * flag of mUser.
	 */
	class SendOffenderPreferenceChangeTask extends AsyncTask<String, Void, Exception> {

		@Override
		protected Exception doInBackground(final String... params) {
			
			final String value = params[1];
			
			// Setup parameters
			final Map<String, String> params2 = new HashMap<String, String>();
			params2.put("settings[sexOffenders]", value);
			try {
				// Do request
				new ChangePasswordRequest(mActivity).send(params2);
				mUser.setMapSexOffenders((value == "1" ? true : false));
				getUserManager().saveUser(mUser);
			} catch (final Exception e) {
				Logger.error(LOG_TAG, "Could not save show offender map option", e);
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Exception result) {
			if (result != null) {
				if (TextUtils.isEmpty(result.getMessage())) {
					Logger.debug(LOG_TAG, mSeverFailMessage);
				}
				if (isAdded()) {
					offenderPreference.setChecked(mUser.getMapSexOffenders());
					Toast.makeText(mActivity, mSeverFailMessage, Toast.LENGTH_SHORT).show();
				}
			}			
		}

	}
	
	/**
	 * Expects params as {user id, new duration code, duration at creation}; only params[1] is
	 * read.
	 */
	class SendCrimePreferenceChangeTask extends AsyncTask<String, Void, Exception> {

		@Override
		protected Exception doInBackground(final String... params) {

			final String value = params[1];
			
			// Setup parameters
			final Map<String, String> params2 = new HashMap<String, String>();
			
			params2.put("settings[crimeDuration]", value);
			
			// Sends the code plus a derived on/off flag. Example: "3m" sends crimeDuration "3m"
			// and crime "1", while "o" sends crime "0".
			if (value.equalsIgnoreCase("o")) {
				params2.put("settings[crime]", "0");
			} else {
				params2.put("settings[crime]", "1");
			}
			
			try {
				// Do request
				new ChangePasswordRequest(mActivity).send(params2);
				mUser.setMapCrime((value.equals("o") ? false : true));
				mUser.setMapCrimeDuration(value);
				getUserManager().saveUser(mUser);
			} catch (final Exception e) {
				Logger.error(LOG_TAG, "Could not save show crime map option", e);
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Exception error) {
			
			if (error != null) {
				if (TextUtils.isEmpty(error.getMessage())) {
					Logger.debug(LOG_TAG, mSeverFailMessage);
				}
				if (isAdded()) {
					// Both the selected value and the summary go back to what mUser still holds,
					// because it is updated only after a successful send.
					crimePreference.setValue(mUser.getMapCrimeDuration());
					crimePreference.setSummary(getDurationText(mUser.getMapCrime(), mUser.getMapCrimeDuration()));
					Toast.makeText(mActivity, mSeverFailMessage, Toast.LENGTH_SHORT).show();
				}
			}  else {
				if (isAdded()) {
					// On success the summary is rebuilt from the value the ListPreference stored
					// when the change was accepted. Example: "6m" gives crime_on plus
					// crime_6months, and "o" gives crime_off.
					final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
					final String duration = prefs.getString(PREF_CRIME_TIME, "");
					crimePreference.setSummary(getDurationText(!duration
							.equalsIgnoreCase("o"), duration));
				}
			}			
		}
	}
	
}
