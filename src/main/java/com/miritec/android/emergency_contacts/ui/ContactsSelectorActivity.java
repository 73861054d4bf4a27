/*
 * Lets the user pick a phone contact to add as an emergency contact for the active circle.
 * onCreate loads the user and active circle and builds name lookups keyed by email and phone, one
 * set for circle members and one for contacts already added and passed in the intent. It then asks
 * for READ_CONTACTS; with the permission held, FamilyContactsTask loads the contacts into
 * resultHolder, which passes them to resultReceiver to build a ContactListFragment. Selecting a
 * contact rejects circle members and contacts already added; otherwise it texts an invite link and
 * enqueues ContactsSyncService, and the activity finishes when the added broadcast comes back.
 * Permission results, and contact results that arrive while not resumed, are stored in fields and
 * handled by onResume.
 */
package com.miritec.android.emergency_contacts.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.belroria.android.friendlocator.R;
import com.google.i18n.phonenumbers.Phonenumber;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.emergency_contacts.ContactsSyncService;
import com.miritec.android.first_user_experience.Contact;
import com.miritec.android.first_user_experience.account.FamilyContactsTask;
import com.miritec.android.first_user_experience.account.LetterContactsPair;
import com.miritec.android.first_user_experience.ui.ContactListFragment;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.android.shared.ui.ResultHolder;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.ConnectivityUtils;
import com.miritec.android.shared.utils.I18nPhoneUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContactsSelectorActivity extends NewBaseFragmentActivity implements ContactListFragment.ContactSelectListener {
    /**
     * Intent extra key for an ArrayList of Contact already added; onCreate reads it to fill the
     * existing-contact lookups.
     */
    final static String EXTRA_EXISTING_CONTACTS_LIST = "EXTRA_EXISTING_CONTACTS_LIST";
    ScrollView scrollView;
    EditText searchField;
    ContactListFragment contactsFragment;
    ProgressFragment progressFragment;
    ResultHolder resultHolder;
    /**
     * Member lookups map each email, and each phone in E.164 form, to the member's full name;
     * built once in onCreate.
     */
    HashMap<String, String> memberEmailNames;
    HashMap<String, String> memberPhoneNames;
    /**
     * Existing lookups map the emails and phones of contacts already added to their full names,
     * with phones stored as the Contact gives them.
     */
    HashMap<String, String> existingEmailNames;
    HashMap<String, String> existingPhoneNames;
    /**
     * Set by buildInviteLink on each selection and sent with the contact id to the sync service.
     */
    private String urlKey;
    private String selectedContactId;
    private String userId;
    private String circleId;
    /**
     * Null means no permission result is waiting; true or false is set by
     * onRequestPermissionsResult and used once, then cleared, by onResume.
     */
    private Boolean pendingPermissionGranted;
    /**
     * Contacts result that arrived while the activity was not resumed, delivered from onResume.
     */
    private volatile Bundle pendingContactsResult;

    /**
     * Callers pass the contacts already chosen so that onContactSelected can reject them; the
     * slide-in transition is reversed in onBackPressed.
     */
    public static void start(Activity activity, ArrayList<Contact> existingRecommenders) {
        Intent intent = new Intent(activity, ContactsSelectorActivity.class);
        intent.putParcelableArrayListExtra(ContactsSelectorActivity.EXTRA_EXISTING_CONTACTS_LIST, existingRecommenders);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public int getLayout() {
        return R.layout.emergency_contacts_recommender;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        UserManager userManager = UserManager.getInstance(this);
        String userId = userManager.initialize();
        // With no user id or active circle the activity finishes before any view is set up or any
        // permission is requested.
        if (TextUtils.isEmpty(userId)) {
            L360Log.logError("ContactsSelectorActivity", "user id not available!");
            finish();
            return;
        }

        this.userId = userId;

        CirclesManager cm = CirclesManager.getInstance(this);
        String circleId = cm.getActiveCircleId();
        if (TextUtils.isEmpty(circleId)) {
            L360Log.logError("ContactsSelectorActivity", "circle id not available!");
            finish();
            return;
        }

        this.circleId = circleId;
        memberEmailNames = new HashMap<String, String>();
        memberPhoneNames = new HashMap<String, String>();

        // When two members share an email or phone, the later member's name replaces the earlier
        // one in the map.
        Iterator<FamilyMember> iterator = cm.getCircle(this.circleId).getFamilyMembers().iterator();
        while (iterator.hasNext()) {
            FamilyMember member = iterator.next();
            String fullName = member.getFullName();
            String email = member.getEmail();
            if (email != null) {
                memberEmailNames.put(email, fullName);
            }
            Phonenumber.PhoneNumber phone = member.getPhoneNumber();
            if (phone != null) {
                String phoneE164 = I18nPhoneUtils.toE164(phone);
                memberPhoneNames.put(phoneE164, fullName);
            }
        }
        existingEmailNames = new HashMap<String, String>();
        existingPhoneNames = new HashMap<String, String>();
        ArrayList<Contact> existingRecommenders = getIntent().getParcelableArrayListExtra(ContactsSelectorActivity.EXTRA_EXISTING_CONTACTS_LIST);
        if (existingRecommenders != null) {
            // Null entries are skipped; each email and each phone of a contact maps to that
            // contact's full name.
            for (Contact contact : existingRecommenders) {
                if (contact == null) {
                    continue;
                }
                String fullName = contact.getFullName();

                for (String email : contact.getEmails()) {
                    existingEmailNames.put(email, fullName);
                }

                for (String phone : contact.getPhones()) {
                    existingPhoneNames.put(phone, fullName);
                }
            }
        }


        Metrics.logEvent("emergency-contacts-help-alert-recommender-view", new Object[0]);
        this.getSupportActionBar().setTitle(R.string.emergency_contacts_recommender_title);
        this.scrollView = (ScrollView) this.findViewById(R.id.scrollview);
        this.searchField = (EditText) this.findViewById(R.id.search_field);
        this.searchField.setOnEditorActionListener(editorActionListener);
        this.searchField.setOnFocusChangeListener(focusListener);
        this.searchField.addTextChangedListener(textWatcher);

        // The receiver is attached on both paths, so a result from a task started now or later
        // from onResume reaches resultReceiver.
        resultHolder = new ResultHolder();
        User currentUser = userManager.getUser2();

        // A false return is taken to mean the permission is already held, so loading starts at
        // once; otherwise it waits for onRequestPermissionsResult and then onResume.
        if (!AndroidUtils.requestPermissionsIfNeeded(this, new String[]{Manifest.permission.READ_CONTACTS}, 102)) {
            addCurrentUserAccount(currentUser);
        }
        resultHolder.sendResultTo(resultReceiver);
    }

    /**
     * Shows the progress fragment, which resultReceiver dismisses when the list arrives, then runs
     * FamilyContactsTask with the user's name and email, reporting into resultHolder.
     */
    private void addCurrentUserAccount(User currentUser) {
        progressFragment = ProgressFragment.newInstance(false);
        progressFragment.show(getSupportFragmentManager(), null);

        FamilyContactsTask task = new FamilyContactsTask(this, currentUser.getFirstName(), currentUser.getLastName(), currentUser.getEmail(), true, false, resultHolder);
        task.execute();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Granted starts loading the contacts; denied shows either a rationale or a
        // permission-denied dialog. The flag is cleared so each result is acted on once.
        if (pendingPermissionGranted != null) {
            if (pendingPermissionGranted) {
                addCurrentUserAccount();
            } else {
                requestContactsPermission();
            }
            pendingPermissionGranted = null;
        }
        // The volatile field is read once into a local and cleared before resending, so the same
        // result is not delivered twice; the receiver, now resumed, builds the list.
        Bundle pendingResult = pendingContactsResult;
        if (pendingResult != null) {
            pendingContactsResult = null;
            resultReceiver.send(0, pendingResult);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 102:
                // Only the first permission is checked. An empty grant array, as when the request
                // is cancelled, leaves the flag unchanged and onResume does nothing.
                if (grantResults.length > 0) {
                    if (permissions[0].equals(Manifest.permission.READ_CONTACTS)) {
                        pendingPermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    }
                }
                break;
        }

    }

    /**
     * Used from onResume, which has no user at hand, so the user is fetched again from
     * UserManager.
     */
    private void addCurrentUserAccount() {
        addCurrentUserAccount(UserManager.getInstance(this).getUser2());
    }

    private void requestContactsPermission() {
        // The rationale dialog is given request code 102, so its result comes back through the
        // same case in onRequestPermissionsResult; otherwise only the denied dialog is shown.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
            AndroidUtils.showPermissionRationaleDialog(this, Manifest.permission.READ_CONTACTS, 102, getString(R.string.contacts_permission), getString(R.string.contacts_permission_explanation_message));
            return;
        }
        ConnectivityUtils.createPermissionDeniedDialog(this).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverses the slide transition used by start.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onContactSelected(Contact contact) {
        // If READ_PHONE_STATE still has to be requested, the selection ends here; code 103 has no
        // case in onRequestPermissionsResult, so the contact has to be selected again.
        if (AndroidUtils.requestPermissionsIfNeeded(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 103)) {
            return;
        }

        Metrics.logEvent("emergency-contacts-help-alert-recommender-contact-click", new Object[0]);
        String selectedContactId = contact.getLookupKey();
        List<String> emails = new ArrayList<String>();
        List<String> phones = new ArrayList<String>();
        // Fills emails and phones for the contact identified by its lookup key.
        ContactUtils.collectContactNumbersAndEmails(this, selectedContactId, emails, phones);
        // A shared phone number only counts as a duplicate when the name matches as well
        for (String email : emails) {
            // Any email match with a circle member rejects the contact, whatever the name. Checks
            // run members first, then existing contacts, and the first hit shows one alert and
            // returns.
            String foundName = memberEmailNames.get(email);
            if (foundName != null) {
                showAlert(R.string.emergency_contacts_alert_text_cannot_add_circle_members);
                return;
            }
        }
        for (String phone : phones) {
            String foundName = memberPhoneNames.get(phone);
            // Names are compared with exact, case-sensitive equals. Example: a member "Ann Lee"
            // and a contact "Ann" with the same phone pass this check.
            if (foundName != null && foundName.equals(contact.getFullName())) {
                showAlert(R.string.emergency_contacts_alert_text_cannot_add_circle_members);
                return;
            }
        }
        // Same two checks against contacts already added, with a different message.
        for (String email : emails) {
            String foundName = existingEmailNames.get(email);
            if (foundName != null) {
                showAlert(R.string.emergency_contacts_alert_text_contact_already_added);
                return;
            }
        }
        for (String phone : phones) {
            String foundName = existingPhoneNames.get(phone);
            if (foundName != null && foundName.equals(contact.getFullName())) {
                showAlert(R.string.emergency_contacts_alert_text_contact_already_added);
                return;
            }
        }
        // buildInviteLink also stores the new code in urlKey, so it has to run before the urlKey
        // check below; every accepted selection gets a fresh code.
        String inviteLink = buildInviteLink();
        Uri uri = Uri.parse(inviteLink);
        Resources resources = getResources();
        String message = resources.getString(R.string.emergency_contacts_add_copy_with_link, uri);
        this.selectedContactId = selectedContactId;
        Metrics.logEvent("emergency-contacts-text-send", new Object[0]);
        // A contact with no phone numbers gets no SMS and no sync, and no alert is shown.
        if (phones.size() > 0) {
            AndroidUtils.sendSmsToRecipients(this, phones, message);
            // Sync runs only when both the lookup key and the code are non-empty. The progress
            // fragment stays up until the added broadcast dismisses it.
            if (!TextUtils.isEmpty(this.selectedContactId) && !TextUtils.isEmpty(this.urlKey)) {
                String[] contactIds = {this.selectedContactId};
                String[] urlKeys = {urlKey};
                progressFragment.show(getSupportFragmentManager(), null);
                ContactsSyncService.enqueueAddContactsUsingIds(this, userId, circleId, contactIds, urlKeys);
            } else {
                L360Log.logError("ContactsSelectorActivity", "Selected contact id or the urlKey is null/empty! Unable to save contact. " + this.selectedContactId + " " + this.urlKey);
            }
        }
    }

    @Override
    protected void invalidateData(Intent intent) {
        String action = intent.getAction();

        // The action is matched by suffix, so any prefix before ".CustomIntent" is accepted; the
        // toast, RESULT_OK and finish follow a successful sync.
        if (action != null && action.endsWith(".CustomIntent.ACTION_EMERGENCY_CONTACTS_ADDED")) {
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
        // Action suffixes this activity subscribes to, matching the suffix test in invalidateData.
        return new String[]{
                ".CustomIntent.ACTION_EMERGENCY_CONTACTS_ADDED",
        };
    }

    private String buildInviteLink() {
        // Eight-character random code, kept in urlKey so the sync service receives the same code
        // that is in the texted link.
        String code = ContactUtils.generateRandomString(8);
        urlKey = code;
        return "invite.example/e?c=" + code;
    }

    private void showAlert(int resId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(resId);
        // The only button has an empty handler, so tapping it just closes the dialog.
        builder.setPositiveButton(R.string.got_it_all_caps, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Before the fragment exists, focus changes do nothing.
            if (hasFocus && contactsFragment != null) {
                contactsFragment.scrollToTop();
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (contactsFragment != null) {
                // Filters with the whole current text on every change, not just the inserted
                // characters.
                contactsFragment.filter(s.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The search key only hides the keyboard, since filtering already happened in
            // textWatcher; returning true consumes the action, and any other action is left to the
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                AndroidUtils.hideSoftInput(ContactsSelectorActivity.this, v.getWindowToken());
                return true;
            }
            return false;
        }
    };

    /**
     * Created with a null handler, so onReceiveResult runs on whichever thread calls send,
     * including the direct call from onResume.
     */
    private ResultReceiver resultReceiver = new ResultReceiver(null) {
        @SuppressWarnings("unchecked")
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // A result that arrives while the activity is not resumed is kept and delivered from
            // onResume, so no fragment transaction happens after the state may have been saved.
            if (!isRezumed()) {
                // A later result overwrites an earlier one that has not yet been delivered.
                pendingContactsResult = resultData;
                return;
            }

            // The task's list of letter and contact pairs, read under the key EXTRA_ALL_CONTACTS.
            ArrayList<LetterContactsPair> contacts = resultData.getParcelableArrayList("EXTRA_ALL_CONTACTS");

            if (progressFragment != null && progressFragment.isResumed()) {
                progressFragment.dismiss();
            }

            // The list fragment is added only once; a later result does not replace a list already
            // shown.
            if (!hasFragment()) {
                contactsFragment = ContactListFragment.newInstance(contacts, false);
                contactsFragment.setScrollParams(scrollView, 0, 0);
                contactsFragment.setContactSelectListener(ContactsSelectorActivity.this);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment, contactsFragment)
                        .commit();
            }

        }
    };
}
