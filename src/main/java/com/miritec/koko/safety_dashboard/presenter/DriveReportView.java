/*
 * Drive statistics view type that receives avatars and weekly totals.
 */
package com.miritec.koko.safety_dashboard.presenter;

import com.miritec.safety.dashboard.ui.DriveStatsView;

public interface DriveReportView extends DriveStatsView {
}
