/*
 * Binds the linear layout that PlaceNameView inserts children into, after the base binding has
 * run.
 */
package com.miritec.koko.places.add.naming;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.BaseListView_ViewBinding;

public class PlaceNameView_ViewBinding extends BaseListView_ViewBinding {
  private PlaceNameView target;

  public PlaceNameView_ViewBinding(PlaceNameView target) {
    // Uses the view itself as the source to search for the bound child.
    this(target, target);
  }

  public PlaceNameView_ViewBinding(PlaceNameView target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the id is absent or the view found is not a LinearLayout.
    target.recyclerViewParentLinearLayout = Utils.findRequiredViewAsType(source, R2.id.recycler_view_parent_linearLayout, "field 'recyclerViewParentLinearLayout'", LinearLayout.class);
  }

}
