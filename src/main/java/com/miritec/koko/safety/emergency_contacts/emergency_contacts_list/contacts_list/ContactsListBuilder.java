/*
 * Assembles the contacts list. create builds a presenter from the given schedulers, sources and
 * event bus, wraps it in a controller, and then registers that controller as the presenter's
 * listener.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.di.AppComponent;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactEntity;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Flowable;

import java.util.List;

public class ContactsListBuilder {

    /**
     * Holds the presenter from the most recent create call.
     */
    ContactsListPresenter presenter;

    public ContactsListController create(Application application,
        Scheduler subscribeScheduler, Scheduler observeScheduler,
        Flowable<List<EmergencyContactEntity>> contactsSource,
        Observable<CircleEntity> circleSource, EventBus analytics) {
        presenter = new ContactsListPresenter(subscribeScheduler, observeScheduler,
            contactsSource, circleSource, analytics);
        ContactsListController controller = new ContactsListController((AppComponent) application, presenter);
        // This must follow controller creation; the presenter's add-tap handling reads this
        // listener and would dereference null without it.
        presenter.setListener(controller);
        return controller;
    }

}
