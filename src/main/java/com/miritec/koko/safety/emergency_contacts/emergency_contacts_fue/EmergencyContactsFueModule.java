/*
 * Builds the first-use screen's graph. provideWorkflow creates the FueInteractor and the
 * FuePresenter around a shared Presenter2, makes the FuePresenter the Presenter2's listener and
 * the workflow's child, and stores it in the presenter field. providePresenter returns that field,
 * so it is null until provideWorkflow has run. provideInteractor creates a new Presenter2 on each
 * call.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue;

import android.app.Application;

import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsInteractor.EmergencyContactsNavigator;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.safety.model_store.util.EmergencyContactUtil;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

public class EmergencyContactsFueModule {

    /**
     * Set only by provideWorkflow, and replaced each time that method runs.
     */
    protected EmergencyContactsFuePresenter presenter;

    EmergencyContactsFuePresenter providePresenter() {
        return presenter;
    }

    EmergencyContactsFuePresenter2 provideInteractor() {
        // Returns a new instance on each call, so the workflow and presenter share one only when
        // the same object is passed to provideWorkflow.
        return new EmergencyContactsFuePresenter2<>();
    }

    EmergencyContactsFueInteractor provideWorkflow(Application application,
                                                   Scheduler subscribeScheduler,
                                                   Scheduler observeScheduler,
                                                   EmergencyContactsFuePresenter2 interactor,
                                                   PublishSubject<ActivityEvent> activityCallback,
                                                   EmergencyContactUtil emergencyContactsUtil,
                                                   AnalyticsTracker tracker,
                                                   EmergencyContactsNavigator presenter,
                                                   Observable<CircleEntity> circleObservable,
                                                   String circleId) {
        EmergencyContactsFueInteractor workflow = new EmergencyContactsFueInteractor(application, interactor);
        // The parameter named presenter is the navigator and shadows this field, so "this." is
        // needed to store the new FuePresenter.
        this.presenter = new EmergencyContactsFuePresenter(subscribeScheduler,
                observeScheduler, workflow, interactor, application.getApplicationContext(), activityCallback,
                emergencyContactsUtil, tracker, presenter, circleObservable, circleId);
        // The listener and child links are set only after both objects exist, because each
        // constructor needs the other's counterpart first.
        interactor.setListener(this.presenter);
        workflow.addChild(this.presenter);
        return workflow;
    }
}
