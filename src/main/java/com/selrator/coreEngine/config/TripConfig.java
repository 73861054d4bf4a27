/*
 * Holds the thresholds and switches used for trip recording and persists them as JSON in the
 * default shared preferences under the key SdkConfiguration. A static instance caches the active
 * configuration. getCurrent reloads it from preferences, and setConfiguration replaces it only
 * after the trip-in-progress check and ConfigValidator.validate pass, writing the JSON first and
 * then swapping the instance. During that swap, changes to the battery floors or developer mode
 * trigger a broadcast or an internal configuration fetch. The setters for the developer-only flags
 * tie them to enableDeveloperMode, and ConfigValidator enforces the same rule on whole objects.
 */
package com.selrator.coreEngine.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.selrator.coreEngine.InternalConfiguration.InternalConfigurationFetcher;
import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.driving.TripRecorder;
import com.selrator.coreEngine.model2.ErrorInfo;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.ErrorManager;
import com.selrator.coreEngine.support.JsonUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Class: <code>TripConfig</code>.
 *
 * <p> The class that defines the thresholds that will be used to
 * detect Trip, Braking, Acceleration, Auto Stop conditions.
 *
 */
public final class TripConfig {

    /**
     * SerializedName fixes the JSON key for each field, so a field can be renamed and still read
     * saved preferences as long as its annotation is kept. volatile makes writes from one thread
     * visible to others reading the same object. Checked rule by rule, the defaults below pass
     * every check in ConfigValidator.validate.
     */
    @SerializedName("maxPermittedSpeed")
    protected volatile float maxPermittedSpeed = 125f;
    @SerializedName("autoStopSpeed")
    protected volatile float autoStopSpeed = 20;
    @SerializedName("speedLimit")
    protected volatile float speedLimit = 80;
    @SerializedName("minSpeedToBeginTrip")
    protected volatile float minSpeedToBeginTrip = 20;
    @SerializedName("autoStopDuration")
    protected volatile int autoStopDuration = 360;
    @SerializedName("maxTripRecordingTime")
    protected volatile int maxTripRecordingTime = 43200;
    @SerializedName("minBatteryLevelWhileCharging")
    protected volatile int minBatteryLevelWhileCharging = 5;
    @SerializedName("minBatteryLevelWhileUnPlugged")
    protected volatile int minBatteryLevelWhileUnPlugged = 25;
    @SerializedName("distanceForSavingTrip")
    protected volatile float distanceForSavingTrip = 5.0f;
    @SerializedName("maxTripRecordingDistance")
    protected volatile float maxTripRecordingDistance = 1000f;
    /**
     * Same default as accelerationThreshold, inside the validator's range of 1 to 5.
     */
    @SerializedName("brakingThreshold")
    protected volatile float brakingThreshold = 3.17398f;
    @SerializedName("accelerationThreshold")
    protected volatile float accelerationThreshold = 3.17398f;
    /**
     * This flag and generateEngineActivityLog stay true through their setters only when
     * enableDeveloperMode is already true.
     */
    @SerializedName("enableRawDataCollection")
    protected volatile boolean enableRawDataCollection = false;
    @SerializedName("generateEngineActivityLog")
    protected volatile boolean generateEngineActivityLog = false;
    /**
     * The validator places no bound on this flag; describe prints it.
     */
    @SerializedName("captureFineLocation")
    private volatile boolean captureFineLocation = true;
    @SerializedName("enableDeveloperMode")
    protected volatile boolean enableDeveloperMode = false;
    /**
     * Equals the validator's lower bound exactly, so the default sits on the edge of what is
     * accepted.
     */
    @SerializedName("minTripRecordDistance")
    protected volatile float minTripRecordDistance = 0.186411f; //in miles
    @SerializedName("airPlaneModeDuration")
    protected volatile int airPlaneModeDuration = 60; //in seconds
    /**
     * Unlike the other time fields this one is a long; validate requires 180 up to
     * maxTripRecordingTime seconds, so the default sits at the lower edge.
     */
    @SerializedName("minTripRecordTime")
    protected volatile long minTripRecordTime = 180; //in seconds
    @SerializedName("isBrakingEventSuppressionEnabled")
    private volatile boolean isBrakingEventSuppressionEnabled = true;
    @SerializedName("isAccelerationEventSuppressionEnabled")
    private volatile boolean isAccelerationEventSuppressionEnabled = true;
    @SerializedName("gpsWarningThresholdValue")
    protected volatile int gpsWarningThresholdValue = 30;//in seconds
    @SerializedName("phoneUsageTimeWindow")
    protected volatile int phoneUsageTimeWindow = 30;//in seconds
    @SerializedName("phoneMovementTimeWindow")
    protected volatile int phoneMovementTimeWindow = 30;//in seconds
    @SerializedName("minSpeedWindow")
    protected volatile int minSpeedWindow = 180;//in seconds
    /**
     * In radians per the validator's message, which accepts 0.1 up to 2π.
     */
    @SerializedName("angleChangeThresholdCustomer")
    protected volatile double angleChangeThresholdCustomer = 0.6;


    /**
     * Internal instance
     */
    protected static TripConfig instance;

    /**
     * Returns the currently used configuration object to configure the sdk.
     *
     * @return {@link TripConfig}
     */
    public static TripConfig getCurrent() {
        // Reads preferences on every call instead of returning the cached instance; a null engine
        // context yields fresh defaults.
        return loadFromPreferences(DrivingEngineManager.getContext());
    }

    /**
     * Loads the saved configuration from shared preferences.
     *
     * @param context  the context
     * @return the TripConfig instance
     */
    private static TripConfig loadFromPreferences(Context context) {

        // Only this path updates the static instance. The null-context and exception fallbacks
        // return defaults without caching them, so the next call tries the read again.
        if (context != null) {

            try {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                String configJson = settings.getString("SdkConfiguration", "");

                // An empty or missing string means nothing has been saved yet, which gives
                // defaults; otherwise the stored JSON is parsed.
                if (TextUtils.isEmpty(configJson))
                    instance = new TripConfig();
                else
                    instance = JsonUtils.fromJson(TripConfig.class, configJson);
                return instance;
            } catch (Exception ex) {
                return new TripConfig();
            }
        }
        return new TripConfig();
    }


    /**
     * Sets the trip configuration.
     *
     * @param context       Application context.
     * @param configuration Configuration for trip recording.
     * @return true if the trip configuration has been set successfully, false otherwise.
     */
    public static synchronized boolean setConfiguration(Context context , TripConfig configuration){
        // Checks run in a fixed order: arguments first, then a trip in progress, then validation.
        // A bad configuration sent mid-trip therefore reports error 30002 rather than the
        // validation errors. Any exception along the way is logged and turned into false.
        try {

            if (context == null) {
                CoreLogger.logEntry(true, "CONFIG", "setConfiguration", "context == null");
                return false;
            }

            if (configuration == null) {
                CoreLogger.logEntry(true, "CONFIG", "setConfiguration", "sent configuration == null");
                return false;
            }

            // Changing thresholds while a trip is recording is refused with error 30002, published
            // the same way as validation errors.
            if (TripRecorder.isTripInProgress()) {
                ErrorInfo errorInfo = new ErrorInfo("ErrorTripConfiguration", 30002, "Configuration can not be changed while trip recording is in progress.");

                // Logs the error's parts only when all of them are set, otherwise a short note.
                // The error is published in both cases.
                if (errorInfo.getCategory() != null && errorInfo.getErrorCode() != 0 && !errorInfo.getAdditionalInfo().isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    for (Map.Entry<String, Object> entry : errorInfo.getAdditionalInfo().entrySet()) {
                        builder.append(entry.getKey());
                        builder.append(" : ");
                        builder.append(entry.getValue());
                        builder.append(" ");
                    }
                    CoreLogger.logEntry(true, "CONFIG", "setConfiguration", "Error category is :" + errorInfo.getCategory()
                            + "Error Code is :" + errorInfo.getErrorCode() + "Additional Info :" + builder.toString());
                } else {
                    CoreLogger.logEntry(true, "CONFIG", "setConfiguration", "Sending as null");
                }
                ErrorManager.getInstance().publishError(errorInfo);
                return false;
            }
            if (ConfigValidator.getInstance().validate(configuration)) {
                // Change detection needs a previous configuration in memory; when instance is
                // null, the new one is stored without any broadcast or fetch.
                if(instance != null) {
                    if (configuration.getMinBatteryLevelWhileCharging() != instance.getMinBatteryLevelWhileCharging() ||
                            configuration.getMinBatteryLevelWhileUnPlugged() != instance.getMinBatteryLevelWhileUnPlugged()) { // If config values are changed of battery
                        // Sent when either battery floor differs from the cached instance, for
                        // example when the unplugged level moves from 25 to 30.
                        Intent intent = new Intent("BATTERY_CONFIGURATION_CHANGED");
                        context.sendBroadcast(intent);
                    }
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                    // Developer mode is compared against the stored JSON rather than the cached
                    // instance, and this has to happen before the editor below overwrites that
                    // JSON.
                    String configJson = pref.getString("SdkConfiguration", "");
                    if(!TextUtils.isEmpty(configJson)) {
                        try {
                            JSONObject jsonObject = new JSONObject(configJson);
                            // getBoolean throws JSONException when the key is missing or not a
                            // boolean; that exception is logged, and the new configuration is
                            // still saved.
                            if(jsonObject.getBoolean("enableDeveloperMode") != configuration.isEnableDeveloperMode()) { // If developer mode has changed
                               new InternalConfigurationFetcher(context).fetchConfiguration(true, 1);
                            }
                        } catch (JSONException exception) {
                            CoreLogger.logEntry(true, "CONFIG", "setConfiguration", "DEMConfiguration fetching Exception!!! : " + exception.getLocalizedMessage());
                        }
                    }
                }
                // apply updates the in-memory preferences immediately and writes to disk in the
                // background, so a later getCurrent already sees the new JSON.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString("SdkConfiguration", JsonUtils.toJson(configuration));
                editor.apply();
                // Assigned before describe(null), so the log line shows the configuration just
                // stored through getActiveConfiguration.
                instance = configuration;
                EngineUtils.logUserFriendly("Configuration set in sdk: \n" + ConfigValidator.describe(null), context);
                return true;
            } else {
                return false;
            }
        } catch (final Exception e) {
            CoreLogger.logEntry(true, "CONFIG", "setConfiguration", "Exception: " + e.getLocalizedMessage());
            return false;
        }
    }
    /**
     * getter method
     *
     */
    public double getAngleChangeThresholdCustomer() {
        return angleChangeThresholdCustomer;
    }

    /**
     * setter method
     */
    public void setMinSpeedToBeginTrip(float minSpeedToBeginTrip) {
        // Changing this alone can break other rules, because validate also needs autoStopSpeed not
        // above it and speedLimit above it. For example, 90 with the default speed limit of 80
        // fails.
        this.minSpeedToBeginTrip = minSpeedToBeginTrip;
    }

    /**
     * setter method
     */
    public void setAutoStopDuration(int autoStopDuration) {
        // validate rejects values under 300 seconds.
        this.autoStopDuration = autoStopDuration;
    }

    /**
     * Set develop mode enabled or disabled. If it's false, then raw data collection and logging will not be allowed.
     *
     * @param enableDeveloperMode true or false
     */
    public void setEnableDeveloperMode(boolean enableDeveloperMode) {
        // Turning developer mode off also clears both developer-only flags, so an object built
        // through setters keeps the validator's rule on them. Turning it on leaves them as they
        // were.
        this.enableDeveloperMode = enableDeveloperMode;
        if (!enableDeveloperMode) {
            this.enableRawDataCollection = false;
            this.generateEngineActivityLog = false;
        }
    }

    /**
     * getter method
     *
     */
    public float getMinSpeedToBeginTrip() {
        return minSpeedToBeginTrip;
    }

    /**
     * setter method
     */
    public void setAutoStopSpeed(float autoStopSpeed) {
        // To pass validation it must stay above zero and not exceed minSpeedToBeginTrip.
        this.autoStopSpeed = autoStopSpeed;
    }

    public void setMinBatteryLevelWhileCharging(int minBatteryLevelWhileCharging) {
        this.minBatteryLevelWhileCharging = minBatteryLevelWhileCharging;
    }

    /**
     * Set enable raw data collection.
     *
     * @param enableRawDataCollection true or false.
     */
    public void setEnableRawDataCollection(boolean enableRawDataCollection) {
        // The flag sticks only if developer mode is already on, so call
        // setEnableDeveloperMode(true) first; while it is off, passing true stores false.
        this.enableRawDataCollection = enableDeveloperMode && enableRawDataCollection;
    }

    public void setAccelerationThreshold(float accelerationThreshold) {
        this.accelerationThreshold = accelerationThreshold;
    }

    public void setMinBatteryLevelWhileUnPlugged(int minBatteryLevelWhileUnPlugged) {
        this.minBatteryLevelWhileUnPlugged = minBatteryLevelWhileUnPlugged;
    }

    /**
     * Set generate engine activity log enabled.
     *
     * @param generateEngineActivityLog true or false.
     */
    public void setGenerateEngineActivityLog(boolean generateEngineActivityLog) {
        // Same rule as raw data collection: true is kept only when developer mode was enabled
        // beforehand.
        this.generateEngineActivityLog = enableDeveloperMode && generateEngineActivityLog;
    }

    /**
     * Getter method.
     *
     * @return true or false
     */
    public boolean isEnableDeveloperMode() {
        return enableDeveloperMode;
    }

    public float getAutoStopSpeed() {
        return autoStopSpeed;
    }

    /**
     * setter method
     */
    public void setSpeedLimit(float speedLimit) {
        // Must lie strictly between minSpeedToBeginTrip and maxPermittedSpeed; with the defaults
        // that means 20 < value < 125.
        this.speedLimit = speedLimit;
    }

    /**
     * Read back through isBrakingEventSuppressionEnabled; the JSON key keeps the is prefix.
     */
    public void setBrakingEventSuppressionEnabled(boolean brakingEventSuppressionEnabled) {
        this.isBrakingEventSuppressionEnabled = brakingEventSuppressionEnabled;
    }

    /**
     * The validator accepts 1 to 600 seconds.
     */
    public void setPhoneUsageTimeWindow(int phoneUsageTimeWindow) {
        this.phoneUsageTimeWindow = phoneUsageTimeWindow;
    }


    public int getAutoStopDuration() {
        return autoStopDuration;
    }

    public void setAccelerationEventSuppressionEnabled(boolean isAccelerationSuppressionEnabled) {
        this.isAccelerationEventSuppressionEnabled = isAccelerationSuppressionEnabled;
    }

    /**
     * The validator accepts 1 to 600 seconds, the same range as the phone usage window.
     */
    public void setPhoneMovementTimeWindow(int phoneMovementTimeWindow) {
        this.phoneMovementTimeWindow = phoneMovementTimeWindow;
    }

    public float getMaxTripRecordingDistance() {
        return maxTripRecordingDistance;
    }

    public int getMaxTripRecordingTime() {
        return maxTripRecordingTime;
    }

    public float getBrakingThreshold() {
        return brakingThreshold;
    }

    public float getAccelerationThreshold() {
        return accelerationThreshold;
    }

    public float getSpeedLimit() {
        return speedLimit;
    }

    public float getMaxPermittedSpeed() {
        return maxPermittedSpeed;
    }

    public int getMinBatteryLevelWhileCharging() {
        return minBatteryLevelWhileCharging;
    }

    public int getMinBatteryLevelWhileUnPlugged() {
        return minBatteryLevelWhileUnPlugged;
    }

    public float getDistanceForSavingTrip() {
        return distanceForSavingTrip;
    }

    public boolean isEnableRawDataCollection() {
        return enableRawDataCollection;
    }

    public boolean isGenerateEngineActivityLog() {
        return generateEngineActivityLog;
    }

    public boolean isCaptureFineLocation() {
        return captureFineLocation;
    }

    public float getMinTripRecordDistance() {
        return minTripRecordDistance;
    }

    public int getAirPlaneModeDuration() {
        return airPlaneModeDuration;
    }

    /**
     * Seconds, returned as a long; describe prints it without conversion.
     */
    public long getMinTripRecordTime() {
        return minTripRecordTime;
    }

    public boolean isBrakingEventSuppressionEnabled() {
        return isBrakingEventSuppressionEnabled;
    }

    public boolean isAccelerationEventSuppressionEnabled() {
        return isAccelerationEventSuppressionEnabled;
    }
    public int getGpsWarningThresholdValue() {
        return gpsWarningThresholdValue;
    }

    public int getPhoneUsageTimeWindow() {
        return phoneUsageTimeWindow;
    }

    public int getPhoneMovementTimeWindow() {
        return phoneMovementTimeWindow;
    }

    /**
     * Backs the validator rule whose message calls it the drive detection duration, accepted from
     * 30 to 600 seconds.
     */
    public int getMinSpeedWindow() {
        return minSpeedWindow;
    }
}
