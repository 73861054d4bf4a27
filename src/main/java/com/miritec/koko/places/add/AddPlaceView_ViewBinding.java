/*
 * Binds AddPlaceView's linear layout and locate-on-map cell on top of the base list bindings, and
 * routes debounced clicks on that cell to onLocateOnMapCellClick. unbind removes the listener and
 * clears the fields before the base bindings are cleared.
 */
package com.miritec.koko.places.add;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.BaseListView_ViewBinding;
import com.miritec.koko.places.add.nearby.NearbyListItemView;

public class AddPlaceView_ViewBinding extends BaseListView_ViewBinding {
    private AddPlaceView target;

    private View viewmap;

    public AddPlaceView_ViewBinding(AddPlaceView target) {
        this(target, target);
    }

    public AddPlaceView_ViewBinding(final AddPlaceView target, View source) {
        // The base class binds its own fields first, before this class looks up its two views.
        super(target, source);

        this.target = target;

        target.recyclerViewParentLinearLayout = Utils.findRequiredViewAsType(source, R2.id.recycler_view_parent_linearLayout, "field 'recyclerViewParentLinearLayout'", LinearLayout.class);
        // One lookup serves both the field and the click handler. The view is kept in viewmap so
        // unbind can detach the listener.
        viewmap = Utils.findRequiredView(source, R2.id.locate_on_map_cell, "field 'locateOnMapViewItemCell' and method 'onLocateOnMapCellClick'");
        target.locateOnMapViewItemCell = Utils.castView(viewmap, R2.id.locate_on_map_cell, "field 'locateOnMapViewItemCell'", NearbyListItemView.class);
        // DebouncingOnClickListener drops rapid repeated taps, so a double tap does not trigger
        // the handler twice.
        viewmap.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLocateOnMapCellClick();
            }
        });
    }

    @Override
    public void unbind() {
        AddPlaceView target = this.target;
        // target is nulled first, so a second unbind throws before anything else is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerViewParentLinearLayout = null;
        target.locateOnMapViewItemCell = null;

        // The listener holds the target, so it is removed before the view reference is dropped.
        viewmap.setOnClickListener(null);
        viewmap = null;

        // Base fields are cleared last, in the reverse order from binding.
        super.unbind();
    }
}
