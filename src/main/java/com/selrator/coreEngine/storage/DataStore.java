/*
 * Static accessors keep the engine's settings, identifiers, timers and trip diagnostics in
 * key-value preferences, so every value is looked up by the Context passed in and no state lives
 * in the class itself. Most values go through PreferencesHelper under one fixed key, with a typed
 * fallback passed on each read. Diagnostics go through PreferenceUtils with the group name
 * research_data_pref, and a few flags plus the application path use the default SharedPreferences
 * directly. The configuration accessors choose their key at call time from the suitcase flag and
 * the active configuration's developer-mode flag, so a value is only visible while those flags
 * match the ones in force when it was written. Set-valued lists grow by reading the stored set,
 * copying it and writing the whole copy back.
 */
package com.selrator.coreEngine.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.PreferenceUtils;
import com.selrator.coreEngine.support.PreferencesHelper;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class DataStore {

    /**
     * Only used as the log tag by the methods that catch exceptions themselves and report them
     * through CoreLogger.
     */
    private static final String TAG = "DataStore";

    /**
     * Each plain setter and getter pair below shares one literal key, and the keys are
     * case-sensitive. A mismatch between the two strings would not fail; the getter would just
     * keep returning its fallback.
     */
    public static void setAccessToken(Context context, String frameworkAccessToken) {
        PreferencesHelper.putPreference(context, "AccessToken", frameworkAccessToken);
    }

    public static String getAccessToken(Context context) {
        // The third argument is the fallback handed to PreferencesHelper for an unset key. For
        // string identifiers it is "", so callers should test for empty rather than assume an id
        // exists.
        return PreferencesHelper.getPreference(context, "AccessToken", "");
    }

    public static void setScopeToken(Context context, String scopeToken) {
        PreferencesHelper.putPreference(context, "ScopeToken", scopeToken);
    }

    public static String getScopeToken(Context context) {
        return PreferencesHelper.getPreference(context, "ScopeToken", "");
    }

    public static void setReferenceData(Context context, String referenceDataKey) {
        PreferencesHelper.putPreference(context, "ReferenceData", referenceDataKey);
    }

    public static String getReferenceData(Context context) {
        return PreferencesHelper.getPreference(context, "ReferenceData", "");
    }

    public static void setGroupId(Context context, String groupId) {
        PreferencesHelper.putPreference(context, "GroupId", groupId);
    }

    public static String getGroupId(Context context) {
        return PreferencesHelper.getPreference(context, "GroupId", "");
    }

    public static void setUserId(Context context, String userId) {
        PreferencesHelper.putPreference(context, "UserId", userId);
    }

    public static String getUserId(Context context) {
        return PreferencesHelper.getPreference(context, "UserId", "");
    }

    public static void setDeviceId(Context context, String deviceId) {
        PreferencesHelper.putPreference(context, "DeviceId", deviceId);
    }

    public static String getDeviceId(Context context){
        return PreferencesHelper.getPreference(context, "DeviceId", "");
    }

    public static void setSensorId(Context context, String sensorId) {
        PreferencesHelper.putPreference(context, "SensorId", sensorId);
    }

    public static String getSensorId(Context context) {
        return PreferencesHelper.getPreference(context, "SensorId", "");
    }

    public static void setAppId(Context context, String appId) {
        PreferencesHelper.putPreference(context, "AppId", appId);
    }

    public static String getAppId(Context context) {
        return PreferencesHelper.getPreference(context, "AppId", "");
    }

    public static void setAppVersion(Context context, String appVersion) {
        PreferencesHelper.putPreference(context, "AppVersion", appVersion);
    }

    public static String getAppVersion(Context context){
        return PreferencesHelper.getPreference(context, "AppVersion", "");
    }

    /**
     * Flipping this flag changes which keys every configuration accessor below uses. Values stored
     * under the other mode stay in place but cannot be reached until the flag is flipped back.
     */
    public static void setSuitcaseEnabled(Context context, boolean isSuitCaseEnabled) {
        PreferencesHelper.putPreference(context, "IsSuitcaseEnabled", isSuitCaseEnabled);
    }

    public static boolean isSuitcaseEnabled(Context context) {
        // Falls back to true, so until setSuitcaseEnabled(false) is stored, the Dev/Prod keyed
        // configuration paths are the ones in use.
        return PreferencesHelper.getPreference(context, "IsSuitcaseEnabled", true);
    }

    public static String getBuildNumber(Context context){
        return PreferencesHelper.getPreference(context, "BuildNumber", "");
    }

    public static void setLastUpdatedTime(Context context, long lastUpdatedTime) {
        // With the 0L fallback, an unset time compares as earlier than any positive timestamp a
        // caller checks it against.
        PreferencesHelper.putPreference(context, "LastUpdatedTime", lastUpdatedTime);
    }

    public static long getLastUpdatedTime(Context context) {
        return PreferencesHelper.getPreference(context, "LastUpdatedTime", 0L);
    }

    public static void setNextCollisionKvmDownload(Context context, long nextCollisionKvmDownloadTime) {
        // Stored as a long under its own key, separate from the distracted-driving and collision
        // timers further down.
        PreferencesHelper.putPreference(context, "NextCollisionKVMDownload", nextCollisionKvmDownloadTime);
    }

    public static long getNextCollisionKvmDownload(Context context) {
        return PreferencesHelper.getPreference(context, "NextCollisionKVMDownload", 0L);
    }

    public static void setLatestInternalConfiguration(Context context, String latestInternalConfiguration) {
        // When suitcase mode is off the write is silently dropped. Otherwise the developer-mode
        // flag, read at this moment, picks the Dev or Prod slot.
        if(isSuitcaseEnabled(context)) {
            PreferencesHelper.putPreference(context, ConfigValidator.getActiveConfiguration().isEnableDeveloperMode() ? "LatestInternalConfigurationDev" : "LatestInternalConfigurationProd", latestInternalConfiguration);
        }
    }

    public static String getLatestInternalConfiguration(Context context) {
        // A value is found only if the flags match those used by the setter. For example, a value
        // written with developer mode on reads back as "" here once developer mode is off, because
        // the Prod key is then looked up.
        if(isSuitcaseEnabled(context)) {
            return PreferencesHelper.getPreference(context, ConfigValidator.getActiveConfiguration().isEnableDeveloperMode() ? "LatestInternalConfigurationDev" : "LatestInternalConfigurationProd", "");
        }else {
            // No legacy slot exists for the latest configuration, so suitcase-off callers always
            // get "".
            return "";
        }
    }

    public static String getInternalConfiguration(Context context) {
        // Unlike the Latest variant, this always reads something. Suitcase on plus developer mode
        // gives InternalConfigurationDev, suitcase on without it gives InternalConfigurationProd,
        // and suitcase off gives InternalConfigurationLegacyMode. The ternary short-circuits, so
        // ConfigValidator is only consulted when suitcase mode is on.
        return PreferencesHelper.getPreference(context, isSuitcaseEnabled(context) ? ConfigValidator.getActiveConfiguration().isEnableDeveloperMode() ? "InternalConfigurationDev" : "InternalConfigurationProd" : "InternalConfigurationLegacyMode", "");
    }

    public static void setInternalConfiguration(Context context, String internalConfiguration) {
        // Uses the same three-way key choice as the getter. A value written in legacy mode is
        // therefore not returned after suitcase mode is turned on, and the reverse also holds.
        PreferencesHelper.putPreference(context, isSuitcaseEnabled(context) ? ConfigValidator.getActiveConfiguration().isEnableDeveloperMode() ? "InternalConfigurationDev" : "InternalConfigurationProd" : "InternalConfigurationLegacyMode", internalConfiguration);
    }

    public static void setLastUpdatedTimeForDistractedDriving(Context context, long lastUpdatedTimeForDistractedDriving) {
        // This is a separate timer key from LastUpdatedTime and LastUpdatedTimeForCollision, so
        // each feature tracks its own update time.
        PreferencesHelper.putPreference(context, "LastUpdatedTimeForDistractedDriving", lastUpdatedTimeForDistractedDriving);
    }

    public static long getLastUpdatedTimeForDistractedDriving(Context context) {
        return PreferencesHelper.getPreference(context, "LastUpdatedTimeForDistractedDriving", 0L);
    }

    public static void setNextDistractedDrivingKvmDownload(Context context, long nextDistractedDrivingKvmDownloadTime) {
        PreferencesHelper.putPreference(context, "NextDistractedDrivingKVMDownload", nextDistractedDrivingKvmDownloadTime);
    }

    public static long getNextDistractedDrivingKvmDownload(Context context) {
        return PreferencesHelper.getPreference(context, "NextDistractedDrivingKVMDownload", 0L);
    }

    public static void setLatestDistractedDrivingConfiguration(Context context, String latestDistractedDrivingConfiguration) {
        // Gated like setLatestInternalConfiguration: suitcase off drops the write, and suitcase on
        // picks the Dev or Prod slot from developer mode.
        if(isSuitcaseEnabled(context)) {
            PreferencesHelper.putPreference(context, ConfigValidator.getActiveConfiguration().isEnableDeveloperMode() ? "LatestDistractedDrivingConfigurationDev" : "LatestDistractedDrivingConfigurationProd", latestDistractedDrivingConfiguration);
        }
    }

    public static String getLatestDistractedDrivingConfiguration(Context context) {
        if(isSuitcaseEnabled(context)) {
            return PreferencesHelper.getPreference(context, ConfigValidator.getActiveConfiguration().isEnableDeveloperMode() ? "LatestDistractedDrivingConfigurationDev" : "LatestDistractedDrivingConfigurationProd", "");
        }else {
            return "";
        }
    }

    public static void setDistractedDrivingConfiguration(Context context, String distractedDrivingConfiguration) {
        // Unlike setInternalConfiguration, there is no legacy key here. With suitcase off the
        // value is discarded, and getDistractedDrivingConfiguration returns "".
        if(isSuitcaseEnabled(context)) {
            PreferencesHelper.putPreference(context, ConfigValidator.getActiveConfiguration().isEnableDeveloperMode() ? "DistractedDrivingConfigurationDev" : "DistractedDrivingConfigurationProd", distractedDrivingConfiguration);
        }
    }

    public static String getDistractedDrivingConfiguration(Context context) {
        if(isSuitcaseEnabled(context)) {
            return PreferencesHelper.getPreference(context, ConfigValidator.getActiveConfiguration().isEnableDeveloperMode() ? "DistractedDrivingConfigurationDev" : "DistractedDrivingConfigurationProd", "");
        }else {
            return "";
        }
    }

    public static void setLatestCollisionConfiguration(Context context, String latestCollisionConfiguration) {
        // The collision pair below repeats the distracted-driving gating and Dev/Prod slot choice
        // exactly, under Collision-prefixed keys.
        if(isSuitcaseEnabled(context)) {
            PreferencesHelper.putPreference(context, ConfigValidator.getActiveConfiguration().isEnableDeveloperMode() ? "LatestCollisionConfigurationDev" : "LatestCollisionConfigurationProd", latestCollisionConfiguration);
        }
    }

    public static String getLatestCollisionConfiguration(Context context) {
        if(isSuitcaseEnabled(context)) {
            return PreferencesHelper.getPreference(context, ConfigValidator.getActiveConfiguration().isEnableDeveloperMode() ? "LatestCollisionConfigurationDev" : "LatestCollisionConfigurationProd", "");
        }else {
            return "";
        }
    }

    public static void setCollisionConfiguration(Context context, String collisionConfiguration) {
        // Nothing is stored while suitcase mode is off, so a value set then is lost rather than
        // kept for later.
        if(isSuitcaseEnabled(context)) {
            PreferencesHelper.putPreference(context, ConfigValidator.getActiveConfiguration().isEnableDeveloperMode() ? "CollisionConfigurationDev" : "CollisionConfigurationProd", collisionConfiguration);
        }
    }

    public static String getCollisionConfiguration(Context context) {
        if(isSuitcaseEnabled(context)) {
            return PreferencesHelper.getPreference(context, ConfigValidator.getActiveConfiguration().isEnableDeveloperMode() ? "CollisionConfigurationDev" : "CollisionConfigurationProd", "");
        }else {
            return "";
        }
    }

    public static void setLastUpdatedTimeForCollision(Context context, long lastUpdatedTimeForCollision){
        PreferencesHelper.putPreference(context, "LastUpdatedTimeForCollision", lastUpdatedTimeForCollision);
    }

    public static long getLastUpdatedTimeForCollision(Context context){
        return PreferencesHelper.getPreference(context, "LastUpdatedTimeForCollision", 0L);
    }

    public static void setActiveState(Context context, boolean activeState){
        // The key is lower-camel "activeState", unlike the capitalised keys elsewhere. Both
        // methods must keep that exact spelling.
        PreferencesHelper.putPreference(context, "activeState", activeState);
    }

    public static boolean getActiveState(Context context){
        // Falls back to true, so an install that never stored this flag counts as active.
        return PreferencesHelper.getPreference(context, "activeState", true);
    }

    public static void setMaxSpeedReached(Context context, boolean maxSpeedReached){
        PreferencesHelper.putPreference(context, "MaxSpeedReached", maxSpeedReached);
    }

    public static boolean getMaxSpeedReached(Context context){
        // Falls back to false until a caller records that the maximum speed was reached.
        return PreferencesHelper.getPreference(context, "MaxSpeedReached", false);
    }

    public static void setCustomerId(Context context, String customerId){
        PreferencesHelper.putPreference(context, "CustomerId", customerId);
    }

    public static String getCustomerId(Context context){
        return PreferencesHelper.getPreference(context, "CustomerId", "");
    }

    public static String getTripId(Context context) {
        return PreferencesHelper.getPreference(context, "TripId", "");
    }

    public static void setTripId(Context context, String tripId) {
        PreferencesHelper.putPreference(context, "TripId", tripId);
    }

    public static String getLatestUnProcessTrip(Context context) {
        return  PreferencesHelper.getPreference(context, "LatestUnProcessTrip", "");
    }

    /**
     * Despite the parameter name, any string is stored as given under LatestUnProcessTrip. The
     * getter returns "" when nothing was set.
     */
    public static void setLatestUnProcessTrip(Context context, String tripId) {
        PreferencesHelper.putPreference(context, "LatestUnProcessTrip", tripId);
    }

    public static int getLocCount(Context context) {
        // Stored as an int and read back with a 0 fallback. A caller keeping a running count
        // reads, adds and writes it back through two separate calls.
        return PreferencesHelper.getPreference(context, "LocCount", 0);
    }

    public static void setLocCount(Context context, int locCount) {
        PreferencesHelper.putPreference(context, "LocCount", locCount);
    }

    public static float getSpeedSum(Context context) {
        // Float counterpart of LocCount with a 0f fallback. Dividing SpeedSum by LocCount would
        // give an average, but only when LocCount is non-zero.
        return PreferencesHelper.getPreference(context, "SpeedSum", 0f);
    }

    public static void setSpeedSum(Context context, float speedSum) {
        PreferencesHelper.putPreference(context, "SpeedSum", speedSum);
    }

    public static String getTripStopReason(Context context) {
        // Every research accessor passes the group name research_data_pref alongside its key, so
        // the group and key must both match between reader and writer.
        return PreferenceUtils.getPreference(context,
                "research_data_pref", "trip_stop_reason", "") ;
    }

    public static Set<String> getFalseDriveDetectionInfoList(Context context) {
        // The fallback is a new empty HashSet built on each call, so no two calls share one
        // fallback instance.
        return PreferenceUtils.getPreference(context,
                "research_data_pref",
                "false_drive_detection_info_list", new HashSet<>());
    }

    public static String getCurrentDriveDetectionInfo(Context context) {
        return PreferenceUtils.getPreference(context,
                "research_data_pref", "current_drive_detection_info", "");
    }

    public static String getFalseDriveDetectionReason(Context context) {
        return PreferenceUtils.getPreference(context,
                "research_data_pref", "false_drive_detection_reason", "") ;
    }

    public static Set<String> getUnprocessedTripInfoList(Context context) {
        return PreferenceUtils.getPreference(context,
                "research_data_pref", "unprocessed_trip_info_list", new HashSet<>()
        );
    }

    public static Set<String> getInvalidTripInfoList(Context context) {
        return PreferenceUtils.getPreference(context,
                "research_data_pref", "invalid_trip_info_list", new HashSet<>()
        );
    }

    public static void clearCurrentDriveDetectionInfo(Context context) {
        // Clearing stores "" rather than removing the key, so getCurrentDriveDetectionInfo
        // afterwards returns "" just as it would for an unset key.
        PreferenceUtils.putPreference(context,
                "research_data_pref", "current_drive_detection_info", "");
    }

    public static void clearFalseDriveDetectionInfoList(Context context) {
        // Stores an empty set. Later add calls start again from nothing, and the getter returns an
        // empty set.
        PreferenceUtils.putPreference(context, "research_data_pref",
                "false_drive_detection_info_list", new HashSet<>());
    }

    public static void clearUnprocessedTripInfoList(Context context) {
        PreferenceUtils.putPreference(context, "research_data_pref",
                "unprocessed_trip_info_list", new HashSet<>());
    }

    public static void clearInvalidTripInfoList(Context context) {
        PreferenceUtils.putPreference(context, "research_data_pref",
                "invalid_trip_info_list", new HashSet<>());
    }

    /**
     * The termination type is the second field of the stored stop reason "terminationId,terminationType";
     * -1 when no reason is stored.
     */
    public static int getTerminationType(Context context) {
        // For example, the stored text "12, 3" splits into ["12", " 3"]. An empty stored reason
        // splits into [""], whose length of 1 leads to -1 below.
        String[] reason = getTripStopReason(context).split(",");
        try {
            // The trim lets a space after the comma still parse, so " 3" gives 3. Any fields after
            // the second, as in "1,2,9", are ignored and give 2.
            return reason.length > 1 ? Integer.parseInt(reason[1].trim()) : -1;
        } catch (NumberFormatException e) {
            // A non-numeric second field such as "12,x" lands here and also yields -1, so callers
            // cannot tell a bad value from a missing one.
            return -1;
        }
    }

    public static void setTripStopReason(Context context, String reason) {
        PreferenceUtils.putPreference(context, "research_data_pref",
                "trip_stop_reason", reason);
    }

    public static void setFalseDriveDetectionReason(Context context, String reason) {
        PreferenceUtils.putPreference(context, "research_data_pref",
                "false_drive_detection_reason", reason);
    }

    public static void addUnprocessedTripInfo(Context context, String tripInfo) {
        // Reads the whole current set and copies it into a new HashSet, so the set returned by the
        // read is never modified itself.
        Set<String> storedTripInfo = getUnprocessedTripInfoList(context);
        Set<String> tripInfoList = new HashSet<>();

        // The null check covers a read that yields null; the new entry is then stored on its own.
        if(storedTripInfo != null){
            tripInfoList.clear();
            tripInfoList.addAll(storedTripInfo);
        }
        // As a set, adding a string that is already stored changes nothing, and the insertion
        // order of entries is not kept.
        tripInfoList.add(tripInfo);
        // The full set is written back each time, replacing the stored one. Two overlapping add
        // calls can each start from the same old set.
        PreferenceUtils.putPreference(context, "research_data_pref",
                "unprocessed_trip_info_list", tripInfoList);
    }

    public static void addInvalidTripInfo(Context context, String tripInfo) {
        // Same read, copy, add and write-back steps as addUnprocessedTripInfo, applied to
        // invalid_trip_info_list.
        Set<String> storedTripInfo = getInvalidTripInfoList(context);
        Set<String> tripInfoList = new HashSet<>();

        if(storedTripInfo != null) {
            tripInfoList.clear();
            tripInfoList.addAll(storedTripInfo);
        }
        tripInfoList.add(tripInfo);
        PreferenceUtils.putPreference(context, "research_data_pref",
                "invalid_trip_info_list", tripInfoList);
    }

    public static void addFalseDriveDetectionInfo(Context context, String driveDetectionInfo) {

        // Same copy-then-write pattern for false_drive_detection_info_list; an identical string
        // added twice is stored once.
        Set<String> storedDriveDetectionInfo = getFalseDriveDetectionInfoList(context);
        Set<String> driveDetectionInfoList = new HashSet<>();

        if(storedDriveDetectionInfo != null) {
            driveDetectionInfoList.clear();
            driveDetectionInfoList.addAll(storedDriveDetectionInfo);
        }

        driveDetectionInfoList.add(driveDetectionInfo);
        PreferenceUtils.putPreference(context, "research_data_pref",
                "false_drive_detection_info_list", driveDetectionInfoList);
    }

    public static void setCurrentDriveDetectionInfo(Context context,
                                             long timeStampSF,
                                             String driveDetectionReason,
                                             int drivingSpeed,
                                             int distanceTravelled) {

        // Joins the four fields with commas in a fixed order. For example, 1000, reason R, speed
        // 25 and distance 300 give "1000,R,25,300"; the numbers appear as plain decimals.
        String currentDriveDetectionInfo = timeStampSF + "," + driveDetectionReason + ","
                + drivingSpeed + "," + distanceTravelled;

        PreferenceUtils.putPreference(context, "research_data_pref",
                "current_drive_detection_info", currentDriveDetectionInfo);
    }

    public static long getSnoozeReleaseTime(Context context) {
        // A null context skips the read and falls through to 0, the same value returned for an
        // unset key or a caught exception.
        if (context != null) {
            try {
                SharedPreferences preferences = PreferenceManager
                        .getDefaultSharedPreferences(context);
                // Reads straight from the default SharedPreferences, not through
                // PreferencesHelper. The writer below must use the same default file for this to
                // see its value.
                return preferences.getLong("SnoozeReleaseTime", 0);
            } catch (Exception e) {
                // The exception is logged and swallowed, so the caller gets 0 rather than an
                // error.
                CoreLogger.logTagged(TAG, "getSnoozeReleaseTime()",
                        "Exception: " + e.getLocalizedMessage());
            }
        }
        return 0;
    }

    @SuppressWarnings("ApplySharedPref")
    public static void setSnoozeReleaseTime(Context context, long releaseTime) {
        // A null context makes this a silent no-op.
        if (context != null) {
            try {
                final SharedPreferences preferences = PreferenceManager
                        .getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("SnoozeReleaseTime", releaseTime);
                // apply() updates the in-memory preferences at once and writes to disk
                // asynchronously, so a read right after this returns the new value.
                editor.apply();
            } catch (Exception e) {
                CoreLogger.logTagged(TAG, "setSnoozedUpTo()",
                        "Exception: " + e.getLocalizedMessage());
            }
        }
    }

    public static void setDeviceLocale(Context context, String deviceLocale) {
        PreferencesHelper.putPreference(context, "deviceLocale", deviceLocale);
    }

    public static String getDeviceLocale(Context context) {
        // The fallback is the current default locale's country code, worked out on each call. For
        // example, an en_US default gives "US", and it can be "" when the locale has no country.
        return PreferencesHelper.getPreference(context, "deviceLocale",
                Locale.getDefault().getCountry());
    }

    public static int getPrefTimeZoneRawOffset(Context context) {
        // The fallback is the default time zone's raw offset in milliseconds, excluding daylight
        // saving, worked out on each call. For example, a UTC+1 zone gives 3600000.
        return PreferencesHelper.getPreference(context, "PrefTimeZoneRawOffset",
                TimeZone.getDefault().getRawOffset());
    }

    public static void setPrefTimeZoneRawOffset(Context context, int timeZoneRawOffset) {
        PreferencesHelper.putPreference(context, "PrefTimeZoneRawOffset",
                timeZoneRawOffset);
    }

    public static String getPrefTimeZone(Context context){
        // The fallback is the default time zone's ID, such as "Europe/Berlin", worked out on each
        // call until a value is stored.
        return PreferencesHelper.getPreference(context, "PrefTimeZone",
                TimeZone.getDefault().getID());
    }

    public static void setPrefTimeZone(Context context, String timeZone){
        PreferencesHelper.putPreference(context, "PrefTimeZone",
        timeZone);
    }

    @SuppressWarnings("ApplySharedPref")
    public static void setEngineStartedByUser(Context context, boolean engineStarted) {
        // Like setSnoozeReleaseTime, it ignores a null context and logs, then swallows, any
        // exception.
        if (context != null) {
            try {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("EngineStartedByUser", engineStarted);
                editor.apply();
            } catch (Exception e) {
                CoreLogger.logTagged(TAG, "setEngineStartedByUser()",
                        "Exception: " + e.getLocalizedMessage());
            }
        }
    }

    public static boolean hasEngineStartedByUser(Context context) {
        if (context != null) {
            try {
                SharedPreferences preferences = PreferenceManager
                        .getDefaultSharedPreferences(context);
                // Returns false for a null context, an unset key, or a caught exception alike.
                return preferences.getBoolean("EngineStartedByUser", false);
            } catch (Exception e) {
                CoreLogger.logTagged(TAG, "hasEngineStartedByUser()",
                        "Exception: " + e.getLocalizedMessage());
            }
        }
        return false;
    }

    public static boolean isEngineShutdownByUser(Context context) {
        if (context != null) {
            // Unlike hasEngineStartedByUser, there is no try/catch here, so an exception from the
            // preference read reaches the caller.
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return preferences.getBoolean("EngineShutdownByUser", false);
        }
        return false;
    }

    @SuppressWarnings("ApplySharedPref")
    public static void setEngineShutdownByUser(Context context, boolean engineShutdownByUser) {
        // The write goes through PreferencesHelper, while isEngineShutdownByUser reads the default
        // SharedPreferences directly. The pair only agree while PreferencesHelper stores into that
        // same default file.
        PreferencesHelper.putPreference(context, "EngineShutdownByUser", engineShutdownByUser);
    }

    public static String getApplicationPath(Context context) {
        // Starts from the current static DataPaths.baseDir, which is returned unchanged on a null
        // context or an exception.
        String ret = DataPaths.baseDir;
        try {
            if (context == null) {
                CoreLogger.logTagged(TAG, "getApplicationPath()",
                        "context null, returning BASE_PATH");
                return ret;
            }
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);

            // An unset key gives "". TextUtils.isEmpty also treats null as empty, so either one
            // keeps the current base directory.
            ret = preferences.getString("ApplicationPath", "");
            if (TextUtils.isEmpty(ret)) {
                ret = DataPaths.baseDir;
            } else {
                // A stored non-empty path is also copied into the static DataPaths.baseDir, so
                // later readers of that field see it without calling this method.
                DataPaths.baseDir = ret;
            }

        } catch (Exception e) {
            CoreLogger.logTagged(TAG, "getApplicationPath()",
                    "Exception: " + e.getLocalizedMessage());
        }

        return ret;
    }

}
