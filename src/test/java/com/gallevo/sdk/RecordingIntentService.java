package com.gallevo.sdk;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The app side of the SDK's callbacks in the tests: a GallevoIntentService that records what it
 * receives.
 */
public class RecordingIntentService extends GallevoIntentService {
    public final List<DriveStartInfo> driveStarts = new ArrayList<>();
    public final List<DriveInfo> driveEnds = new ArrayList<>();
    public final List<AccidentInfo> accidents = new ArrayList<>();

    public RecordingIntentService() {
        super("RecordingIntentService");
    }

    /**
     * Hands an intent the SDK started to this service, as the IntentService worker does.
     */
    public void deliver(Intent intent) {
        onHandleIntent(intent);
    }

    @Override
    public void onDriveStart(DriveStartInfo driveStartInfo) {
        driveStarts.add(driveStartInfo);
    }

    @Override
    public void onDriveEnd(DriveInfo driveInfo) {
        driveEnds.add(driveInfo);
    }

    @Override
    public void onDriveResume(DriveResumeInfo driveResumeInfo) {
    }

    @Override
    public void onAccident(AccidentInfo accidentInfo) {
        accidents.add(accidentInfo);
    }

    @Override
    public void onLocationPermissionsChange(boolean locationPermissions) {
    }

    @Override
    public void onLocationSettingsChange(GallevoLocationSettingsResult locationSettingsResult) {
    }
}
