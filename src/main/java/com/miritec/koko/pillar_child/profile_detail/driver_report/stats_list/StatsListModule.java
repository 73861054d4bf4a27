/*
 * Builds the presenter graph for a weekly stats list. provideQueue makes one StatsListPresenter
 * around a wrapped weekly header and puts it in a single-slot queue. providePresenter then hands
 * that queue to a StatsListPresenter2. The generated factories call these two methods, so the
 * queue has to exist before the presenter that holds it.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list;

import android.app.Application;

import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.di.AppComponent;

import io.reactivex.Scheduler;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class StatsListModule {
    private final String tag = StatsListModule.class.getSimpleName();

    public Queue<StatsListPresenter> provideQueue(Application application, Scheduler scheduler, Scheduler mainThreadScheduler, Application applicationContext) {
        StatsListWeeklyHeader listWeeklyHeader = new StatsListWeeklyHeader();
        ListItemWrapper<StatsListWeeklyHeader> wrapper = new ListItemWrapper<>(listWeeklyHeader);
        StatsListPresenter presenter = new StatsListPresenter(application, scheduler, mainThreadScheduler, wrapper, applicationContext);
        // Capacity 1 fits exactly the one presenter added next; a second add on this queue would
        // throw IllegalStateException.
        Queue<StatsListPresenter> queue = new ArrayBlockingQueue<>(1);
        queue.add(presenter);
        return queue;
    }

    public StatsListPresenter2 providePresenter(Application application, Queue<StatsListPresenter> listPresenterQueue
    ) {
        // The Application must also implement AppComponent, or the cast throws ClassCastException.
        return new StatsListPresenter2(((AppComponent) application), listPresenterQueue);
    }


}
