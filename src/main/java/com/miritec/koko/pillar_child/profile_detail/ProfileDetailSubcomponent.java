/*
 * Declares the profile detail scope of the dependency graph: it injects ProfileDetailInjector and
 * creates child components for the driver report, family drive report and avatar header.
 */
package com.miritec.koko.pillar_child.profile_detail;

import com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderComponent;
import com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header.AvatarHeaderModule;
import com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportComponent;
import com.miritec.koko.pillar_child.profile_detail.driver_report.DriverReportModule;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportComponent;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.FamilyDriveReportModule;

public interface ProfileDetailSubcomponent {
    /**
     * Called by ProfileDetailInjector's constructor to fill its presenter and router fields.
     */
    void inject(ProfileDetailInjector intoInjector);

    /**
     * Each factory method takes its module instance and returns a child component built from it.
     */
    DriverReportComponent driverReportComponent(DriverReportModule driverReportModule);

    FamilyDriveReportComponent familyDriveReportComponent(FamilyDriveReportModule familyDriveReportModule);

    AvatarHeaderComponent avatarHeaderComponent(AvatarHeaderModule avatarHeaderModule);
}
