/*
 * Butter Knife view binding for the V3 weekly header holder: the constructor looks up each view by
 * resource id in the given root and stores it in the matching holder field, and unbind clears all
 * of those fields. Typed lookups cast to TextView, ImageView, ConstraintLayout or TabUi, while the
 * three card backgrounds and the divider are kept as plain Views.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.tab_view.TabUi;

public class DriveStatsListWeeklyHeader$DriverReportWeeklyHeaderV3ViewHolder_ViewBinding implements
        Unbinder {
    /**
     * Held until unbind; null afterwards marks the binding as cleared.
     */
    private DriveStatsListWeeklyHeader.DriverReportWeeklyHeaderV3ViewHolder target;

    public DriveStatsListWeeklyHeader$DriverReportWeeklyHeaderV3ViewHolder_ViewBinding(
            DriveStatsListWeeklyHeader.DriverReportWeeklyHeaderV3ViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException quoting the field description when
        // the id is absent from source, and fails the same way if the view has a different type.
        target.totalDrives = Utils.findRequiredViewAsType(source, R.id.total_drives_number_text,
                "field 'totalDrives'", TextView.class);
        target.totalDistance = Utils.findRequiredViewAsType(source, R.id.total_miles_number_text,
                "field 'totalDistance'", TextView.class);
        target.totalDistanceMetric = Utils.findRequiredViewAsType(source, R.id.total_miles_text,
                "field 'totalDistanceMetric'", TextView.class);
        target.topSpeed = Utils.findRequiredViewAsType(source, R.id.top_speed_number_text,
                "field 'topSpeed'", TextView.class);
        target.topSpeedUnits = Utils.findRequiredViewAsType(source, R.id.top_speed_number_unit,
                "field 'topSpeedUnits'", TextView.class);
        // usersTab must be a TabUi, because the header later calls tab-specific methods on it.
        target.usersTab = Utils.findRequiredViewAsType(source, R.id.users_tab_layout, "field "
                + "'usersTab'", TabUi.class);
        target.driveReportCardsBaseLayout = Utils.findRequiredViewAsType(source, R.id
                .drive_report_cards, "field 'driveReportCardsBaseLayout'", ConstraintLayout.class);
        // Untyped lookup: only presence is required, so any View subclass is accepted.
        target.totalDistanceCardView = Utils.findRequiredView(source, R.id
                .total_miles_background_view, "field 'totalDistanceCardView'");
        target.topSpeedCardView = Utils.findRequiredView(source, R.id.top_speed_background_view,
                "field 'topSpeedCardView'");
        target.totalDrivesCardView = Utils.findRequiredView(source, R.id
                .total_drives_background_view, "field 'totalDrivesCardView'");
        target.weekNameV2 = Utils.findRequiredViewAsType(source, R.id.week_tv_v2, "field " +
                "'weekNameV2'", TextView.class);
        target.nextWeekV2 = Utils.findRequiredViewAsType(source, R.id.forward_arrow_iv_v2,
                "field 'nextWeekV2'", ImageView.class);
        target.prevWeekV2 = Utils.findRequiredViewAsType(source, R.id.backward_arrow_iv_v2,
                "field 'prevWeekV2'", ImageView.class);
        target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    }

    @Override
    public void unbind() {
        // The field is copied to a local and nulled before clearing, so a second unbind call hits
        // the check and throws instead of running again.
        DriveStatsListWeeklyHeader.DriverReportWeeklyHeaderV3ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing these references stops the holder from pointing at its old views after unbind.
        target.totalDrives = null;
        target.totalDistance = null;
        target.totalDistanceMetric = null;
        target.topSpeed = null;
        target.topSpeedUnits = null;
        target.usersTab = null;
        target.driveReportCardsBaseLayout = null;
        target.totalDistanceCardView = null;
        target.topSpeedCardView = null;
        target.totalDrivesCardView = null;
        target.weekNameV2 = null;
        target.nextWeekV2 = null;
        target.prevWeekV2 = null;
        target.divider = null;
    }
}
