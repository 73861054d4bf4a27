/*
 * Drives the circle switcher view host from streams and bus events. onStart joins the active
 * circle id with the circle list to find the active circle's name, forwards the list and network
 * status, and registers four bus handlers; onStop undoes all of it. User actions come back through
 * setCollapsed and selectCircle, while the navigate methods pass straight to the router. isOpen is
 * the shared state: setCollapsed and selectCircle update it, show it through setViewState2 and
 * emit it on bus id 22.
 */
package com.miritec.koko.circleswitcher;

import android.os.Bundle;

import com.miritec.android.core.network.NetworkManager;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.circleswitcher.data.CircleData;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.utils360.Optional;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.List;

public class CircleSwitcherPresenter extends BaseInteractor<CircleSwitcherRouter> {
    private final String TAG = CircleSwitcherPresenter.class.getSimpleName();
    private final CircleSwitcherRouter router5;
    private final CircleSwitcherPresenter2<CircleSwitcherView2> view;
    private final Flowable<List<CircleEntity>> circleListObservable;
    private final Observable<Identifier<String>> circlesObservable;
    private final EventBus messageBus;
    private final Observable<NetworkManager.Status> statusObservable;
    private boolean isOpen;
    private AnalyticsTracker analyticsTracker;
    private ArrayList<Integer> selectedTabIndexes;

    protected CircleSwitcherPresenter(Scheduler subscribeScheduler, Scheduler observeScheduler,
                                      CircleSwitcherRouter router,
                                      CircleSwitcherPresenter2<CircleSwitcherView2> view,
                                      Observable<Identifier<String>> circlesObservable,
                                      Flowable<List<CircleEntity>> circleListObservable,
                                      EventBus messageBus,
                                      Observable<NetworkManager.Status> statusObservable,
                                      AnalyticsTracker analyticsTracker) {
        super(subscribeScheduler, observeScheduler);
        this.router5 = router;
        this.view = view;
        this.circlesObservable = circlesObservable;
        this.circleListObservable = circleListObservable;
        this.messageBus = messageBus;
        selectedTabIndexes = new ArrayList<>();
        this.statusObservable = statusObservable;
        this.analyticsTracker = analyticsTracker;
    }

    @Override
    public void onStart() {
        // combineLatest emits only once both the id stream and the list have produced a value,
        // then again whenever either changes, so a new list re-resolves the name for the current
        // id. LATEST keeps only the newest id if the subscriber falls behind. The Optional
        // transformer turns resolveCircleItem's result into the CircleData that showActiveCircle
        // takes.
        addDisposable(Flowable.combineLatest(circlesObservable.toFlowable(BackpressureStrategy.LATEST)
                .map(Identifier::getValue), circleListObservable, CircleSwitcherPresenter::resolveCircleItem)
                .compose(Optional.OptionalTransformer.create())
                .compose(applySchedulers())
                .subscribe(this::showActiveCircle));

        addDisposable(circleListObservable
                .compose(applySchedulers())
                .subscribe(this::showCircles));

        messageBus.subscribe(4, this, this::onTabSelected);
        messageBus.subscribe(8, this, this::onTranslationChanged);
        messageBus.subscribe(23, this, this::restoreOpenState);
        messageBus.subscribe(1, this, this::onOpenStateRequested);

        addDisposable(statusObservable.compose(applySchedulers())
                .subscribe(this::onNetworkStatusChanged));
    }

    /**
     * Given the active circle id, return related circle name from list
     *
     * @param circleId - the id of the circle
     * @param circles - complete list of all circles
     * @return Optional of CircleData - an optional object containing circle Id matched with it's name
     */
    private static Optional<CircleData> resolveCircleItem(String circleId, List circles) throws Exception {
        // Linear scan where the first circle whose id value equals circleId wins, e.g. id "b"
        // against circles a and b gives CircleData("b", b's name), and an id not in the list gives
        // empty. The raw list is cast, so a non-CircleEntity element throws ClassCastException.
        for (CircleEntity circle : (List<CircleEntity>) circles) {
            if (circle.getId().getValue().equals(circleId)) {
                return Optional.of(new CircleData(circleId, circle.getName()));
            }
        }
        return Optional.empty();
    }
    /**
     * Sets active circle data including id and name
     * @param circle - circle data to set as active
     */
    private void showActiveCircle(CircleData circle) throws Exception {
        view.showActiveCircle(circle);
        view.hideContent();
    }

    private void showCircles(List circles) throws Exception {
        view.showCircles(circles);
        view.hideContent();
    }

    private void onTabSelected(Bundle event) throws Exception {
        // getInt yields 0 when the key is missing. With index 0 registered through addTabIndex,
        // selecting tab 0 calls showContent and disables the switcher; only index 3 enables it.
        int index = event.getInt("KEY_TAB_INDEX_SELECTED");
        if (selectedTabIndexes.contains(index)) {
            view.showContent();
        } else {
            view.hideContent();
        }
        view.setSwitcherEnabled(index == 3);
    }

    private void onTranslationChanged(Bundle event) throws Exception {
        int translationY = event.getInt("KEY_CIRCLE_SWITCHER_TRANSLATION_Y");
        view.setCircleBadge(translationY);
    }

    private void restoreOpenState(Bundle event) throws Exception {
        // The switcher reopens when the restored flag is true, and the presenter takes that open
        // state; a missing flag counts as false.
        if (event.getBoolean("KEY_CIRCLE_SWITCHER_OPEN", false)) {
            isOpen = true;
            view.onViewStateChanged(true);
        }
    }

    private void onOpenStateRequested(Bundle event) throws Exception {
        // Only an open switcher answers; when closed nothing is sent, not even false.
        if (isOpen) {
            view.onViewStateChanged(true);
        }
    }

    private void onNetworkStatusChanged(NetworkManager.Status status) throws Exception {
        // Any status other than GREEN counts as refreshing.
        view.setRefreshing(status != NetworkManager.Status.GREEN);
    }

    @Override
    public void onStop() {
        // Releases the Rx subscriptions collected through addDisposable, then the four bus
        // handlers registered with this as owner, so a later onStart starts from none.
        dispose();
        messageBus.unsubscribe(this);
    }

    public void setCollapsed(boolean collapsed) {
        // E.g. setCollapsed(true) makes isOpen false, sends false to setViewState2 and emits false
        // on bus id 22.
        isOpen = !collapsed;
        view.setViewState2(isOpen);
        persistOpenState(isOpen);
    }

    /**
     * Makes the given circle active, logs the switch and closes the switcher.
     *
     * @param circleId - the id of the selected circle
     */
    void selectCircle(String circleId) {
        Bundle data = new Bundle();
        data.putString("KEY_ACTIVE_CIRCLE_ID", circleId);

        analyticsTracker.logEvent("circle-switch");
        analyticsTracker.logEvent("circletoforeground");
        // isOpen is cleared before the emit on id 1, the id onOpenStateRequested listens on, so if
        // the bus delivers it back the closed state is already in place and no reopen is sent.
        isOpen = false;
        messageBus.emit(1, data);
        view.setViewState2(isOpen);
        persistOpenState(isOpen);
    }

    public void addTabIndex(int index) {
        selectedTabIndexes.add(index);
    }

    void navigateToCircleCreate() {
        router5.openCreateCircle();

    }

    void navigateToCircleInvite() {
        router5.openInviteCircle();

    }

    void navigateToCircleJoin() {
        router5.openJoinCircle();
    }

    public boolean isOpen() {
        return isOpen;
    }

    private void persistOpenState(boolean collapsed) {
        // Emits the given open flag under KEY_CIRCLE_SWITCHER_OPEN on bus id 22; restoreOpenState
        // reads the same key from id 23 events.
        Bundle payload = new Bundle(1);
        payload.putBoolean("KEY_CIRCLE_SWITCHER_OPEN", collapsed);

        messageBus.emit(22, payload);
    }
}
