/*
 * Drives a list of circle members with their per-member status, shown under a crash detection
 * header. onStart takes the first circle from the stream; for a TIER_2 circle it remembers the
 * members and requests the watch list. When the watch list arrives, onWatchListLoaded builds one
 * cell per member, replaces the items and pushes a ListUpdate through statusSubject, which
 * observeDeselected exposes. Header clicks are forwarded to the crash detection presenter reached
 * through the router, so setRouter must run before any click. Loading show and hide events go out
 * on the EventBus.
 */
package com.miritec.koko.safety.crash_detection.users_status_list;

import android.os.Bundle;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.safety.crash_detection.CrashDetectionHeader;
import com.miritec.koko.safety.crash_detection.CrashDetectionListPresenter;
import com.miritec.koko.safety.crash_detection.users_status_list.data.UserStatusData;
import com.miritec.koko.utilities.DriveAnalysisManager;
import com.miritec.koko.utilities.DriverBehaviorRepository;
import com.miritec.kokocore.mvp.BaseMapper;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleFeatures;
import com.miritec.model_store.base.localstore.DriverBehaviorResponse;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class UsersStatusListPresenter extends BaseListInteractor<ViewHolderModel<UsersStatusListCell>, ListItemWrapper<CrashDetectionHeader>> {
    private final DriverBehaviorRepository driverBehaviorManager;
    private EventBus tracker;
    /**
     * Emits each rebuilt list. A PublishSubject delivers only to current subscribers, so an update
     * sent before anyone subscribes is lost.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel<UsersStatusListCell>, ListItemWrapper<CrashDetectionHeader>>> statusSubject
            = PublishSubject.create();
    private String selfMemberId;
    private DriveAnalysisManager driveAnalysisManager;

    private static final String TAG = "d";
    private final String logTag = UsersStatusListPresenter.class.getSimpleName();
    /**
     * The list returned by getItems. It is cleared and refilled in place rather than replaced, so
     * anyone holding the reference sees the new cells.
     */
    private final List<ViewHolderModel<UsersStatusListCell>> cells = new ArrayList<>();
    private ListItemWrapper<CrashDetectionHeader> header;
    private final Observable<CircleEntity> circleStream;
    private UsersStatusListRouter router;
    private Observable<Object> headerClicks;
    /**
     * Members of the last TIER_2 circle, captured before the watch list request so
     * onWatchListLoaded can pair each member with a status; null until then.
     */
    private List<MemberEntity> members;
    private Observable<String> userIdStream;

    protected UsersStatusListPresenter(Scheduler subscribeScheduler, Scheduler observeScheduler,
                                       DriverBehaviorRepository driverBehaviorManager, Observable<CircleEntity> circleStream,
                                       EventBus tracker, String selfMemberId, DriveAnalysisManager driveAnalysisManager) {
        super(subscribeScheduler, observeScheduler);

        this.driverBehaviorManager = driverBehaviorManager;

        // The header's subject is kept as headerClicks so onStart can subscribe to it.
        CrashDetectionHeader headerCell = new CrashDetectionHeader(CrashDetectionHeader.CrashDetectionHeaderType.STATUS);
        header = new ListItemWrapper<>(headerCell);
        headerClicks = headerCell.getSubject();
        this.circleStream = circleStream;
        this.tracker = tracker;
        this.selfMemberId = selfMemberId;
        this.driveAnalysisManager = driveAnalysisManager;
    }

    public Observable<String> getUserIdStream() {
        return this.userIdStream;
    }

    public void setRouter(UsersStatusListRouter router) {
        this.router = router;
    }

    /**
     * Packs the member's id, mapped avatar info, names and the chosen status into the value one
     * cell shows.
     */
    private UserStatusData createUserStatusData(MemberEntity member, UserStatusData.Type status) {
        return new UserStatusData(
                member.getId().getValue(),
                new AvatarInfoMapper().map(member),
                member.getFirstName(),
                member.getLastName(),
                status
        );
    }

    @Override
    public void onStart() {
        // firstElement takes only the first circle emitted, so later circle changes do not rebuild
        // the list during this start.
        addDisposable(circleStream
                .firstElement()
                .subscribe(this::onCircleChanged)
        );

        addDisposable(headerClicks.subscribe(this::onHeaderClicked));
    }

    /**
     * A circle of any other tier triggers no request and no list update, so the items stay as they
     * were.
     */
    private void onCircleChanged(CircleEntity circle) throws Exception {
        if (circle.getPremiumTier() == CircleFeatures.PremiumTier.TIER_2) {
            // If this is a premium circle, fetch the driver status list
            members = circle.getMembers();
            addDisposable(driverBehaviorManager
                    .getWatchList(circle.getId().getValue())
                    .subscribe(this::onWatchListLoaded,
                            this::onWatchListError
                    )
            );
        }
    }

    private void onWatchListLoaded(DriverBehaviorResponse.WatchList watchList) throws Exception {
        sendLoadingEvent(true);
        Map<String, String> status = watchList.getSdkStatus();

        // This local list shadows the field. It is filled completely before the field is swapped,
        // so the field never holds a half-built list from this method.
        List<ViewHolderModel<UsersStatusListCell>> cells = new ArrayList<>();

        for (MemberEntity member : members) {
            String memberId = member.getId().getValue();


            // A member missing from the status map yields null here.
            String userStatus = status.get(memberId);
            final UserStatusData userStatusData;

            boolean memberIsSelf = Objects.equals(memberId, this.selfMemberId);

            // Only the current user falls back to this device's state; for anyone else a missing
            // status becomes UNKNOWN through fromString(null). For example, on a supported device
            // where analysis is not active but is on, featureEnabled is true and the status is ON.
            // On an unsupported device the status is UNSUPPORTED whatever the analysis flags say.
            if (userStatus == null && memberIsSelf) {
                boolean isDeviceSupported = driveAnalysisManager.isDeviceSupported();
                boolean featureEnabled = isDeviceSupported &&
                        (driveAnalysisManager.isAnalysisActive() || driveAnalysisManager.isAnalysisOn());

                if (isDeviceSupported) {
                    // the watch list has no status for the current user, so it is taken from this device
                    userStatusData = createUserStatusData(member,
                            featureEnabled ? UserStatusData.Type.ON : UserStatusData.Type.OFF
                    );
                } else {
                    userStatusData = createUserStatusData(member, UserStatusData.Type.UNSUPPORTED);
                }
            } else {
                // A status present for the current user wins over the device state. Text that
                // matches no Type constant exactly, including one in a different case, becomes
                // UNKNOWN.
                userStatusData = createUserStatusData(member, UserStatusData.Type.fromString(userStatus));
            }

            // Joining id and status makes the id change whenever the status changes. A user with
            // id abc gets abcON when on and abcOFF when off.
            String cellUniqueId = userStatusData.getUserId() + userStatusData.getType().toString();

            UsersStatusListCell statusListCells = new UsersStatusListCell(header, cellUniqueId, userStatusData);
            cells.add(new ViewHolderModel<>(statusListCells));
        }

        this.cells.clear();
        this.cells.addAll(cells);

        // The update carries the local list and the current header.
        statusSubject.onNext(new ListUpdate<>(0, cells, getHeader()));

        sendLoadingEvent(false);
    }

    /**
     * Errors are logged and the loading indicator is hidden. No list update is emitted, so the
     * previous items stay.
     */
    private void onWatchListError(Throwable throwable) throws Exception {
        Exception exception = new Exception(throwable);
        L360Log.logError(TAG, exception.getMessage(), exception);
        sendLoadingEvent(false);
    }

    private void onHeaderClicked(Object ignored) throws Exception {
        // The cast requires the router's screen to have a CrashDetectionListPresenter as its
        // interactor. Otherwise it throws ClassCastException.
        CrashDetectionListPresenter crashPresenter = (CrashDetectionListPresenter) this.router.getScreen().getInteractor();
        crashPresenter.refresh();
    }

    /**
     * Calls the inherited dispose; the subscriptions made in onStart and onCircleChanged were
     * registered with addDisposable.
     */
    @Override
    public void onStop() {dispose(); }

    @Override
    public ListItemWrapper<CrashDetectionHeader> getHeader() {
        return header;
    }

    @Override
    public List<ViewHolderModel<UsersStatusListCell>> getItems() {
        return cells;
    }

    /**
     * This list reports no selections; observeSelectionChanges below likewise returns an empty
     * stream.
     */
    @Override
    public Observable<ListUpdate<ViewHolderModel<UsersStatusListCell>, ListItemWrapper<CrashDetectionHeader>>> observeSelected() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<UsersStatusListCell>, ListItemWrapper<CrashDetectionHeader>>> observeSelectionChanges() {
        return Observable.empty();
    }

    /**
     * The rebuilt lists from onWatchListLoaded reach subscribers through this stream.
     */
    @Override
    public Observable<ListUpdate<ViewHolderModel<UsersStatusListCell>, ListItemWrapper<CrashDetectionHeader>>> observeDeselected() {
        return statusSubject;
    }

    /**
     * The incoming stream is stored as userIdStream and handed back by getUserIdStream; nothing
     * else in this class reads it.
     */
    @Override
    public void setTitleStream(Observable<String> titleStream) {
        userIdStream = titleStream;
    }

    @Override
    public String getTitle() {
        return header.getTitle();
    }

    /**
     * Builds the progress arguments, tagged with this class's simple name, and emits them on the
     * EventBus with event code 18.
     */
    protected void sendLoadingEvent(boolean showToggle) {
        Bundle args = FullscreenProgressArgs.createFullscreenProgressArgs(showToggle, logTag);
        tracker.emit(18, args);
    }

    /**
     * Maps a member to avatar info from the member's avatar and first name, using the shared
     * avatarColor and the ACTIVE status for every member.
     */
    private static class AvatarInfoMapper extends BaseMapper<MemberEntity, AvatarBitmapBuilder.AvatarBitmapInfo> {

        @Override
        public AvatarBitmapBuilder.AvatarBitmapInfo map(MemberEntity member) {
            return new AvatarBitmapBuilder.AvatarBitmapInfo(
                    member.getAvatar(), member.getFirstName(),
                    AvatarBitmapBuilder.avatarColor,
                    AvatarBitmapBuilder.AvatarBitmapInfo.AvatarStatus.ACTIVE);
        }
    }
}
