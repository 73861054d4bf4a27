/*
 * Handles adding an emergency contact by hand. onStart subscribes to toolbar menu items and to the
 * stored emergency-contact list. The next item triggers submitContact, which reads the form
 * through the view presenter, validates it and checks the cached list for duplicates. It then
 * takes the first circle value to turn away numbers that belong to circle members before saving. A
 * successful save is published on the contact-added stream and the screen is dismissed. A failed
 * save shows a communication error, and onStop calls the base dispose.
 */
package com.miritec.koko.safety.emergency_contacts.add_manual;

import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;

import com.miritec.koko.R;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.safety.emergency_contacts.EmergencyContactsUtils;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.results.Result;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactEntity;
import com.miritec.safety.model_store.util.EmergencyContactUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.List;

import lombok.NonNull;

public class ManualAddContactPresenter extends BaseInteractor {
    private final ManualAddContactRouter router;
    private final Observable<MenuItem> menuItemObservable;
    private final Observable<CircleEntity> circleObservable;
    private final Context context;
    private final EmergencyContactUtil contactUtil;
    private final ManualAddContactViewPresenter viewPresenter;
    private String circleId;
    /**
     * Stays null until the contact-list stream first emits. isDuplicateContact treats null as no
     * contacts, so a submit before that emission skips the duplicate check.
     */
    private List<EmergencyContactEntity> existingContacts;
    /**
     * Set just before the circle lookup. It is the integer country code followed by the national
     * number with no "+". For example, code 1 and "5551234567" give "15551234567", the string that
     * circle members are matched against.
     */
    private String fullPhoneNumber;
    /**
     * A new 8-character string is generated for each save attempt and passed to
     * addEmergencyContact.
     */
    private String pendingCode;
    /**
     * A PublishSubject, so subscribers see only the contacts added after they subscribe.
     */
    private PublishSubject<ContactAdded> contactAddedSubject;

    /**
     * An immutable snapshot of the form. lastName has no getter; the enclosing class reads it
     * directly when saving.
     */
    public static class EmergencyContactInfo {
        private final int countryCode;
        private final String firstName;
        private final String lastName;
        private final String phoneNumber;
        private final boolean valid;

        public String getFirstName() {
            return this.firstName;
        }

        public String getPhoneNumber() {
            return this.phoneNumber;
        }

        public int getCountryCode() {
            return this.countryCode;
        }

        public boolean isValid() {
            return this.valid;
        }

        public EmergencyContactInfo(String firstName, String lastName, String phoneNumber, int countryCode, boolean valid) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.phoneNumber = phoneNumber;
            this.countryCode = countryCode;
            this.valid = valid;
        }
    }

    /**
     * Wraps the entity returned by a successful save; it is the value published on the
     * contact-added stream.
     */
    public static class ContactAdded {
        private final EmergencyContactEntity entity;

        public EmergencyContactEntity getEntity() {
            return this.entity;
        }

        public ContactAdded(EmergencyContactEntity entity) {
            this.entity = entity;
        }
    }

    /**
     * Protected, so it is built from within the package, as the module does after creating the
     * router.
     */
    protected ManualAddContactPresenter(Scheduler subscribeScheduler, Scheduler observeScheduler, ManualAddContactRouter router, ManualAddContactViewPresenter viewPresenter, Observable<MenuItem> menuItemObservable, Observable<CircleEntity> circleObservable, Context context, EmergencyContactUtil contactUtil, String circleId) {
        super(subscribeScheduler, observeScheduler);
        this.router = router;
        this.viewPresenter = viewPresenter;
        this.menuItemObservable = menuItemObservable;
        this.circleObservable = circleObservable;
        this.context = context;
        this.contactUtil = contactUtil;
        this.circleId = circleId;
        this.contactAddedSubject = PublishSubject.create();
    }

    public Observable<ContactAdded> getContactAddedStream() {
        return this.contactAddedSubject;
    }

    @Override
    public void onStart() {
        // Only the item whose id is R.id.action_next starts a submit; other menu items are
        // ignored.
        addDisposable(this.menuItemObservable.observeOn(getObserveScheduler()).subscribeOn(getSubscribeScheduler()).subscribe(new Consumer<MenuItem>() {
            @Override
            public void accept(MenuItem menuItem) throws Exception {
                if (menuItem.getItemId() == R.id.action_next) {
                    ManualAddContactPresenter.this.submitContact();
                }
            }
        }));
        // Each emission replaces the cached list wholesale rather than merging into it.
        addDisposable(this.contactUtil.getAllEmergencyContactObservable().observeOn(getObserveScheduler()).subscribeOn(getSubscribeScheduler()).subscribe(list -> setExistingContacts(list)));
    }

    /**
     * Takes a raw List, so the assignment to the typed field is unchecked.
     */
    private void setExistingContacts(List emergencyContactEntities) throws Exception {
        this.existingContacts = emergencyContactEntities;
    }

    @Override
    public void onStop() {
        dispose();
    }

    /**
     * Only the first failing check is reported. Both fields empty gives the combined message; a
     * name with no phone gives the phone message; a blank-looking number goes to the validity
     * check only when the phone text itself is non-empty.
     */
    public void submitContact() {
        EmergencyContactInfo contactInfo = this.viewPresenter.getContactInfo();
        if (TextUtils.isEmpty(contactInfo.getFirstName()) && TextUtils.isEmpty(contactInfo.getPhoneNumber())) {
            this.viewPresenter.showError(R.string.please_enter_name_and_phone);
        } else if (TextUtils.isEmpty(contactInfo.getFirstName())) {
            this.viewPresenter.showError(R.string.please_enter_name);
        } else if (TextUtils.isEmpty(contactInfo.getPhoneNumber())) {
            this.viewPresenter.showError(R.string.please_enter_phone);
        } else if (!contactInfo.isValid()) {
            this.viewPresenter.showError(R.string.please_enter_valid_phone_number);
        } else if (isDuplicateContact(contactInfo)) {
            this.viewPresenter.showError(R.string.contact_already_added);
        } else {
            // Because phoneNumber is a String, this + is string concatenation, not arithmetic on
            // the country code.
            this.fullPhoneNumber = contactInfo.getCountryCode() + contactInfo.getPhoneNumber();
            // Only the first circle value is used, so later circle updates do not rerun the member
            // check. Unlike the other streams, no subscribeOn is applied here.
            addDisposable(this.circleObservable.firstElement().observeOn(getObserveScheduler()).subscribe(circleEntity -> checkCircleMembers(contactInfo, circleEntity)));
        }
    }

    // A number that already belongs to a circle member is not added as an emergency contact.
    private void checkCircleMembers(EmergencyContactInfo contactInfo, CircleEntity circleEntity) throws Exception {
        // Matched against the code-plus-number string without "+". A hit shows the dialog and
        // saves nothing.
        if (EmergencyContactsUtils.containsPhoneNumber(circleEntity.getMembers(), this.fullPhoneNumber)) {
            showDuplicateDialog();
        } else {
            // This resolves to the private overload taking EmergencyContactInfo, which performs
            // the save; it is not the base class's registration method.
            addDisposable(contactInfo);
        }
    }

    /**
     * Static helper used as the dialog's primary-click action; it only closes the dialog.
     */
    private static void closeDialog(KokoDialog dialog) throws Exception {
        dialog.dismissDialog();
    }

    public void showDuplicateDialog() {
        // The primary button only closes the dialog; no contact is saved on this path.
        Consumer<KokoDialog> clickListener = dialog -> closeDialog(dialog);
        this.viewPresenter.showContactDialog(clickListener);
    }

    private void addDisposable(@NonNull EmergencyContactInfo emergencyContactInfo) {
        // A fresh code is generated on every save attempt, including retries after an error.
        this.pendingCode = EmergencyContactsUtils.generateRandomString(8);
        // The save runs on the subscribe scheduler, and its result is handled on the observe
        // scheduler.
        addDisposable(this.contactUtil.addEmergencyContact(emergencyContactInfo.firstName, emergencyContactInfo.lastName, emergencyContactInfo.phoneNumber, emergencyContactInfo.countryCode, "", this.pendingCode, this.circleId).observeOn(getObserveScheduler()).subscribeOn(getSubscribeScheduler()).subscribe(result -> onContactAdded(result)));
    }

    private void onContactAdded(Result result) throws Exception {
        // The default label comes first in the text, but switch matching does not depend on order.
        // Any state other than ERROR or SUCCESS returns without doing anything.
        switch (result.getState()) {
            default:
                return;
            case ERROR:
                this.viewPresenter.showError(R.string.failed_communication);
                return;
            case SUCCESS:
                // The result's old entity is cast to EmergencyContactEntity. It is published
                // before dismiss, so listeners receive it while the screen is still shown.
                ContactAdded contactAdded = new ContactAdded((EmergencyContactEntity) result.getOldEntity());
                this.contactAddedSubject.onNext(contactAdded);
                this.viewPresenter.dismiss();
                return;
        }
    }

    // Matches either a separate country code and number or a single "+<code><number>" entry.
    private boolean isDuplicateContact(EmergencyContactInfo newContact) {
        if (this.existingContacts == null) {
            return false;
        }
        for (EmergencyContactEntity old : this.existingContacts) {
            if (old.getPhoneNumbers() != null) {
                for (EmergencyContactEntity.ContactInfo info : old.getPhoneNumbers()) {
                    // The stored country code is compared as a string with the decimal form of the
                    // entered code. For example, a stored "1" plus "5551234567" matches code 1 and
                    // "5551234567", but a stored "01" would not.
                    if (info.getCountryCode() != null && info.getContact() != null && info.getCountryCode().equals(Integer.toString(newContact.countryCode)) && info.getContact().equals(newContact.phoneNumber)) {
                        return true;
                    }
                    // This covers entries that store the whole international number in the contact
                    // field. A stored "+15551234567" matches code 1 and "5551234567" whatever its
                    // country-code field holds.
                    if (info.getContact() != null && info.getContact().equals("+" + Integer.toString(newContact.countryCode) + newContact.phoneNumber)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
