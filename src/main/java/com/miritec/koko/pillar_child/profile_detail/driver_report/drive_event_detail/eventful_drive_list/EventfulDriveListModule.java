/*
 * Supplies the objects for the eventful drive list. provideDriveQueue builds one presenter from
 * the two schedulers and the application and wraps it in a queue. provideEventfulDriveListAdapter
 * combines that queue and the application into an adapter. EventfulDriveQueueFactory and
 * EventfulDriveAdapterFactory call these two methods.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list;

import android.app.Application;

import com.miritec.koko.di.AppComponent;

import io.reactivex.Scheduler;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class EventfulDriveListModule {
    private final String logTag = EventfulDriveListModule.class.getSimpleName();

    public Queue<EventfulDriveListPresenter> provideDriveQueue(Scheduler subscribeScheduler,
                                                                Scheduler observeScheduler,
                                                                Application application) {
        EventfulDriveListPresenter driveListPresenter = new EventfulDriveListPresenter(subscribeScheduler, observeScheduler, application);

        // With a capacity of 1 the queue holds just this presenter; a second add would throw
        // IllegalStateException because the queue is full.
        Queue<EventfulDriveListPresenter> driveListPresenterQueue = new ArrayBlockingQueue<>(1);
        driveListPresenterQueue.add(driveListPresenter);
        return driveListPresenterQueue;
    }

    public EventfulDriveListAdapter provideEventfulDriveListAdapter(Application application,
                                                                     Queue<EventfulDriveListPresenter> driveListPresenterQueue) {
        // The cast requires the Application instance to implement AppComponent, otherwise it
        // throws ClassCastException.
        return new EventfulDriveListAdapter((AppComponent) application, driveListPresenterQueue);
    }
}
