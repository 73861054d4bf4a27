/*
 * Injection contract for the safety dashboard: it fills a SafetyDashboardBuilder and exposes the
 * crash detection subcomponent.
 */
package com.miritec.koko.safety_dashboard;

import com.miritec.koko.safety.crash_detection.CrashDetectionComponent;

public interface SafetyDashboardComponent {

    void inject(SafetyDashboardBuilder safetyBuilder);

    CrashDetectionComponent getCrashDetectionComponent();
}
