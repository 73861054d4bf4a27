/*
 * Loads emergency contacts for one list section and keeps them in display order. onStart raises
 * loading and subscribes to both the contact source and the header's add taps. Each emitted
 * contact list is mapped, sorted accepted-first and then by first name, and turned into cells
 * under the single header. Those cells are stored as the current items and pushed as a ListUpdate
 * through itemsSubject before loading is cleared. Add taps go to the parent screen's interactor,
 * loading state goes out as a bundle on the event bus, and onStop disposes the subscriptions.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list;

import android.os.Bundle;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.EmergencyContactsListInteractor;
import com.miritec.koko.safety.emergency_contacts.model.EmergencyContactData;
import com.miritec.kokocore.mvp.BaseMapper;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.kokocore.utils.AvatarBitmapBuilder.AvatarBitmapInfo;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactEntity;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactEntity.ContactInfo;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsListPresenter
    extends BaseListInteractor<ViewHolderModel<ContactsListCell>,
    ListItemWrapper<ContactsListHeader>> {

    /**
     * Sent with every loading flag in the progress bundle.
     */
    private final String tag = ContactsListPresenter.class.getSimpleName();

    private final Flowable<List<EmergencyContactEntity>> contactsSource;
    private final Observable<CircleEntity> circleSource;

    private ContactEntityMapper mapper = new ContactEntityMapper();
    /**
     * Carries each reloaded list; a PublishSubject does not replay, so only subscribers present at
     * the time of an emission see that update.
     */
    private final PublishSubject<ListUpdate<ViewHolderModel<ContactsListCell>, ListItemWrapper<ContactsListHeader>>> itemsSubject = PublishSubject.create();

    /**
     * Replaced in place on every load, and getItems hands out this same list, so anyone holding it
     * sees later loads.
     */
    private final List<ViewHolderModel<ContactsListCell>> items = new ArrayList<>();

    /**
     * One header wrapper for the presenter's whole life; every cell takes it as its parent.
     */
    private ListItemWrapper<ContactsListHeader> header;

    private Observable<String> titleObservable;

    /**
     * Null until setListener runs; the add-tap path dereferences it.
     */
    private ContactsListController listener;

    private Observable<Object> addClicks;

    private EventBus analytics;

    protected ContactsListPresenter(Scheduler subscribeScheduler, Scheduler observeScheduler,
        Flowable<List<EmergencyContactEntity>> contactsSource,
        Observable<CircleEntity> circleSource, EventBus analytics) {
        super(subscribeScheduler, observeScheduler);
        this.contactsSource = contactsSource;
        this.circleSource = circleSource;
        ContactsListHeader headerItem = new ContactsListHeader(circleSource);
        this.header = new ListItemWrapper<>(headerItem);
        // Taken from the header item built just above, so taps on this header reach the
        // subscription made in onStart.
        addClicks = headerItem.getAddClicks();
        this.analytics = analytics;
    }

    public Observable<String> getTitleObservable() {
        return titleObservable;
    }

    public void setListener(ContactsListController listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        // Loading is raised before subscribing and is cleared only by a load or an error, so a
        // source that never emits leaves it raised.
        setLoading(true);
        // Each emission of the Flowable rebuilds the whole list; both subscriptions go through
        // addDisposable so that onStop ends them.
        addDisposable(contactsSource
            .toObservable()
            .subscribeOn(getSubscribeScheduler())
            .observeOn(getObserveScheduler())
            .subscribeOn(getSubscribeScheduler())
            .observeOn(getObserveScheduler())
            .subscribe(this::onContactsLoaded, this::onLoadError));

        addDisposable(addClicks.subscribe(this::onAddClicked));
    }


    /**
     * Builds fresh cells for the whole list, keyed by contact id: three entities give three cells,
     * all under the same header.
     */
    private void onContactsLoaded(List<EmergencyContactEntity> contacts) throws Exception {
        List<EmergencyContactData> sortedContactsModels = toSortedContacts(contacts);

        List<ViewHolderModel<ContactsListCell>> holderModels = new ArrayList<>();

        for (EmergencyContactData sortedContactsModel : sortedContactsModels) {
            ContactsListCell cell = new ContactsListCell(header, sortedContactsModel.getId(), sortedContactsModel);
            holderModels.add(new ViewHolderModel<>(cell));
        }

        // Clearing first means items holds only the latest emission, never a mix of two loads.
        items.clear();
        items.addAll(holderModels);

        // Published after items is updated, so getItems already matches the rows in this update.
        itemsSubject.onNext(new ListUpdate<>(0, holderModels, getHeader()));
        setLoading(false);
    }


    /**
     * Only clears loading; items keep whatever the last successful load stored.
     */
    private void onLoadError(Throwable throwable) throws Exception {
        setLoading(false);
    }

    private void onAddClicked(Object o) throws Exception {
        // Walks from the controller to its parent presenter and then to the list presenter's
        // listener. This needs setScreen to have run, and the listener must be an
        // EmergencyContactsListInteractor or the cast throws.
        EmergencyContactsListInteractor interactor = (EmergencyContactsListInteractor) listener.getScreen().getListPresenter().getListener();
        interactor.addContact();
    }

    /**
     * Maps entities one to one, in input order. Only the first phone number and the first email
     * are kept, and each is null when its list is null or empty: phones [p1, p2] map to p1.
     */
    public static class ContactEntityMapper
        extends BaseMapper<List<EmergencyContactEntity>, List<EmergencyContactData>> {

        @Override
        public List<EmergencyContactData> map(List<EmergencyContactEntity> entity) {
            AvatarInfoMapper avatarInfoMapper = new AvatarInfoMapper();
            List<EmergencyContactData> contacts = new ArrayList<>();

            for (EmergencyContactEntity e : entity) {
                List<ContactInfo> emails = e.getEmails();
                List<ContactInfo> phoneNumber = e.getPhoneNumbers();
                EmergencyContactData contact = new EmergencyContactData(e.getId().getValue(),
                    avatarInfoMapper.map(e),
                    e.getAccepted(),
                    e.getFirstName(),
                    e.getLastName(),
                    phoneNumber != null && phoneNumber.size() > 0 ? phoneNumber.get(0).getContact() : null,
                    emails != null && emails.size() > 0 ? emails.get(0).getContact() : null,
                    e.getUrl(),
                    e.getOwnerId());
                contacts.add(contact);
            }

            return contacts;
        }


        /**
         * Applies the same mapping as map to a single entity.
         */
        public EmergencyContactData toContactModel(EmergencyContactEntity e) {
            List<ContactInfo> phoneNumber = e.getPhoneNumbers();
            List<ContactInfo> emails = e.getEmails();
            AvatarInfoMapper avatarInfoMapper = new AvatarInfoMapper();

            return new EmergencyContactData(e.getId().getValue(),
                avatarInfoMapper.map(e),
                e.getAccepted(),
                e.getFirstName(),
                e.getLastName(),
                phoneNumber != null && phoneNumber.size() > 0 ? phoneNumber.get(0).getContact() : null,
                emails != null && emails.size() > 0 ? emails.get(0).getContact() : null,
                e.getUrl(),
                e.getOwnerId());
        }
    }

    /**
     * Builds avatar input from the avatar and first name, with a fixed color and ACTIVE status
     * whatever the contact's accepted state.
     */
    private static class AvatarInfoMapper
        extends BaseMapper<EmergencyContactEntity, AvatarBitmapInfo> {

        @Override
        public AvatarBitmapInfo map(EmergencyContactEntity object) {
            return new AvatarBitmapInfo(
                object.getAvatar(), object.getFirstName(),
                AvatarBitmapBuilder.avatarColor,
                AvatarBitmapInfo.AvatarStatus.ACTIVE);
        }
    }

    public List<EmergencyContactData> toSortedContacts(List<EmergencyContactEntity> contactEntities) {
        List<EmergencyContactData> sortedContactsModels = mapper.map(contactEntities);
        // Sorts the mapped list in place; Collections.sort is stable, so contacts that compare
        // equal keep their input order.
        Collections.sort(sortedContactsModels, (o1, o2) -> compareContacts(o1, o2));
        return sortedContactsModels;
    }

    // Accepted contacts come before pending ones; contacts in the same state are ordered by first name.
    private static int compareContacts(EmergencyContactData contact1, EmergencyContactData contact2) {
        // Same-state pairs compare first names case-insensitively: "b" against "A" gives a
        // positive result, so "A" goes first. Mixed states use Double.compare(second, first):
        // accepted 1 against 0 gives -1, which puts the accepted contact first. Values other than
        // 0 and 1 also take that branch, with the larger value first.
        boolean bothAccepted = contact1.getAccepted() == 1 && contact2.getAccepted() == 1;
        boolean bothPending = contact1.getAccepted() == 0 && contact2.getAccepted() == 0;
        if (bothAccepted || bothPending) {
            return contact1.getFirstName().compareToIgnoreCase(contact2.getFirstName());
        } else {
            return Double.compare(contact2.getAccepted(), contact1.getAccepted());
        }
    }


    @Override
    public void onStop() {
        // Ends the contact and add-tap subscriptions added in onStart.
        dispose();
    }

    @Override
    public ListItemWrapper<ContactsListHeader> getHeader() {
        return header;
    }

    @Override
    public List<ViewHolderModel<ContactsListCell>> getItems() {
        // Returns the live list, not a copy.
        return items;
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<ContactsListCell>, ListItemWrapper<ContactsListHeader>>> observeSelected() {
        // This section produces no selection events.
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<ContactsListCell>, ListItemWrapper<ContactsListHeader>>> observeSelectionChanges() {
        return Observable.empty();
    }

    @Override
    public Observable<ListUpdate<ViewHolderModel<ContactsListCell>, ListItemWrapper<ContactsListHeader>>> observeDeselected() {
        // Delivers each load's ListUpdate to its subscribers.
        return itemsSubject;
    }

    @Override
    public void setTitleStream(Observable<String> titleStream) {
        // Stored for getTitleObservable, which returns null until this is called.
        this.titleObservable = titleStream;
    }

    @Override
    public String getTitle() {
        // Comes from the header wrapper, not from the title stream.
        return header.getTitle();
    }

    private void setLoading(boolean loading) {
        // Builds progress arguments from the flag and the tag, then emits them on the bus under
        // event code 18.
        Bundle bundle = FullscreenProgressArgs.createFullscreenProgressArgs(loading, tag);
        analytics.emit(18, bundle);
    }
}
