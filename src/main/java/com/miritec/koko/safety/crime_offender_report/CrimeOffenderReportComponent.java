package com.miritec.koko.safety.crime_offender_report;

/**
 * Component contract that injects a `CrimeOffenderReportBuilder`'s fields.
 */
public interface CrimeOffenderReportComponent {

    void inject(CrimeOffenderReportBuilder offenderReportBuilder);

}
