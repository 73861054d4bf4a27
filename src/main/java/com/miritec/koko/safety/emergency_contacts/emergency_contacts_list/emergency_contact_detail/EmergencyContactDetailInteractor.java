/*
 * Drives the emergency contact detail screen. onStart turns loading on, then subscribes to the
 * member stream for the admin flag, to the contacts list to find the contact with the held id,
 * show it and look up the circle member who owns it, and to the presenter's resend and delete
 * click streams. Resend and delete act on the contact most recently loaded; delete first hands
 * confirm and cancel callbacks to the presenter, and its result asks the presenter either to
 * refresh the view or to show an error. onStop disposes every subscription.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail;

import android.content.Context;
import android.os.Bundle;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.shared.utils.FullscreenProgressArgs;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.R2;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.safety.emergency_contacts.ContactPicker;
import com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.contacts_list.ContactsListPresenter;
import com.miritec.koko.safety.emergency_contacts.model.EmergencyContactData;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactEntity;
import com.miritec.safety.model_store.util.EmergencyContactUtil;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import org.reactivestreams.Publisher;

public class EmergencyContactDetailInteractor extends BaseInteractor {

    private final String tag = "ECDetailInteractor";
    private final String className = EmergencyContactDetailInteractor.class.getSimpleName();
    private final Context context;
    private final EmergencyContactUtil contactUtil;
    private final AnalyticsTracker analyticsTracker;
    private final EmergencyContactDetailPresenter presenter;
    ContactPicker contactPicker;
    /**
     * Last contact matched in the contacts stream; it is null until the first match and is used by
     * resend, delete and onMemberLoaded.
     */
    EmergencyContactEntity contactEntity;
    private final PublishSubject<ActivityEvent> eventSubject;
    private final EventBus analytics;

    private String contactId;
    private String circleId;

    private ContactsListPresenter.ContactEntityMapper contactMapper;

    private Flowable<List<EmergencyContactEntity>> contactsObservable;
    private Flowable<MemberEntity> memberObservable;
    private MemberRepository memberRepository;

    public EmergencyContactDetailInteractor(Scheduler subscribeScheduler,
                                            Scheduler observeScheduler,
                                            EmergencyContactDetailPresenter presenter,
                                            Context context,
                                            PublishSubject<ActivityEvent> eventSubject,
                                            EmergencyContactUtil contactUtil,
                                            AnalyticsTracker analyticsTracker,
                                            Flowable<List<EmergencyContactEntity>> contactsObservable,
                                            Flowable<MemberEntity> memberEntityStream,
                                            EventBus analytics,
                                            String contactId,
                                            String circleId,
                                            MemberRepository memberRepository) {
        super(subscribeScheduler, observeScheduler);

        this.presenter = presenter;
        this.context = context;
        this.eventSubject = eventSubject;
        this.analyticsTracker = analyticsTracker;
        contactPicker = new ContactPicker(eventSubject, null);
        this.contactUtil = contactUtil;
        this.contactId = contactId;
        contactMapper = new ContactsListPresenter.ContactEntityMapper();

        this.contactsObservable = contactsObservable;
        this.memberObservable = memberEntityStream;
        this.analytics = analytics;
        this.circleId = circleId;
        this.memberRepository = memberRepository;

        // Registered last, after every field is assigned, so the presenter never sees a partly
        // built interactor.
        this.presenter.setInteractor(this);
    }

    @Override
    public void onStart() {

        // Only onMemberLoaded or onError turn this off; if no list ever contains the contact,
        // neither runs and loading stays on.
        setLoading(true);
        // Every member emission updates the admin flag on the presenter, not only the first one.
        addDisposable(memberObservable
                .observeOn(getObserveScheduler())
                .subscribe(this::updateAdminState));

        addDisposable(contactsObservable
                .subscribeOn(getSubscribeScheduler())
                .observeOn(getObserveScheduler())
                .filter(list -> findContact(list) != null)
                .map(this::findContact)
                .doOnNext(this::onContactLoaded)
                // load the circle member who owns the contact
                .flatMap(this::loadCircleMember)
                .subscribe(this::onMemberLoaded, this::onError));

        addDisposable(presenter.getResendButtonObservable2()
                .subscribe(this::onResendClicked));

        addDisposable(presenter.getDeleteButtonObservable2()
                .subscribe(this::onDeleteClicked));
    }

    private void updateAdminState(MemberEntity memberEntity) throws Exception {
        presenter.setAdmin(memberEntity.isAdmin());
    }

    /**
     * This is a linear scan comparing each entity's id value with contactId. For ids A='1' and
     * B='2' with contactId '2' it returns B; for an empty list or no match it returns null.
     */
    private EmergencyContactEntity findContact(List<EmergencyContactEntity> emergencyContactList) throws Exception {
        for (EmergencyContactEntity entity : emergencyContactList) {
            if (entity.getId().getValue().equals(contactId)) {
                return entity;
            }
        }
        return null;
    }

    private void onContactLoaded(EmergencyContactEntity contactEntity) throws Exception {
        // The entity is stored before it is shown, so later clicks and onMemberLoaded use this
        // version.
        this.contactEntity = contactEntity;
        showContact(contactMapper.toContactModel(this.contactEntity));
    }

    private Publisher<MemberEntity> loadCircleMember(EmergencyContactEntity contactEntity) throws Exception {
        // The member is looked up by the contact's owner id within the circle taken from the
        // contact's own id.
        return memberRepository.getMember(new CompoundCircleId(contactEntity.getOwnerId(), contactEntity.getId().getCircleId()), false)
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler());
    }

    private void onMemberLoaded(MemberEntity memberEntity) throws Exception {
        String logMsg = "Contact Owner= " + memberEntity.getFirstName();
        // The ownership flag passed to the presenter is true when the held circleId equals the
        // contact's owner id, and the member's first name goes with it.
        presenter.showMemberStatus(circleId.equals(contactEntity.getOwnerId()), memberEntity.getFirstName());
        setLoading(false);
    }

    private void onError(Throwable throwable) throws Exception {
        // An error anywhere in the contacts chain ends that subscription; the detail stays as last
        // shown and loading is cleared.
        L360Log.logError("ECDetailInteractor", "Error= " + throwable.getMessage());
        setLoading(false);
    }

    private void onResendClicked(Object o) throws Exception {
        // Uses the last loaded contact, so before any contact has loaded this passes null.
        openContact(contactEntity);
    }

    private void onDeleteClicked(Object o) throws Exception {
        showDeleteConfirmation();
    }

    private void setLoading(boolean loading) {
        // The bundle carries the loading flag and this class's simple name and is emitted on the
        // event bus under code 18.
        Bundle bundle = FullscreenProgressArgs.createFullscreenProgressArgs(loading, className);
        analytics.emit(18, bundle);
    }

    void openContact(final EmergencyContactEntity contact) {
        contactPicker.sendInvite(contact, presenter.getActivity(), analyticsTracker);
    }

    @Override
    public void onStop() {
        // Clears the subscriptions so none deliver to the presenter after the screen stops, which
        // also cancels a delete still pending.
        dispose();
    }

    private void showContact(EmergencyContactData contactEntityModel) {
        presenter.setEmergencyContactData(contactEntityModel);
    }

    void showDeleteConfirmation() {
        // Confirm dismisses the dialog and then deletes; cancel only dismisses.
        Consumer<KokoDialog> onPrimaryClick = dialog -> onDeleteConfirmed(dialog);
        Consumer<KokoDialog> onSecondaryClick = dialog -> onDeleteCancelled(dialog);
        presenter.setDialogActions(onPrimaryClick, onSecondaryClick);
    }

    private void onDeleteConfirmed(KokoDialog dialog) throws Exception {
        dialog.dismissDialog();
        deleteContact();
    }

    private static void onDeleteCancelled(KokoDialog dialog) throws Exception {
        dialog.dismissDialog();
    }

    void deleteContact() {
        // Deletes the last loaded contact, and the subscription is tracked with the others so
        // onStop can cancel it.
        addDisposable(contactUtil.deleteEmegencyContact(contactEntity)
                .observeOn(getObserveScheduler())
                .subscribeOn(getSubscribeScheduler())
                .subscribe(this::onDeleteResult));
    }

    private void onDeleteResult(Result<EmergencyContactEntity> result) throws Exception {
        // SUCCESS asks the presenter to refresh the view, ERROR shows the failed-communication
        // message, and any other state is ignored.
        switch (result.getState()) {
            case SUCCESS:
                onDeleteSucceeded();
                break;
            case ERROR:
                presenter.showMessage(R2.string.failed_communication);
                break;
            default:
                break;
        }
    }

    private void onDeleteSucceeded() {
        presenter.refreshView();
    }

}
