/*
 * ButterKnife binding for PlaceDetailView. The constructor looks up each required child by id,
 * casts it to the field's type and assigns it to the view. It also wires the map-options button to
 * onMapOptionsClicked through a debouncing listener.
 */
package com.miritec.koko.pillar_child.profile_detail.place_detail;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.miritec.koko.R;

public class PlaceDetailView_ViewBinding implements Unbinder {
    private PlaceDetailView target;
    private View mapOptionsView;

    public PlaceDetailView_ViewBinding(PlaceDetailView view) {
        // Uses the view itself as the root for the id lookups.
        this(view, view);
    }

    public PlaceDetailView_ViewBinding(final PlaceDetailView target, View source) {
        this.target = target;
        // Each required lookup fails, naming the quoted field, when the id is missing or the view
        // has a different type.
        target.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", MapView.class);
        target.iconBackground = Utils.findRequiredView(source, R.id.icon_bg, "field 'iconBackground'");
        target.iconView = Utils.findRequiredViewAsType(source, R.id.icon_iv, "field 'iconView'", ImageView.class);
        target.address = Utils.findRequiredViewAsType(source, R.id.at_place_tv, "field 'address'", TextView.class);
        target.duration = Utils.findRequiredViewAsType(source, R.id.event_time_tv, "field 'duration'", TextView.class);
        target.card = Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", ConstraintLayout.class);
        target.iconLayout = Utils.findRequiredViewAsType(source, R.id.icon_layout, "field 'iconLayout'", FrameLayout.class);
        View view = Utils.findRequiredView(source, R.id.map_options_button, "field 'mapOptionsButton' and method 'onMapOptionsClicked'");
        target.mapOptionsButton = Utils.castView(view, R.id.map_options_button, "field 'mapOptionsButton'", ImageView.class);
        // Keeps the raw button view in mapOptionsView alongside the cast field.
        mapOptionsView = view;
        // DebouncingOnClickListener drops clicks that arrive right after a handled one, so rapid
        // taps request map options only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMapOptionsClicked();
            }
        });
        target.addPlaceNameButton = Utils.findRequiredViewAsType(source, R.id.add_place_name_btn, "field 'addPlaceNameButton'",
                Button.class);
    }

    @Override
    public void unbind() {

    }
}
