/*
 * Wires an InTransitDetailView to its layout. The constructor looks up each required child by id,
 * casts it into the matching field and routes map options clicks through a debouncing listener to
 * onMapOptionsClicked. unbind nulls those fields, removes the listener and throws if called a
 * second time.
 */
package com.miritec.koko.pillar_child.profile_detail.trip_detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.miritec.koko.R2;
import com.miritec.koko.loading_spinner.LoadingSpinnerView;

public class InTransitDetailView_ViewBinding implements Unbinder {
    private InTransitDetailView target;
    /**
     * Holds the button view so unbind can clear its listener after the field on target has been
     * nulled.
     */
    private View mapOptionsView;

    public InTransitDetailView_ViewBinding(InTransitDetailView target) {
        this(target, target);
    }

    public InTransitDetailView_ViewBinding(final InTransitDetailView target, View source) {
        this.target = target;

        // The map is looked up under in_transit_map and the card under trip_info_card. A missing
        // or mistyped view makes binding fail at once.
        target.mapView = Utils.findRequiredViewAsType(source,
                R2.id.in_transit_map, "field 'mapView'",
                MapView.class);
        target.mapLoadingSpinner = Utils.findRequiredViewAsType(source,
                R2.id.map_loading_spinner, "field 'mapLoadingSpinner'",
                LoadingSpinnerView.class);
        target.card = Utils.findRequiredViewAsType(source,
                R2.id.trip_info_card, "field 'card'",
                RelativeLayout.class);
        target.usersTripDetails = Utils.findRequiredViewAsType(source,
                R2.id.users_trip_tv, "field 'usersTripDetails'",
                TextView.class);
        target.startPlace = Utils.findRequiredViewAsType(source,
                R2.id.start_address_tv, "field 'startPlace'",
                TextView.class);
        target.startTime = Utils.findRequiredViewAsType(source,
                R2.id.start_time_tv, "field 'startTime'",
                TextView.class);
        target.endPlace = Utils.findRequiredViewAsType(source,
                R2.id.end_address_tv, "field 'endPlace'",
                TextView.class);
        target.endTime = Utils.findRequiredViewAsType(source,
                R2.id.end_time_tv, "field 'endTime'",
                TextView.class);
        // Found once as a plain View so one instance is both cast into the field and given the
        // listener.
        View view = Utils.findRequiredView(source,
                R2.id.map_options_button, "field 'mapOptionsButton' and method 'onMapOptionsClicked'");
        target.mapOptionsButton = Utils.castView(view,
                R2.id.map_options_button, "field 'mapOptionsButton'",
                ImageView.class);
        mapOptionsView = view;
        // Debouncing drops repeat clicks until the current click has been handled.
        mapOptionsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onMapOptionsClicked();
            }
        });
    }

    @Override
    public void unbind() {
        InTransitDetailView target = this.target;
        // this.target doubles as the bound flag: null means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mapView = null;
        target.mapLoadingSpinner = null;
        target.card = null;
        target.usersTripDetails = null;
        target.startPlace = null;
        target.startTime = null;
        target.endPlace = null;
        target.endTime = null;
        target.mapOptionsButton = null;

        // Clearing the listener releases the listener's reference to target.
        mapOptionsView.setOnClickListener(null);
        mapOptionsView = null;
    }
}
