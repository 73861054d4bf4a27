package com.gallevo.sdk.feedback;

import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.engine.GallevoEngine;

/**
 * Lets the app send feedback about trips to the SDK.
 */
public final class GallevoFeedback {

    /**
     * Transport category of a drive.
     */
    public enum DriveCategory {
        CAR, CAR_DRIVER, CAR_PASSENGER, TRAIN, BUS, BICYCLE, FOOT, MOTORCYCLE, TRANSIT, INVALID,
        NOT_CAR, OTHER
    }

    /**
     * Holds only static methods and cannot be instantiated.
     */
    private GallevoFeedback() {
    }

    /**
     * Adds timestamped information about whether an event in a specific drive was genuine.
     * Does nothing if the SDK is not available.
     *
     * @param tripId     tripId of the trip
     * @param timeOffset time elapsed between the start of the trip and the occurrence of the event
     * @param eventType  the event type
     * @param isGenuine  user input telling whether or not the event was genuine
     */
    public static void addEventOccurrence(final String tripId, final long timeOffset,
                                          final GallevoEventType eventType,
                                          final boolean isGenuine) {
        // The call is dropped without error when getInstance() returns null or isSetup() is false.
        // Otherwise a task carrying every argument is handed to GallevoEngine.execute.
        GallevoEngine sdk = GallevoEngine.getInstance();
        if (sdk != null && sdk.isSetup()) {
            GallevoEngine.execute(new GallevoEngine.AddEventOccurrenceTask(sdk, tripId, timeOffset, isGenuine, eventType));
        }
    }

    /**
     * Adds the transport category of a specific drive.
     * Does nothing if the SDK is not available.
     *
     * @param tripId         tripId of the trip
     * @param driveCategory trip type
     */
    public static void addDriveCategory(final String tripId,
                                        final DriveCategory driveCategory) {
        // Same guard as addEventOccurrence: no SDK instance, or isSetup() false, means the category
        // is silently dropped.
        GallevoEngine sdk = GallevoEngine.getInstance();
        if (sdk != null && sdk.isSetup()) {
            GallevoEngine.execute(new GallevoEngine.AddDriveCategoryTask(sdk, tripId, driveCategory));
        }
    }

}
