/*
 * Extends the lite map with a family member's avatar marker. Each parent redraw clears the map,
 * draws the location circles and moves the camera. Once member, map and location are all set, this
 * class then renders the avatar drawable to a marker icon on a background executor and adds the
 * marker on the main thread, replacing the previous one. The drawable type is chosen once in the
 * constructor from a feature flag and a stored preference.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.shared.Life360Application;
import com.miritec.utils360.error_handling.Preconditions;

/**
 * Class that contains google maps, and the proper avatar image for the family member in question.
 */
public class MapViewLiteWithAvatar extends MapViewLite {

    private StrokeAvatarDrawable avatarDrawable;

    private Marker marker;

    private Context context;

    private FamilyMember member;

    public MapViewLiteWithAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Hat drawable only when the hats feature is on for the active circle and the
        // pref_in_app_goodies preference is true (true when unset); the feature value becomes the
        // hat variant.
        if (Features.isEnabledForActiveCircle(context, "hats") &&
                context.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE).
                        getBoolean("pref_in_app_goodies", true)) {
            avatarDrawable = new HatMapRoundAvatarDrawable(context,
                    Features.get(context, "hats"));
        } else {
            avatarDrawable = new MapRoundAvatarDrawable(context, 0);
        }

        // A nonzero distance makes the parent's reDraw centre the camera on a point moved from the
        // location by UnitConverter.offsetLocation, not on the location itself.
        setCameraOffset(-50.0f, 180);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        super.onMapReady(googleMap);
    }

    /**
     * Specify the family member to show on the map.
     */
    public void setFamilyMember(FamilyMember member) {
        this.member = member;
        // The drawable is updated even before the map is ready; onMapReady later calls reDraw,
        // which adds the marker.
        avatarDrawable.setFamilyMember(member);
        if (googleMap != null) {
            reDraw();
        }
    }

    @Override
    protected void reDraw() {
        // The parent returns early without a map, a location or a size; this method repeats only
        // its own checks before starting the task.
        super.reDraw();
        if (member == null || googleMap == null || location == null) {
            return;
        }

        // Every redraw starts a new task, so several can run at once; each one replaces the marker
        // the previous one added.
        new DrawableToMapMarkerTask().executeOnExecutor(Life360Application.getExecutor());
    }

    private class DrawableToMapMarkerTask extends AsyncTask<Void, Void, BitmapDescriptor> {

        @Override
        protected BitmapDescriptor doInBackground(Void... params) {
            // Rendering the bitmap runs on the executor thread, off the main thread.
            return avatarDrawable.toBitmapDescriptor();
        }

        @Override
        protected void onPostExecute(BitmapDescriptor descriptor) {
            //If we are here, we really should have googleMaps and moved camera
            Preconditions.checkArgument(googleMap != null);

            //draw the marker if we have the data at this point for it
            if (descriptor != null) {
                // Location is read when the task completes, so the marker uses the latest
                // location, not the one from when the task started.
                LatLng latLng = new LatLng(location.getLatitude()
                        , location.getLongitude());

                MarkerOptions options = new MarkerOptions();
                options.draggable(false);
                options.icon(descriptor);
                options.position(latLng);
                options.anchor(avatarDrawable.getAnchorX(), avatarDrawable.getAnchorY());
                // Removing the old marker first leaves only one avatar marker on the map.
                if (marker != null) {
                    marker.remove();
                }
                marker = googleMap.addMarker(options);
            } else {

                //No bitmap could be created for the avatar.
                Preconditions.fail();
            }
        }
    }
}
