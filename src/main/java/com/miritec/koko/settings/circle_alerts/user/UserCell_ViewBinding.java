/*
 * Looks up the avatar image, name text and alert switch of a UserCell by id and type, and clears
 * all three on unbind; the one-argument constructor uses the cell itself as the source view.
 */
package com.miritec.koko.settings.circle_alerts.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;

import com.miritec.koko.R;

public class UserCell_ViewBinding implements Unbinder {
  private UserCell target;

  public UserCell_ViewBinding(UserCell target) {
    this(target, target);
  }

  public UserCell_ViewBinding(UserCell target, View source) {
    this.target = target;

    // Each lookup fails if its id is absent or the view has another class, so a layout missing any
    // of the three views fails at bind time rather than on first use.
    target.avatar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.userName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.userAlertSettingSwitch = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.user_alert_setting_switch, "field 'userAlertSettingSwitch'", Switch.class);
  }

  @Override
  public void unbind() {
    UserCell target = this.target;
    // Unbinding twice throws because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.userName = null;
    target.userAlertSettingSwitch = null;
  }
}
