/*
 * Connects a safety dashboard view to a listener object and turns the view's event streams into
 * streams that outlive any single view. The BehaviorSubject `viewEvents` holds the current view
 * wrapped in an Optional: attach pushes the view and detach pushes empty. Each observe method maps
 * the present view to one of its streams through switchMap. It cuts that stream with takeUntil on
 * the next empty value, so subscribers stay subscribed across detach and reattach. Commands and
 * setters reach the view only while `getView()` is non-null. `setListener` must run before any
 * lifecycle callback, because those callbacks call the listener without a null check.
 */
package com.miritec.koko.safety_dashboard;

import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.koko.safety_dashboard.presenter.CircleDashboardView;
import com.miritec.koko.safety_dashboard.presenter.CrashDetectionView;
import com.miritec.koko.safety_dashboard.presenter.CrimeView;
import com.miritec.koko.safety_dashboard.presenter.DriveReportView;
import com.miritec.koko.safety_dashboard.ui.LockedCellModel;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.safety.dashboard.CellModel;
import com.miritec.utils360.Optional;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.List;

public class SafetyDashboardPresenter2<V extends SafetyDashboardView2> extends LifecyclePresenter<V> implements CrashDetectionView, CrimeView, DriveReportView, CircleDashboardView {

    /**
     * Because this is a BehaviorSubject, a subscriber that arrives late still gets the current
     * view (or the current empty) at once, and never-completing means the observe streams below
     * never complete on their own.
     */
    private final io.reactivex.subjects.Subject<Optional<V>> viewEvents = io.reactivex.subjects.BehaviorSubject.create();
    // emits when the view is detached
    private final Observable<Object> viewAttachedEvents = viewEvents.filter(
            (Predicate<Optional>) ((Optional viewOptional) -> !viewOptional.isPresent())
    ).cast(Object.class);
    /**
     * Assigned by the router's constructor; every lifecycle callback below dereferences it.
     */
    private SafetyDashboardPresenter listener;

    SafetyDashboardPresenter2() {
    }

    public void setListener(SafetyDashboardPresenter listener) {
        this.listener = listener;
    }

    @Override
    protected void onViewAttached(V view) {
        // The view is published before `onStart`, so streams the listener already holds are bound
        // to this view when the listener reacts.
        viewEvents.onNext(Optional.of(view));
        listener.onStart();
    }

    @Override
    protected void onViewDetached(V view) {
        // The empty value ends every per-view inner stream through takeUntil, while the outer
        // streams stay open for the next attach.
        viewEvents.onNext(Optional.empty());
        listener.onStop();
    }

    @Override
    protected void onViewStart(V view) {
        listener.onViewStarted();
    }

    @Override
    protected void onViewStop(V view) {
        listener.onViewStopped();
    }

    /**
     * Emits the type of each cell that is not a `LockedCellModel`, or is one whose `getLocked()`
     * is false. For example, a locked cell is dropped here and shows up in
     * `observeLockedCellTypes` instead.
     */
    public Observable<CellModel.CellType> observeCellTypeClicks() {
        return viewEvents
                // we only start listening when the view is present
                .compose(Optional.OptionalTransformer.create())
                // listen to cell models when the view is attached
                .switchMap(this::observeCellModelsForTypes)
                // cell models that are locked are excluded
                .filter((Predicate<CellModel>) this::isNotLockedCell)
                // map cell model to its type
                .map(CellModel::getType)
                .hide();
    }

    private ObservableSource<CellModel> observeCellModelsForTypes(SafetyDashboardView2 v) throws Exception {
        return v.observeCellModels().takeUntil(viewAttachedEvents);
    }

    private boolean isNotLockedCell(CellModel cellModel) throws Exception {
        // True for any plain cell model and for an unlocked `LockedCellModel`; this is the exact
        // negation of the two filters in `observeLockedCellTypes`, so each emitted cell reaches
        // exactly one of the two streams.
        return !(cellModel instanceof LockedCellModel) || !((LockedCellModel) cellModel).getLocked();
    }

    /**
     * Complement of `observeCellTypeClicks`: only `LockedCellModel` instances with `getLocked()`
     * true pass. It makes a separate subscription to the view's `observeCellModels()`.
     */
    public Observable<CellModel.CellType> observeLockedCellTypes() {
        return viewEvents
                // we only start listening when the view is present
                .compose(Optional.OptionalTransformer.create())
                // listen to cell models when the view is attached
                .switchMap(this::observeLockedCellModels)
                // cell models that are not locked are excluded
                .filter((Predicate<CellModel>) this::isLockedCell)
                .cast(LockedCellModel.class)
                // cell models that are not locked are excluded
                .filter((Predicate<LockedCellModel>) LockedCellModel::getLocked)
                // map cell model to its type
                .map(CellModel::getType)
                .hide();
    }

    private ObservableSource<CellModel> observeLockedCellModels(SafetyDashboardView2 v) throws Exception {
        return v.observeCellModels().takeUntil(viewAttachedEvents);
    }

    private boolean isLockedCell(CellModel cellModel) throws Exception {
        return cellModel instanceof LockedCellModel;
    }

    /**
     * Models passed while no view is attached are dropped; nothing here stores them for a later
     * attach.
     */
    public void setCellModels(List<CellModel> models) {
        if (getView() != null) {
            getView().setCellModels(models);
        }
    }

    /**
     * Same switchMap and takeUntil pattern as the cell streams, with no filtering, so every tap of
     * the current view passes through.
     */
    public Observable<Object> observeAlertTaps() {
        return viewEvents.compose(Optional.OptionalTransformer.create())
                .switchMap(this::observeAlertTapsForView)
                .hide();
    }

    private ObservableSource observeAlertTapsForView(SafetyDashboardView2 view) throws Exception {
        return view.observeAlertTaps().takeUntil(viewAttachedEvents);
    }

    Observable<CellModel.CellType> observeSelectedCellTypes() {
        return viewEvents.compose(Optional.OptionalTransformer.create())
                .switchMap(this::observeCellTypesForView)
                .hide();
    }

    private ObservableSource observeCellTypesForView(SafetyDashboardView2 view) throws Exception {
        return view.observeCellTypes().takeUntil(viewAttachedEvents);
    }

    Observable<CellModel> observeSelectedCells() {
        return viewEvents.compose(Optional.OptionalTransformer.create())
                .switchMap(this::observeSelectedCellsForView)
                .hide();
    }

    private ObservableSource observeSelectedCellsForView(SafetyDashboardView2 view) throws Exception {
        return view.observeSelectedCells().takeUntil(viewAttachedEvents);
    }

    Observable<Boolean> observeToggleStates() {
        return viewEvents.compose(Optional.OptionalTransformer.create())
                .switchMap(this::observeToggleStatesForView)
                .hide();
    }

    private ObservableSource observeToggleStatesForView(SafetyDashboardView2 view) throws Exception {
        return view.observeToggles().takeUntil(viewAttachedEvents);
    }

    /**
     * Unlike the no-argument `showCellDetails`, this asks the view to highlight one cell type.
     */
    void showCellDetails(CellModel.CellType cellType) {
        if (getView() != null) {
            getView().highlightType(cellType);
        }
    }

    void showEmergencyContacts() {
        if (getView() != null) {
            getView().showEmergencyContacts();
        }
    }

    public void showDialog(Consumer<KokoDialog> negativeHandler, Consumer<KokoDialog> positiveHandler, int message) {
        if (getView() != null) {
            getView().showDialog(negativeHandler, positiveHandler, message);
        }
    }

    public void showMemberDetails(MemberEntity member) {
        if (getView() != null) {
            getView().showMemberDetails(member);
        }
    }

    void showCellDetails() {
        if (getView() != null) {
            getView().showCellDetails();
        }
    }

    /**
     * Goes straight to the listener's `callLiveAdvisor`, without checking the view, so it works
     * while detached.
     */
    void navigateToEmergencyContacts() {
        listener.callLiveAdvisor();
    }

    void navigateToCrashDetection() {
        listener.showRoadsideCoverageDetails();
    }

    @Override
    public void setEmergencyContactCount(int emergencyContactCount) {
        if (getView() != null) {
            getView().setEmergencyContactCount(emergencyContactCount);
        }
    }

    @Override
    public void setCircleName(String circleName) {
        if (getView() != null) {
            getView().setCircleName(circleName);
        }
    }

    public void showToast(String zendeskTicketMessage) {
        if (getView() != null) {
            getView().showToast(zendeskTicketMessage);
        }
    }

    /**
     * False while no view is attached.
     */
    @Override
    public boolean isCrashDetectionEnabled() {
        return getView() != null && getView().isCrashDetectionEnabled();
    }

    @Override
    public void setCrashDetectionEnabled(boolean enabled) {
        if (getView() != null) {
            getView().setCrashDetectionEnabled(enabled);
        }
    }

    @Override
    public void setNumCrimeIncidents(int numIncidents) {
        if (getView() != null) {
            getView().setNumCrimeIncidents(numIncidents);
        }
    }

    @Override
    public List<AvatarBitmapBuilder.AvatarBitmapInfo> getAvatars() {
        // Without a view, callers get null rather than an empty list and must check for it.
        return getView() != null ? getView().getAvatars() : null;
    }

    @Override
    public void setAvatars(List<? extends AvatarBitmapBuilder.AvatarBitmapInfo> avatars) {
        if (getView() != null) {
            getView().setAvatars(avatars);
        }
    }

    @Override
    public double getDistanceTraveled() {
        // Reads as 0 without a view, the same value as a view reporting no distance, so callers
        // cannot tell the two apart.
        return getView() != null ? getView().getDistanceTraveled() : 0;
    }

    @Override
    public void setDistanceTraveled(double distanceTraveled) {
        if (getView() != null) {
            getView().setDistanceTraveled(distanceTraveled);
        }
    }

    @Override
    public int getTotalDrives() {
        return getView() != null ? getView().getTotalDrives() : 0;
    }

    @Override
    public void setTotalDrives(int totalDrives) {
        if (getView() != null) {
            getView().setTotalDrives(totalDrives);
        }
    }

    @Override
    public double getMaxSpeed() {
        return getView() != null ? getView().getMaxSpeed() : 0;
    }

    @Override
    public void setMaxSpeed(double maxSpeedMph) {
        if (getView() != null) {
            getView().setMaxSpeed(maxSpeedMph);
        }
    }

    @Override
    public void showLoading() {
        if (getView() != null) {
            getView().showLoading();
        }
    }

    @Override
    public void showError() {
        if (getView() != null) {
            getView().showError();
        }
    }

    public void onCrimeReportClicked() {
        if (getView() != null) {
            getView().showCrimeReport();
        }
    }

    public void onDriveReportClicked() {
        if (getView() != null) {
            getView().showDriveReport();
        }
    }

}
