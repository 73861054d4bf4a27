/*
 * Connects a weekly events card layout to its WeeklyEventsViewHolder by finding four TextViews
 * under source by resource id and storing them in the holder's count fields. Each lookup throws if
 * its id is absent or the view is not a TextView, so binding fails for a layout without all four.
 * unbind only drops this binder's holder reference.
 */
package com.miritec.android.map.profile_v2.drive_report;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class DriveReportAdapter$WeeklyEventsViewHolder_ViewBinding implements Unbinder {
    private DriveReportAdapter.WeeklyEventsViewHolder holder;

    public DriveReportAdapter$WeeklyEventsViewHolder_ViewBinding(DriveReportAdapter.WeeklyEventsViewHolder holder, View source) {
        this.holder = holder;

        holder.phoneEventCountText = Utils.findRequiredViewAsType(source, R.id.phone_events_tv, "field 'phoneEventCountText'", TextView.class);
        holder.speedEventCountText = Utils.findRequiredViewAsType(source, R.id.speed_events_tv, "field 'speedEventCountText'", TextView.class);
        holder.brakeEventCountText = Utils.findRequiredViewAsType(source, R.id.brake_events_tv, "field 'brakeEventCountText'", TextView.class);
        holder.accelEventCountText = Utils.findRequiredViewAsType(source, R.id.accel_events_tv, "field 'accelEventCountText'", TextView.class);
    }

    @Override
    public void unbind() {
        holder = null;
    }

}
