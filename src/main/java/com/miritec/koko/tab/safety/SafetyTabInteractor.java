/*
 * Drives the safety tab. It attaches the safety dashboard through the router when created and
 * offers workflows that resolve to parts of that dashboard. Both workflows wrap their work in
 * Single.defer, so the router is read when a subscriber arrives, not when the workflow is built.
 */
package com.miritec.koko.tab.safety;

import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.safety.emergency_contacts.workflow.EmergencyContactsWorkflow;
import com.miritec.koko.safety_dashboard.workflow.SafetyDashboardWorkflow;
import com.miritec.koko.tab.AbstractTabPresenter;
import com.miritec.koko.tab.safety.workflow.SafetyTabWorkflows;
import com.miritec.kokocore.workflow.Workflow;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.SingleSource;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Scheduler;
import io.reactivex.Single;

public class SafetyTabInteractor extends AbstractTabPresenter implements SafetyTabWorkflows {

    private final String tag = "SafetyTabInteractor";
    private final SafetyTabRouter router;
    private final SafetyTabPresenter presenter;
    protected Context context;

    /**
     * The schedulers, presenter, event bus and visibility subject go to AbstractTabPresenter. The
     * context, router and presenter are also kept here.
     */
    SafetyTabInteractor(Context context, Scheduler subscribeScheduler, Scheduler observeScheduler, SafetyTabRouter router, SafetyTabPresenter presenter, Observable<CircleEntity> stream, EventBus core, BehaviorSubject<Boolean> visibilitySubject) {
        super(subscribeScheduler, observeScheduler, presenter, core, visibilitySubject);
        this.context = context;
        this.router = router;
        this.presenter = presenter;
    }

    /**
     * Runs each time the presenter's view attaches, because SafetyTabPresenter forwards
     * onViewAttached here.
     */
    @Override
    public void onCreate() {
        router.attachDashboard();

    }

    @Override
    public Workflow<Workflow.NoValue, EmergencyContactsWorkflow> emergencyContactsWorkflow() {
        return Workflow.of(Single.defer(this::loadEmergencyContacts));
    }

    /**
     * Reaches the emergency contacts workflow through the dashboard: from the dashboard router to
     * its router, then to that router's interactor, which is wrapped as a single item.
     */
    private SingleSource loadEmergencyContacts() throws Exception {
        return Single.just(Workflow.Item.of(router.getDashboardRouter().getRouter().getInteractor()));
    }

    @Override
    public Workflow<Workflow.NoValue, SafetyDashboardWorkflow> safetyDashboardWorkflow() {
        return Workflow.of(Single.defer(this::loadSafetyDashboard));
    }

    /**
     * attachDashboard must come first, since it is the only place dashboardRouter is assigned.
     * A dashboard is attached only if none is attached yet.
     */
    private SingleSource loadSafetyDashboard() throws Exception {
        // attachDashboard reads the presenter's view for its context, so subscribing before the
        // view exists fails inside the router.
        if (router.getDashboardRouter() == null) {
            router.attachDashboard();
        }
        return Single.just(Workflow.Item.of(router.getDashboardRouter()));
    }
}
