/*
 * A ButterKnife Unbinder for AdminStatusCell. Its constructor looks up the cell's four child views
 * by id in a source view and assigns them to the cell's fields, and unbind sets those fields back
 * to null.
 */
package com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class AdminStatusCell_ViewBinding implements Unbinder {
  private AdminStatusCell target;

  public AdminStatusCell_ViewBinding(AdminStatusCell target) {
    // With one argument, the cell itself is searched. This matches the cell calling
    // ButterKnife.bind(this) after inflating its layout into itself.
    this(target, target);
  }

  public AdminStatusCell_ViewBinding(AdminStatusCell target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and names
    // the field in the message.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'tvName'", TextView.class);
    target.statusSwitch = Utils.findRequiredViewAsType(source, R.id.status_switch, "field 'statusSwitch'", Switch.class);
    target.statusView = Utils.findRequiredView(source, R.id.status_view, "field 'statusView'");
  }

    @Override
    public void unbind() {
        AdminStatusCell target = this.target;
        // target is cleared on the first unbind, so any later call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatar = null;
        target.tvName = null;
        target.statusSwitch = null;
        target.statusView = null;
    }
}
