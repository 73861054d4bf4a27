/*
 * Presenter for the home pillar list that coordinates screens through the event bus and the
 * section router. onStart publishes a default member selection and a tab bar toggle, then
 * subscribes to tab changes, plus-screen toggles, member selections, the first scroll height
 * update and place list changes. onStop unsubscribes from the bus and reports INACTIVE. A tapped
 * list entry becomes a member-selected bus event, which handleMemberIssue turns into a profile
 * push and, depending on the member's issue type, a permission, location or battery dialog.
 * createWorkflow resolves a circle and member into a profile workflow.
 */
package com.miritec.koko.pillar_home;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.base_list.BaseListPresenter;
import com.miritec.koko.base_list.BaseListView2;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.map.BaseMapPresenter;
import com.miritec.koko.map.data.MapDataSource;
import com.miritec.koko.pillar_home.workflow.PillarHomeWorkflow;
import com.miritec.koko.pillar_home.profile_list_section.AddMemberListCell;
import com.miritec.koko.pillar_home.profile_list_section.ProfileListEntry;
import com.miritec.koko.pillar_home.profile_list_section.ProfileListPresenter;
import com.miritec.koko.pillar_child.profile.ProfileController;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.koko.utilities.DefaultToggleState;
import com.miritec.koko.utilities.MemberStatusHelper;
import com.miritec.koko.utilities.ToggleState;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.workflow.InteractorEvent;
import com.miritec.kokocore.workflow.Workflow;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.localstore.MemberIssues;
import com.miritec.model_store.base.localstore.PlaceEntity;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.CircleRepository;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.model_store.repository.PlaceRepository;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

public class PillarHomePresenter extends BaseListPresenter<PillarHomeSection, ViewHolderModel, ListItemWrapper, BaseListInteractor<ViewHolderModel, ListItemWrapper>> implements PillarHomeWorkflow {
    private static final String TAG = "e";
    private final AnalyticsTracker analytics;
    /**
     * Id of the member whose profile is shown; handleMemberIssue ignores a selection with this
     * same id, and onStop clears it so that member can be handled again.
     */
    CompoundCircleId currentCircleId;
    private final CircleRepository circleStore;
    private final EventBus eventBus;
    private Context mContext;
    private final String mLoggedInMemberId;
    private final MemberRepository memberStore;
    private final PillarHomeScroller pillarHomeScroller;
    private final Flowable<List<PlaceEntity>> places;
    private final PillarHomeSection router;
    private final ModelStoreManager sectionHandler;
    /**
     * Login phone of the member whose dialog was last shown; written just before each dialog that
     * takes a phone.
     */
    private String selectedPhone;
    /**
     * Gates member handling: tab events set enabled, plus-screen events set paused, and
     * handleMemberIssue acts only while isActive holds.
     */
    private ToggleState toggleState;
    /**
     * Starts empty, so the first places emission is compared against an empty list.
     */
    private List<PlaceEntity> placeList = new ArrayList();
    /**
     * Starts as INACTIVE, and being a BehaviorSubject it hands each new events() subscriber the
     * latest state right away.
     */
    private io.reactivex.subjects.BehaviorSubject<InteractorEvent> interactorEventSubject = io.reactivex.subjects.BehaviorSubject.createDefault(InteractorEvent.INACTIVE);

    PillarHomePresenter(Scheduler subscribeScheduler, Scheduler observeScheduler, AnalyticsTracker analyticsTracker, PillarHomeSection router, PillarHomeScroller scroller, EventBus eventBus, MemberRepository memberRepository, Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> sections, String loggedInMemberId, ModelStoreManager modelStoreManager, PlaceRepository placesStore, CircleRepository circleStore, Context context) {
        super(subscribeScheduler, observeScheduler, sections, scroller);
        this.analytics = analyticsTracker;
        this.router = router;
        this.pillarHomeScroller = scroller;
        this.memberStore = memberRepository;
        this.eventBus = eventBus;
        this.mLoggedInMemberId = loggedInMemberId;
        this.sectionHandler = modelStoreManager;
        // Only the stream is taken here; it is subscribed in onStart.
        this.places = placesStore.getAllPlaces();
        this.circleStore = circleStore;
        this.mContext = context;
        this.toggleState = new DefaultToggleState();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The default member is emitted on event 3 before this presenter subscribes to event 3
        // below, and handleMemberIssue ignores DEFAULT_MEMBER in any case.
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_MEMBER_SELECTED", BaseMapPresenter.DEFAULT_MEMBER);
        this.eventBus.emit(3, bundle);
        // Tab index 0 enables the toggle state and any other index disables it.
        addDisposable(this.eventBus.observe(4).subscribe(event -> onTabIndexSelected(event)));
        // Only the first tab event seen while the toggle is enabled re-shows the tab bar;
        // firstElement then ends this subscription.
        addDisposable(this.eventBus.observe(4).filter(event -> isTabBarVisible(event)).firstElement().subscribe(event -> showTabBar(event)));
        addDisposable(this.eventBus.observe(31).subscribe(event -> onPlusScreenToggled(event)));
        Bundle toggleBundle = new Bundle();
        // The tab bar is requested visible on every start.
        toggleBundle.putBoolean("KEY_TAB_BAR_TOGGLE", true);
        this.eventBus.emit(2, toggleBundle);
        addDisposable(this.eventBus.observe(3).subscribe(event -> onMemberSelectedFromBundle(event)));
        // The update stream can be null, so it is subscribed only when present, and only its first
        // item is used.
        if (getUpdateObservable() != null) {
            // The emitted value ignores update and is always 1.5 times the current cell height.
            addDisposable(getUpdateObservable().firstElement().subscribe(update -> onScrollHeightChanged(update)));
        }
        // A changed place list leads to a model store refresh rather than a direct list update.
        addDisposable(this.places.filter(list -> showItems(list)).subscribe(list -> notifyItemsChanged(list)));
        // Runs last, after every subscription above is in place.
        this.router.getPillarSection().getRouter().refreshPresenter();
    }

    private void onTabIndexSelected(Bundle bundle) throws Exception {
        // A missing key reads as 0, which counts as the first tab and enables the toggle.
        this.toggleState.setEnabled(bundle.getInt("KEY_TAB_INDEX_SELECTED") == 0);
    }

    private boolean isTabBarVisible(Bundle bundle) throws Exception {
        // The bundle is not consulted; only the current toggle state decides.
        return this.toggleState.isEnabled();
    }

    private void showTabBar(Bundle bundle) throws Exception {
        Bundle toggleBundle = new Bundle();
        toggleBundle.putBoolean("KEY_TAB_BAR_TOGGLE", true);
        this.eventBus.emit(2, toggleBundle);
    }

    private void onPlusScreenToggled(Bundle bundle) throws Exception {
        // A missing key reads as false, so such an event unpauses the toggle.
        this.toggleState.setPaused(bundle.getBoolean("KEY_PLUS_SCREEN_OPEN", false));
    }

    private void onMemberSelectedFromBundle(Bundle bundle) throws Exception {
        // A missing member reads as null, which handleMemberIssue ignores.
        MemberEntity memberEntity = (MemberEntity) bundle.getParcelable("KEY_MEMBER_SELECTED");
        handleMemberIssue(memberEntity, bundle.getBoolean("DISABLE_PROFILE_PUSH", false));
    }

    private void onScrollHeightChanged(Integer update) throws Exception {
        Bundle bundle = new Bundle();
        // Without a view the cell height is 0, so 0 is sent; a 100 px cell sends 150.
        bundle.putFloat("KEY_PILLAR_SCROLL_HEIGHT", this.pillarHomeScroller.getProfileCellHeight() * 1.5f);
        this.eventBus.emit(5, bundle);
    }

    // Lets a place list through only when it differs from the last one seen.
    private boolean showItems(List list) throws Exception {
        return PlaceRepository.isPlaceListChanged(this.placeList, list);
    }

    private void notifyItemsChanged(List list) throws Exception {
        // The stored list is replaced before the refresh so the next emission is compared with
        // this one.
        this.placeList = list;
        this.sectionHandler.requestRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.eventBus.unsubscribe(this);
        // Clearing the shown id lets the same member be handled again after the next start, and
        // INACTIVE reaches current and later events() subscribers.
        this.currentCircleId = null;
        this.interactorEventSubject.onNext(InteractorEvent.INACTIVE);
    }

    @Override
    public Observable<InteractorEvent> events() {
        // Subscribers get ACTIVE or INACTIVE immediately, then each later change.
        return this.interactorEventSubject;
    }

    void onMemberSelected(final CompoundCircleId compoundCircleId, MemberEntity memberEntity) {
        // An id whose string starts with AddMemberListCell's canonical class name is the
        // add-member cell and opens the circle code invite instead of a profile.
        if (compoundCircleId.toString().startsWith(AddMemberListCell.class.getCanonicalName())) {
            // The invite needs the view's context, so without an attached view only an error is
            // logged.
            if (this.pillarHomeScroller.getView() != null) {
                this.router.showCircleCodeInvite(((BaseListView2) this.pillarHomeScroller.getView()).getViewContext());
                return;
            } else {
                L360Log.logError(TAG, "View context is null, can't push circle code invite screen");
                return;
            }
        }
        if (memberEntity != null) {
            onMemberTapped(memberEntity);
        } else {
            // A null member is looked up by id on the presenter's schedulers, and only the first
            // emission is used, so later updates to that member do not repeat the tap.
            addDisposable(this.memberStore.getMember(compoundCircleId, false).firstElement().subscribeOn(getSubscribeScheduler()).observeOn(getObserveScheduler()).subscribe(member -> onMemberTapped(member)));
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    void handleMemberIssue(MemberEntity memberEntity, boolean disableProfilePush) {
        // Handles a selection only if it is non-null, the toggle state is active, it is not the
        // default member and its id differs from currentCircleId; selecting the member already
        // shown does nothing until onStop clears that id.
        if (memberEntity != null && this.toggleState.isActive() && !Objects.equals(memberEntity, BaseMapPresenter.DEFAULT_MEMBER) && !Objects.requireNonNull(memberEntity).getId().equals(this.currentCircleId)) {
            // disableProfilePush is the DISABLE_PROFILE_PUSH flag. When it is set, the caller
            // pushes the profile and sets currentCircleId itself.
            if (!disableProfilePush) {
                this.router.createChildProfile(memberEntity.getId(), memberEntity.getFirstName());
                this.currentCircleId = memberEntity.getId();
            }
            // Issues of the logged-in member open settings or permission requests on this device,
            // while other members get a dialog built from their login phone and first name.
            MemberIssues.Type type = memberEntity.getIssues().getType();
            switch (type) {
                case LOCATION_PERMISSIONS:
                    if (memberEntity.getId().getValue().equals(this.mLoggedInMemberId)) {
                        this.router.showLocationPermissionRequest();
                    } else {
                        this.selectedPhone = memberEntity.getLoginPhone();
                        this.router.showLocationPermissionOffDialog(this.selectedPhone, memberEntity.getFirstName());
                    }
                    break;
                // This case always shows the member dialog, even when the member is the logged-in
                // one.
                case LOCATION_PERMISSIONS_WHILE_IN_USE:
                    this.selectedPhone = memberEntity.getLoginPhone();
                    this.router.showLocationPermissionDialog(this.selectedPhone, memberEntity.getFirstName());
                    break;
                case POWER_SAVE_MODE:
                    if (memberEntity.getId().getValue().equals(this.mLoggedInMemberId)) {
                        this.router.showBatterySaverSettingsDialog();
                    } else {
                        this.selectedPhone = memberEntity.getLoginPhone();
                        this.router.showBatterySaverDialog(this.selectedPhone, memberEntity.getFirstName());
                    }
                    break;
                case LOCATION_SERVICES_OFF:
                    if (memberEntity.getId().getValue().equals(this.mLoggedInMemberId)) {
                        this.router.showLocationSettingsDialog();
                    } else {
                        this.selectedPhone = memberEntity.getLoginPhone();
                        this.router.showLocationOffReminderDialog(this.selectedPhone, memberEntity.getFirstName());
                    }
                    break;
                // With no listed issue, only the logged-in member can get the battery optimization
                // popup, and only when AndroidUtils says the request should be made.
                default:
                    if (AndroidUtils.shouldRequestIgnoreBatteryOptimizations(this.mContext) && memberEntity.getId().getValue().equals(this.mLoggedInMemberId)) {
                        this.router.showAppOptimizationPopup();
                    }
                    break;
            }
            // Logged for every handled selection, including those whose profile push was disabled.
            this.analytics.logEvent("member-selected", memberEntity.getId().toString());
        }
    }

    private void onMemberTapped(MemberEntity memberEntity) {
        // Tapping does not open the profile directly: after reporting status and logging, it emits
        // event 3, and the event-3 subscription made in onStart calls handleMemberIssue.
        MemberStatusHelper.reportMemberStatus(memberEntity, this.mLoggedInMemberId, this.analytics);
        this.analytics.logEvent("member-pillar-tap");
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_MEMBER_SELECTED", memberEntity);
        this.eventBus.emit(3, bundle);
    }

    @Override
    protected void onSubscribed() {
        // Each ProfileListPresenter among the sections has its entry stream routed to
        // onMemberSelected; other interactors are skipped.
        for (BaseListInteractor baseListInteractor : this.sections) {
            if (baseListInteractor instanceof ProfileListPresenter) {
                addDisposable(((ProfileListPresenter) baseListInteractor).getSections().subscribe(entry -> onProfileEntrySelected(entry)));
            }
        }
        // ACTIVE is sent only after the entry subscriptions are added.
        this.interactorEventSubject.onNext(InteractorEvent.ACTIVE);
    }

    private void onProfileEntrySelected(ProfileListEntry profileListEntry) throws Exception {
        onMemberSelected(profileListEntry.getCircleId(), profileListEntry.getMember());
    }

    @Override
    public Workflow<Workflow.NoValue, MapDataSource> createWorkflow(final CompoundCircleId compoundCircleId) {
        // Circle lists without the requested circle are dropped, the member's first emission
        // becomes the profile workflow item, and firstOrError makes the workflow fail if the
        // stream ends before any member arrives.
        return Workflow.of(this.circleStore.getAllCircles().filter(list -> isCircleActive(compoundCircleId, list)).flatMap(list -> loadMembers(compoundCircleId, list)).firstOrError().map(memberEntity -> createMemberProfileWorkflow(compoundCircleId, memberEntity)));
    }

    // Switches to the first circle when the requested one is not among the user's circles.
    private boolean isCircleActive(CompoundCircleId compoundCircleId, List<CircleEntity> circleEntities) throws Exception {
        for (CircleEntity circleEntity : circleEntities) {
            if (circleEntity.getId().getValue().equals(compoundCircleId.getCircleId())) {
                return true;
            }
        }
        Bundle bundle = new Bundle();
        // With an empty circle list, get(0) throws IndexOutOfBoundsException, which reaches the
        // workflow as an error.
        bundle.putString("KEY_ACTIVE_CIRCLE_ID", circleEntities.get(0).getId().getValue());
        // Event 1 carries the first circle's id; returning false drops this list so the workflow
        // waits for a later list that contains the requested circle.
        this.eventBus.emit(1, bundle);
        return false;
    }

    private org.reactivestreams.Publisher<MemberEntity> loadMembers(CompoundCircleId compoundCircleId, List<CircleEntity> circleEntities) throws Exception {
        // The circle list is not used; the member is looked up by the compound id alone.
        return this.memberStore.getMember(compoundCircleId, false);
    }

    private Workflow.Item createMemberProfileWorkflow(CompoundCircleId compoundCircleId, MemberEntity memberEntity) throws Exception {
        MemberStatusHelper.reportMemberStatus(memberEntity, this.mLoggedInMemberId, this.analytics);
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_MEMBER_SELECTED", memberEntity);
        // This method pushes the profile itself below, so the flag stops handleMemberIssue from
        // pushing a second one.
        bundle.putBoolean("DISABLE_PROFILE_PUSH", true);
        this.eventBus.emit(3, bundle);
        this.currentCircleId = memberEntity.getId();
        // Assumes createChildProfile returns a ControllerScreen wrapping a ProfileController; that
        // controller's interactor becomes the workflow item.
        return Workflow.Item.of(((ProfileController) ((ControllerScreen) this.router.createChildProfile(compoundCircleId, memberEntity.getFirstName())).getController()).getInteractor());
    }
}
