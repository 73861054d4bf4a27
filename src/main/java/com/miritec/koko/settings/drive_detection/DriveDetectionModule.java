/*
 * Builds the drive detection screen's controller and view model, then wires both to a new
 * DriveDetectionPresenter, which it keeps in the presenter field.
 */
package com.miritec.koko.settings.drive_detection;

import android.app.Application;

import io.reactivex.Scheduler;

public class DriveDetectionModule {

    protected DriveDetectionPresenter presenter;

    DriveDetectionController provideController() {
        return new DriveDetectionController();
    }

    DriveDetectionViewModel provideViewModel(Application application,
                                             Scheduler subscribeScheduler, Scheduler observerScheduler,
                                             DriveDetectionController controller) {
        DriveDetectionViewModel viewModel = new DriveDetectionViewModel(application, controller);
        // The presenter takes the view model's interactor queue, so building it also creates and
        // injects a list screen; each call replaces the stored presenter.
        presenter = new DriveDetectionPresenter(subscribeScheduler, observerScheduler,
                viewModel, controller, viewModel.createInteractorQueue());
        viewModel.addChild(presenter);
        // The presenter becomes the controller's listener only after the view model holds it as
        // its child.
        controller.setListener(presenter);
        return viewModel;
    }
}
