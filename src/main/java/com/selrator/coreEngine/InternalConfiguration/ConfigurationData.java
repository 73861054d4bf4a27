package com.selrator.coreEngine.InternalConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.support.CoreLogger;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Serialized to JSON by toString for storage and read back with Gson. The SerializedName keys are
 * the stored keys, so renaming one changes the persisted format.
 */
public class ConfigurationData {
    @SerializedName("jobConfigs")
    private ArrayList<JobConfiguration> jobConfigs = new ArrayList<>();

    @SerializedName("gpsTrailFrequency")
    private int gpsTrailFrequency;

    @SerializedName("nextKVMDownload")
    private int nextKvmDownload;

    @SerializedName("enableWebServices")
    private boolean enableWebServices;

    @SerializedName("engineEnabled")
    private boolean engineEnabled;

    @SerializedName("geoLock")
    private boolean geoLock;

    @SerializedName("enableResearch")
    private boolean enableResearch;

    @SerializedName("arityBaseUrl")
    private String arityBaseUrl;

    @SerializedName("enableDataExchange")
    private boolean enableDataExchange;

    @SerializedName("enableCollisionDetection")
    private boolean enableCollisionDetection;

    /**
     * These defaults apply when nothing is stored. Gson also uses this no-arg constructor, so
     * fields absent from stored JSON keep these values.
     */
    public ConfigurationData(){
        if (ConfigValidator.getActiveConfiguration().isEnableDeveloperMode()) {
            gpsTrailFrequency = 15;
            // Minutes between downloads: 720 equals 12 hours.
            nextKvmDownload = 720;
            enableWebServices = true;
            engineEnabled = true;
            geoLock = true;
            enableResearch = true;
            arityBaseUrl = "https://api-staging.vendor.example/drivingBehavior/v2/data";
            enableDataExchange = false;
            enableCollisionDetection = false;
            // Developer mode starts with two job entries, while the other branch starts with none.
            jobConfigs.clear();
            JobConfiguration JobVersionTrip = new JobConfiguration("TripReport","V1","");
            JobConfiguration JobVersionDriveSummary = new JobConfiguration("TripSummary","V1","");
            jobConfigs.add(JobVersionTrip);
            jobConfigs.add(JobVersionDriveSummary);


        } else {
            gpsTrailFrequency = 15;
            nextKvmDownload = 720;
            enableWebServices = true;
            engineEnabled = true;
            geoLock = true;
            enableResearch = true;
            arityBaseUrl = "https://api.vendor.example/drivingBehavior/v2/data";
            jobConfigs.clear();
            enableDataExchange = false;
            enableCollisionDetection = false;
        }
    }

    /**
     * GPS trail frequency getter.
     *
     * @return gpsTrailFrequency gpsTrailFrequency
     */
    public int getGpsTrailFrequency() {
        return gpsTrailFrequency;
    }

    /**
     * GPS trail frequency setter.
     *
     * @param gpsTrailFrequency gpsTrailFrequency
     */
    public void setGpsTrailFrequency(final int gpsTrailFrequency) {
        this.gpsTrailFrequency = gpsTrailFrequency;
    }

    public void setArityBaseUrl(final String url) {
        this.arityBaseUrl = url;
    }

    /**
     * Replaces the job configurations with the ones parsed from the given array.
     *
     * @param JobConfigs array of job configuration objects
     */
    public void setJobConfigs(final JSONArray JobConfigs) {
        CoreLogger.logTagged("InternalConfiguration", "setJobConfigs", "Length is " + JobConfigs.length());

        // An empty array leaves the current list unchanged.
        if (JobConfigs.length() > 0) {
            this.jobConfigs.clear();
            // If an element fails to parse, the list keeps only the entries added before it,
            // because it was cleared above.
            try {
                for (int i = 0; i < JobConfigs.length(); ++i) {
                    JobConfiguration jobConfiguration = new JobConfiguration();
                    jobConfiguration.parseJobConfig(JobConfigs.getJSONObject(i));
                    this.jobConfigs.add(jobConfiguration);
                }
            } catch (JSONException ex) {
                CoreLogger.logEntry(true, "InternalConfiguration", "setJobConfigs", "Exception: " + ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Web services enable setter.
     *
     * @param enableWebServices enableWebServices
     */
    public void setWebServicesEnabled(final boolean enableWebServices) {
        this.enableWebServices = enableWebServices;
    }

    /**
     * Method returns the duration of the time after which the K/V needs to be downloaded again.
     *
     * @return duration in minutes
     */
    public int getNextKvmDownload() {
        return nextKvmDownload;
    }

    /**
     * Method used to set the duration of the time after which the K/V needs to be downloaded again.
     *
     * @param nextKvmDownload nextKvmDownload.
     */
    public void setNextKvmDownload(final int nextKvmDownload) {
        this.nextKvmDownload = nextKvmDownload;
    }

    /**
     * Method used to set the geolock.
     *
     * @param geoLock geoLock.
     */
    public void setGeoLock(final boolean geoLock) {
        this.geoLock = geoLock;
    }

    /**
     * Method returns the Base URL which is used for WS.
     *
     * @return base URL
     */
    public String getArityBaseUrl() {
        return arityBaseUrl;
    }

    /**
     * Method used to enable/disable research.
     *
     * @param enableResearch enableResearch
     */
    public void setResearchEnabled(final boolean enableResearch) {
        this.enableResearch = enableResearch;
    }

    /**
     * Method used to enable/disable engine.
     *
     * @param engineEnabled engineEnabled
     */
    public void setEngineEnabled(final boolean engineEnabled) {
        this.engineEnabled = engineEnabled;
    }


    /**
     * Method used to check if webservices are enabled.
     *
     * @return true or false
     */
    public boolean isWebServicesEnabled() {
        return enableWebServices;
    }

    /**
     * This method is used to set the value for enableDataExchange which decides for data exchange
     * use case
     *
     * @param enableDataExchange enableDataExchange
     */
    public void setDataExchangeEnabled(final boolean enableDataExchange) {
        this.enableDataExchange = enableDataExchange;
    }

    /**
     * Method to check if the geo lock is enabled.
     *
     * @return true or false
     */
    public boolean isGeoLock() {
        return geoLock;
    }

    /**
     * This method is used to set the value for enableCollisionDetection.
     *
     * @param enableCollisionDetection enableCollisionDetection
     */
    public void setCollisionDetectionEnabled(final boolean enableCollisionDetection) {
        this.enableCollisionDetection = enableCollisionDetection;
    }

    /**
     * Method used to check if research is enabled.
     *
     * @return true or false
     */
    public boolean isResearchEnabled() {
        return enableResearch;
    }

    /**
     * Method used to check if engine is enabled.
     *
     * @return true or false
     */
    public boolean isEngineEnabled() {
        return engineEnabled;
    }

    /**
     * Method used to check if enableDataExchange is enabled.
     *
     * @return true or false
     */
    public boolean isDataExchangeEnabled() {
        return enableDataExchange;
    }

    /**
     * Method used to check if enableCollisionDetection is enabled.
     *
     * @return true or false
     */
    public boolean isCollisionDetectionEnabled() {
        return enableCollisionDetection;
    }

    /**
     * To String method to log configuration data contents.
     */
    @Override
    public String toString() {
        // This string is the persisted storage format, so it must stay readable by Gson into this
        // class.
        return new Gson().toJson(this);
    }
}
