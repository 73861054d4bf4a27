/*
 * Binds the delete-place header holder's text view by id and clears it on unbind. A missing view
 * or a view of the wrong type fails at bind time.
 */
package com.miritec.koko.places.edit.delete;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;

public class DeletePlaceHeader$DeletePlaceHeaderHolder_ViewBinding implements Unbinder {
  private DeletePlaceHeader.DeletePlaceHeaderHolder target;

  public DeletePlaceHeader$DeletePlaceHeaderHolder_ViewBinding(
      DeletePlaceHeader.DeletePlaceHeaderHolder target, View source) {
    this.target = target;

    target.header = Utils.findRequiredViewAsType(source, R2.id.list_header_text_view, "field 'header'", TextView.class);
  }

  @Override
  public void unbind() {
    DeletePlaceHeader.DeletePlaceHeaderHolder target = this.target;
    // Unbinding twice throws, since target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
  }
}
