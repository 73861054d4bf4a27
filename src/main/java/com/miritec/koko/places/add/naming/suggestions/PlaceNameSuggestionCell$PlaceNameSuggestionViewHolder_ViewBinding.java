/*
 * Binds a PlaceNameSuggestionViewHolder to its row view: the constructor looks up the
 * place_cell_view child and stores it as the holder's placeCell, and unbind drops that reference.
 */
package com.miritec.koko.places.add.naming.suggestions;

import android.view.View;

import butterknife.Unbinder;

import com.miritec.koko.R2;
import com.miritec.koko.places.PlaceCell;

public class PlaceNameSuggestionCell$PlaceNameSuggestionViewHolder_ViewBinding implements Unbinder {
  private PlaceNameSuggestionCell.PlaceNameSuggestionViewHolder target;

  public PlaceNameSuggestionCell$PlaceNameSuggestionViewHolder_ViewBinding(PlaceNameSuggestionCell.PlaceNameSuggestionViewHolder target,
      View source) {
    this.target = target;

    // Throws if the view is absent or is not a PlaceCell, so the row layout must contain one.
    target.placeCell = butterknife.internal.Utils.findRequiredViewAsType(source, R2.id.place_cell_view, "field 'placeCell'", PlaceCell.class);
  }

  @Override
  public void unbind() {
    PlaceNameSuggestionCell.PlaceNameSuggestionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.placeCell = null;
  }
}
