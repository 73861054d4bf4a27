/*
 * Butter Knife binding for AccountListCell's view holder. The constructor finds the
 * account_setting_cell_view child and assigns it to the holder's cell field, and unbind clears
 * that field.
 */
package com.miritec.koko.settings.account.account_list;

import com.miritec.koko.R;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;

public class AccountListCell$AccountSettingsViewHolder_ViewBinding implements Unbinder {
  private AccountListCell.AccountSettingsViewHolder target;

  public AccountListCell$AccountSettingsViewHolder_ViewBinding(AccountListCell.AccountSettingsViewHolder target,
                                                               View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or is not an AccountSettingsCell,
    // naming the field in its message.
    target.cell = Utils.findRequiredViewAsType(source, R.id.account_setting_cell_view, "field 'cell'", AccountSettingsCell.class);
  }

  @Override
  public void unbind() {
    AccountListCell.AccountSettingsViewHolder target = this.target;
    // unbind may run only once; a second call throws because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cell = null;
  }
}
