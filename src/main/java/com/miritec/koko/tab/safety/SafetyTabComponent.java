/*
 * Injection contract for the safety tab. It injects a SafetyTabBuilder and exposes child
 * components for the safety dashboard, crime and offender reports, emergency caller and emergency
 * contacts. Some of these are created from a module or component passed in.
 */
package com.miritec.koko.tab.safety;

import com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportComponent;
import com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderReportModule;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerComponent;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerInjector;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsComponent;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsModule;
import com.miritec.koko.safety_dashboard.SafetyDashboardComponent;

public interface SafetyTabComponent {

    void injectMembers(SafetyTabBuilder target);

    SafetyDashboardComponent dashboardComponent();

    CrimeOffenderReportModule.Injector crimeOffenderReportComponent();

    EmergencyCallerInjector createEmergencyCallerInjector(EmergencyCallerComponent emergencyCallerComponent);

    EmergencyContactsComponent createEmergencyContactsComponent(EmergencyContactsModule module);

    /**
     * Two different CrimeOffenderReportModule types are in use: the imported one from the
     * injection package backs the Injector, and the fully qualified one is used here.
     */
    CrimeOffenderReportComponent createCrimeOffenderReportComponent(com.miritec.koko.safety.crime_offender_report.CrimeOffenderReportModule module);
}
