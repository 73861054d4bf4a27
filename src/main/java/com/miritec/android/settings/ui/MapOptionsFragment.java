/*
 * Shows map overlay toggles for hospitals, fire and police stations, offenders and a crime time
 * window, keeps them in step with the current user object, and posts each change to the server in
 * a background task. onCreate loads the preference XML, binds the widgets through initUI, copies
 * the user's values into the default shared preferences, and attaches one change listener per
 * control. Each listener logs a metrics event and starts a task that sends one settings field;
 * when the post succeeds, the task writes the value onto the shared mUser and stores it through
 * the user manager. When the post fails, onPostExecute resets the control from mUser and shows a
 * toast, so mUser holds the last state the server accepted.
 */
package com.miritec.android.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.FamilyMemberEditor;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.shared.base.PreferenceFragment;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.L360Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Handles all the work for dealing with the controls for life support points
 */
public class MapOptionsFragment extends PreferenceFragment {

    /**
     * Key of the in-app goodies checkbox; its value is kept in a separate private preferences
     * file, not in the default shared preferences used by the map keys below.
     */
    public static final String IN_APP_GOODIES_KEY = "pref_in_app_goodies";

    /**
     * These keys are used by initUI to find the widgets and by onCreate to write the default
     * shared preferences, so they must match the keys in the map options preference XML.
     */
    public static final String PREF_HOSPITAL = "pref_map_hospital";
    public static final String PREF_FIRE = "pref_map_fire";
    public static final String PREF_POLICE = "pref_map_police";
    public static final String PREF_OFFENDER = "pref_map_offender";
    public static final String PREF_CRIME_TIME = "pref_map_crime";
    private static final String LOG_TAG = "MapOptionsFragment";
    /**
     * Generic failure text, loaded once in onCreate, shown as a toast and logged whenever a send
     * task returns an exception.
     */
    private String mSeverFailMessage;
    /**
     * Widget fields are bound by initUI and stay null until onCreate runs it; the offender field
     * keeps its reference even after that preference is removed from the screen.
     */
    private CheckBoxPreference hospitalPreference;
    private CheckBoxPreference firePreference;
    private CheckBoxPreference policePreference;
    private CheckBoxPreference offenderPreference;
    private ListPreference crimePreference;
    /**
     * Shared by every listener and send task: doInBackground mutates it on a worker thread after a
     * successful post, and onPostExecute reads it to revert a control after a failure.
     */
    private User mUser; // User holding the values that we can change

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.map_options_settings);

        mSeverFailMessage = getString(R.string.server_fail);

        // Must run after addPreferencesFromResource, because findPreference only finds preferences
        // that have already been inflated.
        initUI();

        // Everything up to the catch depends on mUser and the widgets; a NullPointerException
        // anywhere stops the remaining setup, leaving later listeners unattached and only a log
        // entry behind.
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
            // we get the user object and then reset the values, to make sure we get updated values
            mUser = UserManager.getInstance(mActivity).getUser2();
            // The widgets may have persisted older values locally, so the user's values are
            // written over them before the widgets are set up.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(PREF_HOSPITAL, mUser.getMapHospital());
            editor.putBoolean(PREF_FIRE, mUser.getMapFire());
            editor.putBoolean(PREF_POLICE, mUser.getMapPolice());
            editor.putBoolean(PREF_OFFENDER, mUser.getMapSexOffenders());
            editor.putString(PREF_CRIME_TIME, mUser.getMapCrimeDuration());
            editor.apply();

            //Hospitals
            hospitalPreference.setChecked(mUser.getMapHospital());
            hospitalPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean checked = (Boolean) newValue;
                    if (checked) {
                        Metrics.logEvent("settings-change-hospital-on");
                    } else {
                        Metrics.logEvent("settings-change-hospital-off");
                    }
                    // The flag goes to the task as "1" or "0"; returning true lets the checkbox
                    // keep and persist the new state at once, before the server answers, and a
                    // failed task flips it back.
                    new SendHospitalPreferenceChangeTask().execute(mUser.getId(), checked ? "1" : "0");
                    return true;
                }
            });

            //Fire Stations
            firePreference.setChecked(mUser.getMapFire());
            // Same flow as the hospital toggle, but the task posts the fire setting.
            firePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean checked = (Boolean) newValue;
                    if (checked) {
                        Metrics.logEvent("settings-change-fire-on");
                    } else {
                        Metrics.logEvent("settings-change-fire-off");
                    }
                    new SendFirePreferenceChangeTask().execute(mUser.getId(), checked ? "1" : "0");
                    return true; //So Preferences will change
                }
            });

            //Police Stations
            policePreference.setChecked(mUser.getMapPolice());
            // Same flow as the hospital toggle, but the task posts the police setting.
            policePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean checked = (Boolean) newValue;
                    if (checked) {
                        Metrics.logEvent("settings-change-police-on");
                    } else {
                        Metrics.logEvent("settings-change-police-off");
                    }
                    new SendPolicePreferenceChangeTask().execute(mUser.getId(), checked ? "1" : "0");
                    return true; //So Preferences will change
                }
            });

            // crime/offenders
            PreferenceCategory crimeCategory = (PreferenceCategory) findPreference("crime_offenders_category");

            // check if user is not in US - if not remove offender option
            TelephonyManager manager =
                    (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            // Country of the registered mobile network; it can be empty, for example when no
            // network is registered.
            String networkCountryIso = manager.getNetworkCountryIso();
            boolean removeOffenderPreference = false;
            // An empty ISO keeps the offender option, so only a known non-US network removes it;
            // for example "us" matches "US" ignoring case and keeps it, while "ca" removes it.
            if (!TextUtils.isEmpty(networkCountryIso)) {
                Locale currentLocale = Locale.US;
                String usCountryCode = currentLocale.getCountry();
                if (!networkCountryIso.equalsIgnoreCase(usCountryCode)) {
                    removeOffenderPreference = true;
                }
            }

            // remove if necessary
            if (removeOffenderPreference) {
                // After removal no listener is attached, so the offender preference never starts a
                // send task on this screen.
                crimeCategory.removePreference(offenderPreference);
            } else {
                offenderPreference.setChecked(mUser.getMapSexOffenders());
                offenderPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        Boolean checked = (Boolean) newValue;
                        if (checked) {
                            Metrics.logEvent("settings-change-offender-on");
                        } else {
                            Metrics.logEvent("settings-change-offender-off");
                        }
                        new SendOffenderPreferenceChangeTask().execute(mUser.getId(), checked ? "1" : "0");
                        return true; //So Preferences will change
                    }
                });
            }

            // Read once here; the listener below sends this original value to the task together
            // with the newly chosen code.
            final String duration = mUser.getMapCrimeDuration();
            crimePreference.setValue(duration);
            // For example, a user with crime shown and duration "2w" gets the crime_on text
            // followed by the crime_2weeks text as the summary.
            String summary = getDurationText(mUser.getMapCrime(), duration);
            crimePreference.setSummary(summary);
            crimePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String length = (String) newValue;
                    // The task is started before the metrics branch; codes are "o" for off, "a"
                    // for auto, then week, month and year spans, and any other code is still sent
                    // but logs no event.
                    new SendCrimePreferenceChangeTask().execute(mUser.getId(), length, duration);

                    if (length.equalsIgnoreCase("o")) {
                        Metrics.logEvent("settings-map-crime-off");
                    } else if (length.equalsIgnoreCase("a")) {
                        Metrics.logEvent("settings-map-crime-auto");
                    } else if (length.equalsIgnoreCase("1w")) {
                        Metrics.logEvent("settings-map-crime-1week");
                    } else if (length.equalsIgnoreCase("2w")) {
                        Metrics.logEvent("settings-map-crime-2weeks");
                    } else if (length.equalsIgnoreCase("1m")) {
                        Metrics.logEvent("settings-map-crime-1month");
                    } else if (length.equalsIgnoreCase("3m")) {
                        Metrics.logEvent("settings-map-crime-3months");
                    } else if (length.equalsIgnoreCase("6m")) {
                        Metrics.logEvent("settings-map-crime-6months");
                    } else if (length.equalsIgnoreCase("1y")) {
                        Metrics.logEvent("settings-map-crime-1year");
                    }

                    return true;
                }
            });

            CheckBoxPreference hatsAndConfettiPreference = (CheckBoxPreference) findPreference(IN_APP_GOODIES_KEY);
            // The checkbox stays when either the "hats" or the "confetti" feature is enabled for
            // the active circle; it is removed only when both are off.
            if (!Features.isEnabledForActiveCircle(mActivity, "hats") && !Features.isEnabledForActiveCircle(mActivity, "confetti")) {
                getPreferenceScreen().removePreference(hatsAndConfettiPreference);
            } else {
                final SharedPreferences prefs = mActivity.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE);
                // An unset value defaults to true, so the option starts checked.
                hatsAndConfettiPreference.setChecked(prefs.getBoolean(IN_APP_GOODIES_KEY, true));
                hatsAndConfettiPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                        final boolean booleanValue = (Boolean) newValue;
                        // Stored locally only; unlike the map toggles, this change is never posted
                        // to the server.
                        prefs.edit().putBoolean(IN_APP_GOODIES_KEY, booleanValue).apply();
                        return true;
                    }
                });
            }

        } catch (NullPointerException ex) {
            // Only the message is logged; the stack trace and the point of failure are lost.
            L360Log.logError(LOG_TAG, ex.getLocalizedMessage());
        }
    }

    /**
     * Builds the summary by appending the crime_on text and then the text for the duration code; a
     * code with no branch, such as "o", adds nothing after crime_on. When showCrime is false only
     * the crime_off text is used and duration is not read, but when it is true duration must be
     * non-null. For example (true, "1m") gives crime_on plus crime_1month, and (false, "1m") gives
     * crime_off.
     */
    private String getDurationText(boolean showCrime, String duration) {
        StringBuffer buffer = new StringBuffer();
        if (showCrime) {
            buffer.append(getString(R.string.crime_on));
            if (duration.equalsIgnoreCase("a")) {
                buffer.append(getString(R.string.crime_auto));
            } else if (duration.equalsIgnoreCase("1w")) {
                buffer.append(getString(R.string.crime_1week));
            } else if (duration.equalsIgnoreCase("2w")) {
                buffer.append(getString(R.string.crime_2weeks));
            } else if (duration.equalsIgnoreCase("1m")) {
                buffer.append(getString(R.string.crime_1month));
            } else if (duration.equalsIgnoreCase("3m")) {
                buffer.append(getString(R.string.crime_3months));
            } else if (duration.equalsIgnoreCase("6m")) {
                buffer.append(getString(R.string.crime_6months));
            } else if (duration.equalsIgnoreCase("1y")) {
                buffer.append(getString(R.string.crime_1year));
            }
        } else {

            buffer.append(getString(R.string.crime_off));
        }
        return buffer.toString();
    }

    /**
     * Called before the try block in onCreate, so a failing cast here is not caught there; a key
     * missing from the XML leaves its field null.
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
        // Set in onResume rather than onCreate, so the title is applied again each time the
        // fragment returns to the foreground.
        mActivity.getSupportActionBar().setTitle(getString(R.string.map_options));
    }

    @Override
    protected String[] getActionListenerList() {
        return null;
    }

    @Override
    protected void invalidateData(Intent intent) {
    }

    /**
     * Helper class for posting a settings change to server.
     */
    private class SendHospitalPreferenceChangeTask extends AsyncTask<String, Void, Exception> {

        /**
         * Runs on a worker thread: posts settings[hospital] with the flag from params[1], then
         * updates mUser and stores it through the user manager only if the post did not throw. The
         * returned exception reaches onPostExecute, and null means success.
         */
        @Override
        protected Exception doInBackground(String... params) {
            String showHospitals = params[1];

            Map<String, String> map = new HashMap<String, String>();
            map.put("settings[hospital]", showHospitals);
            FamilyMemberEditor memberEditor;

            try {
                memberEditor = new FamilyMemberEditor(mActivity);
                memberEditor.updateMember(map);
                mUser.setMapHospital(showHospitals == "1" ? true : false);
                getUserManager().setUser(mUser);
            } catch (Exception ex) {
                L360Log.logError(LOG_TAG, "Could not save show hospital map option", ex);
                return ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Exception ex) {
            // mUser still holds the old value here, because the update in doInBackground is
            // skipped when updateMember throws, so setting the checkbox from it undoes the user's
            // tap.
            if (ex != null) {
                // The detailed error was already logged in doInBackground; this adds the generic
                // message only when the exception carries no message of its own.
                if (TextUtils.isEmpty(ex.getMessage()))
                    L360Log.logError(LOG_TAG, mSeverFailMessage);
                // isAdded keeps the task from touching the widget or showing a toast after the
                // fragment has been detached while the post was running.
                if (isAdded()) {
                    hospitalPreference.setChecked(mUser.getMapHospital());
                    Toast.makeText(mActivity, mSeverFailMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Helper class for posting a settings change to server.
     */
    private class SendFirePreferenceChangeTask extends AsyncTask<String, Void, Exception> {

        /**
         * Same flow as the hospital task, posting settings[fire] and updating the fire flag on
         * mUser.
         */
        @Override
        protected Exception doInBackground(String... params) {
            String showFire = params[1];

            Map<String, String> map = new HashMap<String, String>();
            map.put("settings[fire]", showFire);
            FamilyMemberEditor memberEditor;

            try {
                memberEditor = new FamilyMemberEditor(mActivity);
                memberEditor.updateMember(map);
                mUser.setMapFire(showFire == "1" ? true : false);
                getUserManager().setUser(mUser);

            } catch (Exception ex) {
                L360Log.logError(LOG_TAG, "Could not save show fire map option", ex);
                return ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Exception ex) {
            // On failure, restores the fire checkbox from mUser, which kept its old value, and
            // shows the failure toast if still attached.
            if (ex != null) {
                if (TextUtils.isEmpty(ex.getMessage()))
                    L360Log.logError(LOG_TAG, mSeverFailMessage);
                if (isAdded()) {
                    firePreference.setChecked(mUser.getMapFire());
                    Toast.makeText(mActivity, mSeverFailMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Helper class for posting a settings change to server.
     */
    private class SendPolicePreferenceChangeTask extends AsyncTask<String, Void, Exception> {

        /**
         * Same flow as the hospital task, posting settings[police] and updating the police flag on
         * mUser.
         */
        @Override
        protected Exception doInBackground(String... params) {
            String showPolice = params[1];

            Map<String, String> map = new HashMap<String, String>();
            map.put("settings[police]", showPolice);
            FamilyMemberEditor memberEditor;

            try {
                memberEditor = new FamilyMemberEditor(mActivity);
                memberEditor.updateMember(map);
                mUser.setMapPolice(showPolice == "1" ? true : false);
                getUserManager().setUser(mUser);

            } catch (Exception ex) {
                L360Log.logError(LOG_TAG, "Could not save show police map option", ex);
                return ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Exception ex) {
            // On failure, restores the police checkbox from mUser and shows the failure toast if
            // still attached.
            if (ex != null) {
                if (TextUtils.isEmpty(ex.getMessage()))
                    L360Log.logError(LOG_TAG, mSeverFailMessage);
                if (isAdded()) {
                    policePreference.setChecked(mUser.getMapPolice());
                    Toast.makeText(mActivity, mSeverFailMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Helper class for posting a settings change to server.
     */
    private class SendOffenderPreferenceChangeTask extends AsyncTask<String, Void, Exception> {

        /**
         * Same flow as the hospital task, posting settings[sexOffenders] and updating the offender
         * flag on mUser.
         */
        @Override
        protected Exception doInBackground(String... params) {
            String showOffenders = params[1];

            Map<String, String> map = new HashMap<String, String>();
            map.put("settings[sexOffenders]", showOffenders);
            FamilyMemberEditor memberEditor;

            try {
                memberEditor = new FamilyMemberEditor(mActivity);
                memberEditor.updateMember(map);
                mUser.setMapSexOffenders(showOffenders == "1" ? true : false);
                getUserManager().setUser(mUser);
            } catch (Exception ex) {
                L360Log.logError(LOG_TAG, "Could not save show offender map option", ex);
                return ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Exception ex) {
            // On failure, restores the offender checkbox from mUser and shows the failure toast if
            // still attached.
            if (ex != null) {
                if (TextUtils.isEmpty(ex.getMessage()))
                    L360Log.logError(LOG_TAG, mSeverFailMessage);
                if (isAdded()) {
                    offenderPreference.setChecked(mUser.getMapSexOffenders());
                    Toast.makeText(mActivity, mSeverFailMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Helper class for posting a settings change to server.
     */
    private class SendCrimePreferenceChangeTask extends AsyncTask<String, Void, Exception> {

        /**
         * Sends the duration code together with a derived on/off flag: "o" sends settings[crime]=0
         * and any other code sends 1. For example "3m" sends crimeDuration=3m and crime=1. On
         * success both fields on mUser are updated before it is stored.
         */
        @Override
        protected Exception doInBackground(String... params) {
            String duration = params[1];

            Map<String, String> map = new HashMap<String, String>();
            map.put("settings[crimeDuration]", duration);
            if (duration.equalsIgnoreCase("o"))
                map.put("settings[crime]", "0");
            else
                map.put("settings[crime]", "1");
            FamilyMemberEditor memberEditor;

            try {
                memberEditor = new FamilyMemberEditor(mActivity);
                memberEditor.updateMember(map);

                mUser.setMapCrime(!duration.equals("o"));
                mUser.setMapCrimeDuration(duration);
                getUserManager().setUser(mUser);

            } catch (Exception ex) {
                L360Log.logError(LOG_TAG, "Could not save show crime map option", ex);
                return ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Exception ex) {
            // On failure both the list value and its summary are restored from mUser, since the
            // list has already accepted the new choice.
            if (ex != null) {
                if (TextUtils.isEmpty(ex.getMessage()))
                    L360Log.logError(LOG_TAG, mSeverFailMessage);
                if (isAdded()) {
                    crimePreference.setValue(mUser.getMapCrimeDuration());
                    crimePreference.setSummary(getDurationText(mUser.getMapCrime(), mUser.getMapCrimeDuration()));
                    Toast.makeText(mActivity, mSeverFailMessage, Toast.LENGTH_SHORT).show();
                }
            } else if (isAdded()) {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
                final String duration = preferences.getString(PREF_CRIME_TIME, "");
                // For example "1y" gives the crime_on text followed by crime_1year, and "o" gives
                // the crime_off text.
                String summary = getDurationText(!duration.equalsIgnoreCase("o"), duration);
                crimePreference.setSummary(summary);
            }
        }
    }
}
