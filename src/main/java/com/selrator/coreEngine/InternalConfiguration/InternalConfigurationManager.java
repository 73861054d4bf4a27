/*
 * Keeps one process-wide ConfigurationData in a static cache, loaded from DataStore on first use
 * and built through Gson. applyConfigurationJson merges the keys of a server JSON "value" object
 * onto a copy of that configuration and hands the result to setInternalConfiguration.
 * setInternalConfiguration either parks the result in the "latest" slot while the engine mode is
 * 1, or makes it the cache, persists it, recomputes the active state and starts the parameter
 * fetches. refreshInternalConfiguration applies a parked configuration, if one exists, and
 * recomputes the active state. The active state decides whether the next KVM download is scheduled
 * or cancelled, and whether the engine is shut down.
 */
package com.selrator.coreEngine.InternalConfiguration;

import android.content.Context;
import android.text.TextUtils;

import com.selrator.coreEngine.config.TripConfig;
import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for the internal configuration.
 */
public class InternalConfigurationManager {
    private static final String CLASS_TAG = "I_CONFIG_H";
    /**
     * Stays null until the first getInternalConfiguration call. After that it changes only when
     * setInternalConfiguration runs outside engine mode 1.
     */
    private static ConfigurationData cachedConfiguration = null;

    /**
     * Returns the current configuration object used by the system.
     *
     * @return the configuration object.
     */
    public static ConfigurationData getInternalConfiguration(final Context context) {

        // The load happens only once. If the first call has a null context or unreadable stored
        // data, the cache keeps the constructor defaults and is not reloaded from storage on later
        // calls.
        if (cachedConfiguration == null) {
            cachedConfiguration = new ConfigurationData();
            if (context != null) {
                final String configStr = DataStore.getInternalConfiguration(context);
                try {
                    if (!TextUtils.isEmpty(configStr)) {
                        final JSONObject oConfig = new JSONObject(configStr);
                        if (oConfig.length() > 0) {
                            // Gson builds the object through the no-arg constructor, so fields
                            // missing from the stored JSON keep the developer-mode or production
                            // defaults. A parse failure is caught below and leaves the defaults in
                            // place.
                            cachedConfiguration = new Gson().fromJson(oConfig.toString(),
                                    ConfigurationData.class);
                            CoreLogger.logTagged(CLASS_TAG, "getInternalConfiguration", "InternalConfiguration " +
                                    "object fetched. Contents: " + cachedConfiguration.toString());
                        }
                    }
                } catch (Exception ex) {
                    CoreLogger.logTagged(CLASS_TAG, "getInternalConfiguration", "Exception : "
                            + ex.getMessage());
                }
            } else {
                CoreLogger.logTagged(CLASS_TAG, "getInternalConfiguration", "Context null");
            }
        }

        return cachedConfiguration;
    }

    /**
     * Builds a short labelled dump of the scalar settings for logs. The job list is not included,
     * and the base URL appears only in developer mode. A null argument gives an empty string.
     */
    public static String describeConfiguration(final ConfigurationData configurationData) {
        String displayConfig = "";
        if (configurationData != null) {
            StringBuilder fields = new StringBuilder();
            fields.append("\n VALUE \n");
            fields.append("GTF : ");
            fields.append(configurationData.getGpsTrailFrequency());
            fields.append("\n NXT : ");
            fields.append(configurationData.getNextKvmDownload());
            fields.append("\n WS : " + configurationData.isWebServicesEnabled());
            fields.append("\n ENE : " + configurationData.isEngineEnabled());
            fields.append("\n GLK : " + configurationData.isGeoLock());
            fields.append("\n RES : " + configurationData.isResearchEnabled());
            fields.append("\n EXC : " + configurationData.isDataExchangeEnabled());
            fields.append("\n COL : " + configurationData.isCollisionDetectionEnabled() + "\n");
            if (TripConfig.getCurrent().isEnableDeveloperMode()) {
                fields.append("\n ARTY_BSE_URL : " + configurationData.getArityBaseUrl() + "\n");
            }
            displayConfig = fields.toString();
        }
        return displayConfig;
    }

    /**
     * Sets the internal configuration.
     *
     * @param configurationData ConfigurationData Object
     */
    public static void setInternalConfiguration(final Context context,
            final ConfigurationData configurationData) {
        // A null configuration or a null context makes the call do nothing at all.
        if (configurationData != null && context != null) {
            try {
                final String configurationDataStr = configurationData.toString();
                // In engine mode 1 the new configuration is only saved to the "latest" slot. The
                // cache, the stored configuration, the active state and the follow-up fetches all
                // stay as they were until refreshInternalConfiguration applies it.
                if (DrivingEngineManager.getInstance().getEngineMode() == 1) {
                    DataStore.setLatestInternalConfiguration(context, configurationDataStr);
                                /* The configuration will be updated only after trip ends. For now just
                                 set the configuration and return. */
                    return;
                } else {
                    // The cache is replaced before applyActiveState and the fetches below run, so
                    // any code that reads getInternalConfiguration afterwards already sees the new
                    // values.
                    cachedConfiguration = configurationData;
                    DataStore.setInternalConfiguration(context, configurationDataStr);
                    EngineUtils.setWebServiceEnabled(context, cachedConfiguration.isWebServicesEnabled());
                }

                applyActiveState(context, cachedConfiguration);
                CoreLogger.logTagged(CLASS_TAG, "setInternalConfiguration", "Internal configuration is set" +
                        " as: " + configurationDataStr);

                // The literal 3 matches the fetcher's distracted-driving id. Because the refresh
                // is not forced, the fetcher still applies its own interval, settings and network
                // checks.
                new InternalConfigurationFetcher(context).fetchConfiguration(false, 3);

                if (configurationData.isEngineEnabled() &&
                        configurationData.isCollisionDetectionEnabled()) {
                    // The literal 2 matches the fetcher's collision id. It is requested only when
                    // both the engine and collision detection are enabled in the new
                    // configuration.
                    new InternalConfigurationFetcher(context).fetchConfiguration(false, 2);
                }
            } catch (Exception ex) {
                CoreLogger.logTagged(CLASS_TAG, "setInternalConfiguration", "Exception :" +
                        ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Sets the internal configuration.
     *
     * @param configuration configuration Object
     */
    static void applyConfigurationJson(final Context context,
            final String configuration, final boolean updateLastUpdatedTimestamp) {
        // Only a top-level "value" object is applied. Inside it, each key is optional, and a
        // missing key keeps the current value. For example, with a cached gpsTrailFrequency of 15,
        // the input {"value":{"gpsTrailFrequency":30}} yields 30 while every other setting stays
        // the same.
        if (TextUtils.isEmpty(configuration)) {
            CoreLogger.logTagged(CLASS_TAG, "setInternalConfiguration", "Cannot set internal "
                    + "configuration as it is Empty or NULL");
            return;
        }
        try {
            if (context != null) {
                if (!TextUtils.isEmpty(configuration)) {
                    try {
                        final JSONObject obj = new JSONObject(configuration);

                        if (obj.has("value")) {
                            // A copy of the cached instance, so the setters below merge onto the
                            // current values without changing the cache itself.
                            final ConfigurationData configData = new Gson().fromJson(
                                    getInternalConfiguration(context).toString(), ConfigurationData.class);
                            // A "value" that is not an object, or any present key with the wrong
                            // type, throws JSONException before setInternalConfiguration is
                            // reached, so nothing from that response is applied.
                            final JSONObject configValue = obj.getJSONObject("value");

                            if (configValue.has("gpsTrailFrequency")) {
                                configData
                                        .setGpsTrailFrequency(configValue.getInt("gpsTrailFrequency"));
                            }
                            if (configValue.has("nextKVMDownload")) {
                                configData.setNextKvmDownload(
                                        configValue.getInt("nextKVMDownload"));
                            }
                            if (configValue.has("enableWebServices")) {
                                configData.setWebServicesEnabled(
                                        configValue.getBoolean("enableWebServices"));
                            }

                            if (configValue.has("engineEnabled")) {
                                configData.setEngineEnabled(
                                        configValue.getBoolean("engineEnabled"));
                            }
                            if (configValue.has("geoLock")) {
                                configData.setGeoLock(configValue.getBoolean("geoLock"));
                            }
                            if (configValue.has("enableResearch")) {
                                configData.setResearchEnabled(
                                        configValue.getBoolean("enableResearch"));
                            }
                            if (configValue.has("enableDataExchange")) {
                                configData.setDataExchangeEnabled(
                                        configValue.getBoolean("enableDataExchange"));
                            }
                            if (configValue.has("arityBaseUrl")) {
                                configData
                                        .setArityBaseUrl(configValue.getString("arityBaseUrl"));
                            }

                            if (configValue.has("enableCollisionDetection")) {
                                configData.setCollisionDetectionEnabled(
                                        configValue.getBoolean("enableCollisionDetection"));
                            }

                            if (configValue.has("jobConfigs")) {
                                // setJobConfigs leaves the current jobs in place when the array is
                                // empty. If one entry is not an object, the jobs parsed before it
                                // are kept and the rest are dropped.
                                configData.setJobConfigs(configValue.getJSONArray("jobConfigs"));
                            }

                            InternalConfigurationManager.setInternalConfiguration(context, configData);

                            // The timestamp is written even when setInternalConfiguration only
                            // parked the configuration during engine mode 1.
                            if (updateLastUpdatedTimestamp) {
                            // Setting the last updated time.
                            DataStore.setLastUpdatedTime(context, System.currentTimeMillis());
                            }
                        } else {
                            CoreLogger.logTagged(CLASS_TAG, "setInternalConfiguration", "Cannot set internal "
                                    + "configuration as it is Empty or NULL");
                        }
                    } catch (JSONException e) {
                        CoreLogger.logTagged(CLASS_TAG, "setInternalConfiguration", "Exception : "
                                + e.getMessage());
                    }

                }
            } else {
                CoreLogger.logTagged(CLASS_TAG, "setInternalConfiguration", "Context null, fetching " +
                        "default config.");
            }
        } catch (Exception e) {
            CoreLogger.logTagged(CLASS_TAG, "setInternalConfiguration", "Cannot set internal "
                    + "configuration. Exception :" + e.getLocalizedMessage());
        }
    }

    /**
     * delete true cancels the pending download and ignores delayInMs. Otherwise a download is
     * scheduled after delayInMs, which can be zero or negative once the interval has already
     * passed.
     */
    private static void scheduleKvmDownload(final Context context, boolean delete, long delayInMs) {
        CoreLogger.logTagged(CLASS_TAG, "configureNextKVMDownload", "Set Alarm Manager for " +
                "next KVM download!!!");

        InternalConfigurationDownloadHelper downloadHelper = new InternalConfigurationDownloadHelper();
        if (delete) {
            downloadHelper.cancelNextKvmDownload(context);
        } else {
            downloadHelper.scheduleNextKvmDownload(context, delayInMs);
        }
    }

    /**
     * Applies a configuration saved for later, if any, and refreshes the active state.
     */
    public static void refreshInternalConfiguration(final Context context) {
        // The deferred configuration goes through setInternalConfiguration, so it triggers the
        // same persistence, active-state and fetch steps as a fresh one, and the slot is cleared
        // afterwards.
        if (context != null) {
            // Apply the configuration saved for later, if any
            final String latestConfig = DataStore.getLatestInternalConfiguration(context);
            if (!TextUtils.isEmpty(latestConfig)) {
                CoreLogger.logTagged(CLASS_TAG, "updateInternalConfiguration", "Updating the new " +
                        "configuration received during trip!!!");
                setInternalConfiguration(context, new Gson().fromJson(latestConfig, ConfigurationData.class));
                // Clear latest config from datastore
                DataStore.setLatestInternalConfiguration(context, "");
            }

            // Runs even when nothing was deferred, so the active state and the download schedule
            // are recomputed from the current cache on every call.
            applyActiveState(context, getInternalConfiguration(context));
        }
    }

    /**
     * Active means the engine is enabled and, when the geo lock is on, the locale check also
     * passes. Engine off gives inactive; engine on with the geo lock off gives active; engine on
     * with the geo lock on gives the locale result.
     */
    private static void applyActiveState(final Context context, final ConfigurationData configData) {
        if (configData != null && context != null) {

            // Active only if the engine is enabled and, with the geo lock on, the locale check passes.
            boolean isActive = configData.isEngineEnabled();
            if (isActive) {
                if (configData.isGeoLock()) {
                    isActive = EngineUtils.isLocaleUSA(context);
                }
            }

            DataStore.setActiveState(context, isActive);

            // Time left until the next KVM download
            long triggerTimeInMs = (configData.getNextKvmDownload() * 60 * 1000) - EngineUtils.timeSinceLastUpload(context);
            // nextKvmDownload is in minutes and is converted to milliseconds. For example, 720
            // minutes gives 43,200,000 ms, and with 40,000,000 ms since the last upload the
            // download is scheduled in 3,200,000 ms. An inactive state cancels the download
            // instead.
            scheduleKvmDownload(context, !isActive, triggerTimeInMs);

            // Without a context on DrivingEngineManager the method only logs, and no shutdown
            // happens even when the state is inactive.
            if (DrivingEngineManager.getContext() == null) {
                CoreLogger.logEntry(true, CLASS_TAG, "checkAndSetActiveState", "context is null!!!!");
            } else if (!isActive && DrivingEngineManager.getInstance().getEngineMode() != 3) {
                CoreLogger.logEntry(true, CLASS_TAG, "checkAndSetActiveState",
                        "locale : displayInternalConfig : " + DataStore.getDeviceLocale(context) + ", " + describeConfiguration(configData));
                // An inactive state shuts the engine down in every engine mode except 3.
                DrivingEngineManager.getInstance().shutdownEngine();
            }
        }
    }
}
