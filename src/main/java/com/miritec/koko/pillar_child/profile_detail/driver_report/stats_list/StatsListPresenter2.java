/*
 * Holds the single-presenter queue built by StatsListModule.provideQueue and exposes it through
 * getQueue. It sits on a ListItemPresenter created with the app component.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

import java.util.Queue;

public class StatsListPresenter2 extends ListItemPresenter<StatsListPresenter> {
    private final String tag = StatsListPresenter2.class.getSimpleName();
    private Queue<StatsListPresenter> queue;

    public StatsListPresenter2(AppComponent appComponent, Queue<StatsListPresenter> queue) {
        super(appComponent, null);
        this.queue = queue;
    }

    public Queue<StatsListPresenter> getQueue() {
        return queue;
    }
}
