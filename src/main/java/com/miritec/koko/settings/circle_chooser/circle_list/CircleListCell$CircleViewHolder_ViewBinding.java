/*
 * Binds the holder's circleCell field to the view with id circle_cell_view at construction.
 * findRequiredViewAsType fails if that view is missing or has another type. unbind clears the
 * field and may run only once; a second call throws IllegalStateException.
 */
package com.miritec.koko.settings.circle_chooser.circle_list;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.circles.CircleCell;

public class CircleListCell$CircleViewHolder_ViewBinding implements Unbinder {
    private CircleListCell.CircleViewHolder target;

    public CircleListCell$CircleViewHolder_ViewBinding(CircleListCell.CircleViewHolder target,
            View source) {
        this.target = target;
        target.circleCell = Utils.findRequiredViewAsType(source, R.id.circle_cell_view, "field 'circleCell'",
                CircleCell.class);
    }

    @Override
    public void unbind() {
        // The target is cleared before the field is nulled, so a repeat call hits the guard
        // instead of touching a released holder.
        CircleListCell.CircleViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.circleCell = null;
    }
}
