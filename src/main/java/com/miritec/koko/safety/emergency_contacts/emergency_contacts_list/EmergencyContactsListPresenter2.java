/*
 * Screen presenter for the emergency contacts list that supplies its one list section and opens
 * related screens. createItemQueue lazily builds a list holding the injected contacts-list
 * controller and links that controller back to this presenter. createInteractorQueue turns those
 * items into a queue of their interactors. getManualContacts renders the manual-add router on the
 * list presenter and returns its contact-added stream, while openContactDetail renders a detail
 * controller for a contact id on the presenter passed in.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list;

import android.app.Application;

import com.miritec.koko.base_list.BaseListScreenPresenter;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.presenter.LifecyclePresenter;
import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactInjector;
import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactPresenter;
import com.miritec.koko.safety.emergency_contacts.add_contact.EmergencyContactsPresenter;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list.ContactsListInjector;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail.EmergencyContactDetailBuilder;

import io.reactivex.Observable;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class EmergencyContactsListPresenter2 extends BaseListScreenPresenter
    implements EmergencyContactsPresenter.ManualContactSource {

    private EmergencyContactsListInteractor listener;
    private ContactsListInjector contactsListInjector;
    private final AppComponent app;
    private LinkedList<ListItemPresenter> items;

    public void addChild(EmergencyContactsListInteractor listener) {
        this.listener = listener;
    }

    public EmergencyContactsListPresenter2(Application application, EmergencyContactsListPresenter listPresenter) {
        super(listPresenter);
        // Casts the application to AppComponent; an Application that does not implement it throws
        // ClassCastException here.
        app = (AppComponent) application;
        // The injector fills its controller while it is being constructed, so the controller is
        // ready by the time createItemQueue asks for it.
        contactsListInjector = new ContactsListInjector(app);
    }

    @Override
    public Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> createInteractorQueue() {
        Queue<ListItemPresenter> itemQueue = createItemQueue();
        // Capacity equals the item count, so every add below fits; with the single contacts item
        // the queue holds exactly one interactor.
        Queue<BaseListInteractor<ViewHolderModel, ListItemWrapper>> interactors = new ArrayBlockingQueue<>(itemQueue.size());
        for (ListItemPresenter itemPresenter : itemQueue) {
            interactors.add(itemPresenter.getInteractor2());
        }
        return interactors;
    }

    @Override
    protected Queue<ListItemPresenter> createItemQueue() {
        // The list is built only on the first call and later calls return the same list, so
        // setScreen runs once and the controller is never added twice.
        if (items == null) {
            items = new LinkedList<>();
            items.add(contactsListInjector.getPresenter());
            // Links the controller back to this screen; the add-contact tap path walks through
            // getScreen and fails if this has not run.
            contactsListInjector.getPresenter().setScreen(this);
        }
        return items;
    }

    @Override
    public void clearManualSelection() {

    }

    public void openContactDetail(LifecyclePresenter listener, String contactId) {
        listener.renderState(new EmergencyContactDetailBuilder(app, contactId).buildController());
    }

    @Override
    public Observable<ManualAddContactPresenter.ContactAdded> getManualContacts() {
        // Each call creates a new injector, so it renders a fresh manual-add screen with its own
        // contact-added stream.
        ManualAddContactInjector manualAddContactInjector = new ManualAddContactInjector(app);
        getListPresenter().renderState(manualAddContactInjector.createRouter());
        return manualAddContactInjector.getInteractor().getContactAddedStream();
    }
}
