/*
 * Finds the header's title and attribution TextViews inside the item view and stores them on the
 * view holder; unbind clears both fields and the stored target.
 */
package com.miritec.koko.places.add.naming;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;

public class PlaceNameHeader$PlaceNameHeaderViewHolder_ViewBinding implements Unbinder {
  private PlaceNameHeader.PlaceNameHeaderViewHolder target;

  public PlaceNameHeader$PlaceNameHeaderViewHolder_ViewBinding(PlaceNameHeader.PlaceNameHeaderViewHolder target, View view) {
    this.target = target;
    // findRequiredViewAsType throws if the id is absent or the view is not a TextView; the quoted
    // text names the field in that error.
    target.textView = Utils.findRequiredViewAsType(view, R2.id.list_header_text_view, "field 'textView'", TextView.class);
    target.attributionTextView = Utils.findRequiredViewAsType(view, R2.id.attribution, "field 'attributionTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    PlaceNameHeader.PlaceNameHeaderViewHolder target = this.target;
    // The target is cleared before its fields, so a second unbind call finds null and does
    // nothing.
    this.target = null;
    if (target != null) {
      target.textView = null;
      target.attributionTextView = null;
    }
  }

}
