package com.gallevo.sdk;

/**
 * These are the keys of the map returned by Gallevo.getEventSupportForDevice.
 */
public enum GallevoEventType {
    /**
     * Driver speeding.
     */
    SPEEDING,
    /**
     * Driver phone usage.
     */
    PHONE_USE,
    /**
     * Hard braking by driver.
     */
    HARD_BRAKE,
    /**
     * Aggressive acceleration.
     */
    AGGRESSIVE_ACCELERATION,
    /**
     * Collision detected.
     */
    COLLISION

}
