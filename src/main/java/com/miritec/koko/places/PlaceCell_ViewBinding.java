/*
 * Looks up the four child views of a PlaceCell by id in a source view and stores them in the
 * cell's fields. unbind clears those fields again.
 */
package com.miritec.koko.places;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class PlaceCell_ViewBinding implements Unbinder {
    private PlaceCell target;

    /**
     * Uses the cell itself as the source, which matches a cell whose layout was inflated into it.
     */
    public PlaceCell_ViewBinding(PlaceCell target) {
        this(target, target);
    }

    public PlaceCell_ViewBinding(PlaceCell target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, when the id is absent or the view has another
        // type, so the layout must contain all four views.
        target.placeIcon = Utils.findRequiredViewAsType(source, R.id.place_type_icon, "field 'placeIcon'", ImageView.class);
        target.alertIcon = Utils.findRequiredViewAsType(source, R.id.alert_icon, "field 'alertIcon'", ImageView.class);
        target.placeName = Utils.findRequiredViewAsType(source, R.id.place_name, "field 'placeName'", TextView.class);
        target.placeAddress = Utils.findRequiredViewAsType(source, R.id.place_address, "field 'placeAddress'", TextView.class);
    }

    @Override
    public void unbind() {
        PlaceCell target = this.target;
        // Clearing target before the fields makes any second unbind fail with this exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.placeIcon = null;
        target.alertIcon = null;
        target.placeName = null;
        target.placeAddress = null;
    }
}
