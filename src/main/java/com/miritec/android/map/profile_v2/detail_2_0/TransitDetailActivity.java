/*
 * Shows one drive or trip carried in the launching intent: a time card, for drives a drive-details
 * card and a crash-detection card, and a map with the route and event markers. onCreate builds the
 * cards, subscribes to the view model's streams into one CompositeDisposable, and then starts the
 * fetch. Results return on the main thread and feed onRouteLoaded, showEventMarkers and the card
 * bind methods. The event list may arrive before or after the map is ready, so it is cached, and
 * whichever side runs second draws the markers. A toolbar spinner changes the drive's tag and sets
 * the activity result.
 */
package com.miritec.android.map.profile_v2.detail_2_0;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.TaskStackBuilder;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.c.a.d;
import com.c.a.g;
import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.map.MainMapFragment;
import com.miritec.android.map.profile_v2.DriveDetailMapFragment;
import com.miritec.android.map.profile_v2.DriveEventType;
import com.miritec.android.map.profile_v2.detail_2_0.TransitDetailViewModel.TransitEvent;
import com.miritec.android.map.profile_v2.detail_2_0.TransitDetailViewModel.TransitTimeline;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.ConnectivityUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.MiscUtils;
import com.miritec.koko.utilities.ViewExtensionsKt;
import com.miritec.utils360.units.UnitConverter;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * TransitDetailActivity is responsible for displaying a summary of the user's
 * activity while "In Transit",
 * including
 * <ul>
 * <li>Start and end time</li>
 * <li>Drive events</li>
 * <li>Top speed</li>
 * </ul>
 */

public class TransitDetailActivity extends NewBaseFragmentActivity
        implements g.a_2, GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

    /**
     * Parcelled view model from the intent extra. Every step after onCreate reads it without a
     * null check, so the extra must be present.
     */
    private TransitDetailViewModel viewModel;

    @BindView(com.belroria.android.friendlocator.R.id.root_layout)
    RelativeLayout rootLayout;

    @BindView(com.belroria.android.friendlocator.R.id.main_content_layout)
    public LinearLayout mainContentLayout;

    @BindView(R.id.scrollView)
    public ScrollView scrollView;

    private DriveDetailMapFragment mapFragment;
    private ProgressFragment progressFragment;

    /**
     * Holds the stream subscriptions. It is created in subscribeViewModel, which must run before
     * loadTransitDetails, switchDriveType or onDriveEventClicked add to it, and it is disposed in
     * onDestroy.
     */
    private CompositeDisposable disposables;

    private TransitTimeCard timeCard;
    private DriveDetailsCard driveDetailsCard;
    private CrashDetectionCard crashDetectionCard;

    /**
     * Null until onMapReady. While it is null, showEventMarkers draws nothing but still caches the
     * list.
     */
    private GoogleMap googleMap = null;
    /**
     * Maps each drawn event marker back to its event, for info-window content, clicks and
     * findMarker. It is emptied whenever markers are redrawn, and an empty map tells onMapReady
     * that the cached events still need drawing.
     */
    private Map<Marker, TransitEvent> markerEvents = new HashMap<>();
    /**
     * Last event list received, or null if none has come yet. It is reused when markers are
     * redrawn after a tag change, after load completion or once the map is ready.
     */
    private List<TransitDetailViewModel.TransitEvent> events = null;

    /**
     * Route from the view model. It is set before getMapAsync so that onMapReady can read it.
     */
    TransitDetailViewModel.TransitMapDetails routeData;
    /**
     * Events of the type last tapped on the drive card, sorted by time. selectedIndex is the one
     * currently shown, and repeated taps on the same type step through them.
     */
    private List<TransitDetailViewModel.TransitEvent> selectedEvents = new ArrayList<>();
    private int selectedIndex = 0;
    /**
     * Set once loading completes. From then on, finish opens the main map before closing.
     */
    private boolean returnToMap = false;
    private Spinner driveTypeSpinner;
    private DriveTypeAdapter driveTypeAdapter;
    private Toolbar toolbar;
    /**
     * False until the spinner's first selection callback. Spinner fires that callback for the
     * initial selection, and it must not be taken as a user change of tag.
     */
    private boolean spinnerReady = false;
    /**
     * Non-null only while a tooltip is showing; it is built in onWindowFocusChanged and cleared on
     * the next touch.
     */
    private d toolTip;
    private g tooltipSequence;


    /**
     * Start TransitDetailActivity from given context
     */
    public static void start(Context context, TransitDetailViewModel transitDetails) {
        context.startActivity(createIntent(context, transitDetails));
    }

    /**
     * Start TransitDetailActivity from given activty, with a forResult
     */
    public static void startForResult(Activity context, TransitDetailViewModel transitDetails) {
        context.startActivityForResult(createIntent(context, transitDetails), 100);
    }

    /**
     * Creates an intent to start the TransitDetailActivity
     */
    private static Intent createIntent(Context context, TransitDetailViewModel transitDetails) {
        // Logs which kind of detail page opens: "drive" for a live drive, "trip" for a
        // history-based one.
        if (!transitDetails.isHistoryBased()) {
            Metrics.logEvent("profile_detail_page", "type", "drive");
        } else {
            Metrics.logEvent("profile_detail_page", "type", "trip");
        }

        Intent intent = new Intent(context, TransitDetailActivity.class);
        intent.putExtra("EXTRA_TRANSIT_VIEW_MODEL", transitDetails);
        return intent;
    }

    /**
     * Returns a pending intent to load Mainmap with the Transit details displayed.
     */
    public static PendingIntent createPendingIntent(Context context, String circleId, String memberId, TransitDetailViewModel transitDetails) {
        Intent detailIntent = new Intent(context, TransitDetailActivity.class);
        detailIntent.putExtra("EXTRA_TRANSIT_VIEW_MODEL", transitDetails);
        // Adding the trip key as a category makes each trip's intent differ under
        // Intent.filterEquals. With request code 0 and FLAG_UPDATE_CURRENT, one trip's pending
        // intent then does not overwrite another trip's extras.
        detailIntent.addCategory(transitDetails.getTripKey());

        Intent mainIntent = MainMapFragment.buildSelectMemberIntent(context, circleId, memberId);
        // The stack is the main-map intent's parent stack, then the intent from
        // buildSelectMemberIntent, then this screen on top, so Back from this screen lands on that
        // main-map intent.
        return TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(mainIntent)
                .addNextIntent(detailIntent)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public int getLayout() {
        return R.layout.drive_detailed_card;
    }

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        // Views must be bound before setupCards adds the cards to mainContentLayout.
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            viewModel = extras.getParcelable("EXTRA_TRANSIT_VIEW_MODEL");
        }
        markerEvents = new HashMap<>();
        // Order matters. The toolbar and cards must exist before subscribeViewModel, which
        // subscribes to the drive card's clicks only if that card was created. subscribeViewModel
        // also creates the CompositeDisposable that loadTransitDetails adds to.
        initToolbar();
        setupCards();

        subscribeViewModel();
        loadTransitDetails();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes only when something was added. Once the container is disposed, anything added
        // to it later is disposed at once.
        if (disposables != null && disposables.size() > 0) {
            if (!disposables.isDisposed()) {
                disposables.dispose();
            }
        }
    }

    @Override
    public void finish() {
        // After a completed load the main map is started first, so it opens as this screen closes.
        if (returnToMap) {
            MainMapActivity.startMainMap(this);
        }
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Builds the tagging tooltip, anchored to the drive-type spinner inside rootLayout, only
        // when the view model asks for it and none is showing. Focus changes repeat, so the
        // toolTip check stops a second one being built.
        if (viewModel.shouldShowTaggingTooltip(this) && toolTip == null) {
            getWindow().getDecorView().getRootView();

            if (tooltipSequence == null) {
                tooltipSequence = new g();
            }
            d.a_2 builder = new d.a_2(
                    this, driveTypeSpinner, rootLayout,
                    getString(R.string.tagging_tool_tip), 1);
            builder.a(2)
                    .c(ConnectivityUtils.getColor(this, R.color.main_blueberry_500))
                    .d(ConnectivityUtils.getColor(this, R.color.neutral_000))
                    .f(14)
                    .b(-10)
                    .a(getResources().getDimension(R.dimen.tool_tip_elevation))
                    .e(1);

            toolTip = builder.a();
            tooltipSequence.a(toolTip);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch anywhere while the tooltip is up dismisses it and records the dismissal in the
        // view model. The touch itself is still dispatched normally below.
        if (tooltipSequence != null && toolTip != null) {
            tooltipSequence.a(driveTypeSpinner);
            viewModel.dismissTaggingTooltip(this);
            toolTip = null;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Tool tip callback
     */
    @Override
    public void a(View view, int reason, boolean fromUser) {
        // Records the dismissal whatever the reason or source, the same as a touch does.
        viewModel.dismissTaggingTooltip(this);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
            }

            // The spinner is set up only when trip tagging is enabled. Otherwise driveTypeSpinner
            // and driveTypeAdapter stay null and updateDriveTypeSelection skips its work.
            if (viewModel.isDvbTripTagEnabled(this)) {
                driveTypeSpinner = toolbar.findViewById(R.id.driver_type_spinner);
                ViewExtensionsKt.expandTouchArea(driveTypeSpinner, 16.0f);
                driveTypeSpinner.setVisibility(View.VISIBLE);

                driveTypeAdapter = new DriveTypeAdapter(this, viewModel.getTagModes());
                driveTypeSpinner.setAdapter(driveTypeAdapter);
                driveTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // Spinner calls onItemSelected once when the adapter and initial selection
                        // are applied. That first call only arms the flag; later calls send the
                        // tag change.
                        if (spinnerReady) {
                            switchDriveType(position);
                        } else {
                            spinnerReady = true;
                        }  // ignore first callback after init
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }


                });
            }
        }
    }

    private void updateDriveTypeSelection() {
        if (driveTypeAdapter != null && driveTypeSpinner != null) {
            // Spinner position 0 is driver mode and 1 is not; these are the same positions that
            // switchDriveType passes on.
            int position = (viewModel.isDriverMode() ? 0 : 1);
            // The adapter is told the position separately from the spinner, so both show the same
            // choice.
            driveTypeSpinner.setSelection(position);
            driveTypeAdapter.selectItem(position);
        }
    }

    private void switchDriveType(int position) {
        // Sends the chosen position to updateUserTagMode. On success it re-renders everything that
        // depends on driver mode: the phone count, the markers (phone markers depend on the mode),
        // the distance title and the activity result.
        disposables.add(
                viewModel
                        .updateUserTagMode(this, Life360Platform.getInterface(this), position)
                        .subscribe(
                                // onResult
                                new Consumer<TagUpdateResult>() {
                                    @Override
                                    public void accept(TagUpdateResult result) throws Exception {
                                        if (result.success) {
                                            if (viewModel.isDriverBehaviorEnabled(TransitDetailActivity.this)) {
                                                driveDetailsCard.bindPhoneCount(viewModel);
                                            }
                                            showEventMarkers(events);

                                            updateTitle();

                                            // Sets the result so that a caller that used
                                            // startForResult receives the intent built by the view
                                            // model.
                                            Intent intent = viewModel.buildResultIntent();
                                            setResult(RESULT_OK, intent);
                                        } else {
                                            Toast.makeText(TransitDetailActivity.this, R.string.plus_generic_error, Toast.LENGTH_SHORT).show();
                                        }
                                        // Runs after success and failure alike, so after an error
                                        // the spinner goes back to the view model's current mode.
                                        updateDriveTypeSelection();
                                    }
                                },
                                // onError
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        Toast.makeText(TransitDetailActivity.this, R.string.plus_generic_error, Toast.LENGTH_SHORT).show();
                                        updateDriveTypeSelection();
                                    }
                                }
                        )
        );
    }

    private void updateTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is the trip distance. It is recomputed after a tag change because the
            // formatter's last argument follows the driver mode.
            String title = UnitConverter.formatTripDistance(this, (float) viewModel.getDistance(), !viewModel.isHistoryBased(), !viewModel.isDriverMode());
            actionBar.setTitle(title);
            toolbar.setTitle(title);
        }
    }

    private void setupCards() {
        LayoutInflater inflater = getLayoutInflater();

        // Inflated with a null parent, so the card root's layout params are not applied before
        // addView.
        View v = inflater.inflate(R.layout.transit_details_time_card, null);
        timeCard = new TransitTimeCard(v);
        mainContentLayout.addView(v);

        // History-based trips get only the time card; live drives also get the drive-details card
        // and the crash card.
        if (!viewModel.isHistoryBased()) {
            setupDriveCard(inflater);
        }
        // Amount taken off the map's height: 180 for trips and 220 for drives, which also add the
        // drive card.
        int height = (viewModel.isHistoryBased() ? 180 : 220);
        setupMap(height);

        // Posted so that the scroll runs after the new cards are laid out, not against the old
        // content height.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    private void setupDriveCard(LayoutInflater inflater) {
        // The crash card is part of the main layout rather than inflated. It is hidden when the
        // premium flag is on, but it is still bound.
        View crash = findViewById(R.id.crash_detection_layout);
        if (viewModel.isPremiumDpLiteEnabled(this)) {
            crash.setVisibility(View.GONE);
        } else {
            crash.setVisibility(View.VISIBLE);
        }
        crashDetectionCard = new CrashDetectionCard(crash);
        crashDetectionCard.bind(this, viewModel);

        View v = inflater.inflate(R.layout.transit_details_drive_card, null);
        driveDetailsCard = new DriveDetailsCard(v);
        mainContentLayout.addView(v);
    }

    private void setupMap(int cardWeight) {
        mapFragment = (DriveDetailMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        if (mapFragment == null) {
            Toast.makeText(this, R.string.plus_generic_error, Toast.LENGTH_SHORT).show();
        } else {
            mapFragment.setTouchListener( // let the map keep its gestures inside the scroll view
                    new DriveDetailMapFragment.TouchListener() {
                        @Override
                        public void onMapTouched() {
                            // requestDisallowInterceptTouchEvent stops the scroll view from taking
                            // over the current gesture, so drags move the map until that gesture
                            // ends.
                            scrollView.requestDisallowInterceptTouchEvent(true);
                        }
                    }
            );

            View v = mapFragment.getView();
            if (v != null) {
                ViewGroup.LayoutParams params = v.getLayoutParams();
                // Map height is the full screen height minus cardWeight converted by dpToPx, so a
                // larger cardWeight leaves a shorter map.
                float hackSize = AndroidUtils.dpToPx(getResources(), cardWeight);
                params.height = ConnectivityUtils.getScreenHeight(this) - (int) hackSize;
                v.setLayoutParams(params);
            }
        }
    }

    private void onRouteLoaded(TransitDetailViewModel.TransitMapDetails route) {
        // Stored before getMapAsync because onMapReady draws from routeData.
        routeData = route;
        mapFragment.getMapAsync(this);

        // The time card is filled from the model's own fields here; a later timeline emission
        // overwrites it through bindSummary.
        timeCard.bindModel(viewModel);
        updateTitle();
        if (!viewModel.isHistoryBased() && driveDetailsCard != null) {
            driveDetailsCard.bindTopSpeed(viewModel);
            // Passing null events sets up the icons and their click listeners without touching the
            // counts, because countEvents skips null. The counts are filled when showEventMarkers
            // later passes the real list.
            driveDetailsCard.bindEvents(this, null, viewModel);
            updateDriveTypeSelection();
        }
    }

    /**
     * Replaces every event marker with markers for the given list, and sets click and info-window
     * handling to match whether driver-behaviour features are enabled. With no map yet it only
     * stores the list, and onMapReady draws it later.
     */
    private void showEventMarkers(List<TransitDetailViewModel.TransitEvent> events) {
        if (googleMap != null) {

            // Old markers are removed from both the map and the lookup, so repeated calls do not
            // stack duplicates.
            if (!markerEvents.isEmpty()) {
                for (Marker marker : markerEvents.keySet()) {
                    marker.remove();
                }
                markerEvents.clear();
            }

            boolean allowEvents = viewModel.isDriverBehaviorEnabled(this);
            LatLng eventPoint;
            int icon, title;
            for (TransitEvent event : events) {
                eventPoint = event.getLocation();
                if (eventPoint == null) continue;

                // Each event starts with no icon and the braking title. An icon left at 0 means no
                // marker is drawn for that event.
                icon = 0;
                title = R.string.aggressive_braking;
                // With the feature off, every located event becomes the same locked marker with no
                // title.
                if (!allowEvents) {
                    title = 0;
                    icon = R.drawable.drive_event_locked_marker;
                } else {
                    switch (event.getType()) {
                        case HARD_BRAKING:
                            icon = R.drawable.drive_event_brake_marker;
                            break;
                        case SPEEDING:
                            icon = R.drawable.drive_event_speed_marker;
                            break;
                        case RAPID_ACCELERATION:
                            icon = R.drawable.drive_event_accel_marker;
                            title = R.string.aggressive_acceleration;
                            break;
                        case DISTRACTED:
                            // Phone-use markers appear only in driver mode or when trip tagging is
                            // off. Otherwise icon stays 0 and the event is skipped, in line with
                            // the dash that bindPhoneCount shows.
                            if (viewModel.isDriverMode() || !viewModel.isDvbTripTagEnabled(this)) {
                                icon = R.drawable.drive_event_phone_marker;
                                title = R.string.phone_usage;
                            }
                            break;
                        // Any other type clears the title and keeps icon 0, so it is not drawn.
                        default:
                            title = 0;
                            break;
                    }
                }

                if (icon > 0) {
                    MarkerOptions marker = new MarkerOptions();
                    marker.position(eventPoint);
                    // Anchors the icon's centre on the event point.
                    marker.anchor(0.5f, 0.5f);
                    marker.icon(BitmapDescriptorFactory.fromBitmap(MiscUtils.drawableToBitmap(this, icon)));
                    if (title > 0) {
                        marker.title(getString(title));
                    }

                    Marker mapMarker = googleMap.addMarker(marker);
                    markerEvents.put(mapMarker, event);
                }
            }

            // Locked mode: returning true from the marker click consumes it, so no info window
            // opens and the upsell is shown instead.
            if (!allowEvents) {
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        TransitEvent event = markerEvents.get(marker);
                        if (event != null) {
                            viewModel.self.showDrivingUpsell(TransitDetailActivity.this);
                        }
                        return true;
                    }
                });
                googleMap.setOnInfoWindowClickListener(this);
            } else {
                // Clears any locked-mode handler left from an earlier call, so marker taps fall
                // back to opening the info window.
                googleMap.setOnMarkerClickListener(null);
                if (!markerEvents.isEmpty()) {
                    // getInfoWindow returning null makes the map use its default frame around
                    // getInfoContents. That method also reports each opened event to the view
                    // model before building its bubble.
                    googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                        @Override
                        public View getInfoWindow(Marker arg0) {
                            return null;
                        }

                        @Override
                        public View getInfoContents(Marker marker) {
                            TransitEvent event = markerEvents.get(marker);
                            if (event != null) {
                                viewModel.self.onTransitEventClicked(TransitDetailActivity.this, event);
                                switch (event.getType()) {
                                    case HARD_BRAKING:
                                        return hardBrakingBubble(event);
                                    case SPEEDING:
                                        return speedBubble(event);
                                    case RAPID_ACCELERATION:
                                        return rapidAccelBubble(event);
                                    case DISTRACTED:
                                        return phoneUsageBubble(event);
                                    default:
                                        break;
                                }
                            }
                            return null;
                        }
                    });
                    googleMap.setOnInfoWindowClickListener(this);
                }
            }
            // The counts on the drive card are refreshed from the same list.
            if (driveDetailsCard != null) {
                driveDetailsCard.bindEvents(this, events, viewModel);
            }
        }
        // Cached even when the map is not ready, so that onMapReady and later redraws can use it.
        this.events = events;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Forwards the type of the event behind the tapped window to the view model.
        TransitEvent event = markerEvents.get(marker);
        viewModel.self.onDriveEventClicked(this, event.getType());
    }

    private void setLoading(Boolean isLoading) {
        // Shows a non-cancelable progress dialog while loading. The isResumed check keeps the same
        // fragment from being shown twice when true arrives again.
        if (isLoading) {
            if (progressFragment == null) {
                progressFragment = ProgressFragment.newInstance(false);
            }
            if (!progressFragment.isResumed()) {
                progressFragment.show(getSupportFragmentManager(), null);
                progressFragment.setCancelable(false);
            }
        } else {
            if (progressFragment != null) {
                progressFragment.dismiss();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Draws the route with a width and colour taken from resources, then the start and end
        // markers.
        MapsInitializer.initialize(this);
        googleMap = map;
        // Route polyline
        routeData.getPolyline().width(getResources().getDimensionPixelSize(R.dimen.profilev2_in_transit_path_size));
        routeData.getPolyline().color(getResources().getColor(R.color.neutral_900_a0x91));
        routeData.getPolyline().visible(true);
        map.addPolyline(routeData.getPolyline());

        // Marker for the start point
        if (routeData.getStartPoint() != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.position(routeData.getStartPoint());
            // The start marker comes from a drawable converted to a bitmap; the end marker comes
            // from a decoded bitmap resource.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                    MiscUtils.drawableToBitmap(this, R.drawable.trip_start_marker)));
            map.addMarker(markerOptions);
        }

        // Marker for the end point
        if (routeData.getEndPoint() != null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.position(routeData.getEndPoint());

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.map_pin)));
            map.addMarker(markerOptions);
        }

        // Example on a 1080 by 1920 display: the box is 1080 - 270 = 810 px wide and 1920 - 1248 =
        // 672 px tall. The sized newLatLngBounds overload is used, which does not need the map
        // view to be laid out yet.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // fit the route into 75% of the width and 35% of the height of the display
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(routeData.getBounds(),
                width - (int) (width * 0.25), height - (int) (height * 0.65), 0));
        if (!viewModel.isHistoryBased()) {
            // Drives then move the camera 90 dp upward, so the route is drawn lower in the map
            // view.
            map.moveCamera(CameraUpdateFactory.scrollBy(0.0f, AndroidUtils.dpToPx(getResources(), 90.0f) * -1.0f));
        }
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setMapToolbarEnabled(false);

        // Draws events that arrived before the map was ready. A non-empty markerEvents means they
        // were already drawn.
        if (events != null && markerEvents.isEmpty()) {
            showEventMarkers(events);
        }
    }

    private View hardBrakingBubble(TransitEvent event) {
        return createBubble(event, R.string.hard_braking);
    }

    private View rapidAccelBubble(TransitEvent event) {
        return createBubble(event, R.string.rapid_accel);
    }

    private View phoneUsageBubble(TransitEvent event) {
        return createBubble(event, R.string.phone_usage);
    }

    private View speedBubble(TransitEvent event) {
        return createBubble(event, R.string.high_speed);
    }

    /**
     * Builds the info-window view from the type's title, the event time and a visible chevron.
     * Each call inflates a fresh view.
     */
    private View createBubble(TransitEvent event, int title) {
        View container = getLayoutInflater().inflate(R.layout.drive_event_map_bubble, null);
        TextView titleView = container.findViewById(R.id.drive_event_tv);
        titleView.setText(title);
        TextView dateView = container.findViewById(R.id.drive_event_date);
        dateView.setText(event.getTime());
        ImageView chevron = container.findViewById(R.id.info_chevron);
        chevron.setVisibility(View.VISIBLE);
        return container;
    }

    private void subscribeViewModel() {
        // Created here, so this method must run before anything adds to disposables.
        disposables = new CompositeDisposable();

        // Each stream is observed on the main thread because its handler touches views.
        Disposable viewDisposable = viewModel.observeLoading()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        // onResponse
                        new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean loading) throws Exception {
                                setLoading(loading);
                            }
                        },
                        // onError
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                L360Log.logError("TransitDetailActivity", "Loading subject error: " + e.getMessage());
                            }
                        }
                );
        disposables.add(viewDisposable);

        viewDisposable = viewModel.observeMapDetails()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        // onResponse
                        new Consumer<TransitDetailViewModel.TransitMapDetails>() {
                            @Override
                            public void accept(TransitDetailViewModel.TransitMapDetails routes) throws Exception {
                                onRouteLoaded(routes);
                            }
                        },
                        // onError
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                // A failed route load shows a toast and closes the screen.
                                Toast.makeText(TransitDetailActivity.this, R.string.transit_detail_error, Toast.LENGTH_SHORT).show();
                                finish();

                                String message = "error getting map details : " + e.getMessage();
                            }
                        }
                );
        disposables.add(viewDisposable);

        // Null lists are dropped, so showEventMarkers never receives one from this stream.
        viewDisposable = viewModel.observeEvents()
                .filter(new Predicate<List<TransitEvent>>() {
                    @Override
                    public boolean test(List<TransitEvent> t) throws Exception {
                        return (t != null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        // onResponse
                        new Consumer<List<TransitEvent>>() {
                            @Override
                            public void accept(List<TransitEvent> transitEvents) throws Exception {
                                showEventMarkers(transitEvents);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                String message = "error getting transit events : " + e.getMessage();
                            }
                        }
                );
        disposables.add(viewDisposable);

        // Only the completion of this stream has an effect: it triggers onLoadComplete. Its
        // disposable is added in onSubscribe.
        viewModel.observePurchases()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(Object s) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        onLoadComplete();
                    }

                });

        // History errors: an error shows a toast and closes the screen; completion fetches the
        // details again.
        viewModel.observeHistoryErrors()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(Object o) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(TransitDetailActivity.this, R.string.transit_detail_error, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onComplete() {
                        loadTransitDetails();
                    }
                });
        disposables.add(viewDisposable);

        // Each timeline replaces the time card's text with its own start and end values.
        viewDisposable = viewModel.observeTimeline()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TransitTimeline>() {
                    @Override
                    public void accept(TransitTimeline transitDetails) throws Exception {
                        timeCard.bindSummary(transitDetails);
                    }
                });
        disposables.add(viewDisposable);

        // Drive-card clicks exist only for drives, since the card is null for history trips.
        if (driveDetailsCard != null) {
            viewDisposable = driveDetailsCard.getEventClicks()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<DriveEventType>() {
                        @Override
                        public void accept(DriveEventType value) throws Exception {
                            onDriveEventClicked(value);
                        }
                    });
            disposables.add(viewDisposable);
        }
    }

    /**
     * Handles a tap on one of the drive card's event icons. The first tap on a type collects that
     * type's events sorted by getTime off the main thread and opens the first one. Tapping the
     * same type again steps to the next event. If there are no events at all, nothing happens. If
     * none is of the tapped type, the view model handles the tap.
     */
    private void onDriveEventClicked(final DriveEventType type) {
        if (events == null || events.isEmpty()) return;
        if (selectedEvents.isEmpty() || selectedEvents.get(0).getType() != type) {
            // Cleared at once, so a second tap before the sort finishes also starts a fresh
            // search.
            selectedEvents.clear();
            Observable.fromIterable(events)
                    .subscribeOn(Schedulers.computation())
                    .filter(new Predicate<TransitEvent>() {
                        @Override
                        public boolean test(TransitEvent event) throws Exception {
                            return (event.getType() == type);
                        }
                    })
                    .toSortedList(new Comparator<TransitEvent>() {
                        @Override
                        public int compare(TransitEvent o1, TransitEvent o2) {
                            return o1.getTime().compareTo(o2.getTime());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<List<TransitEvent>>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            disposables.add(disposable);
                        }

                        @Override
                        public void onSuccess(List<TransitEvent> result) {
                            selectedEvents = result;
                            selectedIndex = 0;
                            if (!result.isEmpty()) {
                                selectEvent(selectedIndex);
                            } else {
                                viewModel.self.onDriveEventClicked(TransitDetailActivity.this, type);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String message = e.getMessage();
                        }
                    });
        } else {
            // Wraps around: with 3 events of the type, repeated taps move the index 0, 1, 2, 0.
            selectedIndex = (selectedIndex + 1) % selectedEvents.size();
            selectEvent(selectedIndex);
        }
    }

    /**
     * Starts the fetch on the io scheduler. It subscribes with no handlers, so this screen sees
     * the outcome only through the streams set up in subscribeViewModel.
     */
    private void loadTransitDetails() {
        disposables.add(
                viewModel.fetchMapDetails(this, Life360Platform.getInterface(this))
                        .subscribeOn(Schedulers.io())
                        .subscribe()
        );
    }

    /**
     * Runs when the purchases stream completes. It redraws the markers and the crash card, whose
     * look depends on isCrashDetectionEnabled, and arms the return to the main map in finish.
     */
    private void onLoadComplete() {
        if (events != null) {
            showEventMarkers(events);
        }
        if (crashDetectionCard != null) {
            crashDetectionCard.bind(this, viewModel);
        }
        returnToMap = true;
    }

    /**
     * Opens the info window of the marker for selectedEvents[index] and pans to it. If that event
     * has no marker (no location, or a type that is not drawn), the first event's type goes to the
     * view model instead.
     */
    private void selectEvent(int index) {
        if (selectedEvents != null && !selectedEvents.isEmpty()) {
            Marker marker = findMarker(selectedEvents.get(index));
            if (marker != null) {
                marker.showInfoWindow();
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            } else {
                viewModel.self.onDriveEventClicked(this, selectedEvents.get(0).getType());
            }
        }
    }

    /**
     * Linear search of markerEvents for the marker whose event equals the given one. It returns
     * the first match, or null.
     */
    public Marker findMarker(TransitEvent event) {
        Marker result = null;
        TransitEvent mapEvent = null;
        for (Map.Entry<Marker, TransitEvent> entry : markerEvents.entrySet()) {
            mapEvent = entry.getValue();
            if (event.equals(mapEvent)) {
                result = entry.getKey();
                break;
            }
        }
        return result;
    }

    /**
     * Holds the four start and end text views of the time card, bound by ButterKnife from the
     * inflated card view.
     */
    static class TransitTimeCard {

        @BindView(R.id.start_time_tv)
        TextView startTimeText;

        @BindView(R.id.start_address_tv)
        TextView startAddresText;

        @BindView(R.id.end_time_tv)
        TextView endTimeText;

        @BindView(R.id.end_address_tv)
        TextView endAddresText;

        TransitTimeCard(View v) {
            ButterKnife.bind(this, v);
        }

        /**
         * Fills the card from the view model when the route loads.
         */
        void bindModel(TransitDetailViewModel viewModel) {
            startTimeText.setText(viewModel.getStartTime());
            startAddresText.setText(viewModel.getStartAddress());
            endTimeText.setText(viewModel.getEndTime());
            endAddresText.setText(viewModel.getEndAddress());
        }

        /**
         * Fills the card from a timeline emission. Whichever of the two bind methods runs last
         * decides the text shown.
         */
        public void bindSummary(TransitTimeline timeline) {
            startTimeText.setText(timeline.getStartTime());
            startAddresText.setText(timeline.getStartAddress());
            endTimeText.setText(timeline.getEndTime());
            endAddresText.setText(timeline.getEndAddress());
        }
    }

    /**
     * Drive-details card: the top speed plus a count and an icon for each of the four event types.
     * When the features are enabled, icon taps go out through eventClicks.
     */
    static class DriveDetailsCard {
        @BindView(R.id.top_speed_layout)
        LinearLayout topSpeedLayout;

        @BindView(R.id.top_speed_tv)
        TextView topSpeedText;

        @BindView(R.id.speed_metric_tv)
        TextView speedUnitText;

        @BindView(R.id.phone_events_tv)
        TextView phoneEventCountText;

        @BindView(R.id.phone_event_iv)
        ImageView phoneEventImageView;

        @BindView(R.id.speed_events_tv)
        TextView speedEventCountText;


        @BindView(R.id.speed_event_iv)
        ImageView speedEventImageView;

        @BindView(R.id.brake_events_tv)
        TextView brakeEventCountText;

        @BindView(R.id.brake_event_iv)
        ImageView brakeEventImageView;

        @BindView(R.id.accel_events_tv)
        TextView accelEventCountText;

        @BindView(R.id.accel_event_iv)
        ImageView accelEventImageView;

        /**
         * Emits the type of a tapped event icon; the activity subscribes to it in
         * subscribeViewModel.
         */
        private PublishSubject<DriveEventType> eventClicks = PublishSubject.create();

        /**
         * Kept between calls so that bindPhoneCount can re-render after a tag change without
         * recounting.
         */
        private int phoneEventCount;

        DriveDetailsCard(View v) {
            ButterKnife.bind(this, v);
        }

        void bindTopSpeed(TransitDetailViewModel viewModel) {
            // A top speed of 0 or less shows the no-speed text instead of a formatted value.
            topSpeedText.setText(viewModel.getTopSpeed() > 0 ?
                    UnitConverter.formatSpeed(topSpeedText.getContext(), viewModel.getTopSpeed()) :
                    topSpeedText.getContext().getText(R.string.no_top_speed));
            speedUnitText.setText(UnitConverter.speedUnitLabel(speedUnitText.getContext()));

            // Only a missing top speed makes the row tappable; a tap opens a dialog about it.
            if (viewModel.getTopSpeed() <= 0) {
                topSpeedLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onTopSpeedClick(view);
                    }
                });
            }
        }

        private void onTopSpeedClick(View view) {
            showMissingSpeedDialog();
        }

        void bindEvents(final NewBaseFragmentActivity activity, List<TransitEvent> events, final TransitDetailViewModel viewModel) {
            // Enabled: coloured icons whose taps emit their type into eventClicks. Disabled: lock
            // icons whose taps go straight to the view model. Each icon's tag carries its type, so
            // one listener serves all four.
            if (viewModel.isDriverBehaviorEnabled(phoneEventCountText.getContext())) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DriveEventType type = (DriveEventType) v.getTag();
                        eventClicks.onNext(type);
                    }
                };
                phoneEventImageView.setImageResource(R.drawable.phone_event_circle);
                phoneEventImageView.setTag(DriveEventType.DISTRACTED);
                phoneEventImageView.setOnClickListener(listener);

                speedEventImageView.setImageResource(R.drawable.speed_event_circle);
                speedEventImageView.setTag(DriveEventType.SPEEDING);
                speedEventImageView.setOnClickListener(listener);

                brakeEventImageView.setImageResource(R.drawable.brake_event_circle);
                brakeEventImageView.setTag(DriveEventType.HARD_BRAKING);
                brakeEventImageView.setOnClickListener(listener);

                accelEventImageView.setImageResource(R.drawable.accel_event_circle);
                accelEventImageView.setTag(DriveEventType.RAPID_ACCELERATION);
                accelEventImageView.setOnClickListener(listener);

                countEvents(viewModel, events);
            } else {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DriveEventType type = (DriveEventType) v.getTag();
                        viewModel.self.onDriveEventClicked(activity, type);
                    }
                };
                phoneEventImageView.setImageResource(R.drawable.ic_event_locked);
                phoneEventImageView.setTag(DriveEventType.DISTRACTED);
                phoneEventImageView.setOnClickListener(listener);

                speedEventImageView.setImageResource(R.drawable.ic_event_locked);
                speedEventImageView.setTag(DriveEventType.SPEEDING);
                speedEventImageView.setOnClickListener(listener);

                brakeEventImageView.setImageResource(R.drawable.ic_event_locked);
                brakeEventImageView.setTag(DriveEventType.HARD_BRAKING);
                brakeEventImageView.setOnClickListener(listener);

                accelEventImageView.setImageResource(R.drawable.ic_event_locked);
                accelEventImageView.setTag(DriveEventType.RAPID_ACCELERATION);
                accelEventImageView.setOnClickListener(listener);
            }
        }

        private void countEvents(TransitDetailViewModel viewModel, List<TransitEvent> events) {
            // A null list leaves every count untouched; an empty list shows zeros.
            if (events != null) {
                phoneEventCount = 0;
                int brake = 0, speed = 0, accel = 0;
                for (TransitEvent event : events) {
                    switch (event.getType()) {
                        case HARD_BRAKING:
                            brake++;
                            break;
                        case SPEEDING:
                            speed++;
                            break;
                        case RAPID_ACCELERATION:
                            accel++;
                            break;
                        case DISTRACTED:
                            phoneEventCount++;
                            break;
                        default:
                            break;
                    }
                }
                bindPhoneCount(viewModel);
                // Locale.US keeps the digits ASCII whatever the device locale is.
                brakeEventCountText.setText(String.format(Locale.US, "%d", brake));
                speedEventCountText.setText(String.format(Locale.US, "%d", speed));
                accelEventCountText.setText(String.format(Locale.US, "%d", accel));
            }
        }

        public void bindPhoneCount(TransitDetailViewModel viewModel) {
            // With trip tagging on and not in driver mode, the phone count is shown as a dash, the
            // same case in which phone markers are not drawn.
            if (viewModel.isDvbTripTagEnabled(speedEventImageView.getContext()) && !viewModel.isDriverMode()) {
                phoneEventCountText.setText("-");
            } else {
                phoneEventCountText.setText(String.format(Locale.US, "%d", phoneEventCount));
            }
        }

        public PublishSubject<DriveEventType> getEventClicks() {
            return eventClicks;
        }

        /**
         * Information dialog only; its OK button just dismisses it.
         */
        private void showMissingSpeedDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(speedUnitText.getContext());
            builder.setTitle(R.string.drive_missing_top_speed).setMessage(R.string.drive_missing_top_speed_body)
                    .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            onDialogOk(dialog, id);
                        }
                    });
            builder.show();
        }

        private static void onDialogOk(DialogInterface dialog, int id) {
            dialog.dismiss();
        }
    }

    /**
     * Crash-detection card with two looks chosen by isCrashDetectionEnabled. Each bind call sets
     * every view again, so the card can be rebound when the state changes.
     */
    static class CrashDetectionCard {
        @BindView(R.id.crash_detection_tv)
        TextView enabledText;

        @BindView(R.id.crash_detection_iv)
        ImageView carIcon;

        @BindView(R.id.arrow_iv)
        ImageView arrowIcon;

        @BindView(R.id.info_imageView)
        ImageView infoImageView;

        /**
         * Root of the card, kept for its background colour and the whole-card click.
         */
        View cardView;

        CrashDetectionCard(View v) {
            ButterKnife.bind(this, v);
            this.cardView = v;
        }

        void bind(final NewBaseFragmentActivity activity, final TransitDetailViewModel viewModel) {
            Context context = enabledText.getContext();
            // Enabled: the info icon opens the limitation screen, and the card itself is not
            // clickable.
            if (viewModel.isCrashDetectionEnabled(context)) {
                carIcon.setImageResource(R.drawable.ic_driver_protect_shield);
                arrowIcon.setVisibility(View.GONE);
                infoImageView.setVisibility(View.VISIBLE);

                infoImageView.setOnClickListener(v -> onInfoClick(context, v));

                cardView.setBackgroundColor(ConnectivityUtils.getColor(context, R.color.neutral_000));
                enabledText.setText(R.string.crash_detection_enabled);
                enabledText.setTextColor(ConnectivityUtils.getColor(context, R.color.neutral_600));

                // Removes any listener left from an earlier bind made while the feature was off.
                cardView.setOnClickListener(null);
            } else {
                carIcon.setImageResource(R.drawable.ic_dp_sheild_small_white);
                arrowIcon.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the info icon's space in the layout, unlike the GONE used for
                // the arrow in the enabled branch.
                infoImageView.setVisibility(View.INVISIBLE);
                arrowIcon.setImageResource(R.drawable.arrow_right_icon);

                cardView.setBackgroundColor(ConnectivityUtils.getColor(context, R.color.primary_main_grape_500));
                enabledText.setText(R.string.enable_crash_detection_amp_response);
                enabledText.setTextColor(ConnectivityUtils.getColor(context, R.color.neutral_000));

                // Disabled: tapping anywhere on the card shows the crash-detection upsell.
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewModel.self.showCrashDetectionUpsell(activity);
                    }
                });
            }
        }

        /**
         * Opens the limitation screen using the context of the card's views.
         */
        private static void onInfoClick(final Context context, View v) {
            context.startActivity(CrashDetectionLimitationActivity.createIntent(context));
        }

    }


}
