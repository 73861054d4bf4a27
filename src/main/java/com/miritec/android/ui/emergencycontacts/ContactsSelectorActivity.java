/*
 * Lets the user pick a phone contact and invite them as an emergency contact for the current
 * circle by text message with a generated link. onCreate maps circle members' emails and phones,
 * and those of contacts already added, then shows a loading dialog and starts AccountLookupTask.
 * ContactsResultReceiver fills the picker from that lookup. onContactSelect rejects circle members
 * and duplicates and texts every phone of the contact. On the first successful send,
 * SmsSentReceiver saves the contact through ContactsSyncService, and an added-contacts broadcast
 * closes the screen with RESULT_OK.
 */
package com.miritec.android.ui.emergencycontacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.core.UserManager;
import com.miritec.android.emergencycontacts.ContactsSyncService;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.ui.MainMapActivity;
import com.miritec.android.ui.ResultHolder;
import com.miritec.android.first_user_experience.login_screens.AccountLookupTask;
import com.miritec.android.ui.addmember.Contact;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.ui.onboarding.ContactsFragment;
import com.miritec.android.utils.PhoneUtils;
import com.miritec.android.utils.Logger;
import com.miritec.android.utils.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsSelectorActivity extends NewBaseFragmentActivity implements ContactsFragment.ContactSelectListener {

    private static final String TAG = "ContactsSelectorActivity";

    private ResultHolder resultHolder;
    private EditText searchField;
    /**
     * Built with a null handler, so its callback runs on the thread that delivers the result.
     */
    private ResultReceiver resultReceiver = new ContactsResultReceiver(this, null);

    ContactsFragment contactsFragment;
    ScrollView scrollView;
    /**
     * Shown in onCreate and again for each send. It is dismissed by the result receiver, by an
     * all-failed send, or by the added broadcast, each only while isResumed.
     */
    ProgressFragment loadingDialog;

    private String userId;
    private String circleId;
    /**
     * Set by onContactSelect, and urlKey by buildInviteLink, before any text goes out.
     * SmsSentReceiver reads both to save the contact, and a newer selection overwrites both.
     */
    private String selectedContactId;
    private String urlKey;

    /**
     * At most one is registered at a time: onContactSelect unregisters the previous one, and
     * onDestroy unregisters any that is left.
     */
    private SmsSentReceiver smsReceiver;

    /**
     * Maps a circle member's email, or formatted phone, to the member's full name; filled only
     * when a circle id exists.
     */
    private HashMap<String, String> emailToName;
    private HashMap<String, String> phoneToName;
    /**
     * Maps emails and phones of the contacts passed in EXTRA_EXISTING_CONTACTS_LIST to their full
     * names, so the same contact is not added twice.
     */
    private HashMap<String, String> existingEmails;
    private HashMap<String, String> existingPhones;

    private View.OnFocusChangeListener focusListener = new FocusListener(this);
    private TextWatcher textWatcher = new TextChangeListener(this);
    private TextView.OnEditorActionListener editorActionListener = new EditorActionListener(this);

    public static void startWithContacts(Activity context, ArrayList<Contact> selectedContacts) {
        Intent intent = new Intent(context, ContactsSelectorActivity.class);
        // Passes the contacts already chosen, so onContactSelect can reject them as duplicates.
        intent.putParcelableArrayListExtra("EXTRA_EXISTING_CONTACTS_LIST", selectedContacts);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Builds the back stack main map, then contacts list, then selector, so Back lands on the
     * contacts list. No existing contacts are passed, so only the circle-member checks can match.
     */
    public static void startWithBackStack(Activity context) {
        Intent addIntent = new Intent(context, ContactsSelectorActivity.class);
        addIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Intent mainMap = MainMapActivity.createIntent(context);
        Intent contacts = ContactsActivity.createIntent(context);

        TaskStackBuilder.create(context)
                .addNextIntent(mainMap)
                .addNextIntent(contacts)
                .addNextIntent(addIntent)
                .startActivities();

        context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserManager usermanager = UserManager.getInstance(this);
        String userId = usermanager.getUserId();
        if (TextUtils.isEmpty(userId)) {
            Logger.warn(TAG, "user id not available!");
            finish();
            return;
        } else {
            this.userId = userId;
        }

        // Create emails and phone number map for current circle members
        // so we will know if user tries to invite one of them.
        CircleStore circleStore = CircleStore.getInstance(this);
        String circleId = circleStore.getCurrentCircleId();
        // With no circle id the screen stays open, but no maps, loading dialog or lookup are set
        // up.
        if (TextUtils.isEmpty(circleId)) {
            Logger.warn(TAG, "circle id not available!");
        } else {
            this.circleId = circleId;

            emailToName = new HashMap<String, String>();
            phoneToName = new HashMap<String, String>();

            for (FamilyMember member : circleStore.getCircle(this.circleId).getFamilyMembers()) {

                String fullName = member.getFullName();

                String email = member.getEmail();
                if (email != null) {
                    emailToName.put(email, fullName);
                }

                com.google.c.a.i.a_2 phone = member.getPhoneNumber();
                if (phone != null) {
                    // Member phones are keyed by PhoneUtils.formatNumber output, and later lookups
                    // are exact string matches, so a selected contact's phone matches only if
                    // fillContactDetails yields the same string.
                    String formated = PhoneUtils.formatNumber(phone);
                    phoneToName.put(formated, fullName);
                }
            }

            // Create emails and phone number map for items we are going to append
            // so we can detect duplicates
            existingEmails = new HashMap<String, String>();
            existingPhones = new HashMap<String, String>();
            ArrayList<Contact> existingList = getIntent().getParcelableArrayListExtra(
                    "EXTRA_EXISTING_CONTACTS_LIST");
            if (existingList != null) {
                Logger.debug(TAG, "Existing contacts: " + existingList.size());
                for (Contact contact : existingList) {

                    // Null entries in the passed list are skipped.
                    if (contact == null) {
                        Logger.debug(TAG, "null contact...");
                        continue;
                    }

                    String fullName = contact.getFullName();

                    // When two contacts share an email or phone, the later contact's name
                    // overwrites the earlier one.
                    for (String email : contact.getEmails()) {
                        existingEmails.put(email, fullName);
                    }

                    for (String phone : contact.getPhones()) {
                        existingPhones.put(phone, fullName);
                    }
                }
            }

            Analytics.trackEvent("emergency-contacts-help-alert-recommender-view");

            loadingDialog = ProgressFragment.newInstance(false);
            loadingDialog.show(getSupportFragmentManager(), null);

            getSupportActionBar().setTitle(R.string.emergency_contacts_recommender_title);

            scrollView = (ScrollView)findViewById(R.id.scrollview);

            searchField = (EditText) findViewById(R.id.search_field);
            searchField.setOnEditorActionListener(editorActionListener);
            searchField.setOnFocusChangeListener(focusListener);
            searchField.addTextChangedListener(textWatcher);

            resultHolder = new ResultHolder();

            User user = usermanager.getUser();

            new AccountLookupTask(
                    this,
                    user.getFirstName(),
                    user.getLastName(),
                    user.getEmail(),
                    true,
                    false,
                    resultHolder).execute();

            resultHolder.setReceiver(resultReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters a receiver still waiting for send results, so none outlives the activity.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public int getLayout() {
        return R.layout.emergency_contacts_recommender;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onContactSelect(Contact contact) {

        Logger.debug(TAG, "onContactSelect: " + contact.toString());

        Analytics.trackEvent("emergency-contacts-help-alert-recommender-contact-click");

        String key = contact.getLookupKey();

        List<String> emails = new ArrayList<String>();
        List<String> phones = new ArrayList<String>();
        ContactJsonHelper.fillContactDetails(this, key, emails, phones);

        // before proceeding lets check to see if the contact can be added
        // based on phone or email.
        // Cases
        //      1. family member
        //      2. duplicate Contact

        Logger.debug(TAG, "Emails: ");
        for (String email : emails) {
            Logger.debug(TAG, "      " + email);

            String name = emailToName.get(email);

            if (name != null) {
                //family member
                Logger.debug(TAG, "Possible duplicate based on email " + email + " name: " + contact.getFullName());

                showErrorDialog(R.string.emergency_contacts_alert_text_cannot_add_circle_members);
                return;
            }
        }

        Logger.debug(TAG, "Phones: ");
        for (String phone : phones) {

            Logger.debug(TAG, "      " + phone);

            String name = phoneToName.get(phone);

            if (name != null && name.equals(contact.getFullName())) {

                //family member
                Logger.debug(TAG, "Possible duplicate based on phone " + phone + " name: " + contact.getFullName());

                showErrorDialog(R.string.emergency_contacts_alert_text_cannot_add_circle_members);
                return;
            }
        }

        // Lets now check for duplicate added contacts

        for (String email : emails) {

            String name = existingEmails.get(email);

            if (name != null) {

                //duplicate added contact
                Logger.debug(TAG, "Possible duplicate based on email " + email + " name: " + contact.getFullName());

                showErrorDialog(R.string.emergency_contacts_alert_text_contact_already_added);
                return;
            }
        }

        for (String phone : phones) {

            String name = existingPhones.get(phone);

            if (name != null && name.equals(contact.getFullName())) {

                //duplicate added contact
                Logger.debug(TAG, "Possible duplicate based on phone " + phone + " name: " + contact.getFullName());

                showErrorDialog(R.string.emergency_contacts_alert_text_contact_already_added);
                return;
            }
        }


        // This runs only after the duplicate checks pass, so a new contact with emails but no
        // phones ends here with the send-error toast.
        if (phones.isEmpty()) {
            Toast.makeText(this, R.string.emergency_contacts_message_send_error, Toast.LENGTH_LONG).show();
            return;
        }

        loadingDialog.show(getSupportFragmentManager(), null);

        // generate an invite link
        String linkId = buildInviteLink();
        Uri uri = Uri.parse(linkId);

        // create sms message from template
        String template = getResources().getString(R.string.emergency_contacts_add_copy_with_link, uri);
        Logger.debug(TAG, "Generated message: " + template);

        selectedContactId = key;

        // sent receiver
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
        // Expects one sent result per phone, so the error appears only once every phone has
        // failed.
        smsReceiver = new SmsSentReceiver(phones.size());
        registerReceiver(smsReceiver, new IntentFilter("ACTION_EMERGENCY_CONTACT_ADD_SMS_SENT"));
        Intent broadcastIntent = new Intent("ACTION_EMERGENCY_CONTACT_ADD_SMS_SENT");
        // Setting the package limits the sent-status broadcast to this app.
        broadcastIntent.setPackage(getPackageName());

        // send sms
        SmsManager sms = SmsManager.getDefault();

        Analytics.trackEvent("emergency-contacts-text-send");

        for (int i = 0; i < phones.size(); i++) {

            String phone = phones.get(i);
            // Request code i makes each phone's PendingIntent distinct; with equal intents and the
            // same code, the system would return a single shared PendingIntent. FLAG_ONE_SHOT lets
            // each fire once.
            PendingIntent sentPi = PendingIntent.getBroadcast(this, i, broadcastIntent,
                    PendingIntent.FLAG_ONE_SHOT);
            Logger.debug(TAG, "Sending to: " + phone);

            // Split SMS message into several messages
            // Pending intents for each message part part which will contain the
            // same message parameters
            ArrayList<String> parts = sms.divideMessage(template);
            // A template that fits in one part is sent with sendTextMessage.
            if (parts.size() > 1) {

                String lastPart = parts.get(parts.size() - 1);

                // if the link is cut by a part, lets ensure the entire URL is sent via a separate sms
                if (lastPart.length() < linkId.length()) {
                    Logger.debug(TAG, "Link broken in last part: " + lastPart);

                    parts = sms.divideMessage(getResources().getString(R.string.emergency_contacts_add_copy_with_link, ""));

                    // manually add full url
                    parts.add(uri.toString());
                }

                // sendMultipartTextMessage takes one sent intent per part, so the list is filled
                // to match parts, with only the last part reporting.
                ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
                for (int p = 0; p < parts.size(); p++) {
                    sentIntents.add(p == parts.size() - 1 ? sentPi : null);
                    Logger.debug(TAG, "   " + parts.get(p));
                }

                // Delivery intents are null, so only the sent status is reported.
                sms.sendMultipartTextMessage(phone, null, parts, sentIntents, null);
            } else {
                sms.sendTextMessage(phone, null, template, sentPi, null);
            }
        }
    }

    @Override
    protected void invalidateData(Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            // Dismisses the loading dialog, confirms with a toast, returns RESULT_OK and closes
            // the screen.
            if (action.endsWith(".CustomIntent.ACTION_EMERGENCY_CONTACTS_ADDED")) {

                if (loadingDialog != null && loadingDialog.isResumed()) {
                    loadingDialog.dismiss();
                }

                Toast.makeText(this, R.string.emergency_contacts_message_contact_added, Toast.LENGTH_LONG).show();
                // set result
                setResult(RESULT_OK);

                finish();
            }
        }
    }

    @Override
    protected String[] getActionListenerList() {
        return new String[]{
                ".CustomIntent.ACTION_EMERGENCY_CONTACTS_ADDED"
        };
    }

    /**
     * Generates the invite link for an outgoing emergency contact text.
     */
    private String buildInviteLink() {

        // Asks generateRandomCode for a code of length 8 and keeps it in urlKey. The link embeds
        // it as its c query value, and SmsSentReceiver later saves it with the contact.
        urlKey = ContactJsonHelper.generateRandomCode(8);

        return "links.example/e?c=" + urlKey;
    }

    private void showErrorDialog(int messageId) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setMessage(messageId);
        // The single button is handled by DialogButtonListener.
        alert.setPositiveButton(R.string.got_it_all_caps, new DialogButtonListener(this));

        alert.create().show();
    }

    /**
     * Collects the per-phone sent results for one selection. The first RESULT_OK unregisters it
     * and saves the contact; otherwise failures are counted until all phones have failed. With 3
     * phones, two failures then a success save the contact, while three failures show the error
     * toast.
     */
    private class SmsSentReceiver extends BroadcastReceiver {

        private int failureCount;
        /**
         * The default of 1 is always replaced by the phone count in the constructor.
         */
        private int expectedFailures = 1;

        public SmsSentReceiver(int failuresToExpect) {
            this.expectedFailures = failuresToExpect;
        }

        /**
         * Unregisters this instance, but clears the field only if it still points here, so a newer
         * receiver stays tracked.
         */
        private void release() {
            unregisterReceiver(this);
            if (smsReceiver == this) {
                smsReceiver = null;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int result = getResultCode();
            Logger.debug(TAG, "Received sms result broadcast--- resultCode: " + result);
            if (result == Activity.RESULT_OK) {

                // After this, results for the remaining phones are no longer received.
                release();

                Analytics.trackEvent("emergency-contacts-text-send-success");

                Logger.debug(TAG, "Sms successfully sent, save contact...");

                if (TextUtils.isEmpty(selectedContactId) || TextUtils.isEmpty(urlKey)) {
                    Logger.warn(TAG, "Selected contact id or the urlKey is null/empty! Unable to save contact. "
                            + selectedContactId + " " + urlKey);
                } else {
                    // Single-element arrays, because startSaveContacts takes parallel arrays of
                    // contact ids and url keys.
                    String[] contactIds = new String[1];
                    String[] urls = new String[1];

                    contactIds[0] = selectedContactId;
                    urls[0] = urlKey;

                    ContactsSyncService.startSaveContacts(
                            ContactsSelectorActivity.this, userId, circleId, contactIds, urls);
                }

            } else {
                Logger.warn(TAG, "Message sent failed! resultCode: " + result);
                failureCount++;
                // The error fires when the count reaches the number of phones that were texted.
                if (failureCount == expectedFailures) {
                    Logger.debug(TAG, "Failed to send to all phone numbers");
                    release();

                    Toast.makeText(ContactsSelectorActivity.this,
                            R.string.emergency_contacts_message_send_error, Toast.LENGTH_LONG).show();

                    if (loadingDialog != null && loadingDialog.isResumed()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        }
    }
}
