/*
 * Injection holder for the drive detection screen: building it injects the view model and
 * controller, and createView wraps a new DriveDetectionView for display.
 */
package com.miritec.koko.settings.drive_detection;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class DriveDetectionScreen {

    DriveDetectionViewModel viewModel;
    DriveDetectionController controller;

    public DriveDetectionController getController() {
        return controller;
    }

    public DriveDetectionScreen(AppComponent parentComponent) {
        // Fields are filled here, so getController returns the injected controller as soon as
        // construction ends.
        parentComponent.getRootSubcomponent().getDriveDetectionComponent().inject(this);
    }

    public ViewState createView() {
        return new ControllerScreen(new DriveDetectionView());
    }
}
