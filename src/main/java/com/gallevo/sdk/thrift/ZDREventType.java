package com.gallevo.sdk.thrift;

/**
 * Kinds of event the detectors report.
 */
public enum ZDREventType {
    Speeding,
    PhoneUse,
    HardBrake,
    AggressiveAcceleration,
    Collision,
    DeviceInMount
}
