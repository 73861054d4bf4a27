/*
 * Looks up the five views a place row needs inside the inflated source view and stores them on the
 * PlaceViewHolder, then clears them again on unbind. The constructor does all the lookups at once,
 * and each lookup fails at bind time if the id is missing or the view has the wrong type. The
 * unbind method nulls every field and drops the holder reference, so each binding can be released
 * only once.
 */
package com.miritec.koko.places.add.nearby;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;

public class NearbyListCell$PlaceViewHolder_ViewBinding implements Unbinder {
    private NearbyListCell.PlaceViewHolder target;

    public NearbyListCell$PlaceViewHolder_ViewBinding(NearbyListCell.PlaceViewHolder target, View source) {
        this.target = target;

        target.nearbyListItemView = Utils.findRequiredViewAsType(source, R.id.nearby_list_item_view, "field 'nearbyListItemView'", NearbyListItemView.class);
        target.cellParentLayout = Utils.findRequiredViewAsType(source, R.id.cell_parent_layout, "field 'cellParentLayout'", LinearLayout.class);
        target.errorMessageParentLyout = Utils.findRequiredViewAsType(source, R.id.errorMessageParentLayout, "field 'errorMessageParentLyout'", ConstraintLayout.class);
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
        target.subTitleTextView = Utils.findRequiredViewAsType(source, R.id.subTitleTextView, "field 'subTitleTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        NearbyListCell.PlaceViewHolder target = this.target;
        // A second call finds target already null and throws, so each binding must be unbound
        // exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the views are cleared, so the guard above also stops a
        // second unbind from ever touching the holder again.
        this.target = null;

        target.nearbyListItemView = null;
        target.cellParentLayout = null;
        target.errorMessageParentLyout = null;
        target.titleTextView = null;
        target.subTitleTextView = null;
    }
}
