/*
 * Connects a SettingFooterHolder to its layout: the constructor finds the settings_footer text
 * view inside the holder's root view and stores it on the holder, and unbind clears that
 * reference.
 */
package com.miritec.koko.settings.home.setting_list;

import com.miritec.koko.R;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;

public class SettingListFooter$SettingFooterHolder_ViewBinding implements Unbinder {
  private SettingListFooter.SettingFooterHolder target;

  public SettingListFooter$SettingFooterHolder_ViewBinding(
      SettingListFooter.SettingFooterHolder target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.settings_footer, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingListFooter.SettingFooterHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulling target before clearing the field makes any further unbind call throw at the check
    // above.
    this.target = null;

    target.textView = null;
  }
}
