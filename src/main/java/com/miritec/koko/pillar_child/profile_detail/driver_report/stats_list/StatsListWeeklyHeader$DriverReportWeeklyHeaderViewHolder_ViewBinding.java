/*
 * Ties the seven TextView fields of the weekly header view holder to views in its inflated layout
 * by id: drive count, distance, top speed and four event counts. Each lookup fails with an error
 * naming the field if the view is missing or has the wrong type.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class StatsListWeeklyHeader$DriverReportWeeklyHeaderViewHolder_ViewBinding implements Unbinder {
  private StatsListWeeklyHeader.DriverReportWeeklyHeaderViewHolder target;

  public StatsListWeeklyHeader$DriverReportWeeklyHeaderViewHolder_ViewBinding(StatsListWeeklyHeader.DriverReportWeeklyHeaderViewHolder target,
                                                                              View source) {
    this.target = target;

    target.totalDrives = Utils.findRequiredViewAsType(source, R.id.total_drives_tv, "field 'totalDrives'", TextView.class);
    target.totalDistance = Utils.findRequiredViewAsType(source, R.id.total_distance_tv, "field 'totalDistance'", TextView.class);
    target.topSpeed = Utils.findRequiredViewAsType(source, R.id.top_speed_tv, "field 'topSpeed'", TextView.class);
    target.phoneEvents = Utils.findRequiredViewAsType(source, R.id.phone_events_tv, "field 'phoneEvents'", TextView.class);
    target.speedEvents = Utils.findRequiredViewAsType(source, R.id.speed_events_tv, "field 'speedEvents'", TextView.class);
    target.hardbrakingEvents = Utils.findRequiredViewAsType(source, R.id.brake_events_tv, "field 'hardbrakingEvents'", TextView.class);
    target.accelEvents = Utils.findRequiredViewAsType(source, R.id.accel_events_tv, "field 'accelEvents'", TextView.class);
  }

  @Override
  public void unbind() {
    StatsListWeeklyHeader.DriverReportWeeklyHeaderViewHolder target = this.target;
    // The first unbind clears target, so a second call throws here; unbind must run exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.totalDrives = null;
    target.totalDistance = null;
    target.topSpeed = null;
    target.phoneEvents = null;
    target.speedEvents = null;
    target.hardbrakingEvents = null;
    target.accelEvents = null;
  }
}
