/*
 * Runs the add-an-emergency-contact flow: it offers a choice between the phone's contact list and
 * manual entry, then handles the contact that comes back and sends it an invite. Contact-list
 * picks come back through ContactPicker to workflowListener, which checks the current circle's
 * members for the full number. A match shows the add-circle-member dialog; otherwise the contact
 * is stored through EmergencyContactUtil and an invite is sent on success. Manual adds are zipped
 * with resume signals, so each added contact is passed on only when a matching
 * resumeManualSelection call has arrived. Two disposable sets keep the store subscriptions apart
 * from the manual-selection ones, and fromContactList and firstName carry state from one dialog to
 * the next.
 */
package com.miritec.koko.safety.emergency_contacts.add_contact;

import android.app.Activity;
import android.content.Context;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.safety.emergency_contacts.ContactPicker;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsUtils;
import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactPresenter;
import com.miritec.koko.safety.emergency_contacts.add_manual.ManualAddContactPresenter.ContactAdded;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.results.Result;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactEntity;
import com.miritec.safety.model_store.util.EmergencyContactUtil;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import lombok.NonNull;

public class EmergencyContactsPresenter {

    private final Scheduler subscribeScheduler;
    private final Scheduler observeScheduler;
    private final EmergencyContactsView view;
    private final Observable<CircleEntity> circleObservable;
    private final Consumer<KokoDialog> dialogAction;
    private final ManualContactSource manualContactSource;
    private final EmergencyContactUtil contactUtil;
    private final AnalyticsTracker tracker;
    /**
     * Emits true on each resumeManualSelection call. Being a PublishSubject, it drops signals sent
     * before a zip subscribes, so only resumes that arrive after a manual path has started count.
     */
    private final PublishSubject<Boolean> resumeSubject;
    /**
     * Holds the circle-lookup and add-contact subscriptions. It is only ever cleared, never
     * disposed, so it keeps accepting new subscriptions.
     */
    private final CompositeDisposable disposables;
    /**
     * Holds the manual-selection zips. Once dispose() has run, CompositeDisposable disposes
     * anything added to it at once.
     */
    private final CompositeDisposable manualDisposables;
    private final Context context;
    private String circleId;
    /**
     * Set by the choice dialog and read by "add another" so the same source is reused. It defaults
     * to false, which means the manual path if the choice dialog never ran.
     */
    private boolean fromContactList;
    /**
     * Name shown in the contact-added dialog, taken from the last picked or manually added
     * contact. It is null until one of those has happened.
     */
    private String firstName;
    /**
     * Built in the constructor with workflowListener; it starts picks, reads their result data and
     * sends invites.
     */
    ContactPicker workflow;
    /**
     * Receives every pick result from ContactPicker; request codes other than 10 and 11 are
     * ignored.
     */
    ContactPicker.ResultListener workflowListener = new ContactPicker.ResultListener() {
        @Override
        public void onResult(ContactPicker.ContactPickResult result) {
            // Request code 11 follows a manual add, 10 carries a contact to read from the result data
            if (result.getRequestCode() == 11) {
                manualContactSource.clearManualSelection();
                showAddContactOptions();
            } else if (result.getRequestCode() == 10) {
                ContactPicker.ContactInfo contactInfo = workflow.readContact(result.getData(), context);
                firstName = contactInfo.getName();
                // Plain string concatenation, e.g. country code "1" and phone "5551234" give
                // "15551234", which is the form compared against the members' numbers.
                String fullNumber = contactInfo.getCountryCode() + contactInfo.getPhone();
                // firstElement takes only the circle's current value, so the membership check runs
                // once per pick rather than on every later circle update.
                disposables.add(circleObservable.firstElement()
                        .observeOn(observeScheduler)
                        .subscribe(new Consumer<CircleEntity>() {
                            @Override
                            public void accept(CircleEntity circleEntity) throws Exception {
                                checkMembers(circleEntity);
                            }

                            public void checkMembers(CircleEntity circleEntity) throws Exception {
                                // A number already held by a circle member is not stored as an
                                // emergency contact; the user is asked to pick someone else
                                // instead.
                                if (EmergencyContactsUtils.containsPhoneNumber(circleEntity.getMembers(), fullNumber)) {
                                    showAddCircleMember();
                                } else {
                                    addContact(contactInfo);
                                }
                            }
                        }));
            }
        }
    };

    /**
     * The ContactPicker is wired to activityCallback here, so pick results can reach
     * workflowListener any time after construction.
     */
    public EmergencyContactsPresenter(Scheduler subscribeScheduler,
                                      Scheduler observeScheduler,
                                      EmergencyContactsView view,
                                      ManualContactSource manualContactSource,
                                      Context context,
                                      EmergencyContactUtil contactUtil,
                                      AnalyticsTracker tracker,
                                      Observable<CircleEntity> circleObservable,
                                      Consumer<KokoDialog> dialogAction,
                                      PublishSubject<ActivityEvent> activityCallback,
                                      String circleId) {
        this.subscribeScheduler = subscribeScheduler;
        this.observeScheduler = observeScheduler;
        this.view = view;
        this.manualContactSource = manualContactSource;
        this.context = context;
        this.contactUtil = contactUtil;
        this.tracker = tracker;
        this.circleObservable = circleObservable;
        this.dialogAction = dialogAction;
        this.circleId = circleId;
        workflow = new ContactPicker(activityCallback, workflowListener);
        resumeSubject = PublishSubject.create();
        manualDisposables = new CompositeDisposable();
        disposables = new CompositeDisposable();
    }

    public void resumeManualSelection() {
        // Each call releases at most one waiting manual contact through the zip.
        // EmergencyContactsFuePresenter.onStart calls it.
        resumeSubject.onNext(true);
    }

    /**
     * Clear disposables
     */
    public void clearDisposables() {
        // Disposes the current subscriptions but leaves the composite usable, unlike
        // disposeManualSelection.
        disposables.clear();
    }

    /**
     * Dispose any active manual selection observables.
     */
    public void disposeManualSelection() {
        // The isDisposed check makes repeated calls harmless.
        if (!manualDisposables.isDisposed()) {
            manualDisposables.dispose();
        }
    }

    /**
     * Stores the contact for circleId with an empty second field and a newly generated code. The
     * store call runs on subscribeScheduler and the result is handled on observeScheduler.
     */
    private void addContact(@NonNull ContactPicker.ContactInfo emergencyContactInfo) {
        if (emergencyContactInfo == null) {
            throw new NullPointerException("emergencyContactInfo");
        }
        // A new code is generated on each call and passed to the store with the contact.
        String code = EmergencyContactsUtils.generateRandomString(8);
        disposables.add(contactUtil.addEmergencyContact(
                emergencyContactInfo.getName(), "",
                emergencyContactInfo.getPhone(), emergencyContactInfo.getCountryCode(),
                emergencyContactInfo.getNote(), code, circleId)
                .observeOn(observeScheduler)
                .subscribeOn(subscribeScheduler)
                .subscribe((Result result) -> onAddContactResult(result)));
    }

    /**
     * SUCCESS sends an invite for the result's old entity, which must be an EmergencyContactEntity
     * or the cast throws. ERROR shows failed_communication, and any other state is ignored.
     */
    private void onAddContactResult(Result result) throws Exception {
        switch (result.getState()) {
            case SUCCESS:
                workflow.sendInvite((EmergencyContactEntity) result.getOldEntity(), view.getActivity(), tracker);
                break;
            case ERROR:
                view.showErrorMessage(R.string.failed_communication);
                break;
            default:
                break;
        }
    }

    /**
     * Shown after request code 11. "Add another" repeats the source recorded in fromContactList,
     * while done and dismiss both run dialogAction.
     */
    private void showAddContactOptions() {
        Consumer addAnotherAction = new Consumer<KokoDialog>() {
            @Override
            public void accept(KokoDialog kokoDialog) throws Exception {
                handleClick(kokoDialog);
            }

            public void handleClick(KokoDialog dialog) throws Exception {
                dialog.dismissDialog();
                if (fromContactList) {
                    tracker.logEvent("emergency-contacts-invite-started", "source", "contacts-list");
                    workflow.pickContact(view.getActivity());
                } else {
                    tracker.logEvent("emergency-contacts-invite-started", "source", "add-manually");
                    Observable<ContactAdded> manualContacts = manualContactSource.getManualContacts();
                    // zip pairs the n-th resume signal with the n-th manual contact and keeps only
                    // the contact. For example, with two resumes followed by contact A, A is
                    // emitted with the first resume and the second resume waits for the next
                    // contact.
                    manualDisposables.add(Observable.zip(resumeSubject, manualContacts, new BiFunction<Boolean, ContactAdded, ContactAdded>() {
                        @Override
                        public ContactAdded apply(Boolean resumed, ContactAdded contactAdded) throws Exception {
                            return pickContactAdded(resumed, contactAdded);
                        }

                        public ContactAdded pickContactAdded(Boolean resumed, ContactAdded contactAdded) throws Exception {
                            return contactAdded;
                        }
                    }).subscribe(new Consumer<ManualAddContactPresenter.ContactAdded>() {
                        @Override
                        public void accept(ManualAddContactPresenter.ContactAdded contactAdded) throws Exception {
                            onContactAdded(contactAdded);
                        }

                        public void onContactAdded(ContactAdded contactAdded) throws Exception {
                            // The name is recorded before the invite so that the next
                            // contact-added dialog can show it.
                            firstName = contactAdded.getEntity().getFirstName();
                            workflow.sendInvite(contactAdded.getEntity(), view.getActivity(), tracker);
                        }
                    }));
                }
            }
        };
        view.showContactAddedDialog(addAnotherAction, dialogAction, dialogAction, firstName);
    }

    /**
     * Called when the add button is clicked. Each choice closes the dialog, records the source in
     * fromContactList and logs invite-started with that source before it starts.
     */
    public void showAddContactChoice() {
        Consumer useContactListAction = new Consumer<KokoDialog>() {
            @Override
            public void accept(KokoDialog kokoDialog) throws Exception {
                handleClick(kokoDialog);
            }

            public void handleClick(KokoDialog dialog) {
                dialog.dismissDialog();
                fromContactList = true;
                tracker.logEvent("emergency-contacts-invite-started", "source", "contacts-list");
                workflow.pickContact(view.getActivity());
            }
        };
        Consumer addManuallyAction = new Consumer<KokoDialog>() {
            @Override
            public void accept(KokoDialog kokoDialog) throws Exception {
                handleClick(kokoDialog);
            }

            public void handleClick(KokoDialog dialog) {
                dialog.dismissDialog();
                fromContactList = false;
                tracker.logEvent("emergency-contacts-invite-started", "source", "add-manually");
                Observable<ContactAdded> manualContacts = manualContactSource.getManualContacts();
                // Starts a new zip on each click; earlier zips stay in manualDisposables alongside
                // it.
                manualDisposables.add(Observable.zip(resumeSubject, manualContacts, new BiFunction<Boolean, ContactAdded, ContactAdded>() {
                    @Override
                    public ContactAdded apply(Boolean resumed, ContactAdded contactAdded) throws Exception {
                        return pickContactAdded(resumed, contactAdded);
                    }

                    public ContactAdded pickContactAdded(Boolean resumed, ContactAdded contactAdded) throws Exception {
                        return contactAdded;
                    }
                }).subscribe(new Consumer<ContactAdded>() {
                    @Override
                    public void accept(ContactAdded contactAdded) throws Exception {
                        onContactAdded(contactAdded);
                    }

                    public void onContactAdded(ContactAdded contactAdded) throws Exception {
                        firstName = contactAdded.getEntity().getFirstName();
                        workflow.sendInvite(contactAdded.getEntity(), view.getActivity(), tracker);
                    }
                }));
            }
        };
        view.showAddContactChoiceDialog(useContactListAction, addManuallyAction);
    }

    /**
     * Shown when the picked number already belongs to a circle member. Its single button reopens
     * the contact picker and leaves fromContactList unchanged.
     */
    public void showAddCircleMember() {
        Consumer addCircleMemberAction = new Consumer<KokoDialog>() {
            @Override
            public void accept(KokoDialog kokoDialog) throws Exception {
                handleClick(kokoDialog);
            }

            public void handleClick(KokoDialog dialog) throws Exception {
                dialog.dismissDialog();
                workflow.pickContact(view.getActivity());
            }
        };
        view.showAddCircleMemberDialog(addCircleMemberAction);
    }

    /**
     * The dialogs and Activity the presenter needs; getActivity is used both to start picks and to
     * send invites.
     */
    public interface EmergencyContactsView {
        void showErrorMessage(int messageRes);

        void showContactAddedDialog(Consumer<KokoDialog> onSendAnother, Consumer<KokoDialog> onDone, Consumer<KokoDialog> onDismiss, String name);

        void showAddCircleMemberDialog(Consumer<KokoDialog> onSelectContact);

        void showAddContactChoiceDialog(Consumer<KokoDialog> onUseContactList, Consumer<KokoDialog> onAddManually);

        Activity getActivity();
    }

    /**
     * Supplies contacts added by hand. It is asked to reset its selection when request code 11
     * comes back.
     */
    public interface ManualContactSource {
        Observable<ContactAdded> getManualContacts();

        void clearManualSelection();
    }
}
