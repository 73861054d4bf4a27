/*
 * Connects a PlaceDetailsCellViewHolder to its layout. The constructor looks up the name field and
 * the address text by id and stores them in the holder. unbind sets both fields back to null, so
 * the holder no longer refers to those views.
 */
package com.miritec.koko.places.edit.place_details;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.TextFieldFormView;

public class EditPlaceDetailsCell$PlaceDetailsCellViewHolder_ViewBinding implements Unbinder {
  private EditPlaceDetailsCell.PlaceDetailsCellViewHolder target;

  public EditPlaceDetailsCell$PlaceDetailsCellViewHolder_ViewBinding(
      EditPlaceDetailsCell.PlaceDetailsCellViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type, so a layout without these views fails at bind time.
    target.placeNameEditText = Utils.findRequiredViewAsType(source, R.id.edit_place_name_edit_text, "field 'placeNameEditText'", TextFieldFormView.class);
    target.placeAddressTextView = Utils.findRequiredViewAsType(source, R.id.edit_place_address_text_view, "field 'placeAddressTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    EditPlaceDetailsCell.PlaceDetailsCellViewHolder target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.placeNameEditText = null;
    target.placeAddressTextView = null;
  }
}
