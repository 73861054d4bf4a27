/*
 * Connects a SettingListHeaderHolder to its layout: the constructor finds the
 * list_header_text_view in the holder's root view and stores it on the holder, and unbind clears
 * that reference once.
 */
package com.miritec.koko.settings.home.setting_list;

import com.miritec.koko.R;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;

public class SettingListHeader$SettingListHeaderHolder_ViewBinding implements Unbinder {
  private SettingListHeader.SettingListHeaderHolder target;

  public SettingListHeader$SettingListHeaderHolder_ViewBinding(
      SettingListHeader.SettingListHeaderHolder target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.list_header_text_view, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingListHeader.SettingListHeaderHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulling target before clearing the field means a repeated unbind throws at the check above
    // instead of silently passing.
    this.target = null;

    target.textView = null;
  }
}
