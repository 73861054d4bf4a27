/*
 * Butter Knife binding for the header view holder. The constructor looks up label and logo by id
 * and writes them into the holder, and unbind sets them back to null. A missing view or a view of
 * the wrong type fails at bind time inside findRequiredViewAsType.
 */
package com.miritec.koko.circlecreate;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class CircleCreateHeader$CircleCreateHeaderViewHolder_ViewBinding implements Unbinder {
    private CircleCreateHeader.CircleCreateHeaderViewHolder target;

    public CircleCreateHeader$CircleCreateHeaderViewHolder_ViewBinding(CircleCreateHeader.CircleCreateHeaderViewHolder target,
            View source) {
        this.target = target;

        target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", TextView.class);
        target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    }

    @Override
    public void unbind() {
        CircleCreateHeader.CircleCreateHeaderViewHolder target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.label = null;
        target.logo = null;
    }
}
