/*
 * Animates map markers from one point to another and can finish each move with a fading pulse.
 * animateMarker accepts only moves spanning at most 5000 ms and more than 0.1 m but less than 500
 * m. For an accepted move it starts a MarkerMover, unless one is already registered for that
 * marker. The mover steps the marker and its circle along the interpolated path about every 16 ms
 * on a Handler. At the end it calls addPulse, which grows a colored ground overlay and fades it
 * over 2000 ms.
 */
package com.miritec.koko.map.marker_animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that manages the marker's move and the pulse along the move.
 */
public class PulseAnimator {

    private static final String TAG = "a";

    /**
     * Keyed by marker id. start adds the entry and stop removes it, and this map is how
     * animateMarker detects a move already in progress.
     */
    private final Map<String, MarkerMover> markerMovers = new HashMap<>();

    /**
     * Inner class that moves the marker locally.
     */
    private class MarkerMover implements Runnable {

        private GoogleMap map;
        private Marker marker;
        private Circle circle;

        private final Interpolator interpolator = new LinearInterpolator();

        private LatLng from;
        private LatLng to;

        private long startTime;
        private int duration;
        private int endColor;

        /**
         * The no-argument Handler binds to the Looper of the thread that creates the mover, so
         * each frame runs on that thread.
         */
        private final Handler handler = new Handler();

        public MarkerMover(GoogleMap map, Marker marker, Circle circle) {
            this.map = map;
            this.marker = marker;
            this.circle = circle;
        }

        public void start(LatLng from, LatLng to, int duration, int endColor) {

            // Add for monitoring.
            markerMovers.put(marker.getId(), this);

            this.from = from;
            this.to = to;
            // 500 ms is added to the requested duration. For example, a request of 1000 gives a
            // move of 1500 ms.
            this.duration = duration + 500;
            this.endColor = endColor;

            // uptimeMillis is unaffected by wall-clock changes and uses the same clock base as
            // Handler scheduling.
            startTime = SystemClock.uptimeMillis();
            handler.post(this);
        }

        public void stop() {
            // Remove from monitoring.
            markerMovers.remove(marker.getId());
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - startTime;
            // LinearInterpolator returns its input. Example: 750 ms into a 1500 ms move gives t =
            // 0.5.
            double t = interpolator.getInterpolation((float) elapsed / duration);
            // Interpolates along the great-circle path between the two points.
            LatLng position = SphericalUtil.interpolate(from, to, t);

            if (marker != null) {
                marker.setPosition(position);
            }

            if (circle != null) {
                circle.setCenter(position);
            }

            // About 16 ms per frame while the move is in progress. The first frame with t of 1 or
            // more ends the move.
            if (t >= 0 && t < 1) {
                handler.postDelayed(this, 16);
            } else {
                // An endColor of 0 means no pulse is drawn.
                if (endColor != 0) {
                    addPulse(map, position, endColor);
                }
                stop();
            }
        }
    }

    public void addPulse(final GoogleMap map, LatLng position, int markerColor) {

        if (position == null || map == null) {
            return;
        }

        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        // The 500 by 500 size sets the intrinsic size, and therefore the size of the bitmap
        // created below.
        d.setSize(500, 500);
        d.setColor(markerColor);
        d.setStroke(5, Color.TRANSPARENT);

        final float zoom = map.getCameraPosition().zoom;
        // The radius, in meters, that spans 80 screen pixels at the current zoom and latitude.
        float radius = (float) groundResolution(80, zoom, position.latitude);
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(),
                d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);

        BitmapDescriptor markerBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        final GroundOverlay overlay = map.addGroundOverlay(new GroundOverlayOptions()
                .position(position, radius * 2)
                .image(markerBitmapDescriptor));

        final ValueAnimator animatorRadius = new ValueAnimator();
        animatorRadius.setIntValues(0, (int) radius);
        animatorRadius.setEvaluator(new IntEvaluator());
        animatorRadius.setRepeatCount(0);

        final ValueAnimator animatorOpacity = new ValueAnimator();
        animatorOpacity.setIntValues(40, 100);
        animatorOpacity.setEvaluator(new IntEvaluator());
        animatorOpacity.setRepeatCount(0);

        final AnimatorSet animatorSet = new AnimatorSet();
        // The set's duration overrides the duration of both child animators, so each runs for 2000
        // ms.
        animatorSet.setDuration(2000L);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(animatorRadius, animatorOpacity);

        animatorRadius.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                // Cancel the pulse once the camera zoom has changed,
                // otherwise just change the size.
                if (overlay.isVisible() && zoom != map.getCameraPosition().zoom) {
                    animatorSet.cancel();
                } else {
                    float fraction = valueAnimator.getAnimatedFraction();
                    // getAnimatedFraction includes the accelerate-decelerate curve. Example: with
                    // a radius of 100 m, a fraction of 0.5 sets the width to 100 m.
                    float newRadius = fraction * (radius * 2);
                    overlay.setDimensions(newRadius);
                }
            }
        });

        animatorOpacity.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                // Only change the opacity while the overlay is visible.
                if (overlay.isVisible()) {
                    float newOpacity = valueAnimator.getAnimatedFraction();
                    // A GroundOverlay transparency of 0 is opaque and 1 is fully transparent, so
                    // the pulse fades out as it grows.
                    overlay.setTransparency(newOpacity);
                }
            }
        });

        animatorRadius.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The overlay is removed at the end or on cancel. Only the radius animator carries
                // this listener.
                overlay.remove();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                overlay.remove();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        animatorSet.start();
    }

    private double groundResolution(int metuerInPixelsOnScreen, float zoomLevel, double latitude) {
        // 156543.03392 is meters per pixel at zoom 0 on the equator for 256-pixel Web Mercator
        // tiles. It is scaled by the cosine of the latitude and halved per zoom level. Example:
        // zoom 16 at the equator gives about 2.39 m per pixel, so 80 px is about 191 m.
        double metersPerPixel = Math.cos(latitude * Math.PI / 180) * 156543.03392 / Math.pow(2, zoomLevel);
        return metersPerPixel * metuerInPixelsOnScreen;
    }

    private boolean isRecentMove(LatLng fromPoint, long fromTime, LatLng toPoint, long toTime) {
        if (fromPoint == null || toPoint == null) {
            return false;
        }

        long timeDiffInMillis = (toTime - fromTime);

        // Points more than 5000 ms apart are not animated.
        if (timeDiffInMillis > 5000L) {
            return false;
        }

        float[] distanceBetween = {0};
        Location.distanceBetween(fromPoint.latitude, fromPoint.longitude, toPoint.latitude, toPoint.longitude, distanceBetween);
        // Example: 0.05 m and 600 m are rejected, while 300 m is accepted.
        return distanceBetween[0] > 0.1f && distanceBetween[0] < 500;
    }

    public boolean animateMarker(GoogleMap map, Marker marker, Circle circle, LatLng fromPoint, long fromTime,
                                 LatLng toPoint, long toTime, int duration, int endColor) {

        if (!isRecentMove(fromPoint, fromTime, toPoint, toTime)) {
            // A false result means no animation was started for this move.
            return false;
        }

        MarkerMover mover = markerMovers.get(marker.getId());
        // While a move is running, it continues toward its old target, the new points are dropped,
        // and true is still returned.
        if (mover != null) {
            // Animation already going.
            String message = "Animation already running for marker id " + marker.getId();
        } else {
            mover = new MarkerMover(map, marker, circle);
            mover.start(fromPoint, toPoint, duration, endColor);
        }

        return true;
    }
}
