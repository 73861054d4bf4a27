/*
 * Builds the drive detection list controller around a new DriveDetectionListPresenter and keeps
 * that presenter so getPresenter can hand it out later. provideController must run before
 * getPresenter, which returns null until then.
 */
package com.miritec.koko.settings.drive_detection.drive_detection_list;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.utilities.DriveAnalysisManager;
import com.miritec.kokocore.utils.AnalyticsTracker;

import io.reactivex.Scheduler;

public class DriveDetectionListModule {

    protected DriveDetectionListPresenter presenter;

    public DriveDetectionListPresenter getPresenter() {
        return presenter;
    }

    public DriveDetectionListController provideController(Application application,
                                                          Scheduler subscribeScheduler,
                                                          Scheduler
                                                                  observeScheduler,
                                                          AnalyticsTracker analytics,
                                                          DriveAnalysisManager driveAnalysisManager) {
        // Each call replaces the stored presenter, so getPresenter returns the one inside the
        // latest controller.
        presenter = new DriveDetectionListPresenter(subscribeScheduler, observeScheduler,
                analytics, driveAnalysisManager);
        // The Application must also implement AppComponent for this cast.
        return new DriveDetectionListController((AppComponent) application, presenter);
    }
}
