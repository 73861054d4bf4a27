/*
 * A ListCell row with a switch on the right. It inflates its own layout in place of the base one
 * during the base constructor, and ButterKnife binds both the text and the switch. The switch's
 * state, visibility and listener are reached through thin setters.
 */
package com.miritec.koko.base_ui.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;

public class RightSwitchListCell extends ListCell {
    /**
     * Filled during the base constructor, so an initializer here would reset the field after
     * binding.
     */
    @BindView(R.id.right_switch) Switch rightSwitch;

    public RightSwitchListCell(Context context) {
        super(context);
    }

    public RightSwitchListCell(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override public void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.right_switch_list_cell, this);

        ButterKnife.bind(this);
    }

    public void setSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        rightSwitch.setOnCheckedChangeListener(listener);
    }

    /**
     * CompoundButton notifies a listener set through setSwitchListener when the state actually
     * changes. Set the initial value before attaching the listener to avoid a callback.
     */
    public void setSwitchChecked(boolean check) {
        rightSwitch.setChecked(check);
    }

    public void setSwitchVisibility(int visibility) {
        rightSwitch.setVisibility(visibility);
    }

    public boolean getSwitchChecked() {
        return rightSwitch.isChecked();
    }
}
