/*
 * Keeps one process-wide DistractedDrivingConfiguration, loaded lazily from DataStore and replaced
 * either from a downloaded envelope or from a deferred copy.
 * applyDistractedDrivingConfigurationJson Base64-decodes the envelope's utilityText, parses the
 * decoded object's own value object, and requires all three keys. The result is stored through
 * setDistractedDrivingConfiguration, which parks it in the latest slot while engine mode is 1.
 * updateDistractedDrivingConfiguration later promotes the parked copy and clears the slot.
 */
package com.selrator.coreEngine.InternalConfiguration;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.support.CoreLogger;
import com.google.gson.Gson;

import org.json.JSONObject;

public class DistractedDrivingConfigurationManager {
    private static final String TAG = "DISTDRVNG_CONFIG_H";
    /**
     * Process-wide cache. Once it is non-null, only setDistractedDrivingConfiguration replaces it,
     * and only when getEngineMode() is not 1.
     */
    private static DistractedDrivingConfiguration distractedDrivingConfiguration;

    /**
     * Returns the cached configuration, loading the stored one on first use.
     */
    public static DistractedDrivingConfiguration getDistractedDrivingConfiguration(final Context context) {

        if (distractedDrivingConfiguration == null) {
            // Defaults are cached before the store is read, so a null context, empty text, "{}" or
            // a parse failure leaves the defaults. Because the cache is then non-null, the store
            // is never retried, and only the setter can replace them.
            distractedDrivingConfiguration = new DistractedDrivingConfiguration();
            if (context != null) {
                try {
                    // Only the active slot is read here; a configuration deferred in the latest
                    // slot is not seen until updateDistractedDrivingConfiguration promotes it.
                    String strConfig = DataStore.getDistractedDrivingConfiguration(context);
                    if (!TextUtils.isEmpty(strConfig)) {
                        JSONObject configObject = new JSONObject(strConfig);
                        if (configObject.length() > 0) {
                            // Gson creates the object with its no-argument constructor, so keys
                            // missing from the stored JSON keep the class defaults.
                            distractedDrivingConfiguration = new Gson().fromJson(configObject.toString(),
                                    DistractedDrivingConfiguration.class);
                            CoreLogger.logTagged(TAG, "getDistractedDrivingConfiguration", "DistractedDrivingConfiguration object fetched. Contents: " + distractedDrivingConfiguration.toString());
                        }
                    }
                } catch (Exception exception) {
                    CoreLogger.logTagged(TAG, "getDistractedDrivingConfiguration", "Exception : " + exception.getMessage());
                }
            } else {
                CoreLogger.logTagged(TAG, "getDistractedDrivingConfiguration",
                        "Context null");
            }
        }
        // Never null. Every caller shares this instance, so mutating it changes what later callers
        // read without updating DataStore.
        return distractedDrivingConfiguration;
    }

    /**
     * Returns null if any key is missing or a value cannot be parsed.
     */
    private static DistractedDrivingConfiguration parseDistractedDrivingConfiguration(JSONObject valueJsonObject) {
        DistractedDrivingConfiguration mDistractedDrivingConfiguration = new DistractedDrivingConfiguration();
        try {
            // The three keys are checked in this order and each is applied before the next one is
            // checked. The first missing key returns null and discards what was already set.
            if (valueJsonObject.has("mergeMovementBaselineSeconds")) {
                mDistractedDrivingConfiguration.setMergeMovementBaselineSeconds(
                        Math.round(Float.valueOf(valueJsonObject.getString("mergeMovementBaselineSeconds"))));
                if (valueJsonObject.has("angleChangeThresholdRadians")) {
                    // Double.valueOf accepts either a JSON number or a numeric string, for example
                    // 0.6 or "0.6".
                    mDistractedDrivingConfiguration.setAngleChangeThresholdRadians(
                            Double.valueOf(valueJsonObject.getString("angleChangeThresholdRadians")));
                    if (valueJsonObject.has("sampleFrequencyHz")) {
                        mDistractedDrivingConfiguration.setSampleFrequencyHz(
                                Math.round(Float.valueOf(valueJsonObject.getString("sampleFrequencyHz"))));
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }

        }catch (Exception exception) {
            // This catch covers every exception type, so any read or conversion failure results in
            // null.
            CoreLogger.logTagged(TAG, "parseDistractedDrivingConfiguration", "Exception : " + exception.getMessage());
            return null;
        }
        return mDistractedDrivingConfiguration;
    }

    /**
     * Stores the given configuration. While a trip is in progress it is kept as the
     * latest configuration until updateDistractedDrivingConfiguration applies it.
     */
    public static void setDistractedDrivingConfiguration(final Context context, final DistractedDrivingConfiguration configuration) {
        // A null configuration, which is what generateValidDistractedDrivingConfig yields for a
        // rejected payload, or a null context makes this call do nothing.
        if (configuration != null&& context != null) {
            try {
                String configurationJson = new Gson().toJson(configuration);
                // When getEngineMode() returns 1, only the latest slot is written; the cache and
                // the active stored copy keep their current values.
                if (DrivingEngineManager.getInstance().getEngineMode() == 1) {
                    // The latest slot holds one value, so repeated calls in engine mode 1 leave
                    // only the last configuration waiting.
                    DataStore.setLatestDistractedDrivingConfiguration(context,
                            configurationJson);
                }else {
                    // The cache is set before the store write, so if the write throws, callers see
                    // the new value while DataStore still holds the old one.
                    distractedDrivingConfiguration = configuration;
                    DataStore.setDistractedDrivingConfiguration(context,
                            configurationJson);
                    CoreLogger.logTagged(TAG, "setDistractedDrivingConfiguration", "DistractedDriving configuration set as: " + configurationJson);
                }
            } catch (Exception exception) {
                CoreLogger.logEntry(true, TAG, "setDistractedDrivingConfiguration", "JSON exception while fetching details for DistractedDriving Configuration :" + exception.getLocalizedMessage());
            }
        }
    }

    static void applyDistractedDrivingConfigurationJson(Context context, String jsonConfiguration) {
        if (TextUtils.isEmpty(jsonConfiguration)) {
            CoreLogger.logTagged(TAG, "setDistractedDrivingConfiguration",
                    "Cannot set DistractedDriving Configuration as it is Empty or NULL");
            return;
        }
        try {
            // A rejected payload gives null, which the setter ignores without throwing, so the
            // last-updated time on the next line is written anyway, including when the
            // configuration was only deferred.
            setDistractedDrivingConfiguration(context, generateValidDistractedDrivingConfig(context, jsonConfiguration));
            DataStore.setLastUpdatedTimeForDistractedDriving(context, System.currentTimeMillis());
        } catch (Exception exception) {
            exception.printStackTrace();
            CoreLogger.logTagged(TAG, "setDistractedDrivingConfiguration", "Exception : " + exception.getLocalizedMessage());
        }
    }

    private static DistractedDrivingConfiguration generateValidDistractedDrivingConfig(Context context, String strConfig) {
        CoreLogger.logTagged(TAG, "generateValidDistractedDrivingIntConfig", "start");
        DistractedDrivingConfiguration mDistractedDrivingConfiguration = null;
        if (null != context) {
            try {
                if (!TextUtils.isEmpty(strConfig)) {
                    JSONObject mKvmJsonObject = new JSONObject(strConfig);
                    // An envelope without a value key returns null with no log entry.
                    if (mKvmJsonObject.has("value")) {
                        if (!mKvmJsonObject.isNull("value")) {
                            JSONObject valueJsonObject = mKvmJsonObject.getJSONObject(
                                    "value");
                            if (valueJsonObject.has("utilityText")) {
                                if (!valueJsonObject.isNull("utilityText")) {
                                    String utilityText = valueJsonObject.getString("utilityText");
                                    // Decoding failures throw and end in the catch below, which
                                    // returns null.
                                    byte[] encodedString = Base64.decode(utilityText.getBytes(), Base64.DEFAULT);
                                    JSONObject utilityTextJsonObject = new JSONObject(
                                            new String(encodedString, "UTF-8"));
                                    CoreLogger.logTagged(TAG, "generateValidDistractedDrivingIntConfig", "utilityText = " + utilityTextJsonObject);
                                    mDistractedDrivingConfiguration = parseDistractedDrivingConfiguration(
                                            utilityTextJsonObject.getJSONObject("value"));

                                    if (null != mDistractedDrivingConfiguration) {
                                        // nextDownload is stored only for an accepted
                                        // configuration, before the caller stores it. If getLong
                                        // cannot convert the value, the catch returns null and
                                        // discards the parsed result.
                                        if (valueJsonObject.has("nextDownload")) {
                                            DataStore.setNextDistractedDrivingKvmDownload(context,
                                                    valueJsonObject.getLong("nextDownload"));
                                        } else {
                                            CoreLogger.logEntry(true, TAG, "generateValidDistractedDrivingIntConfig", "KEY_NEXT_DOWNLOAD : null");
                                        }
                                    }

                                } else {
                                    CoreLogger.logEntry(true, TAG, "generateValidDistractedDrivingIntConfig", "KEY_UTILITY_TEXT : value is null");
                                }
                            } else {
                                CoreLogger.logEntry(true, TAG, "generateValidDistractedDrivingIntConfig", "KEY_UTILITY_TEXT : null");
                            }
                        } else {
                            CoreLogger.logEntry(true, TAG, "generateValidDistractedDrivingIntConfig", "KEY_VALUE_OBJECT : value is null");
                        }

                    }
                }
            } catch (Exception Ex) {
                CoreLogger.logEntry(true, TAG, "generateValidDistractedDrivingConfig", "Exception : " + Ex.getMessage());
                return null;
            }
        } else {
            CoreLogger.logEntry(true, TAG, "generateValidDistractedDrivingConfig", "Context null");
        }
        return mDistractedDrivingConfiguration;
    }

    /**
     * Must run when getEngineMode() no longer returns 1. Otherwise the setter writes the text back
     * into the latest slot, and the clearing below empties it, so the deferred configuration is
     * lost.
     */
    static void updateDistractedDrivingConfiguration(Context context) {
        if (context != null) {
            try {
                String strConfig = DataStore.getLatestDistractedDrivingConfiguration(context);
                if (!TextUtils.isEmpty(strConfig)) {
                    CoreLogger.logTagged(TAG, "updateDistractedDrivingConfiguration",
                            "Updating the new configuration received during trip!!!");
                    setDistractedDrivingConfiguration(context,
                            new Gson().fromJson(strConfig, DistractedDrivingConfiguration.class));
                    // The setter catches its own failures, so the slot is cleared even if storing
                    // failed. If Gson cannot parse the slot text, this line is skipped and the
                    // text remains.
                    DataStore.setLatestDistractedDrivingConfiguration(context,
                            "");
                }
            } catch (Exception exception) {
                CoreLogger.logEntry(true, TAG, "getDistractedDrivingConfiguration", "Exception : " + exception.getMessage());
            }
        } else {
            CoreLogger.logEntry(true, TAG, "getDistractedDrivingConfiguration", "Context null");
        }
    }

}
