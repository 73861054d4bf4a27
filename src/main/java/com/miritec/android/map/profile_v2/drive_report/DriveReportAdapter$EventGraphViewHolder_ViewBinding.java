/*
 * Connects an event-graph card layout to its EventGraphViewHolder: the constructor finds six views
 * under source by resource id and stores each in the matching holder field. Every view except
 * rootLayout is also checked against the expected class. unbind clears only this binder's holder
 * reference and leaves the fields it set in place.
 */
package com.miritec.android.map.profile_v2.drive_report;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;
import com.github.mikephil.charting.charts.BarChart;

public class DriveReportAdapter$EventGraphViewHolder_ViewBinding implements Unbinder {
    private DriveReportAdapter.EventGraphViewHolder holder;

    public DriveReportAdapter$EventGraphViewHolder_ViewBinding(DriveReportAdapter.EventGraphViewHolder holder, View source) {
        this.holder = holder;

        // A missing id, or a view of another class, makes this call throw with the quoted field
        // named in the message.
        holder.chevronView = Utils.findRequiredViewAsType(source, R.id.chevron_iv, "field 'chevronView'", ImageView.class);
        holder.eventTypeText = Utils.findRequiredViewAsType(source, R.id.event_type_tv, "field 'eventTypeText'", TextView.class);
        holder.eventChart = Utils.findRequiredViewAsType(source, R.id.event_chart, "field 'eventChart'", BarChart.class);
        holder.rootLayout = Utils.findRequiredView(source, R.id.root_layout, "field 'rootLayout'");
        holder.emptyImage = Utils.findRequiredViewAsType(source, R.id.empty_event_circle_iv, "field 'emptyImage'", ImageView.class);
        holder.emptyText = Utils.findRequiredViewAsType(source, R.id.empty_event_tv, "field 'emptyText'", TextView.class);
    }

    @Override
    public void unbind() {
        holder = null;
    }

}
