/*
 * Lets the user pick contacts and send them share invites. onCreate either requests READ_CONTACTS
 * or starts FamilyContactsTask through submitUser. The task reports through resultHolder to
 * contactsReceiver, which adds a ContactListFragment. Taps toggle entries in selectedContacts,
 * keyed by lookup key, and the share button sends those keys in a ShareInvitesTask whose callback
 * stores the outcome and finishes. A granted permission is handled in onResume, and a contacts
 * result that arrives while the activity is not resumed is replayed from onPostResume.
 */
package com.miritec.android.first_user_experience;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.account.LetterContactsPair;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.ShareAppData;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.first_user_experience.account.FamilyContactsTask;
import com.miritec.android.first_user_experience.ui.ContactListFragment;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.ui.ResultHolder;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.ConnectivityUtils;
import com.miritec.android.shared.utils.Metrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ShareRecommenderActivity extends NewBaseFragmentActivity implements ContactListFragment.ContactSelectListener {

    /**
     * Matched in onRequestPermissionsResult to recognise the contacts permission answer.
     */
    private static final int REQUEST_PERMISSION_READ_CONTACTS = 34;
    /**
     * The receiver reads the contact list out of the result bundle under this key.
     */
    private static final String EXTRA_ALL_CONTACTS = "EXTRA_ALL_CONTACTS";

    private Button shareButton;
    private EditText searchField;
    private ScrollView scrollView;

    private ResultHolder resultHolder;
    private ContactListFragment contactsFragment;
    /**
     * Maps each lookup key to a "first last" display name. Its size drives the button label and
     * its keys are what get invited. The same map instance is shared with the list fragment.
     */
    private final HashMap<String, String> selectedContacts = new HashMap<String, String>();
    /**
     * True once a received contact list is non-empty; it decides whether the button shows an
     * invite count or "continue".
     */
    private boolean hasContacts;

    private ShareInvitesTask inviteTask;
    private String circleId;
    private String userId;

    /**
     * Set by the permission callback so that the contact load starts in onResume instead of inside
     * that callback.
     */
    private boolean pendingContactsLoad = false;
    private ProgressFragment progressFragment;
    /**
     * Contacts result that arrived while the activity was not resumed, delivered from onPostResume.
     */
    private Bundle pendingContactsResult;

    public static void start(Context context) {
        MainMapActivity.startWithActivity(context, ShareRecommenderActivity.class);
    }

    /**
     * Slides in from the right; onBackPressed plays the reverse animation.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ShareRecommenderActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ShareRecommenderActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Metrics.logEvent("share-app-recommender-view");
        String language = Locale.getDefault().getLanguage();

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.drawer_item_share);
        }

        TextView headerText = (TextView) findViewById(R.id.header_text);
        headerText.setText(R.string.share_life360_header_message);

        UserManager userManager = UserManager.getInstance(this);
        // These two values are passed unchanged to ShareInvitesTask as its circle and user
        // arguments.
        circleId = userManager.initialize();
        userId = CirclesManager.getInstance(this).getActiveCircleId();

        // Scrolling support
        scrollView = (ScrollView) findViewById(R.id.scrollview);

        //Search field text watcher
        searchField = (EditText) findViewById(R.id.search_field);
        searchField.setOnFocusChangeListener(focusListener);
        searchField.addTextChangedListener(textWatcher);
        searchField.setOnEditorActionListener(editorActionListener);

        //Share button text and click listener
        shareButton = (Button) findViewById(R.id.share_button);
        // The label starts with a count of 0 because nothing is selected yet.
        String buttonText = getString(R.string.button_invite_x, 0);
        shareButton.setText(buttonText);
        shareButton.setOnClickListener(sendClickListener);

        resultHolder = new ResultHolder();

        User user = userManager.getUser2();

        //Check permission and request contacts
        if (!AndroidUtils.requestPermissionsIfNeeded(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSION_READ_CONTACTS)) {
            submitUser(user);
        }

        //Start listening for contacts
        resultHolder.sendResultTo(contactsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the load deferred by a granted permission, then clears the flag so it runs only
        // once.
        if (pendingContactsLoad) {
            User user = UserManager.getInstance(this).getUser2();
            submitUser(user);
            pendingContactsLoad = false;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The field is cleared before sending, so the result is replayed once. If the receiver
        // still finds the activity not resumed, it stores the result again.
        Bundle pendingResult = pendingContactsResult;
        if (pendingResult != null) {
            pendingContactsResult = null;
            contactsReceiver.send(0, pendingResult);
        }
    }

    /**
     * Shows a non-cancellable progress fragment that contactsReceiver later dismisses. The user
     * must be non-null because its names and email are read here.
     */
    private void submitUser(User user) {
        progressFragment = ProgressFragment.newInstance(false);
        progressFragment.show(getSupportFragmentManager(), null);
        new FamilyContactsTask(this, user.getFirstName(), user.getLastName(),
                user.getEmail(), resultHolder).execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Scrolls the list back to the top when the search field gains focus, so matches are
            // shown from the start.
            if (hasFocus) {
                if (contactsFragment != null) {
                    contactsFragment.scrollToTop();
                }
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (contactsFragment != null) {
                // Filters the list on every change to the search text.
                contactsFragment.filter(charSequence.toString());
            }
        }
        @Override public void afterTextChanged(Editable editable) { }
        @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search action is consumed, by hiding the keyboard. Other actions return
            // false and keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                AndroidUtils.hideSoftInput(ShareRecommenderActivity.this, v.getWindowToken());
                return true;
            }
            return false;
        }
    };

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With a selection, a new send starts only when no earlier task is still running, so
            // repeated taps don't send twice. With no selection the button just closes the screen.
            if (selectedContacts.size() > 0) {
                if (inviteTask == null || inviteTask.isFinished()) {
                    Metrics.logEvent("share-app-recommender-send");
                    inviteTask = new ShareInvitesTask(ShareRecommenderActivity.this, circleId, userId, selectedContacts.keySet(), inviteCallback);
                    inviteTask.execute(new Void[0]);
                }
            } else {
                if (hasContacts) {
                    finish();
                } else {
                    finish();
                }
            }
        }
    };

    private ProgressDialogTask.TaskListener<ShareAppData> inviteCallback = new ProgressDialogTask.TaskListener<ShareAppData>() {

        @Override
        public void onBackgroundTaskResult(ShareAppData result) {
            handleInviteResult(result);
        }

        public void handleInviteResult(ShareAppData data) {
            // A null result or null share list counts as 0, so a failed or empty send skips
            // straight to finish(). For example, three returned shares log "3" and show the
            // success toast.
            int count = (data != null && data.aShares != null) ? data.aShares.size() : 0;
            String debug = "Sending invites done! " + count;
            if (count > 0) {
                Metrics.logEvent("share-app-recommender-send-count", "count", String.valueOf(count));
                Toast.makeText(ShareRecommenderActivity.this, R.string.share_life360_success_message, Toast.LENGTH_LONG).show();

                UserManager userManager = UserManager.getInstance(ShareRecommenderActivity.this);
                // On a premium result the active circle is marked premium locally, an update for
                // it is started, and the caller receives RESULT_OK with upgraded_to_premium=true.
                // aTotalSent is zeroed before the data is stored.
                if (data.aIsPremium) {
                    Circle circle = CirclesManager.getInstance(ShareRecommenderActivity.this).getActiveCircle();
                    circle.setPremium(true);
                    UpdateService.startCircleUpdate(ShareRecommenderActivity.this, circle);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("upgraded_to_premium", true);
                    setResult(Activity.RESULT_OK, returnIntent);

                    data.aTotalSent = 0;
                }

                userManager.setSharedWithData(data);
            }
            // The screen closes whether or not anything was shared.
            finish();
        }

        @Override
        public void onBackgroundTaskError(Exception exception) {
            String debug = "Sending invites error! " + exception.toString();
            // An error only shows a toast; the activity stays open and the selection is kept, so
            // the user can tap send again.
            Toast.makeText(ShareRecommenderActivity.this, R.string.share_life360_error_message, Toast.LENGTH_LONG).show();
        }

        @Override public void onBackgroundTaskCancelled() { }
    };

    /**
     * With a null handler, send() runs onReceiveResult directly on the thread that calls it.
     */
    private ResultReceiver contactsReceiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            ArrayList<LetterContactsPair> contacts = resultData.getParcelableArrayList(EXTRA_ALL_CONTACTS);
            String debug = "Contacts received: " + contacts.size();
            // hasContacts and the button label are updated before the resumed check, so they are
            // current even when the rest of the handling is deferred.
            hasContacts = contacts.size() > 0;
            updateInviteButton();

            // A result that arrives while the activity is not resumed is kept and delivered again
            // from onPostResume.
            if (!isRezumed()) {
                pendingContactsResult = resultData;
                return;
            }

            // The progress fragment is dismissed only while it is resumed.
            if (progressFragment != null && progressFragment.isResumed()) {
                progressFragment.dismiss();
            }

            // The list fragment is added once.
            if (!hasFragment()) {
                // The fragment gets the shared selection map and this activity as its listener, so
                // taps come back to onContactSelected.
                contactsFragment = ContactListFragment.newInstance(contacts, true);
                contactsFragment.setScrollParams(scrollView, 0, 0);
                contactsFragment.setSelectedContacts(selectedContacts);
                contactsFragment.setContactSelectListener(ShareRecommenderActivity.this);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment, contactsFragment).commit();
            }
        }
    };

    @Override
    public void onContactSelected(Contact contact) {
        String debug = "onContactSelect: " + contact.toString();
        // The map is toggled first; the adapter refresh and button update then read the new
        // selection.
        toggleContact(contact);
        contactsFragment.refreshAdapter();
        updateInviteButton();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked, since only READ_CONTACTS is requested. On a
        // denial a rationale dialog is shown when the system asks for one, otherwise a
        // permission-denied dialog.
        if (requestCode == REQUEST_PERMISSION_READ_CONTACTS && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pendingContactsLoad = true;
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                    AndroidUtils.showPermissionRationaleDialog(this, Manifest.permission.READ_CONTACTS, REQUEST_PERMISSION_READ_CONTACTS, getString(R.string.contacts_permission), getString(R.string.contacts_permission_explanation_message));
                } else {
                    ConnectivityUtils.getPermissionDeniedDialog(this).show();
                }
            }
        }
    }


    /**
     * remove() returns the old value: a non-null value means the contact was selected and is now
     * removed, and null means it gets added. Tapping the same contact twice leaves the map as it
     * was.
     */
    private void toggleContact(Contact contact) {
        if (contact != null) {
            String oldContact = selectedContacts.remove(contact.getLookupKey());
            if (oldContact == null) {
                selectedContacts.put(contact.getLookupKey(), contact.getFirstName() + " " + contact.getLastName());
            }
        }
    }

    /**
     * For example, two selected contacts format button_invite_x with 2. With no contacts the label
     * switches to continue.
     */
    private void updateInviteButton() {
        if (hasContacts) {
            int selectCount = selectedContacts.size();
            String buttontext = getString(R.string.button_invite_x, selectCount);
            shareButton.setText(buttontext);
        } else {
            shareButton.setText(R.string.btn_continue);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.share_recommender;
    }
}
