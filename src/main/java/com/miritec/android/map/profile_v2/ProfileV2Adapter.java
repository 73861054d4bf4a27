/*
 * Feeds a RecyclerView with one member's profile: header cards (the member card and, when drive
 * analysis is on, a drive report card), then history cards loaded a page of days at a time, ending
 * in a loading, error or upsell card. load resets all state and starts ProfileHistoryLoader2 tasks
 * keyed by circle and member, and one shared listener hands each result to appendHistory or
 * appendHistoryWithCap, which reshape, merge and notify the list. records is the single list
 * behind getItemCount, getItemViewType and onBindViewHolder, and the inner view holders read and
 * write adapter fields such as mapWidth, pendingTripIds, pivotTime and selectedLocation. Circles
 * without one-month history are capped at 48 hours, while one-month circles page back one day at a
 * time up to 30 days as the list end is reached.
 */
package com.miritec.android.map.profile_v2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belroria.android.friendlocator.R;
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
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.circle.FamilyMemberCache;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.DirectionsResponse;
import com.miritec.android.core.models.gson.DrivesFromHistory;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.core.models.gson.PremiumStatus;
import com.miritec.android.core.network.GooglePlatform;
import com.miritec.android.driver_behavior.DriverBehavior;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.android.history.HistoryApiClient;
import com.miritec.android.history.HistoryRecord;
import com.miritec.android.location.LocationInfoCollector;
import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.map.MainMapFragment;
import com.miritec.android.map.models.AbstractLocation;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.map.profile_v2.detail_2_0.TransitDetailViewModel;
import com.miritec.android.map.profile_v2.drive_report.DriveReportViewModel;
import com.miritec.android.premium.CheckoutPremium;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.premium.ui.PremiumDriverReportHookFullScreenDialog;
import com.miritec.android.premium.ui.PremiumUpsellFragment;
import com.miritec.android.premium.ui.PremiumUpsellHookDialog;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.AppVariantUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.MiscUtils;
import com.miritec.android.shared.utils.SupportUtils;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.android.shared.views.MemberReactionView;
import com.miritec.android.shared.views.MemberStatusTextView;
import com.miritec.android.shared.views.StatusAvatarView;
import com.miritec.inappmessaging.InAppMessaging;
import com.miritec.utils360.cache.ReactiveCache;
import com.miritec.utils360.error_handling.Preconditions;
import com.miritec.utils360.units.UnitConverter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileV2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ProfileV2Adapter";
    private String memberId;

    private FamilyMember selectedMember;
    private String firstName;
    private MapLocation selectedLocation;
    private String circleId;
    /**
     * Cards in display order. Every adapter callback indexes into this list, so each change to it
     * has to be followed by a matching notify call.
     */
    private List<ProfileRecord> records;
    /**
     * Running history tasks keyed by buildKey; an entry blocks further fetches for that key until
     * the listener removes it.
     */
    private Map<String, ProfileHistoryLoader2> loadTasks;
    /**
     * Key of the member and circle being shown. Results for any other key are dropped, and setting
     * it to null lets the next load bypass the 5-minute guard.
     */
    private String currentKey;

    /**
     * Number of header cards before history, 1 or 2 depending on drive analysis; appendRecords
     * treats records.size() equal to this as the first page.
     */
    private int headerCount;
    private NewBaseFragmentActivity activity;
    /**
     * Day offset of the last page loaded, 0 or negative; fetchHistoryPage stops at -30.
     */
    private int dayOffset;
    private CompositeDisposable disposables;
    /**
     * Set when the latest capped page held records older than 48 hours; isFreeLimitReached depends
     * on it.
     */
    private boolean historyCapped;
    /**
     * Time of the last load in epoch milliseconds, 0 before any load; read by isStale and by the
     * 5-minute guard in load.
     */
    private long loadedAt;
    /**
     * Set through setVisible; updateDirections and the travel-time callback do nothing while it is
     * false.
     */
    private boolean visible;
    /**
     * Trip ids whose drive details are being fetched, or whose fetch failed, so bindRoute requests
     * each trip only once per load.
     */
    private Set<String> pendingTripIds;
    /**
     * View types returned by getItemViewType. They differ from ProfileRecord type codes, e.g.
     * record type 10 maps to DRIVE_REPORT_VIEW_TYPE 9.
     */
    private static final int MEMBER_VIEW_TYPE = 0;
    private static final int IN_TRANSIT_VIEW_TYPE = 1;
    private static final int KNOWN_PLACE_VIEW_TYPE = 2;
    private static final int UNKNOWN_PLACE_VIEW_TYPE = 3;
    private static final int IN_TRANSIT_DVB_VIEW_TYPE = 4;
    private static final int TIMELINE_VIEW_TYPE = 5;
    private static final int UPSELL_HOOK_VIEW_TYPE = 6;
    private static final int LOADING_VIEW_TYPE = 7;
    private static final int ERROR_VIEW_TYPE = 8;
    private static final int DRIVE_REPORT_VIEW_TYPE = 9;
    /**
     * Passed to the member status view. It is -1 when the member is moving or has left
     * selectedLocation, otherwise the end time of the current stay dropped from the first page.
     */
    private long pivotTime;
    /**
     * Last bound member card, used by updateDirections and the member subscription outside of
     * binding.
     */
    private MemberViewHolder memberHolder;
    /**
     * Pixel size of the most recently ready map view, written by onMapReady and read by
     * computeZoom.
     */
    private int mapWidth;
    private int mapHeight;
    private HistoryApiClient historyApi;
    /**
     * Created on the first load and shared by every later history task.
     */
    private ProfileHistoryLoader2.ProfileLoadListener historyListener;
    /**
     * Subscription created by observeMember; replaced on each member card bind.
     */
    private Disposable memberSubscription;
    private boolean sendRideEnabled = false;
    /**
     * Set when a page fails; stops getItemViewType from paging further until the next load.
     */
    private boolean loadFailed;

    /**
     * memberId starts as the current user's id until load supplies another.
     */
    public ProfileV2Adapter(NewBaseFragmentActivity activity) {
        this.activity = activity;
        loadTasks = new HashMap<>();
        records = new ArrayList<>();
        pendingTripIds = new HashSet<>();
        disposables = new CompositeDisposable();
        memberId = UserManager.getInstance(this.activity).getUserId();
        historyApi = new HistoryApiClient(activity);
    }

    protected static final int ZOOM_MAX = 18;
    /**
     * Picks a zoom at which a circle of the given radius, doubled with a 10% margin and stretched
     * by width over height, fits across the map: log2 of tiles per width over the needed fraction
     * of EQ, floored, minus one, capped at ZOOM_MAX. E.g. 480 dpi gives 512-px tiles, a 1024x512
     * map is 2 tiles wide, radius 100 needs 440 units, 440/EQ is about 1.098e-5, log2(2/1.098e-5)
     * is about 17.47, so the zoom is 17 - 1 = 16. mapWidth and mapHeight come from the last
     * onMapReady.
     */
    protected int computeZoom(float radius) {
        int mapTileSize;
        float dpiScale = activity.getResources().getDisplayMetrics().densityDpi / 240f;
        // densityDpi over 240 above 1 selects 512-pixel tiles; 240 dpi and below use 256.
        if (dpiScale > 1) {
            mapTileSize = 512;
        } else {
            mapTileSize = 256;
        }

        float tilesPerWidth = (1.0f * mapWidth) / mapTileSize;

        float desiredAccuracy = radius * 2 * 1.1f * ((1f * mapWidth) / mapHeight);
        double desiredScaleFactor = desiredAccuracy / EQ;

        double mathFactor = Math.log(tilesPerWidth / desiredScaleFactor) / Math.log(2);
        int result = (int) Math.abs(Math.floor(mathFactor)) - 1;
        result = Math.min(ZOOM_MAX, result);

        return result;

    }

    private static final float EQ = 40075016;
    /**
     * Clears the map first, so only this circle is shown; the camera is centered on the point at
     * the given zoom, and the radius is in meters as CircleOptions expects.
     */
    private void drawAccuracyCircle(GoogleMap gmap, LatLng startPosition, float accuracy, int zoom) {
        gmap.clear();
        gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(startPosition, zoom));
        Resources res = activity.getResources();

        CircleOptions opts = new CircleOptions();
        opts.center(startPosition);
        opts.radius(accuracy);
        opts.fillColor(res.getColor(R.color.grape_primary_15_transp));
        opts.strokeWidth(AndroidUtils.dpToPx(res, 2.0F));
        opts.strokeColor(res.getColor(R.color.grape_primary_80_transp));
        opts.visible(true);
        gmap.addCircle(opts);
    }

    /**
     * Forces a full reload: a null currentKey makes the same-key guard in load fail. refresh, by
     * contrast, keeps the key and so keeps the guard.
     */
    public void reload() {
        currentKey = null;
        load(memberId, circleId);
    }

    /**
     * Returns the first fragment in the support fragment manager that is a MainMapFragment with a
     * true user-visible hint, or null; the billing flows need it as their host.
     */
    private MainMapFragment findMainMapFragment() {
        MainMapFragment mapFrag = null;
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();

        for (Fragment f : fragments) {
            if (f != null && f.getUserVisibleHint() && (f instanceof MainMapFragment)) {
                mapFrag = (MainMapFragment)f;
                break;
            }
        }

        return mapFrag;
    }

    /**
     * Starts one history task for currentKey covering numDays from dayOffset. It returns early
     * while a task for that key is running, which makes the repeated calls from getItemViewType
     * and appendHistory harmless, and once dayOffset has reached -30.
     */
    private void fetchHistoryPage(int numDays) {
        if (loadTasks.containsKey(currentKey)) {
            return;
        }
        if (dayOffset <= -30) {
            return;
        }

        //do metrics for history date back, if dayOffset is 0 this is the inital load, not a date back event
        if (dayOffset != 0) {
            // Logged as a positive day count, e.g. dayOffset -5 logs 5.
            Metrics.logEvent("history-scroll", "date-back", -dayOffset);
        }

        ProfileHistoryLoader2 task = new ProfileHistoryLoader2(activity, circleId, memberId, dayOffset, numDays, historyListener);
        // Registered before execute so overlapping calls already see it; the listener removes it
        // when results arrive.
        loadTasks.put(currentKey, task);
        task.execute();
    }

    /**
     * Resolves a clicked position to its record. An out-of-range position, such as RecyclerView's
     * NO_POSITION of -1, falls back to lastKnownGood; with no fallback it shows a generic error
     * toast and returns null, so callers must check for null.
     */
    private ProfileRecord getRecordAt(int adapterPosition, ProfileRecord lastKnownGood) {

        ProfileRecord record = null;
        if (adapterPosition >= 0 && adapterPosition < records.size()) {
            record = records.get(adapterPosition);
        }

        if (record == null) {
            if (lastKnownGood != null) {
                record = lastKnownGood;
            } else {
                Toast.makeText(activity, R.string.plus_generic_error, Toast.LENGTH_SHORT).show();
                return null;
            }
        }
        return record;
    }

    /**
     * E.g. circle c1 and member m1 give the key c1-m1.
     */
    private String buildKey(String memberId, String circleId) {
        return circleId + "-" + memberId;
    }

    /**
     * Adds a page and stores newDayOffset even when the page is null or empty. The first page,
     * seen when only header cards remain, is reshaped around its newest record: a current trip
     * gets a timeline label above it, while a current stay is dropped and its end time becomes
     * pivotTime. Later pages go through ProfileRecord.mergeProfiles. Returns true only when
     * records grew.
     */
    private boolean appendRecords(List<ProfileRecord> newRecords, int newDayOffset) {
        boolean anyAppended = true;
        if (newRecords == null || newRecords.isEmpty()) {
            anyAppended = false;
        } else {
            int oldCount = records.size();

            // the first card will be another transit card so...
            if (oldCount == headerCount) {
                ProfileRecord first = newRecords.get(0);
                HistoryRecord drive = first.getFirstRecord();
                boolean hasNamedPlace = (drive != null && !TextUtils.isEmpty(drive.name));

                // An in-transit record without a named start place, or a drive record, means the
                // member is currently moving.
                if ((first.getType() == ProfileRecord.RecordType.TYPE_INTRANSIT && !hasNamedPlace) || first.getType() == ProfileRecord.RecordType.TYPE_DRIVE) {

                    List<HistoryRecord> list = first.getRecords();
                    // A trip with fewer than two points has no route to draw, so it is not shown.
                    if (list == null || list.size() < 2) {
                        // if it was a single point, drop it
                        newRecords.remove(0);

                        // check the next item before adding the timeline
                        if (newRecords.size() > 0 && newRecords.get(0).getType() != ProfileRecord.RecordType.TYPE_LABEL) {
                            // The label is made from the next record's timestamp so the list still
                            // opens with a timeline card.
                            newRecords.add(0, ProfileRecord.createAt(activity, newRecords.get(0).getTimestamp()));
                        }
                    } else {
                        // if there are multiple points then add a timeline event
                        ProfileRecord timeline = ProfileRecord.createAt(activity, first.getTimestamp());

                        // but, there are times when the first card will be a drive, so check the list
                        // and avoid duplicate timeline entries
                        if (newRecords.size() > 1) {
                            ProfileRecord possibleTimeline = newRecords.get(1);
                            if (possibleTimeline.getType() == ProfileRecord.RecordType.TYPE_LABEL && possibleTimeline.getLabel().equals(timeline.getLabel())) {
                                // already has it so remove it
                                newRecords.remove(1);
                            }
                        }

                        newRecords.add(0, timeline);
                    }
                    // Moving member: the status view gets no pivot and any stored place is
                    // forgotten.
                    pivotTime = -1;
                    selectedLocation = null;
                } else {
                    // Current stay: the record is removed, its end time becomes the pivot, and the
                    // member's location is kept so observeMember can tell when they leave.
                    newRecords.remove(0);
                    pivotTime = first.getEndTime();
                    selectedLocation = selectedMember.location;
                }
                // Redraws the member card with the new pivot; it is a no-op until the member card
                // is bound and the adapter is visible.
                updateDirections(selectedMember);

                records.addAll(newRecords);
            } else {
                ProfileRecord.mergeProfiles(records, newRecords, activity);
            }

            int newCount = records.size();
            anyAppended = (newCount > oldCount);

        }
        dayOffset = newDayOffset;

        return anyAppended;
    }

    /**
     * Adds the member card (type 0), the drive report card (type 10) when drive analysis is on,
     * and a loading card (type 7). E.g. with analysis on, records becomes [0, 10, 7] and
     * headerCount 2, since the loading card is not counted.
     */
    private void addHeaderRecords() {
        if (records == null) {
            records = new ArrayList<>();
        }

        // member card
        records.add(new ProfileRecord(0));
        if (DriverBehaviorService.isDriveAnalysisEnabled(activity)) {
            // drive report card
            records.add(new ProfileRecord(10));
            headerCount = 2;
        } else {
            headerCount = 1;
        }
        // loading card
        records.add(new ProfileRecord(7));
    }

    /**
     * Updates the member card's reaction view, its status with the current pivotTime and its
     * drive-time text. It does nothing unless visible and a member card has been bound, and it
     * needs an active circle that contains the current user. Within 100 by distanceTo the
     * directions row is hidden without a network call; otherwise the travel time is requested
     * asynchronously.
     */
    private void updateDirections(final FamilyMember member) {
        if (!visible || memberHolder == null) {
            return;
        }

        memberHolder.reaction.setFamilyMember(member);
        memberHolder.reaction.setSentMetricProperty(Metrics.MessageTypeProperty.REACTION_PROFILE.getValue());

        long pivot = pivotTime;

        memberHolder.memberStatus.setFamilyMember(member, pivot);

        final Circle circle = CirclesManager.getInstance(activity).getActiveCircle();
        FamilyMember me = circle.getFamilyMember(UserManager.getInstance(activity).getUserId());

        if (me.hasValidLocation() && member.hasValidLocation()) {
            // Locale.US keeps a dot as the decimal separator in the coordinate pairs sent to the
            // travel-time call.
            String meLatLng = String.format(Locale.US, "%f,%f",
                    me.location.getLatitude(),
                    me.location.getLongitude());

            String memberLatLng = String.format(Locale.US, "%f,%f",
                    member.location.getLatitude(),
                    member.location.getLongitude());

            float distance = me.location.distanceTo(member.location);

            // we're already close. no need to call the api
            if (distance <= 100) {
                memberHolder.directionsLayout.setVisibility(View.GONE);
                memberHolder.divider.setVisibility(View.GONE);
                return;
            }

            Call<DirectionsResponse> call = GooglePlatform.getInterface(activity).getTravelTime(meLatLng, memberLatLng);
            call.enqueue(new Callback<DirectionsResponse>() {
                @Override
                public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response) {
                    boolean showTime = false;
                    // Visibility is checked again because the reply can arrive after the screen is
                    // hidden.
                    if (visible && response.isSuccessful()) {
                        DirectionsResponse.Duration duration = response.body().getFirstDuration();
                        int secs = (duration == null) ? 0 : duration.value;
                        // Seconds round up to whole minutes, e.g. 3725 s gives 63 min; a missing
                        // or non-positive duration gives 0.
                        int min = (secs <= 0 ? 0 : (int) Math.ceil((float) secs / 60f));

                        // Only 1 to 180 minutes are shown; 0 or more than 3 hours hides the text.
                        if (min > 0 && min < 181) {
                            String formatted = "";
                            if (min < 60) {
                                formatted = activity.getString(R.string.x_minutes_drive_to, Integer.toString(min), firstName);
                            } else {
                                // E.g. 63 min gives 1 hr 3 min, while 120 min gives 2 hr with no
                                // minutes part.
                                int hours = min / 60;
                                int remainder = min % 60;

                                if (remainder > 0) {
                                    formatted = activity.getString(R.string.x_hr_y_min_drive_to_z, hours, remainder, firstName);
                                } else {
                                    formatted = activity.getString(R.string.x_hr_drive_to_y, hours, firstName);
                                }
                            }
                            memberHolder.driveTime.setText(formatted);

                            showTime = true;

                        }
                    }
                    memberHolder.driveTime.setVisibility((showTime ? View.VISIBLE : View.GONE));
                }

                @Override
                public void onFailure(Call<DirectionsResponse> call, Throwable t) {
                    // A failed call hides the drive time rather than leaving older text.
                    memberHolder.driveTime.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Hides a card's top separator when the card above is a timeline label; at position 0 the
     * separator is left as it was.
     */
    private void updateDividerVisibility(View separator, int adapterPosition) {
        int previousIndex = adapterPosition - 1;
        if (previousIndex >= 0 && previousIndex < records.size()) {
            ProfileRecord recordAbove = records.get(previousIndex);
            if (recordAbove.getType() == ProfileRecord.RecordType.TYPE_LABEL) {
                separator.setVisibility(View.GONE);
            } else {
                separator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Ends the list with a single upsell card (type 6) unless one-month history can still load
     * more days. Returns true whenever the list has ended, even if the card was already there.
     * records must not be empty.
     */
    private boolean addUpsellRecord() {
        // with one month history, more history can still be loaded until the oldest day is reached
        if (dayOffset > -30 && isOneMonthHistory()) {
            return false;
        }

        int lastItemIndex = records.size() - 1;
        ProfileRecord lastItem = records.get(lastItemIndex);
        // Prevents a second upsell card when later pages arrive.
        if (lastItem.getType() != 6) {
            records.add(new ProfileRecord(6));
        }

        return true;
    }

    /**
     * The add and remove helpers for the trailing card look only at the last card, so at most one
     * loading or error card sits at the end; each requires a non-empty list.
     */
    private void addLoadingRecord() {
        int lastItemIndex = records.size() - 1;
        ProfileRecord lastItem = records.get(lastItemIndex);
        if (lastItem.getType() != 7) {
            records.add(new ProfileRecord(7));
        }
    }

    private void addErrorRecord() {
        int lastItemIndex = records.size() - 1;
        ProfileRecord lastItem = records.get(lastItemIndex);
        if (lastItem.getType() != 8) {
            records.add(new ProfileRecord(8));
        }
    }

    /**
     * Only a loading card at the very end is removed.
     */
    private void removeLoadingRecord() {
        int lastItemIndex = records.size() - 1;
        ProfileRecord lastItem = records.get(lastItemIndex);
        if (lastItem.getType() == 7) {
            records.remove(lastItemIndex);
        }
    }

    /**
     * True when the last record of the page is more than 48 hours (DAY_IN_MILLIS * 2) older than
     * now; false for null or empty input.
     */
    private boolean hasOldRecords(List<ProfileRecord> newRecords) {
        boolean hasOldRecords = false;
        if (newRecords != null && newRecords.size() > 0) {
            ProfileRecord lastRecord = newRecords.get(newRecords.size() - 1);
            long lastTimestamp = lastRecord.getTimestamp();

            // are there older records than 48 hours old?
            long now = System.currentTimeMillis();
            if (now - lastTimestamp > (DateUtils.DAY_IN_MILLIS * 2)) {
                hasOldRecords = true;
            }
        }
        return hasOldRecords;
    }

    /**
     * Capped path for circles without one-month history: drops records older than 48 hours from
     * the end of the page, appends the rest and then always adds the upsell card, because
     * isOneMonthHistory is false here. historyCapped records whether anything lay beyond the
     * limit.
     */
    private void appendHistoryWithCap(List<ProfileRecord> newRecords, int newDayOffset) {
        int oldCount = records.size();

        removeLoadingRecord();

        historyCapped = hasOldRecords(newRecords);
        if (historyCapped) {
            // remove them
            while (!newRecords.isEmpty()) {
                int lastRecordIndex = newRecords.size() - 1;
                ProfileRecord lastRecord = newRecords.get(lastRecordIndex);
                long lastTimestamp = lastRecord.getTimestamp();

                // are there older records than 48 hours old?
                long now = System.currentTimeMillis();
                if (now - lastTimestamp > (DateUtils.DAY_IN_MILLIS * 2)) {
                    newRecords.remove(lastRecordIndex);
                } else {
                    break;
                }
            }
        }

        boolean anyAppended = appendRecords(newRecords, newDayOffset);
        boolean hookHistorical = addUpsellRecord();

        int newCount = records.size();
        int delta = newCount - oldCount;
        // delta is measured against the size before the loading card was removed, e.g. 3 cards
        // before and 8 after gives 5 items inserted at position 3.
        if (delta >= 0 && anyAppended) {
            notifyItemRangeInserted(oldCount, delta);
        } else {
            if (hookHistorical) {
                // Nothing new was added, so only the last card, the upsell card, is redrawn.
                notifyItemChanged(newCount - 1);
            }
        }

    }

    /**
     * One-month path, without trimming. While the 30-day limit isn't reached a loading card is put
     * back at the end, and a page that adds nothing immediately requests the next single day, so
     * empty days are skipped one by one until records arrive or the limit ends the list.
     */
    private void appendHistory(List<ProfileRecord> newRecords, int newDayOffset) {
        int oldCount = records.size();

        removeLoadingRecord();

        boolean anyAppended = appendRecords(newRecords, newDayOffset);

        boolean hookHistorical = addUpsellRecord();
        if (!hookHistorical) {
            addLoadingRecord();
        }

        int newCount = records.size();
        int delta = newCount - oldCount;
        if (delta >= 0 && anyAppended) {
            notifyItemRangeInserted(oldCount, delta);
        } else {
            if (hookHistorical) {
                notifyItemChanged(newCount);
            } else {
                fetchHistoryPage(1);
            }
        }
    }

    private boolean isOneMonthHistory() {
        // Per-circle feature flag; false when no circle has been set.
        return (circleId != null && Features.isEnabled(activity, "skuOneMonthHistory", circleId));
    }

    /**
     * Decides whether a card without drive details should explain why. The in-transit point, which
     * is the first record or else the second, needs battery below 20 and a drive status equal to
     * the ON state's name, and the trip must not be short. item and its first record must not be
     * null.
     */
    protected boolean isDriverBehaviorWarning(ProfileRecord item, int distance) {
        Preconditions.checkNotNull(item);

        HistoryRecord historyRecord = item.getFirstRecord();
        Preconditions.checkNotNull(historyRecord);
        if (!historyRecord.isInTransit()) {
            List<HistoryRecord> list = item.getRecords();
            if (list.size() > 1) {
                historyRecord = list.get(1);
            } else {
                Preconditions.checkState(false);
            }
        }
        boolean isWarning = false;

        String state = historyRecord.getDriveSdkStatus();
        if (historyRecord.getBatteryLevel() < 20
                && state.equals(DriverBehavior.AnalysisState.ON.name())
                && !isShortDistance(distance)) {
            isWarning = true;
        }

        return isWarning;
    }

    /**
     * Converts meters with UnitConverter.distanceInUnits; anything under 1 converted unit counts
     * as short.
     */
    private boolean isShortDistance(int distanceMeters) {
        float distanceMiles = UnitConverter.distanceInUnits(activity, distanceMeters);
        return (distanceMiles < 1);
    }

    /**
     * True once a load has happened and it was more than 300000 ms (5 minutes) ago.
     */
    public boolean isStale() {
        long now = System.currentTimeMillis();
        return (now - 300000 > loadedAt && loadedAt > 0);
    }

    /**
     * Shows history for a member and circle. Repeated calls for the same key within 5 minutes of
     * the last load are ignored while cards exist or a task is running. After that, any running
     * task is cancelled and all state is reset. The list is left empty when no active circle or no
     * such member is found.
     */
    public void load(String memberId, String circleId) {
        String newKey = buildKey(memberId, circleId);
        long now = System.currentTimeMillis();
        // && binds tighter than ||, so the guard applies only to the same key while cards exist or
        // a task is running.
        if (newKey.equals(currentKey) && (records != null && !records.isEmpty() || loadTasks.containsKey(newKey))) {
            // recently loaded or loading, ignore
            if (now - 300000 < loadedAt) {
                return;
            }

            // stale, cancel current task
            if (loadTasks.containsKey(newKey)) {
                // Removing the entry as well as cancelling lets fetchHistoryPage start a fresh
                // task for the same key.
                loadTasks.get(newKey).cancel(true);
                loadTasks.remove(newKey);
            }
        }

        // The list is cleared before the circle and member lookups, so a failed lookup leaves it
        // empty.
        records = new ArrayList<>();
        notifyDataSetChanged();

        this.memberId = memberId;
        this.circleId = circleId;
        this.currentKey = newKey;
        dayOffset = 0;
        historyCapped = false;
        loadedAt = now;
        loadFailed = false;

        pendingTripIds.clear();
        // Flags are read on each load, so a flag change shows after the next load.
        sendRideEnabled = Features.isEnabled(activity, "send_ride", circleId);
        Circle circle = CirclesManager.getInstance(activity).getActiveCircle();
        if (circle == null) {
            return;
        }

        selectedMember = circle.getFamilyMember(this.memberId);
        if (selectedMember == null) {
            return;
        }
        pivotTime = -1;
        selectedLocation = null;

        addHeaderRecords();

        notifyDataSetChanged();

        String message = "Start history loading for " + memberId + " in " + circleId;

        // The listener reads currentKey when results arrive, so pages for a member or circle no
        // longer shown are discarded.
        if (historyListener == null) {
            historyListener = new ProfileHistoryLoader2.ProfileLoadListener() {
                @Override
                public void onRecordsLoaded(String memberId, String circleId, int dayOffset, List<ProfileRecord> records, boolean error) {
                    String message = "History Loaded. memberId = " + memberId + ", circleId = " + circleId + ", dayOffsetFromToday = " + dayOffset + ", error = " + error;
                    String key = buildKey(memberId, circleId);
                    // Removed before the key check so a finished task never blocks later fetches
                    // for its key.
                    loadTasks.remove(key);

                    if (!key.equals(currentKey)) {
                        return;
                    }

                    if (!error) {
                        // Circles without one-month history take the capped path; one-month
                        // circles take the paging path.
                        if (!isOneMonthHistory()) {
                            appendHistoryWithCap(records, dayOffset);
                        } else {
                            appendHistory(records, dayOffset);
                        }
                    } else {
                        // loadFailed stops getItemViewType from paging further, and the error card
                        // takes the loading card's place at the end.
                        loadFailed = true;

                        removeLoadingRecord();

                        addErrorRecord();
                        notifyItemChanged(ProfileV2Adapter.this.records.size() - 1);
                    }
                }
            };
        }
        // The first page covers 4 days back from today.
        fetchHistoryPage(4);

    }

    /**
     * Keeps the member card in step with the member cache. Only changes in presence, location,
     * state, issues, features or transit status pass the filter; a place name change or distinct
     * location then clears pivotTime and selectedLocation before the card is redrawn. Each call
     * disposes the previous subscription first, and a null member just ends it.
     */
    public void observeMember(FamilyMember familyMember) {
        if (memberSubscription != null && !memberSubscription.isDisposed()) {
            memberSubscription.dispose();
        }

        if (familyMember != null) {
            memberSubscription = FamilyMemberCache.getInstance(activity).observe(familyMember)
                    .filter(new Predicate<ReactiveCache.Change<FamilyMember>>() {
                        @Override
                        public boolean test(ReactiveCache.Change<FamilyMember> pair) throws Exception {
                            final FamilyMember oldFm = pair.getOldValue();
                            final FamilyMember newFm = pair.getNewValue();
                            // The same instance means no change. When exactly one side is null the
                            // first test is true and short-circuits before any field is read.
                            if (oldFm != newFm) {
                                return (oldFm == null) != (newFm == null) ||
                                        !LocationInfoCollector.isSameLocation(newFm.location, oldFm.location) ||
                                        newFm.getState() != oldFm.getState() ||
                                        !AppUtils.equalsNullSafe(newFm.issues, oldFm.issues) ||
                                        !AppUtils.equalsNullSafe(newFm.features, oldFm.features) ||
                                        newFm.isInTransit() != oldFm.isInTransit();
                            } else {
                                return false;
                            }
                        }
                    })
                    .subscribe(new Consumer<ReactiveCache.Change<FamilyMember>>() {
                        @Override
                        public void accept(ReactiveCache.Change<FamilyMember> pair) throws Exception {
                            FamilyMember newFm = pair.getNewValue();
                            if (selectedLocation != null && newFm != null && newFm.location != null) {
                                // A different place name, or a location LocationUtils treats as
                                // distinct, ends the stay that the pivot referred to.
                                boolean changed = (selectedLocation.name != null && !selectedLocation.name.equals(newFm.location.name));
                                if (!changed) {
                                    changed = LocationUtils.isDistinctMapLocation(selectedLocation, newFm.location);
                                }

                                if (changed) {
                                    pivotTime = -1;
                                    selectedLocation = null;
                                }
                            }
                            updateDirections(pair.getNewValue());
                        }
                    });

        }
    }

    /**
     * Also clears the shared container used by the drive report card, which stays usable.
     */
    public void unsubscribe() {
        if (memberSubscription != null && !memberSubscription.isDisposed()) {
            memberSubscription.dispose();
        }

        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
        }
    }

    /**
     * Updates every card whose drive carries this trip id and redraws each one.
     */
    public void updateUserTag(String tripId, TransitDetailViewModel.UserTagMode tagMode) {
        for (int i = 0; i < records.size(); i++) {
            DrivesFromHistory.Drive drive = records.get(i).getDrive();
            if (drive != null && drive.tripId.equals(tripId)) {
                drive.userTag = tagMode.toUserMode();
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Reads the new name and card index from the result extras; empty names and out-of-range
     * indexes, including the -1 default, are ignored.
     */
    public void onPlaceNameChanged(Intent data) {
        String placeName = data.getStringExtra("historyPlaceName");
        int entryIndex = data.getIntExtra("historyEntryIndex", -1);
        if (!TextUtils.isEmpty(placeName) && entryIndex >= 0 && entryIndex < records.size()) {
            records.get(entryIndex).renameLastRecord(placeName);
            String msg = "entry at " + entryIndex + "changed with placename " + placeName;
            notifyItemChanged(entryIndex);
        }
    }

    /**
     * Inflates one layout per view type. The two in-transit types share a layout and holder; the
     * upsell and drive report cards keep their layout's own size, while the rest get full-width
     * LinearLayout params. Clickable cards use their holder as the click listener.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        switch (viewType) {
            case UPSELL_HOOK_VIEW_TYPE:
                view = inflater.inflate(R.layout.profilev2_history_upsell_hook_card_v2, parent, false);
                viewHolder = new UpsellHookViewHolder(view);
                break;
            case KNOWN_PLACE_VIEW_TYPE:
                view = inflater.inflate(R.layout.profilev2_known_place_card, parent, false);
                view.setLayoutParams(params);
                viewHolder = new KnownPlaceViewHolder(view);
                view.setOnClickListener((KnownPlaceViewHolder)viewHolder);
                break;

            case TIMELINE_VIEW_TYPE:
                view = inflater.inflate(R.layout.profilev2_timeline_card, parent, false);
                view.setLayoutParams(params);
                viewHolder = new TimelineViewHolder(view);
                break;

            case MEMBER_VIEW_TYPE:
                view = inflater.inflate(R.layout.profilev2_member_card, parent, false);
                view.setLayoutParams(params);
                viewHolder = new MemberViewHolder(view);
                break;

            case IN_TRANSIT_VIEW_TYPE:
            case IN_TRANSIT_DVB_VIEW_TYPE:
                view = inflater.inflate(R.layout.profilev2_in_transit_card, parent, false);
                view.setLayoutParams(params);
                viewHolder = new InTransitViewHolder(view);
                view.setOnClickListener((InTransitViewHolder)viewHolder);
                break;

            case UNKNOWN_PLACE_VIEW_TYPE:
                view = inflater.inflate(R.layout.profilev2_unknown_place_card, parent, false);
                view.setLayoutParams(params);
                viewHolder = new UnknownPlaceViewHolder(view);
                view.setOnClickListener((UnknownPlaceViewHolder)viewHolder);
                break;

            case LOADING_VIEW_TYPE:
                view = inflater.inflate(R.layout.profilev2_loading_card, parent, false);
                view.setLayoutParams(params);
                viewHolder = new LoadingViewHolder(view);
                break;

            case ERROR_VIEW_TYPE:
                view = inflater.inflate(R.layout.profilev2_error_card, parent, false);
                view.setLayoutParams(params);
                viewHolder = new ErrorViewHolder(view);
                break;

            case DRIVE_REPORT_VIEW_TYPE:
                view = inflater.inflate(R.layout.profilev2_drive_report_card, parent, false);
                viewHolder = new DriveReportViewHolder(view);
                break;

        }

        return viewHolder;
    }

    /**
     * Binds by view type. History cards read their record from records, while header, loading and
     * error cards rely on adapter state. After the switch, the card just above a final upsell card
     * gets the gradient overlay when the free limit is reached; the early returns inside the
     * switch skip that step.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ProfileRecord item = null;
        if (records != null && records.size() > 0) {
            item = records.get(position);
        }
        int viewType = getItemViewType(position);

        switch (viewType) {
            case MEMBER_VIEW_TYPE:
                // Stored so updateDirections and the member subscription can reach the card after
                // binding.
                memberHolder = (MemberViewHolder)viewHolder;
                final Circle circle = CirclesManager.getInstance(activity).getActiveCircle();
                if (circle == null) {
                    return;
                }

                // Looked up again from the active circle on every bind, so the card shows current
                // cache data.
                selectedMember = circle.getFamilyMember(memberId);
                if (selectedMember == null) {
                    return;
                }

                // Directions appear only for another member who has a valid location and is shown
                // on the map.
                if (selectedMember.hasValidLocation() && selectedMember.showOnMap() && !memberId.equals(UserManager.getInstance(activity).getUserId())) {
                    memberHolder.directionsLayout.setVisibility(View.VISIBLE);
                    memberHolder.divider.setVisibility(View.VISIBLE);

                } else {
                    memberHolder.directionsLayout.setVisibility(View.GONE);
                    memberHolder.divider.setVisibility(View.GONE);
                }

                if (sendRideEnabled) {
                    memberHolder.sendRide.setVisibility(View.VISIBLE);
                } else {
                    memberHolder.sendRide.setVisibility(View.GONE);
                }

                firstName = selectedMember.getFirstName();
                FamilyMember me = circle.getFamilyMember(UserManager.getInstance(activity).getUserId());

                memberHolder.getDirections.setOnClickListener(this::onGetDirections);
                memberHolder.sendRide.setOnClickListener(this::onSendRide);
                memberHolder.avatar.setFamilyMember(selectedMember);
                // Subscribes again on each bind; observeMember disposes the earlier subscription.
                observeMember(selectedMember);
                break;

            case KNOWN_PLACE_VIEW_TYPE:
                String placeName = item.getLastName();
                if (TextUtils.isEmpty(placeName)) {
                    return;
                }

                KnownPlaceViewHolder kHolder = (KnownPlaceViewHolder)viewHolder;

                ImageView placeIcon = kHolder.placeIcon;
                // Place.getType picks a category from the name using app resources; names that
                // match none get the generic icon.
                Place.Type type = Place.getType(activity.getResources(), placeName);
                switch (type) {
                    case HOME:
                        placeIcon.setImageResource(R.drawable.ic_place_home);
                        break;
                    case SCHOOL:
                        placeIcon.setImageResource(R.drawable.ic_place_school);
                        break;
                    case WORK:
                        placeIcon.setImageResource(R.drawable.ic_place_work);
                        break;
                    case SHOP:
                        placeIcon.setImageResource(R.drawable.ic_place_shop);
                        break;
                    case PLAY:
                        placeIcon.setImageResource(R.drawable.ic_place_play);
                        break;
                    case PARK:
                        placeIcon.setImageResource(R.drawable.ic_place_park);
                        break;
                    default:
                        placeIcon.setImageResource(R.drawable.ic_place_other);
                        break;
                }

                updateDividerVisibility(kHolder.separator, position);

                String atPlace = String.format(activity.getString(R.string.at_place_name), placeName);
                kHolder.placeName.setText(atPlace);

                long timeMillis = item.getEndTime();
                long dateMillis = item.getTimestamp();
                // getEndTime is passed as the range start and getTimestamp as its end, in the same
                // order used by the other history cards.
                String dateTime = formatTripTimeRange(activity, timeMillis, dateMillis);
                kHolder.eventTime.setText(dateTime);

                break;

            case IN_TRANSIT_VIEW_TYPE:
            case IN_TRANSIT_DVB_VIEW_TYPE:
                InTransitViewHolder iHolder = (InTransitViewHolder)viewHolder;

                // Drive stats are filled only for drive cards that carry drive details; the rest
                // of the card is bound below in every case.
                if (viewType == IN_TRANSIT_DVB_VIEW_TYPE && item.getDrive() != null) {
                    DrivesFromHistory.Drive drive = item.getDrive();
                    if (drive.topSpeed > 0) {
                        String topSpeedFormated = UnitConverter.formatSpeed(activity, drive.topSpeed);
                        iHolder.topSpeedValue.setText(topSpeedFormated);
                    } else {
                        iHolder.topSpeedValue.setText("- -");
                    }

                    // E.g. 2 hard brakes, 1 rapid acceleration, 3 distracted and 1 speeding: a
                    // passenger trip with trip tagging on shows 4, a driver trip or any trip with
                    // tagging off shows 7.
                    int eventCount = drive.hardBrakingCount + drive.rapidAccelerationCount;
                    // only count distracted for driver mode or if trip-tag is disabled
                    DriverBehavior.UserMode userMode = drive.getUserTag();
                    boolean dvbMode2 = Features.isEnabledForActiveCircle(activity, "dvb-trip-tag");
                    if (userMode == DriverBehavior.UserMode.DRIVER || !dvbMode2) {
                        eventCount += drive.distractedCount;
                    }
                    eventCount += drive.speedingCount;
                    iHolder.eventsCount.setText(String.valueOf(eventCount));

                    // The singular label is used only for exactly one event; zero uses the plural.
                    if (eventCount == 1) {
                        iHolder.eventsLabel.setText(R.string.event);
                    } else {
                        iHolder.eventsLabel.setText(R.string.events);
                    }

                    if (Features.isEnabled(activity, "skuCrashDetection", circleId)) {
                        iHolder.crashIcon.setImageResource(R.drawable.ic_crashdetection_green);
                        iHolder.crashStatus.setTextColor(activity.getResources().getColor(R.color.profile_crash_detection_green_color));
                        iHolder.crashStatus.setText(R.string.enabled);
                    } else {
                        iHolder.crashIcon.setImageResource(R.drawable.ic_crashdetection_grey);
                        iHolder.crashStatus.setTextColor(activity.getResources().getColor(R.color.dialog_dark_gray_text));
                        iHolder.crashStatus.setText(R.string.disabled);
                    }
                }

                updateDividerVisibility(iHolder.separator, position);

                HistoryRecord startRecord = item.getFirstRecord();
                HistoryRecord endRecord = item.getLastRecord();
                Preconditions.checkNotNull(startRecord);
                Preconditions.checkNotNull(endRecord);
                if (startRecord == null || endRecord == null) {
                    return;
                }

                List<HistoryRecord> recordList = item.getRecords();

                int distance;

                DrivesFromHistory.Drive driveRecord = item.getDrive();
                // Without a positive drive distance from the server, the length is computed from
                // the points; otherwise computeScore is given the points, the drive distance and
                // its start time.
                if (driveRecord == null || driveRecord.distance <= 0) {
                    distance = HistoryRecord.computeDistance(recordList);
                } else {
                    distance = HistoryRecord.computeScore(recordList, driveRecord.distance, driveRecord.getStartTime());
                }

                String distanceString;
                TextView distance_tv = iHolder.distanceText;

                long start = item.getEndTime();
                long end = item.getTimestamp();
                String ftr = formatTripTimeRange(activity, start, end);
                iHolder.eventTime.setText(ftr);

                GoogleMap gmap = iHolder.googleMap;
                // With no map yet, bind starts the asynchronous map and onMapReady draws the route
                // later; with a map, the route is redrawn now.
                if (gmap == null) {
                    iHolder.bind(item, position);
                } else {
                    iHolder.bindRoute(gmap, item, true);
                }

                ImageView icon = iHolder.icon;
                // A pre-drive-feature record shares the drive card but takes the other branch, so no
                // drive overlay is shown for it.
                if (viewType == IN_TRANSIT_DVB_VIEW_TYPE && item.getType() != ProfileRecord.RecordType.TYPE_PRE_DRIVE_FEATURE) {
                    iHolder.driveDetectionOff.setVisibility(View.GONE);
                    iHolder.driveOverlay.setVisibility(View.VISIBLE);
                    iHolder.detailsOverlay.setVisibility(View.VISIBLE);
                    // A drive with no top speed swaps the stats overlay for the detection-off
                    // banner, whose info button explains the missing speed.
                    if (isSpeedMissing(item)) {
                        iHolder.titleText.setText(R.string.drive_missing_top_speed);
                        iHolder.infoIcon.setOnClickListener(this::onMissingSpeedInfo);
                        iHolder.driveDetectionOff.setVisibility(View.VISIBLE);
                        iHolder.detailsOverlay.setVisibility(View.VISIBLE);
                        iHolder.driveOverlay.setVisibility(View.GONE);
                    }
                    boolean tripTagMode = Features.isEnabledForActiveCircle(activity, "dvb-trip-tag");
                    // With trip tagging on, the icon and distance text follow the driver or
                    // passenger tag; the last formatTripDistance argument is true only for
                    // passengers.
                    if (tripTagMode) {
                        if (driveRecord != null && driveRecord.userTag == DriverBehavior.UserMode.PASSENGER) {
                            icon.setImageResource(R.drawable.profilev2_gray_oval_passenger);
                            distanceString = UnitConverter.formatTripDistance(activity, distance, true, true);
                        } else {
                            icon.setImageResource(R.drawable.profilev2_gray_oval_driver);
                            distanceString = UnitConverter.formatTripDistance(activity, distance, true, false);
                        }
                    } else {
                        icon.setImageResource(R.drawable.profilev2_gray_oval_car_icon);
                        distanceString = UnitConverter.formatTripDistance(activity, distance, true, false);
                    }

                } else {
                    iHolder.driveOverlay.setVisibility(View.GONE);
                    icon.setImageResource(R.drawable.profile2_gray_oval_moving_icon);
                    distanceString = UnitConverter.formatTripDistance(activity, distance, false, false);
                    // isDriverBehaviorWarning uses the second record when the first isn't in
                    // transit.
                    boolean isWarning = isDriverBehaviorWarning(item, distance);

                    if (DriverBehaviorService.isDriveAnalysisEnabled(activity) && isWarning) {
                        iHolder.titleText.setText(R.string.drive_details_unavailable);
                        iHolder.infoIcon.setOnClickListener(v -> onDetailsUnavailable(R.string.drive_details_unavailable, R.string.drive_details_unavailable_body, v));
                        iHolder.driveDetectionOff.setVisibility(View.VISIBLE);
                        iHolder.detailsOverlay.setVisibility(View.VISIBLE);
                    } else {
                        iHolder.driveDetectionOff.setVisibility(View.GONE);
                        iHolder.detailsOverlay.setVisibility(View.GONE);
                    }
                }

                distance_tv.setText(distanceString);

                break;

            case UNKNOWN_PLACE_VIEW_TYPE:
                final UnknownPlaceViewHolder uHolder = (UnknownPlaceViewHolder)viewHolder;
                updateDividerVisibility(uHolder.separator, position);

                HistoryRecord addressRecord = item.getLastRecord();
                uHolder.record = item;
                // Unknown addresses are looked up in the background; until the callback arrives
                // the raw address is shown, and the callback writes only if the holder still shows
                // the same record.
                if (!addressRecord.isAddressSpecified() && addressRecord.hasValidLocation()) {
                    final ProfileRecord boundRecord = item;
                    addressRecord.startAddressUpdate(activity, new AbstractLocation.AddressListener() {
                        @Override
                        public void onAddressUpdate(String updatedAddress, LatLng latLng) {
                            // the holder may have been bound to another record in the meantime
                            if (uHolder.record == boundRecord) {
                                String nearText = String.format(activity.getString(com.miritec.inapppurchase.R.string.near), updatedAddress.trim());
                                uHolder.nearAddress.setText(nearText);
                            }
                        }
                    });
                }

                String address = addressRecord.getAddress().trim();
                // The near template is used only for a specified address; otherwise the address
                // string is shown as is.
                String addressText = addressRecord.isAddressSpecified()
                        ? String.format(activity.getString(com.miritec.inapppurchase.R.string.near), address) : address;
                uHolder.nearAddress.setText(addressText);

                long stayStart = item.getEndTime();
                long stayEnd = item.getTimestamp();
                uHolder.eventTime.setText(formatTripTimeRange(activity, stayStart, stayEnd));

                break;

            case TIMELINE_VIEW_TYPE:
                TimelineViewHolder tHolder = (TimelineViewHolder)viewHolder;
                tHolder.titleText.setText(item.getLabel());
                break;

            case UPSELL_HOOK_VIEW_TYPE:
                String hookString = getVariantName();

                if (viewHolder instanceof UpsellHookViewHolder) {
                    UpsellHookViewHolder uvhHolder = (UpsellHookViewHolder)viewHolder;
                    uvhHolder.endView.setVisibility(View.GONE);
                    uvhHolder.hookView.setVisibility(View.GONE);
                    uvhHolder.hookText.setVisibility(View.GONE);
                    // Three outcomes: one-month circles see only the 30-day end message; other
                    // circles that weren't capped see the end of history plus the upgrade hook;
                    // capped circles see the free-limit text with the hook. Each hook display logs
                    // a show metric on every bind.
                    boolean isDriverTier = isDriverTier();

                    if (isOneMonthHistory()) {
                        uvhHolder.endView.setVisibility(View.VISIBLE);
                        uvhHolder.endText.setText(activity.getString(R.string.you_have_reached_the_end_of_30day, selectedMember.getFirstName()));
                    } else if (!isFreeLimitReached()) {
                        uvhHolder.endView.setVisibility(View.VISIBLE);
                        uvhHolder.endText.setText(activity.getString(R.string.you_have_reached_the_end_of_history, selectedMember.getFirstName()));
                        uvhHolder.hookView.setVisibility(View.VISIBLE);

                        if (isDriverTier) {
                            AndroidUtils.setTextWithHighlight(activity, uvhHolder.upgradeText, R.string.your_circle_has_2_free_days, com.miritec.inapppurchase.R.string.premium_promo_driver_protect_tier, R.color.text_kiwi_600, true);
                        } else {
                            AndroidUtils.setTextWithHighlight(activity, uvhHolder.upgradeText, R.string.your_circle_has_2_free_days, R.string.premium_promo_plus_tier, R.color.prem_tier1_dark, true);
                        }

                        Metrics.logEvent("history-profilecard-premium-show", "variant", hookString);
                        InAppMessaging.logShown(activity, false, "history");

                    } else {
                        uvhHolder.hookView.setVisibility(View.VISIBLE);
                        uvhHolder.hookText.setVisibility(View.VISIBLE);
                        uvhHolder.hookText.setText(activity.getString(R.string.you_have_reached_the_end_of_free, selectedMember.getFirstName()));
                        if (isDriverTier) {
                            AndroidUtils.setTextWithHighlight(activity, uvhHolder.upgradeText, R.string.upgrade_to_life360_plus_to_unlock, com.miritec.inapppurchase.R.string.premium_promo_driver_protect_tier, R.color.text_kiwi_600, true);
                        } else {
                            AndroidUtils.setTextWithHighlight(activity, uvhHolder.upgradeText, R.string.upgrade_to_life360_plus_to_unlock, R.string.premium_promo_plus_tier, R.color.prem_tier1_dark, true);
                        }

                        Metrics.logEvent("history-profilecard-premium-show", "variant", hookString);
                        InAppMessaging.logShown(activity, false, "history");

                    }
                } else if (viewHolder instanceof EndOfHistoryViewHolder) {
                    if (isFreeLimitReached()) {
                        EndOfHistoryViewHolder eHolder = (EndOfHistoryViewHolder)viewHolder;
                        eHolder.endText.setText(activity.getString(R.string.this_is_the_end_of_free_history, selectedMember.getFirstName()));
                        eHolder.hookView.setVisibility(View.VISIBLE);
                        Metrics.logEvent("history-profilecard-premium-show", "variant", hookString);
                    } else {
                        EndOfHistoryViewHolder eHolder = (EndOfHistoryViewHolder)viewHolder;
                        eHolder.endText.setText(activity.getString(R.string.this_is_the_end_of_history, selectedMember.getFirstName()));
                        eHolder.hookView.setVisibility(View.GONE);
                    }
                }

                break;

            case LOADING_VIEW_TYPE:
                break;

            case ERROR_VIEW_TYPE:
                ErrorViewHolder errHolder = (ErrorViewHolder)viewHolder;
                errHolder.messageText.setText(activity.getText(R.string.unable_to_load_more_history));
                Metrics.logEvent("history-unable-to-load");
                break;

            case DRIVE_REPORT_VIEW_TYPE:
                DriveReportViewHolder driveReportHolder = (DriveReportViewHolder)viewHolder;
                // Each bind adds another cache subscription to disposables; unsubscribe clears
                // them all.
                disposables.add(driveReportHolder.bind(activity, circleId, memberId));

                break;

        }

        /**
         * If the free limit is reached, the card right above the upsell card
         * gets a gradient overlay that also swallows its clicks.
         */
        if (isFreeLimitReached() && records.get(records.size() - 1).getType() == 6
                && position == records.size() - 2
                && viewHolder instanceof BaseViewHolder) {

            BaseViewHolder bHolder = (BaseViewHolder)viewHolder;
            View overlay = bHolder.gradientOverlay;
            if (overlay != null) {
                // Sized to the card's current height so the overlay covers it; onViewRecycled
                // hides it and removes the click blocker.
                overlay.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHolder.itemView.getHeight()));
                overlay.setVisibility(View.VISIBLE);
                overlay.setOnClickListener(view -> {
                });
            }
        }

    }

    /**
     * Opens directions to the selected member's location as stored at the last load or member card
     * bind.
     */
    private void onGetDirections(View v) {
        Metrics.logEvent("actionbar-eta");
        AndroidUtils.openMapsDirections(activity, selectedMember.location.getLatitude(), selectedMember.location.getLongitude());
    }

    /**
     * Opens a ride pickup at the selected member's location; the button shows only when the
     * send_ride flag is on.
     */
    private void onSendRide(View v) {
        Metrics.logEvent("member-send-ride-click");
        AndroidUtils.openUberPickup(activity, selectedMember.location.getLatitude(), selectedMember.location.getLongitude());
    }

    /**
     * Explains a missing top speed in a dialog whose OK button just dismisses it.
     */
    private void onMissingSpeedInfo(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.drive_missing_top_speed)
                .setMessage(R.string.drive_missing_top_speed_body)
                .setPositiveButton(R.string.ok_caps, ProfileV2Adapter::dismissDialog);
        builder.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Shows a dialog with the given title and message resources; the view argument lets it be
     * called from a click listener.
     */
    private void onDetailsUnavailable(int tittleRes, int messageRes, View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(tittleRes)
                .setMessage(messageRes)
                .setPositiveButton(R.string.ok_caps, (dialog, w) -> {
                    dialog.dismiss();
                });
        builder.show();
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Ids equal positions, so an id changes whenever cards shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps record type codes to view types; any code not listed falls back to
     * UNKNOWN_PLACE_VIEW_TYPE.
     */
    @Override
    public int getItemViewType(int position) {
        int itemViewType = UNKNOWN_PLACE_VIEW_TYPE;

        ProfileRecord item = records.get(position);
        switch (item.getType()) {
            case 0:
                itemViewType = MEMBER_VIEW_TYPE;
                break;
            case ProfileRecord.RecordType.TYPE_INTRANSIT:
                itemViewType = IN_TRANSIT_VIEW_TYPE;
                break;
            case ProfileRecord.RecordType.TYPE_PLACES:
                itemViewType = KNOWN_PLACE_VIEW_TYPE;
                break;
            case ProfileRecord.RecordType.TYPE_DRIVE:
            case ProfileRecord.RecordType.TYPE_PRE_DRIVE_FEATURE:
                itemViewType = IN_TRANSIT_DVB_VIEW_TYPE;
                break;
            case ProfileRecord.RecordType.TYPE_LABEL:
                itemViewType = TIMELINE_VIEW_TYPE;
                break;
            case 6:
                itemViewType = UPSELL_HOOK_VIEW_TYPE;
                break;
            case 7:
                itemViewType = LOADING_VIEW_TYPE;
                break;
            case 8:
                itemViewType = ERROR_VIEW_TYPE;
                break;
            case 10:
                itemViewType = DRIVE_REPORT_VIEW_TYPE;
                break;
        }

        // Asking for the last item's type doubles as the paging trigger; fetchHistoryPage ignores
        // repeats while a task runs.
        if (position == getItemCount() - 1) {
            // load older history once the last item is reached
            if (isOneMonthHistory() && !loadFailed) {
                fetchHistoryPage(1);
            }
        }

        return itemViewType;
    }

    /**
     * Resets state a reused holder must not carry: the gradient overlay and its click blocker, and
     * any drawn map, whose type stays none until bindRoute sets it back to normal.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof BaseViewHolder) {
            BaseViewHolder base = (BaseViewHolder)holder;
            if (base.gradientOverlay != null) {
                base.gradientOverlay.setVisibility(View.GONE);
                base.gradientOverlay.setOnClickListener(null);
            }
        }

        if (holder instanceof InTransitViewHolder) {
            InTransitViewHolder ivh = (InTransitViewHolder) holder;
            if (ivh.googleMap != null) {
                ivh.googleMap.clear();
                ivh.googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
            }
        }
    }

    /**
     * Turns member card updates on or off; see updateDirections.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Reloads without clearing currentKey, so within 5 minutes of the last load it does nothing
     * while cards exist or a task runs.
     */
    public void refresh() {
        load(memberId, circleId);
    }

    /**
     * Formats the range between two epoch-millisecond times and appends the duration eta - pivot
     * in parentheses when SupportUtils.formatDuration returns text.
     */
    public static String formatTripTimeRange(Context context, long pivot, long eta) {
        String dateString = TimeFormatter.formatTimeRange(pivot, eta);
        String durationString = SupportUtils.formatDuration(context, eta - pivot);
        if (!TextUtils.isEmpty(durationString)) {
            dateString = dateString + " (" + durationString + ")";
        }
        return dateString;
    }

    /**
     * True when there are more than two cards, the circle lacks one-month history and the last
     * capped page dropped old records.
     */
    private boolean isFreeLimitReached() {
        int HISTORY_LENGTH = 2;
        return records.size() > HISTORY_LENGTH && !isOneMonthHistory() && historyCapped;
    }

    /**
     * Driver tier needs a hooksAnnualPrice value of 2 and drive analysis turned on.
     */
    private boolean isDriverTier() {
        boolean isDriverTier = (Features.get(activity, "hooksAnnualPrice") == 2) && DriverBehaviorService.isDriveAnalysisEnabled(activity);
        return isDriverTier;
    }

    /**
     * Drive and pre-drive cards with drive details and a top speed of 0 or less count as missing
     * speed; every other card does not.
     */
    protected boolean isSpeedMissing(ProfileRecord record) {
        Preconditions.checkNotNull(record);

        int recordType = record.getType();
        if (recordType == ProfileRecord.RecordType.TYPE_PRE_DRIVE_FEATURE || record.getType() == ProfileRecord.RecordType.TYPE_DRIVE) {
            DrivesFromHistory.Drive drive = record.getDrive();
            if (drive == null) {
                return false;
            }
            return drive.topSpeed <= 0;
        }

        return false;
    }

    /**
     * Constant variant name sent with every upsell metric.
     */
    private String getVariantName() {
        return "breadcrumb";
    }

    /**
     * Holds the member card's views, looked up by id; onBindViewHolder and updateDirections fill
     * them.
     */
    protected class MemberViewHolder extends BaseViewHolder {
        protected StatusAvatarView avatar;
        protected TextView driveTime;
        protected RelativeLayout directionsLayout;
        protected MemberStatusTextView memberStatus;
        protected View divider;
        protected TextView sendRide;
        protected MemberReactionView reaction;
        protected TextView getDirections;

        protected MemberViewHolder(View view) {
            super(view);
            memberStatus = (MemberStatusTextView) view.findViewById(R.id.address_tv);
            driveTime = (TextView)view.findViewById(R.id.drive_time_tv);
            avatar = (StatusAvatarView) view.findViewById(R.id.avatar_av);
            directionsLayout = (RelativeLayout) view.findViewById(R.id.directions_layout);
            getDirections = (TextView) view.findViewById(R.id.get_directions_tv);
            sendRide = (TextView)view.findViewById(R.id.send_ride_tv);
            divider = view.findViewById(R.id.horizontal_line_separator);
            reaction = (MemberReactionView)view.findViewById(R.id.reaction);
        }

    }

    protected class KnownPlaceViewHolder extends BaseViewHolder implements View.OnClickListener {
        protected TextView placeName;
        protected View separator;
        protected ImageView placeIcon;
        protected TextView eventTime;

        protected KnownPlaceViewHolder(View view) {
            super(view);
            placeName = (TextView)view.findViewById(R.id.at_place_tv);
            eventTime = (TextView)view.findViewById(R.id.event_time_tv);
            separator = view.findViewById(R.id.horizontal_line_separator);
            placeIcon = (ImageView)view.findViewById(R.id.icon_iv);
        }

        /**
         * Opens place details for the clicked stay with its time range, first point, position and
         * name; with no record at that position there is no fallback, so an error toast shows
         * instead.
         */
        @Override
        public void onClick(View v) {
            int lastClicked = getAdapterPosition();

            final ProfileRecord lastRecord = ProfileV2Adapter.this.getRecordAt(lastClicked, null);
            if (lastRecord == null) {
                return;
            }
            long startTime = lastRecord.getEndTime();
            long endTime = lastRecord.getTimestamp();
            HistoryRecord closest = lastRecord.getFirstRecord();
            PlaceDetailFragment.startKnownPlace(activity, startTime, endTime, closest.getPoint(), memberId, lastClicked, lastRecord.getLastName());

        }
    }

    protected class UnknownPlaceViewHolder extends BaseViewHolder implements View.OnClickListener {
        protected TextView nearAddress;
        protected View separator;
        protected MapView mapView;
        protected TextView eventTime;
        protected ProfileRecord record;

        protected UnknownPlaceViewHolder(View view) {
            super(view);
            nearAddress = (TextView)view.findViewById(R.id.near_address_tv);
            eventTime = (TextView) view.findViewById(R.id.event_time_tv);
            separator = view.findViewById(R.id.horizontal_line_separator);
            mapView = (MapView) view.findViewById(R.id.lite_map);
        }

        /**
         * Falls back to the record bound in onBindViewHolder when the position is gone; unlike the
         * known-place card it uses the last record's point and the two address lines.
         */
        @Override
        public void onClick(View v) {
            int lastClicked = getAdapterPosition();

            final ProfileRecord lastRecord = ProfileV2Adapter.this.getRecordAt(lastClicked, record);
            if (lastRecord == null) {
                return;
            }
            long startTime = lastRecord.getEndTime();
            long endTime = lastRecord.getTimestamp();
            HistoryRecord closest = lastRecord.getLastRecord();
            PlaceDetailFragment.startUnknownPlace(activity, startTime, endTime, closest.getPoint(), memberId, lastClicked, lastRecord.getLastAddress1(), lastRecord.getLastAddress2());
        }
    }

    /**
     * Holder for trip and drive cards. The map arrives through bind and onMapReady; bindRoute
     * draws either the raw points or, for short drives, the fetched waypoints, and
     * DriveDetailsTask fills in missing waypoints. position and record hold what the holder last
     * bound.
     */
    protected class InTransitViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener,  OnMapReadyCallback {

        protected TextView distanceText;
        protected TextView eventTime;
        TextView titleText;
        protected MapView mapView;
        protected View separator;
        protected GoogleMap googleMap;
        protected int position;
        protected ProfileRecord record;
        protected View driveOverlay;
        protected TextView topSpeedValue;
        protected View detailsOverlay;
        protected ImageView icon;
        TextView topSpeedLabel;
        TextView crashUpsellText;
        View crashOn;
        View crashOff;
        protected TextView eventsCount;
        protected TextView eventsLabel;
        protected TextView crashStatus;
        protected ImageView crashIcon;
        protected View driveDetectionOff;
        protected ImageView infoIcon;
        View driveSummary;
        TextView ratingText;
        RatingBar ratingBar;

        protected InTransitViewHolder(View view) {
            super(view);
            view.setOnLongClickListener(this);
            detailsOverlay = view.findViewById(R.id.details_overlay);
            distanceText = (TextView)view.findViewById(R.id.distance_tv);
            eventTime = (TextView) view.findViewById(R.id.event_time_tv);
            mapView = (MapView) view.findViewById(R.id.lite_map);
            separator = view.findViewById(R.id.horizontal_line_separator);
            icon = (ImageView)view.findViewById(R.id.icon_iv);
            driveSummary = view.findViewById(R.id.drive_summary);
            ratingText = (TextView)view.findViewById(R.id.text_rating);
            ratingBar = (RatingBar)view.findViewById(R.id.rating);
            topSpeedLabel = (TextView)view.findViewById(R.id.top_speed);
            crashUpsellText = (TextView)view.findViewById(R.id.crash_detection_upsell_hook_tv);
            crashOn = view.findViewById(R.id.crash_detection_on);
            crashOff = view.findViewById(R.id.crash_detection_off);
            driveOverlay = view.findViewById(R.id.drive_overlay_v2);
            topSpeedValue = (TextView)view.findViewById(R.id.top_speed_tv);
            eventsCount = (TextView)view.findViewById(R.id.events_tv);
            eventsLabel = (TextView)view.findViewById(R.id.events_label);
            crashStatus = (TextView)view.findViewById(R.id.crash_detection_tv);
            crashIcon = (ImageView)view.findViewById(R.id.crash_detection_iv);
            driveDetectionOff = view.findViewById(R.id.drive_detection_off_layout);
            infoIcon = (ImageView) view.findViewById(R.id.info_iv);
            titleText = (TextView)view.findViewById(R.id.title_tv);
        }

        /**
         * Shows the shake report dialog when the shake-feedback value is above 0 or the app is
         * configured; the long click is consumed either way.
         */
        @Override
        public boolean onLongClick(View v) {
            int dvbVariant = Features.get(activity, "shake-feedback");
            if (dvbVariant > 0 || AppVariantUtils.isAppConfigured(activity.getApplicationContext()))
                ActivityUtils.showShakeReportDialog(activity, dvbVariant, record, memberId, circleId);

            return true;
        }

        /**
         * Falls back to the holder's bound record when its position is gone.
         */
        private void openDrive() {
            int lastClicked = getAdapterPosition();

            final ProfileRecord lastRecord = getRecordAt(lastClicked, record);
            if (lastRecord == null) {
                return;
            }
            // A drive record with a drive opens the drive screen and needs trip, member and circle
            // ids. Everything else opens the transit screen.
            boolean inTransit = (lastRecord.getType() == ProfileRecord.RecordType.TYPE_DRIVE && lastRecord.getDrive() != null);
            if (inTransit) {
                Preconditions.checkState(!TextUtils.isEmpty(lastRecord.getDrive().tripId));
                Preconditions.checkState(!TextUtils.isEmpty(memberId));
                Preconditions.checkState(!TextUtils.isEmpty(circleId));

                TripMapHelper.openTransitDetail(activity, lastRecord, circleId, memberId);
            } else {
                TripMapHelper.openTransitDetailInContext(activity, lastRecord, circleId, memberId);
            }
        }

        /**
         * Adds a point to the line and the bounds. The first point gets the small pin and the
         * point at index size gets the trip start marker; callers pass the last index as size,
         * e.g. 5 points give size 4.
         */
        private void addPoint(Context ctx, GoogleMap geometry, LatLngBounds.Builder lBounds, PolylineOptions polyline, int size, int idx, LatLng point) {
            polyline.add(point);
            lBounds.include(point);
            if (idx == 0 || idx == size) {
                MarkerOptions marker = new MarkerOptions();
                marker.position(point);
                marker.anchor(0.5F, 0.5F);
                if (idx == size) {
                    marker.icon(BitmapDescriptorFactory.fromBitmap(MiscUtils.drawableToBitmap(ctx, R.drawable.trip_start_marker)));
                } else {
                    marker.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.small_map_pin)));
                }

                geometry.addMarker(marker);
            }

        }

        /**
         * Draws a record on the map after clearing it. Two or more points give a line with the
         * camera fitted to them at 50 px padding; a single point gives an accuracy circle. gdata
         * allows short drives to fetch missing waypoints, and passing false prevents a fetch.
         */
        protected void bindRoute(final GoogleMap gmap, final ProfileRecord record, boolean gdata) {
            this.record = record;
            gmap.clear();

            final List<HistoryRecord> recordList = record.getRecords();
            int size = recordList.size();

            if (size > 1) {
                DrivesFromHistory.Drive drivesRecord = record.getDrive();
                boolean addLine = true;
                boolean isSinglePausePoint = false;

                // only drives shorter than 5 miles (8046.72 meters) get their waypoints drawn
                if (gdata && drivesRecord != null && drivesRecord.distance < 8046.72 && !TextUtils.isEmpty(drivesRecord.tripId)) {
                    if (drivesRecord.waypoints == null || drivesRecord.waypoints.isEmpty()) {
                        // fetch the drive's waypoints; the route is drawn once they arrive
                        addLine = false;

                        // Set.add returns false for a trip already pending, so each trip is
                        // fetched once even across holders.
                        if (pendingTripIds.add(drivesRecord.tripId)) {
                            // The position is stored so the result can be written back into the
                            // record there.
                            int position = getAdapterPosition();
                            new DriveDetailsTask(drivesRecord.tripId, position).execute();
                        }

                    } else {
                        // Waypoints are present, so TripMapHelper draws the route from them
                        // instead of the raw points.
                        isSinglePausePoint = true;
                    }
                }

                LatLngBounds.Builder bounds = new LatLngBounds.Builder();
                final PolylineOptions polyline = new PolylineOptions();

                if (!isSinglePausePoint) {
                    for (int i = 0; i < size; ++i) {
                        HistoryRecord step = recordList.get(i);
                        final LatLng point = step.getPoint();
                        addPoint(activity, gmap, bounds, polyline, size - 1, i, point);
                    }
                } else {
                    TripMapHelper.drawTripRoute(activity, googleMap, drivesRecord, recordList, bounds, polyline); // found a few waypoints
                }
                // addLine is false while waypoints are awaited, so the camera is fitted but no
                // line is drawn yet.
                if (addLine) {
                    polyline.width(15F);
                    polyline.color(activity.getResources().getColor(R.color.neutral_900_a0x91));
                    polyline.visible(true);
                    gmap.addPolyline(polyline);
                }

                LatLngBounds lBounds = bounds.build();
                gmap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                gmap.moveCamera(CameraUpdateFactory.newLatLngBounds(lBounds, 50));
            } else {
                // only 1 point: show it with its accuracy circle
                HistoryRecord historyRecord = recordList.get(0);
                LatLng point = historyRecord.getPoint();
                float accuracy = historyRecord.getAccuracy();
                // The accuracy used for the zoom is at least 100.
                if (accuracy < 100) {
                    accuracy = 100;
                }
                int zoom = computeZoom(accuracy);
                // At the maximum zoom the circle is drawn with radius 25 instead of the accuracy.
                float radius = zoom == ZOOM_MAX ? 25 : accuracy;
                gmap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                drawAccuracyCircle(gmap, point, radius, zoom);
            }

            // The map toolbar is hidden, and a tap on the map opens the drive like a card click.
            gmap.getUiSettings().setMapToolbarEnabled(false);
            gmap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    openDrive();
                }
            });

        }

        /**
         * Stores the map and the map view's size in the adapter-wide mapWidth and mapHeight, then
         * draws the record set by bind and asks the adapter to rebind that position.
         */
        @Override
        public void onMapReady(GoogleMap googleMap) {
            MapsInitializer.initialize(activity);
            this.googleMap = googleMap;

            mapWidth = mapView.getWidth();
            mapHeight = mapView.getHeight();

            if (record != null) {
                bindRoute(googleMap, record, true);
                notifyItemChanged(position);
            }

        }

        /**
         * Remembers the record and position and starts the map, calling onCreate with no saved
         * state before getMapAsync.
         */
        public void bind(ProfileRecord record, int adapterPosition) {
            this.position = adapterPosition;
            this.record = record;
            if (mapView != null) {
                mapView.onCreate(null);
                mapView.getMapAsync(this);
            }
        }

        @Override
        public void onClick(View view) {
            openDrive();
        }

        /**
         * Fetches the details of a drive whose waypoints are missing.
         */
        private class DriveDetailsTask extends AsyncTask<Void, Void, DrivesFromHistory> {
            private final String tripId;
            private final int position;

            DriveDetailsTask(String tripId, int position) {
                this.tripId = tripId;
                this.position = position;
            }

            /**
             * Runs on a worker thread. Returns null when driver behavior is off, the call fails or
             * the body has no drive. On success, onDriveLoaded writes the drive into the record at
             * the stored position and the trip leaves pendingTripIds. On failure the trip stays there,
             * so bindRoute will not request it again until the next load.
             */
            protected DrivesFromHistory loadDrive(Void... params) {
                if (!DriverBehaviorService.isDriveAnalysisEnabled(activity)) {
                    return null;
                }

                try {
                    Call<DrivesFromHistory> call = historyApi.getApi().getUserDriveDetails(circleId, memberId, tripId);
                    Response<DrivesFromHistory> response = call.execute();
                    if (response.isSuccessful()) {
                        DrivesFromHistory drives = response.body();
                        if (drives != null && drives.drive != null) {
                            return drives;
                        }
                    }
                } catch (Exception e) {
                    L360Log.logError(TAG, e.getMessage(), e);
                }
                return null;
            }

            /**
             * On the main thread, writes the drive into the record at the stored position only if
             * that record still has the same trip. It then redraws this holder's current record,
             * allowing waypoint fetches only when it matches the loaded trip, and rebinds the
             * holder's position so the distance is recomputed.
             */
            protected void onDriveLoaded(DrivesFromHistory drives) {
                if (drives != null && drives.drive != null) {
                    if (position >= 0 && position < records.size()) {
                        ProfileRecord target = records.get(position);
                        if (target.getDrive() != null && tripId.equals(target.getDrive().tripId)) {
                            target.applyDrive(activity, drives.drive);
                        }
                    }
                    pendingTripIds.remove(tripId);
                }
                boolean tripMatchesRecordInView = (drives != null &&
                        drives.drive != null && record.getDrive() != null && !TextUtils.isEmpty(record.getDrive().tripId) &&
                        record.getDrive().tripId.equals(drives.drive.tripId));
                if (tripMatchesRecordInView) {
                    bindRoute(googleMap, record, true);

                    // now we know the items so recompute the distance
                    notifyItemChanged(InTransitViewHolder.this.position);
                } else {
                    bindRoute(googleMap, record, false);
                    notifyItemChanged(InTransitViewHolder.this.position);
                }
            }

            @Override
            protected DrivesFromHistory doInBackground(Void[] voids) {
                return loadDrive(voids);
            }

            @Override
            protected void onPostExecute(DrivesFromHistory result) {
                onDriveLoaded(result);
            }
        }
    }

    protected class TimelineViewHolder extends BaseViewHolder {
        protected TextView titleText;

        protected TimelineViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.text);
        }
    }

    protected class EndOfHistoryViewHolder extends BaseViewHolder {
        protected TextView endText;
        protected View hookView;

        protected EndOfHistoryViewHolder() {
            super(null);
        }
    }

    /**
     * Sets up the buttons once, at creation: the left one opens the upsell screen and the right
     * one starts a purchase. The driver-tier colors and choice are fixed when the holder is made.
     */
    protected class UpsellHookViewHolder extends RecyclerView.ViewHolder {
        protected View endView;
        protected TextView endText;
        protected View hookView;
        protected TextView hookText;
        protected TextView upgradeText;

        protected UpsellHookViewHolder(View view) {
            super(view);
            endView = view.findViewById(R.id.end_view);
            endText = (TextView)view.findViewById(R.id.end_text);
            hookView = view.findViewById(R.id.hook_view);

            View leftButton = view.findViewById(R.id.left_button);
            View rightButton = view.findViewById(R.id.right_button);
            boolean isDriverTier = isDriverTier();
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Metrics.logEvent("history-profilecard-premium-click", "variant", getVariantName());
                    InAppMessaging.logLearnMoreClicked(activity, false);
                    PremiumUpsellFragment.start(activity, false, PremiumUpsellHookDialog.PremiumPromoType.HISTORY);

                }
            });
            rightButton.setOnClickListener(v -> onTrialClicked(isDriverTier, rightButton, v));

            if (isDriverTier) {
                AndroidUtils.setViewBackgroundColor(activity.getResources(), leftButton, R.color.text_kiwi_600);
                AndroidUtils.setViewBackgroundColor(activity.getResources(), rightButton, R.color.main_kiwi_500);
            } else {
                AndroidUtils.setViewBackgroundColor(activity.getResources(), leftButton, R.color.prem_tier1_dark);
                AndroidUtils.setViewBackgroundColor(activity.getResources(), rightButton, R.color.prem_tier1_light);

            }

            hookText = (TextView)view.findViewById(R.id.hook_text);
            upgradeText = (TextView)view.findViewById(R.id.upgrade_text);
        }

        /**
         * Needs a visible MainMapFragment to host billing; without one the click only logs. The
         * driver tier buys a yearly tier 2 plan, others tier 1, yearly when hooksAnnualPrice is 1.
         * The button stays unclickable during checkout until the listener sees completion or
         * cancellation, and completion also forces a reload.
         */
        private void onTrialClicked(boolean isDriverTier, View button, View v) {
            Metrics.logEvent("history-profilecard-premium-click-trial", "variant", getVariantName());
            InAppMessaging.logClicked(activity, false);
            MainMapFragment mainMapFragment = findMainMapFragment();
            PremiumInAppBillingManager billingManager = null;
            if (mainMapFragment != null) {
                billingManager = new PremiumInAppBillingManager(mainMapFragment, CirclesManager.getInstance(activity).getActiveCircle());
                mainMapFragment.setBillingManager(billingManager);
                billingManager.init();
                if (isDriverTier) {
                    billingManager.setPlanType(CheckoutPremium.PlanType.YEAR);
                    billingManager.setPremiumTier(PremiumInAppBillingManager.PremiumTier.TIER_2);
                } else {
                    if (Features.get(activity, "hooksAnnualPrice") == 1) {
                        billingManager.setPlanType(CheckoutPremium.PlanType.YEAR);
                        billingManager.setPremiumTier(PremiumInAppBillingManager.PremiumTier.TIER_1);
                    } else {
                        billingManager.setPremiumTier(PremiumInAppBillingManager.PremiumTier.TIER_1);
                    }
                }
                billingManager.setIABListener(new PremiumInAppBillingManager.IABListener() {
                    @Override
                    public void purchaseCompleted() {
                        mainMapFragment.setBillingManager((PremiumInAppBillingManager) null);
                        currentKey = null;
                        load(memberId, circleId);
                        button.setClickable(true);

                    }

                    @Override
                    public void purchaseCancelled() {
                        button.setClickable(true);

                    }

                    @Override
                    public void premiumStatusUpdated(PremiumStatus premiumStatus) {
                    }
                });
            }

            if (billingManager != null) {
                billingManager.startCheckout();
                button.setClickable(false);
            }
        }
    }

    protected class ErrorViewHolder extends BaseViewHolder {
        protected TextView messageText;

        protected ErrorViewHolder(View view) {
            super(view);
            messageText = (TextView) view.findViewById(R.id.text);
        }
    }

    protected class LoadingViewHolder extends BaseViewHolder {
        protected ProgressBar progressBar;

        protected LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Only cards whose root is a RelativeLayout get the hidden gradient overlay appended; for
     * other roots gradientOverlay stays null, which is why callers check it.
     */
    protected class BaseViewHolder extends RecyclerView.ViewHolder {
        protected ImageView gradientOverlay;

        protected BaseViewHolder(View view) {
            super(view);
            if (view instanceof RelativeLayout) {
                gradientOverlay = new ImageView(activity);
                gradientOverlay.setImageResource(R.drawable.alpha_gradient_shape);
                gradientOverlay.setVisibility(View.GONE);
                RelativeLayout rLayout = (RelativeLayout)view;
                rLayout.addView(gradientOverlay);
            }
        }


    }

    /**
     * Root view and summary text of the drive report card; ButterKnife fills summaryText through
     * the generated binding.
     */
    protected class DriveReportViewHolder extends RecyclerView.ViewHolder {

        private final View root;

        @BindView(R.id.view_summary_tv)
        TextView summaryText;

        public DriveReportViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            root = view;
        }

        /**
         * Sets the card's click handler and returns a subscription that writes the member's first
         * name into the summary text; the adapter keeps it in disposables. With the
         * skuDriverBehavior flag a click opens the drive report; without it, an upsell dialog
         * whose metric tags depend on whether the active circle has a sku id.
         */
        Disposable bind(final FragmentActivity activity, final String circleId, final String memberId) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (Features.isEnabled(activity, "skuDriverBehavior", circleId)) {
                        DriveReportViewModel.start(activity, memberId, circleId);
                    } else {
                        final Circle circle = CirclesManager.getInstance(activity).getActiveCircle();
                        boolean hasSkuId = (circle != null && !TextUtils.isEmpty(circle.getSkuId()));
                        final String promoLocation = hasSkuId ? "report_premium_upgrade_show" : "report_premium_show";
                        final String purchaseTag = hasSkuId ? "report_premium_upgrade_click" : "report_premium_click";
                        final String trialTag = "report_premium_trial";
                        final PremiumDriverReportHookFullScreenDialog dialog = PremiumDriverReportHookFullScreenDialog.newInstance(promoLocation, purchaseTag, trialTag);
                        dialog.setCustomIABListener(new PremiumInAppBillingManager.IABListener() {
                            @Override
                            public void purchaseCompleted() {
                                dialog.dismiss();
                                MainMapFragment mainMapFragment = findMainMapFragment();
                                if (mainMapFragment != null) {
                                    mainMapFragment.setBillingManager((PremiumInAppBillingManager) null);
                                }
                                currentKey = null;
                                // Nulling currentKey makes load fetch the history again after the
                                // purchase.
                                load(ProfileV2Adapter.this.memberId, ProfileV2Adapter.this.circleId);
                                dialog.purchaseFinished(true);
                            }

                            @Override
                            public void purchaseCancelled() {
                                dialog.purchaseFinished(false);
                            }

                            @Override
                            public void premiumStatusUpdated(PremiumStatus premiumStatus) {
                            }
                        });

                        // The dialog is shown only while the adapter is visible and the activity
                        // reports isRezumed.
                        if (visible && ProfileV2Adapter.this.activity.isRezumed()) {
                            dialog.show(activity);
                        }
                    }

                }
            });

            // Errors from the first-name stream are ignored, leaving the summary text unchanged.
            return FamilyMemberCache.getInstance(activity)
                    .edit2()
                    .setKey(FamilyMemberCache.makeKey(circleId, memberId))
                    .setSingleKey("firstName")
                    .execute().subscribe(new Consumer<ReactiveCache.Change<FamilyMember>>() {
                        @Override
                        public void accept(ReactiveCache.Change<FamilyMember> pair) throws Exception {
                            summaryText.setText(activity.getString(R.string.view_name_s_driving_summary, pair.getNewValue().getFirstName()));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {

                        }
                    });

        }
    }

}
