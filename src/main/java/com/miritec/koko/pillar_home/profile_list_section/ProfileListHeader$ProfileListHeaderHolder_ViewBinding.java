/*
 * Binds ProfileListHeaderHolder.header to the header_text view of the given layout and nulls that
 * field on unbind. The holder is held only until the first unbind.
 */
package com.miritec.koko.pillar_home.profile_list_section;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class ProfileListHeader$ProfileListHeaderHolder_ViewBinding implements Unbinder {
  private ProfileListHeader.ProfileListHeaderHolder target;

  public ProfileListHeader$ProfileListHeaderHolder_ViewBinding(
      ProfileListHeader.ProfileListHeaderHolder target, View source) {
    this.target = target;

    // Lookup fails with an exception naming the field if header_text is missing or is not a
    // TextView.
    target.header = Utils.findRequiredViewAsType(source, R.id.header_text, "field 'header'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileListHeader.ProfileListHeaderHolder target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
  }
}
