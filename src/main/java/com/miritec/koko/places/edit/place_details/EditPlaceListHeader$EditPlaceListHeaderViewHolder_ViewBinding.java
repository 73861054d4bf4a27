/*
 * Connects an EditPlaceListHeaderViewHolder to its layout by looking up the header text and its
 * container by id and storing them in the holder's fields. unbind sets both back to null and may
 * be called only once per binding.
 */
package com.miritec.koko.places.edit.place_details;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class EditPlaceListHeader$EditPlaceListHeaderViewHolder_ViewBinding implements Unbinder {
  private EditPlaceListHeader.EditPlaceListHeaderViewHolder target;

  public EditPlaceListHeader$EditPlaceListHeaderViewHolder_ViewBinding(
      EditPlaceListHeader.EditPlaceListHeaderViewHolder target, View source) {
    this.target = target;

    // Throws at bind time when either view is missing from the layout or has another type.
    target.textView = Utils.findRequiredViewAsType(source, R.id.list_header_text_view, "field 'textView'", TextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    EditPlaceListHeader.EditPlaceListHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.container = null;
  }
}
