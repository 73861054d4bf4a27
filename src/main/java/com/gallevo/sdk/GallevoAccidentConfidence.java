package com.gallevo.sdk;

/**
 * Confidence of the SDK that a detected accident really happened.
 */
public enum GallevoAccidentConfidence {
    /**
     * The accident may not have happened.
     */
    LOW,

    /**
     * The accident most likely happened.
     */
    HIGH
}
