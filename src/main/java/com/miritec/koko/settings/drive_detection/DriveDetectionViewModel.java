/*
 * List screen presenter for drive detection that builds its queue of list interactors from child
 * list screens. createItemQueue injects a fresh DriveDetectionListScreen and returns its
 * controller in a reused list, and createInteractorQueue turns each item into its interactor via
 * getInteractor2. addChild stores the DriveDetectionPresenter that DriveDetectionModule creates
 * around that queue.
 */
package com.miritec.koko.settings.drive_detection;

import android.app.Application;

import com.miritec.koko.base_list.BaseListScreenPresenter;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.settings.drive_detection.drive_detection_list.DriveDetectionListScreen;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class DriveDetectionViewModel extends BaseListScreenPresenter {

    private final AppComponent application;

    DriveDetectionListScreen listComponent;
    private DriveDetectionPresenter presenter;
    private LinkedList<ListItemPresenter> pendingItems;

    public DriveDetectionViewModel(Application application, DriveDetectionController controller) {
        super(controller);
        // The Application must also implement AppComponent; it is later used to inject list
        // screens.
        this.application = (AppComponent) application;
    }

    public void addChild(DriveDetectionPresenter driveDetectionPresenter) {
        this.presenter = driveDetectionPresenter;
    }

    @Override
    public Queue<BaseListInteractor<? extends ViewHolderModel, ? extends ListItemWrapper>>
    createInteractorQueue() {
        Queue<ListItemPresenter> items = createItemQueue();
        Queue<BaseListInteractor<? extends ViewHolderModel, ? extends ListItemWrapper>>
                interactors = new ArrayBlockingQueue<>(items.size());
        for (ListItemPresenter item : items) {
            interactors.add(item.getInteractor2());
        }
        return interactors;
    }

    @Override
    protected Queue<ListItemPresenter> createItemQueue() {
        // A new list screen is injected on every call, and the returned queue holds its controller.
        listComponent = new DriveDetectionListScreen(application);
        // The item list is created once and refilled on every call.
        if (pendingItems == null) {
            pendingItems = new LinkedList<>();
        }
        // Clearing keeps the list at one entry however many times this runs.
        pendingItems.clear();
        pendingItems.add(listComponent.getController());
        return pendingItems;
    }
}
