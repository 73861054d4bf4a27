/*
 * List presenter for the drive detection screen. It passes the schedulers, the interactor queue
 * and the controller to BaseListPresenter, and it keeps its own references to the view model and
 * controller. Its start and stop hooks only defer to the base class.
 */
package com.miritec.koko.settings.drive_detection;

import com.miritec.koko.base_list.BaseListPresenter;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;

import io.reactivex.Scheduler;

import java.util.Queue;

public class DriveDetectionPresenter extends BaseListPresenter {

    private final DriveDetectionViewModel viewModel;
    private final DriveDetectionController controller;

    protected DriveDetectionPresenter(Scheduler subscribeScheduler, Scheduler observerScheduler,
                                      DriveDetectionViewModel viewModel,
                                      DriveDetectionController controller, Queue<BaseListInteractor<? extends ViewHolderModel, ? extends ListItemWrapper>> modelQueue) {
        // The queue holds the interactors built by DriveDetectionViewModel.createInteractorQueue,
        // passed in by DriveDetectionModule.
        super(subscribeScheduler, observerScheduler, modelQueue, controller);
        this.viewModel = viewModel;
        this.controller = controller;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        //Nothing yet!
    }
}
