/*
 * Looks up the UserCell inside a UserAlertListCell view holder's item view and clears that
 * reference on unbind; the caller always supplies the source view.
 */
package com.miritec.koko.settings.circle_alerts.user;

import android.view.View;

import butterknife.Unbinder;

import com.miritec.koko.R;

public class UserAlertListCell$UserAlertListViewHolder_ViewBinding implements Unbinder {
  private UserAlertListCell.UserAlertListViewHolder target;

  public UserAlertListCell$UserAlertListViewHolder_ViewBinding(
      UserAlertListCell.UserAlertListViewHolder target, View source) {
    this.target = target;

    target.userCell = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.user_alert_list_cell_view, "field 'userCell'", UserCell.class);
  }

  @Override
  public void unbind() {
    UserAlertListCell.UserAlertListViewHolder target = this.target;
    // Clearing target makes a repeat unbind throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userCell = null;
  }
}
