package com.gallevo.sdk;

/**
 * Snapshot of the state of a set-up SDK, from {@link Gallevo#getGallevoState()}.
 */
public class GallevoState {
    /*
     * Drive detection mode in force.
     */
    public final GallevoDriveDetectionMode driveDetectionMode;
    /*
     * True while the SDK runs as a foreground service.
     */
    public final boolean isForegroundEnabled;
    /*
     * The drive being recorded, or null when there is none.
     */
    public final ActiveDriveInfo activeDriveInfo;

    public GallevoState(GallevoDriveDetectionMode driveDetectionMode, boolean isForegroundEnabled,
                        ActiveDriveInfo activeDriveInfo) {
        this.driveDetectionMode = driveDetectionMode;
        this.isForegroundEnabled = isForegroundEnabled;
        this.activeDriveInfo = activeDriveInfo;
    }

    public boolean isDriveInProgress() {
        return activeDriveInfo != null;
    }
}
