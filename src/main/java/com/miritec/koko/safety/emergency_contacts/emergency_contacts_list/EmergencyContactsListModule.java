/*
 * Creates the objects behind the emergency contacts list. createPresenter returns a new presenter
 * on each call. createFueInteractor builds an EmergencyContactsListPresenter2 and a list
 * interactor that uses the queue from its createInteractorQueue. The interactor is kept in a field
 * so getInteractor returns the most recent one. That field is null before the first
 * createFueInteractor call and is replaced on each later call.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list;

import android.app.Application;

import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsInteractor.EmergencyContactsNavigator;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.safety.model_store.util.EmergencyContactUtil;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

public class EmergencyContactsListModule
{
    private EmergencyContactsListInteractor interactor;

    public EmergencyContactsListInteractor getInteractor() {
        return this.interactor;
    }

    public EmergencyContactsListPresenter createPresenter() {
        // No shared state: each call returns a separate presenter.
        return new EmergencyContactsListPresenter();
    }

    public EmergencyContactsListPresenter2 createFueInteractor(Application app, Scheduler subscribeScheduler, Scheduler observeScheduler, EmergencyContactsListPresenter presenter, PublishSubject<ActivityEvent> activityEvents, EmergencyContactUtil emergencyContactUtil, AnalyticsTracker analyticsTracker, Observable<CircleEntity> circleObservable, EmergencyContactsNavigator fueRouter, String circleId) {
        // fueInteractor is created first because its items queue is shared with the interactor.
        EmergencyContactsListPresenter2 fueInteractor = new EmergencyContactsListPresenter2(app, presenter);

        // The interactor also receives fueInteractor itself, which it uses to open contact
        // details, and the application Context rather than the Application.
        this.interactor  = new EmergencyContactsListInteractor(subscribeScheduler, observeScheduler, fueInteractor.createInteractorQueue(), presenter, fueInteractor, activityEvents, app.getApplicationContext(), emergencyContactUtil, analyticsTracker, circleObservable, fueRouter, circleId);


        // The links run both ways: the interactor holds fueInteractor, while fueInteractor and
        // presenter each hold the interactor.
        fueInteractor.addChild(interactor);
        presenter.setListener(interactor);
        return fueInteractor;
    }

}
