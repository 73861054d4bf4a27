/*
 * Sits between the report view and its interactor. Lifecycle callbacks from the base presenter are
 * forwarded to the interactor, and display calls are passed on to the view only when one is
 * attached. A BehaviorSubject records the current view, or empty after detach, so the
 * location-click and map-padding streams follow whichever view is attached. The interactor must be
 * set through setInteractor before any lifecycle or forwarding call, or those calls throw
 * NullPointerException. The router's constructor makes that call.
 */
package com.miritec.koko.safety.crime_offender_report;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.koko.tab_view.TabModel;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.safety.items.CrimeViewModel;
import com.miritec.safety.items.NoSafetyDataViewModel;
import com.miritec.safety.items.OffenderViewModel;
import com.miritec.utils360.Optional;

import io.reactivex.Observable;
import io.reactivex.subjects.Subject;

import java.util.List;

public class CrimeOffenderReportPresenter extends LifecyclePresenter {

    /**
     * Holds the latest view or empty. Being a BehaviorSubject, it replays the last value to each
     * new subscriber, so streams subscribed after attach still reach the current view.
     */
    private final Subject<Optional<CrimeOffenderReportView2>> viewEvents = io.reactivex.subjects.BehaviorSubject.create();
    /**
     * Records whether onViewStarted has been forwarded, so repeated start or stop calls reach the
     * view only once each.
     */
    private boolean viewStarted;
    private CrimeOffenderReportInteractor interactor;

    /**
     * Attach publishes the view and then calls interactor.onStart. Detach publishes empty and then
     * calls interactor.onStop.
     */
    @Override
    protected void onViewAttached(MvpView view) {
        emitViewCreated((CrimeOffenderReportView2) view);
    }
    @Override
    public void onViewDetached(MvpView view) {
        emitViewDestroyed((CrimeOffenderReportView2) view);
    }
    /**
     * Destroy reaches interactor.onPause through handleStop, and create reaches
     * interactor.onCreate through handleAttach.
     */
    @Override
    public void onDestroy(MvpView view) {
        handleStop((CrimeOffenderReportView2) view);
    }
    @Override
    protected void onCreate(MvpView view) {
        handleAttach((CrimeOffenderReportView2) view);
    }

    public void setInteractor(CrimeOffenderReportInteractor interactor) {
        this.interactor = interactor;
    }

    public void onTabSelected(TabModel model) {
        interactor.onTabSelected(model);
    }

    protected void handleAttach(CrimeOffenderReportView2 view) {
        interactor.onCreate();
    }

    /**
     * The view is published before interactor.onStart, so any subscription to
     * observeCurrentUserLocationClicks or observeMapPaddingUpdates made during onStart gets this
     * view at once.
     */
    protected void emitViewCreated(CrimeOffenderReportView2 view) {
        viewEvents.onNext(Optional.of(view));
        interactor.onStart();
    }

    public void handleStop(CrimeOffenderReportView2 view) {
        interactor.onPause();
    }

    /**
     * Publishing empty means later subscribers receive empty rather than the detached view.
     */
    public void emitViewDestroyed(CrimeOffenderReportView2 view) {
        viewEvents.onNext(Optional.empty());
        interactor.onStop();
    }

    /**
     * Each show or set method here checks getView for null first, so calls that arrive after
     * detach are dropped instead of failing.
     */
    public void showCrimesOffendersTab(List<TabModel> models) {
        if (getView() != null) {
            ((CrimeOffenderReportView2) getView()).setCrimesOffendersTab(models);
        }
    }

    public void showLoading() {
        if (getView() != null) {
            ((CrimeOffenderReportView2) getView()).showLoading();
        }
    }

    public void showDialog(String title, String message) {
        if (getView() != null) {
            ((CrimeOffenderReportView2) getView()).showDialog(title, message);
        }
    }

    public void hideLoading() {
        if (getView() != null) {
            ((CrimeOffenderReportView2) getView()).hideLoading();
        }
    }

    public void showNoDataPillar(NoSafetyDataViewModel noData) {
        if (getView() != null) {
            ((CrimeOffenderReportView2) getView()).setNoDataSafetyPillar(noData);
        }
    }

    public void showCrimesPillar(List<CrimeViewModel> crimes) {
        if (getView() != null) {
            ((CrimeOffenderReportView2) getView()).setCrimesPillarData(crimes);
        }
    }

    public void showPillarData(List<CrimeViewModel> crimes, boolean showCrimesPillarTop, boolean showCrimesPillarTitle) {
        if (getView() != null) {
            ((CrimeOffenderReportView2) getView()).showPillarData(crimes, showCrimesPillarTop, showCrimesPillarTitle);
        }
    }

    public void showOffendersPillar(List<OffenderViewModel> offenders) {
        if (getView() != null) {
            ((CrimeOffenderReportView2) getView()).setOffendersPillarData(offenders);
        }
    }

    public void handleTabSelected(int index) {
        if (getView() != null) {
            getView();
        }
    }

    public EventBus getCore360Component() {
        return interactor.getActivityDelegate();
    }

    /**
     * refresh3 and onLoadFailed only forward to interactor.onNextMonth and
     * interactor.onPreviousMonth respectively, so their effect is defined on the interactor side.
     */
    public void refresh3() {
        interactor.onNextMonth();
    }

    public void onLoadFailed() {
        interactor.onPreviousMonth();
    }

    public void onCrimesLoaded(CrimeViewModel crime) {
        interactor.applyViewState(crime);
    }

    public void onOffendersLoaded(OffenderViewModel offender) {
        interactor.onOffenderItemClick(offender);
    }

    /**
     * Hides the crimes and offenders layer before the view switches to the tab at position.
     */
    public void showTab(int position) {
        if (getView() != null) {
            hideCrimesOffendersLayer();
            ((CrimeOffenderReportView2) getView()).showTab(position);
        }
    }

    /**
     * The map refresh runs only when a view is attached, and only after the view has been told the
     * map is ready.
     */
    public void onMapReady() {
        if (getView() != null) {
            ((CrimeOffenderReportView2) getView()).showMapReady();
            interactor.refreshMap();
        }
    }

    private void hideOptions() {
        if (getView() != null) {
            ((CrimeOffenderReportView2) getView()).hideOptions();
        }
    }

    public void showMap() {
        if (getView() != null) {
            ((CrimeOffenderReportView2) getView()).showMap();
        }
    }

    /**
     * Options are hidden at once, and showMap runs 200 ms later through postDelayed. Because
     * showMap checks getView again, a view detached within those 200 ms gets no call.
     */
    public void revealMapAfterDelay() {
        hideOptions();
        if (getView() != null) {
            ((CrimeOffenderReportView2) getView()).getView().postDelayed(this::showMap, 200);
        }
    }

    public void centerMap() {
        if (getView() != null) {
            ((CrimeOffenderReportView2) getView()).centerMap();
        }
    }

    public void setSheetNoDataState() {
        if (getView() != null) {
            ((CrimeOffenderReportView2) getView()).setSheetNoDataState();
        }
    }

    protected void hideCrimesOffendersLayer() {
        if (getView() != null) {
            ((CrimeOffenderReportView2) getView()).hideCrimesOffendersLayer();
        }
    }

    public void onDataCleared() {
        interactor.redoSearch();
    }

    /**
     * Returns true when no view is attached as well as when the map has not loaded, so callers
     * treat a missing view as still loading.
     */
    public boolean isMapLoading() {
        return getView() == null || !((CrimeOffenderReportView2) getView()).isMapLoaded();
    }

    /**
     * switchMap follows only the latest view that passes the Optional transformer and drops the
     * previous view's click stream. hide keeps the subject chain out of the returned Observable's
     * type.
     */
    public Observable<Object> observeCurrentUserLocationClicks() {
        return viewEvents
                .compose(Optional.OptionalTransformer.create())
                .switchMap(CrimeOffenderReportView2::getCurrentUserLocationClicks)
                .hide();
    }

    /**
     * Example: two onViewStarted calls followed by one onViewStopped produce one
     * view.onViewStarted and one view.onViewStopped.
     */
    public void onViewStarted() {
        if (getView() != null && !viewStarted) {
            viewStarted = true;
            ((CrimeOffenderReportView2) getView()).onViewStarted();
        }
    }

    public void onViewStopped() {
        if (getView() != null && viewStarted) {
            viewStarted = false;
            ((CrimeOffenderReportView2) getView()).onViewStopped();
        }
    }

    public void setMapVisible(boolean isVisible) {
        interactor.setMapEnabled(isVisible);
    }

    public Observable<CrimeOffenderReportView.MapPadding> observeMapPaddingUpdates() {
        return viewEvents
                .compose(Optional.OptionalTransformer.create())
                .switchMap(CrimeOffenderReportView2::getMapPaddingUpdates);
    }
}
