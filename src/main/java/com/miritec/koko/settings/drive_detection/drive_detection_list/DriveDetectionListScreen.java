/*
 * Holder for the drive detection list's controller and presenter; its constructor injects both
 * through the root subcomponent's list component.
 */
package com.miritec.koko.settings.drive_detection.drive_detection_list;

import com.miritec.koko.di.AppComponent;

public class DriveDetectionListScreen {

    DriveDetectionListController controller;
    DriveDetectionListPresenter presenter;

    public DriveDetectionListController getController() {
        return controller;
    }

    public DriveDetectionListScreen(AppComponent parentComponent) {
        // Both fields are set once this call returns, so getController returns the injected
        // controller.
        parentComponent.getRootSubcomponent().getDriveDetectionListComponent().injectMembers(this);
    }
}
