/*
 * Renders a history card for a trip. The holder fills in an icon, the distance, a time range and a
 * low-battery notice from a ProfileRecord, and it draws the route on the card's MapView.
 * TripCardView inflates the layout and fills its fields through ButterKnife, and the holder copies
 * those references in its constructor. Map drawing waits for two events that can arrive in either
 * order: bind sets the profile and onMapReady sets googleMap, and each calls updateMap, which
 * draws nothing until both are present. Map clicks publish the profile to profileClicks, and
 * clicks on the low-battery notice publish to historyClicks.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.driver_behavior.DriverBehavior;
import com.miritec.android.history.HistoryRecord;
import com.miritec.android.history.IntHolder;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.MiscUtils;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.kokocore.utils.KokoViewHelper;
import com.miritec.utils360.error_handling.Preconditions;
import com.miritec.utils360.units.UnitConverter;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class TripCard {
    public static class TripCardHolder extends MemberCard2 implements OnMapReadyCallback {
        /**
         * Stays null until onMapReady runs, and updateMap skips drawing while it is null.
         */
        public GoogleMap googleMap;
        public ImageView icon;
        public TextView distance;
        public TextView time;
        public MapView mapView;

        public ViewGroup lowBattMessage;
        public View inTransitBottomMargin;
        protected RecyclerView.Adapter adapter;
        public View historyCardLineDivider;
        /**
         * Holds the position passed to the most recent bind.
         */
        int position2;

        public TripCardHolder(final Context context, TripCardView cell, RecyclerView.Adapter adapter,
                              PublishSubject<ProfileRecord> profileClicks,
                              PublishSubject<IntHolder> switchProfileClicks
        ) {
            super(context, cell, profileClicks, switchProfileClicks);
            icon = cell.icon;
            distance = cell.distance;
            time = cell.time;
            mapView = cell.map;
            this.adapter = adapter;
            lowBattMessage = cell.lowBattMessage;
            lowBattMessage.setOnClickListener(this::onLowBatteryClick);
            inTransitBottomMargin = cell.inTransitBottomMargin;
            historyCardLineDivider = cell.historyCardLineDivider;


            // MapView needs onCreate forwarded before it loads a map. getMapAsync later calls
            // onMapReady, which draws at once if a profile is already bound.
            if (mapView != null) {
                mapView.onCreate(null);
                mapView.getMapAsync(this);
            }
        }


        @SuppressWarnings("UnusedParameters")
        private void onLowBatteryClick(View view) {
            // Publishes an IntHolder carrying 1 on the inherited historyClicks subject. The
            // clicked view is ignored.
            historyClicks.onNext(new IntHolder(1));
        }


        @Override
        public void bind(ProfileRecord profile, int position) {
            super.bind(profile, position);

            // The icon is reset on every bind because holders are reused. Without the reset, a
            // card could keep the low-battery icon left by a previous profile.
            icon.setImageResource(R.drawable.koko_profile_gray_oval_transit_icon);

            HistoryRecord start = this.profile.getFirstRecord();
            HistoryRecord stop = this.profile.getLastRecord();
            // If either end record is null, the method returns before distance, time and map are
            // updated, so those views keep the previous profile's content.
            Preconditions.assertNotNull(start);
            Preconditions.assertNotNull(stop);
            if (start == null || stop == null) {
                return;
            }

            int meters = HistoryRecord.computeDistance(this.profile.getRecords());
            // The meter count is passed along so that short trips can be excluded from the
            // low-battery check.
            boolean lowBatt = isLowBatteryRecord(this.profile, meters);

            // The notice and its icon appear only when the record data indicates low battery and
            // Features.isDBQualifiedApp also passes for this context.
            boolean showLowBatAlert = lowBatt && Features.isDBQualifiedApp(context);

            String tripDistance = UnitConverter.formatTripDistance(context, meters, false, false);
            lowBattMessage.setVisibility(showLowBatAlert ? View.VISIBLE : View.GONE);
            if (showLowBatAlert) {
                icon.setImageResource(R.drawable.koko_profile_low_batt_icon);
            }


            long stopTime = this.profile.getEndTime();
            long startTime = this.profile.getTimestamp();
            // The end time is passed before the start time.
            time.setText(TimeFormatter.formatTimeRangeWithDuration(context, stopTime, startTime));
            distance.setText(tripDistance);

            setDividerVisible(profile.isVisible());

            // updateMap and the later posted renderMap read this.profile, so this.profile is set
            // before the map update is requested.
            position2 = position;
            this.profile = profile;
            updateMap();
        }


        @Override
        public void setDividerVisible(boolean visible) {
            // The bottom margin is always shown, and only the line divider follows the flag.
            inTransitBottomMargin.setVisibility(View.VISIBLE);
            historyCardLineDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * Chooses a record to test: the first record if it is in transit, otherwise the second.
         * The result is true when that record's battery is below 20, its drive SDK status equals
         * the name of AnalysisState.ON, and the trip is not under 1.0 after unit conversion. For
         * example, battery 15, status "ON" and a distance that converts to 1.8 give true. The same
         * record with a distance that converts to 0.4 gives false.
         */
        protected boolean isLowBatteryRecord(ProfileRecord profile, int distance) {
            Preconditions.assertNotNull(profile);

            HistoryRecord start = profile.getFirstRecord();
            Preconditions.assertNotNull(start);
            if (!start.isInTransit()) {
                List<HistoryRecord> records = profile.getRecords();
                // With a single record that is not in transit, the assertion fires. If the
                // assertion does not throw, the first record is used anyway.
                if (records.size() > 1) {
                    start = records.get(1);
                } else {
                    Preconditions.assertTrue(false);
                }
            }

            int batteryLevel = start.getBatteryLevel();
            String driveSdkStatus = start.getDriveSdkStatus();
            return (batteryLevel < 20 && driveSdkStatus.equals(DriverBehavior.AnalysisState.ON.name())) && !hasLowBattery(distance);
        }

        protected void updateMap() {
            if (googleMap == null || profile == null) {
                return;
            }

            // Drawing is posted to the item view, so it runs in a later main-thread message rather
            // than inside bind. zoomForAccuracy and the bounds-only camera update both depend on
            // the MapView having a measured size.
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            itemView.post(this::renderMap);
            googleMap.setOnMapClickListener(this::onMapClick);
        }

        /**
         * Reads googleMap and profile when it runs, not when it is posted, so a quick rebind draws
         * the newest profile.
         */
        private void renderMap() {
            drawTrip(googleMap, profile);
        }

        private void onMapClick(LatLng latLng) {
            profileClicks.onNext(profile);
        }

        protected void drawTrip(GoogleMap map, ProfileRecord rc) {
            // The map is reused across binds, so earlier markers, polylines and circles are
            // removed first.
            map.clear();


            List<HistoryRecord> records = rc.getRecords();

            // With two or more records, the route is drawn as a line fitted to its bounds. With
            // exactly one record, an accuracy circle is drawn instead. An empty list reaches
            // get(0) and throws.
            if (records.size() > 1) {
                // Construct a LatLngBounds object containing all the trip points
                LatLngBounds.Builder builder = LatLngBounds.builder();
                PolylineOptions options = new PolylineOptions();

                for (int i = 0; i < records.size(); ++i) {
                    LatLng pt = records.get(i).getPoint();
                    // The last index is passed so that addPoint can put markers on both ends.
                    addPoint(context, map, builder, options, records.size() - 1, i, pt);
                }
                options.width(15);
                options.color(context.getResources().getColor(R.color.grey_900));
                options.visible(true);
                // The camera fits all points with 50 pixels of padding. This bounds-only form of
                // newLatLngBounds requires the map to have been laid out.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
                map.addPolyline(options);
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            } else {
                HistoryRecord record = records.get(0);
                LatLng pt = record.getPoint();
                float accuracy = record.getAccuracy();
                // The accuracy is raised to at least 100 meters. For example, a reading of 30 is
                // treated as 100.
                if (accuracy < 100) {
                    accuracy = 100;
                }

                int zoom = zoomForAccuracy(accuracy);
                // Zoom 18 is the cap, and at that level the circle is drawn with a fixed 25-meter
                // radius instead of the accuracy.
                float radius = zoom == 18 ? 25 : accuracy;
                drawAccuracyCircle(map, pt, radius, zoom);
            }
        }


        /**
         * Every point extends both the polyline and the bounds. Markers are added only at index 0
         * and at last: last gets the trip start marker drawable, and index 0 gets the small map
         * pin.
         */
        protected void addPoint(Context context, GoogleMap map, LatLngBounds.Builder builder, PolylineOptions options,
                                int last, int index, LatLng pt
        ) {
            options.add(pt);
            builder.include(pt);
            if (index == 0 || index == last) {
                MarkerOptions marker = new MarkerOptions().position(pt);
                // Centers the marker image on the point instead of using the default bottom-center
                // anchor.
                marker.anchor(.5f, .5f);
                if (index == last) {
                    marker.icon(BitmapDescriptorFactory.fromBitmap(MiscUtils.drawableToBitmap(context, R.drawable.koko_trip_start_marker)));
                } else {
                    marker.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.small_map_pin)));
                }
                map.addMarker(marker);
            }
        }


        /**
         * Finds the zoom at which a span of twice the accuracy (times 1.1 and the width-to-height
         * ratio) fits the map width. It divides that span by the equatorial circumference and
         * takes log2 of the map width in tiles over the result. Example: a 1000x500 view on a
         * screen denser than high uses 512-pixel tiles, so the width is 1.953 tiles. An accuracy
         * of 100 gives 440 / 40075016 ≈ 1.098e-5, and log2(1.953 / 1.098e-5) ≈ 17.44. The floor is
         * 17, and minus one gives zoom 16. An unmeasured view with width 0 gives 0/0, which casts
         * to 0, so the result is -1.
         */
        protected int zoomForAccuracy(float accuracy) {
            // zoom based on desired accuracy
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Screens denser than DENSITY_HIGH use 512-pixel tiles, and all others use 256-pixel
            // tiles.
            int tileSize = metrics.densityDpi > DisplayMetrics.DENSITY_HIGH ? 512 : 256;
            float mapWidth = (1.0f * mapView.getWidth()) / tileSize;

            float latScale = 1.1f;
            float latFactor = (1.0f * mapView.getWidth()) / mapView.getHeight();
            // 4.0075016E07f is the Earth's equatorial circumference in meters
            double latMapDegrees = accuracy * 2.0f * latScale * latFactor / 4.0075016E07f;

            double scale = Math.log(mapWidth / latMapDegrees) / Math.log(2);
            int zoom = (int) Math.abs(Math.floor(scale));
            // One level is subtracted, then the result is capped at 18.
            return Math.min(18, zoom - 1);
        }

        /**
         * Returns true when the trip is shorter than 1.0 after UnitConverter.distanceInUnits.
         * isLowBatteryRecord negates this result, so short trips never show the notice.
         */
        private boolean hasLowBattery(int distance) {
            float distanceInMiles = UnitConverter.distanceInUnits(context, distance);
            return distanceInMiles < 1.0f;
        }

        /**
         * Replaces the map contents with a single circle around the position. The camera is
         * centered there at the given zoom, and the stroke width is converted from 2 dp to pixels.
         */
        private void drawAccuracyCircle(GoogleMap map, LatLng position, float accuracy, int zoom) {
            map.clear();
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            Resources resources = context.getResources();
            CircleOptions options = new CircleOptions();

            options.center(position);
            options.radius(accuracy);

            options.fillColor(resources.getColor(R.color.grape_primary_15_transp));
            options.strokeWidth(AndroidUtils.dpToPx(resources, 2));
            options.strokeColor(resources.getColor(R.color.grape_primary_80_transp));
            options.visible(true);

            map.addCircle(options);
        }


        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Initializes the Maps SDK so that BitmapDescriptorFactory and CameraUpdateFactory
            // work in the drawing code that follows.
            MapsInitializer.initialize(context);
            this.googleMap = googleMap;
            this.googleMap.setIndoorEnabled(false);

            updateMap();
        }
    }


    /**
     * Inflates the in-transit card layout into itself and exposes its child views as public
     * fields. The holder copies these fields.
     */
    public static class TripCardView extends LinearLayout {
        @BindView(R.id.icon_iv) public ImageView icon;
        @BindView(R.id.distance_tv) public TextView distance;
        @BindView(R.id.event_time_tv) public TextView time;
        @BindView(R.id.lite_map) public MapView map;

        @BindView(R.id.low_batt_layout) public ViewGroup lowBattMessage;
        @BindView(R.id.low_batt_iv) public ImageView lowBattImage;

        @BindView(R.id.in_transit_bottom_margin) public View inTransitBottomMargin;
        @BindView(R.id.history_card_line_divider) public View historyCardLineDivider;

        public TripCardView(Context context) {
            super(context);
            initView(context);
        }


        private void initView(Context context) {
            // With a non-null root, inflate returns that root, so the full-width, wrap-height
            // layout params apply to this card.
            inflate(context, R.layout.history_in_transit_card, this)
                    .setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));

            // Fills the @BindView fields, which must be set before a TripCardHolder is built from
            // this view.
            ButterKnife.bind(this);
            KokoViewHelper.setupView(this);
        }

    }
}
