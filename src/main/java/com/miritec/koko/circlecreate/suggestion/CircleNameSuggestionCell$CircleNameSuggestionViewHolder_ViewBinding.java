/*
 * Binds the suggestion view holder's cell field to the LeftImageListCell found under
 * left_image_list_cell_view in the given root view, and clears that field on unbind. A second
 * unbind throws, because the target is nulled after the first.
 */
package com.miritec.koko.circlecreate.suggestion;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.cells.LeftImageListCell;

public class CircleNameSuggestionCell$CircleNameSuggestionViewHolder_ViewBinding implements Unbinder {
  private CircleNameSuggestionCell.CircleNameSuggestionViewHolder target;

  public CircleNameSuggestionCell$CircleNameSuggestionViewHolder_ViewBinding(CircleNameSuggestionCell.CircleNameSuggestionViewHolder target,
      View source) {
    this.target = target;

    // Fails with an exception if the id is not found in source or the view found there is not a
    // LeftImageListCell.
    target.circleNameSuggestionCell = Utils.findRequiredViewAsType(source, R.id.left_image_list_cell_view, "field 'circleNameSuggestionCell'", LeftImageListCell.class);
  }

  @Override
  public void unbind() {
    CircleNameSuggestionCell.CircleNameSuggestionViewHolder target = this.target;
    // Guards against a double unbind; the target reference is dropped before the field is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circleNameSuggestionCell = null;
  }
}
