/*
 * Lets the user pick contacts to add to a circle. onCreate reads the circle id and the preselect
 * and onboarding flags from the intent, then sets up the toolbar, the send button and a
 * main-thread Handler. Between onResume and onStop the activity is registered with
 * ContactsManager. Its contact callbacks post their UI work through the handler, and the list view
 * builds a fresh RecommendedContactsAdapter each time contacts arrive. Search text filters that
 * adapter once it exists. SendInviteTask sends the add-member request in the background and
 * reports a null string on success or the API error message otherwise.
 */
package com.miritec.android.ui.recommender_v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.managers.ContactsManager;
import com.miritec.android.models.ContactItemDataHolder;
import com.miritec.android.models.Invite;
import com.miritec.android.ui.BackgroundTask;
import com.miritec.android.ui.base.NewBaseFragmentActivity;
import com.miritec.android.utils.Analytics;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.KeyboardUtils;

import java.util.HashMap;
import java.util.List;

public class RecommenderV2Activity extends NewBaseFragmentActivity implements SearchView.OnQueryTextListener, ContactsManager.ContactsListener {
	/**
	 * Set from percent when family contacts are suggested, or from the size of a changed list;
	 * used only as the analytics value.
	 */
	int memberCount;

    private SearchView searchView;

    private RecyclerView contactsRecycler;
    RecommendedContactsAdapter adapter;
    List<ContactItemDataHolder> contacts;

    Button sendButton;
    /**
     * Bound to the main looper; the contact callbacks post through it so views are touched on the
     * main thread.
     */
    private Handler handler;

    String circleId;
    boolean isDefaultCircle;
    private boolean preselectContacts;
    private boolean isOnboarding;
    private AlertDialog dialog;
    ProgressBar progressBar;

    /**
     * Receives SendInviteTask's string outcome.
     */
    BackgroundTask.BackgroundTaskListener<String> inviteListener = new InviteResultListener(this);

    /**
     * The three extras written here are read back in onCreate under the same keys.
     */
    public static Intent createIntent(Context context, final String circleId, boolean preselectContacts, boolean isOnboarding) {
        Intent intent = new Intent();
        intent.setClass(context, RecommenderV2Activity.class);
        intent.putExtra("EXTRA_CIRCLE_ID", circleId);
		intent.putExtra("EXTRA_PRESELECT_CONTACTS", preselectContacts);
		intent.putExtra("EXTRA_IS_ONBOARDING", isOnboarding);
        return intent;
    }

    @Override
	public int getLayout() {
		return R.layout.recommender_v2;
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent data = getIntent();
		// A missing onboarding extra counts as onboarding (true), while a missing preselect extra
		// means no preselection (false).
		isOnboarding = getIntent().getBooleanExtra("EXTRA_IS_ONBOARDING", true);
        circleId = data.getStringExtra("EXTRA_CIRCLE_ID");
		preselectContacts = data.getBooleanExtra("EXTRA_PRESELECT_CONTACTS", false);
		// True when no circle id was given or it equals the default circle's id; for example id
		// "c1" with default "c1" gives true, while "c2" gives false.
		isDefaultCircle = circleId == null || circleId.equals(CircleStore.getInstance(this).getCircles().getDefaultCircle().getId());

        contactsRecycler = (RecyclerView) findViewById(R.id.contacts_recycler_view);

		sendButton = (Button) findViewById(R.id.send_button);
        // The add-count label starts at 0, before anything is selected.
        sendButton.setText(String.format(getString(R.string.add_amount_token), 0));
        sendButton.setOnClickListener(new SendButtonClickListener(this));

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        handler = new Handler(Looper.getMainLooper());
	}

    @Override
    public void onResume() {
        super.onResume();

        if (!KeyboardUtils.isAvailable(this)) {
            // The dialog is built once and shown again on later resumes while the keyboard is
            // still unavailable.
            if (dialog == null) {
                dialog = KeyboardUtils.createUnavailableDialog(this);
            }
            dialog.show();
        }
        // Stays hidden until showContacts makes it visible with fresh data.
        contactsRecycler.setVisibility(View.GONE);
        // Registration is undone in onStop; each resume registers again.
        ContactsManager.getInstance().register(this, this);

		// The event name depends on whether this is the default circle.
		Analytics.trackEvent(isDefaultCircle ? "create-circle-add" : "create-2nd-circle-add");
    }

    @Override
    public void onStop() {
        super.onStop();
        ContactsManager.getInstance().unregister();
    }

    @Override
	public void onBackPressed() {
		super.onBackPressed();
		// The result is set after super.onBackPressed has run.
		setResult(Activity.RESULT_CANCELED);
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.recommender_v2_menu, menu);
        // Search only works once the menu exists; the query listener is this activity.
        searchView = (SearchView) menu.findItem(R.id.recommender_menu_search).getActionView();
        searchView.setOnQueryTextListener(this);
		return true;
	}

    void showContacts(List<ContactItemDataHolder> contacts) {
        contactsRecycler.setVisibility(View.VISIBLE);
        // Each call installs a new layout manager and adapter, which replace any previous adapter
        // together with its filtered view.
        contactsRecycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecommendedContactsAdapter(this, contacts, preselectContacts, new AdapterSelectionListener(this));
        contactsRecycler.setAdapter(adapter);
    }

    //region Query Listener
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView; filtering already happens on every
        // change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Text typed before the first contact list arrives is not applied.
        if (adapter != null) {
            adapter.filter(newText);
        }
        return false;
    }
    //endregion

    @Override
    public void onContactsUpdated(List<ContactItemDataHolder> contacts, boolean suggestedFamilyContacts, int percent) {
        // The list is stored here and handled on the main thread by ContactsUpdatedRunnable.
        this.contacts = contacts;
        handler.post(new ContactsUpdatedRunnable(this));
	    if (suggestedFamilyContacts) {
		    // In this branch the percent argument, not a count, becomes memberCount.
		    memberCount = percent;
		    Analytics.trackEvent("fue-add-members-view", "family_contacts_recommended", memberCount);
	    }
    }

    @Override
    public void onContactsChanged(List<ContactItemDataHolder> newData) {
	    // The new list goes to ShowContactsRunnable on the main thread, while the count is taken
	    // right away.
	    handler.post(new ShowContactsRunnable(this, newData));

	    memberCount = newData.size();
	    Analytics.trackEvent("fue-add-members-view", "family_contacts_recommended", memberCount);
    }

    /**
     * Sends one add-members request for the given circle and member ids.
     */
    static class SendInviteTask extends BackgroundTask {
        private String circleId;
        private String[] memberIds;

        @Override
        protected Object doInBackground(Object[] params) {
            return sendInvites((Void[]) params);
        }

        public SendInviteTask(FragmentActivity activity, boolean showDialog, BackgroundTaskListener<String> listener, String circleId, String[] memberIds) {
            super(activity, showDialog, listener);
            this.circleId = circleId;
            this.memberIds = memberIds;
        }

        protected String sendInvites(Void... params) {
            String errorMessage = null;
            try {
                // Passes an empty map as the extra request parameters.
                Invite.sendAddMembers(getContext(), circleId, memberIds, new HashMap<>());
            }
            catch (ApiException exception) {
                errorMessage = exception.getLocalizedMessage();
            }
            // Null means success; otherwise it is the localized API error text.
            return errorMessage;
        }
    }
}
