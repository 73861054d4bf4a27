/*
 * Binds EditPlaceView's recyclerViewParentLinearLayout after the base class binds its own views;
 * the one-argument constructor searches within the view itself.
 */
package com.miritec.koko.places.edit;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.base_list.BaseListView_ViewBinding;

public class EditPlaceView_ViewBinding extends BaseListView_ViewBinding {
  private EditPlaceView target;

  public EditPlaceView_ViewBinding(EditPlaceView target) {
    this(target, target);
  }

  public EditPlaceView_ViewBinding(EditPlaceView target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout lacks this id or the view found isn't a LinearLayout.
    target.recyclerViewParentLinearLayout = Utils.findRequiredViewAsType(source, R.id.recycler_view_parent_linearLayout, "field 'recyclerViewParentLinearLayout'", LinearLayout.class);
  }
}
