/*
 * Drives a weekly driving-report screen: it loads a circle's members, turns them into tabs (with
 * an extra "all members" tab when the redesign flag is on), and fetches and shows the weekly
 * report for the selected member and week. Lifecycle calls control it: onCreate grabs the lead-gen
 * presenter and shows an empty stats header, onStart wires the week-change streams, the lead-gen
 * panel and the member load, and onStop/onPause cancel the running report and event subscriptions.
 * State shared across these calls includes the selected member id, weeksAgo, the feature flags in
 * circleState and the member-to-tab-index map. A report arrives from the repository and is split
 * into a summary view model and per-day event stats, which go to the single section interactor.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.FeatureFlags;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.koko.R;
import com.miritec.koko.base_list.BaseListPresenter;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.pillar_child.profile_detail.driver_report.workflow.DriverReportWorkflow;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListInteractor;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list.DriveStatsListWeeklyHeader;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenPresenter;
import com.miritec.koko.pillar_child.profile_detail.driver_report.view_models.DriveReportViewModel2;
import com.miritec.koko.pillar_child.profile_detail.driver_report.view_models.WeeklyEventStatsItem;
import com.miritec.koko.pillar_child.profile_detail.driver_report.view_models.WeeklyEventStatsViewModel;
import com.miritec.koko.tab_view.TabModel;
import com.miritec.kokocore.base_ui.BaseDialogView;
import com.miritec.kokocore.mvp.BaseMapper;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.AvatarBitmapBuilder.AvatarBitmapInfo;
import com.miritec.kokocore.utils.AvatarColors;
import com.miritec.kokocore.utils.BitmapRenderer;
import com.miritec.kokocore.workflow.InteractorEvent;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.driver_report_store.DriveReportEntity;
import com.miritec.model_store.driver_report_store.EventReportEntity.DriveEventType;
import com.miritec.model_store.driver_report_store.WeeklyDriveReportEntity;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.CircleRepository;
import com.miritec.model_store.repository.DriveReportRepository;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.utils360.error_handling.Preconditions;
import com.miritec.utils360.models.UnitOfMeasure;
import com.miritec.utils360.units.UnitConverter;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.SortedMap;
import java.util.TreeMap;

import lombok.NonNull;

/**
 * A list presenter whose queue of section interactors must hold exactly one
 * DriveStatsListInteractor; every report update goes through it via getSectionInteractor.
 */
public class FamilyDriveReportInteractor extends BaseListPresenter<FamilyDriveReportListInteractor,
        ViewHolderModel,
        ListItemWrapper<DriveStatsListWeeklyHeader>,
        DriveStatsListInteractor>
        implements DriverReportWorkflow {

    /**
     * Sentinel id for the "all members" tab; wherever it is the selection, the circle-wide
     * aggregate report is shown instead of one member's report.
     */
    public static final CompoundCircleId ALL_MEMBERS_ID = new CompoundCircleId("all-members-id", "all-members-circleid");
    /**
     * Placeholder member built from the sentinel id; it is inserted at list index 0 when the
     * redesign flag is on, and equality checks against it skip it in avatar and tab building.
     */
    private static final MemberEntity allMembersEntity = new MemberEntity(ALL_MEMBERS_ID);
    /**
     * Week offset of the shown report, kept in the range 0 to 3 by onWeekChanged and reset to 0
     * whenever another member tab is picked.
     */
    public int weeksAgo = 0;
    public FeatureFlags circleState;
    /**
     * Maps each member id (the sentinel included) to its tab index in the sorted list; it is
     * rebuilt on each member load and read by selectTab and showItems.
     */
    public final Map<CompoundCircleId, Integer> memberPositions;
    /**
     * Currently shown member, or ALL_MEMBERS_ID; it may start null, and loadMembers then defaults
     * it to ALL_MEMBERS_ID only under the redesign flag.
     */
    public CompoundCircleId selectedMemberId;
    /**
     * Assigned in onCreate from the view, and read when lead-gen flags arrive in
     * observeCircleProgress.
     */
    private LeadGenPresenter driveReportProvider;

    /**
     * BehaviorSubject, so each subscriber to events() first receives the latest ACTIVE/INACTIVE
     * state; it starts INACTIVE until onStart.
     */
    private io.reactivex.subjects.BehaviorSubject<InteractorEvent> eventSubject = io.reactivex.subjects.BehaviorSubject.createDefault(InteractorEvent.INACTIVE);

    private final Application application;
    private final FamilyDriveReportListInteractor view3;
    private final FamilyDriveReportPresenter navigator;
    private final DriveReportRepository driveReportStore;
    private final MemberRepository memberStore;
    private final CircleRepository circleStore;
    private final AnalyticsTracker analytics;
    private final String circleId;
    private final String userId;
    private final EventBus messenger;
    private final Observable<FeatureFlags> circleManagerObservable;
    /**
     * Used as the sender key in the fullscreen-progress bundle so show and hide events from this
     * presenter can be matched.
     */
    private final String tag = FamilyDriveReportInteractor.class.getSimpleName();
    private String selectedMemberName;
    private String circleName;
    /**
     * Builds the avatar list for the "all members" tab, skipping the sentinel entry.
     */
    private ListAvatarMapper avatarMapper = new ListAvatarMapper(allMembersEntity);
    /**
     * Each of these two is replaced every time a report is shown, so the old one is disposed first
     * to avoid duplicate handlers.
     */
    private io.reactivex.disposables.Disposable eventTypeDisposable;
    private io.reactivex.disposables.Disposable moreInfoDisposable;
    /**
     * The report stream's subscription, captured in onSubscribe so a new load or onStop can cancel
     * the in-flight request.
     */
    private org.reactivestreams.Subscription reportSubscription;

    public FamilyDriveReportInteractor(Application application,
                                       Scheduler subscribeScheduler,
                                       Scheduler observeScheduler,
                                       FamilyDriveReportListInteractor view,
                                       FamilyDriveReportPresenter navigator,
                                       Queue<DriveStatsListInteractor> sectionInteractors,
                                       DriveReportRepository driveReportStore,
                                       String circleId,
                                       String userId,
                                       CompoundCircleId selectedMemberId,
                                       MemberRepository memberStore,
                                       CircleRepository circleStore,
                                       AnalyticsTracker analytics,
                                       EventBus messenger,
                                       Observable<FeatureFlags> circleManagerObservable) {
        // The section interactors queue goes to the base list presenter, whose sections field is
        // what getSectionInteractor peeks.
        super(subscribeScheduler, observeScheduler, sectionInteractors, navigator);
        this.application = application;
        this.view3 = view;
        this.navigator = navigator;
        this.driveReportStore = driveReportStore;
        this.circleId = circleId;
        this.userId = userId;
        this.selectedMemberId = selectedMemberId;
        this.memberStore = memberStore;
        this.circleStore = circleStore;
        this.analytics = analytics;
        this.memberPositions = new HashMap<>();
        this.messenger = messenger;
        this.circleManagerObservable = circleManagerObservable;
    }

    @Override
    protected void onSubscribed() {
        super.onSubscribed();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both this stream and the navigator's week-change stream emit a Boolean direction, and
        // both are routed to onWeekChanged.
        addDisposable(getSectionInteractor().observeLoading()
                .subscribe(nextWeek -> onLoadingFlagChanged(nextWeek)));

        addDisposable(navigator.getWeekChangeObservable2()
                .subscribe(nextWeek -> onNetworkFlagChanged(nextWeek)));

        // Marks the workflow active before any loading starts, so listeners of events() see ACTIVE
        // first.
        eventSubject.onNext(InteractorEvent.ACTIVE);

        // observing lead gen
        observeCircleProgress();

        // Loads members last: the report, tabs and avatars all depend on the circle and flags it
        // resolves.
        loadMembers();
    }

    private void onLoadingFlagChanged(Boolean nextWeek) throws Exception {
        String message = "nextWeek= " + nextWeek;
        // True moves one week toward the present, false one week back; the message string is built
        // but not used.
        onWeekChanged(nextWeek);
    }

    private void onNetworkFlagChanged(Boolean nextWeek) throws Exception {
        String message = "nextWeek= " + nextWeek;
        onWeekChanged(nextWeek);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops a report still loading so its result can't reach the view after stop.
        if (reportSubscription != null) {
            reportSubscription.cancel();
        }
        eventSubject.onNext(InteractorEvent.INACTIVE);
    }

    @Override
    public void onCreate() {
        // Must run before lead-gen flags arrive, since fetchWeeklyReports reads
        // driveReportProvider.
        driveReportProvider = view3.getEventsPresenter();
        // Shows the stats header with no date range yet; 0 and 3 match the bounds onWeekChanged
        // clamps weeksAgo to.
        navigator.showDriveStats(null, null, weeksAgo, 0, 3);
    }

    @Override
    public void onPause() {
        // Drops the event-type and more-info listeners that showWeeklyReport set up; the next
        // shown report sets them up again.
        if (eventTypeDisposable != null && !eventTypeDisposable.isDisposed()) {
            eventTypeDisposable.dispose();
        }
        if (moreInfoDisposable != null && !moreInfoDisposable.isDisposed()) {
            moreInfoDisposable.dispose();
        }
    }

    public String getSelectedMemberId() {
        // Returns null for the "all members" selection and the raw member id otherwise.
        return ALL_MEMBERS_ID.equals(selectedMemberId) ? null : selectedMemberId.getValue();
    }

    private void loadSelectedMember(CompoundCircleId memberId) {
        if (!ALL_MEMBERS_ID.equals(memberId)) {
            // Takes only the first member emission and delivers it on the observe scheduler; the
            // sentinel has no stored member, so that case clears the header model instead.
            addDisposable(memberStore.getMember(memberId, false).firstElement()
                    .observeOn(getObserveScheduler())
                    .subscribe(this::showMemberInfo));
        } else {
            navigator.setMemberEntityViewModel(null);
        }
    }

    private void showMemberInfo(MemberEntity memberEntity) throws Exception {
        // createdAt is treated as seconds and scaled by 1000 to milliseconds before the this-week
        // check, e.g. 1000 becomes 1,000,000.
        WeeklyEventStatsItem item = new WeeklyEventStatsItem(
                memberEntity.getFirstName(),
                TimeFormatter.isThisWeek(memberEntity.getCreatedAt() * 1000L));
        navigator.setMemberEntityViewModel(item);
    }

    private void observeCircleProgress() {
        // show the panel immediately
        navigator.expandPanel();

        // Only the first flags value is used; if lead gen is off the chain ends empty and the
        // panel stays expanded from the call above.
        addDisposable(circleManagerObservable.firstElement()
                .filter(FeatureFlags::isLeadGen)
                .flatMapObservable(this::fetchWeeklyReports)
                .observeOn(getObserveScheduler())
                .subscribe(this::showLoadingProgress));
    }

    private ObservableSource<Float> fetchWeeklyReports(FeatureFlags circleState) throws Exception {
        // Ignores the flags and switches to the lead-gen presenter's score stream, which drives
        // the panel height.
        return driveReportProvider.getScoreSubject();
    }

    private void showLoadingProgress(Float maxSlide) throws Exception {
        // A value of 0 fully expands the panel; any other value becomes the panel's maximum
        // height, followed by a view refresh.
        if (maxSlide == 0f) {
            navigator.expandPanel();
        } else {
            navigator.setSlidingPanelMaxHeight2(maxSlide);
            navigator.refreshView();
        }
    }

    /**
     * Get all circle members, sort by active state, add special "All Circle" member tab if
     * the drive report redesign is enabled and update view to initialize sub section view tabs.
     */
    public void loadMembers() {
        // Pairs the feature flags with the circle so both are known together; the combiner stores
        // circleState before the map and subscribe steps read it.
        addDisposable(circleManagerObservable.zipWith(
                circleStore.getCircle(new Identifier<>(circleId)).toObservable(),
                (state, circle) -> {
                    circleName = circle.getName();
                    circleState = state;
                    navigator.setRedesignUi(circleState.isDriveReportRedesign());
                    return circle;
                })
                .firstElement()
                .observeOn(getObserveScheduler())
                .map(eachCircle -> {
                    // Redesign off, or flags missing, means no "all members" entry and no default
                    // selection.
                    boolean redesignEnabled = circleState != null && circleState.isDriveReportRedesign();
                    ArrayList<MemberEntity> memberList = new ArrayList<>(eachCircle.getMembers());
                    // Active members sort before inactive ones; Collections.sort is stable, so
                    // ties keep the circle's member order.
                    Collections.sort(memberList, (a, b) -> {
                        return compareActive(a, b);
                    });
                    // adding member for all members
                    if (redesignEnabled) {
                        // The sentinel goes in after sorting so it always takes tab index 0.
                        memberList.add(0, allMembersEntity);
                    }
                    // with the redesign, no selection defaults to all members
                    if (selectedMemberId == null && redesignEnabled) {
                        // A selection passed in by the caller is kept; only a missing one falls
                        // back to the whole circle.
                        selectedMemberId = ALL_MEMBERS_ID;
                    }
                    return memberList;
                })
                .doOnSuccess(realMembers -> {
                    // update member positions for each avatar
                    memberPositions.clear();
                    // Indexes follow the final list, so with the sentinel at 0 the first real
                    // member gets index 1.
                    int size = realMembers.size();
                    for (int i = 0; i < size; i++) {
                        MemberEntity member = realMembers.get(i);
                        memberPositions.put(member.getId(), i);
                        // The sentinel never sets a name, so the toolbar keeps the circle name for
                        // it.
                        if (!ALL_MEMBERS_ID.equals(selectedMemberId) && member.getId().equals(selectedMemberId)) {
                            selectedMemberName = member.getFirstName();
                        }
                    }
                })
                .subscribe(members -> {
                    // With no selection, no report is loaded here and only the tabs and avatars
                    // are set up.
                    if (selectedMemberId != null) {
                        // display report and related views
                        loadWeeklyReport(selectedMemberId, weeksAgo);
                        loadSelectedMember(selectedMemberId);
                        // Compares by reference, which matches because the default selection
                        // assigns the ALL_MEMBERS_ID constant itself.
                        if (selectedMemberId == ALL_MEMBERS_ID) {
                            trackReportViewed(true, false);
                        } else if (!members.isEmpty()) {
                            // The "self" flag is true when the selection sits at the first
                            // real-member slot: index 1 when the sentinel is at index 0, else
                            // index 0.
                            String firstMemberId = members.get(0).getId().getValue();
                            String secondMemberId = members.size() > 1 ? members.get(1).getId().getValue() : null;
                            boolean isFamilySharing = circleState != null && circleState.isDriveReportRedesign();
                            trackReportViewed(false, isFamilySharing ?
                                    secondMemberId != null && secondMemberId.equals(selectedMemberId.getValue()) :
                                    firstMemberId.equals(selectedMemberId.getValue()));
                        }
                    }

                    // Under the redesign the tabs live in the section interactor; otherwise the
                    // navigator shows them, and each path has its own tab handler.
                    boolean redesignEnabled = circleState.isDriveReportRedesign();
                    if (redesignEnabled) {
                        // update sub-section view with weekly headers
                        DriveStatsListInteractor interactor = getSectionInteractor();
                        // Tab ids equal list indexes, so the handler can look the member up by the
                        // id of the picked tab.
                        interactor.setTabs(notifyItemsChanged(members), tab -> onMemberTabSelected(members, tab));
                        // With the driver-behavior flag the loading state is hidden; without it,
                        // the loading state stays on.
                        if (circleState.isDriverBehavior()) {
                            interactor.hideLoading();
                        } else {
                            interactor.showLoading();
                        }
                    } else {
                        // Same tab list as above, but shown by the navigator and handled by
                        // onSectionTabSelected.
                        navigator.showTabs(notifyItemsChanged(members), tab -> onSectionTabSelected(members, tab));
                        if (circleState.isDriverBehavior()) {
                            navigator.hideProgress();
                        } else {
                            navigator.showProgress();
                        }
                    }
                    // Runs after the tabs exist; if the selection isn't in memberPositions, no tab
                    // is preselected.
                    selectTab(selectedMemberId, redesignEnabled);
                    // Avatars load afterwards and patch the tabs one by one as each bitmap
                    // arrives.
                    showItems(members);
                }));
    }

    private static int compareActive(MemberEntity a, MemberEntity b) {
        // Arguments are swapped so true sorts first, e.g. active b and inactive a gives a positive
        // result, placing b ahead of a.
        return Boolean.compare(b.isActive(), a.isActive());
    }

    private void onMemberTabSelected(ArrayList<MemberEntity> members, TabModel selectedTab) {
        // A null tab means a gated tab was picked, so the premium gate is shown instead of a
        // report.
        if (selectedTab == null) {
            view3.showWeeklyPremiumGate();
            return;
        }
        // The id doubles as an index into members, so an id outside 0 to size-1 ends the handler.
        Preconditions.checkArgument(selectedTab.getId() >= 0 && selectedTab.getId() < members.size());
        if (selectedTab.getId() < 0 || selectedTab.getId() >= members.size()) {
            return;
        }
        MemberEntity selectedMember = members.get(selectedTab.getId());
        if (selectedMember == null) {
            return;
        }
        // Tapping the tab that is already selected does nothing; only a change reloads.
        if (!selectedMemberId.equals(selectedMember.getId())) {
            // Only the "all" tab is built with a custom view, so hasCustomView marks the aggregate
            // view for analytics.
            trackReportViewed(selectedTab.hasCustomView(), selectedMember.getPosition() == 0);
            // A new member always starts at the current week.
            weeksAgo = 0;
            selectedMemberId = selectedMember.getId();
            // Selecting the sentinel keeps the previous name, since the toolbar shows the circle
            // name for it.
            if (!ALL_MEMBERS_ID.equals(selectedMemberId)) {
                selectedMemberName = selectedMember.getFirstName();
            }
            loadWeeklyReport(selectedMemberId, weeksAgo);
            loadSelectedMember(selectedMemberId);
        }
    }

    private void onSectionTabSelected(ArrayList<MemberEntity> members, TabModel selectedTab) {
        if (selectedTab == null) {
            view3.showWeeklyPremiumGate();
            return;
        }
        Preconditions.checkArgument(selectedTab.getId() >= 0 && selectedTab.getId() < members.size());
        if (selectedTab.getId() < 0 || selectedTab.getId() >= members.size()) {
            return;
        }
        MemberEntity selectedMember = members.get(selectedTab.getId());
        if (selectedMember == null) {
            return;
        }
        // Non-redesign handler: the sentinel isn't in this list, so the name is always updated.
        if (!selectedMember.getId().equals(selectedMemberId)) {
            trackReportViewed(selectedTab.hasCustomView(), selectedMember.getPosition() == 0);
            weeksAgo = 0;
            selectedMemberId = selectedMember.getId();
            selectedMemberName = selectedMember.getFirstName();
            loadWeeklyReport(selectedMemberId, weeksAgo);
            loadSelectedMember(selectedMemberId);
        }
    }

    private void trackReportViewed(boolean isAllMembers, boolean isSelectedUser) {
        // Maps the two flags to one tab label, with isAllMembers taking precedence: (true, any)
        // gives "all", (false, true) "self", (false, false) "other-member".
        String tabName = isAllMembers ? "all" : isSelectedUser ? "self" : "other-member";
        analytics.logEvent("weekly-drive-report-viewed", "tab", tabName);
    }

    private List<TabModel> notifyItemsChanged(final List<MemberEntity> members) {
        List<TabModel> tabs = new ArrayList<>();
        int size = members.size();
        for (int i = 0; i < size; i++) {
            MemberEntity member = members.get(i);
            // Each tab id is its list index; the sentinel gets the localized "all" label, a
            // custom-view flag and the stacked avatars of the other members.
            tabs.add(!member.equals(allMembersEntity) ?
                    new TabModel(i, member.getFirstName(), null) :
                    new TabModel(i, application.getString(R.string.all), null, true, avatarMapper.map(members)));
        }
        return tabs;
    }

    private void showItems(final List<MemberEntity> members) {
        AvatarBitmapBuilder bitmapBuilder = new AvatarBitmapBuilder(new BitmapRenderer());
        for (MemberEntity member : members) {
            // Looked up before the sentinel check; the sentinel has no avatar of its own and is
            // skipped.
            Integer position = memberPositions.get(member.getId());
            if (member.equals(allMembersEntity)) {
                continue;
            }
            // A missing first name becomes an empty string, the color comes from the member's own
            // position, and the last flag is true when driver behavior is off.
            AvatarBitmapInfo bitmapInfo = new AvatarBitmapInfo(member.getAvatar(),
                    member.getFirstName() != null ? member.getFirstName() : "",
                    AvatarColors.getColor(member.getPosition()),
                    member.isActive() ? AvatarBitmapInfo.AvatarStatus.ACTIVE : AvatarBitmapInfo.AvatarStatus.STALE,
                    !circleState.isDriverBehavior());
            // Bitmaps render on the io scheduler and are delivered on the main thread; a failure
            // only logs and leaves that tab without an avatar.
            addDisposable(bitmapBuilder.loadAvatar(application, bitmapInfo)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(bitmap -> showAvatar(position, member, bitmap),
                            FamilyDriveReportInteractor::logError));
        }
    }

    private void showAvatar(Integer position, MemberEntity member, Bitmap avatarBitmap) throws Exception {
        // Sends a one-tab update so only the tab at this position gets its bitmap, to whichever
        // holder owns the tabs under the current flag.
        if (circleState.isDriveReportRedesign()) {
            getSectionInteractor().updateTabs(Arrays.asList(new TabModel(position, member.getFirstName(), avatarBitmap)));
        } else {
            navigator.showTabItems(Arrays.asList(new TabModel(position, member.getFirstName(), avatarBitmap)));
        }
    }

    private static void logError(Throwable throwable) throws Exception {
        L360Log.logError("FDRInteractor", throwable.getMessage());
    }

    private void selectTab(CompoundCircleId memberId, boolean useCircleState) {
        // useCircleState picks the redesign holder: the section interactor takes an initial index,
        // the navigator selects directly.
        Integer index = memberPositions.get(memberId);
        if (index != null) {
            if (useCircleState) {
                getSectionInteractor().setInitialTabIndex(index);
            } else {
                navigator.selectTab(index);
            }
        }
    }

    public void loadWeeklyReport(CompoundCircleId memberId,
                                 int weeksAgo) {
        // Only one report load runs at a time; starting a new one cancels the previous before any
        // result of it is shown.
        if (reportSubscription != null) {
            reportSubscription.cancel();
        }
        // Shows the fullscreen progress; every terminal path of the subscribers below hides it
        // again.
        sendRefreshEvent(true);
        // The sentinel loads the circle-wide aggregate; any other id loads a single member's
        // report.
        if (ALL_MEMBERS_ID.equals(memberId)) {
            navigator.setToolbarName(circleName);
            driveReportStore.getCircleWeeklyAggregateReport(circleId, weeksAgo)
                    .subscribeOn(getSubscribeScheduler())
                    .observeOn(getObserveScheduler())
                    .ofType(WeeklyDriveReportEntity.class)
                    .subscribe(new org.reactivestreams.Subscriber<WeeklyDriveReportEntity>() {
                        org.reactivestreams.Subscription subscription;

                        @Override
                        public void onSubscribe(org.reactivestreams.Subscription subscription) {
                            this.subscription = subscription;
                            // Stored so onStop and the next load can cancel this request.
                            reportSubscription = subscription;
                            this.subscription.request(Long.MAX_VALUE);
                        }

                        @Override
                        public void onNext(WeeklyDriveReportEntity weeklyDriveReportEntity) {
                            onReport(weeklyDriveReportEntity);
                        }

                        public void onReport(WeeklyDriveReportEntity weeklyDriveReportEntity) {
                            String message = "onNext - weeklyDriveReportEntity= " + weeklyDriveReportEntity;
                            // Cancels before rendering, so later emissions for the same key are
                            // ignored.
                            subscription.cancel();
                            showWeeklyReport(weeklyDriveReportEntity);
                        }

                        @Override
                        public void onError(Throwable t) {
                            String message = "onError= " + t;
                            // Errors only hide the progress; the previous report stays on screen.
                            onException();
                        }

                        @Override
                        public void onComplete() {
                            // A stream that ends with no report also just hides the progress.
                            onCompleteSilently();
                        }

                        public void onException() {
                            sendRefreshEvent(false);
                        }

                        public void onCompleteSilently() {
                            // complete silently
                            sendRefreshEvent(false);
                        }
                    });
        } else {
            // The name comes from the last tab selection or the member load.
            navigator.setToolbarName(selectedMemberName);
            sendRefreshEvent(true);
            Flowable<DriveReportEntity> reportObservable;
            Identifier reportId;
            // The redesign uses the per-member sub-circle aggregate; otherwise the plain weekly
            // report, each with its matching id type for the filter below.
            if (circleState.isDriveReportRedesign()) {
                reportObservable = driveReportStore.getSubCircleWeeklyAggregateReport(memberId.getCircleId(), memberId.getValue(), weeksAgo);
                reportId = new WeeklyDriveReportEntity.CircleWeeklyAggregateDriveReportId(memberId.getCircleId(), memberId.getValue(), weeksAgo);
            } else {
                reportObservable = driveReportStore.getWeeklyReport(memberId.getValue(), memberId.getCircleId(), weeksAgo);
                reportId = new WeeklyDriveReportEntity.WeeklyDriveReportId(memberId.getValue(), memberId.getCircleId(), weeksAgo);
            }
            // The filter drops any entity whose id differs from the requested member/circle/week
            // id, so a cached report for another week can't be shown.
            reportObservable.subscribeOn(getSubscribeScheduler())
                    .observeOn(getObserveScheduler())
                    .filter(entity -> isWeeklyReportFor(reportId, entity))
                    .cast(WeeklyDriveReportEntity.class)
                    .subscribe(new org.reactivestreams.Subscriber<WeeklyDriveReportEntity>() {
                        org.reactivestreams.Subscription subscription;

                        @Override
                        public void onSubscribe(org.reactivestreams.Subscription subscription) {
                            this.subscription = subscription;
                            reportSubscription = subscription;
                            this.subscription.request(Long.MAX_VALUE);
                        }

                        @Override
                        public void onNext(WeeklyDriveReportEntity weeklyDriveReportEntity) {
                            onReport(weeklyDriveReportEntity);
                        }

                        public void onReport(WeeklyDriveReportEntity weeklyDriveReportEntity) {
                            String message = "onNext - weeklyDriveReportEntity= " + weeklyDriveReportEntity;
                            subscription.cancel();
                            showWeeklyReport(weeklyDriveReportEntity);
                        }


                        @Override
                        public void onError(Throwable t) {
                            String message = "onError= " + t;
                            onException();
                        }

                        @Override
                        public void onComplete() {
                            onCompleteSilently();
                        }

                        public void onException() {
                            sendRefreshEvent(false);
                        }

                        public void onCompleteSilently() {
                            // complete silently
                            sendRefreshEvent(false);
                        }
                    });
        }
    }

    private static boolean isWeeklyReportFor(Identifier reportId, DriveReportEntity entity) throws Exception {
        // Passes only weekly report entities whose id equals the requested id; the instanceof
        // check guards the cast that follows.
        return (entity instanceof WeeklyDriveReportEntity) && entity.getId().equals(reportId);
    }

    private void showWeeklyReport(WeeklyDriveReportEntity weeklyDriveReportEntity) {
        String from, to;
        ArrayList<WeeklyDriveReportEntity.DailyDriveReportEntity> dailyDriveReportEntities = weeklyDriveReportEntity.getDailyDriveReports();
        // The range spans the first to the last day id; with no days both ends stay null.
        if (dailyDriveReportEntities != null && dailyDriveReportEntities.size() != 0) {
            from = dailyDriveReportEntities.get(0).getId().getValue();
            to = dailyDriveReportEntities.get(dailyDriveReportEntities.size() - 1).getId().getValue();
        } else {
            from = null;
            to = null;
        }
        // The stats header is updated before the section check so the date range shows even when
        // the list can't be updated.
        navigator.showDriveStats(from, to, weeksAgo, 0, 3);

        // The list update needs exactly one section; with any other count it logs, hides the
        // progress and stops.
        if (sections.size() != 1) {
            L360Log.logError("FDRInteractor", "Unable to update weekly driver report list, unexpected number of section interactors");
            sendRefreshEvent(false);
            return;
        }

        // if there are no trips, show the empty state and don't show event stats data
        if (weeklyDriveReportEntity.getWeeklyDriveSummary().getTotalTrips() == 0) {
            // Zero trips shows the empty state and a range-only model, and skips the event stats
            // and listeners.
            navigator.showEmptyState();
            sendRefreshEvent(false);
            DriveStatsListInteractor interactor = getSectionInteractor();
            interactor.setDataAvailable(false);
            // Binds a model that carries only the date range and week bounds.
            interactor.bindViewModel(new DriveReportViewModel2(from, to, weeksAgo, 0, 3));
            return;
        }

        // update sub-section view with new items
        DriveStatsListInteractor interactor = getSectionInteractor();
        // The last argument to setModels is true only for the all-members view with lead gen on.
        interactor.setDataAvailable(true);
        interactor.setViewModel(toSummaryViewModel(weeklyDriveReportEntity.getWeeklyDriveSummary(), from, to, weeksAgo));
        interactor.setModels(buildEventStats(weeklyDriveReportEntity.getDailyDriveReports()), circleState.isLeadGen() && ALL_MEMBERS_ID.equals(selectedMemberId));

        // observe selection changed for events and more-info
        long from_seconds = parseDateMillis(from);
        // Despite the names, both values are epoch milliseconds: the end is the start plus one
        // week, 7 × 24 × 3600 × 1000 = 604,800,000.
        long to_seconds = from_seconds + (7 * 24 * 3600 * 1000);
        // Listeners from the previous report are disposed so a tap isn't handled twice or with an
        // old range.
        if (eventTypeDisposable != null && !eventTypeDisposable.isDisposed()) {
            eventTypeDisposable.dispose();
        }
        if (moreInfoDisposable != null && !moreInfoDisposable.isDisposed()) {
            moreInfoDisposable.dispose();
        }
        // listen to event changes
        eventTypeDisposable = interactor.observeEventTypes()
                .subscribe(eventType -> showEventDetails(from_seconds, to_seconds, eventType));
        // Taps on a summary card open its explanation dialog.
        moreInfoDisposable = interactor.observeMoreInfo()
                .subscribe(moreInfoEvent -> onMoreInfoEvent(moreInfoEvent));
        // Items are refreshed only after the view model, models and listeners are all set.
        interactor.notifyItems();
        sendRefreshEvent(false);
    }

    private void showEventDetails(long from_seconds, long to_seconds, WeeklyEventStatsViewModel.EventType eventType) throws Exception {
        // do nothing if "All-Members" is selected
        if (ALL_MEMBERS_ID.equals(selectedMemberId)) {
            return;
        }
        String message = "Show Details for evenType= " + eventType + " from= " + from_seconds + " to= " + to_seconds;

        // Opens the detail for the selected member's chosen event type over the week range of the
        // shown report.
        view3.openDriveEventDetail(circleId, userId, selectedMemberId, toDriveEventType(eventType), from_seconds, to_seconds);
    }

    private void onMoreInfoEvent(DriveStatsListInteractor.MoreInfoEvent moreInfoEvent) throws Exception {
        String message = "Show Details for event= " + moreInfoEvent;
        showMoreInfoDialog(moreInfoEvent);
    }

    public void onWeekChanged(Boolean forward) {
        // Forward steps toward the present, backward into the past, clamped to 0..3: weeksAgo 0
        // forward stays 0, 1 back gives 2, 3 back stays 3.
        weeksAgo = forward ? (weeksAgo - 1 < 0 ? 0 : weeksAgo - 1) :
                (weeksAgo + 1 > 3 ? 3 : weeksAgo + 1);
        weeksAgo = Math.abs(weeksAgo);
        // Logs the new offset, then reloads for the current selection.
        analytics.logEvent("weekly-drive-report-week-viewed", "weeks-ago", weeksAgo);
        loadWeeklyReport(selectedMemberId, weeksAgo);
    }

    public long parseDateMillis(String dateText) {
        // Day ids are parsed as yyyyMMdd in the default time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        long timeMillis = 0;
        try {
            timeMillis = dateFormat.parse(dateText).getTime();
        } catch (ParseException e) {
            // A parse failure is logged and 0 is returned, which makes the event range start at
            // the epoch.
            L360Log.logError("FDRInteractor", "Unable to parse date= " + dateText + " error= " + e.getLocalizedMessage());
        }
        return timeMillis;
    }

    @Override
    public Observable<InteractorEvent> events() {
        // Returns the subject itself, so callers get the current state right away and each later
        // change.
        return eventSubject;
    }

    /**
     * Show more info dialog for summary card stats.
     */
    private void showMoreInfoDialog(DriveStatsListInteractor.MoreInfoEvent event) {
        String title = null;
        String message = null;

        // The upgrade button appears only when driver behavior is off; its action dismisses the
        // dialog and opens the premium gate.
        boolean showUpgrade = !circleState.isDriverBehavior();
        boolean allMembers = ALL_MEMBERS_ID.equals(selectedMemberId);
        // Each case sets a title and a message chosen by whether the whole circle is shown; an
        // event type not listed here leaves both null.
        io.reactivex.functions.Consumer<KokoDialog> leftButtonAction = dialog -> closeDialog(dialog);
        switch (event) {
            case TOTAL_DRIVES:
                title = application.getString(R.string.total_drives);
                message = allMembers ? application.getString(R.string.total_drives_family_report_message) :
                        application.getString(R.string.total_drives_individual_report_message);
                break;
            case TOTAL_DISTANCE:
                // The distance title follows the unit setting: kilometers for metric, miles
                // otherwise.
                title = UnitConverter.getUnit(application) ==
                        UnitOfMeasure.METRIC?
                        application.getString(R.string.total_km) :
                        application.getString(R.string.total_miles);
                message = allMembers ? application.getString(R.string.total_distance_family_report_message) :
                        application.getString(R.string.total_distance_individual_report_message);
                break;
            case TOP_SPEED:
                title = application.getString(R.string.top_speed);
                message = allMembers ? application.getString(R.string.top_speed_family_report_message) :
                        application.getString(R.string.top_speed_individual_report_message);
                break;
            case DISTRACTED:
                title = application.getString(R.string.phone_usage);
                message = allMembers ? application.getString(R.string.phone_usage_family_report_message) :
                        application.getString(R.string.phone_usage_individual_report_message);
                break;
            case SPEEDING:
                title = application.getString(R.string.high_speed);
                message = allMembers ? application.getString(R.string.high_speed_family_report_message) :
                        application.getString(R.string.high_speed_individual_report_message);
                break;
            case HARD_BRAKING:
                title = application.getString(R.string.hard_braking);
                message = allMembers ? application.getString(R.string.hard_braking_family_report_message) :
                        application.getString(R.string.hard_braking_individual_report_message);
                break;
            case RAPID_ACCELERATION:
                title = application.getString(R.string.rapid_accel);
                message = allMembers ? application.getString(R.string.rapid_accel_family_report_message) :
                        application.getString(R.string.rapid_accel_individual_report_message);
                break;
        }
        // The positive button just dismisses; with no upgrade both the second action and its label
        // are null.
        navigator.showConfirmationDialog(BaseDialogView::dismissDialog,
                showUpgrade ? leftButtonAction : null,
                title,
                message,
                application.getString(R.string.got_it),
                showUpgrade ? application.getString(R.string.upgrade_to_see_individual_reports) : null);
    }

    private void closeDialog(KokoDialog dialog) throws Exception {
        // Dismisses first so the premium gate isn't covered by the dialog.
        dialog.dismissDialog();
        view3.showWeeklyPremiumGate();
    }

    private DriveStatsListInteractor getSectionInteractor() {
        // The screen is built around a single section; any other count is a setup error and
        // throws.
        if (sections.size() != 1) {
            throw new IllegalStateException("FDRInteractor sectionInteractors size is not 1");
        }
        // peek reads the head without removing it, so the queue keeps its one entry.
        return sections.peek();
    }

    private DriveEventType toDriveEventType(WeeklyEventStatsViewModel.EventType eventType) {
        // DISTRACTED is the default, so DISTRACTED and any type not listed below both map to it.
        DriveEventType newType = DriveEventType.DISTRACTED;
        switch (eventType) {
            case SPEEDING: {
                newType = DriveEventType.SPEEDING;
                break;
            }
            case HARD_BRAKING: {
                newType = DriveEventType.HARD_BRAKING;
                break;
            }
            case RAPID_ACCELERATION: {
                newType = DriveEventType.RAPID_ACCELERATION;
                break;
            }
        }
        return newType;
    }

    private void sendRefreshEvent(boolean show) {
        Bundle bundle = FullscreenProgressArgs.createFullscreenProgressArgs(show, tag);
        // Emits the fullscreen progress bundle on the app event bus under a fixed event number.
        messenger.emit(18, bundle);
    }

    /**
     * Copies the weekly summary counters into the view model along with the date range, the week
     * offset and the 0 and 3 week bounds.
     */
    private DriveReportViewModel2 toSummaryViewModel(WeeklyDriveReportEntity.SummaryEntity summary, String from, String to, int weeksAgo) {
        // map summary Entity to ViewModel
        return new DriveReportViewModel2(
                summary.getTotalTrips(),
                summary.getTotalDistanceMeters(),
                summary.getTopSpeedMetersPerSecond(),
                summary.getDistractedCount(),
                summary.getSpeedingCount(),
                summary.getHardBrakingCount(),
                summary.getRapidAccelerationCount(),
                from, to, weeksAgo, 0, 3);
    }

    private WeeklyEventStatsViewModel[] buildEventStats(ArrayList<WeeklyDriveReportEntity.DailyDriveReportEntity> dailyDriveReportEntities) {
        // No days means no event stats; null is passed on to setModels.
        if (dailyDriveReportEntities == null || dailyDriveReportEntities.size() == 0) {
            return null;
        }
        SortedMap<Integer, Integer> distractedInfo = new TreeMap<>();
        SortedMap<Integer, Integer> speedingInfo = new TreeMap<>();
        SortedMap<Integer, Integer> hardBrakingInfo = new TreeMap<>();
        SortedMap<Integer, Integer> rapidAccelInfo = new TreeMap<>();
        int index = 0;
        for (WeeklyDriveReportEntity.DailyDriveReportEntity entity : dailyDriveReportEntities) {
            // Keys are day indexes in report order; a day with invalid data gets -1 in all four
            // series instead of a count.
            distractedInfo.put(index, entity.isDataValid() ? entity.getDistractedCount() : -1);
            speedingInfo.put(index, entity.isDataValid() ? entity.getSpeedingCount() : -1);
            hardBrakingInfo.put(index, entity.isDataValid() ? entity.getHardBrakingCount() : -1);
            rapidAccelInfo.put(index, entity.isDataValid() ? entity.getRapidAccelerationCount() : -1);
            index++;
        }

        // Only a single member's stats get the extra mapping; the aggregate view turns it off.
        boolean processMapping = !ALL_MEMBERS_ID.equals(selectedMemberId);
        return new WeeklyEventStatsViewModel[]{
                new WeeklyEventStatsViewModel(WeeklyEventStatsViewModel.EventType.DISTRACTED, distractedInfo, processMapping),
                new WeeklyEventStatsViewModel(WeeklyEventStatsViewModel.EventType.SPEEDING, speedingInfo, processMapping),
                new WeeklyEventStatsViewModel(WeeklyEventStatsViewModel.EventType.HARD_BRAKING, hardBrakingInfo, processMapping),
                new WeeklyEventStatsViewModel(WeeklyEventStatsViewModel.EventType.RAPID_ACCELERATION, rapidAccelInfo, processMapping),
        };
    }

    /**
     * Turns the member list into avatar infos for the "all" tab, dropping the sentinel while
     * keeping each member's original list index.
     */
    private static class ListAvatarMapper extends BaseMapper<List<MemberEntity>, List<AvatarBitmapInfo>> {

        private final IndexedMemberAvatarMapper avatarMapper;
        private final MemberEntity allMembersEntity;

        public ListAvatarMapper(MemberEntity allMembersEntity) {
            this.avatarMapper = new IndexedMemberAvatarMapper();
            this.allMembersEntity = allMembersEntity;
        }

        @Override
        public List<AvatarBitmapInfo> map(List<MemberEntity> memberModels) {
            Preconditions.checkNotNull(memberModels);

            if (memberModels == null) {
                return Collections.emptyList();
            }

            List<AvatarBitmapInfo> bitmapInfos = new ArrayList<>();

            // Index i counts the sentinel too, so with it at index 0 the first real member gets
            // color index 1.
            int count = memberModels.size();
            for (int i = 0; i < count; i++) {
                MemberEntity memberModel = memberModels.get(i);
                // Equality against the stored sentinel is what leaves it out.
                if (!allMembersEntity.equals(memberModel)) {
                    IndexedMember indexedMember = new IndexedMember(memberModel, i);
                    bitmapInfos.add(avatarMapper.map(indexedMember));
                }
            }
            return bitmapInfos;
        }
    }

    /**
     * Pairs a member with its list index so the color can follow list position.
     */
    private static class IndexedMember {
        private MemberEntity member;
        private int index;

        public IndexedMember(@NonNull MemberEntity member, int index) {
            // Rejects a null member up front with an explicit message.
            if (member == null) {
                throw new NullPointerException("memberEntity");
            }
            this.member = member;
            this.index = index;
        }
    }

    /**
     * Builds the avatar info used for the stacked "all" avatar, coloring by list index instead of
     * member position.
     */
    private static class IndexedMemberAvatarMapper extends BaseMapper<IndexedMember, AvatarBitmapInfo> {

        @Override
        public AvatarBitmapInfo map(IndexedMember indexedMember) {
            MemberEntity member = indexedMember.member;
            // Uses the four-argument form, with status active or stale taken from the member's
            // active flag.
            return new AvatarBitmapInfo(member.getAvatar(),
                    member.getFirstName(),
                    AvatarColors.getColor(indexedMember.index),
                    member.isActive() ? AvatarBitmapInfo.AvatarStatus.ACTIVE : AvatarBitmapInfo.AvatarStatus.STALE);
        }
    }
}
