/*
 * Shows drive history entries in a RecyclerView. DriveCardView holds the bound views;
 * DriveCardHolder copies them and fills them from a ProfileRecord in bind: time range, distance,
 * icon, crash detection status, top speed and event count. Type 9 records get a reduced passenger
 * layout. For short drives that have a trip id, drawTrip draws the drive's waypoints in place of
 * the parent's map. When those waypoints are missing, it starts a LoadDrivesTask that fetches
 * drive details off the main thread, applies them to the record, then redraws the map and asks the
 * adapter to rebind the row. renderMap subscribes to the record's change stream so that each
 * change re-runs bind on the main thread; unsubscribe ends that subscription.
 */
package com.miritec.android.history.adapter.cards;

import com.belroria.android.friendlocator.R;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.miritec.android.core.models.gson.DrivesFromHistory;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.driver_behavior.DriverBehavior;
import com.miritec.android.history.HistoryApiClient;
import com.miritec.android.history.HistoryRecord;
import com.miritec.android.history.IntHolder;
import com.miritec.android.history.adapter.HistoryAdapter;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MiscUtils;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.utils360.units.UnitConverter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Response;

public class DriveCard extends TripCard {

    public static class DriveCardHolder extends TripCardHolder {

        ViewGroup driveInfoLayout;

        ViewGroup driveDetailsLayout;

        TextView topSpeedView;

        TextView eventsCountView;

        TextView eventsLabelView;

        TextView crashStatusView;

        ViewGroup driveDetectionOffLayout;

        ImageView driveDetectionOffHelp;

        /**
         * Read once from Features when the holder is built. It gates the low-battery info button
         * and whether fetchDriveDetails calls the server at all.
         */
        boolean isDbQualified;

        String userId;

        String circleId;

        /**
         * The single live subscription to the profile's change stream. renderMap replaces it and
         * unsubscribe disposes it.
         */
        Disposable subscription;

        /**
         * The position from the latest bind, reused by onUpdate when it rebinds the same row.
         */
        int position3;

        /**
         * True only while onUpdate is re-running bind, so the renderMap call at the end of bind
         * keeps the current subscription instead of replacing it.
         */
        boolean isUpdating;

        public DriveCardHolder(
            Context context,
            DriveCardView cardView,
            RecyclerView.Adapter adapter,
            String circleId,
            String userId,
            PublishSubject<ProfileRecord> profileSubject,
            PublishSubject<IntHolder> actionSubject) {

            super(context, cardView, adapter, profileSubject, actionSubject);
            driveInfoLayout = cardView.driveInfo;
            driveDetailsLayout = cardView.driveDetails;
            topSpeedView = cardView.topSpeedTv;
            eventsCountView = cardView.eventsCountTv;
            eventsLabelView = cardView.eventsLabelTv;
            crashStatusView = cardView.crashDetectionStatusTv;
            driveDetectionOffLayout = cardView.driveDetectionOffLayout;
            driveDetectionOffHelp = cardView.driveDetectionOffHelp;
            isDbQualified = Features.isDBQualifiedApp(context);

            this.circleId = circleId;
            this.userId = userId;
        }

        @Override
        public void bind(final ProfileRecord profile, int position) {
            int distanceMeters;
            this.profile = profile;
            this.position3 = position;

            DrivesFromHistory.Drive drive = this.profile.getDrive();
            List<HistoryRecord> tripRecords = this.profile.getRecords();

            if (drive != null && drive.distance > 0) {
                // Uses HistoryRecord.computeScore with the server's positive drive distance and
                // start time when a drive is attached; otherwise it falls back to computeDistance
                // over the location records alone.
                distanceMeters = HistoryRecord.computeScore(tripRecords, drive.distance, drive.getStartTime());
            } else {
                distanceMeters = HistoryRecord.computeDistance(tripRecords);
            }

            long endTime = profile.getEndTime();
            long startTime = profile.getTimestamp();

            String time = TimeFormatter.formatTimeRangeWithDuration(context, endTime, startTime);
            this.time.setText(time);

            String distanceText;
            
            // Type 9 records always get the passenger icon and hide the drive details. The info
            // row reappears only to show the detection-off notice, and only when the app is
            // DB-qualified and isLowBatteryRecord is true.
            if (profile.getType() == 9) {

                	// Hidden first so the row stays hidden unless the low-battery branch below
                	// makes it visible again.
                	driveInfoLayout.setVisibility(View.GONE);

                    icon.setImageResource(R.drawable.koko_profile_gray_oval_passenger);
                    distanceText = UnitConverter.formatTripDistance(context, distanceMeters, false, false);

                    boolean showInfoButton = isLowBatteryRecord(profile, distanceMeters);
                    if (isDbQualified && showInfoButton) {
                        final int title = R.string.drive_details_unavailable;
                        final int messageId = R.string.low_batt_drive_message;
                        driveDetectionOffHelp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showUnavailableDialog(title, messageId, view);
                            }
                        });
                        driveDetectionOffLayout.setVisibility(View.VISIBLE);
                        driveInfoLayout.setVisibility(View.VISIBLE);
                    } else {
                        driveInfoLayout.setVisibility(View.GONE);
                        driveDetectionOffLayout.setVisibility(View.GONE);
                    }

            } else {

                	driveDetectionOffLayout.setVisibility(View.GONE);
                	driveInfoLayout.setVisibility(View.VISIBLE);
                	driveDetailsLayout.setVisibility(View.VISIBLE);

                    // With trip tagging enabled for the active circle, a drive tagged PASSENGER
                    // gets the passenger icon and a true last formatting flag. Any other tag, and
                    // any drive when tagging is off, gets the car icon.
                    if (Features.isEnabledForActiveCircle(context, "dvb-trip-tag")) {
                        if (drive != null && drive.userTag == DriverBehavior.UserMode.PASSENGER) {
                            icon.setImageResource(R.drawable.koko_profile_gray_oval_passenger);
                            distanceText = UnitConverter.formatTripDistance(context, distanceMeters, true,
                                                                            true);
                        } else {
                            icon.setImageResource(R.drawable.koko_profile_gray_oval_car_icon);
                            distanceText = UnitConverter.formatTripDistance(context, distanceMeters, true,
                                                                            false);
                        }
                    } else {
                        icon.setImageResource(R.drawable.koko_profile_gray_oval_car_icon);
                        distanceText = UnitConverter.formatTripDistance(context, distanceMeters, true, false);
                    }

                    // The ON/OFF text reflects the crash-detection feature flag for this circle,
                    // not anything recorded on the drive.
                    if (Features.isEnabled(context, "skuCrashDetection", circleId)) {
                        crashStatusView.setText(context.getString(R.string.on_caps));
                        crashStatusView.setTextColor(context.getResources().getColor(R.color.jade_500));
                    } else {
                        crashStatusView.setText(context.getString(R.string.off_caps));
                        crashStatusView.setTextColor(context.getResources().getColor(R.color.orange_500));
                    }

                    // A missing drive or a top speed of zero shows the placeholder "- -".
                    if (drive != null && drive.topSpeed > 0) {
                        String topSpeedText = UnitConverter.formatSpeed(context, drive.topSpeed);
                        topSpeedView.setText(topSpeedText);
                    } else {
                        topSpeedView.setText("- -");
                    }

                    // Example: 1 hard brake, 2 rapid accelerations, 3 distracted and 0 speeding
                    // gives 3 for a PASSENGER drive with tagging on, because distracted events are
                    // skipped; for a DRIVER drive it gives 6.
                    int eventCount = 0;

                    if (drive != null) {
                        eventCount += drive.hardBrakingCount;
                        eventCount += drive.rapidAccelerationCount;

                        // Distracted events of passengers don't count when trip tagging is on
                        if (drive.getUserTag() == DriverBehavior.UserMode.DRIVER || !Features.isEnabledForActiveCircle(context, "dvb-trip-tag")) {
                            eventCount += drive.distractedCount;
                        }

                        eventCount += drive.speedingCount;
                    }

                    eventsCountView.setText(String.valueOf(eventCount));

                    // Only a count of exactly one uses the singular label; zero uses the plural.
                    if (eventCount == 1) {
                        eventsLabelView.setText(R.string.event);
                    } else {
                        eventsLabelView.setText(R.string.events);
                    }
            }

            setDividerVisible(profile.isVisible());

            this.distance.setText(distanceText);
            // position2 is read by drawTrip and onDriveDetailsLoaded, which uses it for
            // notifyItemChanged after an asynchronous load.
            this.position2 = position;
            this.profile = profile;
            // The map is updated before renderMap (re)subscribes to changes of this profile.
            updateMap();
            renderMap();
        }

        /**
         * Builds a dialog from string resource ids whose OK button only dismisses it.
         */
        private void showUnavailableDialog(int title, int message, View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok_caps, DriveCardHolder::dismissDialog);
            builder.show();
        }

        private static void dismissDialog(DialogInterface di, int i) {
            di.dismiss();
        }

        /**
         * Unlike the divider, the in-transit bottom margin is always hidden on drive cards.
         */
        @Override
        public void setDividerVisible(boolean visible) {
            historyCardLineDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
            inTransitBottomMargin.setVisibility(View.GONE);
        }

        @Override
        protected void drawTrip(final GoogleMap gmap, final ProfileRecord record) {
            List<HistoryRecord> tripRecords = record.getRecords();

            DrivesFromHistory.Drive drive = record.getDrive();
            // Only a drive whose distance is below 8046.72 and that has a non-empty trip id takes
            // the waypoint path. The negated comparison also routes a NaN distance to the ordinary
            // drawing.
            if (drive == null || !(drive.distance < 8046.72) || TextUtils.isEmpty(drive.tripId)) {
                // ordinary trip, long or no trip Id
                super.drawTrip(gmap, record);
            } else {
                // short trip with trip Id
                String message = "pos " + position2 + "trip ID " + drive.tripId;
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                PolylineOptions lineOpts = new PolylineOptions();

                // A trip id is fetched at most once while it is pending or seen. The task starts
                // only when the adapter has not marked the id seen and addPending returns true, so
                // repeated binds of the row do not start more tasks.
                if (drive.waypoints == null || drive.waypoints.isEmpty()) {
                    // load waypoints asynchronously & display the trip as an ordinary trip for now
                    if (!((HistoryAdapter)adapter).isSeen(drive.tripId)) {
                        if (((HistoryAdapter)adapter).addPending(drive.tripId)) {
                            new LoadDrivesTask(this, record).execute();
                        }
                    }
                    super.drawTrip(gmap, record);
                } else if (tripRecords.size() > 1) {
                    // there are dense enough records to display waypoints
                    gmap.clear();
                    drawWaypoints(context, googleMap, drive, tripRecords, builder, lineOpts, null, null);

                    lineOpts.width(15);
                    lineOpts.color(context.getResources().getColor(R.color.grey_900));
                    lineOpts.visible(true);

                    // The camera fits the bounds built from the waypoints, plus any records
                    // appended after them, with 50 pixels of padding.
                    gmap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
                    gmap.addPolyline(lineOpts);

                    if (gmap.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
                        gmap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                } else {
                    // there are not enough records to display waypoints
                    super.drawTrip(gmap, record);
                }
            }
        }

        /**
         * Adds every waypoint to the polyline and the bounds, puts the markerAnchor icon on the
         * first waypoint and the markerDescriptor icon on the end point. Null descriptors are
         * replaced with the default drawables. It reads the last waypoint and the last record, so
         * both lists must be non-empty; drawTrip calls it only when waypoints exist and there is
         * more than one record.
         */
        private void drawWaypoints(
            Context context,
            GoogleMap gmap,
            DrivesFromHistory.Drive drive,
            List<HistoryRecord> tripRecords,
            LatLngBounds.Builder builder,
            PolylineOptions lineOpts,
            BitmapDescriptor markerDescriptor,
            BitmapDescriptor markerAnchor) {

            markerDescriptor = markerDescriptor != null
                ? markerDescriptor
                : BitmapDescriptorFactory
                    .fromBitmap(MiscUtils.drawableToBitmap(context, R.drawable.koko_trip_start_marker));

            markerAnchor = markerAnchor != null
                ? markerAnchor
                : BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.small_map_pin));

            List<DriverBehavior.Location> points = drive.waypoints;
            for (int i = 0; i < points.size(); i++) {
                DriverBehavior.Location location = points.get(i);
                LatLng p = new LatLng(location.latitude, location.longitude);

                lineOpts.add(p);
                builder.include(p);

                if (i == 0) {
                    MarkerOptions startMarker = new MarkerOptions();
                    startMarker.position(p);
                    startMarker.anchor(0.5f, 0.5f);
                    startMarker.icon(markerAnchor);
                    gmap.addMarker(startMarker);
                }
            }

            DriverBehavior.Location l = points.get(points.size() - 1);
            LatLng lastPoint = new LatLng(l.latitude, l.longitude);
            HistoryRecord lastRecord = tripRecords.get(tripRecords.size() - 1);
            // When the last record started before the drive did, every record that ended before
            // the drive start is appended after the waypoints, and the end marker moves to the
            // last record's point. Example: with a drive start of 1000 and a last record starting
            // at 900, records ending before 1000 are added.
            if (lastRecord.getStartTime() < drive.getStartTime()) {
                for (int i = 0; i < tripRecords.size(); i++) {
                    HistoryRecord event = tripRecords.get(i);
                    if (event.getEndTime() < drive.getStartTime()) {
                        lineOpts.add(event.getPoint());
                        builder.include(event.getPoint());
                    }
                }
                lastPoint = lastRecord.getPoint();
            }

            MarkerOptions endMarker = new MarkerOptions();
            endMarker.position(lastPoint);
            endMarker.anchor(0.5f, 0.5f);
            endMarker.icon(markerDescriptor);
            gmap.addMarker(endMarker);
        }

        /**
         * Holds the card holder weakly so a discarded holder can be collected while the request
         * runs. If the holder is gone, nothing is fetched and nothing is redrawn. onPostExecute
         * redraws even when the fetch returned null.
         */
        private static class LoadDrivesTask extends AsyncTask<Void, Void, DrivesFromHistory> {
            private final WeakReference<DriveCardHolder> holderRef;
            private final ProfileRecord record;

            LoadDrivesTask(DriveCardHolder cardHolder, ProfileRecord record) {
                holderRef = new WeakReference<>(cardHolder);
                this.record = record;
            }

            @Override
            protected DrivesFromHistory doInBackground(Void... params) {
                DriveCardHolder cardHolder = holderRef.get();
                return cardHolder != null ? cardHolder.fetchDriveDetails(record) : null;
            }

            @Override
            protected void onPostExecute(DrivesFromHistory drives) {
                DriveCardHolder cardHolder = holderRef.get();
                if (cardHolder != null) {
                    cardHolder.onDriveDetailsLoaded();
                }
            }
        }

        /**
         * Runs on the background thread and makes a blocking Retrofit call. On success it applies
         * the drive to the record, which is shared with the UI thread. When the app is not
         * DB-qualified, the response fails, the body lacks a drive, or an exception is thrown, the
         * trip id is marked seen so drawTrip will not schedule it again.
         */
        private DrivesFromHistory fetchDriveDetails(ProfileRecord record) {
            String tripId = record.getDrive().tripId;
            if (!isDbQualified) {
                ((HistoryAdapter)adapter).markSeen(tripId);
                return null;
            }

            try {
                Response<DrivesFromHistory> resp = new HistoryApiClient(context).getApi()
                    .getUserDriveDetails(circleId, userId, tripId).execute();
                if (resp.isSuccessful()) {
                    DrivesFromHistory drives = resp.body();
                    if (drives != null && drives.drive != null) {
                        record.applyDrive(context, drives.drive);
                        return drives;
                    }
                }

            } catch (Exception e) {
                L360Log.logError("DriveCardViewHolder", e.getMessage(), e);
            }

            ((HistoryAdapter)adapter).markSeen(tripId);
            return null;
        }

        private void onDriveDetailsLoaded() {
            String tripId = profile.getDrive().tripId;
            String message = "onPostExecute pos " + position2 + " trip ID " + tripId;
            // Redraws with the holder's current profile, then asks the adapter to rebind the row
            // at position2.
            drawTrip(googleMap, profile);

            adapter.notifyItemChanged(position2);
        }

        // Subscribe on page displaying
        public void renderMap() {
            // Skipped while onUpdate is rebinding, so a change never disposes the subscription
            // that is delivering it.
            if (!isUpdating) {
                if (subscription != null) {
                    // Disposing the old subscription first keeps at most one subscription per
                    // holder when rows are rebound.
                    subscription.dispose();
                }

                subscription = profile.getChangeStream()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        DriveCardHolder.this::onUpdate);
            }
        }

        /**
         * Each emission re-runs bind with the stored profile and position; the flag is set around
         * the call so bind does not resubscribe.
         */
        private void onUpdate(Boolean aBoolean) throws Exception {
            isUpdating = true;
            bind(profile, position3);
            isUpdating = false;
        }

        // Unsubscribe on page hiding
        public void unsubscribe() {
            if (subscription != null) {
                subscription.dispose();
                // Cleared to null so a later renderMap starts a fresh subscription instead of
                // disposing a stale one.
                subscription = null;
            }
        }

    }

    public static class DriveCardView extends TripCardView {

        @BindView(R.id.drive_info)
        public ViewGroup driveInfo;

        @BindView(R.id.drive_details)
        public ViewGroup driveDetails;

        @BindView(R.id.top_speed_tv)
        public TextView topSpeedTv;

        @BindView(R.id.events_tv)
        public TextView eventsCountTv;

        @BindView(R.id.events_label)
        public TextView eventsLabelTv;

        @BindView(R.id.crash_detection_status_tv)
        public TextView crashDetectionStatusTv;

        @BindView(R.id.drive_detection_off_layout)
        public ViewGroup driveDetectionOffLayout;

        @BindView(R.id.info_iv)
        public ImageView driveDetectionOffHelp;

        public DriveCardView(Context context) {
            super(context);
        }
    }

}
