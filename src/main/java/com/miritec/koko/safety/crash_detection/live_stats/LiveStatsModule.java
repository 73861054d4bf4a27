/*
 * Builds the live-stats presenter and its interactor and links them both ways. The interactor gets
 * the application's base context, the two schedulers and the crash-stats util, and the presenter
 * gets the application cast to AppComponent, which throws ClassCastException if the application
 * does not implement it. Each call replaces the stored interactor.
 */
package com.miritec.koko.safety.crash_detection.live_stats;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.safety.model_store.util.CrashStatsUtil;

import io.reactivex.Scheduler;

public class LiveStatsModule
{
    LiveStatsInteractor interactor;

     public LiveStatsPresenter createPresenter(Application application,
                                               Scheduler subscribsx,
                                               Scheduler observesx,
                                               CrashStatsUtil crashStatsUtil)
    {
        interactor =new LiveStatsInteractor(application.getBaseContext(), subscribsx, observesx, crashStatsUtil);
        LiveStatsPresenter presenter = new LiveStatsPresenter((AppComponent) application, interactor);
        interactor.setPresenter(presenter);
        return presenter;
    }
}
