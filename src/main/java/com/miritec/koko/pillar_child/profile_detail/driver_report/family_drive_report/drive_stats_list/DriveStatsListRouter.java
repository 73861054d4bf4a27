/*
 * Holds a queue of drive stats list interactors given at construction and returns that same queue
 * from getInteractors. It passes the app component and a null second argument to the
 * ListItemPresenter base.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

import java.util.Queue;

public class DriveStatsListRouter extends ListItemPresenter<DriveStatsListInteractor> {

    private final String tag = DriveStatsListRouter.class.getSimpleName();

    private Queue<DriveStatsListInteractor> interactors;

    public DriveStatsListRouter(AppComponent appComponent, Queue<DriveStatsListInteractor> interactors) {
        super(appComponent, null);
        this.interactors = interactors;
    }

    public Queue<DriveStatsListInteractor> getInteractors() {
        return interactors;
    }
}
