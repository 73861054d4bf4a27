/*
 * Driver report view type that adds nothing to MvpView.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report;

import com.miritec.kokocore.mvp.MvpView;

public interface DriverReportView2 extends MvpView {

}
