/*
 * Keeps one shared set of feature flags, where each feature id maps circle ids, or a "user"
 * fallback, to an integer variant. Flags come from JSON passed to initialize, from a JSON copy
 * cached in shared preferences, or from an authenticated GET run on an AsyncTask. fromJson
 * rebuilds the map, caches the JSON with a timestamp and broadcasts an intent limited to this
 * package. Every query goes through getFlag, which first checks the debug overrides and then the
 * parsed map; negative results are error codes, and ERROR_FEATURE_FLAGS_NOT_INITIALIZED can start
 * a forced refresh. update limits network fetches to one per six hours unless forced, and
 * mUpdateInProgress blocks overlapping fetches until onPostExecute clears it.
 */
package com.miritec.android.models.gson;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.miritec.android.communication.http.HttpClient;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.utils.HttpStatus;
import com.miritec.android.utils.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Features - Singleton, handling feature flags
 */
public class Features {

    /**
     * Shared by every log call here, including those in the nested Feature class and the update
     * task.
     */
    private static final String LOG_TAG = "Features";
    /**
     * Volatile because getInstance reads it outside the lock for double-checked locking;
     * initialize replaces it while holding the same class lock.
     */
    private static volatile Features sInstance;

    /**
     * Holds the application context taken in the constructor, not the caller's context, so the
     * singleton does not keep an Activity alive.
     */
    private Context mContext;
    /**
     * Keys are the top-level feature ids of the experiments JSON. The map is null until fromJson
     * runs and again after clear(); getFlag reports that null state as
     * ERROR_FEATURE_FLAGS_NOT_INITIALIZED.
     */
    private HashMap<String, Feature> mFeatureMap;

    // Prevent spamming the API
    private boolean mUpdateInProgress;

    // Preference for storing Features
    private static final String FILENAME_FEATURE_FLAGS = "com.miritec.android.FeaturesFlags";
    /**
     * Holds the full JSON string of the last parsed flags, stored in FILENAME_FEATURE_FLAGS and
     * read back by the constructor as a cache.
     */
    private static final String PREF_FEATURE_FLAGS_KEY_JSON = "pref_feature_flags_json";
    /**
     * Millisecond time of the last fromJson run; update compares it with API_CHECK_INTERVAL, which
     * is 60000 * 60 * 6 = 21,600,000 ms.
     */
    private static final String PREF_LAST_UPDATED = "pref_last_updated";

    /*
    These are the interval in between checks to the Experiments API.
     */
    private static final long API_CHECK_INTERVAL = 60000 * 60 * 6;   // 6 hours

    /*
    These flags are for the Feature enumerated in Feature Map.
    They are used to signal to the client what the desired experience is
     */
    public static final int ERROR_FEATURE_FLAGS_NOT_INITIALIZED = -1;
    /**
     * All error codes are below zero, so callers check value < 0 to detect them, and isEnabled's
     * value > 0 treats them as disabled.
     */
    public static final int ERROR_FEATURE_NOT_INITIALIZED = -2;
    /**
     * Returned by Feature.getFlag when the feature has neither an entry for the circle nor a
     * "user" entry.
     */
    public static final int ERROR_NO_CIRCLE_ID_IN_FEATURE = -3;

    /**
     * Default returned by getExperimentPref when no debug override has been stored for a feature.
     */
    public static final int FLAG_FEATURE_DEFAULT_DISABLED = 0;
    /**
     * Activity detection and fast nudges count as enabled only when the flag equals exactly 1; any
     * other variant reads as off.
     */
    private static final int FLAG_FEATURE_ACTIVITY_DETECTION_ENABLED = 1;
    private static final int FLAG_FEATURE_FAST_NUDGES_ENABLED = 1;
    /**
     * The custom invite flags are distinct powers of two, so they can be ORed together: messenger
     * | WhatsApp = 1 | 4 = 5. The debug choices 0..7 for FEATURE_ID_FUE_CUSTOM_INVITE_MENU cover
     * every combination of the three bits.
     */
    public static final int FLAG_BIT_CUSTOM_INVITE_FB_MESSENGER = 1;
    public static final int FLAG_BIT_CUSTOM_INVITE_LINE = 1 << 1;
    public static final int FLAG_BIT_CUSTOM_INVITE_WHATSAPP = 1 << 2;
    /**
     * Codes 1 to 9 map to 5, 10, 20, 25, 30, 35, 40, 45 and 50 minutes in getLocationUpdateFreq;
     * any other code gives the 15-minute default.
     */
    private static final int FLAG_LOCATION_UPDATE_FREQUENCY_FIVE_MINUTE_FLAG = 1;
    private static final int FLAG_LOCATION_UPDATE_FREQUENCY_TEN_MINUTE_FLAG = 2;
    private static final int FLAG_LOCATION_UPDATE_FREQUENCY_TWENTY_MINUTE_FLAG = 3;
    private static final int FLAG_LOCATION_UPDATE_FREQUENCY_TWENTY_FIVE_MINUTE_FLAG = 4;
    private static final int FLAG_LOCATION_UPDATE_FREQUENCY_THIRTY_MINUTE_FLAG = 5;
    private static final int FLAG_LOCATION_UPDATE_FREQUENCY_THIRTY_FIVE_MINUTE_FLAG = 6;
    private static final int FLAG_LOCATION_UPDATE_FREQUENCY_FORTY_MINUTE_FLAG = 7;
    private static final int FLAG_LOCATION_UPDATE_FREQUENCY_FORTY_FIVE_MINUTE_FLAG = 8;
    private static final int FLAG_LOCATION_UPDATE_FREQUENCY_FIFTY_MINUTE_FLAG = 9;
    /**
     * Variants A, B and C of the emergency contacts experiments; the matching debug overrides
     * offer 0..3, where 0 means off.
     */
    public static final int FLAG_FEATURE_EMERGENCY_CONTACTS_TEST_A = 1;
    public static final int FLAG_FEATURE_EMERGENCY_CONTACTS_TEST_B = 2;
    public static final int FLAG_FEATURE_EMERGENCY_CONTACTS_TEST_C = 3;
    /**
     * Compared against the gcmHeartbeat flag; its debug override offers 0..2.
     */
    public static final int FLAG_GCM_HEARTBEAT_ENABLED_GROUP = 1;

    /**
     * FUE questions variants; FEATURE_ID_FUE_QUESTIONS has debug choices 0..2, so variant 2 can be
     * forced.
     */
    public static final int FLAG_FEATURE_FUE_QUESTIONS_DEFAULT_VARIANT = 1;
    public static final int FLAG_FEATURE_FUE_QUESTIONS_FRIEND_LOCATOR_DEFAULT_VARIANT = 1;
    public static final int FLAG_FEATURE_FUE_QUESTIONS_V2_RECOMMENDER_VARIANT = 2;

    /**
     * Debug overrides live in a separate preferences file, so clear(), which wipes only
     * FILENAME_FEATURE_FLAGS, leaves them in place.
     */
    private static final String FILENAME_FEATURE_FLAGS_DEBUG = "com.miritec.android.FeaturesFlagsDebug";

    /**
     * Block-until-active variants 1..5 are not in numeric order here; the debug override offers
     * 0..5 so each one, or off, can be selected.
     */
    public static final int FLAG_FEATURE_BLOCK_UNTIL_ACTIVE_CONTROL = 1;
    public static final int FLAG_FEATURE_BLOCK_UNTIL_ACTIVE_WITH_IN_PERSON = 3;
    public static final int FLAG_FEATURE_BLOCK_UNTIL_ACTIVE_WITH_CONVERSATION = 4;
    public static final int FLAG_FEATURE_BLOCK_UNTIL_ACTIVE_WITH_CONVERSATION_AND_IN_PERSON = 5;
    public static final int FLAG_FEATURE_BLOCK_UNTIL_ACTIVE = 2;

    /**
     * Check-in-with-places variants 1..3; the debug override offers 0..3.
     */
    public static final int FLAG_FEATURE_CHECK_IN_WITH_PLACES_CONTROL = 1;
    public static final int FLAG_FEATURE_CHECK_IN_WITH_PLACES_MENU_TO_DRAWER = 2;
    public static final int FLAG_FEATURE_CHECK_IN_WITH_PLACES_MENU_TO_DRAWER_AND_NEW_CHECK_IN = 3;

    /*
    These constants are relevant to specific features. They appear as strings in the Features map
     */
    private static final String FEATURE_ID_ACTIVITY_DETECTION = "activityDetection";
    /**
     * Read by getLocationUpdateFlag, first for the active circle and then for each circle in turn.
     */
    private static final String FEATURE_ID_LOCATION_UPDATE_FREQUENCY = "locationUpdateFrequency";
    public static final String FEATURE_ID_IOT_EXPLORE_DEVICES = "iot_explore_devices";

    /**
     * Each feature id must match a top-level key of the experiments JSON exactly, or getFlag finds
     * no Feature and returns 0.
     */
    public static final String FEATURE_ID_BLOCK_UNTIL_ACTIVE = "block-until-active-v2";
    public static final String FEATURE_ID_CHECK_IN_WITH_PLACES = "checkin-with-pois";
    public static final String FEATURE_ID_EMERGENCY_CONTACTS_SHOW_IN_NEW_FUE = "emergency_contacts_new_fue";
    public static final String FEATURE_ID_EMERGENCY_CONTACTS_EXISTING_FUE = "emergency_contacts_existing_fue";
    public static final String FEATURE_ID_EMERGENCY_CONTACTS_PROMO_DIALOG = "emergency_contacts_promotional_dialog";
    public static final String FEATURE_ID_FAST_NUDGES = "2_nudges_A_Minute";
    public static final String FEATURE_ID_ADT = "adt";
    public static final String FEATURE_ID_ADT_LEADGEN_FORM = "adt_leadgen_type";
    public static final String FEATURE_ID_PREMIUM_UPSELL_NEW = "premium_upsell_new";
    public static final String FEATURE_ID_FUE_QUESTIONS = "fue-questions";
    public static final String FEATURE_ID_FUE_QUESTIONS_FRIEND_LOCATOR = "fue-questions-friend-locator";
    public static final String FEATURE_ID_RECOMMENDER_V2_ENABLED = "recommender-v2";
    public static final String FEATURE_ID_PREMIUM_POST_PURCHASE_NEW = "premium_post_purchase_new";
    public static final String FEATURE_ID_PREMIUM_TEST_SHIPPING = "premium_test_shipping";
    public static final String FEATURE_ID_SMS_RETRY = "smsRetry";
    public static final String FEATURE_ID_LOCAL_GEOFENCE = "localGeofence";
    public static final String FEATURE_ID_LOCATION_FILTER_SPEED_CHECK = "locationFilterSpeedCheck";
    public static final String FEATURE_ID_FUE_CUSTOM_INVITE_MENU = "fue_custom_invite_menu";
    public static final String FEATURE_ID_PREMIUM_TRACKER_EXPERIMENT = "premium_tracker_experiment";
    public static final String FEATURE_ID_NATIVE_SHARE_INVITE = "native_share_invite";
    public static final String FEATURE_ID_GCM_HEARTBEAT = "gcmHeartbeat";
    public static final String FEATURE_CONSECUTIVE_ACTION = "consecutive_action";
    public static final String FEATURE_ID_FRIEND_LOCATOR_CREATE_OWN_CIRCLE = "friend-locator-create-own-circle";


    /**
     * Like the other ids, these are looked up in mFeatureMap; both are also registered as 0/1
     * debug overrides backed by preferences.
     */
    public static final String FEATURE_QUERY_POINTS_ON_DUPLICATION = "filterQueryOnDuplication";
    public static final String FEATURE_LOCATION_BATCHING = "locationBatch";

    /**
     * Premium tracker variants A to C, with debug choices 0..3.
     */
    public static final int FLAG_FEATURE_PREMIUM_TRACKER_TEST_A = 1;
    public static final int FLAG_FEATURE_PREMIUM_TRACKER_TEST_B = 2;
    public static final int FLAG_FEATURE_PREMIUM_TRACKER_TEST_C = 3;

    /**
     * ADT lead generation uses 0 for call and 1 for form, so with isEnabled(featureId, circleId)
     * the call variant reads as disabled.
     */
    public static final int FLAG_ADT_LEADGEN_CALL = 0;
    public static final int FLAG_ADT_LEADGEN_FORM = 1;

    /**
     * Consecutive action variants; the debug override offers 0..2.
     */
    public static final int FLAG_FEATURE_CONSECUTIVE_ACTION_CONTROL = 1;
    public static final int FLAG_FEATURE_CONSECUTIVE_ACTION_AVATAR = 2;

    /*
    This is a map which are all the features that are enabled in the app. The name must be consistent with the
    experiments API. The possible values for this map are constants that are defined above. The different
    feature names are constants that are also defined above.
     */
    private static class Feature {

        /**
         * Keys are circle ids or the literal "user", and values are variant numbers taken from one
         * feature's JSON object.
         */
        public HashMap<String, Integer> mFlagsMap = new HashMap<>();

        /**
         * Builds the map from every key of the feature's object. A value that getInt cannot turn
         * into an int is logged and skipped, so one bad entry does not drop the whole feature.
         */
        public Feature(JSONObject json) {
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                int value;
                try {
                    value = json.getInt(key);
                } catch (JSONException e) {
                    Logger.error(LOG_TAG, "Error, in parsing json for a feature flag: " + e.toString());
                    continue;
                }
                mFlagsMap.put(key, value);
            }
        }

        /**
         * Looks up the circle's own entry first, then the "user" entry, otherwise returns
         * ERROR_NO_CIRCLE_ID_IN_FEATURE. For {"c1":2,"user":1}, getFlag("c1") is 2 and
         * getFlag("c9") is 1; without the "user" key, getFlag("c9") is -3.
         */
        public int getFlag(String circleId) {
            if (mFlagsMap == null) {
                Logger.error(LOG_TAG, "Feature not initialized!");
                return ERROR_FEATURE_NOT_INITIALIZED;
            }
            Integer flag = mFlagsMap.get(circleId);
            if (flag != null) {
                return flag;
            }
            flag = mFlagsMap.get("user");
            if (flag != null) {
                return flag;
            } else {
                return ERROR_NO_CIRCLE_ID_IN_FEATURE;
            }
        }

        /**
         * True when any circle or "user" entry holds the given variant, whichever circle it
         * belongs to.
         */
        public boolean hasFlag(int flag) {
            if (mFlagsMap == null) {
                return false;
            }
            for (Integer f : mFlagsMap.values()) {
                // The Integer is unboxed here, so values are compared numerically, not by
                // reference.
                if (f == flag) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            if (mFlagsMap != null) {
                return mFlagsMap.toString();
            } else {
                return "Null MapFlags";
            }
        }

    }

    //
    // Debug experiment fields
    //

    // Preference for storing Debug Features Flags
    public static final String DEBUG_FEATURE_ENABLED_PREF = "DEBUG_FEATURE_ENABLED_PREF";

    /**
     * Describes one debug override. featureValues lists the choices a debug screen can offer. If
     * useSharedPref is true, getFlag reads the stored preference on every call; otherwise it
     * returns the in-memory value.
     */
    public static class DebugFeature {
        public Integer[] featureValues;
        public boolean useSharedPref;
        public int value;

        public DebugFeature(Integer[] values, boolean useSharedPreferences) {
            featureValues = values;
            useSharedPref = useSharedPreferences;
            value = 0;
        }

        /**
         * Two-choice override: 0 (off) or 1 (on).
         */
        public DebugFeature(boolean useSharedPreferences) {
            this(new Integer[] { 0, 1}, useSharedPreferences);
        }
    }

    // Member to temporarily enable/disable debug experiments
    private boolean mDebugExperimentsEnabled;
    /**
     * Keyed by feature id. initialize hands it from the old instance to the new one, so overrides
     * survive a reload of the server flags.
     */
    public HashMap<String, DebugFeature> debugFeatureMap;

    //
    // Static Methods
    //
    public static void initialize(Context context, JSONObject json) {
        // Uses the same class lock as getInstance, so a replacement cannot interleave with lazy
        // creation.
        synchronized (Features.class) {
            // Null or empty JSON is ignored entirely, leaving the current instance, or none, as it
            // is.
            if (json != null && json.length() != 0) {
                HashMap<String, DebugFeature> debugFeatureMap = null;
                if (sInstance != null)
                    debugFeatureMap = sInstance.debugFeatureMap;

                // Code still holding the previous instance keeps reading that instance's old map;
                // only callers that come back through getInstance see the new flags.
                sInstance = new Features(context, json, debugFeatureMap);
            }
        }
    }

    /**
     * Creates the instance lazily from the cached preferences. The second null check inside the
     * lock stops two threads that both saw null from each building an instance.
     */
    public static Features getInstance(Context context) {
        if (sInstance == null)  {
            synchronized (Features.class) {
                if (sInstance == null)  {
                    sInstance = new Features(context);
                }
            }
        }
        return sInstance;
    }

    //
    // Query exposed methods
    //
    public boolean isEnabled(String featureId, String circleId) {
        // Any positive variant counts as enabled; 0 and the negative error codes count as
        // disabled. For example, a value of 2 returns true.
        int value = getFlag(featureId, circleId);
        if (value < 0) {
            Logger.info(LOG_TAG, "Error reading feature flag, reason code: " + value);
            // May start a forced update, but still returns false for this call, because the
            // refresh finishes asynchronously.
            handleError(value);
        }
        return value > 0;
    }

    /**
     * An empty active circle id makes getFlag return 0 unless a debug override applies.
     */
    public boolean isEnabledForActiveCircle(String featureId){
        CirclesManager cs = CirclesManager.getInstance(mContext);
        String activeId = cs.getActiveCircleId();
        return isEnabled(featureId, activeId);
    }

    /**
     * Matches one exact variant, e.g. true only when the block-until-active value is 4
     * (FLAG_FEATURE_BLOCK_UNTIL_ACTIVE_WITH_CONVERSATION).
     */
    public boolean isEnabled(String featureId, String circleId, int flag) {
        int value = getFlag(featureId, circleId);
        if (value < 0) {
            Logger.info(LOG_TAG, "Error reading feature flag, reason code: " + value);
            handleError(value);
        }
        return value == flag;
    }

    /**
     * Returns the raw value, including negative error codes, after logging them and passing them
     * to handleError.
     */
    public int get(String featureId, String circleId) {
        int value = getFlag(featureId, circleId);
        if (value < 0) {
            Logger.info(LOG_TAG, "Error reading feature flag, reason code: " + value);
            handleError(value);
        }
        return value;
    }

    /**
     * Retrieve this feature flag for the active circle
     */
    public int get(String featureId) {
        CirclesManager cs = CirclesManager.getInstance(mContext);
        String activeId = cs.getActiveCircleId();
        // Unlike the two-argument get, this skips logging and handleError, so
        // ERROR_FEATURE_FLAGS_NOT_INITIALIZED does not start a refresh here.
        return getFlag(featureId, activeId);
    }

    /**
     * Reads the location update frequency flags from the store.
     * @return long: Frequency in ms.
     */
    public long getLocationUpdateFreq() {
        // Example: flag 3 gives 1200000 ms (20 minutes); a flag of 0, a negative error code or a
        // value above 9 keeps 900000 ms.
        long freq = 900000; // Default to 15 Minutes
        switch (getLocationUpdateFlag()) {
            case FLAG_LOCATION_UPDATE_FREQUENCY_FIVE_MINUTE_FLAG:
                freq = 300000;
                break;
            case FLAG_LOCATION_UPDATE_FREQUENCY_TEN_MINUTE_FLAG:
                freq = 600000;
                break;
            case FLAG_LOCATION_UPDATE_FREQUENCY_TWENTY_MINUTE_FLAG:
                freq = 1200000;
                break;
            case FLAG_LOCATION_UPDATE_FREQUENCY_TWENTY_FIVE_MINUTE_FLAG:
                freq = 1500000;
                break;
            case FLAG_LOCATION_UPDATE_FREQUENCY_THIRTY_MINUTE_FLAG:
                freq = 1800000;
                break;
            case FLAG_LOCATION_UPDATE_FREQUENCY_THIRTY_FIVE_MINUTE_FLAG:
                freq = 2100000;
                break;
            case FLAG_LOCATION_UPDATE_FREQUENCY_FORTY_MINUTE_FLAG:
                freq = 2400000;
                break;
            case FLAG_LOCATION_UPDATE_FREQUENCY_FORTY_FIVE_MINUTE_FLAG:
                freq = 2700000;
                break;
            case FLAG_LOCATION_UPDATE_FREQUENCY_FIFTY_MINUTE_FLAG:
                freq = 3000000;
                break;
        }

        return freq;
    }

    /**
     * Returns true if the Activity Detection feature is enabled.
     */
    public boolean isActivityDetectionEnabled() {
        CirclesManager cs = CirclesManager.getInstance(mContext);
        // Uses the active circle only, with no scan over other circles, unlike
        // getLocationUpdateFlag.
        int flag = getFlag(FEATURE_ID_ACTIVITY_DETECTION, cs.getActiveCircleId());
        Logger.info(LOG_TAG, "isActivityDetectionEnabled, flag = " + flag);

        return flag == FLAG_FEATURE_ACTIVITY_DETECTION_ENABLED;
    }

    /**
     * Returns true if the Fast Nudges feature is enabled.
     */
    public boolean isFastNudgesEnabled() {
        CirclesManager cs = CirclesManager.getInstance(mContext);
        int flag = getFlag(FEATURE_ID_FAST_NUDGES, cs.getActiveCircleId());
        Logger.info(LOG_TAG, "isFastNudgesEnabled, flag = " + flag);
        return flag == FLAG_FEATURE_FAST_NUDGES_ENABLED;
    }

    //
    // Private methods
    //
    private void handleError(int value) {
        // Only ERROR_FEATURE_FLAGS_NOT_INITIALIZED leads to any action. update(true) skips the
        // six-hour interval check, but an update already in progress still blocks it.
        switch (value) {
            case ERROR_FEATURE_FLAGS_NOT_INITIALIZED:
                // Attempt to update the flags from the API.
                update(true);
                break;
            case ERROR_FEATURE_NOT_INITIALIZED:
                break;
            case ERROR_NO_CIRCLE_ID_IN_FEATURE:
                return;
        }
    }

    /**
     * Deserializes the json into the list of features.
     * @param featuresJson JSONObject
     */
    private void fromJson(JSONObject featuresJson) {
        // The new map replaces the old one entirely, so a feature missing from this JSON no longer
        // exists for queries.
        mFeatureMap = new HashMap<>();
        Iterator<String> iter = featuresJson.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            Logger.info(LOG_TAG, ">> " + key);
            JSONObject value;
            try {
                // A top-level value that is not a JSON object is logged and skipped.
                value = featuresJson.getJSONObject(key);
            } catch (JSONException e) {
                Logger.error(LOG_TAG, "Error! in parsing json for a feature: " + e.toString());
                continue;
            }
            Feature feature = new Feature(value);
            mFeatureMap.put(key, feature);
        }

        Logger.info(LOG_TAG, "Parsed features from json");

        // The constructor also comes through here when it loads the cache, so loading the cached
        // copy also sets PREF_LAST_UPDATED to the load time.
        long now = System.currentTimeMillis();
        SharedPreferences pref = getFeatureSharedPrefs();
        // apply() writes the JSON and the timestamp in the background.
        pref.edit().putString(PREF_FEATURE_FLAGS_KEY_JSON, featuresJson.toString()).putLong(PREF_LAST_UPDATED, now).apply();

        String packageName = mContext.getPackageName();
        // setPackage limits delivery to receivers in this app's own package.
        mContext.sendBroadcast(new Intent(packageName + ".CustomIntent.ACTION_FEATURE_FLAGS_UPDATED").setPackage(packageName));
    }

    @Override
    public String toString() {
        if (mFeatureMap != null) {
            return "Size=" + mFeatureMap.size() + " :" + mFeatureMap.toString();
        } else {
            return "Null Feature Map";
        }
    }

    /**
     * Clears out the shared pref
     */
    public void clear() {
        // Clears the cached JSON and PREF_LAST_UPDATED. A later update(false) therefore fetches
        // again, because the missing timestamp defaults to 0. Debug preferences are kept.
        Logger.info(LOG_TAG, "Clear stored Feature flags, PID: " + android.os.Process.myPid());
        getFeatureSharedPrefs().edit().clear().apply();
        if (mFeatureMap != null) {
            mFeatureMap.clear();
            // With the map null, getFlag returns ERROR_FEATURE_FLAGS_NOT_INITIALIZED for non-empty
            // circle ids; through isEnabled or get, that value starts a refresh.
            mFeatureMap = null;
        }
    }

    /**
     * So that we do not overspam the Experiments API, check if there needs to be a Fetch call to
     * the API.
     * @param override boolean: forces the checking of API even when it shouldn't be checked.
     */
    public void update(boolean override) {
        Logger.info(LOG_TAG, "Check for updates...");
        // Stops a second fetch while one is running, even when override is true.
        if (mUpdateInProgress) {
            return;
        }
        SharedPreferences pref = getFeatureSharedPrefs();
        long now = System.currentTimeMillis();
        long lastUpdate = pref.getLong(PREF_LAST_UPDATED, 0);
        // Example: with no stored timestamp, lastUpdate is 0, so now - 0 is far above 21,600,000
        // ms and a fetch starts.
        if (override || (now - lastUpdate) > API_CHECK_INTERVAL) {
            // Set before the task starts; only onPostExecute resets it.
            mUpdateInProgress = true;
            Logger.info(LOG_TAG, "Updating Feature flags from API...");
            // execute() runs doInBackground on a worker thread and onPostExecute back on the main
            // thread.
            new UpdateFeaturesTask().execute();
        }
    }

    private int getFlag(String featureId, String circleId) {
        // Overrides apply when the debug map exists and debug mode is on, either in memory or in
        // the persisted preference. Features not registered in debugFeatureMap fall through to the
        // server flags.
        if (debugFeatureMap != null && (mDebugExperimentsEnabled || getDebugFeatureSharedPrefs().getBoolean(Features.DEBUG_FEATURE_ENABLED_PREF, false))) {
            DebugFeature debugFeature = debugFeatureMap.get(featureId);
            if (debugFeature != null) {
                int value = debugFeature.value;
                if (debugFeature.useSharedPref) {
                    String featurePref = getFeaturePrefName(featureId);
                    // Read from preferences on every call, so a setExperimentPref value takes
                    // effect on the next query without rebuilding the map.
                    value = getDebugFeatureSharedPrefs().getInt(featurePref, 0);
                }

                return value;
            }
        }

        // A null or empty circle id returns 0 even when the feature has a "user" entry.
        if (!TextUtils.isEmpty(circleId)) {
            if (mFeatureMap != null) {
                Feature feature = mFeatureMap.get(featureId);
                // A feature id absent from the map reads as 0 (disabled), not as an error code.
                return (feature != null) ? feature.getFlag(circleId) : 0;
            } else {
                Logger.error(LOG_TAG, "Features not initialized!");
                return ERROR_FEATURE_FLAGS_NOT_INITIALIZED;
            }
        }

        return 0;   // Returns False default
    }

    /**
     * DO NOT CALL THIS METHOD DIRECTLY! Use the static methods.
     */
    private Features(Context context) {
        // Passing null JSON sends the constructor down the cached-preferences path.
        this(context, null, null);
    }

    private Features(Context context, JSONObject json, HashMap<String, DebugFeature> oldDebugFeatureMap) {
        int pid = android.os.Process.myPid();
        Logger.info(LOG_TAG, "New instance from process: " + pid);

        mContext = context.getApplicationContext();
        // setupDebugFeatureMap builds the default map only when this is null, so a map handed over
        // from the old instance keeps its values.
        debugFeatureMap = oldDebugFeatureMap;
        setupDebugFeatureMap();
        int loaded = 0;
        // Without usable JSON the cache is tried; a parse failure is logged and leaves loaded at
        // 0.
        if (json == null || json.length() == 0) {
            SharedPreferences pref = getFeatureSharedPrefs();
            String jsonString = pref.getString(PREF_FEATURE_FLAGS_KEY_JSON, null);
            if (jsonString != null) {
                try {
                    json = new JSONObject(jsonString);
                    fromJson(json);
                    loaded = 1;
                } catch (JSONException e) {
                    Logger.error(LOG_TAG, "Error loading json from local cache");
                }
            }
        } else {
            fromJson(json);
            loaded = 1;
        }
        // If neither the given JSON nor the cache produced flags, a fetch is forced;
        // mUpdateInProgress is still false here, so it starts.
        if (0 == loaded) {
            update(true);
        }
    }

    //
    // Helpers
    //
    private int getLocationUpdateFlag() {
        // Attempt to grab the data from the current circle id.
        int flag = 0;
        CirclesManager cs = CirclesManager.getInstance(mContext);
        String circleId = cs.getActiveCircleId();
        // The active circle is checked first; an empty id skips straight to the scan.
        if (!TextUtils.isEmpty(circleId)) {
            flag = getFlag(FEATURE_ID_LOCATION_UPDATE_FREQUENCY, circleId);
        }

        // Scans every circle and keeps the first nonzero value, which also stops on a negative
        // error code. Example: active circle gives 0, circles [A:0, B:4] give 4, which means 25
        // minutes.
        if (flag == 0) {
            com.miritec.android.core.models.gson.Circles allCircles = CirclesManager.getInstance(mContext).getCircles();
            if (allCircles != null) {
                for (int index = 0; index < allCircles.size(); index++) {
                    flag = getFlag(FEATURE_ID_LOCATION_UPDATE_FREQUENCY, allCircles.get(index).getId());
                    if (flag != 0) {
                        break;
                    }
                }
            }
        }

        return flag;
    }


    //
    // Async Tasks
    //
    public static final String BASE_URL = "https://android.example/v3/experiments";

    /**
     * AsyncTask for querying the Experiments API and replacing the {@link Features#mFeatureMap}.
     */
    private class UpdateFeaturesTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {

            Logger.info(LOG_TAG, "getFromApi url: " + BASE_URL);

            // Perform GET from the Experiments API
            JSONObject result = null;
            HttpClient.HttpResponse response = null;
            try {
                // When not signed in, no request is made and result stays null.
                if (User.isAuthenticated(mContext)) {
                    response = HttpRequests.get(mContext, BASE_URL);
                } else {
                    Logger.info(LOG_TAG, "Not authenticated. Skipping...");
                }
            } catch (IOException e) {
            } catch (JSONException e) {
            }
            // Only a body with HttpStatus.OK is used; any other status returns null.
            if (response != null && response.status == HttpStatus.OK) {
                Logger.info(LOG_TAG, "Response: " + response.body.toString());
                result = response.body;
            } else {
                Logger.error(LOG_TAG, "Error, Bad response");
            }

            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // A null result keeps the previous map and PREF_LAST_UPDATED, so the interval is still
            // measured from the last successful parse.
            if (result != null) {
                Features.this.fromJson(result);
            }
            // Cleared whether or not the fetch succeeded, so a later update can try again.
            mUpdateInProgress = false;
            Logger.info(LOG_TAG, "update completed!");
        }
    }

    // Debug Features support

    // Registers the selectable debug variants of each experiment
    private void setupDebugFeatureMap() {
        // Registers the defaults once; a map carried over from an earlier instance is kept as is.
        if (debugFeatureMap == null) {
            debugFeatureMap = new HashMap<>();
            addDebugFeature(FEATURE_ID_CHECK_IN_WITH_PLACES, new DebugFeature(new Integer[] { 0, 1, 2, 3}, false));
            addDebugFeature(FEATURE_ID_EMERGENCY_CONTACTS_EXISTING_FUE, new DebugFeature(false));
            addDebugFeature(FEATURE_ID_EMERGENCY_CONTACTS_SHOW_IN_NEW_FUE, new DebugFeature(new Integer[] { 0, 1, 2, 3}, false));
            addDebugFeature(FEATURE_ID_EMERGENCY_CONTACTS_PROMO_DIALOG, new DebugFeature(new Integer[] { 0, 1, 2, 3}, false));
            // Overrides built with true are read from preferences, both when registered and on
            // every getFlag call.
            addDebugFeature(FEATURE_ID_ACTIVITY_DETECTION, new DebugFeature(true));
            addDebugFeature(FEATURE_ID_LOCATION_UPDATE_FREQUENCY, new DebugFeature(new Integer[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, true));
            addDebugFeature(FEATURE_ID_FUE_QUESTIONS, new DebugFeature(new Integer[] { 0, 1, 2}, true));
            addDebugFeature(FEATURE_ID_FUE_QUESTIONS_FRIEND_LOCATOR, new DebugFeature(true));
            addDebugFeature(FEATURE_ID_ADT, new DebugFeature(false));
            addDebugFeature(FEATURE_ID_BLOCK_UNTIL_ACTIVE, new DebugFeature(new Integer[] { 0, 1, 2, 3, 4, 5}, false));
            addDebugFeature(FEATURE_ID_NATIVE_SHARE_INVITE, new DebugFeature(false));
            addDebugFeature(FEATURE_ID_SMS_RETRY, new DebugFeature(false));
            addDebugFeature(FEATURE_ID_LOCATION_FILTER_SPEED_CHECK, new DebugFeature(true));
            addDebugFeature(FEATURE_ID_LOCAL_GEOFENCE, new DebugFeature(true));
            addDebugFeature(FEATURE_ID_ADT_LEADGEN_FORM, new DebugFeature(new Integer[] { 0, 1}, false));
            addDebugFeature(FEATURE_ID_PREMIUM_UPSELL_NEW, new DebugFeature(true));
            addDebugFeature(FEATURE_ID_RECOMMENDER_V2_ENABLED, new DebugFeature(true));
            addDebugFeature(FEATURE_ID_PREMIUM_POST_PURCHASE_NEW, new DebugFeature(true));
            addDebugFeature(FEATURE_ID_PREMIUM_TEST_SHIPPING, new DebugFeature(true));
            addDebugFeature(FEATURE_ID_FUE_CUSTOM_INVITE_MENU, new DebugFeature(new Integer[] { 0, 1, 2, 3, 4, 5, 6, 7}, true));
            addDebugFeature(FEATURE_ID_IOT_EXPLORE_DEVICES, new DebugFeature(new Integer[] { 0, 1}, false));
            addDebugFeature(FEATURE_ID_PREMIUM_TRACKER_EXPERIMENT, new DebugFeature(new Integer[] { 0, 1, 2, 3}, false));
            addDebugFeature(FEATURE_LOCATION_BATCHING, new DebugFeature(true));
            addDebugFeature(FEATURE_ID_FAST_NUDGES, new DebugFeature(true));
            addDebugFeature(FEATURE_ID_GCM_HEARTBEAT, new DebugFeature(new Integer[] { 0, 1, 2}, true));
            addDebugFeature(FEATURE_CONSECUTIVE_ACTION, new DebugFeature(new Integer[] { 0, 1, 2}, true));
            addDebugFeature(FEATURE_QUERY_POINTS_ON_DUPLICATION, new DebugFeature(true));
        }
    }

    /**
     * Replaces any existing entry with the same id and seeds its value from preferences when
     * useSharedPref is set. It relies on debugFeatureMap being non-null, which the constructor
     * ensures.
     */
    public void addDebugFeature(String featureId, DebugFeature debugFeature) {
        debugFeatureMap.put(featureId, debugFeature);
        if (debugFeature.useSharedPref) {
            debugFeature.value = getExperimentPref(featureId);
        }
    }

    public void setDebugExperimentEnabled(boolean enabled) {
        // Skips the preference write when the state does not change.
        if (mDebugExperimentsEnabled == enabled) {
            return;
        }

        mDebugExperimentsEnabled = enabled;
        SharedPreferences prefs = getDebugFeatureSharedPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(DEBUG_FEATURE_ENABLED_PREF, enabled);
        editor.apply();
    }

    public boolean getDebugExperimentEnabled() {
        // Reports debug mode on when either the in-memory flag or the persisted preference is set,
        // the same test getFlag uses.
        return mDebugExperimentsEnabled || getDebugFeatureSharedPrefs().getBoolean(DEBUG_FEATURE_ENABLED_PREF, false);
    }

    // Builds the preference key of a feature
    public static String getFeaturePrefName(String featureId) {
        // Example: "smsRetry" becomes "SMSRETRY_PREF".
        return featureId.toUpperCase() + "_PREF";
    }

    // Read/Write a feature's preference value
    public int getExperimentPref(String featureId) {
        String featureName = getFeaturePrefName(featureId);
        SharedPreferences prefs = getDebugFeatureSharedPrefs();
        // Returns FLAG_FEATURE_DEFAULT_DISABLED (0) when nothing has been stored for the feature.
        return prefs.getInt(featureName, Features.FLAG_FEATURE_DEFAULT_DISABLED);
    }

    public void setExperimentPref(String featureId, int value) {
        String featureName = getFeaturePrefName(featureId);
        SharedPreferences prefs = getDebugFeatureSharedPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(featureName, value);
        // Because apply() is asynchronous, another process may briefly read the old value.
        editor.apply(); // asynchronous write
    }

    //
    // Helper methods
    //
    private SharedPreferences getFeatureSharedPrefs() {
        // Both preference getters open their file through the application context kept in
        // mContext.
        return mContext.getSharedPreferences(FILENAME_FEATURE_FLAGS, Context.MODE_MULTI_PROCESS);
    }

    private SharedPreferences getDebugFeatureSharedPrefs() {
        return mContext.getSharedPreferences(FILENAME_FEATURE_FLAGS_DEBUG, Context.MODE_MULTI_PROCESS);
    }
}
