/*
 * Connects the non-v2 weekly event card's holder to its five views, storing each lookup by id in
 * the holder field of the same name. unbind nulls the fields again, and it may run only once
 * because it clears the stored holder first.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.miritec.koko.R;

public class DriveStatsListCell$DriveStatsListCellViewHolder_ViewBinding implements Unbinder {
  private DriveStatsListCell.DriveStatsListCellViewHolder target;

  @UiThread
  public DriveStatsListCell$DriveStatsListCellViewHolder_ViewBinding(
      DriveStatsListCell.DriveStatsListCellViewHolder target, View source) {
    this.target = target;

    target.eventType = Utils.findRequiredViewAsType(source, R.id.event_type_tv, "field 'eventType'", TextView.class);
    target.eventChart = Utils.findRequiredViewAsType(source, R.id.event_chart, "field 'eventChart'", BarChart.class);
    target.rootLayout = Utils.findRequiredView(source, R.id.root_layout, "field 'rootLayout'");
    // The empty-state icon and message ids appear only in the non-v2 card's holder, so binding
    // fails if this holder is given a layout without them.
    target.emptyImage = Utils.findRequiredViewAsType(source, R.id.empty_event_circle_iv, "field 'emptyImage'", ImageView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.empty_event_tv, "field 'emptyText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DriveStatsListCell.DriveStatsListCellViewHolder target = this.target;
    // Clearing target before the fields means a repeated unbind throws here and never touches the
    // holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.eventType = null;
    target.eventChart = null;
    target.rootLayout = null;
    target.emptyImage = null;
    target.emptyText = null;
  }
}
