/*
 * Connects a weekly stats card layout to its WeeklyStatsViewHolder: five TextViews are found under
 * source by resource id and stored in the holder's fields. Each is checked to be a TextView, and
 * the quoted field name is used in the error if one is missing. unbind only clears this binder's
 * reference to the holder and leaves the assigned fields in place.
 */
package com.miritec.android.map.profile_v2.drive_report;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class DriveReportAdapter$WeeklyStatsViewHolder_ViewBinding implements Unbinder {
    private DriveReportAdapter.WeeklyStatsViewHolder holder;

    public DriveReportAdapter$WeeklyStatsViewHolder_ViewBinding(DriveReportAdapter.WeeklyStatsViewHolder holder, View source) {
        this.holder = holder;

        holder.totalDrivesText = Utils.findRequiredViewAsType(source, R.id.total_drives_tv, "field 'totalDrivesText'", TextView.class);
        holder.totalDistanceText = Utils.findRequiredViewAsType(source, R.id.total_distance_tv, "field 'totalDistanceText'", TextView.class);
        holder.totalDistanceLabelText = Utils.findRequiredViewAsType(source, R.id.total_distance_label_tv, "field 'totalDistanceLabelText'", TextView.class);
        holder.topSpeedText = Utils.findRequiredViewAsType(source, R.id.top_speed_tv, "field 'topSpeedText'", TextView.class);
        holder.speedMetricText = Utils.findRequiredViewAsType(source, R.id.speed_metric_tv, "field 'speedMetricText'", TextView.class);
    }

    @Override
    public void unbind() {
        holder = null;
    }

}
