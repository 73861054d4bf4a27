package com.gallevo.sdk.thrift;

/**
 * Kinds of data the SDK stores and uploads.
 */
public enum ZDRDataType {
    Battery,
    Driver,
    Event,
    GeoFence,
    GPS,
    Motion,
    AccidentMotion,
    Trip,
    TripSummary,
    RawAccelerometer,
    RawGravity,
    AccidentRawGravity,
    AccidentRawAccelerometer,
    SdkLog,
    RecognizedActivity,
    SpeedBand,
    ClientSnapshot
}
