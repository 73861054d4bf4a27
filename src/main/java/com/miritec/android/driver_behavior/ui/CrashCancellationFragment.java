/*
 * A full-screen crash alert that lets the user cancel an emergency response. start packs the crash
 * details into a Bundle and launches the host activity. onCreate reads them back and picks the map
 * point. onCreateView builds the map, the pulsing circle and the cancel button. A tap clears the
 * alert notification, logs how long the alert was visible and calls the cancel endpoint. On
 * success the details may be handed on to CrashQuestionFragment before the activity closes. On
 * failure an error is shown and the screen stays open. The screen also closes on a package-scoped
 * broadcast, or when it is resumed more than an hour after it was attached.
 */
package com.miritec.android.driver_behavior.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.location.LocationInfoCollector;
import com.miritec.android.map.base.MapFragment2;
import com.miritec.android.map.base.MapLayer;
import com.miritec.android.map.base.MapManager;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.error_handling.Life360SilentException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Show Response Cancellation alert to stop the crash alert
 */
public class CrashCancellationFragment extends MapFragment2 {

    /**
     * Preference keys for the last crash. CrashQuestionFragment reads them as a fallback when its
     * own arguments lack a value.
     */
    public static final String PREF_CRASH_LATITUDE = "PREF_CRASH_LATITUDE";
    public static final String PREF_CRASH_LONGITUDE = "PREF_CRASH_LONGITUDE";
    public static final String PREF_CRASH_TIMESTAMP = "PREF_CRASH_TIMESTAMP";
    public static final String PREF_CRASH_CONFIDENCE = "PREF_CRASH_CONFIDENCE";
    public static final String PREF_CRASH_TEST = "PREF_CRASH_TEST";

    /**
     * Argument keys written by start and read back in onCreate. Both sides must use the same key
     * for each value.
     */
    private static final String BUNDLE_ARG_CRASH_LATITUDE = "BUNDLE_ARG_CRASH_LATITUDE";
    private static final String BUNDLE_ARG_CRASH_LONGITUDE = "BUNDLE_ARG_CRASH_LONGITUDE";
    private static final String BUNDLE_ARG_CRASH_TIMESTAMP = "BUNDLE_ARG_CRASH_TIMESTAMP";
    private static final String BUNDLE_ARG_CRASH_CONFIDENCE = "BUNDLE_ARG_CRASH_CONFIDENCE";
    private static final String BUNDLE_ARG_CRASH_TEST = "BUNDLE_ARG_CRASH_TEST";
    private static final String BUNDLE_ARG_CRASH_ID = "BUNDLE_ARG_CRASH_ID";
    private static final String BUNDLE_ARG_TRIP_ID = "BUNDLE_ARG_TRIP_ID";
    private static final String BUNDLE_ARG_CRASH_CONFIDENCE_DETAILED = "BUNDLE_ARG_CRASH_CONFIDENCE_DETAILED";

    private MapManager mapManager;
    private LatLng location;
    private long crashTimestamp;
    private int confidence;
    private boolean test;
    /**
     * Wall-clock millis set in onAttach. While this is still zero, the cancel metric leaves out
     * the timer and onResume skips the one-hour check.
     */
    private long shownAt;
    private String crashId;
    private String tripId;
    private float confidenceDetailed;
    /**
     * Registered in onCreate and unregistered in onDestroy, so each fragment instance holds one
     * registration for its lifetime.
     */
    private BroadcastReceiver closeReceiver;

    public static void start(Context context, String crashId, String tripId, double latitude, double longitude,
                             long timestamp, int confidence, boolean test, float confidenceDetailed) {
        Bundle args = new Bundle();
        args.putDouble(BUNDLE_ARG_CRASH_LATITUDE, latitude);
        args.putDouble(BUNDLE_ARG_CRASH_LONGITUDE, longitude);
        args.putLong(BUNDLE_ARG_CRASH_TIMESTAMP, timestamp);
        args.putInt(BUNDLE_ARG_CRASH_CONFIDENCE, confidence);
        args.putBoolean(BUNDLE_ARG_CRASH_TEST, test);
        args.putString(BUNDLE_ARG_CRASH_ID, crashId);
        args.putString(BUNDLE_ARG_TRIP_ID, tripId);
        args.putFloat(BUNDLE_ARG_CRASH_CONFIDENCE_DETAILED, confidenceDetailed);

        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity, which
        // Android otherwise rejects.
        Intent intent = MainFragmentActivity.createIntent(context, CrashCancellationFragment.class, args, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A broadcast with the action below finishes the host activity, so other components can
        // dismiss a pending alert.
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mActivity.finish();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        // Prefixing the package name ties the action to this app's package.
        intentFilter.addAction(mActivity.getPackageName() + ".CustomIntent.ACTION_CLOSE_CRASH_CANCELLATION");
        mActivity.registerReceiver(closeReceiver, intentFilter);

        double lat = 0;
        double lng = 0;
        Bundle arguments = getArguments();
        if (arguments != null) {
            lat = arguments.getDouble(BUNDLE_ARG_CRASH_LATITUDE);
            lng = arguments.getDouble(BUNDLE_ARG_CRASH_LONGITUDE);
            crashTimestamp = arguments.getLong(BUNDLE_ARG_CRASH_TIMESTAMP);
            confidence = arguments.getInt(BUNDLE_ARG_CRASH_CONFIDENCE);
            test = arguments.getBoolean(BUNDLE_ARG_CRASH_TEST);
            crashId = arguments.getString(BUNDLE_ARG_CRASH_ID);
            tripId = arguments.getString(BUNDLE_ARG_TRIP_ID);
            // Defaults to -1 when the key is absent, unlike the reads above, which fall back to
            // zero, false or null.
            confidenceDetailed = arguments.getFloat(BUNDLE_ARG_CRASH_CONFIDENCE_DETAILED, -1f);
        }

        // Use the users current location if no lat lng
        if (lat == 0 && lng == 0) {
            MapLocation mapLocation = new MapLocation(LocationInfoCollector.getCurrentMapLocation(mActivity));
            location = mapLocation.getPoint();
        }
        else {
            location =  new LatLng(lat, lng);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.crash_response_cancellation, null);

        MapView mapView = (MapView) view.findViewById(R.id.map);
        // Built before super.onCreateView, so getMapManager already returns it during that call.
        mapManager = new CancellationMapManager(mActivity, mapView);

        super.onCreateView(inflater, container, savedInstanceState);

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gMap) {
                UiSettings uiSettings = gMap.getUiSettings();
                // Turns off the map toolbar shortcuts that appear after a tap on a marker.
                uiSettings.setMapToolbarEnabled(false);
            }
        });

        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        final Button cancellationButton = (Button) view.findViewById(R.id.cancellation_button);
        cancellationButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Cancel the crash alert notification
                        NotificationManager notificationManager = (NotificationManager) getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        // The tag and the id must match those used when the alert notification was
                        // posted, or cancel leaves the notification in place.
                        String tag = tripId + ":" + crashId;
                        notificationManager.cancel(tag, 3001);

                        if (shownAt != 0) {
                            // Seconds the alert has been visible, truncated by integer division.
                            // Shown at 10,000 ms and tapped at 105,400 ms gives 95.
                            long cancelTimer = (AppUtils.getCurrentTimeMillis() - shownAt) / 1000;
                            if (test) {
                                Metrics.logEvent("crash-alert-cancel", "cancelTimer", "" + cancelTimer, "type", "test");
                            }
                            else {
                                Metrics.logEvent("crash-alert-cancel", "cancelTimer", "" + cancelTimer);
                            }

                        } else {
                            if (test) {
                                Metrics.logEvent("crash-alert-cancel", "type", "test");
                            }
                            else{
                                Metrics.logEvent("crash-alert-cancel");
                            }
                        }
                        // Disabled while the request is in flight, so repeated taps cannot send
                        // duplicate cancellations. Both callbacks enable it again.
                        cancellationButton.setEnabled(false);

                        Callback<Void> callback = new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                // Retrofit calls onResponse for any HTTP reply, error status codes
                                // included, so those are handed on to onFailure.
                                if (!response.isSuccessful()) {
                                    onFailure(call, new IllegalStateException("HTTP " + response.code()));
                                    return;
                                }
                                cancellationButton.setEnabled(true);
                                // Open the question asking if it was a false crash
                                if (Features.isEnabledForActiveCircle(mActivity, "crashFalsePositive")){
                                    CrashQuestionFragment.start(mActivity, crashId, tripId, location.latitude, location.longitude, crashTimestamp, confidence, test, confidenceDetailed);
                                }
                                mActivity.finish();
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                // On a network or conversion failure, or an HTTP error status, the
                                // error is reported silently and shown as a dialog. The alert stays open so the user
                                // can tap again.
                                cancellationButton.setEnabled(true);
                                Life360SilentException.report(t);
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setTitle(R.string.error);
                                builder.setMessage(com.miritec.inapppurchase.R.string.generic_processing_error);
                                builder.setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        };

                        // The call is asynchronous, and the button stays disabled until one of the
                        // callbacks above runs.
                        Life360Platform.getInterface(mActivity).cancelEmergencyResponse().enqueue(callback);
                    }
                }
        );

        Animation pulsateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.crash_pulsate_out);
        View crashPulse = view.findViewById(R.id.crash_pulse);
        // The pulse ring runs the animation from the layout's resource. The lines below tint both
        // the pulse and the inner circle red.
        crashPulse.startAnimation(pulsateAnimation);

        // Set color overrides
        AndroidUtils.setViewBackgroundColor(getResources(), view.findViewById(R.id.crash_pulse), R.color.crash_red);
        AndroidUtils.setViewBackgroundColor(getResources(), view.findViewById(R.id.crash_circle), R.color.crash_red);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Recorded on attach, so the hour limit in onResume and the cancel timer both count from
        // when the fragment joined its activity.
        shownAt = AppUtils.getCurrentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: with shownAt at 1,000,000, a resume after 4,600,000 ms finishes the activity.
        // Any earlier resume logs another crash-alert event, so returning to the screen counts
        // again.
        if (shownAt != 0 && AppUtils.getCurrentTimeMillis() > shownAt + 3600000) {
            // Dismiss the alert once it has been shown for more than an hour
            mActivity.finish();
        } else {
            if (test) {
                Metrics.logEvent("crash-alert", "type", "test");
            }
            else{
                Metrics.logEvent("crash-alert");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate. Leaving it out would keep the receiver registered
        // after the activity is destroyed.
        mActivity.unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    /**
     * Ignores data invalidation and, below, lists no action listeners. The screen reacts only to
     * its own button and the close broadcast.
     */
    @Override
    protected void invalidateData(Intent intent) {

    }

    @Override
    public MapManager getMapManager() {
        return mapManager;
    }

    private class CancellationMapManager extends MapManager {

        public CancellationMapManager(FragmentActivity activity, MapView mapView) {
            super(activity, mapView);
        }

        /**
         * Centres the camera on the location chosen in onCreate at zoom 16 through
         * CrashCameraManager. Panning and zooming are then frozen so the crash point stays in
         * view.
         */
        @Override
        public void onInitialize() {
            // Center on the crash
            MapLayer mapLayer = new CrashCameraManager(activity, map, location, 16f);
            queueLayer(mapLayer);

            // The guard skips the gesture settings when the map is not yet available, while the
            // layer is still queued.
            if (map != null) {
                UiSettings uiSettings = map.getUiSettings();
                uiSettings.setScrollGesturesEnabled(false);
                uiSettings.setZoomGesturesEnabled(false);
            }
        }
    }

    @Override
    protected String[] getActionListenerList() {
        return new String[0];
    }
}
