/*
 * Ties the live-stats interactor to the shared list-item presenter, passing the app component and
 * interactor straight to the base constructor.
 */
package com.miritec.koko.safety.crash_detection.live_stats;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;

public class LiveStatsPresenter extends ListItemPresenter<LiveStatsInteractor>
{
    public LiveStatsPresenter(final AppComponent component, final LiveStatsInteractor interactor)
    {
        super(component, interactor);
    }
}
