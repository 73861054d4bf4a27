/*
 * Butter Knife binding that fills the four view fields of an alert row holder from its root view,
 * then clears them again on unbind.
 */
package com.miritec.koko.places.edit.alerts_section;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.places.alerts.AvatarImageView;

public class AlertListCell$AlertViewHolder_ViewBinding implements Unbinder {
    private AlertListCell.AlertViewHolder target;

    public AlertListCell$AlertViewHolder_ViewBinding(AlertListCell.AlertViewHolder target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is absent from source or the view has another
        // type; the quoted field name is only used in that error message.
        target.avatar = Utils.findRequiredViewAsType(source, R.id.user_avatar_image, "field 'avatar'", AvatarImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'name'", TextView.class);
        target.arriveSwitch = Utils.findRequiredViewAsType(source, R.id.arrive_switch, "field 'arriveSwitch'", Switch.class);
        target.leaveSwitch = Utils.findRequiredViewAsType(source, R.id.leave_switch, "field 'leaveSwitch'", Switch.class);
    }

    @Override
    public void unbind() {
        AlertListCell.AlertViewHolder target = this.target;
        // Each binding can be unbound once; target is nulled here, so a second unbind call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatar = null;
        target.name = null;
        target.arriveSwitch = null;
        target.leaveSwitch = null;
    }
}
