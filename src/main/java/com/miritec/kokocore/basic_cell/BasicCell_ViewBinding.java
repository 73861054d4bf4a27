/*
 * ButterKnife binding that assigns BasicCell.middleTextView from the source view and sets it back
 * to null on unbind.
 */
package com.miritec.kokocore.basic_cell;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.kokocore.R;

public class BasicCell_ViewBinding implements Unbinder {
    private BasicCell target;

    public BasicCell_ViewBinding(BasicCell target) {
        this(target, target);
    }

    public BasicCell_ViewBinding(BasicCell target, View source) {
        this.target = target;

        // Throws if no view with this id exists in source or if that view is not a TextView.
        target.middleTextView = Utils.findRequiredViewAsType(source, R.id.basic_cell_middle_textView, "field 'middleTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        BasicCell target = this.target;
        // A second unbind throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.middleTextView = null;
    }
}
