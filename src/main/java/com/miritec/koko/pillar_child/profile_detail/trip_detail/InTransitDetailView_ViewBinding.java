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

/**
 * Binds InTransitDetailView's fields and its map options click handler.
 */
public class InTransitDetailView_ViewBinding implements Unbinder {
    private InTransitDetailView target;
    private View mapOptionsView;

    public InTransitDetailView_ViewBinding(InTransitDetailView target) {
        this(target, target);
    }

    /**
     * Each lookup throws if the id is missing or the view has another type. The field names must
     * match the view's non-private fields.
     */
    public InTransitDetailView_ViewBinding(final InTransitDetailView target, View source) {
        this.target = target;

        // The ids differ from the drive view's ids, in_transit_map and trip_info_card, so the two
        // layouts are not interchangeable.
        target.mapView = Utils.findRequiredViewAsType(source,
                R2.KokoIds.in_transit_map, "field 'mapView'",
                MapView.class);
        target.mapLoadingSpinner = Utils.findRequiredViewAsType(source,
                R2.KokoIds.map_loading_spinner, "field 'mapLoadingSpinner'",
                LoadingSpinnerView.class);
        target.card = Utils.findRequiredViewAsType(source,
                R2.KokoIds.trip_info_card, "field 'card'",
                RelativeLayout.class);
        target.usersTripDetails = Utils.findRequiredViewAsType(source,
                R2.KokoIds.users_trip_tv, "field 'usersTripDetails'",
                TextView.class);
        target.startPlace = Utils.findRequiredViewAsType(source,
                R2.KokoIds.start_address_tv, "field 'startPlace'",
                TextView.class);
        target.startTime = Utils.findRequiredViewAsType(source,
                R2.KokoIds.start_time_tv, "field 'startTime'",
                TextView.class);
        target.endPlace = Utils.findRequiredViewAsType(source,
                R2.KokoIds.end_address_tv, "field 'endPlace'",
                TextView.class);
        target.endTime = Utils.findRequiredViewAsType(source,
                R2.KokoIds.end_time_tv, "field 'endTime'",
                TextView.class);
        View view = Utils.findRequiredView(source,
                R2.KokoIds.map_options_button, "field 'mapOptionsButton' and method 'onMapOptionsClicked'");
        target.mapOptionsButton = Utils.castView(view,
                R2.KokoIds.map_options_button, "field 'mapOptionsButton'",
                ImageView.class);
        mapOptionsView = view;
        // Repeat clicks that arrive in quick succession are debounced before onMapOptionsClicked
        // runs.
        mapOptionsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onMapOptionsClicked();
            }
        });
    }
}
