/*
 * Calls super to bind the inherited text field, then finds the switch by its id and casts it. This
 * fails if the layout lacks the view or the view is not a Switch.
 */
package com.miritec.koko.base_ui.cells;

import android.view.View;
import android.widget.Switch;

import butterknife.internal.Utils;

import com.miritec.koko.R;

public class RightSwitchListCell_ViewBinding extends ListCell_ViewBinding {
    private RightSwitchListCell target;

    public RightSwitchListCell_ViewBinding(RightSwitchListCell target) {
        this(target, target);
    }

    public RightSwitchListCell_ViewBinding(RightSwitchListCell target, View source) {
        super(target, source);

        this.target = target;

        target.rightSwitch = Utils.findRequiredViewAsType(source, R.id.right_switch, "field 'rightSwitch'", Switch.class);
    }
}
