/*
 * Finds the icon, remove icon and name views of a PlaceSuggestionCell by id and stores them in the
 * cell's fields. unbind nulls them again.
 */
package com.miritec.koko.places;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;

public class PlaceSuggestionCell_ViewBinding implements Unbinder {
    private PlaceSuggestionCell target;

    /**
     * Passes the cell as its own source view.
     */
    public PlaceSuggestionCell_ViewBinding(PlaceSuggestionCell target) {
        this(target, target);
    }

    public PlaceSuggestionCell_ViewBinding(PlaceSuggestionCell target, View source) {
        this.target = target;

        // Each lookup throws when the id is missing or the view has the wrong type, so the layout
        // must contain all three views.
        target.placeIcon = Utils.findRequiredViewAsType(source, R2.id.place_type_icon, "field 'placeIcon'", ImageView.class);
        target.removeIcon = Utils.findRequiredViewAsType(source, R2.id.remove_icon, "field 'removeIcon'", ImageView.class);
        target.placeName = Utils.findRequiredViewAsType(source, R2.id.place_name, "field 'placeName'", TextView.class);
    }

    @Override
    public void unbind() {
        PlaceSuggestionCell target = this.target;
        // target is cleared first, so a repeated unbind throws instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.placeIcon = null;
        target.removeIcon = null;
        target.placeName = null;
    }
}
