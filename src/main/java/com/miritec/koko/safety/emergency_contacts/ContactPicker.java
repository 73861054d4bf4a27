/*
 * Launches the system contact picker or an SMS invite, then reports the outcome to a
 * ResultListener only after the hosting activity has resumed. Both pickContact and sendInvite
 * first subscribe to the shared activity event stream. That subscription pairs the latest result
 * event with the latest other lifecycle event. Once that other event is ON_RESUME, it feeds the
 * result into onActivityResult, which disposes the subscription and calls the listener.
 * readContact turns a picked contact's Intent into a ContactInfo.
 */
package com.miritec.koko.safety.emergency_contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.i18n.phonenumbers.Phonenumber;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.country_picker.CountryPhoneUtils;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.safety.model_store.emergency_contacts.EmergencyContactEntity;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import lombok.NonNull;

public class ContactPicker {

    public static class ContactPickResult {
        private int requestCode;
        private Intent data;

        public int getRequestCode() {
            return requestCode;
        }

        public Intent getData() {
            return data;
        }

        public ContactPickResult(int requestCode, Intent data) {
            this.requestCode = requestCode;
            this.data = data;
        }
    }

   /**
    * Immutable snapshot of a picked contact. email has no getter, and readContact fills both email
    * and note with empty strings.
    */
   public static class ContactInfo {
        private final String name;
        public String getName() {
            return name;
        }
        private final String email;
        private final String phone;
        public String getPhone() {
            return phone;
        }
        private final int countryCode;
        public int getCountryCode() {
            return countryCode;
        }
        private final String note;
        public String getNote() { return note; }

       public ContactInfo(String name, String email, String phone, int countryCode, String note) {
           this.name = name;
           this.email = email;
           this.phone = phone;
           this.countryCode = countryCode;
           this.note = note;
       }
   }

    /**
     * Shared stream of lifecycle and result events. As a PublishSubject, it delivers only the
     * events emitted after a subscription is made.
     */
    private final PublishSubject<ActivityEvent> activityEvents;
    /**
     * At most one live subscription is kept, because subscribeToActivityEvents disposes the
     * previous one before replacing it.
     */
    private Disposable disposable;
    private final ResultListener listener;

    public ContactPicker(PublishSubject<ActivityEvent> activityEvents, ResultListener listener) {
        this.activityEvents = activityEvents;
        this.listener = listener;
    }

    /**
     * combineLatest emits nothing until each filtered stream has emitted once, then emits again on
     * every later event from either stream. For example, a result followed by ON_PAUSE and then
     * ON_RESUME gives two pairs; only the second, whose other event is ON_RESUME, reaches
     * onActivityResult.
     */
    private void subscribeToActivityEvents() {
        disposePicker();
        disposable = Observable.combineLatest(
                        activityEvents
                                .filter(activityEvent -> isActivityResult(activityEvent)),
                        activityEvents
                                .filter(activityEvent -> isNotActivityResult(activityEvent)),
                    (resultEvent, otherEvent) -> combineActivityEvents(resultEvent, otherEvent)
                ).subscribe(this::handleResume);
    }

    private static boolean isActivityResult(ActivityEvent activityEvent) throws Exception {
        return activityEvent.getActivityState() == ActivityEvent.ActivityState.ON_ACTIVITY_RESULT;
    }

    private static boolean isNotActivityResult(ActivityEvent activityEvent) throws Exception {
        return activityEvent.getActivityState() != ActivityEvent.ActivityState.ON_ACTIVITY_RESULT;
    }

    /**
     * When the other event is not ON_RESUME, the result event is dropped and resumed is false, so
     * handleResume ignores the pair.
     */
    private static ResumeResult combineActivityEvents(ActivityEvent resultEvent, ActivityEvent otherEvent) throws Exception {
        return otherEvent.getActivityState() == ActivityEvent.ActivityState.ON_RESUME
                ? new ResumeResult(resultEvent, true)
                : new ResumeResult(null, false);
    }

    private void handleResume(ResumeResult resumeResult) throws Exception {
        if (resumeResult.resumed) {
            onActivityResult(
                    resumeResult.event.getRequestCode(),
                    resumeResult.event.getResultCode(),
                    resumeResult.event.getData());
        }
    }

    /**
     * Does nothing when no subscription exists or it is already disposed, so it can run before
     * every new subscription and again inside onActivityResult.
     */
    private void disposePicker() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Request code 10 is the contact pick: only RESULT_OK delivers the data, and a cancelled pick
     * leaves the subscription alive. Request code 11 is the SMS invite: any result code ends the
     * subscription and delivers a null Intent. Other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    // Disposing before the listener runs stops a later resume from delivering the
                    // same result a second time.
                    disposePicker();
                    if (listener != null) {
                        listener.onResult(new ContactPickResult(requestCode, data));
                    }
                }
                break;
            case 11:
                disposePicker();
                if (listener != null) {
                    listener.onResult(new ContactPickResult(requestCode, null));
                }
                break;
        }
    }

    public void pickContact(Activity activity) {
        // Subscribing before launching makes sure the result and the ON_RESUME that follows are
        // seen, since the subject does not replay earlier events.
        subscribeToActivityEvents();
        Intent contactPickerIntent = new Intent(
                Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        if (activity != null) {
            // With a null activity nothing launches, but the subscription made above stays active.
            activity.startActivityForResult(contactPickerIntent, 10);
        }
    }

    /**
     * Reads the name and phone number of the picked contact from the given Intent.
     * Returns null if the contact could not be read.
     */
    public ContactInfo readContact(Intent data, Context context) {
        try {
            Uri contactUri = data.getData();
            String[] projection = null; // projection is null so whole row is returned
            String selection = null; // selection is null so entire table is searched
            String[] selectionArgs = null; // no where clause is used, so no selection arguments needed
            String sortOrder = null;
            Cursor cursor = context.getContentResolver().query(contactUri, projection, selection, selectionArgs, sortOrder);
            String phoneNumber;
            String name;
            try {
                // Only the first row of the picked Uri is read. An empty or null cursor throws
                // here, and the outer catch turns that into null.
                cursor.moveToFirst();
                int phoneColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA4);
                int nameColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                phoneNumber = cursor.getString(phoneColumn);
                name = cursor.getString(nameColumn);
            } finally {
                // The cursor is released before parsing, whether or not reading the columns
                // failed.
                if (cursor != null) {
                    cursor.close();
                }
            }
            Phonenumber.PhoneNumber phoneNumberBuilder = CountryPhoneUtils.parseNumberFromInput(context, phoneNumber);

            // Only the national number is kept, as a digit string; for example, +1 555 123 4567
            // becomes "5551234567". The int from getCountryCode() is stored as the country code. email and note
            // are always empty.
            return new ContactInfo(name, "", Long.toString(phoneNumberBuilder.getNationalNumber()) , phoneNumberBuilder.getCountryCode(), "");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sends an SMS invite with the emergency contact's share link to its first phone number.
     */
    public void sendInvite(@NonNull EmergencyContactEntity emergencyContact, Activity activity, AnalyticsTracker tracker) {
        Preconditions.checkNotNull(emergencyContact);
        Uri shareUri;
        // A url key takes precedence and is turned into a share link by buildShareUrl; only when
        // there is none is the stored url parsed as it is.
        if (emergencyContact.getUrlKey() != null) {
            shareUri = Uri.parse(EmergencyContactsUtils.buildShareUrl(emergencyContact.getUrlKey()));
        } else {
            shareUri = Uri.parse(emergencyContact.getUrl());
        }
        // The share link is passed as the format argument of the invite string resource. activity
        // must be non-null here, since its resources are read.
        String inviteMessage = activity.getResources().getString(com.miritec.koko.R.string.emergency_contacts_add_copy_with_link, shareUri);
        String number = null;
        // Only the first phone number is used. A null or empty list leaves number null.
        if (emergencyContact.getPhoneNumbers() != null && !emergencyContact.getPhoneNumbers().isEmpty()) {
            if (emergencyContact.getPhoneNumbers().get(0) != null) {
                number = emergencyContact.getPhoneNumbers().get(0).getContact();
            }
        }
        // The analytics event is logged before the SMS screen opens, whether or not the message is
        // later sent.
        tracker.logEvent("emergency-contacts-invite-sent");
        subscribeToActivityEvents();
        AndroidUtils.sendSmsToActivity(activity, number, inviteMessage, 11);
    }

    /**
     * combineActivityEvents leaves event null whenever resumed is false.
     */
    public static class ResumeResult {

        private ActivityEvent event;
        private boolean resumed;

        public ResumeResult(ActivityEvent event, boolean resumed){
            this.event = event;
            this.resumed = resumed;
        }
    }

    public interface ResultListener {
        void onResult(ContactPickResult result);
    }
}
