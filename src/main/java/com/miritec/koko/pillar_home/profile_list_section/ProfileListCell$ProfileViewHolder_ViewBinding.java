/*
 * Binds ProfileViewHolder.profileCell to the profile_cell_view view of the given layout and nulls
 * that field on unbind. The holder is held only until the first unbind.
 */
package com.miritec.koko.pillar_home.profile_list_section;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.kokocore.profile_cell.ProfileCell;

public class ProfileListCell$ProfileViewHolder_ViewBinding implements Unbinder {
  private ProfileListCell.ProfileViewHolder target;

  public ProfileListCell$ProfileViewHolder_ViewBinding(ProfileListCell.ProfileViewHolder target,
      View source) {
    this.target = target;

    // Lookup fails with an exception naming the field if the view is missing or is not a
    // ProfileCell.
    target.profileCell = Utils.findRequiredViewAsType(source, R.id.profile_cell_view, "field 'profileCell'", ProfileCell.class);
  }

  @Override
  public void unbind() {
    ProfileListCell.ProfileViewHolder target = this.target;
    // Repeating unbind throws because target was already cleared, so each binding is unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileCell = null;
  }
}
