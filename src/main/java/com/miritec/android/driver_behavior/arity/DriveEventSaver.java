package com.miritec.android.driver_behavior.arity;

import android.content.Context;

import com.miritec.android.driver_behavior.DriverBehavior;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.android.settings.data.SettingsProvider;

import java.io.File;
import java.util.List;

/**
 * Hands what the driving engine reports (trip start, finished trip with its events, crash, raw
 * data file) to the app's driver-behaviour listener, and keeps the id of the trip in progress.
 */
public class DriveEventSaver {

    private static final String CURRENT_TRIP_ID = "drive_trip_id";

    public static void saveTripStart(Context context, DriverBehavior.TripStartEvent tripStartEvent) {
        DriverBehaviorService.getSdkListener().onTripStarted(context, tripStartEvent);
    }

    public static void saveTrip(Context context, DriverBehavior.Trip trip, List<DriverBehavior.DriverEvent> events) {
        DriverBehavior.EventCallback callback = DriverBehaviorService.getSdkListener();
        callback.onTripEnded(context, trip);
        callback.onTripEndedWithEvents(context, trip, events);
    }

    public static void saveCrashEvent(Context context, DriverBehavior.CrashEvent crashEvent) {
        DriverBehaviorService.getSdkListener().onCrashDetected(context, crashEvent);
    }

    public static void saveDataExchangeFile(Context context, File file, int type) {
        DriverBehaviorService.getSdkListener().onFileSent(context, file, type);
    }

    /**
     * A null trip clears the trip in progress.
     */
    public static void saveCurrentTrip(Context context, DriverBehavior.Trip trip) {
        if (trip == null) {
            SettingsProvider.deleteByName(context, CURRENT_TRIP_ID);
        } else {
            SettingsProvider.setStrings(context, CURRENT_TRIP_ID, trip.getId());
        }
    }
}
