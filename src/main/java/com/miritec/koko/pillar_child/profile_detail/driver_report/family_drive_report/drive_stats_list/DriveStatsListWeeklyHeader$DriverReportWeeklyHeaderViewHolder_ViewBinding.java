/*
 * Butter Knife view binding for the original weekly header holder: the constructor resolves nine
 * TextViews by id from the given root into the holder's fields, and unbind sets them all back to
 * null.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class DriveStatsListWeeklyHeader$DriverReportWeeklyHeaderViewHolder_ViewBinding implements
        Unbinder {
    /**
     * Non-null only between construction and the first unbind.
     */
    private DriveStatsListWeeklyHeader.DriverReportWeeklyHeaderViewHolder target;

    public DriveStatsListWeeklyHeader$DriverReportWeeklyHeaderViewHolder_ViewBinding(
            DriveStatsListWeeklyHeader.DriverReportWeeklyHeaderViewHolder target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException naming the quoted field if the id is missing
        // from source or the view is not a TextView.
        target.totalDrives = Utils.findRequiredViewAsType(source, R.id.total_drives_tv,
                "field 'totalDrives'", TextView.class);
        target.totalDistance = Utils.findRequiredViewAsType(source, R.id.total_distance_tv,
                "field 'totalDistance'", TextView.class);
        target.totalDistanceMetric = Utils.findRequiredViewAsType(source, R.id
                .total_distance_label_tv, "field 'totalDistanceMetric'", TextView.class);
        target.topSpeed = Utils.findRequiredViewAsType(source, R.id.top_speed_tv, "field " +
                "'topSpeed'", TextView.class);
        // The four event counters are bound only in this layout; the V3 binding has none of them.
        target.phoneEvents = Utils.findRequiredViewAsType(source, R.id.phone_events_tv,
                "field 'phoneEvents'", TextView.class);
        target.speedEvents = Utils.findRequiredViewAsType(source, R.id.speed_events_tv,
                "field 'speedEvents'", TextView.class);
        target.hardbrakingEvents = Utils.findRequiredViewAsType(source, R.id.brake_events_tv,
                "field 'hardbrakingEvents'", TextView.class);
        target.accelEvents = Utils.findRequiredViewAsType(source, R.id.accel_events_tv, "field " +
                "'accelEvents'", TextView.class);
        target.speedMetric = Utils.findRequiredViewAsType(source, R.id.speed_metric_tv, "field " +
                "'speedMetric'", TextView.class);
    }

    @Override
    public void unbind() {
        DriveStatsListWeeklyHeader.DriverReportWeeklyHeaderViewHolder target = this.target;
        // A second unbind is rejected: the target is nulled first, so this check fails on any
        // later call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields means the holder no longer references the old layout's views.
        target.totalDrives = null;
        target.totalDistance = null;
        target.totalDistanceMetric = null;
        target.topSpeed = null;
        target.phoneEvents = null;
        target.speedEvents = null;
        target.hardbrakingEvents = null;
        target.accelEvents = null;
        target.speedMetric = null;
    }
}
