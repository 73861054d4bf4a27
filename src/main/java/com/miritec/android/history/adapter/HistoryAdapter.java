/*
 * Feeds a RecyclerView with one member's location history as a list of typed rows. The list holds
 * a member header and a drive report header, sometimes a directions row, and then timeline, trip,
 * place and drive records, closed by a loading, error, tail or empty-history row. refreshHistory
 * resets the list and starts a ProfileHistoryLoader, and a shared callback merges each result into
 * records and then either closes the list or asks for another day. getItemViewType maps record
 * types to view types and also starts the next one-day load when the last row is shown.
 * loadingTasks, keyed by circle and member, allows one loader per key, and historyStartMs moves
 * back with each load until the 30-day limit.
 */
package com.miritec.android.history.adapter;

import com.belroria.android.friendlocator.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.network.KokoV4NetworkApi;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.history.HistoryRecord;
import com.miritec.android.history.IntHolder;
import com.miritec.android.history.adapter.cards.CardViewHolder;
import com.miritec.android.history.adapter.cards.DriveCard;
import com.miritec.android.history.adapter.cards.DriveReportCard;
import com.miritec.android.history.adapter.cards.EmptyHistoryCard;
import com.miritec.android.history.adapter.cards.ErrorCard;
import com.miritec.android.history.adapter.cards.GetDirectionsCard;
import com.miritec.android.history.adapter.cards.KnownPlaceCard;
import com.miritec.android.history.adapter.cards.LoadingCard;
import com.miritec.android.history.adapter.cards.MemberCard;
import com.miritec.android.history.adapter.cards.TimeLineCard;
import com.miritec.android.history.adapter.cards.TripCard;
import com.miritec.android.history.adapter.cards.UnknownPlaceCard;
import com.miritec.android.history.adapter.cards.UpsellCard;
import com.miritec.android.map.profile_v2.ProfileHistoryLoader;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.koko.pillar_child.profile.DirectionsCellViewModel;
import com.miritec.kokocore.profile_cell.MemberViewModel;
import com.miritec.kokocore.profile_cell.PlaceViewModel;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.repository.ReverseGeocodeRepository;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerView.RecyclerListener {

    /**
     * Tag passed to L360Log when a view holder does not match the view type it is being bound for.
     */
    private static String logTag = "a";
    private final String circleName;
    private final KokoV4NetworkApi networkApi;
    private final AnalyticsTracker viewModel;
    private final ReverseGeocodeRepository locationStore;

    /**
     * Key of the member and circle now shown, built by buildKey; load results for any other key
     * are ignored.
     */
    private String currentKey;
    /**
     * Rows in display order. Set to null only between clearing and addInitialRecords in
     * refreshHistory, which is why getItemCount checks for null.
     */
    private List<ProfileRecord> records;
    /**
     * Set once the directions record is inserted, so setProfileInfo adds it at most once;
     * refreshHistory does not clear it.
     */
    private boolean noHistoryShown = false;
    /**
     * Subjects handed to card holders when onCreateViewHolder builds them, so the setters must run
     * before holders are created.
     */
    PublishSubject<ProfileRecord> recordClicks;
    PublishSubject<PlaceViewModel> profileClicks;
    PublishSubject<IntHolder> historyClicks;
    private PublishSubject<Boolean> upsellSubject;
    /**
     * Number of header rows before any history: 2 after addInitialRecords and 3 after
     * setProfileInfo inserts the directions record. mergeRecords treats a list of exactly this
     * size as holding no history yet.
     */
    private int headerCount;

    /**
     * -1 when no cursor is known; otherwise mergeRecords sets it to the end time of the leading
     * record it drops.
     */
    private long nextCursor;
    /**
     * True when the batch given to mergeNewRecords ended with a record more than two days old;
     * shouldShowUpsell reads it.
     */
    private boolean hasOldHistory;
    /**
     * Newer edge of the next load window. It starts at the refresh time, and mergeRecords moves it
     * to each window's end, so every load reaches further back.
     */
    private long historyStartMs;
    private Context context;
    /**
     * At most one running loader per key; while an entry exists, loadHistoryDays does nothing for
     * that key.
     */
    private Map<String, ProfileHistoryLoader> loadingTasks;
    private String memberId;
    private String circleId;
    private Observable<MemberViewModel> memberViewModels;
    private Observable<MemberEntity> memberEntities;
    private HistoryListener listener;
    /**
     * Time of the last refreshHistory call that got past the five-minute check.
     */
    private long lastLoadTime;
    /**
     * Both id sets are wrapped with Collections.synchronizedSet, so each single add, remove or
     * contains is synchronized. pendingIds is cleared on every refresh; seenIds is not cleared
     * anywhere in this class.
     */
    private Set<String> pendingIds;
    private Set<String> seenIds;
    private DirectionsCellViewModel profileInfo;
    /**
     * Created on the first refresh and reused by every later loader.
     */
    private ProfileHistoryLoader.HistoryLoadCallback loadCallback;
    /**
     * Set on a failed load; it stops getItemViewType from starting more loads until the next
     * refreshHistory.
     */
    private boolean loadFailed;
    private final EventBus core360Config;

    public HistoryAdapter(
            Context context,
            String memberId,
            HistoryListener listener,
            PublishSubject<Boolean> upsellSubject,
            String circleName,
            KokoV4NetworkApi networkApi,
            AnalyticsTracker viewModel,
            ReverseGeocodeRepository locationStore,
            EventBus core360Config
    ) {
        // Lists, sets and the map are created here, so getItemCount and setProfileInfo work before
        // the first refresh; keys, the circle id and the load window stay unset until
        // refreshHistory.
        this.context = context;
        this.listener = listener;
        loadingTasks = new HashMap<>();
        records = new ArrayList<>();
        pendingIds = new HashSet<>();
        pendingIds = Collections.synchronizedSet(pendingIds);
        seenIds = new HashSet<>();
        seenIds = Collections.synchronizedSet(seenIds);
        this.memberId = memberId;
        this.upsellSubject = upsellSubject;
        this.circleName = circleName;
        this.networkApi = networkApi;
        this.viewModel = viewModel;
        this.locationStore = locationStore;
        this.core360Config = core360Config;
    }

    /**
     * Stream read at bind time by the drive report and empty history cards; set it before rows
     * bind.
     */
    public void setMemberViewModels(Observable<MemberViewModel> memberViewModels) {
        this.memberViewModels = memberViewModels;
    }

    public void setMemberEntities(Observable<MemberEntity> memberEntities) {
        this.memberEntities = memberEntities;
    }

    /**
     * Ids equal positions, so an item's id changes whenever rows are inserted above it.
     */
    @Override
    public long getItemId(int pos) {
        return pos;
    }

    public interface HistoryListener {
    }

    /**
     * Shows history for one member in one circle. A repeat call for the shown key returns early if
     * that key has rows or a running load and the last accepted call was under 300000 ms (five
     * minutes) ago. Otherwise the old loader is cancelled and the list is rebuilt from the headers
     * and a loading row before the first four-day load.
     */
    public void refreshHistory(String memberId, String circleId, String memberName) {
        this.circleId = circleId;
        String key = buildKey(memberId, circleId);
        long timeNow = System.currentTimeMillis();
        // Operator precedence groups this as: same key and (rows present or a loader running).
        if (key.equals(currentKey) && (records != null && !records.isEmpty() || loadingTasks.containsKey(key))) {
            // Skip reloading the same member if the last load is less than five minutes old
            if (timeNow - 300000L < lastLoadTime) {
                return;
            }
            // Same key but more than five minutes old: the running load for it is dropped so a
            // fresh one can start.
            if (loadingTasks.containsKey(key)) {
                loadingTasks.get(key).cancel(true);
                loadingTasks.remove(key);
            }
        }

        // When switching to another member or circle, this cancels the loader of the key being
        // left; a late result for that key is still dropped by the key check in the callback.
        if (!TextUtils.isEmpty(currentKey)) {
            if (loadingTasks.containsKey(currentKey)) {
                loadingTasks.remove(currentKey).cancel(true);
            }
        }
        // Dropping the list here and letting addInitialRecords make a new one leaves only headers
        // and a loading row for the new member.
        records = null;

        this.memberId = memberId;
        currentKey = key;
        historyStartMs = System.currentTimeMillis();
        hasOldHistory = false;
        lastLoadTime = timeNow;
        loadFailed = false;
        // Pending ids and nextCursor are per member, so both reset here; seenIds is kept.
        pendingIds.clear();
        nextCursor = -1;

        addInitialRecords();
        notifyDataSetChanged();
        String message = "Start history loading for " + memberId + " in " + circleId;
        // The callback is built once and reads adapter fields when it runs, so it always compares
        // against the current key rather than the key at creation.
        if (loadCallback == null) {
            loadCallback = new ProfileHistoryLoader.HistoryLoadCallback() {
                @Override
                public void onHistoryLoaded(String memberId, String circleId, long endMs, List<ProfileRecord> recordsLoaded, boolean error) {
                    String message = "History Loaded. Number Records = " + recordsLoaded.size()
                            + " memberId = " + memberId + ", circleId = " + circleId + ", end = " + endMs
                            + ", error = " + error;
                    String key = buildKey(memberId, circleId);
                    // Removing the entry first frees the key for later loadHistoryDays calls, even
                    // for a result that is then ignored.
                    loadingTasks.remove(key);
                    // A result for a member or circle no longer shown stops here, after its loader
                    // has been removed.
                    if (!key.equals(currentKey)) {
                        return;
                    }

                    // On failure the loading row gives way to an error row (type 8, view type 9),
                    // and loadFailed stops scroll-driven loads.
                    if (error) {
                        loadFailed = true;
                        removeLoadingRecord();
                        addEndMarker();
                        int pos = records.size() - 1;
                        notifyItemChanged(pos);
                    } else {
                        // Without the one-month feature a single batch is merged and possibly
                        // trimmed to two days; with it, each batch is appended and more days load
                        // in turn.
                        if (!hasOneMonthHistory()) {
                            mergeNewRecords(recordsLoaded, endMs);
                        } else {
                            appendRecords(recordsLoaded, endMs);
                        }

                        if (listener != null) {
                            HistoryListener listener = HistoryAdapter.this.listener;
                        }
                    }
                }
            };
        }

        // The first window covers four days back from historyStartMs; later windows cover one day
        // each.
        loadHistoryDays(4);
    }

    /**
     * Removes a trailing tail row (type 6) if present, puts the loading row back and requests one
     * more day.
     */
    public void restartLoading() {
        removeTailRecord();
        addLoadingRecord();
        notifyDataSetChanged();
        loadHistoryDays(1);
    }

    /**
     * Cancels each loader but leaves it in loadingTasks. loadHistoryDays keeps returning early for
     * that key until refreshHistory removes the entry or the key's callback runs.
     */
    public void cancelLoads() {
        for (ProfileHistoryLoader loader : loadingTasks.values()) {
            loader.cancel();
        }
    }

    public void setRecordClicks(PublishSubject<ProfileRecord> recordClicks) {
        this.recordClicks = recordClicks;
    }

    public void setProfileClicks(PublishSubject<PlaceViewModel> profileClicks) {
        this.profileClicks = profileClicks;
    }

    public void setHistoryClicks(PublishSubject<IntHolder> historyClicks) {
        this.historyClicks = historyClicks;
    }

    /**
     * Relabels one row. Empty addresses, index 0 (the member header) and indexes past the end are
     * ignored.
     */
    public void setAddress(String address, int index) {
        if (!TextUtils.isEmpty(address)) {
            if (index > 0 && index < records.size()) {
                records.get(index).setLabel(address);
                notifyItemChanged(index);
            }
        }
    }

    /**
     * Stores the directions data for bindGetDirectionsCard. The first time it says to show and
     * rows exist, it inserts a type 11 record at position 1 and raises headerCount to 3, so
     * mergeRecords still recognizes a list without history.
     */
    public void setProfileInfo(DirectionsCellViewModel profileInfo) {
        this.profileInfo = profileInfo;
        if (profileInfo.isShow() && !noHistoryShown && !records.isEmpty()) {
            noHistoryShown = true;
            headerCount++;
            // Insert the get directions record right after the member record
            records.add(1, new ProfileRecord(11));
            // Turns on the divider under the member header now that another card follows it; the
            // directions row gets none.
            records.get(0).setVisible(true);
            records.get(1).setVisible(false);

            notifyItemChanged(0);
            notifyItemInserted(1);
        }
    }

    /**
     * Only trip cards hold a map. Clearing it and switching to MAP_TYPE_NONE empties the map
     * before the holder is reused for another record, and a holder whose map is not ready is
     * skipped.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        String message = "onViewRecycled= " + holder;
        if (!(holder instanceof TripCard.TripCardHolder)) {
            return;
        }
        TripCard.TripCardHolder mapHolder = (TripCard.TripCardHolder) holder;
        if (mapHolder.googleMap == null) return;
        mapHolder.googleMap.clear();
        mapHolder.googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
    }

    @Override
    public int getItemCount() {
        return (records == null) ? 0 : records.size();
    }

    /**
     * Builds a holder for each view type from 0 to 11 as returned by getItemViewType; any other
     * value yields null. Each clickable card uses its holder as its click listener.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        String message = "onCreateViewHolder - " + viewType;
        Context context = parent.getContext();
        switch (viewType) {
            case 0: {
                MemberCard.MemberCardView memberCard = new MemberCard.MemberCardView(context);
                return new MemberCard.MemberHolder(context, memberCard, profileClicks);
            }
            case 1: {
                GetDirectionsCard.GetDirectionsCardView directionsCard = new GetDirectionsCard.GetDirectionsCardView(context);
                return new GetDirectionsCard.GetDirectionsHolder(context, directionsCard);
            }
            case 2: {
                TripCard.TripCardView tripCard = new TripCard.TripCardView(context);
                // The trip holder also receives this adapter.
                TripCard.TripCardHolder holder = new TripCard.TripCardHolder(context, tripCard, this, recordClicks, historyClicks);
                tripCard.setOnClickListener(holder);
                return holder;
            }
            case 3: {
                KnownPlaceCard.KnownPlaceCardView locationCard = new KnownPlaceCard.KnownPlaceCardView(context);
                KnownPlaceCard.KnownPlaceHolder holder = new KnownPlaceCard.KnownPlaceHolder(context, locationCard, recordClicks, historyClicks);
                locationCard.setOnClickListener(holder);
                return holder;
            }
            case 4: {
                UnknownPlaceCard.UnknownPlaceCardView cardView = new UnknownPlaceCard.UnknownPlaceCardView(context);
                UnknownPlaceCard.UnknownPlaceCardHolder holder =
                        new UnknownPlaceCard.UnknownPlaceCardHolder(context, cardView, recordClicks, historyClicks, profileClicks, locationStore);
                cardView.setOnClickListener(holder);
                return holder;
            }
            case 5: {
                DriveCard.DriveCardView driveCard = new DriveCard.DriveCardView(context);
                // The drive holder gets circleId and memberId as they are when it is created, and
                // also this adapter.
                DriveCard.DriveCardHolder holder = new DriveCard.DriveCardHolder(context, driveCard, this, circleId, memberId, recordClicks, historyClicks);
                driveCard.setOnClickListener(holder);
                return holder;
            }
            case 6:
                TimeLineCard.TimeLineCardView weekCard = new TimeLineCard.TimeLineCardView(context);
                return new TimeLineCard.TimeLineHolder(context, weekCard);
            case 7:
                UpsellCard.UpsellCardView upsellCard = new UpsellCard.UpsellCardView(context);
                return new UpsellCard.UpsellCardHolder(context, upsellCard, upsellSubject);
            case 8:
                LoadingCard.LoadingCardView messageView = new LoadingCard.LoadingCardView(context);
                return new LoadingCard.LoadingHolder(context, messageView);
            case 9:
                ErrorCard.ErrorCardView errorMessage = new ErrorCard.ErrorCardView(context);
                return new ErrorCard.ErrorMessageHolder(context, errorMessage);
            case 10: {
                DriveReportCard.DriveReportCardView driveReportCard = new DriveReportCard.DriveReportCardView(context);
                DriveReportCard.DriveReportCardHolder holder = new DriveReportCard.DriveReportCardHolder(context, driveReportCard, recordClicks, historyClicks);
                driveReportCard.setOnClickListener(holder);
                return holder;
            }
            case 11: {
                EmptyHistoryCard.NoHistoryCardView noHistoryCard = new EmptyHistoryCard.NoHistoryCardView(context);
                return new EmptyHistoryCard.EmptyHistoryCardHolder(context, noHistoryCard);
            }
        }
        return null;
    }

    /**
     * Maps record types to view types. Type 0, and any type not listed, stays at view type 0, the
     * member card. For example, record type 9 gives view type 5 (a drive card) and type 12 gives
     * 11 (the empty history card).
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        ProfileRecord record = null;
        if (records != null && records.size() > 0) {
            record = records.get(position);
        }

        // Map the record type to the card view type
        switch (record.getType()) {
            case 1:
                viewType = 2; // trip card
                break;

            case 2:
                viewType = 3; // known place card
                break;

            case 3:
                viewType = 4; // unknown place card
                break;

            case 4:
            case 9:
                viewType = 5; // drive card
                break;

            case 5:
                viewType = 6; // time line card
                break;

            case 6:
                viewType = 7; // upsell card
                break;

            case 7:
                viewType = 8; // loading card
                break;

            case 8:
                viewType = 9; // error card
                break;

            case 10:
                viewType = 10; // drive report card
                break;

            case 11:
                viewType = 1; // get directions card
                break;

            case 12:
                viewType = 11; // empty history card
                break;
        }

        // Reaching the last item loads one more day, unless it is the upsell card
        if (viewType != 7 && position == getItemCount() - 1 && hasOneMonthHistory() && !loadFailed) {
            // Runs on every call for the last position, including the one made from
            // onBindViewHolder; loadHistoryDays ignores repeats while a loader for the key is in
            // the map.
            loadHistoryDays(1);
        }

        return viewType;
    }

    /**
     * Dispatches on getItemViewType for this position. View type 8, the loading card, has no bind
     * step and only gets its divider set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ProfileRecord record = null;
        if (records != null && records.size() > 0) {
            record = records.get(position);
        }
        switch (getItemViewType(position)) {
            case 0:
                bindMemberCard(viewHolder);
                break;

            case 1:
                bindGetDirectionsCard(viewHolder);
                break;

            case 2:
                bindTripCard(viewHolder, position, record);
                break;

            case 5:
                bindDriveCard(viewHolder, position, record);
                break;

            case 10:
                bindDriveReportCard(viewHolder, record, position);
                break;

            case 11:
                bindEmptyHistoryCard(viewHolder);
                break;

            case 3:
                bindKnownPlaceCard(viewHolder, record, position);
                break;

            case 4:
                bindUnknownPlaceCard(viewHolder, record, position);
                break;

            case 6:
                bindTimeLineCard(viewHolder, record);
                break;

            case 7:
                bindUpsellCard(viewHolder);
                break;

            case 9:
                bindErrorCard(viewHolder);
                break;
        }

        // Runs after the card-specific bind for every view type.
        bindRecordDetails(viewHolder, record);
    }

    /**
     * Only CardViewHolder instances have a divider, driven by the record's visible flag; the
     * header rows start with it off.
     */
    private void bindRecordDetails(RecyclerView.ViewHolder viewHolder, ProfileRecord record) {
        if (viewHolder instanceof CardViewHolder) {
            CardViewHolder holder = (CardViewHolder) viewHolder;
            holder.setDividerVisible(record.isVisible());
        }
    }

    /**
     * Starts per-card work when a row appears on screen. onViewDetachedFromWindow stops it, so the
     * two must stay paired for each holder type.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof MemberCard.MemberHolder) {
            ((MemberCard.MemberHolder) viewHolder).subscribe();
        } else if (viewHolder instanceof DriveReportCard.DriveReportCardHolder) {
            ((DriveReportCard.DriveReportCardHolder) viewHolder).subscribe();
        } else if (viewHolder instanceof DriveCard.DriveCardHolder) {
            DriveCard.DriveCardHolder holder = (DriveCard.DriveCardHolder) viewHolder;
            holder.renderMap();
        } else if (viewHolder instanceof UnknownPlaceCard.UnknownPlaceCardHolder) {
            ((UnknownPlaceCard.UnknownPlaceCardHolder) viewHolder).startUpdates();
        }
    }

    /**
     * Stops the work started on attach. The empty history card is subscribed in
     * bindEmptyHistoryCard rather than on attach, and the drive card's renderMap is matched by
     * unsubscribe here.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof MemberCard.MemberHolder) {
            ((MemberCard.MemberHolder) viewHolder).unsubscribe();
        } else if (viewHolder instanceof EmptyHistoryCard.EmptyHistoryCardHolder) {
            ((EmptyHistoryCard.EmptyHistoryCardHolder) viewHolder).unsubscribe();
        } else if (viewHolder instanceof DriveReportCard.DriveReportCardHolder) {
            ((DriveReportCard.DriveReportCardHolder) viewHolder).unsubscribe();
        } else if (viewHolder instanceof DriveCard.DriveCardHolder) {
            ((DriveCard.DriveCardHolder) viewHolder).unsubscribe();
        } else if (viewHolder instanceof UnknownPlaceCard.UnknownPlaceCardHolder) {
            ((UnknownPlaceCard.UnknownPlaceCardHolder) viewHolder).stopUpdates();
        }
    }

    /**
     * Returns true only when the id was not already pending.
     */
    public boolean addPending(String id) {
        return pendingIds.add(id);
    }

    /**
     * Moves the id from pending to seen; seen ids survive refreshes.
     */
    public void markSeen(String id) {
        pendingIds.remove(id);
        seenIds.add(id);
    }

    public boolean isSeen(String id) {
        return seenIds.contains(id);
    }

    /**
     * Calls flushChanges on each row; a null list is skipped.
     */
    public void resetRecords() {
        if (records != null) {
            for (ProfileRecord info : records) {
                info.flushChanges();
            }
        }
    }

    /**
     * Joins circle and member with a dash, so circle "c1" and member "m1" give "c1-m1".
     */
    private String buildKey(String id, String circleId) {
        return circleId + "-" + id;
    }

    /**
     * Appends the member header (type 0), the drive report header (type 10) and a loading row
     * (type 7), with the headers' dividers off. It appends rather than replaces, so it relies on
     * refreshHistory having nulled the list.
     */
    private void addInitialRecords() {
        if (records == null) {
            records = new ArrayList<>();
        }
        // Member and drive report headers, followed by the loading record
        records.add(new ProfileRecord(0));
        records.get(records.size() - 1).setVisible(false);
        records.add(new ProfileRecord(10));
        records.get(records.size() - 1).setVisible(false);
        headerCount = 2;
        records.add(new ProfileRecord(7));
    }

    /**
     * False until refreshHistory sets a circle id. After that, the "skuOneMonthHistory" feature
     * flag for the circle decides whether results go to mergeNewRecords or appendRecords.
     */
    private boolean hasOneMonthHistory() {
        return circleId != null && Features.isEnabled(context, "skuOneMonthHistory", circleId);
    }

    /**
     * Handles a batch when the one-month feature is off. If the batch's last record is over
     * 172800000 ms (two days) old, trailing records that old are dropped one by one. The rest is
     * then merged, and a tail or empty row closes the list.
     */
    private void mergeNewRecords(List<ProfileRecord> recordsLoaded, long endMs) {
        int startSize = records.size();
        boolean mergedHistory;

        // Merge and Clean records and add to Adapter Records.
        removeLoadingRecord();
        hasOldHistory = hasRecentRecords(recordsLoaded);
        if (hasOldHistory) {
            // Drop records older than two days
            while (!recordsLoaded.isEmpty()) {
                int lastIndex = recordsLoaded.size() - 1;
                ProfileRecord last = recordsLoaded.get(lastIndex);
                long timeMs = last.getTimestamp();

                if (System.currentTimeMillis() - timeMs <= 172800000L) {
                    break;
                }
                recordsLoaded.remove(lastIndex);
            }
        }
        mergedHistory = mergeRecords(recordsLoaded, endMs);

        // An empty batch after trimming means there is no more history, so a tail row is forced.
        boolean addedNoMoreHistoryCard = addTailRecord(recordsLoaded.isEmpty());

        String mergeMessage = "mergedHistory = " + mergedHistory + " addedNoMoreHistoryCard = " + addedNoMoreHistoryCard;
        int endSize = records.size();
        int numItemsInserted = endSize - startSize;
        // Growth is reported as an inserted range; if nothing merged but a tail row was set, only
        // the last row is refreshed.
        if (numItemsInserted >= 0 && mergedHistory) {
            String notifyMessage = "Notify Items changed from startSize = " + startSize + " numItemsInserted = " + numItemsInserted;
            notifyItemRangeInserted(startSize, numItemsInserted);

        } else if (addedNoMoreHistoryCard) {
            String notifyMessage = "Notify item changed = " + (endSize - 1);
            notifyItemChanged(endSize - 1);
        }
    }

    /**
     * Handles a batch when the one-month feature is on, and keeps loading one day at a time until
     * addTailRecord closes the list.
     */
    @SuppressWarnings("TypeMayBeWeakened")
    private void appendRecords(List<ProfileRecord> recordsLoaded, long endMs) {
        int startSize = records.size();
        ProfileRecord lastHistoryRecord = null;
        boolean mergedHistory;
        int lastItemIndex = 0;
        int numLastItems = 0;

        // Finds the last history row, stepping over a trailing loading row, and saves its
        // sub-record count so that a merge which extends that row in place can be detected.
        if (startSize > 0) {
            lastItemIndex = startSize - 1;
            ProfileRecord last = records.get(lastItemIndex);
            if (last.getType() == 7 && startSize > 1) {
                lastItemIndex = startSize - 2;
                last = records.get(lastItemIndex);
            }
            lastHistoryRecord = last;
            numLastItems = last.getRecordCount();
        }
        removeLoadingRecord();
        mergedHistory = mergeRecords(recordsLoaded, endMs);

        // Returns false while historyStartMs is still inside the 30-day range and the feature is
        // on; a loading row then marks that more can come.
        boolean addedNoMoreHistoryCard = addTailRecord(false);
        if (!addedNoMoreHistoryCard) {
            // If there is more history add a loading card to the end.
            addLoadingRecord();
        }

        int endSize = records.size();
        String sizeMessage = "    dataRecords size: " + endSize;
        int numItemsInserted = endSize - startSize;
        // mergeProfiles may fold new entries into the last existing row, which changes its count
        // without adding a row.
        if (lastHistoryRecord != null && lastHistoryRecord.getRecordCount() != numLastItems) {
            String notifyMessage = "Notify item changed last history record index = " + lastItemIndex;
            notifyItemChanged(lastItemIndex);
        }
        if (numItemsInserted >= 0 && mergedHistory) {
            String notifyMessage = "Notify Items changed from startSize = " + startSize + " numItemsInserted = " + numItemsInserted;
            notifyItemRangeInserted(startSize, numItemsInserted);

        } else if (addedNoMoreHistoryCard) {
            String notifyMessage = "Notify item changed = " + (endSize - 1);
            notifyItemChanged(endSize - 1);
        } else {
            // Nothing was added and no tail was set, so the next older day is requested at once;
            // mergeRecords has already moved historyStartMs back past the empty window.
            loadHistoryDays(1);
        }
    }

    /**
     * Appends an error row unless one is already last. It assumes at least one row, which the
     * headers provide after a refresh.
     */
    private void addEndMarker() {
        int last = records.size() - 1;
        // Error record
        if (records.get(last).getType() != 8) {
            records.add(new ProfileRecord(8));
        }
    }

    /**
     * Removes only a trailing loading row; earlier rows are never touched.
     */
    private void removeLoadingRecord() {
        if (!records.isEmpty()) {
            int last = records.size() - 1;
            if (records.get(last).getType() == 7) {
                records.remove(last);
            }
        }
    }

    /**
     * Removes only a trailing tail row (type 6), so restartLoading can replace it with a loading
     * row.
     */
    private void removeTailRecord() {
        if (!records.isEmpty()) {
            int last = records.size() - 1;
            if (records.get(last).getType() == 6) {
                records.remove(last);
            }
        }
    }

    /**
     * Starts one loader for the window from historyStartMs back by the given number of days. It
     * does nothing if a loader is already running for the key or the window already starts 30 days
     * back.
     */
    private void loadHistoryDays(int days) {
        if (loadingTasks.containsKey(currentKey)) {
            return;  // Already loading info
        }
        // History reaches back at most 30 days
        if (historyStartMs <= TimeFormatter.startOfDayMillis(-30)) return;

        if (historyStartMs != 0) {
            // Integer division truncates toward zero, so less than a full day counts as 0; a start
            // 2.5 days before the start-of-day value is reported as 2.
            long daysScrolledDownTime = (TimeFormatter.startOfDayMillis(0) - historyStartMs) / 86400000L;
            MetricsApi.trackEvent(context, "history-scroll", "date-back", daysScrolledDownTime);
        }

        // Example: a four-day request puts the end 345600000 ms before the start.
        long endMs = historyStartMs - (days * 86400000L);
        String message = "Load History startMs= " + historyStartMs + " endMs= " + endMs;

        ProfileHistoryLoader loader = new ProfileHistoryLoader(context, circleId, memberId, loadCallback);
        // The loader is registered before it runs, so calls from getItemViewType during the load
        // return at the first check.
        loadingTasks.put(currentKey, loader);
        loader.execute(historyStartMs, endMs);
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean hasRecentRecords(List<ProfileRecord> recordList) {
        if (recordList == null || recordList.size() <= 0) {
            return false;
        }
        ProfileRecord last = recordList.get(recordList.size() - 1);
        long timeMs = last.getTimestamp();
        return System.currentTimeMillis() - timeMs > 172800000L;
    }

    /**
     * Adds a batch and reports whether the list grew. An empty batch only moves historyStartMs to
     * endMs, so the next load starts where this window ended.
     */
    private boolean mergeRecords(List<ProfileRecord> newRecords, long endMs) {
        if (newRecords == null || newRecords.isEmpty()) {
            historyStartMs = endMs;
            return false;
        }

        int startSize = records.size();
        // Only the headers are present, so this is the member's first batch, and its leading
        // record gets special handling.
        if (startSize == headerCount) {
            ProfileRecord first = newRecords.get(0);
            HistoryRecord record = first.getFirstRecord();
            boolean hasName = record != null && !TextUtils.isEmpty(record.name);
            // A leading trip with no name on its first entry, or a leading drive, is dropped when
            // it holds fewer than two entries. A timeline row (type 5) is then put before the next
            // record unless that record is already one.
            if ((first.getType() == 1 && !hasName) || first.getType() == 4) {
                List<HistoryRecord> singleRecordList = first.getRecords();
                if (singleRecordList == null || singleRecordList.size() < 2) {
                    newRecords.remove(0);
                    if (newRecords.size() > 0 && newRecords.get(0).getType() != 5) {
                        newRecords.add(0, ProfileRecord.createAt(context, newRecords.get(0).getTimestamp()));
                    }
                } else {
                    // With two or more entries the record stays and a timeline row for its time
                    // goes in front. A timeline right after it with the same label is removed
                    // first, so the day does not appear twice.
                    ProfileRecord weekRecord = ProfileRecord.createAt(context, first.getTimestamp());
                    if (newRecords.size() > 1) {
                        ProfileRecord second = newRecords.get(1);
                        if (second.getType() == 5) {
                            if (second.getLabel().equals(weekRecord.getLabel())) {
                                newRecords.remove(1);
                            }
                        }
                    }
                    newRecords.add(0, weekRecord);
                }
                nextCursor = -1;
            } else {
                // Any other leading record is removed, and its end time is kept in nextCursor.
                newRecords.remove(0);
                nextCursor = first.getEndTime();
            }
            records.addAll(newRecords);
        } else {
            // Later batches go through ProfileRecord.mergeProfiles, which works on records
            // directly.
            ProfileRecord.mergeProfiles(records, newRecords, context);
        }
        historyStartMs = endMs;
        return records.size() > startSize;
    }

    /**
     * Needs more rows than the two initial headers, the one-month feature off, and a batch that
     * reached past two days.
     */
    private boolean shouldShowUpsell() {
        return records.size() > 2 && !hasOneMonthHistory() && hasOldHistory;
    }

    /**
     * Closes the list and returns true, or returns false when more history should load. Rows of
     * types 1, 2, 3, 4, 5, 9 or 11 count as history and get a tail row (type 6); with none of
     * them, an empty history row (type 12) is added instead.
     */
    private boolean addTailRecord(boolean noMoreRecords) {
        // Passing true forces a tail row whatever the feature state or the 30-day range.
        if (noMoreRecords) {
            if (!records.isEmpty() && records.get(records.size() - 1).getType() != 6) {
                records.add(new ProfileRecord(6));
            }
            return true;
        }

        if (historyStartMs > TimeFormatter.startOfDayMillis(-30) && hasOneMonthHistory()) {
            return false;
        }
        boolean hasHistoryRecords = false;
        int lastHistoryIndex = records.size() - 1;
        for (ProfileRecord record : records) {
            if (record.getType() == 2 || record.getType() == 3 || record.getType() == 1
                    || record.getType() == 4 || record.getType() == 5 || record.getType() == 9
                    || record.getType() == 11) {
                hasHistoryRecords = true;
                break;
            }
        }
        if (hasHistoryRecords) {
            if (records.get(lastHistoryIndex).getType() != 6) {
                records.add(new ProfileRecord(6));
            }
        } else if (records.isEmpty() || records.get(lastHistoryIndex).getType() != 12) {
            // No history at all, show the empty history card
            records.add(new ProfileRecord(12));
        }
        return true;
    }

    /**
     * Appends a loading row unless one is already last; an empty list is left empty.
     */
    private void addLoadingRecord() {
        if (!records.isEmpty()) {
            int last = records.size() - 1;
            if (records.get(last).getType() != 7) {
                records.add(new ProfileRecord(7));
            }
        }
    }

    /**
     * Each bind helper checks the holder class, logs and returns on a mismatch, then passes its
     * data. The member card gets the member entities stream and the circle and network objects
     * from the constructor.
     */
    private void bindMemberCard(RecyclerView.ViewHolder viewHolder) {
        if (!(viewHolder instanceof MemberCard.MemberHolder)) {
            L360Log.logError(logTag, "Trying to bind MemberCard.MemberCardHolder to " + viewHolder.getClass().getSimpleName());
            return;
        }
        MemberCard.MemberHolder holder = (MemberCard.MemberHolder) viewHolder;
        holder.bindData(memberEntities, circleName, networkApi, viewModel, core360Config);
    }

    private void bindGetDirectionsCard(RecyclerView.ViewHolder viewHolder) {
        if (!(viewHolder instanceof GetDirectionsCard.GetDirectionsHolder)) {
            L360Log.logError(logTag, "Trying to bind GetDirectionsCard.GetDirectionsHolder to " + viewHolder.getClass().getSimpleName());
            return;
        }
        GetDirectionsCard.GetDirectionsHolder holder = (GetDirectionsCard.GetDirectionsHolder) viewHolder;
        holder.bindData(profileInfo);
    }

    private void bindTimeLineCard(RecyclerView.ViewHolder viewHolder, ProfileRecord record) {
        if (!(viewHolder instanceof TimeLineCard.TimeLineHolder)) {
            L360Log.logError(logTag, "Trying to bind TimeLineCard.TimeLineCardHolder to " + viewHolder.getClass().getSimpleName());
            return;
        }
        TimeLineCard.TimeLineHolder holder = (TimeLineCard.TimeLineHolder) viewHolder;
        holder.bindRecord(record);
    }

    private void bindErrorCard(RecyclerView.ViewHolder viewHolder) {
        if (!(viewHolder instanceof ErrorCard.ErrorMessageHolder)) {
            L360Log.logError(logTag, "Trying to bind ErrorCard.ErrorCardHolder to " + viewHolder.getClass().getSimpleName());
            return;
        }

        ErrorCard.ErrorMessageHolder holder = (ErrorCard.ErrorMessageHolder) viewHolder;
        // The message text comes from the app's string resources.
        holder.setErrorMessage(context.getString(R.string.unable_to_load_more_history));
    }

    private void bindEmptyHistoryCard(RecyclerView.ViewHolder viewHolder) {
        if (!(viewHolder instanceof EmptyHistoryCard.EmptyHistoryCardHolder)) {
            L360Log.logError(logTag, "Trying to bind EmptyHistoryCard.EmptyHistoryCardHolder to " + viewHolder.getClass().getSimpleName());
            return;
        }

        EmptyHistoryCard.EmptyHistoryCardHolder holder = (EmptyHistoryCard.EmptyHistoryCardHolder) viewHolder;
        // Subscribes to memberViewModels at bind time; the matching unsubscribe happens on detach.
        holder.subscribe(memberViewModels);
    }

    private String getBreadcrumb() {
        return "breadcrumb";
    }

    private void bindUpsellCard(RecyclerView.ViewHolder viewHolder) {
        if (!(viewHolder instanceof UpsellCard.UpsellCardHolder)) {
            L360Log.logError(logTag, "Trying to bind UpsellCard.UpsellCardHolder to " + viewHolder.getClass().getSimpleName());
            return;
        }

        UpsellCard.UpsellCardHolder holder = (UpsellCard.UpsellCardHolder) viewHolder;
        // Passes the feature state and shouldShowUpsell so the card can decide what to show.
        holder.bind(getBreadcrumb(), hasOneMonthHistory(), shouldShowUpsell());
    }

    private void bindTripCard(RecyclerView.ViewHolder viewHolder, int position, ProfileRecord record) {
        if (!(viewHolder instanceof TripCard.TripCardHolder)) {
            L360Log.logError(logTag, "Trying to bind TripCard.TripCardHolder to " + viewHolder.getClass().getSimpleName());
            return;
        }

        TripCard.TripCardHolder holder = (TripCard.TripCardHolder) viewHolder;
        holder.bind(record, position);
    }

    private void bindDriveCard(RecyclerView.ViewHolder viewHolder, int position, ProfileRecord record) {
        if (!(viewHolder instanceof DriveCard.DriveCardHolder)) {
            L360Log.logError(logTag, "Trying to bind DriveCard.DriveCardViewHolder to " + viewHolder.getClass().getSimpleName());
            return;
        }

        DriveCard.DriveCardHolder holder = (DriveCard.DriveCardHolder) viewHolder;
        holder.bind(record, position);
    }

    private void bindDriveReportCard(RecyclerView.ViewHolder viewHolder, ProfileRecord record, int position) {
        if (!(viewHolder instanceof DriveReportCard.DriveReportCardHolder)) {
            L360Log.logError(logTag, "Trying to bind DriveReportCard.DriveReportCardHolder to " + viewHolder.getClass().getSimpleName());
            return;
        }

        DriveReportCard.DriveReportCardHolder holder = (DriveReportCard.DriveReportCardHolder) viewHolder;
        // The drive report card also receives the memberViewModels stream.
        holder.bind(record, memberViewModels, position);
    }

    private void bindKnownPlaceCard(RecyclerView.ViewHolder viewHolder, ProfileRecord record, int position) {
        if (!(viewHolder instanceof KnownPlaceCard.KnownPlaceHolder)) {
            L360Log.logError(logTag, "Trying to bind KnownPlaceCard.KnownPlaceCardHolder to " + viewHolder.getClass().getSimpleName());
            return;
        }

        KnownPlaceCard.KnownPlaceHolder holder = (KnownPlaceCard.KnownPlaceHolder) viewHolder;
        holder.bind(record, position);
    }

    private void bindUnknownPlaceCard(RecyclerView.ViewHolder viewHolder, ProfileRecord record, int position) {
        if (!(viewHolder instanceof UnknownPlaceCard.UnknownPlaceCardHolder)) {
            L360Log.logError(logTag, "Trying to bind UnknownPlaceCard.UnknownPlaceCardHolder to " + viewHolder.getClass().getSimpleName());
            return;
        }

        UnknownPlaceCard.UnknownPlaceCardHolder holder = (UnknownPlaceCard.UnknownPlaceCardHolder) viewHolder;
        holder.bind(record, position);
    }
}
