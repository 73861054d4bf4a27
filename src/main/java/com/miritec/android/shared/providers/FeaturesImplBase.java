/*
 * Keeps integer feature flags parsed from a JSON object whose top-level keys are feature names,
 * each mapping circle ids (plus a "user" fallback key and an optional SKU id array) to values.
 * Construction takes flags from a given JSON, else from a cached copy in a private preferences
 * file, else asks the subclass's update to fetch them. fromJson parses the JSON into Feature
 * objects, rewrites the cache with a timestamp and broadcasts a package-restricted update intent.
 * A separate debug preferences file holds a global switch and one integer per registered
 * DebugFeature. When that switch is on, getFlag returns those stored integers instead of server
 * values for any registered name.
 */
package com.miritec.android.shared.providers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.text.TextUtils;

import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base Implementation of Feature Flag Management
 */
public abstract class FeaturesImplBase
{
    private static final String LOG_TAG = "FeaturesImplBase";

    /**
     * Key of the persisted debug switch in the debug preferences file; getDebugExperimentEnabled
     * and both getFlag overloads read it alongside the in-memory field.
     */
    public static final String DEBUG_FEATURE_ENABLED_PREF = "DEBUG_FEATURE_ENABLED_PREF";

    /**
     * The two preference files keep server data and debug overrides apart, so clear wipes the
     * cached flags without touching debug settings.
     */
    private static final String FILENAME_FEATURE_FLAGS = "com.miritec.android.FeaturesFlags";
    private static final String FILENAME_FEATURE_FLAGS_DEBUG = "com.miritec.android.FeaturesFlagsDebug";
    /**
     * Key under which fromJson stores the whole server JSON string; initialize reads it back when
     * no JSON is passed in, and PREF_LAST_UPDATED beside it holds the write time in epoch
     * milliseconds.
     */
    private static final String PREF_FEATURE_FLAGS_KEY_JSON = "pref_feature_flags_json";
    protected static final String PREF_LAST_UPDATED = "pref_last_updated";

    /**
     * Null until fromJson runs and again after clear; isInitialized and the -1 results of getFlag
     * both rest on that null state.
     */
    private HashMap<String, Feature> mFeatureMap;
    /**
     * 6 * 3,600,000 ms = 21,600,000 ms; the l suffix makes the product a long.
     */
    protected static final long API_CHECK_INTERVAL = 6 * 3600000l; // Update every 6 hours

    /**
     * In-memory half of the debug switch, false at construction; readers OR it with the persisted
     * pref, so a stored true still enables overrides in a new instance.
     */
    protected boolean debugExperimentsEnabled;
    /**
     * Registered debug experiments by name; stays null until setupDebugFeatureMap runs, and while
     * null every debug accessor returns an empty or zero result and getFlag skips overrides.
     */
    HashMap<String, DebugFeature> debugFeatureMap;

    /**
     * Builds the registry once; the null check makes later calls no-ops. Each entry's value is
     * loaded from the debug preferences as it is added, so a Context is needed here.
     */
    protected void setupDebugFeatureMap(Context context) {
        if(debugFeatureMap == null) {
            debugFeatureMap = new HashMap<String, DebugFeature>();
            /*
             * Only implement is only 2 + default values supported
             */
            addDebugFeature(context, "name-location", new DebugFeature(0,1,2));

            // Two choices, 0 and 1, the same set the no-argument constructor gives.
            addDebugFeature(context, "placeSort", new DebugFeature(0,1));
            /*
             * Switch Implement
             */
            addDebugFeature(context, "emergency_contacts_existing_fue", new DebugFeature());

            addDebugFeature(context, "emergency_contacts_promotional_dialog", new DebugFeature(0,1,2,3));

            // Ten choices, 0 through 9; passing several ints selects the varargs constructor,
            // whereas a single int would select the counted one.
            addDebugFeature(context, "locationUpdateFrequency", new DebugFeature(0,1,2,3,4,5,6,7,8,9));


            /*
             *   Only implement is only 5 + default values supported
             */
            addDebugFeature(context, "block-until-active-v2", new DebugFeature(0,1,2,3,4,5));

            /* Switch Implement
             */
            addDebugFeature(context, "locationBatch", new DebugFeature());

            addDebugFeature(context, "consecutive_action", new DebugFeature(0,1,2));

            addDebugFeature(context, "smartRealTime", new DebugFeature());

            addDebugFeature(context, "filterQueryOnDuplication", new DebugFeature());

            /*
             *  Switch Implement
             */
            addDebugFeature(context, "rec-manual-add-turn-off", new DebugFeature());

            /*
             *  Switch Implement
             */
            addDebugFeature(context, "fue-create-account-multistep", new DebugFeature());

            /*
             *  Switch Implement
             */
            addDebugFeature(context, "advanced-launch-time-tracking", new DebugFeature());

            /*
             *  Switch Implement
             */
            addDebugFeature(context, "premiumCrimeSex", new DebugFeature());

            /*
             *  3 base implement
             */
            addDebugFeature(context, "shake-feedback", new DebugFeature(0,1,2));

            /*
             *  Boolean
             */
            addDebugFeature(context, "enableDebugOptions", new DebugFeature());

            /*
             *  Boolean
             */
            addDebugFeature(context, "movementPolicy2", new DebugFeature());


            /*
             * 10 + defaults values supported
             */
            addDebugFeature(context, "driverLocationUpdateFrequency", new DebugFeature(0,1,2,3,4,5,6,7,8,9, 10));

            /*
             *  Boolean
             */
            addDebugFeature(context, "batteryTracking", new DebugFeature());

            /*
             *  Boolean
             */
            addDebugFeature(context, "send_ride", new DebugFeature());

            /*
             *  Boolean
             */
            addDebugFeature(context, "crashFalsePositive", new DebugFeature());

            /*
             *  Boolean
             */
            addDebugFeature(context, "lowConfidenceCrashEnabled", new DebugFeature());

            /*
             *  Boolean
             */
            addDebugFeature(context, "mapTourJoineeWelcome", new DebugFeature());

            /*
             *  Boolean
             */
            addDebugFeature(context, "sideMenuCircleSwitcher", new DebugFeature());

            /*
             *  3 base implement
             */
            addDebugFeature(context, "hooksAnnualPrice", new DebugFeature(0,1,2));

            /*
            *  Boolean
            */
            addDebugFeature(context, "mapShortcut", new DebugFeature());


            /*
             *  4 base implement
             */
            addDebugFeature(context, "realTimeLocation", new DebugFeature(0,1,2,3));


            addDebugFeature(context, "realTimeLocationDevelop", new DebugFeature(0,1,2,3));

            /*
             *  Boolean
             */
            addDebugFeature(context, "realTimeLocationAdmin", new DebugFeature());

            /*
             *  Boolean
             */
            addDebugFeature(context, "androidRealtimeAnimation", new DebugFeature());

            /*
             *  Boolean
             */
            addDebugFeature(context, "refreshLocationFromSRT", new DebugFeature());

            /*
             *  Boolean
             */
            addDebugFeature(context, "useLastLocationOnTimeout", new DebugFeature());

            /*
             *  Boolean
             */
            addDebugFeature(context, "dontUseLastKnownLocation", new DebugFeature());



            /*
             *  5 base implement
             */
            addDebugFeature(context, "driverCarePillarCard", new DebugFeature(0,1,2,3,4));

            /*
             *  Boolean
             */
            addDebugFeature(context, "dvbSupportDeviceDebug", new DebugFeature());

            /*
             *  Boolean
             */
            addDebugFeature(context, "mapEnhancements", new DebugFeature());

            addDebugFeature(context, "dvb-trip-tag", new DebugFeature());

            addDebugFeature(context, "premiumDpLite", new DebugFeature());

            addDebugFeature(context, "kokoFamilyDriveReport", new DebugFeature());

            addDebugFeature(context, "dvbSerializeTripKillswitch", new DebugFeature());

            addDebugFeature(context, "dvbSerializeCrashKillswitch", new DebugFeature());

            addDebugFeature(context, "dvbDriverPassengerToggle", new DebugFeature());

            addDebugFeature(context, "kokoCrimeReportsOneYear", new DebugFeature());

            addDebugFeature(context, "tooltipTagging", new DebugFeature());

            addDebugFeature(context, "pulsingPin", new DebugFeature());

            addDebugFeature(context, "addLocationTimerJitter", new DebugFeature());

            // Twenty-one choices, 0 through 20.
            addDebugFeature(context, "locationClustering", new DebugFeature(0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20));

            addDebugFeature(context, "networkManager", new DebugFeature());

            addDebugFeature(context, "networkRequestRetry", new DebugFeature());

            addDebugFeature(context, "confetti", new DebugFeature(0,1,2,3,4,5,6,7,8,9,10,11));

            addDebugFeature(context, "hats", new DebugFeature(0,1,2,3,4,5,6,7, 8));

            addDebugFeature(context, "mqttDisconnectOnCycle", new DebugFeature());

            addDebugFeature(context, "sendLocationMetric", new DebugFeature());

            addDebugFeature(context, "facebookSignIn", new DebugFeature());

            addDebugFeature(context, "nativeFUEUpsell", new DebugFeature(0,1,2,3,4));

            addDebugFeature(context, "testMockInstall", new DebugFeature());

            addDebugFeature(context, "dvbSkipBatteryChargingCheck", new DebugFeature());

            addDebugFeature(context, "foursquarePlaces", new DebugFeature());

            addDebugFeature(context, "mapOptions", new DebugFeature());

            addDebugFeature(context, "koko", new DebugFeature());

            addDebugFeature(context, "nameLocationFromHistory", new DebugFeature());

            addDebugFeature(context, "editLocationNamesFromHistory", new DebugFeature());

            addDebugFeature(context, "premiumNoCommitment", new DebugFeature());

            addDebugFeature(context, "dvbMergeSameDriveIds", new DebugFeature());

            addDebugFeature(context, "dvbFixOneRecordTrips", new DebugFeature());

            addDebugFeature(context, "disableWiFiScanAnalysis", new DebugFeature());

            addDebugFeature(context, "premiumNoCommitStatus", new DebugFeature(0,1,2));

            addDebugFeature(context, "disableLogoutUnauthorizedUser", new DebugFeature());

            addDebugFeature(context, "disableAlwaysUpdateFcmTokenOnAppUpgrade", new DebugFeature());

            addDebugFeature(context, "disableApiBlockOnUnauthorizedUser", new DebugFeature());

            addDebugFeature(context, "falxBatteryMonitorAndroid", new DebugFeature());

            addDebugFeature(context, "cloudFront", new DebugFeature());

            addDebugFeature(context, "useCloudFrontForLocation", new DebugFeature());

            addDebugFeature(context, "v4Endpoints", new DebugFeature());

            addDebugFeature(context, "kokoSwitchToMain", new DebugFeature());

            addDebugFeature(context, "mapTourWorkflow", new DebugFeature());

            addDebugFeature(context, "dvbArityRawDataLogs", new DebugFeature());

            addDebugFeature(context, "dvbArityConfidenceKillswitch", new DebugFeature());

            addDebugFeature(context, "dvbArityDevMode", new DebugFeature());

            addDebugFeature(context, "dvbRawDataForwarding", new DebugFeature());

            addDebugFeature(context, "dvbTransitionApiKillswitch", new DebugFeature());

            addDebugFeature(context, "dvbArityAdjustStitchingWindowKillswitch", new DebugFeature());

            // Choices are the listed numbers themselves, not positions; the same list is repeated
            // for the two entries below.
            addDebugFeature(context, "dvbArityP1", new DebugFeature(0,10,20,30,40,50,60,70,83,90,100));

            addDebugFeature(context, "dvbArityP2Android", new DebugFeature(0,10,20,30,40,50,60,70,83,90,100));

            addDebugFeature(context, "dvbArityP3Android", new DebugFeature(0,10,20,30,40,50,60,70,83,90,100));

            addDebugFeature(context, "dvbArityTripOptimizations", new DebugFeature());

            addDebugFeature(context, "dvbArityTripOptimizationLogs", new DebugFeature());

            addDebugFeature(context, "dvbArityPhoneUsageTimeWindowKillswitch", new DebugFeature());

            addDebugFeature(context, "dvbTrackDetectionBanner", new DebugFeature());

            addDebugFeature(context, "dvbArityBatteryTest", new DebugFeature());

            addDebugFeature(context, "dvbTripSmoothingKillswitch", new DebugFeature());

            addDebugFeature(context, "kokoPremiumUpsells", new DebugFeature());

            addDebugFeature(context, "kokoPremiumCarousel", new DebugFeature());

            addDebugFeature(context, "kokoCrimeOffenderReports", new DebugFeature());

            addDebugFeature(context, "kokoEmergencyContacts", new DebugFeature());

            addDebugFeature(context, "safetyCrashStats", new DebugFeature());

            addDebugFeature(context, "zdNotificationUpgradeKillswitch", new DebugFeature());

            addDebugFeature(context, "kokoTabMetrics", new DebugFeature());

            addDebugFeature(context, "isDirectionsApiToUseKey", new DebugFeature());

            addDebugFeature(context, "fueDataEntry", new DebugFeature());

            addDebugFeature(context, "isPlaceWebApiEnabled", new DebugFeature());

            addDebugFeature(context, "drivingScoreAdV0", new DebugFeature(0,1,2));

            addDebugFeature(context, "drivingScoreAdTest", new DebugFeature());

            addDebugFeature(context, "isLikeReactionV2Enabled", new DebugFeature());

            addDebugFeature(context, "kokoAddPlaceFUE", new DebugFeature());

            addDebugFeature(context, "everyoneThreadOn", new DebugFeature());

            addDebugFeature(context, "loveNotes", new DebugFeature());

            addDebugFeature(context, "locationUseActivitySensor", new DebugFeature());

            addDebugFeature(context, "activityRecognitionInLocation", new DebugFeature());

            addDebugFeature(context, "useFusedSensor", new DebugFeature());

            addDebugFeature(context, "memberCacheStoreKillSwitch", new DebugFeature());

            addDebugFeature(context, "circleCacheStoreKillSwitch", new DebugFeature());

            addDebugFeature(context, "isAddPlaceFromHistoryScreenDisabled", new DebugFeature());

            // The choices here start at 2, but a never-set experiment still loads 0 from
            // preferences, so value and getFlag report 0 until a choice is stored.
            addDebugFeature(context, "freePlaceAlertCount", new DebugFeature(2,5));

            addDebugFeature(context, "kokoAllHooksDPMonthly2019Q1", new DebugFeature());

            addDebugFeature(context, "isMapboxAutocompleteEnabled", new DebugFeature());

            addDebugFeature(context, "batchLocations", new DebugFeature());

            addDebugFeature(context, "leadGenQ119", new DebugFeature());

            addDebugFeature(context, "driveReportRedesign", new DebugFeature());

            addDebugFeature(context, "passiveSamplingDriveStrategy", new DebugFeature());

            addDebugFeature(context, "pieOptimizationPopupKillSwitch", new DebugFeature());

            addDebugFeature(context, "safetyEducation", new DebugFeature());

            addDebugFeature(context, "featureTrackPowerBucketKillswitch", new DebugFeature());

            addDebugFeature(context, "placeSuggestions", new DebugFeature());

            addDebugFeature(context, "kokoMidboardingQ219", new DebugFeature());

            addDebugFeature(context, "crashDetectionLimitations", new DebugFeature());

            addDebugFeature(context, "useDrivingModule", new DebugFeature());

            addDebugFeature(context, "disable-rate-the-app", new DebugFeature());
        }
    }

    /**
     * Registering a name twice replaces the earlier DebugFeature; the stored int, 0 by default,
     * becomes the starting value.
     */
    private void addDebugFeature(Context context, String feature_name, DebugFeature df) {
        debugFeatureMap.put(feature_name, df);
        df.value = getExperimentPref(context, feature_name);
    }

    public void setDebugExperimentEnabled(boolean enabled) {
        // This is a no-op when the switch (field or persisted pref) already holds the requested
        // state. The new state is persisted so the debug switch outlives this instance.
        if (getDebugExperimentEnabled() != enabled) {
            // When enabling while the pref already holds true, the getter already reports true and
            // this body is skipped, so the field itself can stay false; overrides still apply
            // because readers check the pref too.
            debugExperimentsEnabled = enabled;
            if (debugExperimentsEnabled) {
                FileLoggerApi.logMessage(mContext, LOG_TAG, " Debug experiments enabled");
                // Logs the override values now in force; on disable the cached server JSON is
                // logged instead, as those are the values getFlag will return.
                FileLoggerApi.logMessage(mContext, LOG_TAG , getDebugStatusFlagsString(debugFeatureMap));
            } else {
                FileLoggerApi.logMessage(mContext, LOG_TAG, "Debug experiments disabled");
                JSONObject jsonfeatures = null;
                // The cached server JSON is read only for logging; a missing or unparsable cache
                // is logged and nothing else changes.
                String json = getFeatureSharedPrefs().getString(PREF_FEATURE_FLAGS_KEY_JSON, null);
                if (json != null) {
                    try {
                        jsonfeatures = new JSONObject(json);
                        FileLoggerApi.logJsonObject(mContext, LOG_TAG, jsonfeatures);
                    } catch (JSONException ex) {
                        FileLoggerApi.logMessage(mContext, LOG_TAG, "Error in parsing json");
                    }
                } else {
                    FileLoggerApi.logMessage(mContext, LOG_TAG, "Error in loading feature Json from local cache");
                }

            }
            // Persisted in both branches; apply writes to disk asynchronously, while the in-memory
            // SharedPreferences sees the new value at once, so later getFlag calls in this process
            // read it.
            SharedPreferences.Editor prefs = getDebugFeatureSharedPrefs(mContext).edit();
            prefs.putBoolean(DEBUG_FEATURE_ENABLED_PREF, debugExperimentsEnabled);
            prefs.apply();
        }
    }

    public boolean getDebugExperimentEnabled() {
        // True if either the field or the stored pref is true; the pref alone can turn it on
        // across instances.
        return debugExperimentsEnabled || getDebugFeatureSharedPrefs(mContext).getBoolean(DEBUG_FEATURE_ENABLED_PREF, false);
    }

    public String[] getDebugExperimentsList() {
        if (debugFeatureMap == null) {
            return new String[0];
        }
        else {
            // HashMap key order is not defined, so callers that show this list get no stable
            // ordering.
            return debugFeatureMap.keySet().toArray(new String[0]);
        }
    }

    public Integer[] getSupportedDebugExperimentValues(String experiment_flag) {
        if(debugFeatureMap == null) {
            return new Integer[0];
        } else {
            // Returns the registered choices array itself; the flag must be one registered in
            // setupDebugFeatureMap.
            DebugFeature feature = debugFeatureMap.get(experiment_flag);
            return feature.featureValues;
        }
    }

    public int getCurrentDebugExperimentValue(String experiment_flag) {
        if(debugFeatureMap == null) {
            return 0;
        } else {
            // Returns the in-memory value, loaded at registration or set through
            // setDebugExperimentValue; getFlag instead reads the stored pref, and the two agree
            // because setDebugExperimentValue writes both.
            DebugFeature feature = debugFeatureMap.get(experiment_flag);
            return feature.value;
        }
    }

    public void setDebugExperimentValue(String experiment_flag, int value){
        if (debugFeatureMap == null) {
            return;
        }
        // The flag must already be registered; nothing checks value against featureValues.
        debugFeatureMap.get(experiment_flag).value = value;
        setExperimentPref(experiment_flag, value);
    }


    private String getFeaturePrefName(String experiment_flag) {
        // Example: placeSort becomes PLACESORT_PREF and name-location becomes NAME-LOCATION_PREF;
        // names that differ only in case would share one key.
        return experiment_flag.toUpperCase() + "_PREF";
    }

    /**
     * Takes a Context rather than using mContext because addDebugFeature passes the caller's one;
     * an unset flag reads 0.
     */
    protected int getExperimentPref(Context context, String experiment_flag){
        return getDebugFeatureSharedPrefs(context).getInt(getFeaturePrefName(experiment_flag), 0);
    }

    private void setExperimentPref(String experiment_flag, int value) {
        SharedPreferences.Editor prefs = getDebugFeatureSharedPrefs(mContext).edit();
        prefs.putInt(getFeaturePrefName(experiment_flag), value);
        prefs.apply();
    }
    protected SharedPreferences getDebugFeatureSharedPrefs(Context context) {
        return context.getSharedPreferences(FILENAME_FEATURE_FLAGS_DEBUG, Context.MODE_PRIVATE);
    }

    /**
     * Formats entries as name : value joined by commas, e.g. {a=1, b=0} gives "a : 1, b : 0" in
     * HashMap order.
     */
    private static String getDebugStatusFlagsString(HashMap<String, DebugFeature> debugFlags) {
        StringBuilder builder = new StringBuilder();
        if (debugFlags != null) {
            for (Map.Entry<String, DebugFeature> entry: debugFlags.entrySet()) {
                builder.append(entry.getKey());
                builder.append(" : ");
                builder.append(entry.getValue().value);
                builder.append(", ");
            }
            // Cutting at the last comma drops the trailing ", " separator.
            builder.setLength(builder.lastIndexOf(","));
        }
        return builder.toString();
    }

    /**
     * Application context
     */
    protected Context mContext;

    /**
     * Without JSON the cache is tried, then an update is requested.
     */
    protected FeaturesImplBase(Context context){
        this(context, null);
    }

    /**
     * Constructor. Initializes object from json or local cache. If loading unsuccessful, requests an update.
     * @param context
     */
    protected FeaturesImplBase(Context context, JSONObject json) {
        String pidMsg = "New instance from process: " + Process.myPid();
        // mContext must be set before initialize because the preference accessors used there read
        // it; the application context is kept so no shorter-lived context is held.
        mContext = context.getApplicationContext();
        // initialize may call the abstract update during construction, before any subclass field
        // initializer or constructor body has run.
        initialize(json);
    }

    public void initialize(JSONObject json) {
        // An empty JSON object is treated like null and falls through to the cache.
        if (json != null && json.length() != 0){
            fromJson(json);
        } else {
            boolean fromCache = false;
            String localCache = getFeatureSharedPrefs().getString(PREF_FEATURE_FLAGS_KEY_JSON, null);
            if (localCache != null) {
                try {
                    JSONObject jsonCached = new JSONObject(localCache);
                    // Loading from cache also goes through fromJson, so the cache is rewritten
                    // with a fresh PREF_LAST_UPDATED time and the update broadcast is sent.
                    fromJson(jsonCached);
                    fromCache = true;
                } catch (JSONException e) {
                    L360Log.logError(LOG_TAG, "Error loading json from local cache");
                }
            }
            // Reached when there is no cache or it failed to parse; mFeatureMap stays null, so
            // getFlag returns -1 until flags arrive.
            if (!fromCache) {
                update(true);
            }
        }
    }

    protected boolean isInitialized() {
        // True after fromJson, false after clear.
        return mFeatureMap != null;
    }

    /**
     * @return SharedPreferences file for circle feature flags
     */
    protected SharedPreferences getFeatureSharedPrefs() {
        return mContext.getSharedPreferences(FILENAME_FEATURE_FLAGS, Context.MODE_PRIVATE);
    }

    /**
     * Initializes object from JSON object (stores JSON string in Prefs)
     * @param json
     */
    protected void fromJson(JSONObject json) {
        // A fresh map replaces the old one, so features absent from the new JSON disappear instead
        // of keeping old values.
        mFeatureMap = new HashMap<String, Feature>();

        // Parse every root json field as a feature json object
        Iterator<?> keys = json.keys();
        while (keys.hasNext()){
            String featureName = (String) keys.next();
            String msg = ">> " + featureName;

            JSONObject featureJson = null;
            try {
                // A top-level value that is not a JSON object is logged and skipped; the other
                // features still load.
                featureJson = json.getJSONObject(featureName);
            } catch (JSONException ex){
                L360Log.logError(LOG_TAG, "Error! in parsing json for a feature: " + ex.toString());
                continue;
            }

            Feature feature = new Feature(featureJson);
            mFeatureMap.put(featureName, feature);
        }

        // Save parsed json string and current system time
        long currTimeMillis = System.currentTimeMillis();
        // The whole input is cached, including keys skipped above, so a later reload skips them
        // again.
        getFeatureSharedPrefs().edit().putString(PREF_FEATURE_FLAGS_KEY_JSON, json.toString())
                .putLong(PREF_LAST_UPDATED, currTimeMillis)
                .apply();
        // Logs only the in-memory debug field, so a debug switch held only in preferences is
        // logged as false.
        FileLoggerApi.logMessage(mContext, LOG_TAG, "Debug Experiments Enabled: " + debugExperimentsEnabled);
        if (debugExperimentsEnabled) {
            FileLoggerApi.logMessage(mContext, LOG_TAG, "Debug Feature values");
            FileLoggerApi.logMessage(mContext, LOG_TAG, getDebugStatusFlagsString(debugFeatureMap));
        } else {
            FileLoggerApi.logMessage(mContext, LOG_TAG, " Feature Flags from server");
            FileLoggerApi.logJsonObject(mContext, LOG_TAG, json);
        }

        //Broadcast update
        String packageName = mContext.getPackageName();
        // The action name is built from the package name; setPackage limits delivery to receivers
        // in this package.
        Intent intent = new Intent(packageName + ".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED");
        intent.setPackage(packageName);
        mContext.sendBroadcast(intent);
    }

    @Override
    public String toString() {
        // Example: two features give "Size=2 :{...}" followed by each Feature's circle map.
        return (mFeatureMap != null)
                ? "Size=" + mFeatureMap.size() + " :" + mFeatureMap.toString()
                : "Null Feature Map";
    }

    /**
     * Removes all features from the cache
     */
     protected void clear() {
        String pidMsg = "Clear stored Feature flags, PID: " + Process.myPid();

        // Clears every key in the main flags file, including the cached JSON and
        // PREF_LAST_UPDATED; the debug file is untouched.
        SharedPreferences.Editor editor = getFeatureSharedPrefs().edit();
        editor.clear();
        editor.apply();

        // With the map set to null, isInitialized is false and getFlag returns -1 until fromJson
        // runs again.
        if (mFeatureMap != null) {
            mFeatureMap.clear();
            mFeatureMap = null;
        }
    }

    /**
     * Requests an update without a listener.
     */
    protected void update(boolean userChanged) {
        // Passes a null listener.
        update(userChanged, null);
    }

    /**
     * Implemented by subclasses; initialize calls it with userChanged true when neither the
     * argument nor the cache yields flags.
     */
    protected abstract void update(boolean userChanged, FeaturesContract.FeaturesUpdatedListener callback);

    /**
     * Checks flag value for given Feature for current user's current circle.
     * @param featureFlag Name of feature
     * @param currCircleId Id of the current user's circle
     * @return Feature flag value for the given feature/circle. 0 if undefined. -1 if something's wrong (not initialized).
     */
    protected int getFlag(String featureFlag, String currCircleId) {
        // A registered name under an enabled debug switch returns the stored debug int, 0 if never
        // set, ahead of any circle check; unregistered names fall through to server flags.
        if (debugFeatureMap != null && (debugExperimentsEnabled || getDebugFeatureSharedPrefs(mContext).getBoolean(DEBUG_FEATURE_ENABLED_PREF, false))) {
            DebugFeature feasture =  debugFeatureMap.get(featureFlag);
            if (feasture != null) {
                return getDebugFeatureSharedPrefs(mContext).getInt(getFeaturePrefName(featureFlag), 0);
            }
        }
        // Checked before the map, so an empty or null circle id yields 0 even when flags are not
        // loaded.
        if (TextUtils.isEmpty(currCircleId)) {
            return 0;
        }
        if (mFeatureMap != null) {
            Feature feature = mFeatureMap.get(featureFlag);
            if (feature != null) {
                // Feature.getFlag tries the circle id, then the user entry, else -3.
                return feature.getFlag(currCircleId);
            } else {
                return 0;
            }
        } else {
            L360Log.logError(LOG_TAG, "Features not initialized!");
            return -1;
        }
    }

    /**
     * Same order as the circle overload minus the circle check; the server value comes from
     * getFlagForAnyCircle.
     */
    protected int getFlag(String featureFlag) {
        if (debugFeatureMap != null && (debugExperimentsEnabled || getDebugFeatureSharedPrefs(mContext).getBoolean(DEBUG_FEATURE_ENABLED_PREF, false))) {
            DebugFeature feasture =  debugFeatureMap.get(featureFlag);
            if (feasture != null) {
                return getDebugFeatureSharedPrefs(mContext).getInt(getFeaturePrefName(featureFlag), 0);
            }
        }
        if (mFeatureMap != null) {
            Feature feature = mFeatureMap.get(featureFlag);
            if (feature != null) {
                return feature.getFlagForAnyCircle();
            } else {
                return 0;
            }
        } else {
            L360Log.logError(LOG_TAG, "Features not initialized!");
            return -1;
        }
    }


    // ****************************************************************************************
    // Feature object

    /**
     * Stores circle-specific feature flags in map
     */
    protected static class Feature {
        /**
         * Reserved key inside a feature object; its value is a SKU id array rather than a flag.
         */
        private static final String SUPPORTED_SKU_IDS_KEY = "supportedSkuIds";

        /**
         * Circle id, or the user fallback key, to flag value.
         */
        private HashMap<String, Integer> mFlagsMap = new HashMap<String, Integer>();

        // Array with SKU IDs at which this feature flag is supported
        private int[] mSkuIds;

        /**
         * Example: {c1:2, user:1, supportedSkuIds:[1,3]} gives the map {c1=2, user=1} and SKU ids
         * [1,3].
         */
        public Feature(JSONObject json) {
            // Parse every field of the json as a circle id/feature flag pair
            Iterator<?> keys = json.keys();
            while (keys.hasNext()){
                String key = (String) keys.next();
                if (SUPPORTED_SKU_IDS_KEY.equals(key)) {
                    JSONArray skuIdsJson = null;
                    try {
                        // A supportedSkuIds value that is not an array is logged and skipped,
                        // leaving mSkuIds null.
                        skuIdsJson = json.getJSONArray(key);
                    } catch (JSONException ex){
                        L360Log.logError(LOG_TAG, "Error, in parsing '" + SUPPORTED_SKU_IDS_KEY + "' JSON field for feature flag: " + ex.toString());
                        continue;
                    }
                    mSkuIds = new int[skuIdsJson.length()];
                    for (int i=0; i < skuIdsJson.length(); i++) {
                        // optInt stores 0 for an element that cannot be read as an int instead of
                        // failing.
                        mSkuIds[i] = skuIdsJson.optInt(i);
                    }
                } else {
                    int value = 0;
                    try{
                        // A value getInt rejects drops only that circle's entry.
                        value = json.getInt(key);
                    } catch (JSONException ex){
                        L360Log.logError(LOG_TAG, "Error, in parsing json for a feature flag: " + ex.toString());
                        continue;
                    }
                    mFlagsMap.put(key, value);
                }
            }
        }

        /**
         * Gets feature flag for current circle
         * @param circleId Id of current circle
         * @return Flag value if found | -2 if uninitialized | -3 if user not found
         */
        public int getFlag(String circleId){
            // Check that flag map is initialized correctly
            if (mFlagsMap == null) {
                L360Log.logError(LOG_TAG, "Feature not initialized!");
                return -2;
            }

            //First, try exact circle match. Guaranteed to be unique if found.
            Integer flag = mFlagsMap.get(circleId);
            // Example: with {c1=2, user=1}, c1 gives 2 and any other circle id gives 1 via the
            // fallback below; without a user entry it would be -3.
            if (flag != null) {
                return flag;
            }

            // If match not found, try default user id (undefined circles)
            flag = mFlagsMap.get("user");
            if (flag != null) {
                return flag;
            }

            // -3 rather than 0 tells callers that neither the circle nor the user fallback is
            // present.
            return -3;
        }

        /**
         * Gets feature flag for any circle, or defined user.
         * @return Smallest positive flag value if found | -2 if uninitialized | -3 if user not found
         */
        public int getFlagForAnyCircle() {
            // Check that flag map is initialized correctly
            if (mFlagsMap == null) {
                L360Log.logError(LOG_TAG, "Feature not initialized!");
                return -2;
            }

            //First, take the smallest positive flag value of any circle.
            if (mFlagsMap.size() > 0) {
                // The scan includes the user entry; Integer.MAX_VALUE marks that no positive value
                // was seen. Example: {c1=3, c2=0, user=2} gives 2.
                int min = Integer.MAX_VALUE;
                for(int v: mFlagsMap.values()) {
                    if (v > 0 && v < min) {
                        min = v;
                    }
                }
                if (min != Integer.MAX_VALUE) {
                    return min;
                }
            }

            // If match not found, try default user id (undefined circles)
            Integer flag = mFlagsMap.get("user");
            // Only reached when no value is positive, so this returns a zero or negative user
            // value; {c1=0, user=0} gives 0 and {c1=0} gives -3.
            if (flag != null) {
                return flag;
            }

            return -3;
        }

        /**
         * Checks if any of the circle flag values map to given value or not
         * @param value Flag value to check against
         * @return true if flag found (i.e. enabled), false otherwise. 
         */
        public boolean hasFlag(int value) {
            // Matches against every value including the user entry; an empty map gives false.
            if (mFlagsMap != null) {
                for (int v: mFlagsMap.values()) {
                    if (v == value) {
                        return true;
                    }
                }
            }

            return false;
        }

        public int[] getSkuIds(){
            // Returns the stored array itself, null when the JSON had no usable supportedSkuIds.
            return mSkuIds;
        }

        @Override
            public String toString() {
            return mFlagsMap != null ? mFlagsMap.toString() : "Null MapFlags";
        }
    }

    /**
     * Debug override entry: featureValues lists the choices offered for the experiment, and value
     * holds the current one.
     */
    public static class DebugFeature
    {
        public Integer[] featureValues;
        public int value;

        /**
         * The varargs array is stored as passed; value starts at 0 until addDebugFeature loads the
         * stored pref.
         */
        public DebugFeature(Integer... values) {
            featureValues = values;
            value = 0;
        }

        public DebugFeature() {
            // Default two-choice switch of 0 and 1.
            this(new Integer[]{0, 1});
        }

        /**
         * Example: 3 gives {0, 1, 2, null}, the extra last slot left null as the default case. A
         * call with a single int picks this constructor over varargs.
         */
        public DebugFeature(int nonNullValues){

            // Counts of zero or less fail the precondition check.
            Preconditions.checkArgument("numVariants must be greater than 0", nonNullValues > 0);

            /* Add default case */
            Integer[] fv = new Integer[nonNullValues + 1];
            for(int i = 0; i < nonNullValues; ++i)
                fv[i] = i;


            featureValues = fv;
            value = 0;
        }
    }
}
