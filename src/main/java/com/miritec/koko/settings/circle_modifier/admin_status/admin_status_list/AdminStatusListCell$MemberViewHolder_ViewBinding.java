/*
 * Binds and unbinds the single AdminStatusCell of an AdminStatusListCell.MemberViewHolder, found
 * by id in the holder's view.
 */
package com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class AdminStatusListCell$MemberViewHolder_ViewBinding implements Unbinder {
  private AdminStatusListCell.MemberViewHolder target;

  public AdminStatusListCell$MemberViewHolder_ViewBinding(AdminStatusListCell.MemberViewHolder target,
      View source) {
    this.target = target;

    // The lookup throws if nothing has that id or if the view found is not an AdminStatusCell.
    target.memberCell = Utils.findRequiredViewAsType(source, R.id.delete_members_cell_view, "field 'memberCell'", AdminStatusCell.class);
  }

    @Override
    public void unbind() {
        AdminStatusListCell.MemberViewHolder target = this.target;
        // Unbinding twice throws, because the target reference is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.memberCell = null;
    }
}
