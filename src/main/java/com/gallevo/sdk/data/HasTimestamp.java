package com.gallevo.sdk.data;

/**
 * Anything that belongs to a point in time.
 */
public interface HasTimestamp {
    long getTimestamp();
}
