/*
 * Connects the expandable weekly event card's holder to its views. The constructor looks up each
 * of the ten views by id in the inflated row and stores it, cast to the declared type, in the
 * matching holder field. unbind reverses this by nulling every field. The binder's only state is
 * the holder reference, so the two calls must run in order: bind once, then unbind once.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.miritec.koko.R;

public class DriveStatsListCell$DriveStatsListCellV2ViewHolder_ViewBinding implements Unbinder {
  private DriveStatsListCell.DriveStatsListCellV2ViewHolder target;

  @UiThread
  public DriveStatsListCell$DriveStatsListCellV2ViewHolder_ViewBinding(
      DriveStatsListCell.DriveStatsListCellV2ViewHolder target, View source) {
    this.target = target;

    // Each lookup is required, so an id missing from the layout makes the call fail with a message
    // naming the field. This holder therefore works only with a layout that has all ten ids, such
    // as the v2 card.
    target.arrowImageView = Utils.findRequiredViewAsType(source, R.id.arrow_image_view, "field 'arrowImageView'", ImageView.class);
    target.eventType = Utils.findRequiredViewAsType(source, R.id.event_type_tv, "field 'eventType'", TextView.class);
    target.statsNumberText = Utils.findRequiredViewAsType(source, R.id.stats_number_text, "field 'statsNumberText'", TextView.class);
    target.moreInfoText = Utils.findRequiredViewAsType(source, R.id.more_info_text_view, "field 'moreInfoText'", TextView.class);
    target.eventChart = Utils.findRequiredViewAsType(source, R.id.event_chart, "field 'eventChart'", BarChart.class);
    target.detailsButton = Utils.findRequiredViewAsType(source, R.id.details_button, "field 'detailsButton'", Button.class);
    // rootLayout and chartBgLayout are declared as plain View, so these two lookups need no cast.
    target.rootLayout = Utils.findRequiredView(source, R.id.root_layout, "field 'rootLayout'");
    target.statsTopLineLayout = Utils.findRequiredViewAsType(source, R.id.stats_top_line_layout, "field 'statsTopLineLayout'", ConstraintLayout.class);
    target.chartBgLayout = Utils.findRequiredView(source, R.id.chart_bg_layout, "field 'chartBgLayout'");
    target.expandedLayout = Utils.findRequiredViewAsType(source, R.id.expanded_layout, "field 'expandedLayout'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DriveStatsListCell.DriveStatsListCellV2ViewHolder target = this.target;
    // A second unbind finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.arrowImageView = null;
    target.eventType = null;
    target.statsNumberText = null;
    target.moreInfoText = null;
    target.eventChart = null;
    target.detailsButton = null;
    target.rootLayout = null;
    target.statsTopLineLayout = null;
    target.chartBgLayout = null;
    target.expandedLayout = null;
  }
}
