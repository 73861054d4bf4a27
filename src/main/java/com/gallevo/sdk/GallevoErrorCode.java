package com.gallevo.sdk;

/**
 * Error codes for {@link GallevoOperationResult}.
 */
public enum GallevoErrorCode {
    /**
     * Error indicating that the the device that Gallevo is running on is of a version not
     * supported by Gallevo.
     */
    ANDROID_VERSION_NOT_SUPPORTED,
    /**
     * Error indicating Google Play Services is not available on the device.
     */
    GOOGLE_PLAY_SERVICES_UNAVAILABLE,
    /**
     * Error indicating an update is required for Google Play Services to work with the SDK.
     */
    GOOGLE_PLAY_SERVICES_UPDATE_REQUIRED,

    /**
     * Error indicating that the SDK key is invalid.
     */
    INVALID_SDK_KEY,

    /**
     * Error indicating that the driver id provided is invalid.
     */
    INVALID_DRIVER_ID,

    /**
     * Error indicating that the SDK has not been setup yet.
     */
    SDK_NOT_SETUP,

    /**
     * Error indicating that the input tracking id passed is invalid.
     */
    INVALID_TRACKING_ID,

    /**
     * Error indicating that the input session id passed is invalid.
     */
    INVALID_SESSION_ID,

    /**
     * Error indicating that accident detection is not available for the device
     */
    ACCIDENT_DETECTION_NOT_AVAILABLE_FOR_DEVICE,

    /**
     * Error indicating that accident detection is not available for the application
     */
    ACCIDENT_DETECTION_NOT_AVAILABLE_FOR_APPLICATION,

    /**
     * Error indicating that the network is not available
     */
    NETWORK_NOT_AVAILABLE,

    /**
     * Error indicating that the location accuracy is not available
     */
    LOCATION_ACCURACY_NOT_AVAILABLE,

    /**
     * Error indicating that an error occurred in the SDK.
     */
    GALLEVO_SDK_ERROR,

    /**
     * Error indicating that the sdk has not been torn down.
     */
    GALLEVO_SDK_NOT_TORN_DOWN,

    /**
     * Error indicating that sdk setup is in progress.
     */
    GALLEVO_SDK_SETUP_IN_PROGRESS,

    /**
     * Error indicating that sdk teardown is in progress.
     */
    GALLEVO_SDK_TEAR_DOWN_IN_PROGRESS,

    /**
     * Error indicating that mock accident request could not be honored by the sdk.
     */
    MOCK_ACCIDENT_ERROR
}
