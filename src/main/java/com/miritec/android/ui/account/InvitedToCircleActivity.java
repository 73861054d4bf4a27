/*
 * Shows the first of a list of pending circle invites, with the circle's members and join/decline
 * buttons. The list arrives either as a parcelable extra or, given only an invite id, from
 * LoadInvitesTask, which fetches all invites from the server and keeps only the matching one.
 * AcceptInviteTask and DeclineInviteTask act on element 0 in the background. On success,
 * onInviteHandled drops that element and shows the next one; after the last invite it starts the
 * first-use flow when opened on login, and otherwise finishes. onPause writes the list back into
 * the intent, and onDestroy clears the list and the onLogin flag.
 */
package com.miritec.android.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.TaskStackBuilder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.fue.LoginScreens.FueEligibility;
import com.miritec.android.managers.InvitationManager;
import com.miritec.android.models.PendingInvite;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.ui.ActivityAsyncTask;
import com.miritec.android.ui.MainMapActivity;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.ui.views.StatefulAvatarView;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows a pending circle invite together with the member list of the circle to which the user has been invited.
 */
public class InvitedToCircleActivity extends NewBaseFragmentActivity {
    /**
     * Intent extra keys: the invite id to load from the server, a ready-made invite list, and
     * whether the screen was opened as part of login.
     */
    private static final String EXTRA_INVITE_UDID = "com.miritec.ui.INVITE_UDID";
    private static final String EXTRA_INVITE_LIST = "com.miritec.ui.INVITE_LIST";
    private static final String EXTRA_ON_LOGIN = "com.miritec.ui.ON_LOGIN";

    /**
     * Element 0 is the invite on screen. Background tasks read it, and LoadInvitesTask replaces
     * the whole list.
     */
    private List<PendingInvite> pendingInvites;
    /**
     * Kept so the click listeners can check whether a task is still running before starting
     * another.
     */
    DeclineInviteTask declineTask;
    AcceptInviteTask acceptTask;
    private InvitationManager pendingInviteManager;
    /**
     * When true, the buttons read accept/ignore, the Up arrow is hidden, and handling the last
     * invite starts the first-use flow instead of finishing.
     */
    boolean onLogin = false;
    /**
     * Becomes true once any invite in this session has been accepted, and stays true.
     */
    private boolean accepted = false;
    /**
     * Prepended to the pending-invite analytics event name. When empty, the event is plain
     * circle-pending-invite.
     */
    String analyticsPrefix = "";

    @SuppressWarnings("unused")
    public static Intent createUdidIntent(final Context context, final String id) {
        // Carries only an invite id, so the screen loads the invite from the server and onLogin
        // stays false.
        final Intent i = new Intent(context, InvitedToCircleActivity.class);
        i.putExtra(EXTRA_INVITE_UDID, id);
        return i;
    }

    @SuppressWarnings("unused")
    private static Intent createInvitesIntent(final Context context, List<PendingInvite> pendingInvites,
            boolean onLogin) {
        final Intent i = new Intent(context, InvitedToCircleActivity.class);
        // The cast requires the list to be an ArrayList at runtime. Any other List implementation
        // throws ClassCastException here.
        i.putParcelableArrayListExtra(EXTRA_INVITE_LIST, (ArrayList<? extends Parcelable>) pendingInvites);
        i.putExtra(EXTRA_ON_LOGIN, onLogin);
        return i;
    }

    public static void startForInvite(final Context context, final PendingInvite pendingInvite,
            final boolean onLogin) {
        final Intent i = new Intent(context, InvitedToCircleActivity.class);
        i.putExtra(EXTRA_INVITE_UDID, pendingInvite.getId());
        i.putExtra(EXTRA_ON_LOGIN, onLogin);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // Don't start a second activity on repeated calls
        context.startActivity(i);
    }

    public static void startForInvites(final Context context,
        final List<PendingInvite> pendingInvites, boolean onLogin) {
        final Intent intent = createInvitesIntent(context, pendingInvites, onLogin);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // Don't start a second activity on repeated calls
        context.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = MainMapActivity.createIntent(this);
                // Up rebuilds the main map's declared parent stack and starts it, rather than just
                // finishing this screen.
                TaskStackBuilder.create(this).addNextIntentWithParentStack(intent).startActivities();
                r = true;
                break;
            default:
                r = super.onOptionsItemSelected(item);
                break;
        }
        return r;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (pendingInviteManager == null) {
            pendingInviteManager = InvitationManager.getInstance(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        InvitationManager.refresh(this, false);

        Bundle extras = getIntent().getExtras();

        // The flag is read from extras only while false. Once set, it stays true until onDestroy
        // resets it.
        if (!onLogin && extras.containsKey(EXTRA_ON_LOGIN)) {
            onLogin = extras.getBoolean(EXTRA_ON_LOGIN, false);
        }

        Analytics.trackEvent(analyticsPrefix + "circle-pending-invite");
        // track if the app was opened up by the background notification
        if (extras.containsKey("com.miritec.service.NOTIFICATION")) {
            int notId = extras.getInt("com.miritec.service.NOTIFICATION", 0);
            // Only a notification extra equal to 1 records the back-to-app event. Other values are
            // ignored.
            if (notId == 1) {
                Analytics.trackEvent("backtoapp-circle-newinvite");
            }
        }

        // The list is loaded only when it is missing or empty. On a restart with the list still in
        // memory, only the views are rebound below.
        if (this.pendingInvites == null || this.pendingInvites.size() < 1) {

            // A list extra takes precedence over an invite id extra. With neither present, the
            // screen closes.
            if (this.pendingInvites == null && extras.containsKey(EXTRA_INVITE_LIST)) {
                // keep the PendingInvites in a member variable; onPause copies them back to the intent
                this.pendingInvites = extras.getParcelableArrayList(EXTRA_INVITE_LIST);
                extras.remove(EXTRA_INVITE_LIST);

                PendingInvite inv = currentInvite();

                // An invite without a circle cannot fill the title or member list, so the screen
                // closes.
                if (inv == null || inv.getCircle() == null) {
                    closeScreen();
                } else {
                    getSupportActionBar().setTitle(
                            String.format(getString(R.string.circles_invited_title), inv.getCircle().getName()));
                }
            } else if (extras.containsKey(EXTRA_INVITE_UDID)) {
                String id = extras.getString(EXTRA_INVITE_UDID);
                // The result arrives later in showLoadError, which rebinds the buttons once the
                // list is filled.
                new LoadInvitesTask(id).execute(new Void[0]);
            } else {
                closeScreen();
            }
        }

        // While the load task is still running, currentInvite is null, so bindHeader hides the
        // header until the task rebinds.
        bindButtons();
    }

    @Override
    public void onPause() {
        super.onPause();
        // keep the pending invites in the intent so onStart can restore them
        getIntent().putParcelableArrayListExtra(EXTRA_INVITE_LIST, (ArrayList<? extends Parcelable>) pendingInvites);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        onLogin = false;
        pendingInvites = null;
    }

    @Override
    public int getLayout() {
        return R.layout.circles_invited;
    }

    private void bindButtons() {
        bindHeader();

        Button join = (Button) findViewById(R.id.btn_join);

        // On login, the buttons are relabelled accept and ignore instead of their layout text.
        if (onLogin) {
            join.setText(R.string.accept_btn);
        }

        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // Taps while an accept or decline task is running are ignored.
                if ((acceptTask == null || acceptTask.getStatus() != ActivityAsyncTask.Status.RUNNING)
                        && (declineTask == null || declineTask.getStatus() != ActivityAsyncTask.Status.RUNNING)) {
                    acceptTask = new AcceptInviteTask();
                    acceptTask.execute(new Void[0]);
                }
            }
        });

        Button decline = (Button) findViewById(R.id.btn_no);

        if (onLogin) {
            decline.setText(R.string.ignore_btn);
        }

        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // Taps while a decline or accept task is running are ignored.
                if ((declineTask == null || declineTask.getStatus() != ActivityAsyncTask.Status.RUNNING)
                        && (acceptTask == null || acceptTask.getStatus() != ActivityAsyncTask.Status.RUNNING)) {
                    declineTask = new DeclineInviteTask();
                    declineTask.execute(new Void[0]);
                }

            }
        });
    }

    /**
     * Fills the title, header and member list from the current invite. With no invite, the header
     * is hidden and the list is cleared. A non-null invite must have a circle, because its name is
     * read directly.
     */
    private void bindHeader() {
        PendingInvite inv = currentInvite();
        TextView header = (TextView) findViewById(R.id.invited_header);
        ListView members = (ListView) findViewById(R.id.list_others);

        if (inv == null) {
            header.setVisibility(View.INVISIBLE);
            members.setAdapter(null);
        } else {
            String circleName = inv.getCircle().getName();
            getSupportActionBar().setTitle(String.format(getString(R.string.circles_invited_title), circleName));
            if (onLogin) {
                // On login there is no previous screen to go up to, so the Up arrow is hidden.
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }

            header.setVisibility(View.VISIBLE);
            header.setText(String.format(getString(R.string.circles_invited_header), currentInvite()
                    .getInvitedByFirstName(), currentInvite().getCircle().getName()));

            // A fresh adapter is needed for each invite, because MemberListAdapter copies the
            // members only in its constructor.
            members.setAdapter(new MemberListAdapter());
        }
    }

    /**
     * Returns the head of the list, or null when the list is null or empty.
     */
    private PendingInvite currentInvite() {
        return this.pendingInvites == null || this.pendingInvites.isEmpty() ? null : this.pendingInvites.get(0);
    }

    /**
     * With three invites, the first is removed and the next is shown. With one left, it stays in
     * the list and the flow either starts first use (onLogin) or finishes.
     */
    final void onInviteHandled(boolean wasAccepted) {
        this.accepted = wasAccepted || accepted;
        // move on to the next pending invite if there is one
        if (pendingInvites != null && pendingInvites.size() > 1) {
            pendingInvites.remove(0);
            bindHeader();
        } else if (onLogin) {
            FueEligibility.startFue(this);
        } else {
            finish();
        }
    }

    private void closeScreen() {
        finish();
    }

    /**
     * try to load the invites from the server
     */
    private class LoadInvitesTask extends ActivityAsyncTask {
        private String inviteId;

        public LoadInvitesTask(String inviteId) {
            super(InvitedToCircleActivity.this);
            this.inviteId = inviteId;
        }

        @Override
        protected Object doInBackground(Object[] args) {
            return loadInvites((Void[]) args);
        }

        @Override
        protected void onComplete(Object result) {
            // The background step returns null on success or the exception that stopped it.
            showLoadError((Exception) result);
        }

        protected void showLoadError(Exception exception) {
            // An API failure shows its message and closes the screen. A successful load with no
            // matching invite also closes it. Otherwise the loaded invite is bound.
            if (exception != null) {
                Toast.makeText(InvitedToCircleActivity.this,
                        KeyboardUtils.getErrorMessage(InvitedToCircleActivity.this, exception), Toast.LENGTH_LONG)
                        .show();

                closeScreen();
            } else if (pendingInvites == null || pendingInvites.isEmpty()) {
                closeScreen();
            } else {
                bindButtons();
            }
        }

        protected Exception loadInvites(Void... args) {
            Exception exception = null;

            try {
                List<PendingInvite> allPendingInvites = PendingInvite.getInvitesFromApi(InvitedToCircleActivity.this);

                // The server list is filtered in place down to the requested id. Given ids a, b
                // and c with inviteId b, only b remains. inviteId must not be null.
                Iterator<PendingInvite> inviteIter = allPendingInvites.iterator();

                while (inviteIter.hasNext()) {
                    PendingInvite aPendingInvite = inviteIter.next();

                    if (!inviteId.equals(aPendingInvite.getId())) {
                        inviteIter.remove();
                    }
                }

                // The field is replaced from the background thread, and onComplete reads it
                // afterwards on the main thread.
                pendingInvites = allPendingInvites;
            } catch (ApiException e) {
                exception = e;
            }

            return exception;
        }
    }

    class DeclineInviteTask extends ActivityAsyncTask {

        public DeclineInviteTask() {
            super(InvitedToCircleActivity.this);
        }

        @Override
        protected Object doInBackground(Object[] args) {
            return declineInvite((Void[]) args);
        }

        @Override
        protected void onComplete(Object result) {
            onDeclined((Exception) result);
        }

        protected Exception declineInvite(Void... args) {
            Exception exception = null;

            try {
                PendingInvite invite = currentInvite();

                if (invite == null) {
                    // The exception is returned rather than thrown, so onDeclined shows its
                    // message as a toast.
                    exception = new IllegalStateException(getString(R.string.cannot_access_invite));
                } else {
                    // The invite is cleared locally by its invite id, then declined on the server,
                    // then removed from the manager, in that order.
                    InvitationManager.clearInvite(InvitedToCircleActivity.this, invite.getInviteId());

                    invite.decline(InvitedToCircleActivity.this);
                    InvitationManager.getInstance(InvitedToCircleActivity.this).remove(invite);
                }
            } catch (ApiException e) {
                exception = e;
            }

            return exception;
        }

        protected void onDeclined(Exception exception) {
            // On failure the invite stays on screen, so the user can tap again.
            if (exception != null) {
                Toast.makeText(InvitedToCircleActivity.this, exception.getLocalizedMessage(), Toast.LENGTH_LONG)
                        .show();
            } else {
                onInviteHandled(false);
            }
        }
    }

    class AcceptInviteTask extends ActivityAsyncTask {

        public AcceptInviteTask() {
            super(InvitedToCircleActivity.this);
        }

        @Override
        protected Object doInBackground(Object[] args) {
            return acceptInvite((Void[]) args);
        }

        @Override
        protected void onComplete(Object result) {
            onAccepted((Exception) result);
        }

        protected Exception acceptInvite(Void... args) {
            Exception exception = null;

            try {
                PendingInvite invite = currentInvite();

                if (invite == null) {
                    exception = new IllegalStateException(getString(R.string.cannot_access_invite));
                } else {
                    // The accept call runs on the server first. If it throws ApiException, the
                    // circle is not saved and the invite is not removed from the manager.
                    invite.accept(InvitedToCircleActivity.this);
                    CircleStore.getInstance(InvitedToCircleActivity.this).saveCircle(currentInvite().getCircle());
                    InvitationManager.getInstance(InvitedToCircleActivity.this).remove(currentInvite());
                }
            } catch (ApiException e) {
                exception = e;
            }

            return exception;
        }

        protected void onAccepted(Exception exception) {
            if (exception != null) {
                Toast.makeText(InvitedToCircleActivity.this, exception.getLocalizedMessage(), Toast.LENGTH_LONG)
                        .show();
            } else {
                onInviteHandled(true);
            }
        }
    }

    /**
     * List rows are display-only: every position reports disabled, so none can be clicked. Members
     * are copied once, from the current invite's circle, when the adapter is built.
     */
    private class MemberListAdapter extends ArrayAdapter<FamilyMember> {

        public MemberListAdapter() {
            // The text view id is 0 because getView fills every row itself and never uses the base
            // class's text binding.
            super(InvitedToCircleActivity.this, R.layout.member_row, 0);

            for (FamilyMember member : currentInvite().getCircle().getFamilyMembers()) {
                add(member);
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.member_row, null);
            }

            // display the member
            FamilyMember familyMember = getItem(position);

            StatefulAvatarView avatarFrame = (StatefulAvatarView) convertView.findViewById(R.id.avatar_frame);
            avatarFrame.setFamilyMember(familyMember);

            TextView nameView = (TextView) convertView.findViewById(R.id.name);
            nameView.setText(familyMember.getFullName());

            TextView bodyView = (TextView) convertView.findViewById(R.id.body);
            // The body line in the shared row layout has no content here, so it is removed from
            // the layout.
            bodyView.setVisibility(View.GONE);

            View adminView = convertView.findViewById(R.id.admin);
            // INVISIBLE rather than GONE keeps the badge's space, so rows stay aligned whether or
            // not the member is an admin.
            adminView.setVisibility(familyMember.isAdmin() ? View.VISIBLE : View.INVISIBLE);

            return convertView;
        }
    }
}
