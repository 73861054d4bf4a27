/*
 * Looks up an AddPlaceViewHolder's circle-name and add views by id and stores them in its fields.
 * unbind clears those fields and drops the holder.
 */
package com.miritec.koko.places.home.places_list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class AddPlaceListCell$AddPlaceViewHolder_ViewBinding implements Unbinder {
  private AddPlaceListCell.AddPlaceViewHolder target;

  public AddPlaceListCell$AddPlaceViewHolder_ViewBinding(AddPlaceListCell.AddPlaceViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails if the view is missing or has another type, and its message
    // names the field.
    target.circleName = Utils.findRequiredViewAsType(source, R.id.circle_name, "field 'circleName'", TextView.class);
    target.addButton = Utils.findRequiredViewAsType(source, R.id.add, "field 'addButton'", TextView.class);
  }

  @Override
  public void unbind() {
    AddPlaceListCell.AddPlaceViewHolder target = this.target;
    // A second unbind throws, because the first one cleared the holder reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circleName = null;
    target.addButton = null;
  }
}
