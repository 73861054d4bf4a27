/*
 * Lets the user pick phone contacts as emergency contacts during onboarding, texts each of them an
 * invite link, and then asks a sync service to register the contacts whose SMS went out. onCreate
 * loads circle members into email and phone maps and starts a contacts task; contactsReceiver
 * takes its result and attaches a ContactListFragment. Each tap toggles a contact in
 * selectedContacts and refuses ones that match circle members. The add button calls
 * startSendingInvites, which arms a timeout and calls sendInvite for each contact. SmsSentReceiver
 * results reach onSmsResult through SmsResultHandler on the main looper, and the server request is
 * queued once every selected contact has an outcome.
 */
package com.miritec.android.first_user_experience.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.google.i18n.phonenumbers.Phonenumber;
import com.miritec.android.first_user_experience.account.LetterContactsPair;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.emergency_contacts.ContactsSyncService;
import com.miritec.android.emergency_contacts.ui.ContactUtils;
import com.miritec.android.first_user_experience.Contact;
import com.miritec.android.first_user_experience.account.FamilyContactsTask;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.android.shared.ui.ResultHolder;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.I18nPhoneUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OnboardingAddEmergencyContactsActivity extends NewBaseFragmentActivity
        implements ContactListFragment.ContactSelectListener {

    private static final String TAG = "OnboardingAddEmergencyContactsActivity";
    /**
     * Message what values for SmsResultHandler: MSG_RESULT carries one contact's outcome,
     * MSG_TIMEOUT the overall time limit.
     */
    private static final int MSG_RESULT = 0;
    private static final int MSG_TIMEOUT = 1;
    /**
     * Every SMS sent PendingIntent uses this one action, so every registered SmsSentReceiver sees
     * every broadcast and must filter by the lookup_id extra.
     */
    private static final String ACTION_SMS_SENT = "ACTION_EMERGENCY_CONTACT_ADD_SMS_SENT";
    /**
     * Milliseconds (10 s) after startSendingInvites before the timeout task may post MSG_TIMEOUT.
     */
    private static final long SMS_TIMEOUT = 10000L;

    /** Arguments intent extra to store animation type */
    private static final String EXTRA_ANIM_TYPE = "EXTRA_ANIM_TYPE";
    /** Arguments intent extra to store metrics for add button click */
    private static final String EXTRA_METRIC_ADD_BUTTON_CLICK_CONTACTS_ADDED
            = "EXTRA_METRIC_ADD_BUTTON_CLICK_CONTACTS_ADDED";

    private View skipButton;
    /**
     * Skipping reports RESULT_OK, the same as completing, while back reports RESULT_CANCELED.
     */
    private View.OnClickListener skipClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

    private Button addContactsButton;
    private View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Tapping add with nothing selected does nothing.
            if (selectedContacts.size() > 0) {

                final String metricsContext = getIntent()
                        .getStringExtra(EXTRA_METRIC_ADD_BUTTON_CLICK_CONTACTS_ADDED);

                // The event name is the extra followed by the count, e.g. a prefix "p_" with 3
                // contacts selected logs "p_3"; no event is logged without the extra.
                if (metricsContext != null) {
                    Metrics.logEvent(metricsContext + selectedContacts.size(), new Object[0]);
                }

                startSendingInvites();
            }
        }
    };

    private ProgressFragment progressFragment;
    /**
     * Set by invalidateData when the added action arrives and cleared at the start of each sending
     * round; onResume closes the screen when it is true, and the timeout task posts nothing when
     * it is true.
     */
    private boolean finished;

    private ScrollView scrollView;
    private EditText searchField;
    private ContactListFragment contactsFragment;

    /**
     * Selected contacts keyed by lookup key, with the display name as value; handed to the list
     * fragment, and its size drives the button label and the completion check in onSmsResult.
     */
    private final HashMap<String, String> selectedContacts = new HashMap<>();

    /**
     * Per-contact send state keyed by lookup key, filled by sendInvite and read by onSmsResult and
     * onDestroy.
     */
    private HashMap<String, ContactInvite> invites = new HashMap<>();

    /**
     * Number of contacts that have a final outcome in the current round.
     */
    private int smsSentCount;
    /**
     * Incremented for every PendingIntent, so each phone number gets a distinct request code and a
     * new PendingIntent instead of a match for an existing one.
     */
    private int smsRequestCode;
    private SmsResultHandler resultHandler;
    private String userId;
    private String circleId;

    /**
     * Circle members' email and E.164 phone, each mapped to the member's full name; addContact
     * uses them to block members, and lookups are exact string matches.
     */
    private HashMap<String, String> emailToName;
    private HashMap<String, String> phoneToName;
    private ResultHolder resultHolder;
    // Contacts result that arrived while the activity was not resumed, delivered from onResume
    private volatile Bundle pendingContactsResult;

    /**
     * Moves SMS outcomes and the timeout onto the main looper, where invites and counters are
     * touched; messages that arrive while the activity is not resumed are dropped.
     */
    private static class SmsResultHandler extends Handler {

        private OnboardingAddEmergencyContactsActivity activity;

        public SmsResultHandler(Looper looper, OnboardingAddEmergencyContactsActivity activity) {
            super(looper);
            this.activity = activity;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESULT:
                    // Result after sending SMS
                    Bundle bundle = msg.getData();
                    String lookupId = bundle.getString("lookup_id");
                    boolean success = bundle.getBoolean("success");
                    if (activity.isRezumed()) activity.onSmsResult(lookupId, success);
                    break;

                case MSG_TIMEOUT:
                    // Timeout for sending SMS (just in case)
                    if (activity.isRezumed()) activity.onSendFailed();
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a user id or an active circle the screen finishes at once, and return skips the
        // rest of setup.
        UserManager userManager = UserManager.getInstance(this);
        String userId = userManager.initialize();
        if (TextUtils.isEmpty(userId)) {
            L360Log.logError(TAG, "user id not available!");
            finish();
            return;
        }

        // Remember user id
        this.userId = userId;

        CirclesManager circlesManager = CirclesManager.getInstance(this);
        String circleId = circlesManager.getActiveCircleId();
        if (TextUtils.isEmpty(circleId)) {
            L360Log.logError(TAG, "circle id not available!");
            finish();
            return;

        } else {

            // Remember circle id
            this.circleId = circleId;
        }

        emailToName = new HashMap<>();
        phoneToName = new HashMap<>();

        // getCircle's result is used without a null check, so the active circle must already be
        // available here.
        List<FamilyMember> members = circlesManager.getCircle(circleId).getFamilyMembers();

        String membersLog = "Family members found: " + members.size();
        for (FamilyMember member : members) {

            String name = member.getFullName();
            String email = member.getEmail();

            // A member with no email or no phone is simply left out of that map.
            if (email != null) {
                emailToName.put(email, name);
            }

            Phonenumber.PhoneNumber phoneNumber = member.getPhoneNumber();
            if (phoneNumber != null) {

                String phone = I18nPhoneUtils.toE164(phoneNumber);
                phoneToName.put(phone, name);
            }
        }

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Setup skip button
        skipButton = findViewById(R.id.button_skip);
        skipButton.setOnClickListener(skipClickListener);

        // Setup add contacts button
        addContactsButton = findViewById(R.id.add_contacts_button);
        // The label starts at a count of 0, and updateAddButtonText changes it on each toggle.
        addContactsButton.setText(getString(R.string.button_add_x, 0));
        addContactsButton.setOnClickListener(addClickListener);

        // Progress stays up until contactsReceiver dismisses it after the contacts arrive.
        progressFragment = ProgressFragment.newInstance(false);
        progressFragment.show(getSupportFragmentManager(), null);

        // Setup scroll view
        scrollView = findViewById(R.id.scrollview);

        // Setup search view
        searchField = findViewById(R.id.search_field);
        searchField.setOnEditorActionListener(editorActionListener);
        searchField.setOnFocusChangeListener(focusListener);
        searchField.addTextChangedListener(searchTextWatcher);

        // Fetch contacts
        resultHolder = new ResultHolder();
        User user = userManager.getUser2();
        FamilyContactsTask contactsTask = new FamilyContactsTask(this,
                user.getFirstName(), user.getLastName(), user.getEmail(), true, false, resultHolder);

        contactsTask.execute();
        // The task's result reaches contactsReceiver through resultHolder.
        resultHolder.sendResultTo(contactsReceiver);

        // Prepare result handler
        resultHandler = new SmsResultHandler(Looper.getMainLooper(), this);
    }

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Focus and typing only act once the list fragment exists; before the contacts load
            // they have no effect.
            if (hasFocus && contactsFragment != null) {

                contactsFragment.scrollToTop();
            }
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // Ignore
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Ignore
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Each change refilters the list with the whole current text, not just the edited
            // part.
            if (contactsFragment != null) {

                contactsFragment.filter(s.toString());
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // If finished was set, the screen closes with RESULT_OK when it comes back.
        if (finished) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        // The volatile field is read once and cleared before redelivery, so a parked result is
        // replayed only once; contactsReceiver checks again whether the activity is resumed.
        Bundle pendingResult = pendingContactsResult;
        if (pendingResult != null) {
            pendingContactsResult = null;
            contactsReceiver.send(0, pendingResult);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters receivers still waiting on results; onSmsResult nulls the ones it has
        // already unregistered, so those are skipped.
        for (ContactInvite invite : invites.values()) {
            if (invite.smsReceiver != null) {
                unregisterReceiver(invite.smsReceiver);
                invite.smsReceiver = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();

        // Anim type 1 slides vertically; any other value, including a missing extra, slides
        // horizontally.
        if (1 == getIntent().getIntExtra(EXTRA_ANIM_TYPE, 0)) {
            overridePendingTransition(R.anim.slide_in_from_top,
                    R.anim.slide_out_from_bottom);
        } else {
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
        }
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Only the search action is consumed, and it hides the keyboard; other actions return
            // false so the default handling runs.
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    AndroidUtils.hideSoftInput(OnboardingAddEmergencyContactsActivity.this, v.getWindowToken());
                    return true;
            }

            return false;
        }
    };

    /**
     * Handles results from fetching contacts
     */
    private ResultReceiver contactsReceiver = new ResultReceiver(null) {

        // The receiver was created with a null Handler, so this runs on whatever thread calls
        // send; a result that comes while the activity is not resumed is parked in
        // pendingContactsResult for onResume.
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Results that arrive while the activity is not resumed are kept and delivered from
            // onResume.
            if (!isRezumed()) {
                pendingContactsResult = resultData;
                return;
            }

            // The list is expected under EXTRA_ALL_CONTACTS and is used without a null check.
            ArrayList<LetterContactsPair> contacts = resultData
                    .getParcelableArrayList("EXTRA_ALL_CONTACTS");

            String contactsLog = "Contacts received: " + contacts.size();

            if (progressFragment != null && progressFragment.isResumed()) {
                progressFragment.dismiss();
            }

            // Attach the fragment if we're not added yet
            if (!hasFragment()) {

                // Create contacts list fragment
                contactsFragment = ContactListFragment.newInstance(contacts, true);
                // Reached only when no fragment is attached yet, so a later result leaves the
                // existing list unchanged; the new fragment gets the scroll view, this listener
                // and the current selection.
                contactsFragment.setScrollParams(scrollView, 0, 0);
                contactsFragment.setContactSelectListener(OnboardingAddEmergencyContactsActivity.this);
                contactsFragment.setSelectedContacts(selectedContacts);

                getSupportFragmentManager().beginTransaction().add(R.id.fragment,
                        contactsFragment).commit();
            }
        }
    };

    @Override
    protected void invalidateData(Intent intent) {

        String action = intent.getAction();
        // Matched by suffix against the same string that getActionListenerList registers, so any
        // prefix before it is accepted.
        if (action != null && action.endsWith(".CustomIntent.ACTION_EMERGENCY_CONTACTS_ADDED")) {

            finished = true;

            if (progressFragment != null && progressFragment.isResumed()) {
                progressFragment.dismiss();
            }

            Toast.makeText(this, R.string.emergency_contacts_message_contact_added, Toast.LENGTH_LONG).show();

            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected String[] getActionListenerList() {

        // The one action invalidateData responds to.
        return new String[] {
                ".CustomIntent.ACTION_EMERGENCY_CONTACTS_ADDED"
        };
    }

    @Override
    public void onContactSelected(Contact contact) {

        String selectLog = "onContactSelect: " + contact.toString();
        // The list and the button are refreshed after each toggle so both show the new selection
        // count.
        addContact(contact);
        contactsFragment.refreshAdapter();
        updateAddButtonText();
    }

    /**
     * Toggles contact in the pending invite list
     * @param contact
     */
    private void addContact(Contact contact) {

        if (contact != null) {

            String lookupKey = contact.getLookupKey();

            // A null from remove means the contact was not selected, so this tap adds it; a
            // non-null value means the tap just deselected it.
            if (selectedContacts.remove(lookupKey) == null) {

                // Check for possible duplicates
                List<String> emails = new ArrayList<>();
                List<String> phones = new ArrayList<>();
                // Fills both lists with the contact's emails and phone numbers so they can be
                // checked against circle members.
                ContactUtils.collectContactNumbersAndEmails(this, lookupKey, emails, phones);

                for (String email : emails) {

                    String existingName = emailToName.get(email);
                    // Any email shared with a circle member blocks the add, whatever the names.
                    if (existingName != null) {

                        // Possible duplicate based on email
                        String duplicateLog = "Possible duplicate based on email " + email
                                + " name: " + contact.getFullName();
                        showErrorDialog(R.string.emergency_contacts_alert_text_cannot_add_circle_members);
                        return;
                    }
                }

                for (String phone : phones) {

                    String existingName = phoneToName.get(phone);
                    // A shared phone blocks the add only when the member's full name also equals
                    // the contact's full name; the same number under another name is allowed.
                    if (existingName != null && existingName.equals(contact.getFullName())) {

                        // Possible duplicate based on phone
                        String duplicateLog = "Possible duplicate based on phone " + phone
                                + " name: " + contact.getFullName();
                        showErrorDialog(R.string.emergency_contacts_alert_text_cannot_add_circle_members);
                        return;
                    }
                }

                // Store clean name in the list for display
                String cleanName = contact.getFirstName() + " " + contact.getLastName();
                // E.g. first name "Ann" and last name "Lee" are stored as "Ann Lee".
                selectedContacts.put(lookupKey, cleanName);

            }
        }
    }

    private void updateAddButtonText() {

        int count = selectedContacts.size();
        // The count is formatted into the button_add_x string.
        addContactsButton.setText(getString(R.string.button_add_x, count));
    }

    /**
     * Initiated process of sending SMS messages to selected contacts.
     */
    private void startSendingInvites() {

        // Progress stays up until invalidateData or onSendFailed closes the screen.
        progressFragment.show(getSupportFragmentManager(), null);

        // Per-round state is reset so a second tap on add counts from zero.
        smsSentCount = 0;
        finished = false;

        // A one-shot Timer runs this on its own thread after SMS_TIMEOUT; it posts to the handler
        // so onSendFailed runs on the main thread, and it does nothing once finished is true or
        // the activity is not resumed.
        TimerTask task = new TimerTask() {

            @Override
            public void run() {

                if (!finished && isRezumed()) resultHandler.sendEmptyMessage(MSG_TIMEOUT);
            }
        };

        new Timer().schedule(task, SMS_TIMEOUT);

        // Each selected contact gets one sendInvite call; most outcomes come back later through
        // the handler, but a contact with no phone is counted synchronously.
        for (String lookupkey : selectedContacts.keySet()) {

            sendInvite(lookupkey);
        }
    }

    /**
     * Send state for one contact: its receiver (null once unregistered), the link code sent in its
     * SMS, whether a send succeeded, and whether its outcome has been taken, so later results are
     * ignored.
     */
    private static class ContactInvite {
        SmsSentReceiver smsReceiver;
        String linkCode;
        boolean sent;
        boolean handled;
    }

    /**
     * Sends invite to specified contact.
     * @param lookupkey
     */
    private void sendInvite(String lookupkey) {

        // Any earlier invite for the same key is replaced by fresh state with a new link code.
        invites.remove(lookupkey);

        ContactInvite invite = new ContactInvite();
        invites.put(lookupkey, invite);
        // An 8-character code from ContactUtils forms the link, and the same code is later sent to
        // the server for contacts whose SMS went out.
        invite.linkCode = ContactUtils.generateRandomString(8);
        String link = "lf360.co/e?c=" + invite.linkCode;
        Uri linkUri = Uri.parse(link);

        Resources res = getResources();
        // The link is placed into the localized copy template.
        String smsText = res.getString(R.string.emergency_contacts_add_copy_with_link, linkUri);
        String messageLog = "Generated message: " + smsText;

        // Get phone numbers for contact
        List<String> phoneNumbers = ContactUtils.getPhoneNumbers(this, lookupkey);

        // No receiver is registered for this contact, so it is counted at once as a failed result.
        if (phoneNumbers.size() == 0) {

            L360Log.logError(TAG, "No phone numbers found for contact with lookupKey: " + lookupkey);

            // Since there is no phone number, unlikely that something can still be done
            onSmsResult(lookupkey, false);
            return;
        }

        String phonesLog = "Found phones: " + phoneNumbers.size();

        // The receiver expects one result per phone number and reports failure only when all of
        // them fail.
        SmsSentReceiver smsReceiver = new SmsSentReceiver(phoneNumbers.size(),
                resultHandler, lookupkey);

        registerReceiver(smsReceiver, new IntentFilter(ACTION_SMS_SENT));
        invite.smsReceiver = smsReceiver;

        // One intent, carrying the lookup key, serves every number and part; setPackage limits the
        // broadcast to this app, and the receiver uses lookup_id to ignore other contacts'
        // results.
        Intent intent = new Intent(ACTION_SMS_SENT);
        intent.setPackage(getPackageName());
        intent.putExtra("lookup_id", lookupkey);
        SmsManager smsManager = SmsManager.getDefault();

        for (int i = 0; i < phoneNumbers.size(); i++) {

            String number = phoneNumbers.get(i);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, smsRequestCode++, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            String sendingLog = "Sending to: " + number;

            // divideMessage splits text that does not fit one SMS, and it is called again for each
            // number.
            ArrayList<String> messageParts = smsManager.divideMessage(smsText);

            if (messageParts.size() > 1) {

                String last = messageParts.get(messageParts.size()-1);

                // A last part shorter than the link means the link was cut; the link here is 21
                // characters, so e.g. a 10-character last part triggers the re-split.
                if (last.length() < link.length()) {

                    // The link got split across parts; divide the text without
                    // the link and send the link as its own last part

                    String brokenLinkLog = "Link broken in last part: " + last;

                    // Recalculate message parts without the link

                    String split = res.getString(R.string.emergency_contacts_add_copy_with_link, "");
                    messageParts = smsManager.divideMessage(split);

                    // The link goes as a separate final part so it is never split across messages.
                    messageParts.add(linkUri.toString());
                }

                // One sent intent per part, since sendMultipartTextMessage takes a list with one
                // entry for each part.
                ArrayList<PendingIntent> intents = new ArrayList<>();

                for (String part : messageParts) {

                    intents.add(pendingIntent);
                    String partLog = "   " + part;
                }

                smsManager.sendMultipartTextMessage(number, null, messageParts, intents, null);

            } else {
                smsManager.sendTextMessage(number, null, smsText, pendingIntent, null);
            }
        }
    }

    /**
     * Shows error dialog with specified message ID
     * @param id
     */
    private void showErrorDialog(int id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(id);
        // The listener does nothing; AlertDialog dismisses itself when the button is tapped.
        builder.setPositiveButton(R.string.got_it_all_caps,
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Just dismiss dialog
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Tracks the send results for one contact across all its numbers: the first RESULT_OK posts
     * success at once, and failure is posted only when failures reach expectedCount.
     */
    private static class SmsSentReceiver extends BroadcastReceiver {

        private int expectedCount = 1;
        private int failureCount;
        private Handler handler;
        private String lookupId;

        public SmsSentReceiver(int expectedCount, Handler handlerToNofify, String lookupId) {

            this.expectedCount = expectedCount; // number of expected messages
            this.handler = handlerToNofify; // message handler to notify
            this.lookupId = lookupId; // lookup id of the contact
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // All receivers share one action, so broadcasts for other contacts are ignored here.
            if (!lookupId.equals(intent.getStringExtra("lookup_id"))) return;

            // The result code carries the outcome of the send that fired this broadcast.
            int resultCode = getResultCode();
            String resultLog = "Received sms result broadcast--- resultCode: " + resultCode;

            switch (resultCode) {
                case Activity.RESULT_OK:

                    // Message was sent out successfully
                    Message message = Message.obtain();
                    message.what = MSG_RESULT;
                    Bundle bundle = new Bundle();
                    bundle.putString("lookup_id", lookupId);
                    bundle.putBoolean("success", true);
                    message.setData(bundle);
                    // Every success posts a message; onSmsResult keeps only the first one for each
                    // contact through the handled flag.
                    handler.sendMessage(message);
                    break;

                default:

                    // Sending message failed
                    L360Log.logError(TAG, "Message sent failed! resultCode: "+ resultCode);

                    failureCount++;

                    // With expectedCount 2, only the second failure posts; a single failure out of
                    // two numbers posts nothing.
                    if (failureCount == expectedCount) {

                        // Notify that all messages failed
                        message = Message.obtain();
                        message.what = MSG_RESULT;
                        bundle = new Bundle();
                        bundle.putString("lookup_id", lookupId);
                        bundle.putBoolean("success", false);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                    break;
            }
        }
    }

    /**
     * Records one contact's outcome and unregisters its receiver; once every selected contact has
     * an outcome, it queues the add request for the contacts that succeeded.
     */
    private void onSmsResult(String lookupId, boolean success) {

        String resultLog = "Sms Send result: " + success + " lookupId: " + lookupId;

        if (!success) {

            // Display error toast
            Toast.makeText(this, R.string.emergency_contacts_message_send_error, Toast.LENGTH_LONG).show();
        }

        ContactInvite invite = invites.get(lookupId);
        if (invite != null) {

            // A contact that was already handled returns before the count, so repeated success
            // broadcasts cannot inflate smsSentCount.
            if (invite.handled) return;
            invite.handled = true;
            invite.sent = success;
            if (invite.smsReceiver != null) unregisterReceiver(invite.smsReceiver);
            invite.smsReceiver = null;

        } else {

            // Something really bad happened
            L360Log.logError(TAG, "Unexpected error Extra data for contact is missing: " + lookupId);
        }

        // The contact is counted even when its invite entry is missing.
        smsSentCount++;

        // Equality makes this fire once, on the last outstanding outcome; e.g. with 3 contacts
        // selected it fires on the third result.
        if (smsSentCount == selectedContacts.size()) {

            // All SMS messages have been sent, send emergency contact request to the server
            ArrayList<String> lookupkeys = new ArrayList<>();
            ArrayList<String> linkCodes = new ArrayList<>();

            for (String lookupkey : invites.keySet()) {

                ContactInvite contactInvite = invites.get(lookupkey);

                // Contacts whose SMS failed or who had no phone number are left out of the
                // request.
                if (contactInvite.sent) {

                    lookupkeys.add(lookupkey);
                    linkCodes.add(contactInvite.linkCode);
                }
            }

            // Lookup keys and link codes stay index-aligned because one loop builds both.
            String[] lookupkeyArray = lookupkeys.toArray(new String[lookupkeys.size()]);
            String[] linkCodeArray = linkCodes.toArray(new String[linkCodes.size()]);

            // The request is queued with the user and circle ids saved in onCreate; nothing here
            // waits for it to complete.
            ContactsSyncService.enqueueAddContactsUsingIds(this, userId, circleId, lookupkeyArray, linkCodeArray);
        }
    }

    /**
     * Timeout path: hides progress, shows the send error and finishes with RESULT_OK, the same
     * code as success.
     */
    private void onSendFailed() {

        // Hide progress dialog
        if (progressFragment != null && progressFragment.isResumed()) {
            progressFragment.dismiss();
        }

        // Display error toast
        Toast.makeText(this, R.string.emergency_contacts_message_send_error, Toast.LENGTH_LONG).show();

        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public int getLayout() {

        return R.layout.onboarding_add_emergency_contacts;
    }
}
