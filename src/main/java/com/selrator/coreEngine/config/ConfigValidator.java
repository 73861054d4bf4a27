/*
 * Checks a TripConfig against fixed ranges and cross-field rules, and renders one as timestamped
 * log text. validate gathers a message for every failed rule instead of stopping at the first one.
 * It then wraps the list in an ErrorInfo, logs it, publishes it through ErrorManager and returns
 * false. describe and getActiveConfiguration read the static TripConfig.instance and fall back to
 * TripConfig.getCurrent, which loads from preferences and fills that field when a context is
 * available. TripConfig.setConfiguration calls validate before it persists anything, so these
 * rules decide which settings can be stored.
 */
package com.selrator.coreEngine.config;

import com.selrator.coreEngine.constants.ApiConfig;
import com.selrator.coreEngine.model2.ErrorInfo;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.ErrorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Configuration validator class. The validate method validates.
 */
public class ConfigValidator {


    /**
     * Created on the first getInstance call; the class keeps no other instance state, so this
     * object only serves as the receiver for validate.
     */
    private static ConfigValidator instance;

    private ConfigValidator() {
    }

    /**
     * @return {@link ConfigValidator} The singleton instance.
     */
    public static ConfigValidator getInstance() {
        // Built on first request; every later call returns the same object.
        if (instance == null) {
            instance = new ConfigValidator();
        }
        return instance;
    }

    /**
     * Gets active configuration.
     *
     * @return active configuration
     */
    public static TripConfig getActiveConfiguration() {
        // Prefers the in-memory configuration last stored by setConfiguration or loaded from
        // preferences. Only when none exists does it read preferences, and that read also sets
        // TripConfig.instance when the engine context is present, so later calls skip it.
        if (TripConfig.instance == null) {
            return TripConfig.getCurrent();
        } else {
            return TripConfig.instance;
        }
    }

    /**
     * Describe a configuration as a human friendly string.
     *
     * @param configuration defined TripConfig instance or null for currently active configuration.
     * @return a log - ready string.
     */
    public static String describe(TripConfig configuration) {
        // A null argument falls back to the active configuration, which lets setConfiguration pass
        // null right after assigning TripConfig.instance and still print the values it just
        // stored.
        if (configuration == null) configuration = getActiveConfiguration();
        // Each line calls System.currentTimeMillis on its own, so timestamps within one result can
        // differ slightly. The output ends with a blank line, and the last five entries use wider
        // spacing around the colon than the others.
        return EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Maximum Permitted Speed"
                + " : " + configuration.getMaxPermittedSpeed() + "\n"

                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Auto Stop Speed" + " : " + configuration.getAutoStopSpeed() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Speed Limit" + " : " + configuration.getSpeedLimit() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Min Speed To Begin Trip" + " : " + configuration.getMinSpeedToBeginTrip() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Auto Stop Duration" + " : " + configuration.getAutoStopDuration() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Max Trip Recording Time" + " : " + configuration.getMaxTripRecordingTime() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Min Battery Level Charging" + " : " + configuration.getMinBatteryLevelWhileCharging() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Min Battery Level Unplugged" + " : " + configuration.getMinBatteryLevelWhileUnPlugged() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Distance For Saving Trip" + " : " + configuration.getDistanceForSavingTrip() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": MaxTrip Record Distance" + " : " + configuration.getMaxTripRecordingDistance() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Braking Threshold" + " : " + configuration.getBrakingThreshold() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Acceleration Threshold" + " : " + configuration.getAccelerationThreshold() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Raw Data Enabled" + " : " + configuration.isEnableRawDataCollection() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Logging Enabled" + " : " + configuration.isGenerateEngineActivityLog() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Capture Fine Location" + " : " + configuration.isCaptureFineLocation() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Enable Developer Mode" + " : " + configuration.isEnableDeveloperMode() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Min Trip Record Distance" + " : " + configuration.getMinTripRecordDistance() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Min Trip Record Time" + " : " + configuration.getMinTripRecordTime() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Air Plane Mode Duration" + " : " + configuration.getAirPlaneModeDuration() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Braking Event Suppression" + " : " + configuration.isBrakingEventSuppressionEnabled() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Acceleration Event Suppression" + " : " + configuration.isAccelerationEventSuppressionEnabled() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": GPS Warning Threshold Value    :  " + configuration.getGpsWarningThresholdValue() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Phone Usage Time Window    :  " + configuration.getPhoneUsageTimeWindow() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Phone Movement Time Window    :  " + configuration.getPhoneMovementTimeWindow() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": minimum speed Window    :  " + configuration.getMinSpeedWindow() + "\n"
                + EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + ": Angle Change Threshold Customer Angle   :  " + configuration.getAngleChangeThresholdCustomer() + "\n\n";
    }

    /**
     * Returns true only when every rule passes or the debug flag is on. A null configuration is
     * logged and rejected without publishing an error. Rules read fields directly rather than
     * through getters, and every message is collected so that one published error lists all the
     * problems at once.
     */
    public boolean validate(TripConfig configuration) {
        // The debug flag skips every check, including the null check below, so even a null
        // configuration passes while the flag is set.
        if (ApiConfig.debugFlag) return true;

        if (configuration == null) {
            CoreLogger.logEntry(true, "CONFIG_H", "checkAndThrowConfigValidationErrors", "configuration null");
            return false;
        }

        // The full description is logged before any rule runs, so rejected values appear in the
        // log next to the error that follows.
        CoreLogger.logTagged("CONFIG_H", "checkAndThrowConfigValidationErrors", "Validating configuration: " + describe(configuration));

        List<String> invalidConfigurationItems = new ArrayList<>();

        // Together with the next three rules this enforces 0 < autoStopSpeed <=
        // minSpeedToBeginTrip < speedLimit < maxPermittedSpeed, with a floor of 5 on the start
        // speed. The defaults 20, 20, 80 and 125 satisfy it, and auto stop speed may equal the
        // start speed.
        if (configuration.minSpeedToBeginTrip < 5f) {
            invalidConfigurationItems.add("Minimum Speed to begin trip should be greater than or equal to 5 miles per hour");
        }
        if (configuration.autoStopSpeed <= 0 || configuration.autoStopSpeed > configuration.minSpeedToBeginTrip) {
            invalidConfigurationItems.add("Auto stop speed should be above zero and less than or equal to minimum speed to begin trip");
        }
        if (configuration.maxPermittedSpeed <= configuration.speedLimit) {
            invalidConfigurationItems.add("Maximum permitted speed should be above speed limit");
        }
        if (configuration.speedLimit <= configuration.minSpeedToBeginTrip) {
            invalidConfigurationItems.add("Speed limit should be above minimum speed to begin trip");
        }
        if (configuration.autoStopDuration < 300) {
            invalidConfigurationItems.add("Auto stop duration should be greater than or equal to 300 seconds");
        }
        // The else branch avoids a second message when the maximum is zero or negative.
        // minTripRecordTime is checked against this maximum again further down with its own
        // message, so one bad pair can produce two entries.
        if (configuration.maxTripRecordingTime <= 0) {
            invalidConfigurationItems.add("Maximum trip recording time should be greater than zero");
        } else if (configuration.maxTripRecordingTime <= configuration.minTripRecordTime) {
            invalidConfigurationItems.add("Maximum trip recording time should be greater than minimum trip recording time");
        }
        // Zero is rejected along with anything above 100, while 100 itself passes; the defaults 5
        // and 25 are accepted.
        if (configuration.minBatteryLevelWhileCharging <= 0 || configuration.minBatteryLevelWhileCharging > 100) {
            invalidConfigurationItems.add("Minimum battery level while charging should be between 0 and 100");
        }
        if (configuration.minBatteryLevelWhileUnPlugged <= 0 || configuration.minBatteryLevelWhileUnPlugged > 100) {
            invalidConfigurationItems.add("Minimum battery level while unplugged should be between 0 and 100");
        }
        // Both ends are inclusive, so 2 and 10 are accepted; the default 5.0 passes.
        if (configuration.distanceForSavingTrip < 2 || configuration.distanceForSavingTrip > 10) {
            invalidConfigurationItems.add("Distance for saving trip data should be between 2 to 10 miles");
        }
        if (configuration.maxTripRecordingDistance <= 0) {
            invalidConfigurationItems.add("Maximum trip recording distance should be above 0");
        }
        // With the defaults 0.186411 and 1000 this passes; equal values are rejected.
        if (configuration.minTripRecordDistance >= configuration.maxTripRecordingDistance) {
            invalidConfigurationItems.add("Minimum trip recording distance should be smaller than the maximum trip recording distance");
        }
        // Inclusive 1 to 5; the shared default 3.17398 for braking and acceleration lies inside.
        if (configuration.brakingThreshold < 1 || configuration.brakingThreshold > 5) {
            invalidConfigurationItems.add("Braking threshold should be between 1 and 5");
        }
        if (configuration.accelerationThreshold < 1 || configuration.accelerationThreshold > 5) {
            invalidConfigurationItems.add("Acceleration threshold should be between 1 and 5");
        }
        // Matches the TripConfig setters: raw data collection and activity logging may only be on
        // together with developer mode. This catches a configuration whose flags did not pass
        // through those setters.
        if (!configuration.enableDeveloperMode) {
            if (configuration.generateEngineActivityLog || configuration.enableRawDataCollection) {
                invalidConfigurationItems.add("Raw data and Logging data should be off");
            }
        }
        // The floor equals the default minTripRecordDistance exactly, so the default passes only
        // because the comparison is strict.
        if (configuration.minTripRecordDistance < 0.186411f) {// In miles that equals approximately 300 meters
            invalidConfigurationItems.add("Minimum trip recording distance should be above 0.186411 miles ");
        }
        // Inclusive 30 to 600 seconds; the default 60 passes.
        if (configuration.airPlaneModeDuration < 30 || configuration.airPlaneModeDuration > 600) {// In seconds
            invalidConfigurationItems.add("Airplane mode duration should be above 1 minutes(60 secs) and less than 10 minutes (60 secs)");
        }
        // The message divides an int by 60 and drops the remainder: the default 43200 seconds
        // shows as 720 minutes, and 43250 would show as 720 as well.
        if (configuration.minTripRecordTime < 180 || configuration.minTripRecordTime > configuration.maxTripRecordingTime) {// In seconds
            invalidConfigurationItems.add("Minimum trip duration should be between 3 minutes & " + configuration.maxTripRecordingTime / 60 + " minutes");
        }
        // Inclusive 10 to 60 seconds; the default 30 passes.
        if (configuration.gpsWarningThresholdValue < 10 || configuration.gpsWarningThresholdValue > 60) {// In seconds
            invalidConfigurationItems.add("GPS Warning Threshold Value should be between 10 to 60 seconds");
        }
        if (configuration.phoneUsageTimeWindow < 1 || configuration.phoneUsageTimeWindow > 600) {
            invalidConfigurationItems.add("Phone Usage Window should be between 1 to 600 seconds");
        }
        if (configuration.phoneMovementTimeWindow < 1 || configuration.phoneMovementTimeWindow > 600) { // approximately 10 minutes
            invalidConfigurationItems.add("Phone Movement Window should be between 1 to 600 seconds");
        }
        // Inclusive 30 to 600 seconds; the default 180 passes.
        if (configuration.minSpeedWindow < 30 || configuration.minSpeedWindow > 600) {
            invalidConfigurationItems.add("Drive detection duration should be between 30 to 600 seconds");
        }
        // Bounds in radians, from 0.1 up to one full turn of about 6.283; the default 0.6 passes.
        if (configuration.angleChangeThresholdCustomer < 0.1 || configuration.angleChangeThresholdCustomer > Math.PI * 2) {
            invalidConfigurationItems.add("Angle change threshold for Customer phone movement should be between 0.1 radians to 2\u03c0 radians");
        }

        // Any single message marks the whole configuration invalid; the error uses code 30001 and
        // carries the message list under the key ConfigurationInvalidItem.
        if (invalidConfigurationItems.size() > 0) {
            ErrorInfo errorInfo = new ErrorInfo("ErrorTripConfiguration", 30001, "Configuration values are un realistic or contradictory.");
            errorInfo.putAdditionalInfo("ConfigurationInvalidItem", invalidConfigurationItems);

            // Only the log formatting depends on this check: if category, code or additional info
            // comes back unset, a short warning is logged instead, but the error is published
            // either way.
            if (errorInfo.getCategory() == null || errorInfo.getErrorCode() == 0 || errorInfo.getAdditionalInfo().isEmpty()) {
                CoreLogger.logEntry(true, "CONFIG_H", "checkAndThrowConfigValidationErrors", "One of Error Category,Code or Additional Info is empty  ");

            } else {
                // Flattens each additional-info entry as key : value; the message list is printed
                // through its toString.
                StringBuilder builder = new StringBuilder();
                for (Map.Entry<String, Object> entry : errorInfo.getAdditionalInfo().entrySet()) {
                    builder.append(entry.getKey());
                    builder.append(" : ");
                    builder.append(entry.getValue());
                    builder.append(" ");
                }
                CoreLogger.logEntry(true, "CONFIG_H", "checkAndThrowConfigValidationErrors", "Error category is :" + errorInfo.getCategory()
                        + "Error Code is :" + errorInfo.getErrorCode() + "Additional Info :" + builder.toString());
            }

            // Publishing before returning false lets listeners learn the reasons, because
            // setConfiguration itself only receives the boolean.
            ErrorManager.getInstance().publishError(errorInfo);

            return false;
        }

        return true;
    }

}
