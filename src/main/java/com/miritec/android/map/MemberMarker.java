/*
 * Keeps one family member's pin, accuracy circle and optional pulse effect on a Google map in step
 * with that member's latest location. Member updates go through updateLocation. It stores the
 * position in the MarkerOptions and CircleOptions so they can be applied later, and moves any live
 * Marker and Circle either at once or through the shared PositionAnimator. The marker is only
 * created after attachToMap and after IconLoader has rendered an avatar icon off the main thread,
 * so onMarkerAdded fires some time after attaching. Avatar invalidations re-render the icon
 * through the same loader, and removeFromMap drops the live objects while keeping the options for
 * a later attach.
 */
package com.miritec.android.map;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.shared.Life360Application;
import com.miritec.android.shared.views.HatMapRoundAvatarDrawable;
import com.miritec.android.shared.views.MapRoundAvatarDrawable;
import com.miritec.android.shared.views.StrokeAvatarDrawable;
import com.miritec.utils360.error_handling.Preconditions;

/**
 * Maps a FamilyMember to a GoogleMaps Marker
 */
public class MemberMarker {
    /**
     * Null when the member has no usable fix. Its timestamp is the start point for the next
     * animation decision, and it gates marker visibility.
     */
    private MapLocation location;
    private Context context;
    /**
     * Holds position, icon, anchor and visibility so addMarker can create the marker with the
     * current state at any time; changes are copied onto marker when one exists.
     */
    private MarkerOptions markerOptions;
    private GoogleMap map;
    private Marker marker;
    /**
     * Same role for the accuracy circle: options keep center, radius and visibility for a circle
     * added later.
     */
    private CircleOptions circleOptions;
    private Circle accuracyCircle;

    private StrokeAvatarDrawable avatar;
    private boolean selected;
    private MarkerCallback callback;
    /**
     * Set by attachToMap and cleared by removeFromMap; applyIcon and showPulse check it before
     * touching the map.
     */
    private boolean mapReady;
    /**
     * The caller's requested visibility; effective visibility also needs a known location.
     */
    private boolean markerVisible;
    /**
     * One animator per marker, so a new move can stop the one in progress.
     */
    private PositionAnimator positionAnimator = new PositionAnimator();

    /**
     * Reacts to the marker being added to the map.
     */
    public static abstract class MarkerCallback {
        /**
         * Called everytime a marker is [re]added to the map.
         *
         * @param marker the marker.
         */
        public abstract void onMarkerAdded(Marker marker);
    }

    /**
     * Chooses the avatar variant from a feature flag and a preference that defaults to true, then
     * applies the member. With no marker yet, that first update only fills the options and cannot
     * animate, and pulseColor 0 means no pulse.
     */
    public MemberMarker(Context context, FamilyMember member) {
        Preconditions.checkNotNull(member);

        this.context = context;
        this.mapReady = false;
        this.markerVisible = true;
        this.selected = false;

        SharedPreferences prefs = this.context.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE);
        if (Features.isEnabledForActiveCircle(this.context, "hats") && prefs.getBoolean("pref_in_app_goodies", true)) {
            this.avatar = new HatMapRoundAvatarDrawable(this.context, Features.get(this.context, "hats"));
        } else {
            this.avatar = new MapRoundAvatarDrawable(this.context, 0);
        }
        // Each avatar invalidation starts an IconLoader, so later avatar changes reach the marker
        // icon.
        this.avatar.setCallback(this.drawableCallback);

        this.markerOptions = new MarkerOptions();
        this.markerOptions.draggable(false);

        this.circleOptions = new CircleOptions();
        this.circleOptions.fillColor(this.context.getResources().getColor(R.color.map_family_accuracy_circle));
        // A zero stroke width leaves only the fill visible.
        this.circleOptions.strokeWidth(0);

        setMember(member);
    }

    public void setCallback(MarkerCallback callback) {
        this.callback = callback;
    }

    /**
     * Updates both the options and the live circle, so a circle added later matches the selection.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (this.selected && this.marker != null) {
            this.marker.showInfoWindow();
        }
        circleOptions.visible(this.selected);
        if (accuracyCircle != null) {
            accuracyCircle.setVisible(this.selected);
        }
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setMember(FamilyMember member) {
        updateMember(member, 0);
    }

    /**
     * A null member, or one without a valid location, clears the location, which hides the marker.
     */
    public void updateMember(FamilyMember member, int pulseColor) {
        if (member == null || !member.hasValidLocation()) {
            updateLocation(null, 0);
        } else {
            updateLocation(member.location, pulseColor);
        }
        this.avatar.setFamilyMember(member);
    }

    /**
     * Sets the visibility of the marker and its options; it is only visible while a location is known.
     */
    public void setMarkerVisible(boolean visible) {
        this.markerVisible = visible;
        // Example: visible=true with location null gives false, so a member without a fix stays
        // hidden.
        final boolean visibility = markerVisible && this.location != null;
        markerOptions.visible(visibility);
        if (marker != null) {
            marker.setVisible(visibility);
        }
    }

    /**
     * The previous timestamp is read before the field is replaced, because shouldAnimate compares
     * the old and new fix times. With no previous location it stays 0, the gap is far above 5000,
     * and the marker jumps.
     */
    private void updateLocation(MapLocation loc, int pulseColor) {
        long locTime = 0;
        if (this.location != null) {
            locTime = this.location.timestamp;
        }
        this.location = loc;
        boolean animated = false;
        if (this.location != null) {
            LatLng point = this.location.getPoint();
            markerOptions.position(point);
            if (marker != null)
            {
                LatLng pointOld = marker.getPosition();
                // Animates from where the marker is drawn now, which may be partway through an
                // earlier move.
                if (shouldAnimate(pointOld, locTime, this.location.getPoint(), this.location.timestamp))
                {
                    animated = true;
                    // The fix-time gap becomes the move duration. For example, timestamps 1000
                    // apart give a 1500 ms move once PositionAnimator adds 500. shouldAnimate has
                    // already limited the gap to 0..5000, so the int cast keeps the value.
                    int tRes = (int) (this.location.timestamp - locTime);
                    moveMarker(pointOld, this.location.getPoint(), tRes, pulseColor);
                }
                else
                {
                    marker.setPosition(point);
                }
            }
            circleOptions.center(point);
            // The radius is refreshed even while animating; only the center waits for the
            // animator.
            circleOptions.radius(this.location.getAccuracy());
            if (accuracyCircle != null) {
                accuracyCircle.setRadius(this.location.getAccuracy());
            }
            // When animating, PositionAnimator moves the circle center and fires the pulse at the
            // end instead.
            if (!animated)
            {
                if (accuracyCircle != null) {
                    accuracyCircle.setCenter(point);
                }
                if (pulseColor != 0
                    && (Features.isEnabledForActiveCircle(context, "pulsingPin") ||
                            Features.isEnabledForActiveCircle(context, "realTimeLocationAdmin"))) {
                    showPulse(this.location.getPoint(), pulseColor);
                }
            }
        }
        // Reapplies the stored visibility, so a location going null hides the marker and a new one
        // shows it again.
        setMarkerVisible(this.markerVisible);
    }

    /**
     * Adds Marker, Circle to the GoogleMap.
     *
     * @param gmap the GoogleMap
     */
    public void attachToMap(GoogleMap gmap) {
        this.map = gmap;
        this.mapReady = true;

        // The circle is built from options that already hold center, radius and visibility from
        // earlier updates.
        accuracyCircle = this.map.addCircle(circleOptions);

        // No icon means the avatar has not been rendered yet; applyIcon adds the marker once
        // rendering finishes.
        if (markerOptions.getIcon() == null) {
            (new IconLoader()).executeOnExecutor(Life360Application.getExecutor());
        } else {
            addMarker();
        }
    }

    /**
     * Adds a Marker to the GoogleMap.
     */
    private void addMarker() {
        if (map != null) {
            // Each call adds a new Marker and replaces the reference, so the callback fires on
            // every add.
            marker = map.addMarker(markerOptions);
            if (selected) {
                marker.showInfoWindow();
            }

            if (callback != null) {
                callback.onMarkerAdded(marker);
            }
        } else {
            Preconditions.reportError("Tried to add marker before adding map");
        }
    }

    /**
     * Clears all map artifacts
     */
    public void removeFromMap() {
        // markerVisible is reset too, so after a later attachToMap the marker stays hidden until
        // setMarkerVisible(true).
        this.mapReady = false;
        this.markerVisible = false;
        this.selected = false;
        markerOptions.visible(false);
        circleOptions.visible(false);
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        if (accuracyCircle != null) {
            accuracyCircle.remove();
            accuracyCircle = null;
        }
    }

    public String getMarkerId() {
        // Null while detached or before the first icon has loaded.
        return marker != null ? marker.getId() : null;
    }

    /**
     * Updates the marker icon.
     */
    private class IconLoader extends AsyncTask<Void, Void, BitmapDescriptor> {
        /**
         * Rendering runs on a background thread; onPostExecute applies the result on the main
         * thread.
         */
        @Override
        protected BitmapDescriptor doInBackground(Void... loc) {
            // create a BitmapDescriptor from our new Bitmap.
            return avatar.toBitmapDescriptor();
        }

        @Override
        protected void onPostExecute(BitmapDescriptor result) {
            applyIcon(result);
        }

        /**
         * Applies the result to the custom marker options and/or marker.
         *
         * @param result the bitmap to apply.
         */
        protected void applyIcon(BitmapDescriptor result) {
            // Expects either a map to add to or a marker to update.
            Preconditions.checkState(((markerOptions != null && map != null) || marker != null));
            if ((result != null) && (avatar != null)) {
                // The first icon is stored in the options and, if already attached, triggers
                // creation of the marker. Later icons go straight to the live marker.
                if (markerOptions != null && markerOptions.getIcon() == null) {
                    markerOptions.anchor(avatar.getAnchorX(), avatar.getAnchorY());
                    markerOptions.icon(result);
                    if (marker == null && mapReady && map != null) {
                        addMarker();
                    }
                } else if (marker != null) {
                    marker.setAnchor(avatar.getAnchorX(), avatar.getAnchorY());
                    marker.setIcon(result);
                    // Re-shows the info window after an icon change while selected.
                    if (selected) {
                        marker.showInfoWindow();
                    }
                }
            } else {
                Preconditions.reportUnexpected();
            }
        }
    }

    /**
     * Only invalidation matters. Each invalidate starts a new IconLoader on the default AsyncTask
     * executor, unlike attachToMap, which uses the application executor.
     */
    private final Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            // execute async
            (new IconLoader()).execute();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
        }
    };

    /**
     * Draws a colored disc into a bitmap and places it as a ground overlay at the point. Over 2 s
     * it grows from zero while fading, then it is removed. Does nothing without a point or an
     * attached map.
     */
    public void showPulse(LatLng point, int pulseColor) {
        if (point == null || map == null || !mapReady) {
            return;
        }

        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setSize(500, 500);
        circle.setColor(pulseColor);
        circle.setStroke(5, Color.TRANSPARENT);
        // The pulse size is computed for this zoom, and the pulse is cancelled if the camera zoom
        // changes.
        final float zoom = map.getCameraPosition().zoom;
        // Example: at the equator and zoom 10 this is 156543.03392 / 1024 * 80 ≈ 12230, used as
        // the overlay half-width in meters.
        final float radius = (float) metersToPixels(80, zoom, point.latitude);

        // setSize makes the intrinsic size 500 by 500, so the bitmap is 500 px square.
        Bitmap bitmap = Bitmap.createBitmap(circle.getIntrinsicWidth(), circle.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        circle.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        circle.draw(canvas);

        final GroundOverlay overlay = map.addGroundOverlay(
                new GroundOverlayOptions().position(point, radius*2)
                        .image(BitmapDescriptorFactory
                                .fromBitmap(bitmap)));

        ValueAnimator radiusAnimator = new ValueAnimator();
        radiusAnimator.setIntValues(0, (int) radius);
        radiusAnimator.setEvaluator(new IntEvaluator());

        ValueAnimator alphaAnimator = new ValueAnimator();
        alphaAnimator.setIntValues(40, 100);
        alphaAnimator.setEvaluator(new IntEvaluator());

        final AnimatorSet set = new AnimatorSet();
        set.setDuration(2000);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(radiusAnimator, alphaAnimator);

        radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A zoom change cancels the whole set, and the cancel listener then removes the
                // overlay.
                if (overlay.isVisible() && zoom != map.getCameraPosition().zoom) {
                    set.cancel();
                    return;
                }
                float animatedFraction = animation.getAnimatedFraction();
                // Width goes from 0 to 2*radius as the fraction goes from 0 to 1.
                overlay.setDimensions(animatedFraction*radius*2F);
            }
        });

        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (overlay.isVisible()) {
                    float animatedFraction = animation.getAnimatedFraction();
                    // Transparency rises from 0 to 1, so the pulse fades out as it grows.
                    overlay.setTransparency(animatedFraction);
                }
            }
        });
        // The overlay is removed on both end and cancel.
        radiusAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                overlay.remove();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                overlay.remove();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        set.start();
    }

    /**
     * Multiplies the ground resolution per pixel at this latitude and zoom by meters. Each zoom
     * step halves the result, and the cos(latitude) factor shrinks it away from the equator.
     */
    private double metersToPixels(int meters, float zoom, double latitude) {
        double metersPerPixel = (156543.03392 * Math.cos(latitude * Math.PI / 180)) / Math.pow(2, zoom);
        return metersPerPixel * meters;
    }


    /**
     * Determines if animation is enabled and if old and new points are within certain limits.
     * @return true if we should move marker smoothly to newPos, false otherwise
     */
    private boolean shouldAnimate(LatLng pointOld, long locTimeOld, LatLng pointNew, long locTimeNew)
    {
        // skip if android real time animations not enabled
        boolean animationEnabled = Features.isEnabledForActiveCircle(context, "androidRealtimeAnimation");
        if (!animationEnabled)
        {
            return false;
        }

        // if no old position or no new position
        if (pointOld == null || pointNew == null)
        {
            return false;
        }

        // get time difference between in ms
        long timeDiff = locTimeNew - locTimeOld;

        // skip if the new fix is older or too much time has passed
        if (timeDiff < 0 || timeDiff > 5000)
        {
            return false;
        }

        // check distance
        float dist[] = { 0 };
        // Distance is in meters. Moves of 0.1 m or less, or 500 m or more, jump instead: for
        // example, 200 m in 3 s animates, while 800 m jumps.
        Location.distanceBetween(pointOld.latitude, pointOld.longitude, pointNew.latitude, pointNew.longitude, dist);
        if (dist[0] > 0.1F && dist[0] < 500)
        {
            return true;
        }
        else if (dist[0] >= 500)
        {
            return false;
        }
        else
        {
            return false;
        }

    }

    /**
     * Handles moving of marker smoothly. Basically a moving marker.
     */
    private void moveMarker(LatLng oldLoc, LatLng newLoc, int timeDiff, int pulseColor)
    {
        // Only one move runs at a time; a move requested while another is running replaces it.
        if (this.positionAnimator.isRunning()) {
            this.positionAnimator.stop();
        }
        // The start point is the marker's current drawn position, so a replaced move carries on
        // without a jump.
        this.positionAnimator.start(oldLoc, newLoc, timeDiff, pulseColor);
    }

    /**
     * class that helps to smoothly move the marker
     */
    public class PositionAnimator implements Runnable {
        /**
         * True from start until the final frame or stop; moveMarker uses it to decide whether to
         * stop a running move first.
         */
        private boolean running = false;

        private final Interpolator interpolator = new LinearInterpolator();
        /**
         * Bound to the looper of the thread that builds the marker, so every frame runs on that
         * thread.
         */
        private final Handler handler = new Handler();

        private LatLng startPos;
        private LatLng endPos;

        private long startTime;
        private int duration;
        private int color;

        public boolean isRunning()
        {
            return this.running;
        }

        public void start(LatLng startPosIn, LatLng endPosIn, int durationIn, int pulseColor)
        {
            this.startPos = startPosIn;
            this.endPos = endPosIn;
            // Adds 500 ms to the fix gap, so a 0 ms gap still animates over 0.5 s.
            this.duration = durationIn + 500;
            this.color = pulseColor;

            this.running = true;
            this.startTime = SystemClock.uptimeMillis();

            // Posts the marker's single animator, which is this instance, for an immediate first
            // frame.
            this.handler.post(positionAnimator);
        }

        public void stop()
        {
            this.running = false;
            // Removing pending posts ends the frame loop.
            this.handler.removeCallbacks(positionAnimator);
        }

        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - startTime;
            // Example: with duration 3500 and 1750 ms elapsed, t = 0.5 and the marker sits at the
            // spherical midpoint.
            float t = elapsed / (float) duration;
            double interpolator = (double)PositionAnimator.this.interpolator.getInterpolation(t);

            LatLng newLoc = SphericalUtil.interpolate(startPos, endPos, interpolator);
            if(marker != null)
            {
                marker.setPosition(newLoc);
            }
            if(accuracyCircle != null)
            {
                accuracyCircle.setCenter(newLoc);
            }

            // The first frame whose fraction reaches 1 is the last one.
            if (interpolator >= 0 && interpolator < 1) // Post again 16ms later.
            {
                handler.postDelayed(this, 16);
            }
            else
            {
                // The pulse held back by updateLocation fires here, at the final position.
                if (this.color != 0
                        && (Features.isEnabledForActiveCircle(context, "pulsingPin") ||
                        Features.isEnabledForActiveCircle(context, "realTimeLocationAdmin"))) {
                    showPulse(newLoc, this.color);
                }
                stop();
            }
        }
    }
}
