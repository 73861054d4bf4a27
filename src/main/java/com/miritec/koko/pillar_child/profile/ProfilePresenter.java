/*
 * Links the member profile view to a PillarChildProfilePresenter navigator and to services and
 * streams supplied at construction. The constructor only stores ten collaborators, and the
 * navigator arrives later through setNavigator. It must be set before any lifecycle callback or
 * the public onStart and onStop, since these call it unchecked. On attach, the view receives three
 * subjects and then the navigator starts. On detach, the navigator stops after the base class
 * detaches. The remaining methods either return the stored collaborators or forward one call to
 * getView().
 */
package com.miritec.koko.pillar_child.profile;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.miritec.android.core.network.KokoV4NetworkApi;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.history.IntHolder;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.kokocore.profile_cell.MapperToMemberViewModel;
import com.miritec.kokocore.profile_cell.PlaceViewModel;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.ReverseGeocodeRepository;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Presenter of the member profile screen. It runs its navigator (the profile interactor) with the
 * view's lifecycle and passes the navigator's calls on to the attached view; every view call is
 * skipped while no view is attached.
 */
public class ProfilePresenter<V extends ProfileView2> extends LifecyclePresenter<V> {

    /**
     * Stored only for getRecyclerViewSubject and getPremiumSubject below; nothing in this class
     * emits to these two subjects.
     */
    private final Subject<RecyclerView> recyclerViewSubject;
    private final PublishSubject<PremiumCheckout> premiumSubject;
    /**
     * Handed to the view on every onAttach, so a reattached view receives the same three subject
     * instances as the one before it.
     */
    private final PublishSubject<ProfileRecord> profileRecordSubject;
    private final PublishSubject<PlaceViewModel> profileCellSubject;
    private final PublishSubject<IntHolder> historySubject;
    private final String profileId;
    private final KokoV4NetworkApi networkApi;
    private final AnalyticsTracker utils;
    private final ReverseGeocodeRepository modelStore;
    private final EventBus core360Api;

    /**
     * Null until setNavigator runs. onCreate, onAttach, onDetach, onStart and onStop dereference
     * it without a check and would throw NullPointerException. Only getActiveMemberId tolerates
     * null.
     */
    private PillarChildProfilePresenter navigator;

    public ProfilePresenter(Subject<RecyclerView> recyclerViewSubject,
                            PublishSubject<PremiumCheckout> premiumSubject,
                            PublishSubject<ProfileRecord> profileRecordSubject,
                            PublishSubject<PlaceViewModel> profileCellSubject,
                            PublishSubject<IntHolder> historySubject,
                            String profileId,
                            KokoV4NetworkApi networkApi,
                            AnalyticsTracker utils,
                            ReverseGeocodeRepository modelStore,
                            EventBus core360Api) {
        this.recyclerViewSubject = recyclerViewSubject;
        this.premiumSubject = premiumSubject;
        this.profileRecordSubject = profileRecordSubject;
        this.profileCellSubject = profileCellSubject;
        this.historySubject = historySubject;
        this.profileId = profileId;
        this.networkApi = networkApi;
        this.utils = utils;
        this.modelStore = modelStore;
        this.core360Api = core360Api;
    }

    /**
     * Replaces any earlier navigator; no call is made on it here.
     */
    public void setNavigator(PillarChildProfilePresenter navigator) {
        this.navigator = navigator;
    }

    @Override
    protected void onCreate(V view) {
        navigator.onCreate();
    }

    /**
     * Hands the click subjects to the view, then starts the navigator.
     */
    @Override
    protected void onAttach(V view) {
        super.onAttach(view);
        // The subjects are placed in the view before navigator.onStart(), so they are already
        // there when the navigator starts.
        view.setProfileCardSelectionSubject(profileRecordSubject);
        view.setNamePlacePublishSubject(profileCellSubject);
        view.setProfileCardActionSubject(historySubject);
        navigator.onStart();
    }

    @Override
    protected void onDetach(V view) {
        // Pairs with onAttach: the navigator is stopped on every detach and started again on the
        // next attach.
        super.onDetach(view);
        navigator.onStop();
    }

    /**
     * Refresh from the toolbar: asks the navigator to locate the member again; the view stops its
     * spinner on onRefreshFinished.
     */
    public void onStart() {
        // Not a lifecycle callback. This public onStart only calls refreshMember, while the
        // navigator's own onStart is reached through onAttach.
        navigator.refreshMember();
    }

    /**
     * Message from the toolbar.
     */
    public void onStop() {
        // Likewise not lifecycle. The navigator's onStop is called from onDetach; this method only
        // asks it for the messaging-not-supported message.
        navigator.showMessagingNotSupported();
    }

    public String getProfileId() {
        return profileId;
    }

    public KokoV4NetworkApi getNetworkApi() {
        return networkApi;
    }

    public AnalyticsTracker getUtils() {
        return utils;
    }

    public ReverseGeocodeRepository getModelStore() {
        return modelStore;
    }

    public EventBus getCore360Api() {
        return core360Api;
    }

    public Subject<RecyclerView> getRecyclerViewSubject() {
        return recyclerViewSubject;
    }

    public PublishSubject<PremiumCheckout> getPremiumSubject() {
        return premiumSubject;
    }

    /**
     * The active member's id in CompoundCircleId.toString() form, as the view compares it.
     */
    public String getActiveMemberId() {
        // Unlike every other navigator call here, this one handles an unset navigator and returns
        // null.
        return navigator != null ? navigator.getActiveMemberIdString() : null;
    }

    public void showToast(int resId, boolean room) {
        showToastResource(resId, room);
    }

    public void showPlaceName(String placeName, int position) {
        // This forwarder and those below drop the call silently while detached. Nothing is queued
        // for a later attach.
        if (getView() != null) getView().setAddress(placeName, position);
    }

    public void setProfileStream(Observable<DirectionsCellViewModel> profileStream) {
        if (getView() != null) getView().setDirectionsCellViewModelObservable(profileStream);
    }

    public void updateCell(int position) {
        if (getView() != null) getView().notifyCellChanged(position);
    }

    public void setPlaceName(String placeName) {
        if (getView() != null) getView().setToolbarTitle(placeName);
    }

    public void setTabBarToggles(Observable<Boolean> tabBarToggles) {
        if (getView() != null) getView().setIsVisibleObservable(tabBarToggles);
    }

    public void setSelectedMemberStream(Flowable<MemberEntity> selectedMemberStream) {
        if (getView() != null) {
            // The view takes member entities as an Observable, so this stream is converted. The
            // other two stay Flowables.
            getView().setMemberEntityObservable(selectedMemberStream.toObservable());
            // The context is read once, at this call, and captured by both lambdas. Later
            // emissions keep using the view context from when the stream was set.
            final Context context = getView().getViewContext();
            // The active user id is looked up again for every member emitted, not once per call.
            getView().setMemberViewModelObservable(selectedMemberStream.map(member -> MapperToMemberViewModel
                    .mapMember(member, context, SettingsProvider.getActiveUserId(context), true, false)));
            // Each of the three streams derived here subscribes to selectedMemberStream on its own
            // when the view subscribes to it.
            getView().setToolBarMemberViewModel(selectedMemberStream.map(member -> new MemberProfileInfo(member, context)));
        }
    }

    public void setSelectedMemberId(CompoundCircleId selectedMemberId) {
        if (getView() != null) getView().setMember(selectedMemberId);
    }

    /**
     * Null while no view is attached.
     */
    public Observable<Boolean> getEndOfHistoryEvents() {
        // The returned stream belongs to the view attached at call time, so callers need a fresh
        // call after a reattach.
        return getView() != null ? getView().getLearnMoreObservable() : null;
    }

    /**
     * Null while no view is attached. 0 is a retry on the own Wi-Fi banner, 1 on another member's.
     */
    public Observable<Integer> getWifiReminderActions() {
        // Like getEndOfHistoryEvents, the stream is tied to the view attached at call time.
        return getView() != null ? getView().getActionBarSelectionObservable() : null;
    }

    public void onMemberDeselected() {
        if (getView() != null) getView().dismiss();
    }

    public void onHistoryActionSelected() {
        if (getView() != null) getView().showLowBatteryDialog();
    }

    public void refreshHistory(String circleId) {
        if (getView() != null) getView().restartHistory(circleId);
    }

    public void onRefreshFinished(boolean success) {
        if (getView() != null) getView().finishRefresh(success);
    }

    public void showDriveReportsDialog(Consumer<KokoDialog> onPrimaryClick, Consumer<KokoDialog> onSecondaryClick, int trialDays) {
        if (getView() != null) getView().showDriveReportUpsell(onPrimaryClick, onSecondaryClick, trialDays);
    }

    public void showMemberWifiOffAlert() {
        if (getView() != null) getView().showWifiOffOtherUserBanner();
    }

    public void showWifiOffAlert() {
        if (getView() != null) getView().showWifiOffSelfUserBanner();
    }

    public void hideWifiOffAlert() {
        if (getView() != null) getView().hideBanner();
    }

    /**
     * 0 while no view is attached.
     */
    public float getPillarHeight() {
        return getView() != null ? getView().getProfileCellHeight() : 0f;
    }
}
