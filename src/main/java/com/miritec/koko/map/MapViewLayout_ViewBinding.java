/*
 * Connects a MapViewLayout to views in its hierarchy. The constructor looks up the map, the
 * options button layout, the options button and the logo by id and stores them in the target's
 * fields. It also sends clicks on the options button to onMapOptionsClicked through a debouncing
 * listener. unbind undoes this once, clearing the fields and the click listener.
 */
package com.miritec.koko.map;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.miritec.koko.R;

public class MapViewLayout_ViewBinding implements Unbinder {
    private MapViewLayout target;

    /**
     * Kept separately so unbind can remove the click listener after the target's field has been
     * cleared.
     */
    private View mapOptionsButtonView;

    public MapViewLayout_ViewBinding(MapViewLayout target) {
        // Uses the target itself as the root to search for views.
        this(target, target);
    }

    public MapViewLayout_ViewBinding(MapViewLayout target, View source) {
        this.target = target;

        // Throws, naming the given field, when the id is missing or the view is not of the
        // requested type.
        target.mapView = Utils.findRequiredViewAsType(source, R.id.g_map, "field 'mapView'", MapView.class);
        target.mapOptionsButtonLayout = Utils.findRequiredViewAsType(source,
                R.id.map_options_button_layout,
                "field 'mapOptionsButtonLayout'",
                ConstraintLayout.class);
        View view;
        view = Utils.findRequiredView(source,
                R.id.map_options_button,
                "field 'mapOptionsButton' and method 'onMapOptionsClicked'");
        target.mapOptionsButton = Utils.castView(view,
                R.id.map_options_button,
                "field 'mapOptionsButton'",
                ImageView.class);
        mapOptionsButtonView = view;
        // The debouncing listener drops rapid repeated clicks before calling doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMapOptionsClicked();
            }
        });
        target.googleLogoView =
                Utils.findRequiredViewAsType(source, R.id.iv_google_logo, "field 'googleLogoView'",
                        ImageView.class);
    }

    @Override
    public void unbind() {
        MapViewLayout target = this.target;
        // A second unbind throws, since the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mapView = null;
        target.mapOptionsButtonLayout = null;
        target.mapOptionsButton = null;
        target.googleLogoView = null;

        mapOptionsButtonView.setOnClickListener(null);
        mapOptionsButtonView = null;
    }
}
