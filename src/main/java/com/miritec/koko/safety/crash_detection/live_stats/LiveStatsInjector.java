/*
 * Holds a LiveStatsPresenter that the live-stats component injects during construction, so
 * getPresenter is ready once the constructor returns.
 */
package com.miritec.koko.safety.crash_detection.live_stats;

import com.miritec.koko.di.AppComponent;

public class LiveStatsInjector
{
    LiveStatsPresenter presenter;

    public LiveStatsPresenter getPresenter()
    {
        return presenter;
    }

    public LiveStatsInjector(AppComponent appComponent)
    {
        appComponent.getRootSubcomponent().getLiveStatsComponent().inject(this);
    }
}
