/*
 * Butter Knife binding that finds the PlaceCell with id place_cell_view in a holder's view and
 * assigns it to placeCell, then clears that field again on unbind.
 */
package com.miritec.koko.places.checkin.suggestions;

import android.view.View;

import butterknife.Unbinder;

import com.miritec.koko.R;
import com.miritec.koko.places.PlaceCell;

public class CheckInSuggestionCell$CheckInSuggestionViewHolder_ViewBinding implements Unbinder {

    private CheckInSuggestionCell.CheckInSuggestionViewHolder target;

    public CheckInSuggestionCell$CheckInSuggestionViewHolder_ViewBinding(CheckInSuggestionCell.CheckInSuggestionViewHolder target, View view) {
        this.target = target;

        target.placeCell = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.place_cell_view, "field 'placeCell'", PlaceCell.class);
    }

    @Override
    public void unbind() {
        CheckInSuggestionCell.CheckInSuggestionViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the field means a second unbind call hits the check above and
        // throws.
        this.target = null;

        target.placeCell = null;
    }
}
