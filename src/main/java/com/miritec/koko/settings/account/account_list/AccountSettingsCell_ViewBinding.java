/*
 * Butter Knife binding for AccountSettingsCell. It finds the avatar ImageView and the setting_name
 * TextView in the source view and assigns them to the cell's fields, and unbind sets both fields
 * back to null.
 */
package com.miritec.koko.settings.account.account_list;

import com.miritec.koko.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;

public class AccountSettingsCell_ViewBinding implements Unbinder {
  private AccountSettingsCell target;

  public AccountSettingsCell_ViewBinding(AccountSettingsCell target) {
    // With no separate source view, the cell itself is searched, as when a custom view binds its
    // own children.
    this(target, target);
  }

  public AccountSettingsCell_ViewBinding(AccountSettingsCell target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.settingName = Utils.findRequiredViewAsType(source, R.id.setting_name, "field 'settingName'", TextView.class);
  }

  @Override
  public void unbind() {
    AccountSettingsCell target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.settingName = null;
  }
}
