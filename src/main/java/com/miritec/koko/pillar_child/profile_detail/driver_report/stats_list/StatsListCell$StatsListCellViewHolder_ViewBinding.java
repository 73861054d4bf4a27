/*
 * Ties the five view fields of a StatsListCell view holder to views in its inflated layout by id.
 * Each lookup fails with an error naming the field if the view is missing or has the wrong type.
 * unbind nulls the same fields and the stored target.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.miritec.koko.R;

public class StatsListCell$StatsListCellViewHolder_ViewBinding implements Unbinder {
  private StatsListCell.StatsListCellViewHolder target;

  public StatsListCell$StatsListCellViewHolder_ViewBinding(StatsListCell.StatsListCellViewHolder target,
                                                           View source) {
    this.target = target;

    target.eventType = Utils.findRequiredViewAsType(source, R.id.event_type_tv, "field 'eventType'", TextView.class);
    target.eventChart = Utils.findRequiredViewAsType(source, R.id.event_chart, "field 'eventChart'", BarChart.class);
    target.rootLayout = Utils.findRequiredView(source, R.id.root_layout, "field 'rootLayout'");
    target.emptyImage = Utils.findRequiredViewAsType(source, R.id.empty_event_circle_iv, "field 'emptyImage'", ImageView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.empty_event_tv, "field 'emptyText'", TextView.class);
  }

  @Override
  public void unbind() {
    StatsListCell.StatsListCellViewHolder target = this.target;
    // The first unbind clears target, so a second call reaches this check and throws; unbind must
    // run exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.eventType = null;
    target.eventChart = null;
    target.rootLayout = null;
    target.emptyImage = null;
    target.emptyText = null;
  }
}
