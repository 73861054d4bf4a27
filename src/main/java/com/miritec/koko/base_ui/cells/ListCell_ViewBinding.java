/*
 * Fills the text field of ListCell from the source view and clears it again on unbind. The
 * subclass bindings extend this class, so their constructors reuse this lookup through super.
 */
package com.miritec.koko.base_ui.cells;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class ListCell_ViewBinding implements Unbinder {
    private ListCell target;

    public ListCell_ViewBinding(ListCell target) {
        this(target, target);
    }

    public ListCell_ViewBinding(ListCell target, View source) {
        this.target = target;

        target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    }

    @Override public void unbind() {
        ListCell target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.text = null;
    }
}
