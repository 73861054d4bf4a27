/*
 * Connects a SettingListCell view holder to its layout: the constructor looks up the setting cell
 * view inside the holder's root view and stores it on the holder, and unbind clears that reference
 * exactly once.
 */
package com.miritec.koko.settings.home.setting_list;

import com.miritec.koko.R;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;
import com.miritec.koko.settings.SettingCell;

public class SettingListCell$SettingViewHolder_ViewBinding implements Unbinder {
  private SettingListCell.SettingViewHolder target;

  public SettingListCell$SettingViewHolder_ViewBinding(SettingListCell.SettingViewHolder target,
      View source) {
    this.target = target;

    target.settingCell = Utils.findRequiredViewAsType(source, R.id.setting_cell_view, "field 'settingCell'", SettingCell.class);
  }

  @Override
  public void unbind() {
    SettingListCell.SettingViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulling target before clearing the field makes any second unbind call hit the check above
    // and throw.
    this.target = null;

    target.settingCell = null;
  }
}
