/*
 * Serves as the stats list header and shows a weekly driving summary: total drives, distance, top
 * speed and counts for four kinds of events. StatsListPresenter stores a DriveReportViewModel2 on
 * it through setViewModel, and each bind passes every figure to PhoneUtils.animateText starting
 * from 0. Its key is built from the canonical class name alone, and StatsListCell copies its
 * identifier part into each cell's key.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItem;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.pillar_child.profile_detail.driver_report.view_models.DriveReportViewModel2;
import com.miritec.koko.utilities.PhoneUtils;
import com.miritec.utils360.units.UnitConverter;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class StatsListWeeklyHeader extends AbstractListItem implements eu.davidea.flexibleadapter.items.IHeader {

    private final String tag = StatsListWeeklyHeader.class.getSimpleName();
    protected final ListItem.ItemKey identifier;
    private DriveReportViewModel2 viewModel;

    public StatsListWeeklyHeader() {
        // The identifier part is null, so every instance builds its key from the same two parts.
        identifier = new ListItem.ItemKey(getClass().getCanonicalName(), null);
    }

    @Override
    public ListItem.ItemKey getKey() {
        return identifier;
    }

    @Override
    public boolean equals(Object object) {
        // instanceof lets subclasses compare equal when their keys match.
        if (!(object instanceof StatsListWeeklyHeader)) {
            return false;
        }
        StatsListWeeklyHeader header = (StatsListWeeklyHeader) object;
        return getKey().equals(header.getKey());
    }

    @Override
    public void unbindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getLayoutRes() {
        return R.layout.weekly_drive_stats_card;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return newViewHolder(view, adapter);
    }

    public DriverReportWeeklyHeaderViewHolder newViewHolder(View view, FlexibleAdapter adapter) {
        return new DriverReportWeeklyHeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List subItems) {
        bindViewHolder(adapter, (DriverReportWeeklyHeaderViewHolder) holder, position, subItems);
    }

    /**
     * viewModel is read without a null check, so setViewModel must run before the adapter binds
     * this header. Each bind starts every figure from 0 again.
     */
    public void bindViewHolder(FlexibleAdapter adapter, DriverReportWeeklyHeaderViewHolder holder, int position, List subItems) {
        Context context = holder.itemView.getContext();
        PhoneUtils.animateText(holder.totalDrives, 0, viewModel.getTotalDrives(), 700, 0L);
        // Distance and speed pass through UnitConverter with the view's context, so the shown
        // numbers follow the converter's units rather than the raw model values.
        PhoneUtils.animateText(holder.totalDistance, 0, UnitConverter.distanceInUnitsInt(context, viewModel.getTotalDistance()), 700, 0L);
        PhoneUtils.animateText(holder.topSpeed, 0, UnitConverter.speedValue(context, viewModel.getTopSpeed()), 700, 0L);
        PhoneUtils.animateText(holder.phoneEvents, 0, viewModel.getPhoneEvents(), 700, 0L);
        PhoneUtils.animateText(holder.speedEvents, 0, viewModel.getSpeedEvents(), 700, 0L);
        PhoneUtils.animateText(holder.hardbrakingEvents, 0, viewModel.getHardBrakingEvents(), 700, 0L);
        PhoneUtils.animateText(holder.accelEvents, 0, viewModel.getAccelEvents(), 700, 0L);
    }

    /**
     * Kept as a plain reference and read on the next bind; setting it does not refresh views
     * already bound.
     */
    public void setViewModel(DriveReportViewModel2 viewModel) {
        this.viewModel = viewModel;
    }

    static class DriverReportWeeklyHeaderViewHolder extends FlexibleViewHolder {

        @BindView(R.id.total_drives_tv) TextView totalDrives;
        @BindView(R.id.total_distance_tv) TextView totalDistance;
        @BindView(R.id.top_speed_tv) TextView topSpeed;
        @BindView(R.id.phone_events_tv) TextView phoneEvents;
        @BindView(R.id.speed_events_tv) TextView speedEvents;
        @BindView(R.id.brake_events_tv) TextView hardbrakingEvents;
        @BindView(R.id.accel_events_tv) TextView accelEvents;

        public DriverReportWeeklyHeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }
    }
}
