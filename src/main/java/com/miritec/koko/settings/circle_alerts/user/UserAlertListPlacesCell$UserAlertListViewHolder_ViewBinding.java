/*
 * Connects a UserAlertListPlacesCell view holder to the PlacesCell under its own id in the item
 * view, and drops that reference on unbind.
 */
package com.miritec.koko.settings.circle_alerts.user;

import android.view.View;

import butterknife.Unbinder;

import com.miritec.koko.R;

public class UserAlertListPlacesCell$UserAlertListViewHolder_ViewBinding implements Unbinder {
  private UserAlertListPlacesCell.UserAlertListViewHolder target;

  public UserAlertListPlacesCell$UserAlertListViewHolder_ViewBinding(
      UserAlertListPlacesCell.UserAlertListViewHolder target, View source) {
    this.target = target;

    // The view under this id must be a PlacesCell; a view of another class fails the lookup.
    target.userCell = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.user_alert_list_places_cell_view, "field 'userCell'", PlacesCell.class);
  }

  @Override
  public void unbind() {
    UserAlertListPlacesCell.UserAlertListViewHolder target = this.target;
    // A repeat unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userCell = null;
  }
}
