package com.miritec.utils360.models;

/**
 * The unit system distances and speeds are shown in.
 */
public enum UnitOfMeasure {
    IMPERIAL,
    METRIC
}
