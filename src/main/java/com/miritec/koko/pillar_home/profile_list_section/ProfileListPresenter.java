/*
 * Keeps a list of member profile cells for one circle, followed by an add-member cell, and
 * publishes it to the list view. onStart subscribes to the circle stream and drops circles that
 * fail hasOtherMembers or match the previous one under areCirclesEquivalent. It prepares each
 * remaining circle (analytics, membersById refresh) and builds one ProfileListCell per member.
 * showItems then disposes the old cells, refills the shared items list and emits it on
 * updateSubject. A full-screen progress event is sent on a first start, as judged by onceFlags,
 * and cleared after each list or error. getSections stays null until setTitleStream is called.
 */
package com.miritec.koko.pillar_home.profile_list_section;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.miritec.android.core.network.KokoV4NetworkApi;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.utilities.SelectionListener;
import com.miritec.kokocore.profile_cell.MapperToMemberViewModel;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberLocation;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.utils360.Clock;
import com.miritec.utils360.StringUtils;

import io.reactivex.Observable;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ProfileListPresenter extends BaseListInteractor<ViewHolderModel, ListItemWrapper<ProfileListHeader>>{


    /**
     * Null until setTitleStream runs, so getSections returns null before that.
     */
    private Observable<ProfileListEntry> sections;

    /**
     * Also serves as the onceFlags key and as the tag in the progress arguments, so the progress
     * shown and the progress cleared by this presenter share one name.
     */
    private final String simpleName = ProfileListPresenter.class.getSimpleName();
    private final String logTag = ProfileListPresenter.class.getSimpleName();
    /**
     * Used by distinctUntilChanged in onStart: when this returns true, the later circle is dropped
     * as unchanged.
     */
    private io.reactivex.functions.BiPredicate<CircleEntity, CircleEntity> circleComparator = (first, second) -> areCirclesEquivalent(first, second);


    private final Observable<CircleEntity> circleStream;
    private final MemberRepository locationStore;
    private final AnalyticsTracker analytics;
    private final EventBus actionDispatcher;
    /**
     * The live list handed out by getItems; showItems clears and refills this same instance rather
     * than replacing it.
     */
    private final List<ViewHolderModel> items = new ArrayList<>(5);
    /**
     * Written by updateMembers for every prepared circle and by ignoreLocationPermissions for
     * every repository update, and read by createSection; the last write for an id wins.
     */
    final HashMap<CompoundCircleId, MemberEntity> membersById = new HashMap<>();

    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<ProfileListHeader>>> loadSubject = PublishSubject.create();
    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<ProfileListHeader>>> refreshSubject = PublishSubject.create();
    /**
     * Receives each complete new list from showItems and is exposed through observeDeselected.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel, ListItemWrapper<ProfileListHeader>>> updateSubject = PublishSubject.create();

    private final String circleId;
    private final KokoV4NetworkApi networkApi;
    private final Context context;
    private final Clock clock;
    private final SelectionListener onceFlags;

    private final ListItemWrapper<ProfileListHeader> headerItem;


    protected ProfileListPresenter(Scheduler subscribeScheduler,
                                   Scheduler observeScheduler,
                                   Observable<CircleEntity> circleStream,
                                   MemberRepository locationStore,
                                   AnalyticsTracker analytics,
                                   EventBus eventBus,
                                   String circleId,
                                   KokoV4NetworkApi networkApi,
                                   Context context,
                                   Clock clock, SelectionListener onceFlags){

        super(subscribeScheduler, observeScheduler);

        this.circleStream = circleStream;
        this.locationStore = locationStore;
        this.analytics = analytics;
        this.actionDispatcher = eventBus;
        this.circleId = circleId;
        this.networkApi = networkApi;
        this.context = context;
        this.clock = clock;
        this.onceFlags = onceFlags;

        headerItem = new ListItemWrapper<>(new ProfileListHeader(ProfileListHeader.class.getCanonicalName(),
                R2.string.current_location_header));
    }

    public Observable<ProfileListEntry> getSections(){
        return sections;
    }

    @Override
    public ListItemWrapper<ProfileListHeader> getHeader() {
        return headerItem;
    }

    @Override
    public List<ViewHolderModel> getItems() {
        return items;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<ProfileListHeader>>> observeSelected() {
        return loadSubject;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<ProfileListHeader>>> observeSelectionChanges() {
        return refreshSubject;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel, ListItemWrapper<ProfileListHeader>>> observeDeselected() {
        return updateSubject;
    }

    @Override
    public void setTitleStream(Observable<String> titleStream) {
        // throttleFirst passes the first title and drops the rest for 500 ms, so titles at 0, 200
        // and 600 ms give entries only for 0 and 600. Each title that passes is parsed into a
        // CompoundCircleId and looked up in membersById at that moment.
        sections = titleStream
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .map(title -> CompoundCircleId.parse(title))
                .map(compoundCircleId ->createSection(compoundCircleId));
    }

    private ProfileListEntry createSection(CompoundCircleId compoundCircleId) throws Exception {
        // An id that is not in membersById yields an entry with a null member.
        return new ProfileListEntry(compoundCircleId, membersById.get(compoundCircleId));
    }

    @Override
    public String getTitle() {
        return headerItem.getTitle();
    }

    @Override
    public void onStart() {
        // When onceFlags does not yet report the key as valid, progress is shown and the key is
        // recorded with onSelect, so later starts sharing these flags skip it.
        if (!onceFlags.isValid(simpleName)) {
            setLoadingState(true);
            onceFlags.onSelect(simpleName);
        }

        // Filtering before distinctUntilChanged keeps skipped circles from becoming the comparison
        // baseline. switchMap drops cell building for an older circle once a newer one arrives.
        // Any error ends this subscription after handleError, so no further circles are shown
        // until onStart subscribes again.
        addDisposable(
                circleStream
                        .filter(circle -> hasOtherMembers(circle))
                        .distinctUntilChanged(circleComparator)
                        .map(circle -> prepareCircle(circle))
                        .switchMap(circleEntity -> buildCells(circleEntity))
                        .subscribe((io.reactivex.functions.Consumer<List>) cells -> showItems(cells),
                                (io.reactivex.functions.Consumer<Throwable>) error -> handleError(error))
        );
    }

    /**
     * Expects at least one member: an empty list makes get(0) throw, which reaches handleError and
     * ends the stream. With two or more members it returns true without checking any ids.
     */
    private static boolean hasOtherMembers(CircleEntity circle) throws Exception {

    /* A circle whose only member has an empty id is skipped. */
        List<MemberEntity> members = circle.getMembers();
        return members.size() > 1 || !StringUtils.isEmpty(members.get(0).getId().getCircleId());
    }

    private CircleEntity prepareCircle(CircleEntity circle) throws Exception {
        CircleEntity preparedCircle = circle.withSortFamily(circleId , false);
        // Runs before the cache update, once for each circle that passed the filters, and uses the
        // members in their prepared order.
        trackMemberLocationView(context, preparedCircle.getMembers());
        updateMembers(preparedCircle.getMembers());
        return preparedCircle;
    }

    private ObservableSource buildCells(CircleEntity circleEntity) throws Exception {
        // Makes one cell per member, in member order, and emits them as one list. showItems
        // appends to that list, which works because RxJava's toList collects into a mutable
        // ArrayList.
        return Observable.fromIterable(circleEntity.getMembers())
                .map(memberEntity -> createMemberCell(memberEntity))
                .toList()
                .toObservable();
    }

    private ViewHolderModel createMemberCell(MemberEntity mem) throws Exception {
        // Each cell gets this member's stream from the repository. Because the mapping comes after
        // observeOn, ignoreLocationPermissions and its membersById write run on the observe
        // scheduler.
        Flowable<MemberEntity> members = locationStore.getMember(mem.getId(), true)
                .observeOn(getObserveScheduler())
                .map(updatedMember -> ignoreLocationPermissions(updatedMember));

        ProfileListCell cell = new ProfileListCell(headerItem, members, mem.getId().toString(), networkApi,
                circleId, analytics, getObserveScheduler());
        String message = "create call "+cell;
        cell.setViewModel(MapperToMemberViewModel.mapMember(mem, context, circleId, true, false));
        return new ViewHolderModel(cell);
    }

    private void showItems(List<ViewHolderModel> newItems) throws Exception {
        String message = "size "+newItems.size();
        // Appended last, so a circle of three members yields four items.
        AddMemberListCell item = new AddMemberListCell(headerItem);
        newItems.add(new ViewHolderModel(item));

        // Only ProfileListCell items are disposed before replacement; other items, such as the
        // previous add-member cell, are simply dropped.
        for (ViewHolderModel oldItem : items){
            if (oldItem.getItem() instanceof ProfileListCell){
                ((ProfileListCell)oldItem.getItem()).dispose();
            }
        }

        items.clear();
        items.addAll(newItems);

        // Every list, not only the first, clears the progress indicator afterwards.
        updateSubject.onNext(new ListUpdate<>(0, newItems, getHeader()));
        setLoadingState(false);
    }

    private void handleError(Throwable e) throws Exception {
        L360Log.logError(logTag, "something went wrong", e);
        setLoadingState(false);
    }

    @Override
    public void onStop() {
        dispose();
    }

    private void setLoadingState(boolean isLoading) {
        // Sent on actionDispatcher under event code 18, with simpleName as its tag so that it
        // pairs with the event sent on start.
        Bundle fullscreenProgressArgs = FullscreenProgressArgs.createFullscreenProgressArgs(isLoading, simpleName, false);
        actionDispatcher.emit(18, fullscreenProgressArgs);
    }

    private MemberEntity ignoreLocationPermissions(final MemberEntity memberEntity) {
        // The adjusted member is cached under the incoming member's id, overwriting the entry that
        // updateMembers stored for it.
        MemberEntity adjusted = MemberEntity.ignoreLocationPermissionsIssueForActiveMember(memberEntity, circleId, context);
        membersById.put(memberEntity.getId(), adjusted);
        return adjusted;
    }

    void updateMembers(final List<MemberEntity> members) {
        if (members == null) {
            return;
        }
        // Pruning is skipped when either the cache or the incoming list is empty, so an empty list
        // never wipes the cache. Example: a cache of {A, B} with members [B, C] gives {B, C},
        // while members [] leave {A, B}.
        boolean skipPruning = membersById.size() == 0 || members.size() == 0;

        Set<CompoundCircleId> visitedMembers = new HashSet<>();

        for (MemberEntity member: members) {
            visitedMembers.add(member.getId());
            membersById.put(member.getId(), member);
        }

        if (!skipPruning) {
            for (Iterator<Map.Entry<CompoundCircleId, MemberEntity>> it = membersById.entrySet().iterator(); it.hasNext();) {
                Map.Entry<CompoundCircleId, MemberEntity> entry = it.next();
                if (!visitedMembers.contains(entry.getKey())) {
                    it.remove();
                }
            }
        }
    }

    void trackMemberLocationView(Context context, List<MemberEntity> members) {
        // Needs a context and at least two members. The event is logged at most once per
        // 86,400,000 ms (24 hours), measured from the stored timestamp. With no timestamp the
        // stored 0 makes the gap equal to the current time, so the event is logged.
        if (context == null || members.size() < 2) {
            return;
        }
        if (millisSinceLastLocationView(context) < (24 * 60 * 60 * 1000)) {
            return;
        }
        // Both counters start at -1, so three members with two on the map give count 2 and
        // countOnMap 1.
        int count = -1;
        int countOnMap = -1;
        for (MemberEntity member : members) {
            count++;
            if (hasMapLocation(member)) {
                countOnMap++;
            }
        }
        if (count < 1) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE);
        // Reports "True" until the first event has been logged, because the flag is cleared below.
        String firstTimeViewed = preferences.getBoolean("PREF_MEMBER_LOCATION_VIEW_FIRST_TIME", true) ? "True" : "False";
        analytics.logEvent("member-location-view",
                "members_count", count,
                "members_count_map", countOnMap,
                "first_time", firstTimeViewed
        );
        preferences.edit().putLong("PREF_MEMBER_LOCATION_VIEW_TIMESTAMP", clock.getTimeMillis()).apply();
        preferences.edit().putBoolean("PREF_MEMBER_LOCATION_VIEW_FIRST_TIME", false).apply();
    }

    /**
     * Sorts copies of both member lists by id value, which leaves the circles' own lists in their
     * order, then pairs members by position. It returns true only if equals holds and every pair
     * has the same isActive. Example: if the circles are equal but member B is active in first and
     * inactive in second, the result is false.
     */
    private static boolean areCirclesEquivalent(CircleEntity first, CircleEntity second) throws Exception{
        // Equal circles still count as changed when a member's active state differs
        if (second.equals(first)){
            List<MemberEntity> members1 = new ArrayList<>(first.getMembers());
            List<MemberEntity> members2 = new ArrayList<>(second.getMembers());
            Collections.sort(members1, (m1, m2) -> compareMemberIds(m1, m2));
            Collections.sort(members2, (m1, m2) -> compareMemberIdStrings(m1, m2));
            for (int i = 0; i < members2.size(); i++){
                if (members2.get(i).isActive() != members1.get(i).isActive()){
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Both comparators order members by ascending id value, so the two sorted lists pair members
     * by id.
     */
    private static int compareMemberIds(MemberEntity m1, MemberEntity m2){
        return m1.getId().getValue().compareTo(m2.getId().getValue());
    }

    private static int compareMemberIdStrings(MemberEntity m1, MemberEntity m2){
        return m1.getId().getValue().compareTo(m2.getId().getValue());
    }

    /**
     * Current clock time minus the stored timestamp, which defaults to 0 when it is absent.
     */
    private long millisSinceLastLocationView(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("life360Prefs", Context.MODE_PRIVATE);
        long lastViewed = preferences.getLong("PREF_MEMBER_LOCATION_VIEW_TIMESTAMP", 0L);
        return clock.getTimeMillis() - lastViewed;
    }

    /**
     * Counts only ACTIVE members whose location is present and not at (0, 0); a location of (0,
     * 12.5) counts, while (0, 0) does not.
     */
    private boolean hasMapLocation(MemberEntity member) {
        MemberLocation location = member.getLocation();
        return (member.getState() == MemberEntity.State.ACTIVE && location != null && (location.getLatitude() != 0 || location.getLongitude() != 0));
    }
}
