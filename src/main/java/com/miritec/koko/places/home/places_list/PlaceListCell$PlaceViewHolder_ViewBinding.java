/*
 * Finds the PlaceCell view by id and stores it in PlaceViewHolder.placeCell. unbind nulls that
 * field and the holder reference.
 */
package com.miritec.koko.places.home.places_list;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.places.PlaceCell;

public class PlaceListCell$PlaceViewHolder_ViewBinding implements Unbinder {
  private PlaceListCell.PlaceViewHolder target;

  public PlaceListCell$PlaceViewHolder_ViewBinding(PlaceListCell.PlaceViewHolder target,
      View source) {
    this.target = target;

    target.placeCell = Utils.findRequiredViewAsType(source, R.id.place_cell_view, "field 'placeCell'", PlaceCell.class);
  }

  @Override
  public void unbind() {
    PlaceListCell.PlaceViewHolder target = this.target;
    // Calling unbind a second time throws IllegalStateException, since the first call cleared the
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.placeCell = null;
  }
}
