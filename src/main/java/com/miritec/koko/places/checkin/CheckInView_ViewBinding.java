/*
 * Binds CheckInView's recycler parent layout on top of the bindings made by its
 * BaseListView_ViewBinding superclass, and clears that field on unbind before the superclass
 * clears its own.
 */
package com.miritec.koko.places.checkin;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.base_list.BaseListView_ViewBinding;

public class CheckInView_ViewBinding extends BaseListView_ViewBinding {
  private CheckInView target;

  public CheckInView_ViewBinding(CheckInView target) {
    // Uses the view itself as the source in which child ids are looked up.
    this(target, target);
  }

  public CheckInView_ViewBinding(CheckInView target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerViewParentLinearLayout = Utils.findRequiredViewAsType(source, R.id.recycler_view_parent_linearLayout, "field 'recyclerViewParentLinearLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CheckInView target = this.target;
    // Unbind may run only once; a second call throws because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewParentLinearLayout = null;

    // The superclass unbind runs last, after this class's field has been cleared.
    super.unbind();
  }
}
