package com.miritec.koko.tab.safety;

import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.safety.emergency_contacts.workflow.EmergencyContactsWorkflow;
import com.miritec.koko.safety_dashboard.workflow.SafetyDashboardWorkflow;
import com.miritec.koko.tab.AbstractTabPresenter;
import com.miritec.koko.tab.safety.workflow.SafetyTabWorkflows;
import com.miritec.kokocore.workflow.Workflow;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.ac;
import io.reactivex.r;
import io.reactivex.subjects.a_2;
import io.reactivex.x;
import io.reactivex.y;

public class SafetyTabInteractor extends AbstractTabPresenter implements SafetyTabWorkflows {

    private final String tag = "SafetyTabInteractor";
    private final SafetyTabRouter router60;
    private final SafetyTabPresenter presenter;
    protected Context context;

    SafetyTabInteractor(Context context, x subscribeScheduler, x observeScheduler, SafetyTabRouter router, SafetyTabPresenter presenter, r<CircleEntity> stream, EventBus core, a_2<Boolean> visibilitySubject) {
        super(subscribeScheduler, observeScheduler, presenter, core, visibilitySubject);
        this.context = context;
        router60 = router;
        this.presenter = presenter;
    }

    /**
     * Attaches the dashboard each time the view attaches.
     */
    @Override
    public void onCreate() {
        router60.attachDashboard();

    }

    @Override
    public Workflow<Workflow.NoValue, EmergencyContactsWorkflow> emergencyContactsWorkflow() {
        // Passing a method reference means loadEmergencyContacts does not run when this method
        // returns.
        return Workflow.of(y.a(this::loadEmergencyContacts));
    }

    /**
     * Requires attachDashboard to have run first. Otherwise getDashboardRouter is null and this
     * throws NullPointerException.
     */
    private ac loadEmergencyContacts() throws Exception {
        return y.a(Workflow.Item.of(router60.getDashboardRouter().getRouter().getInteractor()));
    }

    @Override
    public Workflow<Workflow.NoValue, SafetyDashboardWorkflow> safetyDashboardWorkflow() {
        return Workflow.of(y.a(this::loadSafetyDashboard));
    }

    /**
     * attachDashboard must come first, since it is the only place dashboardRouter is assigned.
     * Each call attaches a new dashboard.
     */
    private ac loadSafetyDashboard() throws Exception {
        router60.attachDashboard();
        return y.a(Workflow.Item.of(router60.getDashboardRouter()));
    }
}
