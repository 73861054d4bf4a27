/*
 * Marker view contract that adds no members beyond MvpView.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report;

import com.miritec.kokocore.mvp.MvpView;

public interface FamilyDriveReportContract extends MvpView {

}
