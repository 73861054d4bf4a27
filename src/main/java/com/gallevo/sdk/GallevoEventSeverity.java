package com.gallevo.sdk;

/**
 * Severity of events defined by Gallevo.
 */
public enum GallevoEventSeverity {
    /**
     * The severity of the event has not been calculated.
     */
    NOT_AVAILABLE,

    /**
     * The event is of low severity.
     */
    LOW,

    /**
     * The event is of high severity.
     */
    HIGH
}
