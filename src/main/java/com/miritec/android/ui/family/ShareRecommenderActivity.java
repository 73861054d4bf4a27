/*
 * Lets the user pick contacts to recommend the app to. onCreate shows a progress dialog, sets
 * localized texts, wires the search field and share button, and starts an AccountLookupTask whose
 * ResultHolder reports back to contactsReceiver. When contacts arrive the receiver dismisses the
 * progress dialog and, if the activity is resumed and has no fragment yet, adds a
 * ContactsFragment; if not, the list stays in pendingContacts and onPostResume resends it through
 * the same receiver. Taps toggle entries in selectedContacts, a map shared with the fragment, and
 * the share button label shows how many are selected.
 */
package com.miritec.android.ui.family;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.core.UserManager;
import com.miritec.android.models.gson.ShareAppData;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.swrve.SwrveConfig;
import com.miritec.android.ui.BackgroundTask;
import com.miritec.android.ui.MainMapActivity;
import com.miritec.android.ui.ResultHolder;
import com.miritec.android.first_user_experience.login_screens.AccountLookupTask;
import com.miritec.android.ui.addmember.Contact;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.ui.onboarding.ContactsFragment;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ShareRecommenderActivity extends NewBaseFragmentActivity implements ContactsFragment.ContactSelectListener {

    ContactsFragment contactsFragment;
    ScrollView scrollView;

    String userId;
    String circleId;

    ProgressFragment loadingDialog;

    ShareRecommenderLoader loader;

    /**
     * Maps a contact's lookup key to "First Last"; the same instance is handed to the fragment, so
     * toggles here are what the fragment shows after refreshList.
     */
    final HashMap<String, String> selectedContacts = new HashMap<String, String>();

    /**
     * True once a non-empty contact list has arrived; it picks between the count label and the
     * continue label on the button.
     */
    boolean hasContacts;

    /** Contact list that arrived while paused, shown again on resume. */
    ArrayList<Contact> pendingContacts;

    private EditText searchField;
    private Button shareButton;

    private View.OnFocusChangeListener focusListener = new SearchFocusListener(this);

    private TextWatcher searchWatcher = new SearchTextWatcher(this);

    private TextView.OnEditorActionListener editorActionListener = new SearchEditorActionListener(this);

    private View.OnClickListener shareClickListener = new ShareClickListener(this);

    BackgroundTask.BackgroundTaskListener<ShareAppData> shareListener = new ShareAppDataListener(this);

    private ResultHolder resultHolder;

    /**
     * callback for when the contact list arrives and we are ready to show contacts
     */
    private ResultReceiver contactsReceiver = new ResultReceiver(null) {
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Reads the list under the same key that onPostResume writes, so a resent list takes
            // the same path as the first delivery.
            ArrayList<Contact> contacts = resultData.getParcelableArrayList("EXTRA_ALL_CONTACTS");

            Logger.log("ShareRecommender", "Contacts received: " + contacts.size());

            // An empty list leaves hasContacts false, so updateInviteButton shows the continue
            // label instead of "invite 0".
            hasContacts = contacts.size() > 0;
            updateInviteButton();
            // Stored before the fragment check so that, if the fragment cannot be added now,
            // onPostResume can resend the list; it is cleared only after the fragment has been
            // added.
            pendingContacts = contacts;

            // dismiss contact loading progress
            if (loadingDialog != null && loadingDialog.isResumed()) {
                loadingDialog.dismiss();
            }

            // The fragment is added only when both checks pass; otherwise the list waits in
            // pendingContacts, which keeps a second fragment from being added on a later delivery.
            if (!hasFragment() && isRezumed()) {
                contactsFragment = ContactsFragment.newInstance(contacts, true);
                contactsFragment.attachScrollView(scrollView, 0, 0);
                // Passes the shared map so contacts selected before the fragment existed already
                // show as selected.
                contactsFragment.setSelectedContacts(selectedContacts);
                contactsFragment.setContactSelectListener(ShareRecommenderActivity.this);

                getSupportFragmentManager().beginTransaction().add(R.id.fragment, contactsFragment).commit();
                pendingContacts = null;
            }
        }
    };

    /**
     * Starts up in a new task.
     */
    public static void startInNewTask(Context parentContext) {
        MainMapActivity.startInNewTask(parentContext, ShareRecommenderActivity.class);
    }

    /**
     * Starts within existing task.
     */
    public static void start(Activity parentActivity) {
        Intent intent = new Intent(parentActivity, ShareRecommenderActivity.class);
        parentActivity.startActivity(intent);
        parentActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Starts within existing task, with a result expected in onActivityResult.
     */
    public static void startForResult(Activity parentActivity, int requestCode) {
        Intent intent = new Intent(parentActivity, ShareRecommenderActivity.class);
        parentActivity.startActivityForResult(intent, requestCode);
        parentActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.trackEvent("share-app-recommender-view");

        loadingDialog = ProgressFragment.newInstance(false);
        // Shown before the lookup starts; the receiver dismisses it only if the dialog is resumed
        // at that time.
        loadingDialog.show(getSupportFragmentManager(), null);

        // The default locale's language code selects which remote-config string is used for the
        // title and header.
        String lang = Locale.getDefault().getLanguage();

        getSupportActionBar().setTitle(SwrveConfig.getLocalizedString(this, lang, SwrveConfig.SwrveString.ShareAppSideMenuText));

        TextView headerTextView = (TextView) findViewById(R.id.header_text);
        headerTextView.setText(SwrveConfig.getLocalizedString(this, lang, SwrveConfig.SwrveString.ShareAppHeaderText));

        UserManager buh = UserManager.getInstance(this);
        userId = buh.getUserId();
        circleId = CircleStore.getInstance(this).getActiveCircleId();

        scrollView = (ScrollView) findViewById(R.id.scrollview);

        searchField = (EditText) findViewById(R.id.search_field);
        searchField.setOnFocusChangeListener(focusListener);
        searchField.addTextChangedListener(searchWatcher);
        searchField.setOnEditorActionListener(editorActionListener);

        shareButton = (Button) findViewById(R.id.share_button);
        // Starts at a count of 0 until contacts arrive and updateInviteButton sets the real label.
        shareButton.setText(getString(R.string.button_invite_x, 0));
        shareButton.setOnClickListener(shareClickListener);

        // retrieve our entire contact universe
        resultHolder = new ResultHolder();
        User currentUser = buh.getCurrentUser();
        // The lookup gets the current user's first name, last name and email, and the holder
        // through which the contact list comes back to contactsReceiver.
        new AccountLookupTask(this, currentUser.getFirstName(), currentUser.getLastName(), currentUser.getEmail(), resultHolder).execute();
        resultHolder.setReceiver(contactsReceiver);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Because the receiver was created with a null handler, send calls onReceiveResult
        // directly on this thread, so the waiting list is shown as soon as the activity has
        // resumed.
        if (pendingContacts != null) {
            Bundle data = new Bundle();
            data.putParcelableArrayList("EXTRA_ALL_CONTACTS", pendingContacts);
            contactsReceiver.send(0, data);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.share_recommender;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onContactSelected(Contact contact) {
        Logger.log("ShareRecommender", "onContactSelect: " + contact.toString());

        // The selection is toggled first, then the fragment redraws from the shared map, and then
        // the button count is read from the same map, so all three agree.
        toggleContact(contact);
        contactsFragment.refreshList();
        updateInviteButton();
    }

    private void toggleContact(Contact contact) {
        if (contact != null) {
            // remove returns the previous value, so null means the contact was not selected and it
            // is added; for example, a first tap on a contact gives size 1 ("invite 1") and a
            // second tap removes it, giving size 0. A null contact changes nothing.
            if(selectedContacts.remove(contact.getLookupKey()) == null) {
                // String concatenation turns a missing first or last name into the text "null" in
                // the stored value.
                selectedContacts.put(contact.getLookupKey(), contact.getFirstName() + " " + contact.getLastName());
            }
        }
    }

    private void updateInviteButton() {
        if (hasContacts) {
            int nSelected = selectedContacts.size();
            shareButton.setText(getString(R.string.button_invite_x, nSelected));

        } else {
            shareButton.setText(R.string.btn_continue);
        }
    }
}
