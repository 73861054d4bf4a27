/*
 * Declares what the family drive report component offers. It can inject a FamilyDriveReportScreen,
 * and it can open child components for the drive stats list and for lead gen, each built from its
 * own module. FamilyDriveReportScreen gets this component from the root subcomponent and calls
 * inject on itself.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report;

import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListComponent;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListModule;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenModule;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenPillarHolderInjector;

public interface FamilyDriveReportComponent {

    void inject(FamilyDriveReportScreen controller);

    DriveStatsListComponent createDriveStatsSubcomponent(
            DriveStatsListModule module);

    LeadGenPillarHolderInjector createReportSubcomponent
            (LeadGenModule module);
}
