/*
 * Connects DriveViewHolder's three text fields to their views by id and clears them again. Each
 * lookup is required: a missing view, or one that is not a TextView, fails with the quoted field
 * name. unbind releases the holder and nulls the fields; calling it twice throws
 * IllegalStateException.
 */
package com.miritec.android.map.profile_v2.drive_report;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class EventListAdapter$DriveViewHolder_ViewBinding
        implements Unbinder
{
    private EventListAdapter.DriveViewHolder target;

    public EventListAdapter$DriveViewHolder_ViewBinding(EventListAdapter.DriveViewHolder target, View source)
    {
        this.target = target;

        target.driveEventText = Utils.findRequiredViewAsType(source, R.id.drive_tv, "field 'driveEventText'", TextView.class);
        target.timelineText = Utils.findRequiredViewAsType(source, R.id.time_line_tv, "field 'timelineText'", TextView.class);
        // The count uses the same id as the overview row's count; each holder looks it up only
        // within its own item view.
        target.eventCountText = Utils.findRequiredViewAsType(source, R.id.event_count_tv, "field 'eventCountText'", TextView.class);
    }

    public void unbind()
    {
        EventListAdapter.DriveViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.driveEventText = null;
        target.timelineText = null;
        target.eventCountText = null;
    }
}
