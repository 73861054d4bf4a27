/*
 * Dependency-injection entry points for the drive detection screen: one fills a
 * DriveDetectionScreen's fields, the other returns a DriveDetectionListComponent for a given
 * DriveDetectionListModule.
 */
package com.miritec.koko.settings.drive_detection;

import com.miritec.koko.settings.drive_detection.drive_detection_list.DriveDetectionListComponent;
import com.miritec.koko.settings.drive_detection.drive_detection_list.DriveDetectionListModule;

public interface DriveDetectionComponent {

    void inject(DriveDetectionScreen driveDetectionScreen);

    DriveDetectionListComponent createConfirmationComponent(DriveDetectionListModule driveSensitivityListModule);
}
