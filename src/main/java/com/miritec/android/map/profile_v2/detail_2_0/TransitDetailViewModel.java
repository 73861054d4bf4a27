/*
 * Backs a trip detail screen. It turns a loaded profile record, a set of location history records
 * or a drive fetched by trip id into map geometry, a list of drive events and a start/end
 * timeline, and pushes each result into its own RxJava subject for the UI to observe.
 * fetchMapDetails is the entry point and on each call picks one of four paths: history geometry,
 * loading profile history first, building from a drive already held, or fetching the drive over
 * the network. Loading, geocoding and time formatting all write shared fields that
 * emitTimelineIfReady reads, so the timeline appears only once both times and both addresses are
 * filled. The class also handles trip tag updates, premium upsell dialogs, event info dialogs and
 * a one-time tooltip, and it parcels its trip data so it survives recreation.
 */
package com.miritec.android.map.profile_v2.detail_2_0;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.DrivesFromHistory;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.network.GoogleApiHelper;
import com.miritec.android.core.network.Life360Api;
import com.miritec.android.driver_behavior.DriverBehavior;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.android.history.HistoryRecord;
import com.miritec.android.map.profile_v2.DriveEventType;
import com.miritec.android.map.profile_v2.ProfileHistoryLoader2;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.premium.ui.PremiumUpsellDialog;
import com.miritec.android.premium.ui.PremiumUpsellDrivingDialog;
import com.miritec.android.premium.ui.PremiumUpsellHookDialog;
import com.miritec.android.premium.ui.PremiumUpsellHookFullScreenDialog;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.error_handling.Preconditions;
import com.miritec.utils360.units.UnitConverter;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Single;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import lombok.Data;

/**
 * Only the plain data fields are parceled. The subjects, retryCount, self and userTagMode start
 * fresh on an instance rebuilt from a Parcel, so observers must subscribe to the new instance.
 */
public class TransitDetailViewModel implements Parcelable, TransitDetailCallbacks {

  /**
   * Holds true while a load or tag update is running; fetchMapDetails reads its latest value to
   * refuse a second concurrent load.
   */
  private io.reactivex.subjects.BehaviorSubject<Boolean> loadingSubject = io.reactivex.subjects.BehaviorSubject.create();
  /**
   * Latest map geometry. Paths that fail call onError on it, which terminates the subject, and
   * RxJava then drops any later onNext calls.
   */
  private io.reactivex.subjects.BehaviorSubject<TransitMapDetails> mapDetailsSubject = io.reactivex.subjects.BehaviorSubject.create();
  /**
   * Latest event list from publishEvents, already filtered to the four mapped event types.
   */
  private io.reactivex.subjects.BehaviorSubject<List<TransitEvent>> eventsSubject = io.reactivex.subjects.BehaviorSubject.create();
  /**
   * Emitted only from emitTimelineIfReady.
   */
  private io.reactivex.subjects.BehaviorSubject<TransitTimeline> timelineSubject = io.reactivex.subjects.BehaviorSubject.create();
  /**
   * This class never emits on it directly; it is only handed to the PurchaseListener of each
   * upsell dialog.
   */
  private PublishSubject<Void> purchaseSubject = PublishSubject.create();
  /**
   * Terminal-only channel for loadProfileHistory: onComplete when a record for the trip was found,
   * onError with HistoryNotFoundError otherwise.
   */
  private PublishSubject<Void> historyErrorSubject = PublishSubject.create();

  /**
   * Points of the trip. Throughout this class index 0 is treated as the trip end and the last
   * index as its start.
   */
  private List<HistoryRecord> historyRecords;
  private String startTime;
  private String endTime;
  private int driveCount;
  private double topSpeed;
  private String userId;
  private String circleId;
  private String tripId;
  private DrivesFromHistory.Drive drive;
  private double distance;
  private boolean historyBased;
  private boolean loaded;
  private String startAddress;
  private String endAddress;

  /**
   * Starts at 0 and drops by one on each history load that finds no match; loading gives up once
   * it falls below -3.
   */
  private int retryCount = 0;
  /**
   * When false, fetchMapDetails skips the profile history load even if historyRecords is empty.
   */
  private boolean shouldFetch = true;
  public TransitDetailCallbacks self = this;

  /**
   * Set by updateUserTagMode and returned through buildResultIntent; null until a tag is chosen.
   */
  private UserTagMode userTagMode;

  /**
   * Reads fields in exactly the order writeToParcel writes them. A change to one must be mirrored
   * in the other, or every later field is read from the wrong position.
   */
  protected TransitDetailViewModel(Parcel in) {
    this.historyRecords = in.createTypedArrayList(HistoryRecord.CREATOR);
    this.startTime = in.readString();
    this.endTime = in.readString();
    this.driveCount = in.readInt();
    this.topSpeed = in.readDouble();
    this.userId = in.readString();
    this.circleId = in.readString();
    this.tripId = in.readString();
    this.drive = in.readParcelable(DrivesFromHistory.Drive.class.getClassLoader());
    this.distance = in.readDouble();
    this.historyBased = in.readByte() != 0;
    this.loaded = in.readByte() != 0;
    this.startAddress = in.readString();
    this.endAddress = in.readString();
    this.shouldFetch = in.readByte() != 0;
  }

  /**
   * Builds a model that already has its data: applyProfileRecord sets loaded and derives times,
   * distance and addresses from the record.
   */
  public TransitDetailViewModel(ProfileRecord profileRecord, String userId, String circleId) {
    Preconditions.checkNotNull(profileRecord);
    Preconditions.checkNotNull((Object) userId);
    Preconditions.checkNotNull((Object) circleId);

    this.circleId = circleId;
    this.userId = userId;
    applyProfileRecord(profileRecord);
  }

  /**
   * Builds a model known only by its trip id. Data arrives later through fetchMapDetails, which
   * first looks the trip up in profile history when shouldFetch is true.
   */
  public TransitDetailViewModel(String userId, String circleId, String tripId, boolean shouldFetch) {
    Preconditions.checkNotNull((Object) userId);
    Preconditions.checkNotNull((Object) circleId);
    this.circleId = circleId;
    this.userId = userId;
    this.tripId = tripId;
    this.historyBased = false;
    this.loaded = false;
    this.shouldFetch = shouldFetch;
  }

  public String getUserId() {
    return userId;
  }

  public String getCircleId() {
    return circleId;
  }

  public String getTripId() {
    return tripId;
  }

  public double getDistance() {
    return distance;
  }

  public double getTopSpeed() {
    return topSpeed;
  }

  public boolean isHistoryBased() {
    return historyBased;
  }

  public String getStartAddress() {
    return startAddress;
  }

  public String getEndAddress() {
    return endAddress;
  }

  public String getStartTime() {
    return startTime;
  }

  public String getEndTime() {
    return endTime;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedList(this.historyRecords);
    dest.writeString(this.startTime);
    dest.writeString(this.endTime);
    dest.writeInt(this.driveCount);
    dest.writeDouble(this.topSpeed);
    dest.writeString(this.userId);
    dest.writeString(this.circleId);
    dest.writeString(this.tripId);
    dest.writeParcelable(this.drive, flags);
    dest.writeDouble(this.distance);
    dest.writeByte((byte) (this.historyBased ? 1 : 0));
    dest.writeByte((byte) (this.loaded ? 1 : 0));
    dest.writeString(this.startAddress);
    dest.writeString(this.endAddress);
    dest.writeByte((byte) (this.shouldFetch ? 1 : 0));
  }

  /**
   * Returns an empty Observable when a load is already marked as running, or when the call only
   * starts the history load. Results also reach observeMapDetails. After a history load completes,
   * the caller must call this method again to build the map.
   */
  public Observable<TransitMapDetails> fetchMapDetails(final androidx.fragment.app.FragmentActivity activity, final Life360Api api) {

    // if loading exit
    if (loadingSubject.hasValue() && loadingSubject.getValue()) {
      return Observable.empty();
    }

    // The Callable runs only on subscription, so nothing is built or geocoded until the caller
    // subscribes.
    if (historyBased) {
      return Observable.fromCallable(new Callable<TransitMapDetails>() {
        @Override
        public TransitMapDetails call() throws Exception {
          TransitMapDetails tmd = buildHistoryMapDetails(activity);
          mapDetailsSubject.onNext(tmd);
          return tmd;
        }
      });
    }

    // history check
    if (shouldFetch && (historyRecords == null || historyRecords.isEmpty())) {
      // Marks loading before the asynchronous history load starts; loadProfileHistory clears it on
      // every outcome.
      loadingSubject.onNext(true);
      loadProfileHistory(activity);
      return Observable.empty();
    }

    // A drive that already has waypoints is built locally without the network. Its events are
    // published at once, before anyone subscribes.
    if (drive != null && drive.waypoints != null && !drive.waypoints.isEmpty()) {
      publishEvents(drive.events);
      return Observable.fromCallable(new Callable<TransitMapDetails>() {
        @Override
        public TransitMapDetails call() throws Exception {
          TransitMapDetails result = buildDriveMapDetails(drive, activity);
          applyDrive(activity, drive);
          mapDetailsSubject.onNext(result);
          return result;
        }
      });
    }

    // Network path. Request errors become an empty DrivesFromHistory, so a failed request and a
    // response without a drive both end in the filter. The filter errors mapDetailsSubject and
    // lets the returned stream complete without items.
    loadingSubject.onNext(true);
    // drive details load
    return api.getUserDriveDetailsReactive(circleId, userId, tripId).subscribeOn(io.reactivex.schedulers.Schedulers.io())
      .onErrorReturn(new Function<Throwable, DrivesFromHistory>() {
        @Override
        public DrivesFromHistory apply(Throwable throwable) throws Exception {
          return new DrivesFromHistory();
        }
      })
      .filter(new Predicate<DrivesFromHistory>() {
        @Override
        public boolean test(DrivesFromHistory drivesFromHistory) throws Exception {
          boolean complete = drivesFromHistory != null && drivesFromHistory.drive != null;
          if (!complete) {
            mapDetailsSubject.onError(new Throwable(activity.getString(R.string.transit_detail_error)));
          }
          return complete;
        }
      }).map(new Function<DrivesFromHistory, TransitMapDetails>() {
        @Override
        public TransitMapDetails apply(DrivesFromHistory drivesFromHistory) throws Exception {
          // Events and timeline work run before the geometry is built. If the drive has no
          // waypoints, applyDrive returns early and only tries to emit the timeline.
          publishEvents(drivesFromHistory.drive.events);
          applyDrive(activity, drivesFromHistory.drive);
          return buildDriveMapDetails(drivesFromHistory.drive, activity);
        }
      })
      .doOnNext(new Consumer<TransitMapDetails>() {
        @Override
        public void accept(TransitMapDetails transitMapDetails) throws Exception {
          mapDetailsSubject.onNext(transitMapDetails);
        }
      })
      .doOnError(new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
          // Only errors thrown after the filter reach this step, for example from map. They are
          // logged and forwarded to mapDetailsSubject.
          Exception exception = new Exception(throwable);
          L360Log.logError("TransitDetailViewModel", exception.getMessage(), exception);
          mapDetailsSubject.onError(throwable);
        }
      })
      .doFinally(new io.reactivex.functions.Action() {
        @Override
        public void run() throws Exception {
          // doFinally runs on completion, error or disposal, so this path always clears loading.
          loadingSubject.onNext(false);
        }
      });
  }

  /**
   * Fills start and end times from the drive only if either is missing, which keeps times already
   * set from a profile record. It then reverse geocodes both ends of the route.
   */
  private void applyDrive(final Context context, DrivesFromHistory.Drive drive) {
    if (drive.waypoints == null || drive.waypoints.isEmpty()) {
      emitTimelineIfReady();
      return;
    }

    if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
      startTime = formatTime(drive.getStartTime());
      endTime = formatTime(drive.getEndTime());
    }

    // The last waypoint is passed as the start coordinate and the first as the end, which matches
    // the convention that index 0 is the end.
    DriverBehavior.Location endLoc = drive.waypoints.get(drive.waypoints.size() - 1);
    DriverBehavior.Location startLoc = drive.waypoints.get(0);
    geocodeEndpoints(context, endLoc.toLatLng(), startLoc.toLatLng(), true);
  }

  /**
   * Each address is geocoded only while it is empty, so addresses taken from history record names
   * are kept. On failure a fixed label chosen by isDrive is stored instead, so emitTimelineIfReady
   * still gets both values.
   */
  private void geocodeEndpoints(final Context context,
                                LatLng start,
                                LatLng end,
                                final boolean isDrive) {
    if (TextUtils.isEmpty(startAddress)) {
      GoogleApiHelper.reverseGeocode(context,
        start.latitude,
        start.longitude,
        new GoogleApiHelper.GeocodeCallback() {
          @Override
          public void onResponse(Address address) {
            startAddress = address.getAddressLine(0);
            emitTimelineIfReady();
          }

          @Override
          public void onError(String error) {
            startAddress = context.getString(isDrive ?
              R.string.drive_start :
              R.string.start);
            emitTimelineIfReady();
          }
        });
    }

    if (TextUtils.isEmpty(endAddress)) {
      GoogleApiHelper.reverseGeocode(context,
        end.latitude,
        end.longitude,
        new GoogleApiHelper.GeocodeCallback() {
          @Override
          public void onResponse(Address address) {
            endAddress = address.getAddressLine(0);
            emitTimelineIfReady();
          }

          @Override
          public void onError(String error) {
            endAddress = context.getString(isDrive ?
              R.string.drive_end :
              R.string.end);
            emitTimelineIfReady();
          }
        });
    }
  }

  /**
   * Called from each geocode callback and from applyDrive. When both geocodes run, the first
   * callback returns here because the other address is still empty, and the second callback emits.
   */
  private void emitTimelineIfReady() {
    if (TextUtils.isEmpty(endAddress) || TextUtils.isEmpty(startAddress)) {
      return;
    }

    if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
      return;
    }

    timelineSubject.onNext(new TransitTimeline(startTime, endTime, startAddress, endAddress));
  }

  /**
   * Events whose kind is not one of the four mapped types get a null type in TransitEvent and are
   * left out.
   */
  private void publishEvents(List<DrivesFromHistory.Drive.Event> dfhEvents) {
    List<TransitDetailViewModel.TransitEvent> events = new ArrayList<>(dfhEvents.size());
    for (DrivesFromHistory.Drive.Event event : dfhEvents) {
      TransitDetailViewModel.TransitEvent transitEvent = new TransitDetailViewModel.TransitEvent(event);
      if (transitEvent.getType() != null) {
        events.add(transitEvent);
      }
    }
    eventsSubject.onNext(events);
  }

  /**
   * Because loadingSubject is a BehaviorSubject, new subscribers get its latest value.
   */
  public Observable<Boolean> observeLoading() {
    return loadingSubject.defaultIfEmpty(false);
  }

  public Observable<TransitMapDetails> observeMapDetails() {
    return mapDetailsSubject;
  }

  public Observable<List<TransitEvent>> observeEvents() {
    return eventsSubject;
  }

  public Observable<TransitTimeline> observeTimeline() {
    return timelineSubject;
  }

  public Observable<Void> observePurchases() {
    return purchaseSubject;
  }

  public Observable<Void> observeHistoryErrors() {
    return historyErrorSubject;
  }

  /**
   * Returns a fresh mutable copy, so callers can change the list without affecting the enum.
   */
  public List<UserTagMode> getTagModes() {
    return new ArrayList<>(Arrays.asList(UserTagMode.values()));
  }

  public boolean isDriverMode() {
    return drive != null && drive.getUserTag() == DriverBehavior.UserMode.DRIVER;
  }

  /**
   * Feature flags are looked up per circle, except premiumDpLite, which is true if any circle has
   * it.
   */
  public boolean isDriverBehaviorEnabled(Context context) {
    return Features.isEnabled(context, "skuDriverBehavior", circleId);
  }

  public boolean isCrashDetectionEnabled(Context context) {
    return Features.isEnabled(context, "skuCrashDetection", circleId);
  }

  /**
   * Trip tagging is never offered for history-based trips.
   */
  public boolean isDvbTripTagEnabled(Context context) {
    return Features.isEnabled(context, "dvb-trip-tag", circleId) && !isHistoryBased();
  }

  public boolean isPremiumDpLiteEnabled(Context context) {
    return Features.isEnabledForAnyCircle(context, "premiumDpLite");
  }

  /**
   * Logs a view metric on every call that returns true. It keeps returning true until
   * dismissTaggingTooltip stores the shown flag.
   */
  public boolean shouldShowTaggingTooltip(Context context) {
    boolean show = isDriverBehaviorEnabled(context)
      && Features.isEnabled(context, "tooltipTagging", circleId)
      && !getTooltipPrefs(context).getBoolean("pref_tagging_tool_tip_shown", false);
    if (show) {
      Metrics.logEvent("tooltip-viewed", new Object[]{"type", "tagging"});
    }
    return show;
  }

  /**
   * Wraps the single trip id in an array. The tag mode extra is null unless updateUserTagMode has
   * run.
   */
  public Intent buildResultIntent() {
    Intent intent = new Intent();
    intent.putExtra("DATA_TRIP_IDS", new String[]{getTripId()});
    intent.putExtra("DATA_TAG_MODE", userTagMode);
    return intent;
  }

  /**
   * startTime comes from the record's end time and endTime from its timestamp. This is the same
   * reversed order used for the addresses below.
   */
  private void applyProfileRecord(ProfileRecord record) {
    if (record == null) return;
    loaded = true;
    startTime = formatTime(record.getEndTime());
    endTime = formatTime(record.getTimestamp());
    historyRecords = record.getRecords();

    // A record whose drive has a trip id takes the drive path. If history records exist, distance
    // is computed from them together with the drive's distance and start time; otherwise the drive
    // distance is used as is.
    if (record.getDrive() != null && !TextUtils.isEmpty(record.getDrive().tripId)) {
      drive = record.getDrive();
      tripId = drive.tripId;
      if (historyRecords != null) {
        distance = HistoryRecord.computeScore(historyRecords, drive.distance, drive.getStartTime());
      } else {
        distance = drive.distance;
      }
      topSpeed = drive.topSpeed;

      // check if drive vs history
      historyBased = record.getType() != ProfileRecord.RecordType.TYPE_DRIVE;
    } else {
      // Without a drive, any non-empty record list makes the trip history based, with distance
      // computed from the records.
      if (historyRecords != null && !historyRecords.isEmpty()) {
        historyBased = true;
        distance = HistoryRecord.computeDistance(historyRecords);
      }
    }

    // A record's name takes precedence over its short address.
    if (historyRecords != null && !historyRecords.isEmpty()) {
      // end and start are reversed locations
      HistoryRecord hr = historyRecords.get(0);
      endAddress = TextUtils.isEmpty(hr.name) ? hr.getShortAddressNoUnknown() : hr.name;
      hr = historyRecords.get(historyRecords.size() - 1);
      startAddress = TextUtils.isEmpty(hr.name) ? hr.getShortAddressNoUnknown() : hr.name;
    }
  }

  /**
   * historyRecords must be non-null. With no records the builder has no points, and
   * LatLngBounds.Builder.build throws IllegalStateException. With three records, index 0 becomes
   * endPoint and index 2 becomes startPoint. With one record, i is both 0 and the last index, so
   * the else-if never runs and startPoint falls back to endPoint.
   */
  private TransitMapDetails buildHistoryMapDetails(Context context) {
    LatLngBounds.Builder bounds = new LatLngBounds.Builder();
    PolylineOptions polyline = new PolylineOptions();
    TransitMapDetails tmd = new TransitMapDetails();

    for (int i = 0; i < historyRecords.size(); i++) {
      LatLng point = historyRecords.get(i).getPoint();
      polyline.add(point);
      bounds.include(point);

      if (i == 0) {
        tmd.endPoint = point;
      } else if (i == historyRecords.size() - 1) {
        tmd.startPoint = point;
      }
    }

    if (tmd.startPoint == null) {
      tmd.startPoint = tmd.endPoint;
    }

    tmd.polyline = polyline;
    tmd.bounds = bounds.build();

    // Passes isDrive as false, so failed lookups get the plain start and end labels.
    geocodeEndpoints(context, tmd.getStartPoint(), tmd.getEndPoint(), false);

    return tmd;
  }

  /**
   * Also stores the given drive on the model and updates distance and topSpeed. Waypoints must be
   * non-empty, because the tail is read with get(size - 1).
   */
  private TransitMapDetails buildDriveMapDetails(DrivesFromHistory.Drive drive, Context context) {
    LatLngBounds.Builder bounds = new LatLngBounds.Builder();
    PolylineOptions polyline = new PolylineOptions();
    TransitMapDetails tmd = new TransitMapDetails();
    this.drive = drive;
    if (this.drive == null) {
      mapDetailsSubject.onError(new IOException("Drive was invalid"));
      return null;
    }

    List<DriverBehavior.Location> waypoints = this.drive.waypoints;

    for (int i = 0; i < waypoints.size(); i++) {
      DriverBehavior.Location loc = waypoints.get(i);
      LatLng point = new LatLng(loc.latitude, loc.longitude);
      polyline.add(point);
      bounds.include(point);
      // The first waypoint is the end point; the start point is set after the loop.
      if (i == 0) {
        tmd.endPoint = point;
      }
    }
    DriverBehavior.Location loc = waypoints.get(waypoints.size() - 1);
    LatLng tail = new LatLng(loc.latitude, loc.longitude);

    // check if have history to stitch drive to
    if (historyRecords != null && !historyRecords.isEmpty()
      && historyRecords.get(historyRecords.size() - 1).getStartTime() < this.drive.getStartTime()) {
      // Each history record that ends before the drive starts is appended to the polyline after
      // the waypoints. The tail becomes the point of the last record in the list whether or not
      // that record passed the time test, because current holds the last record iterated.
      HistoryRecord current = null;
      for (int i = 0; i < historyRecords.size(); i++) {
        current = historyRecords.get(i);
        if (current.getEndTime() < this.drive.getStartTime()) {
          polyline.add(current.getPoint());
          bounds.include(current.getPoint());
        }
      }
      if (current != null && current.getPoint() != null) {
        tail = current.getPoint();
      }
    }

    tmd.bounds = bounds.build();
    tmd.polyline = polyline;
    tmd.startPoint = tail;

    // Keeps a distance already derived in applyProfileRecord and falls back to the drive's own
    // value only while distance is still 0.
    if (distance == 0) {
      distance = this.drive.distance;
    }
    topSpeed = this.drive.topSpeed;
    return tmd;
  }

  /**
   * Loads profile history with the current retryCount and looks for records tagged with tripId. If
   * more results are available it fails at once. With no match it calls itself again: retryCount
   * goes from 0 to -1, -2 and -3 with a reload each time, and at -4 it stops, so at most four
   * loads run.
   */
  private void loadProfileHistory(final androidx.fragment.app.FragmentActivity activity) {
    ProfileHistoryLoader2 loader = new ProfileHistoryLoader2(activity,
      circleId,
      userId,
      retryCount,
      1,
      new ProfileHistoryLoader2.ProfileLoadListener() {
        @Override
        public void onRecordsLoaded(String startDay, String endDay, int totalResults, List<ProfileRecord> records, boolean moreAvailable) {
          if (moreAvailable) {
            loadingSubject.onNext(false);
            historyErrorSubject.onError(new HistoryNotFoundError());
            return;
          }
          ProfileRecord result = null;

          // gather entries that match trip id
          historyRecords = new ArrayList<>();

          // Only the first matching history record of each profile record is kept, because of the
          // break. result ends as the last profile record that had a match.
          for (ProfileRecord profileRecord: records) {
            if (profileRecord.getRecords() != null) {
              for (HistoryRecord record : profileRecord.getRecords()) {
                if (TextUtils.equals(record.getTripId(), tripId)) {
                  historyRecords.add(record);
                  result = profileRecord;
                  break;
                }
              }
            }
          }

          if (historyRecords.isEmpty()) {
            retryCount--;
            if (retryCount >= -3) {
              loadProfileHistory(activity);
            } else {
              // complete loading with a failed state
              loadingSubject.onNext(false);
              historyErrorSubject.onError(new HistoryNotFoundError());
            }
          } else {
            // applyProfileRecord replaces historyRecords with result's full record list, so the
            // gathered list only decides whether a match exists.
            if (result != null) {
              applyProfileRecord(result);
            }
            loadingSubject.onNext(false);
            // Completing historyErrorSubject, with loading already false, is the only success
            // signal of this load; the map itself is built by a later fetchMapDetails call.
            historyErrorSubject.onComplete();
          }
        }
      });
    loader.execute();
  }

  /**
   * Formats a millisecond epoch value as a short, locale-dependent time of day; the date part is
   * dropped.
   */
  protected static String formatTime(long time) {
    return SimpleDateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time));
  }

  /**
   * A null type logs nothing. Each of the four types logs the same event name with its own type
   * label.
   */
  private void trackEventClick(DriveEventType eventType) {
    if (eventType != null) {
      switch (eventType) {
        case RAPID_ACCELERATION:
          Metrics.logEvent(
            "incidents-drivedetail-dot-click", new Object[]{"type",
                                                            "rapid-acceleration"});
          break;
        case HARD_BRAKING:
          Metrics.logEvent(
            "incidents-drivedetail-dot-click",
            new Object[]{"type", "hard-braking"});
          break;
        case DISTRACTED:
          Metrics.logEvent(
            "incidents-drivedetail-dot-click",
            new Object[]{"type", "phone-usage"});
          break;
        case SPEEDING:
          Metrics.logEvent(
            "incidents-drivedetail-dot-click",
            new Object[]{"type", "speeding"});
          break;
      }
    }
  }

  /**
   * Crash detection shows the full screen hook dialog; every other promo type shows the
   * event-specific upsell dialog. The metric names switch to the upgrade variants when the active
   * circle has a non-empty SKU id.
   */
  private void showPremiumUpsell(final androidx.fragment.app.FragmentActivity activity, PremiumUpsellHookDialog.PremiumPromoType type, DriveEventType eventType) {
    boolean isCrash = type == PremiumUpsellHookDialog.PremiumPromoType.CRASH_DETECTION;
    Circle activeCircle = CirclesManager.getInstance(activity).getActiveCircle();
    boolean isSkuActive = activeCircle != null && !TextUtils.isEmpty(activeCircle.getSkuId());
    if (isCrash) {
      PremiumUpsellHookFullScreenDialog dialog = PremiumUpsellHookFullScreenDialog.newInstance(
        isSkuActive ?
          "crashdetection-drivedetail-upgrade-show" :
          "crashdetection-drivedetail-premium-show",
        isSkuActive ?
          "crashdetection-drivedetail-upgrade-click" :
          "crashdetection-drivedetail-premium-click",
        "crashdetection-drivedetail-premium-trial");
      dialog.setCustomIABListener(new PurchaseListener(dialog, purchaseSubject));
      dialog.show(activity);
    } else {
      PremiumUpsellDialog dialog = PremiumUpsellDialog.newInstance(eventType,
        isSkuActive ?
          "incidents-drivedetail-upgrade-show" :
          "incidents-drivedetail-premium-show",
        isSkuActive ?
          "incidents-drivedetail-upgrade-click" :
          "incidents-drivedetail-premium-click",
        "incidents-drivedetail-premium-click-trial");
      dialog.setCustomIABListener(new PurchaseListener(dialog, purchaseSubject));
      dialog.show(activity);
    }
  }

  private SharedPreferences getTooltipPrefs(Context context) {
    return context.getSharedPreferences("com.miritec.android.tagging_tooltip_prefs", Context.MODE_PRIVATE);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Only records the click; unlike onDriveEventClicked, it shows no dialog.
   */
  @Override
  public void onTransitEventClicked(NewBaseFragmentActivity activity, TransitEvent event) {
    trackEventClick(event.getType());
  }

  @Override
  public void onDriveEventClicked(NewBaseFragmentActivity activity, DriveEventType eventType) {
    // if the event is invalid just return without showing a dialog
    if (eventType == null) return;
    trackEventClick(eventType);
    showPremiumUpsell(activity, PremiumUpsellHookDialog.PremiumPromoType.DRIVING_BEHAVIOR, eventType);
  }

  @Override
  public void showDrivingUpsell(NewBaseFragmentActivity activity) {
    // Uses the same SKU check as showPremiumUpsell to choose between the upgrade and premium
    // metric names.
    Circle activeCircle = CirclesManager.getInstance(activity).getActiveCircle();
    boolean isSkuActive = activeCircle != null && !TextUtils.isEmpty(activeCircle.getSkuId());

    PremiumUpsellDrivingDialog dialog = PremiumUpsellDrivingDialog.newInstance(
      isSkuActive ?
        "incidents-drivedetail-upgrade-show" :
        "incidents-drivedetail-premium-show",
      isSkuActive ?
        "incidents-drivedetail-upgrade-click" :
        "incidents-drivedetail-premium-click",
      "incidents-drivedetail-premium-click-trial");
    dialog.setCustomIABListener(new PurchaseListener(dialog, purchaseSubject));
    dialog.show(activity);
  }

  @Override
  public void showCrashDetectionUpsell(androidx.fragment.app.FragmentActivity activity) {
    // Passes a null event type because the crash detection branch does not use it.
    showPremiumUpsell(activity, PremiumUpsellHookDialog.PremiumPromoType.CRASH_DETECTION, null);
  }

  /**
   * eventType must be non-null, because a switch on a null enum throws NullPointerException.
   * metricDrawable holds a string resource id that becomes the dialog title, not a drawable.
   */
  @Override
  public void showDriveEventInfo(Context context, DriveEventType eventType) {
    String desc = "";
    String metricType = "";
    int metricDrawable = 0;

    switch (eventType) {
      case DISTRACTED:
        desc = context.getString(R.string.phone_usage_explanation);
        metricDrawable = R.string.phone_usage;
        metricType = "phone_usage";
        break;
      case HARD_BRAKING:
        desc = context.getString(R.string.rapid_braking_explanation);
        metricDrawable = R.string.hard_braking;
        metricType = "hard_brake";
        break;
      case RAPID_ACCELERATION:
        desc = context.getString(R.string.rappid_acceleration_explanation);
        metricDrawable = R.string.rapid_accel;
        metricType = "rapid_accel";
        break;
      case SPEEDING:
        String speedString = UnitConverter.formatSpeedTruncated(context, 80.0);
        // The formatted speed fills both placeholders of the explanation string.
        desc = String.format(context.getString(R.string.high_speed_explanation), speedString, speedString);
        metricDrawable = R.string.high_speed;
        metricType = "high_speed";
        break;
    }

    Metrics.logEvent("drive-event-info", new Object[]{"type", metricType});
    new androidx.appcompat.app.AlertDialog.Builder(context)
      .setTitle(metricDrawable)
      .setMessage(desc)
      .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          dialogInterface.dismiss();
        }
      })
      .show();
  }

  /**
   * tagMode is an index into UserTagMode.values(), and a value outside 0..1 throws
   * ArrayIndexOutOfBoundsException. The returned Single never emits when there is no drive or the
   * mode is unchanged, so callers must not wait on it in those cases.
   */
  public Single<TagUpdateResult> updateUserTagMode(final Context context,
                                              Life360Api api,
                                              final int tagMode) {
    userTagMode = UserTagMode.values()[tagMode];
    final DriverBehavior.UserMode mode = userTagMode.toUserMode();
    if (drive == null || mode == drive.userTag) {
      return Single.never();
    }
    Metrics.logEvent("trip-tag-tap",
      new Object[]{"selection",
                   mode == DriverBehavior.UserMode.DRIVER ? "drive"
                                                          : "passenger"});

    // Loading is cleared in both doOnError and doOnSuccess. Both sit after observeOn, so they run
    // on the main thread.
    loadingSubject.onNext(true);
    return api.putDriveUserModeTag(getCircleId(), getUserId(), getTripId(), tagMode)
      .subscribeOn(io.reactivex.schedulers.Schedulers.io())
      .map(new Function<com.jakewharton.retrofit2.adapter.rxjava2.Result<Object>, TagUpdateResult>() {
        @Override
        public TagUpdateResult apply(com.jakewharton.retrofit2.adapter.rxjava2.Result<Object> resp) throws Exception {
          // An unsuccessful HTTP response maps to a result with success set to false instead of an
          // error.
          return new TagUpdateResult(resp.response().isSuccessful(), tagMode);
        }
      })
      .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
      .doOnError(new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
          Exception exception = new Exception(throwable);
          L360Log.logError("TransitDetailViewModel", exception.getMessage(), exception);
          loadingSubject.onNext(false);
        }
      })
      .doOnSuccess(new Consumer<TagUpdateResult>() {
        @Override
        public void accept(TagUpdateResult tagUpdateResult) throws Exception {
          // The local drive tag and the feedback request change only after the server has accepted
          // the tag.
          if (tagUpdateResult.success) {
            drive.userTag = mode;
            DriverBehaviorService.sendTagFeedbackRequest(context, tripId, mode);
          }
          loadingSubject.onNext(false);
        }
      });
  }

  public void dismissTaggingTooltip(Context context) {
    Metrics.logEvent("tooltip-close", new Object[]{"type", "tagging"});
    getTooltipPrefs(context).edit().putBoolean("pref_tagging_tool_tip_shown", true).apply();
  }

  /**
   * No separator is placed before the trip id. Circle c1, user u2 and trip t3 give c1:u2t3, and an
   * empty trip id gives c1:u2.
   */
  public String getTripKey() {
    String key = circleId + ":" + userId;
    key += TextUtils.isEmpty(tripId) ? "" : tripId;
    return key;
  }

  public static final Creator<TransitDetailViewModel> CREATOR = new Creator<TransitDetailViewModel>() {
    @Override
    public TransitDetailViewModel createFromParcel(Parcel in) {
      return new TransitDetailViewModel(in);
    }

    @Override
    public TransitDetailViewModel[] newArray(int size) {
      return new TransitDetailViewModel[size];
    }
  };

  @Data
  public static class TransitMapDetails {
    private LatLng startPoint;
    private LatLng endPoint;
    private LatLngBounds bounds;
    private PolylineOptions polyline;
  }

  @Data
  public static class TransitEvent {

    private LatLng location;
    private DriveEventType type;
    private String time;
    private Long timeStamp;

    /**
     * eventTime is in seconds and is multiplied by 1000 for formatTime, so 1,700 s becomes
     * 1,700,000 ms; timeStamp keeps the raw seconds. Event kinds outside the four cases leave type
     * null.
     */
    public TransitEvent(DrivesFromHistory.Drive.Event event) {
      this.location = new LatLng(event.location.latitude, event.location.longitude);
      switch (event.eventType) {
        case HARD_BRAKING:
          this.type = DriveEventType.HARD_BRAKING;
          break;
        case SPEEDING:
          this.type = DriveEventType.SPEEDING;
          break;
        case RAPID_ACCELERATION:
          this.type = DriveEventType.RAPID_ACCELERATION;
          break;
        case DISTRACTED:
          this.type = DriveEventType.DISTRACTED;
          break;
      }
      this.timeStamp = event.eventTime;
      this.time = formatTime(event.eventTime * 1000L);
    }
  }

  /**
   * Snapshot built only when both times and both addresses are non-empty.
   */
  @Data
  public static class TransitTimeline {
    private final String startTime;
    private final String endTime;
    private final String startAddress;
    private final String endAddress;

    public TransitTimeline(String startTime, String endTime, String startAddress, String endAddress) {
      this.startTime = startTime;
      this.endTime = endTime;
      this.startAddress = startAddress;
      this.endAddress = endAddress;
    }

    public String getStartTime() {
      return startTime;
    }

    public String getEndTime() {
      return endTime;
    }

    public String getStartAddress() {
      return startAddress;
    }

    public String getEndAddress() {
      return endAddress;
    }
  }

  /**
   * value doubles as an index into DriverBehavior.UserMode.values(), and an index past its end
   * falls back to DRIVER.
   */
  public enum UserTagMode {
    DRIVER(0),
    PASSENGER(1);

    public int getValue() {
      return value;
    }

    private final int value;

    UserTagMode(int value) {
      this.value = value;
    }

    public DriverBehavior.UserMode toUserMode() {
      if (value < DriverBehavior.UserMode.values().length) {
        return DriverBehavior.UserMode.values()[value];
      }
      return DriverBehavior.UserMode.DRIVER;
    }
  }

  /**
   * Extends Throwable directly so it can be passed to onError.
   */
  public static class HistoryNotFoundError extends Throwable {}

}
