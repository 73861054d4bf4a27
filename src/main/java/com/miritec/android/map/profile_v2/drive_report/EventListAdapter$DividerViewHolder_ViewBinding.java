/*
 * Connects DividerViewHolder's date field to its view and clears it again. The constructor looks
 * up the required TextView by id, failing with the quoted field name if the view is absent or of
 * another type.
 */
package com.miritec.android.map.profile_v2.drive_report;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belroria.android.friendlocator.R;

public class EventListAdapter$DividerViewHolder_ViewBinding
        implements Unbinder
{
    private EventListAdapter.DividerViewHolder target;

    public EventListAdapter$DividerViewHolder_ViewBinding(EventListAdapter.DividerViewHolder target, View source)
    {
        this.target = target;

        target.dateText = Utils.findRequiredViewAsType(source, R.id.date_tv, "field 'dateText'", TextView.class);
    }

    public void unbind()
    {
        EventListAdapter.DividerViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The holder is forgotten before its field is cleared, so any later unbind hits the check
        // above and throws IllegalStateException.
        this.target = null;

        target.dateText = null;
    }
}
