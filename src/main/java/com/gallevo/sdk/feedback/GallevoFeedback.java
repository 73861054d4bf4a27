package com.gallevo.sdk.feedback;

import com.gallevo.sdk.GallevoEventType;
import com.gallevo.sdk.f.c_2;
import com.gallevo.sdk.f.c_2$7;
import com.gallevo.sdk.f.c_2$8;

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
        // The call is dropped without error when L() returns null or O() is false. Otherwise a
        // task carrying every argument is handed to c_2.a.
        c_2 sdk = c_2.L();
        if (sdk != null && sdk.O()) {
            c_2.a(new c_2$8(sdk, tripId, timeOffset, isGenuine, eventType));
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
        // Same guard as addEventOccurrence: no SDK instance, or O() false, means the category is
        // silently dropped.
        c_2 sdk = c_2.L();
        if (sdk != null && sdk.O()) {
            c_2.a(new c_2$7(sdk, tripId, driveCategory));
        }
    }

}
