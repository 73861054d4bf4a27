package com.gallevo.sdk;

import com.gallevo.sdk.utilities.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates parameters required to configure the SDK
 */
public class GallevoConfiguration {
    private String sdkKey;
    private GallevoDriveDetectionMode driveDetectionMode;
    private GallevoDriverAttributes driverAttributes;
    private String driverId;
    private boolean foregroundOptimization;

    /**
     * Creates a new configuration for the drive detection mode of AUTO_ON.
     *
     * @param sdkKey SDK Key
     * @param driverId Id of the driver.
     */
    public GallevoConfiguration(String sdkKey, String driverId) {
        // Automatic drive detection is the default mode when none is given.
        this(sdkKey, driverId, GallevoDriveDetectionMode.AUTO_ON);
    }

    /**
     * Creates a new configuration.
     *
     * @param sdkKey SDK Key.
     * @param driverId Id of the driver.
     * @param driveDetectionMode Mode used for automatically detecting drive.
     */
    public GallevoConfiguration(String sdkKey, String driverId,
                                 GallevoDriveDetectionMode driveDetectionMode) {
        // Attributes start as an empty set rather than null, so toJson and equals can dereference
        // them.
        this.driverAttributes = new GallevoDriverAttributes();
        this.foregroundOptimization = false;
        this.sdkKey = sdkKey;
        this.driverId = driverId;
        this.driveDetectionMode = driveDetectionMode;
    }

    /** Reads the configuration from its JSON form */
    public GallevoConfiguration(JSONObject zdConfigJSON) throws JSONException {
        // This reads exactly the keys written by toJson. A missing key or a wrong type throws
        // JSONException, and an unknown mode name makes valueOf throw IllegalArgumentException.
        this.sdkKey = zdConfigJSON.getString("sdkKey");
        this.driverId = zdConfigJSON.getString("driverId");
        this.driveDetectionMode = GallevoDriveDetectionMode.valueOf(
                zdConfigJSON.getString("driveDetectionMode"));
        this.foregroundOptimization = zdConfigJSON.getBoolean("foregroundOptimization");
        this.driverAttributes = new GallevoDriverAttributes(
                zdConfigJSON.getJSONObject("driverAttributes"));
    }


    /**
     * Gets the SDK key in this Configuration.
     *
     * @return Developer key for the configuration.
     */
    public String getSdkKey() {
        return sdkKey;
    }

    /**
     * Gets the driver ID in this Configuration.
     *
     * @return Id for the driver.
     */
    public String getDriverId() {
        return driverId;
    }

    /**
     * Gets the driver detection mode.
     *
     * @return Drive detection mode for this configuration.
     */
    public GallevoDriveDetectionMode getGallevoDriveDetectionMode() {
        return driveDetectionMode;
    }

    /**
     * Returns the driver attributes.
     *
     * @return Driver attributes for this Configuration.
     */
    public GallevoDriverAttributes getDriverAttributes() {
        return driverAttributes;
    }

    /**
     * Sets the driver attributes in this Configuration. This is an optional parameter which has a
     * default value of an instance of the Driver Attributes.
     *
     * @param driverAttributes Driver Attributes
     */
    public void setDriverAttributes(GallevoDriverAttributes driverAttributes) {
        // Null is replaced by an empty set, which keeps driverAttributes non-null.
        this.driverAttributes = driverAttributes == null ?
                new GallevoDriverAttributes() : driverAttributes;
    }

    public void setForegroundOptimization(boolean foregroundOptimization) {
        this.foregroundOptimization = foregroundOptimization;
    }

    public boolean getForegroundOptimization() {
        return foregroundOptimization;
    }

    public void setDriveDetectionMode(GallevoDriveDetectionMode driveDetectionMode) {
        this.driveDetectionMode = driveDetectionMode;
    }

    /**
     * The keys here must match the ones the JSON constructor reads back. If any put fails, this
     * returns null rather than a partial object.
     */
    public JSONObject toJson() {
        JSONObject returnJSONObject = new JSONObject();
        try {
            returnJSONObject.put("sdkKey", sdkKey);
            returnJSONObject.put("driverId", driverId);
            returnJSONObject.put("driveDetectionMode", driveDetectionMode.name());
            returnJSONObject.put("driverAttributes", driverAttributes.toJson());
            returnJSONObject.put("foregroundOptimization", foregroundOptimization);
        } catch (JSONException e) {
            Logger.log("GallevoConfiguration.toJson() error: %s", e.getMessage());
            returnJSONObject = null;
        }
        return returnJSONObject;
    }

    @Override
    public boolean equals(Object other) {

        boolean result = false;
        // A null argument, or one of any other type, yields false.
        if (other instanceof GallevoConfiguration) {
            GallevoConfiguration that = (GallevoConfiguration) other;
            boolean eqBase = this.sdkKey.equals(that.sdkKey)
                    && this.driverId.equals(that.driverId)
                    && this.driveDetectionMode.equals(that.driveDetectionMode)
                    // Short-circuit comparison
                    && this.foregroundOptimization == that.foregroundOptimization;

            if (this.driverAttributes != null) {
                result = eqBase && this.driverAttributes.equals(that.driverAttributes);
            } else {
                result = eqBase && this.driverAttributes == null;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Driver attributes are left out, so the hash only uses values that equals also compares.
        int result = sdkKey != null ? sdkKey.hashCode() : 0;
        result = 31 * result + (driverId != null ? driverId.hashCode() : 0);
        result = 31 * result + (driveDetectionMode != null ? driveDetectionMode.hashCode() : 0);
        result = 31 * result + (foregroundOptimization ? 1 : 0);
        return result;
    }
}
