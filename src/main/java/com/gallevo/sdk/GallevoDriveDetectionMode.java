package com.gallevo.sdk;

/**
 * Mode of operation for a Setup Configuration
 */
public enum GallevoDriveDetectionMode {

    /**
     * Automatic drive detection is on.
     */
    AUTO_ON,

    /**
     * Automatic drive detection is off.
     */
    AUTO_OFF
}
