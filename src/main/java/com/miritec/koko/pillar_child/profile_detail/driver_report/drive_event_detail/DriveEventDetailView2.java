/*
 * Marker view contract for the drive event detail screen; it adds nothing to MvpView.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail;

import com.miritec.kokocore.mvp.MvpView;

public interface DriveEventDetailView2 extends MvpView {

}
