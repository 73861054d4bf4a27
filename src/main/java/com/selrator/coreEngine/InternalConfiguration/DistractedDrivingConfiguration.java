/*
 * Holds three distracted-driving settings that Gson reads and writes under the same key names as
 * the fields. Its field initializers set the defaults 30, 0.6 and 1. These apply to every new
 * instance and, because Gson uses the no-argument constructor, also to any key missing from the
 * JSON it reads.
 */
package com.selrator.coreEngine.InternalConfiguration;

import com.google.gson.annotations.SerializedName;

public class DistractedDrivingConfiguration {
    @SerializedName("mergeMovementBaselineSeconds")
    private int mergeMovementBaselineSeconds=30;

    @SerializedName("angleChangeThresholdRadians")
    private Double angleChangeThresholdRadians = 0.6;

    @SerializedName("sampleFrequencyHz")
    private int sampleFrequencyHz=1;

    public int getMergeMovementBaselineSeconds() {
        return mergeMovementBaselineSeconds;
    }

    public void setMergeMovementBaselineSeconds(int mergeMovementBaselineSeconds) {
        this.mergeMovementBaselineSeconds = mergeMovementBaselineSeconds;
    }

    /**
     * Set Double value
     *
     * @param angleChangeThresholdRadians
     */
    public void setAngleChangeThresholdRadians(Double angleChangeThresholdRadians) {
        this.angleChangeThresholdRadians=angleChangeThresholdRadians;
    }

    /**
     * Fetch the Double value
     *
     * @return angleChangeThresholdRadians
     */
    public Double getAngleChangeThresholdRadians() {
        return angleChangeThresholdRadians;
    }

    public void setSampleFrequencyHz(int sampleFrequencyHz) {
        this.sampleFrequencyHz = sampleFrequencyHz;
    }

    public int getSampleFrequencyHz() {
        return sampleFrequencyHz;
    }

    @Override
    public String toString() {
        // The returned text ends with a newline, so log lines built from it end with a line break.
        return "DistractedDrivingConfiguration{" +
                "mergeMovementBaselineSeconds=" + mergeMovementBaselineSeconds +
                ", angleChangeThresholdRadians=" + angleChangeThresholdRadians +
                ", sampleFrequencyHz=" + sampleFrequencyHz +
                '}' + "\n";
    }
}
