package com.miritec.android.map.profile_v2;

/**
 * Types of drive events.
 */
public enum DriveEventType {
    /**
     * Declaration order sets each constant's ordinal, so reordering changes those values.
     */
    HARD_BRAKING,
    SPEEDING,
    RAPID_ACCELERATION,
    DISTRACTED
}
