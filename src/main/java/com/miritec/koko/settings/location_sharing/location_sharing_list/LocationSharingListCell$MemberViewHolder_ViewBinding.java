/*
 * Butter Knife binding for MemberViewHolder. The constructor finds the required
 * LocationSharingCell view and assigns it to memberCell, and unbind clears that field.
 */
package com.miritec.koko.settings.location_sharing.location_sharing_list;

import com.miritec.koko.R;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;
import com.miritec.koko.settings.LocationSharingCell;

public class LocationSharingListCell$MemberViewHolder_ViewBinding implements Unbinder {
  private LocationSharingListCell.MemberViewHolder target;

  public LocationSharingListCell$MemberViewHolder_ViewBinding(LocationSharingListCell.MemberViewHolder target,
      View source) {
    this.target = target;

    // Throws if the view is missing or has the wrong type.
    target.memberCell = Utils.findRequiredViewAsType(source, R.id.location_sharing_cell_view, "field 'memberCell'", LocationSharingCell.class);
  }

  @Override
  public void unbind() {
    LocationSharingListCell.MemberViewHolder target = this.target;
    // Because the first unbind sets target to null, a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.memberCell = null;
  }
}
