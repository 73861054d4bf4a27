/*
 * Binds the delete-place cell holder's two text views and later releases them. The constructor
 * looks each view up by id in the source view and fails if it is missing or has the wrong type.
 * unbind clears both fields exactly once.
 */
package com.miritec.koko.places.edit.delete;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;

public class DeletePlaceCell$DeletePlaceViewHolder_ViewBinding implements Unbinder {
  private DeletePlaceCell.DeletePlaceViewHolder target;

  public DeletePlaceCell$DeletePlaceViewHolder_ViewBinding(
      DeletePlaceCell.DeletePlaceViewHolder target, View source) {
    this.target = target;

    target.deleteButton = Utils.findRequiredViewAsType(source, R2.id.delete_button, "field 'deleteButton'", TextView.class);
    target.nonAdminMsg = Utils.findRequiredViewAsType(source, R2.id.non_creator_text, "field 'nonAdminMsg'", TextView.class);
  }

  @Override
  public void unbind() {
    DeletePlaceCell.DeletePlaceViewHolder target = this.target;
    // A second unbind throws, because the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deleteButton = null;
    target.nonAdminMsg = null;
  }
}
