/*
 * Finds the PlaceSuggestionCell view by id and stores it in the holder's placeSuggestionCell
 * field. unbind nulls the field and forgets the holder.
 */
package com.miritec.koko.places.home.places_list;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.places.PlaceSuggestionCell;

public class PlaceSuggestionListCell$PlaceSuggestionViewHolder_ViewBinding implements Unbinder {
  private PlaceSuggestionListCell.PlaceSuggestionViewHolder target;

  public PlaceSuggestionListCell$PlaceSuggestionViewHolder_ViewBinding(PlaceSuggestionListCell.PlaceSuggestionViewHolder target,
      View source) {
    this.target = target;

    // This lookup fails if no view with that id exists or if its type differs, and the message
    // names the field.
    target.placeSuggestionCell = Utils.findRequiredViewAsType(source, R.id.place_suggestion_cell_view, "field 'placeSuggestionCell'", PlaceSuggestionCell.class);
  }

  @Override
  public void unbind() {
    PlaceSuggestionListCell.PlaceSuggestionViewHolder target = this.target;
    // A repeated unbind throws, because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.placeSuggestionCell = null;
  }
}
