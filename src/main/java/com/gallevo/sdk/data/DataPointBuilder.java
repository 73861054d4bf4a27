package com.gallevo.sdk.data;

/**
 * Mutable holder that builds a data point.
 */
public interface DataPointBuilder {
    DataPoint toDataPoint();
}
