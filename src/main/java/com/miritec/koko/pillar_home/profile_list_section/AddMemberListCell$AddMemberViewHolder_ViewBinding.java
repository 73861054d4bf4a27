/*
 * Binds AddMemberViewHolder.titleText to the title view of the given layout and nulls that field
 * on unbind. The holder reference is kept only until the first unbind.
 */
package com.miritec.koko.pillar_home.profile_list_section;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class AddMemberListCell$AddMemberViewHolder_ViewBinding implements Unbinder {
  private AddMemberListCell.AddMemberViewHolder target;

  public AddMemberListCell$AddMemberViewHolder_ViewBinding(
      AddMemberListCell.AddMemberViewHolder target, View source) {
    this.target = target;

    // Lookup fails with an exception naming the field if the layout has no title view or it is not
    // a TextView.
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
  }

  @Override
  public void unbind() {
    AddMemberListCell.AddMemberViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
  }
}
