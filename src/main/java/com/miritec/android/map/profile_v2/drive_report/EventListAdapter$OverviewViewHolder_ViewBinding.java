/*
 * Connects OverviewViewHolder's type and count fields to their views by id, each lookup required
 * and failing with the quoted field name. unbind forgets the holder first, then nulls both fields;
 * a second unbind finds no holder and throws IllegalStateException.
 */
package com.miritec.android.map.profile_v2.drive_report;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class EventListAdapter$OverviewViewHolder_ViewBinding
        implements Unbinder
{
    private EventListAdapter.OverviewViewHolder target;

    public EventListAdapter$OverviewViewHolder_ViewBinding(EventListAdapter.OverviewViewHolder target, View source)
    {
        this.target = target;

        target.eventTypeText = Utils.findRequiredViewAsType(source, R.id.event_type_tv, "field 'eventTypeText'", TextView.class);
        target.eventCountText = Utils.findRequiredViewAsType(source, R.id.event_count_tv, "field 'eventCountText'", TextView.class);
    }

    public void unbind()
    {
        EventListAdapter.OverviewViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.eventTypeText = null;
        target.eventCountText = null;
    }
}
