/*
 * Drives the member tab's lifecycle. onCreate attaches the map and pillar through the router.
 * onStart subscribes to registry ids 5 and 3 and to the active circle stream, and onStop ends
 * those subscriptions and reports the tab inactive. Id 5 bundles may carry pillar scroll
 * percentages, which are logged, and a scroll height, which is forwarded to the presenter. Id 3
 * bundles carry the selected member, which toggles scrollState and so decides whether that logging
 * happens.
 */
package com.miritec.koko.tab.member;

import android.os.Bundle;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.map.BaseMapPresenter;
import com.miritec.koko.map.OptionsMapPresenter;
import com.miritec.koko.pillardi.workflow.PillarWorkflow;
import com.miritec.koko.tab.AbstractTabPresenter;
import com.miritec.koko.tab.TabPresenter;
import com.miritec.koko.tab.member.workflow.MemberWorkflow;
import com.miritec.koko.utilities.DefaultToggleState;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.workflow.InteractorEvent;
import com.miritec.kokocore.workflow.Workflow;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Objects;
import java.util.concurrent.Callable;

public class MemberTabInteractor extends AbstractTabPresenter
        implements MemberWorkflow {

    private static final String TAG = "d";
    private final MemberRouter presenter;
    private final TabPresenter tabController;
    private final Observable<CircleEntity> circleObservable;
    private final AnalyticsTracker analytics;
    /**
     * Set in onCreate and required by onStart, so onCreate must run first.
     */
    private OptionsMapPresenter<BaseMapPresenter> mapPresenter;
    /**
     * Enabled whenever the selected member is not BaseMapPresenter.DEFAULT_MEMBER; while it is
     * enabled, pillar scroll analytics are skipped.
     */
    private final DefaultToggleState scrollState;

    MemberTabInteractor(Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            MemberRouter presenter,
            TabPresenter tabController,
            Observable<CircleEntity> circleObservable,
            EventBus eventBus,
            BehaviorSubject<Boolean> scrollEventsObservable,
            AnalyticsTracker analytics) {
        super(subscribeScheduler, observeScheduler, tabController, eventBus,
                scrollEventsObservable);
        this.presenter = presenter;
        this.tabController = tabController;
        this.circleObservable = circleObservable;
        this.analytics = analytics;
        this.scrollState = new DefaultToggleState();
    }

    @Override
    public void onCreate() {
        mapPresenter = presenter.attachMap();
        presenter.attachPillar();
    }

    @Override
    public void onPause() {
        // Undoes onCreate's setup: the tab controller is refreshed, child routers are removed, and
        // this interactor stops listening on bundleRegistry.
        tabController.refresh();
        presenter.removeAllChildren();
        bundleRegistry.unsubscribe(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every subscription goes through addDisposable and is made afresh on each start, so a
        // stop followed by a start subscribes again.
        addDisposable(bundleRegistry.observe(5)
                .observeOn(getObserveScheduler())
                .subscribe(this::handlePillarScroll));

        // Throws NullPointerException if onStart runs before onCreate has stored mapPresenter.
        BaseMapPresenter mapInteractor = Objects.requireNonNull(mapPresenter).getInteractor();
        addDisposable(circleObservable
                .observeOn(getObserveScheduler())
                .subscribe(mapInteractor::setActiveCircle));

        addDisposable(bundleRegistry.observe(3)
                .observeOn(getObserveScheduler())
                .map(MemberTabInteractor::getSelectedMember)
                .subscribe(this::onMemberSelected));
    }

    /**
     * Reads the keys MemberTabView writes into its id 5 bundle. The percentages are logged only
     * for home-tab bundles while scrollState is disabled.
     */
    private void handlePillarScroll(Bundle bundle) throws Exception {
        if (bundle.getBoolean("KEY_PILLAR_HOME_TAB") && !scrollState.isEnabled()) {
            int startHeightPercent = bundle.getInt("KEY_PILLAR_START_HEIGHT_PERCENT");
            int endHeightPercent  = bundle.getInt("KEY_PILLAR_END_HEIGHT_PERCENT");
            analytics.logEvent("pillar-scroll",
                    "starting-height", startHeightPercent,
                    "ending-height", endHeightPercent);
        }

        // Runs independently of the logging above; the cast holds because MemberTabModule passes
        // its MemberPresenter as tabController.
        if (bundle.containsKey("KEY_PILLAR_SCROLL_HEIGHT")) {
            ((MemberPresenter) tabController)
                    .setSlidingPanelHeight2(bundle.getFloat("KEY_PILLAR_SCROLL_HEIGHT"));
        }
    }

    private static MemberEntity getSelectedMember(Bundle bundle)
            throws Exception {
        return bundle.getParcelable("KEY_MEMBER_SELECTED");
    }

    private void onMemberSelected(MemberEntity member) {
        // For example, selecting any member other than DEFAULT_MEMBER enables scrollState and
        // stops pillar-scroll logging; selecting DEFAULT_MEMBER again disables it, so logging
        // resumes.
        scrollState.setEnabled(!member.equals(BaseMapPresenter.DEFAULT_MEMBER));
    }

    @Override
    public void onStop() {
        dispose();
        tabEvents.onNext(InteractorEvent.INACTIVE);
    }

    @Override
    public Workflow<Workflow.NoValue, PillarWorkflow> pillarWorkflow() {
        // Single.defer postpones the router lookup until subscription, so
        // presenter.getStub().getInteractor3() is read each time the workflow is subscribed, not
        // when this method is called.
        return Workflow.of(Single.defer(
                new Callable<SingleSource<? extends Workflow.Item<Workflow.NoValue, PillarWorkflow>>>() {
                    @Override
                    public SingleSource<? extends Workflow.Item<Workflow.NoValue, PillarWorkflow>> call()
                            throws Exception {
                        final String TAG = MemberTabInteractor.TAG;
                        return Single.just(Workflow.Item.of(presenter.getStub().getInteractor3()));
                    }
                }
        ));
    }
}
