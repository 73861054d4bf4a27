/*
 * Builds the drive-stats-list objects: provideInteractorQueue creates a weekly header, wraps it,
 * and hands it with the schedulers, the stored circle id and the analytics tracker to a new
 * interactor returned in a one-slot queue; providePresenter builds the router from that queue.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list;

import android.app.Application;

import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.utils.AnalyticsTracker;

import io.reactivex.Scheduler;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class DriveStatsListModule {
    private final String tag = DriveStatsListModule.class.getSimpleName();

    /**
     * Passed unchanged to every interactor this module builds.
     */
    private String circleId;

    public DriveStatsListModule(String circleId) {
        this.circleId = circleId;
    }

    public Queue<DriveStatsListInteractor> provideInteractorQueue(Application application,
                                                           Scheduler ioScheduler,
                                                           Scheduler mainScheduler,
                                                           Application context,
                                                           AnalyticsTracker utils) {
        DriveStatsListWeeklyHeader weeklyHeader = new DriveStatsListWeeklyHeader(application);
        ListItemWrapper wrapper = new ListItemWrapper(weeklyHeader);

        DriveStatsListInteractor interactor = new DriveStatsListInteractor(application, ioScheduler,
                mainScheduler, wrapper, context, circleId, utils);

        // Capacity 1 holds exactly the one interactor, so add on this fresh queue cannot overflow.
        ArrayBlockingQueue<DriveStatsListInteractor> queue = new ArrayBlockingQueue<>(1);
        queue.add(interactor);
        return queue;
    }

    public DriveStatsListRouter providePresenter(Application application,
                                            Queue<DriveStatsListInteractor> interactorQueue) {
        // The Application must also implement AppComponent, otherwise this cast throws
        // ClassCastException.
        return new DriveStatsListRouter((AppComponent) application, interactorQueue);
    }
}
