/*
 * Shows one past drive or transit trip as a card: a map of the route with start and end markers,
 * plus a column of rows for summary, arrival, top speed, departure and crash detection. It gets
 * its data in one of two ways: callers pass the history records as extras and the card is built at
 * once, or a notification intent passes only member, circle and trip ids and the records are
 * loaded first. For drives, setupMap starts DriveDetailsLoader, which fetches the drive's events
 * and waypoints, inserts event or alert rows and then asks for the map. Rows record their
 * positions in eventsInsertIndex and crashDetectionRowIndex, and the purchase listeners use those
 * positions to swap upsell rows for full rows after a premium purchase.
 */
package com.miritec.android.map.profile_v2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import androidx.appcompat.app.ActionBar;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.DrivesFromHistory;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.PremiumStatus;
import com.miritec.android.core.network.GoogleApiHelper;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.driver_behavior.DriverBehavior;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.android.history.HistoryRecord;
import com.miritec.android.map.MapIntents;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.premium.ui.PremiumUpsellHookDialog;
import com.miritec.android.premium.ui.PremiumUpsellHookDialogV2;
import com.miritec.android.premium.ui.PremiumUpsellHookFullScreenDialog;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.Analytics;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.Logger;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.utils360.units.UnitConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import retrofit2.Response;

/**
 * The activity is its own OnMapReadyCallback, so onMapReady runs both for trips (straight from
 * setupMap) and for drives (once the loader has waypoints).
 */
public class DriveDetailedActivity extends NewBaseFragmentActivity implements OnMapReadyCallback {
    private static final String EXTRA_CIRCLE_ID = "EXTRA_CIRCLE_ID";
    private static final String EXTRA_DISTANCE = "EXTRA_DISTANCE";
    private static final String EXTRA_DRIVING_SCORE = "EXTRA_DRIVING_SCORE";
    private static final String EXTRA_END_TIME = "EXTRA_END_TIME";
    private static final String EXTRA_HISTORY_RECORD_LIST = "EXTRA_HISTORY_RECORD_LIST";
    private static final String EXTRA_IS_TRIP = "EXTRA_IS_TRIP";
    private static final String EXTRA_MEMBER_ID = "EXTRA_MEMBER_ID";
    private static final String EXTRA_START_TIME = "EXTRA_START_TIME";
    private static final String EXTRA_TOP_SPEED = "EXTRA_TOP_SPEED";
    private static final String EXTRA_TRIP_ID = "EXTRA_TRIP_ID";
    private static final String TAG = "DriveDetailedActivity";
    private String circleId;
    /**
     * Child index of the crash detection row in mContentLayout, or -1 when no disabled row was
     * added; addCrashDetectionOnRow inserts at this index when it is 0 or more.
     */
    private int crashDetectionRowIndex;
    private double distance;
    private int drivingScore;
    private long endTime;
    /**
     * Child index where event rows or the unread alerts row are inserted, just after the top speed
     * row for drives. It stays 0 until a row sets it, and addUnreadAlertsRow treats 0 as not set.
     */
    private int eventsInsertIndex;
    private GoogleMap googleMap;
    private boolean isTrip;
    private LinearLayout mContentLayout;
    private DriveDetailMapFragment mMapFragment;
    private View mProgressView;
    private ScrollView mScrollView;
    private String memberId;
    private long startTime;
    private double topSpeed;
    private String tripId;
    private DrivesFromHistory.Drive drive = null;
    /**
     * Lets a tapped event row find its map marker and open its info window; addEventMarkers
     * rebuilds it on every call.
     */
    private Map<DrivesFromHistory.Drive.Event, Marker> markersByEvent = new HashMap();
    private List<DrivesFromHistory.Drive.Event> events = null;
    /**
     * Set only after a purchase, so that finish() opens the main map instead of just closing this
     * screen.
     */
    private boolean returnToMapOnFinish = false;
    private List<HistoryRecord> historyRecords = null;
    private List<DriverBehavior.Location> waypoints = null;
    /**
     * Goes down by one after each load that does not contain the trip, and is passed to
     * ProfileHistoryLoader2 on the next load.
     */
    private int retryCount = 0;
    /**
     * Only these three event types survive removeUnnotableEvents; every other type is dropped
     * before rows or markers are made.
     */
    private static Set<DriverBehavior.EventType> notableEventTypes = new HashSet();

    static {
        notableEventTypes.add(DriverBehavior.EventType.HARD_BRAKING);
        notableEventTypes.add(DriverBehavior.EventType.RAPID_ACCELERATION);
        notableEventTypes.add(DriverBehavior.EventType.DISTRACTED);
    }

    /**
     * Listens for the result of the small upsell dialog; a completed purchase rebuilds the parts
     * of the card that were locked.
     */
    private class UpsellDialogV2Listener implements PremiumInAppBillingManager.IABListener {
        private PremiumUpsellHookDialogV2 dialog;

        public UpsellDialogV2Listener(PremiumUpsellHookDialogV2 dialog) {
            this.dialog = dialog;
        }

        @Override
        public void premiumStatusUpdated(PremiumStatus result) {
        }

        @Override
        public void purchaseCancelled() {
        }

        @Override
        public void purchaseCompleted() {
            // The rows are rebuilt even after the dialog is dismissed, because the content layout
            // belongs to the activity and not to the dialog.
            this.dialog.dismiss();
            if (DriveDetailedActivity.this.events != null && !DriveDetailedActivity.this.events.isEmpty()) {
                // When there are events, the view at eventsInsertIndex is the unread alerts row
                // that addUnreadAlertsRow placed there; it is removed and the full event rows go
                // in at the same place.
                DriveDetailedActivity.this.mContentLayout.removeViewAt(DriveDetailedActivity.this.eventsInsertIndex);
                DriveDetailedActivity.this.addEventRows(DriveDetailedActivity.this.events);
            }
            // The crash detection row comes before eventsInsertIndex, so the event row edits above
            // do not shift it; removing it and inserting the enabled row at the same index keeps
            // the layout order. If no disabled row was ever added, this index is still -1.
            DriveDetailedActivity.this.mContentLayout.removeViewAt(DriveDetailedActivity.this.crashDetectionRowIndex);
            DriveDetailedActivity.this.addCrashDetectionOnRow();
            // Redraws the markers with driver behavior treated as enabled, so the dots get colors,
            // titles and info windows; googleMap is null until onMapReady has run, and
            // addEventMarkers then only clears old markers.
            DriveDetailedActivity.this.addEventMarkers(DriveDetailedActivity.this.googleMap, true);
            DriveDetailedActivity.this.returnToMapOnFinish = true;
        }
    }

    /**
     * Same purchase handling as UpsellDialogV2Listener, for the full screen dialog variant.
     */
    private class FullScreenUpsellListener implements PremiumInAppBillingManager.IABListener {
        private PremiumUpsellHookFullScreenDialog fullScreenDialog;

        public FullScreenUpsellListener(PremiumUpsellHookFullScreenDialog fullScreenDialog) {
            this.fullScreenDialog = fullScreenDialog;
        }

        @Override
        public void premiumStatusUpdated(PremiumStatus result) {
        }

        @Override
        public void purchaseCancelled() {
        }

        @Override
        public void purchaseCompleted() {
            this.fullScreenDialog.dismiss();
            if (DriveDetailedActivity.this.events != null && !DriveDetailedActivity.this.events.isEmpty()) {
                DriveDetailedActivity.this.mContentLayout.removeViewAt(DriveDetailedActivity.this.eventsInsertIndex);
                DriveDetailedActivity.this.addEventRows(DriveDetailedActivity.this.events);
            }
            DriveDetailedActivity.this.mContentLayout.removeViewAt(DriveDetailedActivity.this.crashDetectionRowIndex);
            DriveDetailedActivity.this.addCrashDetectionOnRow();
            DriveDetailedActivity.this.addEventMarkers(DriveDetailedActivity.this.googleMap, true);
            DriveDetailedActivity.this.returnToMapOnFinish = true;
        }
    }

    /**
     * Opens the drive card with every value already known, so onCreate builds the card straight
     * away without a network load of records.
     */
    public static void startDriveDetails(Context ctx, ArrayList<HistoryRecord> historyRecords, long startTime, long endTime, int score, double topSpeed, String memberId, String circleId, String tripId, double distance) {
        Analytics.trackEvent("profile_detail_page", "type", "drive");
        Intent intent = new Intent(ctx, DriveDetailedActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_HISTORY_RECORD_LIST, historyRecords);
        intent.putExtra(EXTRA_START_TIME, startTime);
        intent.putExtra(EXTRA_END_TIME, endTime);
        intent.putExtra(EXTRA_DRIVING_SCORE, score);
        intent.putExtra(EXTRA_TOP_SPEED, topSpeed);
        intent.putExtra(EXTRA_MEMBER_ID, memberId);
        intent.putExtra(EXTRA_CIRCLE_ID, circleId);
        intent.putExtra(EXTRA_TRIP_ID, tripId);
        intent.putExtra(EXTRA_DISTANCE, distance);
        ctx.startActivity(intent);
    }

    /**
     * Opens the trip card; no score, speed, ids or distance are passed, so those stay at their
     * defaults in onCreate and the distance is computed from the records.
     */
    public static void startTripDetails(Context ctx, ArrayList<HistoryRecord> historyRecords, long startTime, long endTime) {
        Analytics.trackEvent("profile_detail_page", "type", "trip");
        Intent intent = new Intent(ctx, DriveDetailedActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_HISTORY_RECORD_LIST, historyRecords);
        intent.putExtra(EXTRA_START_TIME, startTime);
        intent.putExtra(EXTRA_END_TIME, endTime);
        intent.putExtra(EXTRA_IS_TRIP, true);
        ctx.startActivity(intent);
    }

    /**
     * Intent for a notification: only ids are given, so onCreate finds no history records and
     * loads them by trip id.
     */
    public static PendingIntent createDetailsPendingIntent(Context ctx, String memberId, String circleId, String tripId) {
        Intent intent = new Intent(ctx, DriveDetailedActivity.class);
        intent.putExtra(EXTRA_MEMBER_ID, memberId);
        intent.putExtra(EXTRA_CIRCLE_ID, circleId);
        intent.putExtra(EXTRA_TRIP_ID, tripId);
        Intent parentIntent = MapIntents.createMemberIntent(ctx, memberId, circleId);
        // Pressing back from this screen goes to the member's map screen. Request code 0 with
        // FLAG_UPDATE_CURRENT means a later call replaces the extras of an earlier PendingIntent
        // for this activity that is still pending, since extras do not count when Android matches
        // PendingIntents.
        return TaskStackBuilder.create(ctx).addNextIntentWithParentStack(parentIntent).addNextIntent(intent).getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 marks that no disabled crash row exists yet, so addCrashDetectionOnRow appends at the
        // end instead of inserting.
        this.crashDetectionRowIndex = -1;
        this.waypoints = null;
        this.mContentLayout = (LinearLayout) findViewById(R.id.main_content_layout);
        this.mScrollView = (ScrollView) findViewById(R.id.scrollView);
        this.mProgressView = findViewById(R.id.progress_view);
        Intent intent = getIntent();
        this.historyRecords = intent.getParcelableArrayListExtra(EXTRA_HISTORY_RECORD_LIST);
        // Defaults of -1 (and 0 for distance) mean not given; addTopSpeedRow and addSummaryRow
        // test for values of 0 or less.
        this.startTime = intent.getLongExtra(EXTRA_START_TIME, -1L);
        this.endTime = intent.getLongExtra(EXTRA_END_TIME, -1L);
        this.drivingScore = intent.getIntExtra(EXTRA_DRIVING_SCORE, -1);
        this.topSpeed = intent.getDoubleExtra(EXTRA_TOP_SPEED, -1.0d);
        this.memberId = intent.getStringExtra(EXTRA_MEMBER_ID);
        this.circleId = intent.getStringExtra(EXTRA_CIRCLE_ID);
        this.tripId = intent.getStringExtra(EXTRA_TRIP_ID);
        this.distance = intent.getDoubleExtra(EXTRA_DISTANCE, 0.0d);
        this.isTrip = intent.getBooleanExtra(EXTRA_IS_TRIP, false);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(this.isTrip ? R.string.transit_details : R.string.drive_details);
        }
        Logger.log(TAG, "startTime = " + this.startTime + ", endTime = " + this.endTime + ", score = " + this.drivingScore + ", topSpeed = " + this.topSpeed);
        // Opened from a notification there are no records yet, so they are loaded first
        if (this.historyRecords != null) {
            buildCard();
        } else {
            loadDriveFromHistory();
        }
    }

    @Override
    public int getLayout() {
        return R.layout.drive_detailed_card;
    }

    /**
     * Needs historyRecords to be non-null and non-empty, since the completed and started rows read
     * its first and last entries.
     */
    private void buildCard() {
        if (this.isTrip) {
            buildTripCard();
        } else {
            buildDriveCard();
        }
    }

    /**
     * Trip card: no crash row, no top speed row and no event loading; the map is drawn at once.
     */
    private void buildTripCard() {
        setupMap();
        addSummaryRow();
        addTripCompletedRow();
        addTripStartedRow();
    }

    /**
     * Rows are appended in this order, which fixes eventsInsertIndex and crashDetectionRowIndex.
     * For example, with the disabled crash row they sit at child offsets crash, summary,
     * completed, top speed, started, so event rows land between top speed and started. The loader
     * started in setupMap can only post its result to the main thread after this method returns,
     * so those indexes are set before event rows are inserted.
     */
    private void buildDriveCard() {
        setupMap();
        // With the driver behavior SKU the row reads enabled; with only driverProtect it reads
        // disabled and opens an upsell when tapped; with neither, no crash row is added.
        if (Features.isEnabled(this, "skuDriverBehavior", this.circleId)) {
            addCrashDetectionOnRow();
        } else if (Features.isEnabled(this, "driverProtect", this.circleId)) {
            addCrashDetectionOffRow();
        }
        addSummaryRow();
        addTripCompletedRow();
        addTopSpeedRow();
        addTripStartedRow();
    }

    /**
     * Summary row with distance and time range; for trips it swaps in the moving icon.
     */
    private void addSummaryRow() {
        View v = getLayoutInflater().inflate(R.layout.drive_detailed_card_summary_row, (ViewGroup) null);
        TextView tvDistance = (TextView) v.findViewById(R.id.distance_tv);
        TextView tvTime = (TextView) v.findViewById(R.id.event_time_tv);
        if (this.isTrip) {
            ImageView iv = (ImageView) v.findViewById(R.id.icon_iv);
            iv.setImageResource(R.drawable.profile2_gray_oval_moving_icon);
        }
        // When distance is 0 or less, which is the default for trips and for drives with no
        // distance, the value comes from HistoryRecord.computeDistance over the records; otherwise
        // it goes through HistoryRecord.computeScore with the distance and startTime. The third
        // argument is true for drives and false for trips.
        tvDistance.setText(UnitConverter.formatTripDistance(this, this.distance <= 0.0d ? HistoryRecord.computeDistance(this.historyRecords) : HistoryRecord.computeScore(this.historyRecords, this.distance, this.startTime), this.isTrip ? false : true, false));
        tvTime.setText(TimeFormatter.formatTimeRangeWithDuration(this, this.startTime, this.endTime));
        this.mContentLayout.addView(v);
    }

    /**
     * Shows the top speed when one is known (greater than 0) and a fixed text otherwise, and sets
     * where event rows go.
     */
    private void addTopSpeedRow() {
        View v = getLayoutInflater().inflate(R.layout.drive_detailed_card_top_speed_row, (ViewGroup) null);
        TextView tvTime = (TextView) v.findViewById(R.id.top_speed_tv);
        if (this.topSpeed > 0.0d) {
            String speed = UnitConverter.formatSpeed(this, this.topSpeed);
            tvTime.setText(String.format(Locale.getDefault(), getString(R.string.top_speed_s), speed));
        } else {
            tvTime.setText(R.string.top_speed_unavailable);
        }
        this.mContentLayout.addView(v);
        // Event rows go directly below this row; for drives this overrides any value set by
        // addTripCompletedRow, since this row is added later.
        this.eventsInsertIndex = this.mContentLayout.indexOfChild(v) + 1;
    }

    /**
     * Disabled crash detection row for circles with driverProtect but no driver behavior SKU;
     * tapping it offers the premium upgrade.
     */
    private void addCrashDetectionOffRow() {
        View v = getLayoutInflater().inflate(R.layout.drive_detailed_card_crash_detection_row, (ViewGroup) null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                boolean hasSku = DriveDetailedActivity.this.hasDriverBehaviorSku();
                // When the driverHooksVariant value is 3 the full screen dialog is shown and the
                // method returns; any other value shows the smaller V2 dialog. In both, the show
                // and click labels depend on whether the active circle already has a SKU.
                if (Features.get(DriveDetailedActivity.this, "driverHooksVariant") == 3) {
                    PremiumUpsellHookFullScreenDialog fullScreenDialog = PremiumUpsellHookFullScreenDialog.newInstance(hasSku ? "crashdetection-drivedetail-upgrade-show" : "crashdetection-drivedetail-premium-show", hasSku ? "crashdetection-drivedetail-upgrade-click" : "crashdetection-drivedetail-premium-click", "crashdetection-drivedetail-premium-trial");
                    fullScreenDialog.setCustomIABListener(DriveDetailedActivity.this.new FullScreenUpsellListener(fullScreenDialog));
                    fullScreenDialog.show(DriveDetailedActivity.this);
                    return;
                }
                PremiumUpsellHookDialogV2 dialog = PremiumUpsellHookDialogV2.newInstance(PremiumUpsellHookDialog.PremiumPromoType.CRASH_DETECTION, hasSku ? "crashdetection-drivedetail-upgrade-show" : "crashdetection-drivedetail-premium-show", hasSku ? "crashdetection-drivedetail-upgrade-click" : "crashdetection-drivedetail-premium-click", "crashdetection-drivedetail-premium-trial");
                dialog.setCustomIABListener(DriveDetailedActivity.this.new UpsellDialogV2Listener(dialog));
                dialog.show(DriveDetailedActivity.this);
            }
        });
        ((ImageView) v.findViewById(R.id.crash_detection_icon)).setImageResource(R.drawable.ic_crash_detection_disabled);
        ((TextView) v.findViewById(R.id.crash_detection_enabled_tv)).setText(R.string.disabled);
        ((TextView) v.findViewById(R.id.crash_detection_enabled_tv)).setTextColor(getResources().getColor(R.color.grape_primary));
        this.mContentLayout.addView(v);
        // Saved so that a purchase listener can remove this row and insert the enabled row at the
        // same place.
        this.crashDetectionRowIndex = this.mContentLayout.indexOfChild(v);
    }

    /**
     * Enabled crash detection row. It is used both when the card is first built and after a
     * purchase, when it replaces the disabled row.
     */
    private void addCrashDetectionOnRow() {
        View v = getLayoutInflater().inflate(R.layout.drive_detailed_card_crash_detection_row, (ViewGroup) null);
        ((ImageView) v.findViewById(R.id.crash_detection_icon)).setImageResource(R.drawable.ic_crash_detection_on);
        ((TextView) v.findViewById(R.id.crash_detection_enabled_tv)).setText(R.string.enabled);
        ((TextView) v.findViewById(R.id.crash_detection_enabled_tv)).setTextColor(getResources().getColor(R.color.good_drive_color));
        // Not clickable, so the enabled row does not react to taps the way the disabled row does.
        v.setClickable(false);
        // Replaces the disabled row at its position after a purchase
        if (this.crashDetectionRowIndex >= 0) {
            this.mContentLayout.addView(v, this.crashDetectionRowIndex);
        } else {
            this.mContentLayout.addView(v);
        }
    }

    /**
     * Arrival row, shown as "arrived near <place> at <time>" with the end time.
     */
    private void addTripCompletedRow() {
        View v = getLayoutInflater().inflate(R.layout.drive_detailed_card_trip_completed_row, (ViewGroup) null);
        // The first record is the most recent one, i.e. the arrival
        HistoryRecord newerHistoryRecord = this.historyRecords.get(0);
        // The record's name is used when it is set, and its address otherwise.
        String formattedAddress = TextUtils.isEmpty(newerHistoryRecord.name) ? newerHistoryRecord.getAddress() : newerHistoryRecord.name;
        String timeStr = formatTime(this.endTime);
        ((TextView) v.findViewById(R.id.address_tv)).setText(String.format("%s %s", getString(R.string.arrived, getString(R.string.near, formattedAddress)), String.format(getString(R.string.at_place_name).toLowerCase(), timeStr)));
        this.mContentLayout.addView(v);
        // Sets the insert point only when there is no top speed; for drives addTopSpeedRow, which
        // runs later, sets it again anyway.
        if (this.topSpeed <= 0.0d) {
            this.eventsInsertIndex = this.mContentLayout.indexOfChild(v) + 1;
        }
    }

    /**
     * Departure row; it reads the last record, which in this list order is the oldest one, and
     * uses startTime.
     */
    private void addTripStartedRow() {
        View v = getLayoutInflater().inflate(R.layout.drive_detailed_trip_started_row, (ViewGroup) null);
        HistoryRecord newerHistoryRecord = this.historyRecords.get(this.historyRecords.size() - 1);
        String formattedAddress = TextUtils.isEmpty(newerHistoryRecord.name) ? newerHistoryRecord.getAddress() : newerHistoryRecord.name;
        String timeStr = formatTime(this.startTime);
        ((TextView) v.findViewById(R.id.address_tv)).setText(String.format("%s %s", getString(R.string.left_x, getString(R.string.near, formattedAddress)), String.format(getString(R.string.at_place_name).toLowerCase(), timeStr)));
        this.mContentLayout.addView(v);
    }

    /**
     * Finds the map fragment, sizes it and starts drawing. If the fragment is missing, an error
     * toast is shown and neither the map nor the drive loader starts.
     */
    private void setupMap() {
        this.mMapFragment = (DriveDetailMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        if (this.mMapFragment == null) {
            Toast.makeText(this, R.string.plus_generic_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Keeps the scroll view from stealing touches while the map is dragged
        this.mMapFragment.setTouchListener(new DriveDetailMapFragment.TouchListener() {
            @Override
            public void onMapTouched() {
                DriveDetailedActivity.this.mScrollView.requestDisallowInterceptTouchEvent(true);
            }
        });
        View mapView = this.mMapFragment.getView();
        if (mapView != null) {
            ViewGroup.LayoutParams params = mapView.getLayoutParams();
            float bottomMargin = AndroidUtils.dpToPx(getResources(), 250.0f);
            // The map height is the screen height in pixels minus 250 dp converted to pixels. For
            // example, on a 1920 px screen where 250 dp comes to 750 px, the map is 1170 px tall.
            params.height = getMapHeightBase() - ((int) bottomMargin);
            mapView.setLayoutParams(params);
        }
        // Trips draw from the records right away; drives first fetch details so that waypoints and
        // events can be drawn, and the loader asks for the map only when waypoints come back.
        if (this.isTrip) {
            this.mMapFragment.getMapAsync(this);
        } else {
            new DriveDetailsLoader().execute(new Void[0]);
        }
    }

    /**
     * Full display height in pixels, taken from the default display size.
     */
    private int getMapHeightBase() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * Needs an active circle. A non-empty SKU id switches the upsell analytics labels from
     * "premium" to "upgrade".
     */
    private boolean hasDriverBehaviorSku() {
        return !TextUtils.isEmpty(CirclesManager.getInstance(this).getActiveCircle().getSkuId());
    }

    /**
     * Formats in the device's default time zone and locale with a 12-hour pattern; for example
     * 14:05 becomes "2:05 PM".
     */
    private String formatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        return sdf.format(new Date(time));
    }

    /**
     * Shows the progress view and loads the member's history; each call starts a new loader with
     * the current retryCount.
     */
    private void loadDriveFromHistory() {
        this.mProgressView.setVisibility(View.VISIBLE);
        new ProfileHistoryLoader2(this, this.circleId, this.memberId, this.retryCount, 1, new ProfileHistoryLoader2.ProfileLoadListener() {
            @Override
            public void onRecordsLoaded(String memberId, String circleId, int days, List<ProfileRecord> historyList, boolean noResults) {
                if (noResults) {
                    DriveDetailedActivity.this.finish();
                } else {
                    DriveDetailedActivity.this.historyRecords = new ArrayList();
                    // Keeps the records whose trip id matches this.tripId, and takes the times and
                    // drive stats from the profile record that holds them.
                    for (ProfileRecord history : historyList) {
                        if (history.getRecords() != null) {
                            for (HistoryRecord record : history.getRecords()) {
                                // TextUtils.equals treats two nulls as equal, so a null tripId
                                // matches records with no trip id.
                                if (TextUtils.equals(record.getTripId(), DriveDetailedActivity.this.tripId)) {
                                    DriveDetailedActivity.this.historyRecords.add(record);
                                    DriveDetailedActivity.this.startTime = history.getEndTime();
                                    DriveDetailedActivity.this.endTime = history.getTimestamp();
                                    DrivesFromHistory.Drive drive = history.getDrive();
                                    if (drive != null) {
                                        DriveDetailedActivity.this.drivingScore = drive.score;
                                        DriveDetailedActivity.this.topSpeed = drive.topSpeed;
                                        DriveDetailedActivity.this.distance = drive.distance;
                                    }
                                    // Stops after the first match inside one profile record, but
                                    // the outer loop goes on, so matches in later profile records
                                    // add more records and overwrite the times and stats.
                                    break;
                                }
                            }
                        }
                    }
                    // An empty list means none of the loaded records had this trip id.
                    if (DriveDetailedActivity.this.historyRecords.isEmpty()) {
                        // Trip not found yet: retry up to three more times before giving up
                        // Worked numbers: retryCount starts at 0, and each empty result lowers it
                        // by one. Empty results at -1, -2 and -3 each load again, so there are
                        // four loads in all. The fourth empty result takes it to -4, which
                        // finishes the activity.
                        int newRetryCount = DriveDetailedActivity.this.retryCount - 1;
                        DriveDetailedActivity.this.retryCount = newRetryCount;
                        if (newRetryCount >= -3) {
                            DriveDetailedActivity.this.loadDriveFromHistory();
                        } else {
                            DriveDetailedActivity.this.finish();
                        }
                    } else if (DriveDetailedActivity.this.isRezumed()) {
                        DriveDetailedActivity.this.buildCard();
                        DriveDetailedActivity.this.mProgressView.setVisibility(View.GONE);
                    }
                }
            }
        }).execute(new Void[0]);
    }

    /**
     * Draws the route, its start and end markers and, for drives, the event markers, then fits the
     * camera to the route. It stores the map last, so purchase listeners can redraw markers on it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(this);
        List<HistoryRecord> history = this.historyRecords;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        PolylineOptions polylineOptions = new PolylineOptions();
        int markerSize = getResources().getDimensionPixelSize(R.dimen.drive_detail_start_end_size);
        Bitmap scaledStartOverlay = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_in_transit_start_large), markerSize, markerSize, true);
        BitmapDescriptor startOverlay = BitmapDescriptorFactory.fromBitmap(scaledStartOverlay);
        Bitmap scaledEndOverlay = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_in_transit_end_large), markerSize, markerSize, true);
        BitmapDescriptor endOverlay = BitmapDescriptorFactory.fromBitmap(scaledEndOverlay);
        // When the fetched drive has waypoints, ProfileMapIntents.drawDriveRoute draws the route
        // instead; both branches fill the same bounds builder and polyline options.
        if (this.drive == null || this.drive.waypoints == null || this.drive.waypoints.size() <= 0) {
            // Without waypoints the path is drawn through the history records, oldest last
            for (int i = 0; i < history.size(); i++) {
                HistoryRecord record = history.get(i);
                LatLng latLng = record.getPoint();
                polylineOptions.add(latLng);
                builder.include(latLng);
                // Only the first and last points get markers. Index 0 is the newest point and gets
                // the end icon; the last index gets the start icon. With a single record both
                // tests hold for index 0, and the start icon wins.
                if (i == 0 || i == history.size() - 1) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    markerOptions.anchor(0.5f, 0.5f);
                    if (i == history.size() - 1) {
                        markerOptions.icon(startOverlay);
                    } else {
                        markerOptions.icon(endOverlay);
                    }
                    googleMap.addMarker(markerOptions);
                }
            }
        } else {
            ProfileMapIntents.drawDriveRoute(this, googleMap, this.drive, history, builder, polylineOptions, startOverlay, endOverlay);
        }
        scaledEndOverlay.recycle();
        // Event markers are drawn only for drives in driverProtect circles; the SKU flag decides
        // whether they are colored and titled or plain upsell dots.
        if (!this.isTrip && Features.isEnabled(this, "driverProtect", this.circleId)) {
            addEventMarkers(googleMap, Features.isEnabled(this, "skuDriverBehavior", this.circleId));
        }
        // Throws if the builder got no points, so at least one record or waypoint is needed here.
        LatLngBounds latlngBounds = builder.build();
        polylineOptions.width(getResources().getDimensionPixelSize(R.dimen.profilev2_in_transit_path_size));
        polylineOptions.color(getResources().getColor(R.color.drive_overlay_v2_map_path_purple));
        polylineOptions.visible(true);
        googleMap.addPolyline(polylineOptions);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // The route is fitted into a box of 75% of the screen width by 50% of its height with no
        // padding; on a 1080x1920 screen that is 810x960 px.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds, width - ((int) (0.25d * width)), height - ((int) (height * 0.5d)), 0));
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap = googleMap;
    }

    /**
     * Places one marker for each event that has a location, and sets how tapping a marker behaves.
     * Markers from an earlier call are removed first, so calling this again after a purchase does
     * not duplicate them.
     */
    private void addEventMarkers(GoogleMap googleMap, boolean hasDriverBehavior) {
        if (!this.markersByEvent.isEmpty()) {
            for (Marker marker : this.markersByEvent.values()) {
                marker.remove();
            }
            this.markersByEvent.clear();
        }
        // Without a map or without events only the old markers are cleared, and the marker
        // listeners are left as they were.
        if (googleMap != null && this.events != null && this.events.size() > 0) {
            final Map<Marker, DrivesFromHistory.Drive.Event> eventByMarker = new HashMap<>();
            for (final DrivesFromHistory.Drive.Event event : this.events) {
                int overlayId = 0;
                int textId = 0;
                if (event.location != null) {
                    // Without the driver behavior SKU all events show as plain dots without a title
                    if (!hasDriverBehavior) {
                        overlayId = R.drawable.mapdot_grape;
                    } else if (event.eventType == DriverBehavior.EventType.DISTRACTED) {
                        overlayId = R.drawable.mapdot_blue;
                        textId = R.string.distracted_driving;
                    } else if (event.eventType == DriverBehavior.EventType.HARD_BRAKING) {
                        overlayId = R.drawable.mapdot_red;
                        textId = R.string.aggressive_braking;
                    } else if (event.eventType == DriverBehavior.EventType.RAPID_ACCELERATION) {
                        overlayId = R.drawable.mapdot_purple;
                        textId = R.string.aggressive_acceleration;
                    }
                    // overlayId stays 0 for event types outside the three handled ones when the
                    // SKU is present, and those events get no marker.
                    if (overlayId > 0) {
                        MarkerOptions options = new MarkerOptions();
                        options.position(new LatLng(event.location.latitude, event.location.longitude));
                        options.anchor(0.5f, 0.5f);
                        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), overlayId)));
                        if (textId > 0) {
                            options.title(getString(textId));
                        }
                        Marker fromMap = googleMap.addMarker(options);
                        // eventByMarker is local to this call and is captured by the listeners
                        // below, so each new call's listeners see only that call's markers.
                        eventByMarker.put(fromMap, event);
                        this.markersByEvent.put(event, fromMap);
                    }
                }
            }
            // Without driver behavior, tapping any dot logs the tap and opens the incidents upsell
            // dialog.
            if (!hasDriverBehavior) {
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker2) {
                        DrivesFromHistory.Drive.Event event2 = eventByMarker.get(marker2);
                        DriveDetailedActivity.this.logEventDotClick(event2);
                        PremiumUpsellHookDialogV2 dialog = PremiumUpsellHookDialogV2.newInstance(PremiumUpsellHookDialog.PremiumPromoType.DRIVING_BEHAVIOR, "incidents-drivedetail-premium-show", "incidents-drivedetail-premium-click", "incidents-drivedetail-premium-click-trial");
                        dialog.setCustomIABListener(DriveDetailedActivity.this.new UpsellDialogV2Listener(dialog));
                        dialog.show(DriveDetailedActivity.this);
                        // Returning true consumes the tap, so the map does not move the camera or
                        // show an info window for these dots.
                        return true;
                    }
                });
            } else {
                // With driver behavior, the custom click handler is removed so the map's default
                // tap behavior shows the info window described below.
                googleMap.setOnMarkerClickListener(null);
                if (!eventByMarker.isEmpty()) {
                    // getInfoWindow returning null tells the map to use its default window frame
                    // and call getInfoContents for the inside, which returns the event bubble. A
                    // tap is logged each time the contents are built.
                    googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                        @Override
                        public View getInfoWindow(Marker arg0) {
                            return null;
                        }

                        @Override
                        public View getInfoContents(Marker marker) {
                            DrivesFromHistory.Drive.Event event = eventByMarker.get(marker);
                            if (event != null) {
                                DriveDetailedActivity.this.logEventDotClick(event);
                                switch (event.eventType) {
                                    case HARD_BRAKING:
                                        return DriveDetailedActivity.this.buildBrakingBubble(event);
                                    case RAPID_ACCELERATION:
                                        return DriveDetailedActivity.this.buildAccelerationBubble(event);
                                    case DISTRACTED:
                                        return DriveDetailedActivity.this.buildDistractedBubble(event);
                                    default:
                                        break;
                                }
                            }
                            return null;
                        }
                    });
                }
            }
        }
    }

    /**
     * Sends one analytics event for a tapped event dot, with a type for each of the three event
     * kinds; null events and other types send nothing.
     */
    private void logEventDotClick(DrivesFromHistory.Drive.Event event) {
        if (event != null) {
            switch (event.eventType) {
                case HARD_BRAKING:
                    Analytics.trackEvent("incidents-drivedetail-dot-click", "type", "hard-braking");
                    return;
                case RAPID_ACCELERATION:
                    Analytics.trackEvent("incidents-drivedetail-dot-click", "type", "rapid-acceleration");
                    return;
                case DISTRACTED:
                    Analytics.trackEvent("incidents-drivedetail-dot-click", "type", "phone-usage");
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Locked summary row "view N events" for circles without the driver behavior SKU; tapping it
     * opens the incidents upsell. It is added only when there are events and eventsInsertIndex has
     * been set above 0.
     */
    private void addUnreadAlertsRow(int numAlerts) {
        if (numAlerts > 0 && this.eventsInsertIndex > 0) {
            View v = getLayoutInflater().inflate(R.layout.drive_detailed_card_unread_alerts_row, (ViewGroup) null);
            TextView tv = (TextView) v.findViewById(R.id.num_alerts_tv);
            // One event uses its own singular string; any larger count is formatted into
            // view_n_events.
            if (numAlerts == 1) {
                tv.setText(getString(R.string.view_one_event));
            } else {
                tv.setText(getString(R.string.view_n_events, new Object[]{Integer.valueOf(numAlerts)}));
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    boolean hasSku = DriveDetailedActivity.this.hasDriverBehaviorSku();
                    PremiumUpsellHookDialogV2 dialog = PremiumUpsellHookDialogV2.newInstance(PremiumUpsellHookDialog.PremiumPromoType.DRIVING_BEHAVIOR, hasSku ? "incidents-drivedetail-upgrade-show" : "incidents-drivedetail-premium-show", hasSku ? "incidents-drivedetail-upgrade-click" : "incidents-drivedetail-premium-click", "incidents-drivedetail-premium-click-trial");
                    dialog.setCustomIABListener(DriveDetailedActivity.this.new UpsellDialogV2Listener(dialog));
                    dialog.show(DriveDetailedActivity.this);
                }
            });
            // Inserted at eventsInsertIndex, which is where purchaseCompleted later removes it to
            // put in the full event rows.
            this.mContentLayout.addView(v, this.eventsInsertIndex);
        }
    }

    /**
     * Trims the list in place, so the drive's own events list loses the same entries, since the
     * caller passes that same list.
     */
    private void removeUnnotableEvents(List<DrivesFromHistory.Drive.Event> events) {
        if (events != null && !events.isEmpty()) {
            // Walking backwards means removing an item never shifts an item not yet visited.
            for (int i = events.size() - 1; i >= 0; i--) {
                if (!notableEventTypes.contains(events.get(i).eventType)) {
                    events.remove(i);
                }
            }
        }
    }

    /**
     * Inserts one row for each braking, acceleration or distracted event, starting at
     * eventsInsertIndex. Each insert moves the index on by one, so the rows keep the list's order;
     * for example events A, B at index 4 end up at 4 and 5. Other event types add no row and use
     * no index.
     */
    private void addEventRows(List<DrivesFromHistory.Drive.Event> events) {
        int index = this.eventsInsertIndex;
        if (index >= 0) {
            for (DrivesFromHistory.Drive.Event event : events) {
                switch (event.eventType) {
                    case HARD_BRAKING:
                        addBrakingRow(event, index);
                        index++;
                        break;
                    case RAPID_ACCELERATION:
                        addAccelerationRow(event, index);
                        index++;
                        break;
                    case DISTRACTED:
                        addDistractedRow(event, index);
                        index++;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void addBrakingRow(DrivesFromHistory.Drive.Event event, int index) {
        addEventRow(event, index, R.string.aggressive_braking, R.drawable.ic_aggressive_braking);
    }

    private void addAccelerationRow(DrivesFromHistory.Drive.Event event, int index) {
        addEventRow(event, index, R.string.aggressive_acceleration, R.drawable.ic_aggressive_acceleration);
    }

    private void addDistractedRow(DrivesFromHistory.Drive.Event event, int index) {
        addEventRow(event, index, R.string.distracted_driving, R.drawable.ic_phone_use);
    }

    /**
     * Builds one event row. Tapping it opens the info window of that event's marker, if one was
     * drawn.
     */
    private void addEventRow(final DrivesFromHistory.Drive.Event event, int index, int textId, int iconId) {
        View v = getLayoutInflater().inflate(R.layout.drive_detailed_card_drive_event_row, (ViewGroup) null);
        ((TextView) v.findViewById(R.id.drive_event_tv)).setText(textId);
        TextView addressView = (TextView) v.findViewById(R.id.address_tv);
        // Event times are in seconds
        addressView.setText(formatTime(event.eventTime * 1000L));
        // The time stays as the row text until reverse geocoding returns an address line.
        loadEventAddress(addressView, event);
        ((ImageView) v.findViewById(R.id.icon_iv)).setImageResource(iconId);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The marker is null when the map has not drawn event markers yet, or when the
                // event had no location.
                Marker marker = DriveDetailedActivity.this.markersByEvent.get(event);
                if (marker != null) {
                    marker.showInfoWindow();
                }
            }
        });
        this.mContentLayout.addView(v, index);
    }

    /**
     * Replaces the row text with "near <address> at <time>" when reverse geocoding gives a
     * non-empty first address line; events without a location keep showing only the time.
     */
    private void loadEventAddress(final TextView view, final DrivesFromHistory.Drive.Event event) {
        if (event != null && event.location != null) {
            GoogleApiHelper.reverseGeocode(this, event.location.latitude, event.location.longitude, new GoogleApiHelper.GeocodeCallback() {
                @Override
                public void onResponse(Address address) {
                    if (address != null && !TextUtils.isEmpty(address.getAddressLine(0))) {
                        String addr = DriveDetailedActivity.this.getString(R.string.near, address.getAddressLine(0));
                        String timeStr = String.format(DriveDetailedActivity.this.getString(R.string.at_place_name).toLowerCase(), DriveDetailedActivity.this.formatTime(event.eventTime * 1000L));
                        view.setText(addr + " " + timeStr);
                    }
                }

                @Override
                public void onError(String status) {
                    Logger.logWarning(DriveDetailedActivity.TAG, "Reverse geocode failed for lat/lon: " + event.location.latitude + "/" + event.location.longitude);
                }
            });
        }
    }

    /**
     * After a purchase, finishing also opens the main map.
     */
    @Override
    public void finish() {
        if (this.returnToMapOnFinish) {
            MainMapActivity.start(this);
        }
        super.finish();
    }

    private View buildBrakingBubble(DrivesFromHistory.Drive.Event event) {
        return buildEventBubble(event, R.string.aggressive_braking, R.drawable.ic_aggressive_braking);
    }

    private View buildAccelerationBubble(DrivesFromHistory.Drive.Event event) {
        return buildEventBubble(event, R.string.aggressive_acceleration, R.drawable.ic_aggressive_acceleration);
    }

    private View buildDistractedBubble(DrivesFromHistory.Drive.Event event) {
        return buildEventBubble(event, R.string.distracted_driving, R.drawable.ic_phone_use);
    }

    /**
     * Builds the contents of a map info window for one event: title, time and icon.
     */
    private View buildEventBubble(DrivesFromHistory.Drive.Event event, int textId, int iconId) {
        View v = getLayoutInflater().inflate(R.layout.drive_event_map_bubble, (ViewGroup) null);
        TextView eventTitle = (TextView) v.findViewById(R.id.drive_event_tv);
        eventTitle.setText(textId);
        TextView eventDate = (TextView) v.findViewById(R.id.drive_event_date);
        eventDate.setText(formatTime(event.eventTime * 1000L));
        ((ImageView) v.findViewById(R.id.icon_iv)).setImageResource(iconId);
        return v;
    }

    /**
     * Fetches the drive's details, with its events and waypoints, off the main thread for the
     * current circle, member and trip.
     */
    private class DriveDetailsLoader extends AsyncTask<Void, Void, DrivesFromHistory> {
        private DriveDetailsLoader() {
        }

        @Override
        protected DrivesFromHistory doInBackground(Void... params) {
            // When drive analysis is off, nothing is fetched and onPostExecute does nothing, so no
            // event rows are added and the map is not requested.
            if (!DriverBehaviorService.isDriveAnalysisEnabled(DriveDetailedActivity.this)) {
                Logger.log(DriveDetailedActivity.TAG, "Waypoints disabled. Driver Behavior flag disabled");
                return null;
            }
            try {
                // A blocking call, which is allowed because doInBackground runs on a background
                // thread. Any failure, an unsuccessful response or a body with no drive all give
                // null.
                Response<DrivesFromHistory> res = Life360Platform.getInterface(DriveDetailedActivity.this).getUserDriveDetails(DriveDetailedActivity.this.circleId, DriveDetailedActivity.this.memberId, DriveDetailedActivity.this.tripId).execute();
                if (res.isSuccessful()) {
                    DrivesFromHistory data = res.body();
                    if (data == null || data.drive == null) {
                        return null;
                    }
                    return data;
                }
                return null;
            } catch (Exception e) {
                Logger.logException(DriveDetailedActivity.TAG, e.getMessage(), e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(DrivesFromHistory data) {
            if (data != null && data.drive != null) {
                DriveDetailedActivity.this.drive = data.drive;
                DriveDetailedActivity.this.events = data.drive.events;
                // Non-notable events are removed before the list is checked for size, so a drive
                // whose only events are of other types shows no event rows or alerts row.
                DriveDetailedActivity.this.removeUnnotableEvents(DriveDetailedActivity.this.events);
                if (DriveDetailedActivity.this.events != null && DriveDetailedActivity.this.events.size() > 0) {
                    // With the SKU the full event rows are shown; with only driverProtect a single
                    // locked row shows the event count.
                    if (Features.isEnabled(DriveDetailedActivity.this, "skuDriverBehavior", DriveDetailedActivity.this.circleId)) {
                        DriveDetailedActivity.this.addEventRows(DriveDetailedActivity.this.events);
                    } else if (Features.isEnabled(DriveDetailedActivity.this, "driverProtect", DriveDetailedActivity.this.circleId)) {
                        DriveDetailedActivity.this.addUnreadAlertsRow(DriveDetailedActivity.this.events.size());
                    }
                }
                // The map is requested only when waypoints came back; onMapReady then draws the
                // route through this.drive and places the event markers.
                if (data.drive.waypoints != null && data.drive.waypoints.size() > 0) {
                    DriveDetailedActivity.this.waypoints = data.drive.waypoints;
                    DriveDetailedActivity.this.mMapFragment.getMapAsync(DriveDetailedActivity.this);
                }
            }
        }
    }
}
