/*
 * Dependency-injection component for the crash detection screen: it fills the fields of a
 * CrashDetectionInjector and hands out the child components used by the screen's list sections.
 */
package com.miritec.koko.safety.crash_detection;

import com.miritec.koko.safety.crash_detection.di.CircleStatsComponent;
import com.miritec.koko.safety.crash_detection.live_stats.LiveStatsInjectorComponent;
import com.miritec.koko.safety.crash_detection.start_trial.StartTrialInjectorComponent;
import com.miritec.koko.safety.crash_detection.user_story.UserStoryComponent;
import com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusComponent;
import com.miritec.koko.safety.crash_detection.users_status_list.UsersStatusListModule;

public interface CrashDetectionComponent {
    /**
     * Called from the CrashDetectionInjector constructor to set its router, presenter and list
     * presenter.
     */
    void inject(CrashDetectionInjector injector);
    UsersStatusComponent createHistoryButtonComponent(UsersStatusListModule module);
    CircleStatsComponent getCircleStatsComponent();
    LiveStatsInjectorComponent getLiveStatsComponent();
    UserStoryComponent getUserStoryComponent();
    StartTrialInjectorComponent getStartTrialComponent();
}
