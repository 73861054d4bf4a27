/*
 * Wires a DriveDetailView to its layout. The constructor looks up each required child view by id,
 * casts it to the field's type and assigns it onto the target. It also routes map options button
 * clicks to target.onMapOptionsClicked through a debouncing click listener. unbind reverses this
 * by nulling every field and removing the click listener, and it may run only once per binding,
 * since a second call finds target cleared and throws. The target's fields must be visible to this
 * class because it writes them directly.
 */
package com.miritec.koko.pillar_child.profile_detail.trip_detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.miritec.koko.R2;
import com.miritec.koko.loading_spinner.LoadingSpinnerView;

public class DriveDetailView_ViewBinding implements Unbinder {
    /**
     * Bound view. unbind sets it to null, which is how a repeat unbind is detected.
     */
    private DriveDetailView target;
    /**
     * Kept apart from target.mapOptionsButton so unbind can still remove the click listener after
     * that field has been nulled.
     */
    private View mapOptionsView;

    /**
     * Binds against the target's own view tree, so the target must already contain its inflated
     * children when this runs.
     */
    public DriveDetailView_ViewBinding(DriveDetailView target) {
        this(target, target);
    }

    public DriveDetailView_ViewBinding(final DriveDetailView target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or a view of another class makes binding fail
        // here, instead of leaving a null field for later code to trip over.
        target.mapView = Utils.findRequiredViewAsType(source,
                R2.id.drive_details_map, "field 'mapView'",
                MapView.class);
        target.mapLoadingSpinner = Utils.findRequiredViewAsType(source,
                R2.id.map_loading_spinner, "field 'mapLoadingSpinner'",
                LoadingSpinnerView.class);
        target.card = Utils.findRequiredViewAsType(source,
                R2.id.drive_info_card, "field 'card'",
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
        target.topSpeed = Utils.findRequiredViewAsType(source,
                R2.id.top_speed_tv, "field 'topSpeed'",
                TextView.class);
        target.topSpeedUnitOfMeasure = Utils.findRequiredViewAsType(source,
                R2.id.speed_uom_tv, "field 'topSpeedUnitOfMeasure'",
                TextView.class);
        target.phoneUsage = Utils.findRequiredViewAsType(source,
                R2.id.phone_events_tv, "field 'phoneUsage'",
                TextView.class);
        target.phoneUsageIcon = Utils.findRequiredViewAsType(source,
                R2.id.phone_event_iv, "field 'phoneUsageIcon'",
                ImageView.class);
        target.highSpeed = Utils.findRequiredViewAsType(source,
                R2.id.speed_events_tv, "field 'highSpeed'",
                TextView.class);
        target.highSpeedIcon = Utils.findRequiredViewAsType(source,
                R2.id.speed_event_iv, "field 'highSpeedIcon'",
                ImageView.class);
        target.hardBraking = Utils.findRequiredViewAsType(source,
                R2.id.brake_events_tv, "field 'hardBraking'",
                TextView.class);
        target.hardBrakingIcon = Utils.findRequiredViewAsType(source,
                R2.id.brake_event_iv, "field 'hardBrakingIcon'",
                ImageView.class);
        target.rapidAcceleration = Utils.findRequiredViewAsType(source,
                R2.id.accel_events_tv, "field 'rapidAcceleration'",
                TextView.class);
        target.rapidAccelerationIcon = Utils.findRequiredViewAsType(source,
                R2.id.accel_event_iv, "field 'rapidAccelerationIcon'",
                ImageView.class);
        target.crashBanner = Utils.findRequiredViewAsType(source,
                R2.id.crash_detection_banner, "field 'crashBanner'",
                LinearLayout.class);
        target.crashBannerText = Utils.findRequiredViewAsType(source,
                R2.id.crash_banner_text, "field 'crashBannerText'",
                TextView.class);
        // The button is found once as a plain View so the same instance can be cast into the field
        // and also given the click listener. The description string names both the field and the
        // method for the failure message.
        View view = Utils.findRequiredView(source,
                R2.id.map_options_button, "field 'mapOptionsButton' and method 'onMapOptionsClicked'");
        target.mapOptionsButton = Utils.castView(view,
                R2.id.map_options_button, "field 'mapOptionsButton'",
                ImageView.class);
        mapOptionsView = view;
        // DebouncingOnClickListener drops further clicks until the current one has been handled,
        // so a quick double tap opens map options once.
        mapOptionsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onMapOptionsClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // Reads target into a local before clearing the field, so any later call sees null while
        // the old reference is still used for clearing.
        DriveDetailView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Drops every view reference so the target holds no views after unbinding.
        target.mapView = null;
        target.mapLoadingSpinner = null;
        target.card = null;
        target.usersTripDetails = null;
        target.startPlace = null;
        target.startTime = null;
        target.endPlace = null;
        target.endTime = null;
        target.topSpeed = null;
        target.topSpeedUnitOfMeasure = null;
        target.phoneUsage = null;
        target.phoneUsageIcon = null;
        target.highSpeed = null;
        target.highSpeedIcon = null;
        target.hardBraking = null;
        target.hardBrakingIcon = null;
        target.rapidAcceleration = null;
        target.rapidAccelerationIcon = null;
        target.crashBanner = null;
        target.crashBannerText = null;
        target.mapOptionsButton = null;

        // Removing the listener releases the anonymous listener's reference to target.
        mapOptionsView.setOnClickListener(null);
        mapOptionsView = null;
    }
}
