/*
 * Injection entry point that fills a DriveDetectionListScreen's fields.
 */
package com.miritec.koko.settings.drive_detection.drive_detection_list;

public interface DriveDetectionListComponent {

    void injectMembers(DriveDetectionListScreen driveDetectionListComponent);
}
