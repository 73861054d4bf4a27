/*
 * Walks the user through pending circle invites one at a time. The first entry of the invites list
 * is always the one on screen. Invites arrive as a list in the intent, or as a single id that
 * FetchInvitesTask resolves against the API. The join and ignore buttons start background tasks to
 * accept or decline the invite. Each successful result calls onInviteResolved, which drops the
 * first invite and shows the next, or leaves the screen after the last. onStart and onStop mark
 * the screen as open or closed in CircleInviteHelper, and onPause writes the remaining invites
 * back into the intent.
 */
package com.miritec.android.first_user_experience.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.miritec.android.data.CircleInviteHelper;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.PendingInvite;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.first_user_experience.login_screens.AccountNavigation;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.ui.ActivityTask;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.utils.Analytics;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.ConnectivityUtils;
import com.miritec.android.shared.views.StatusAvatarView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InvitedToCircleActivity extends NewBaseFragmentActivity {
	/**
	 * Index 0 is the invite being shown. It stays null until loaded, and FetchInvitesTask assigns
	 * it from its background method.
	 */
	private List<PendingInvite> invites;

	/**
	 * When true, the buttons read accept and ignore, the up button is hidden, ignoring skips the
	 * decline call to the server, and finishing returns to the login flow.
	 */
	private boolean fromLogin = false;
	/**
	 * Becomes true once any invite is accepted and is never reset to false here.
	 */
	private boolean accepted = false;
    private String analyticsPrefix = "";

    private CircleInviteHelper inviteManager;

    /**
     * The cast needs an ArrayList; any other List type throws ClassCastException.
     */
    private static Intent createListIntent(Context context, List<PendingInvite> invites, boolean onLogin) {
		Intent intent = new Intent(context, InvitedToCircleActivity.class);
		intent.putParcelableArrayListExtra("com.miritec.ui.INVITE_LIST", (ArrayList<PendingInvite>) invites);
		intent.putExtra("com.miritec.ui.ON_LOGIN", onLogin);
		return intent;
	}

	/**
	 * Carries only the invite id, so onStart must fetch the invite itself.
	 */
	public static Intent createUdidIntent(Context context, String udidString) {
		Intent intent = new Intent(context, InvitedToCircleActivity.class);
		intent.putExtra("com.miritec.ui.INVITE_UDID", udidString);
		return intent;
	}

	public static void startForInvite(Context context, PendingInvite invite, boolean fromLogin) {
        Intent intent = new Intent(context, InvitedToCircleActivity.class);
        // The invite's getId value is sent as the id that FetchInvitesTask later matches.
        intent.putExtra("com.miritec.ui.INVITE_UDID", invite.getId()); // udid
        intent.putExtra("com.miritec.ui.ON_LOGIN", fromLogin);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
	}

	public static void startForInvites(Context context, List<PendingInvite> invites, boolean fromLogin) {
		Intent intent = createListIntent(context, invites, fromLogin);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent upIntent = MainMapActivity.buildIntent(this);
			// Opens the main map together with its parent stack, instead of simply popping this
			// screen.
			TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (inviteManager == null){
			inviteManager = CircleInviteHelper.getInstance(this);
		}
		
	}
		
	@Override
	public void onStart() {
		super.onStart();
        // Marks the invite screen as open; onStop clears the flag.
        CircleInviteHelper.setInviteScreenOpen(this, true);
		//intent might only have a udid so fetch it from intent.
		Bundle extra = getIntent().getExtras();
		// Once fromLogin is true, later starts do not read the extra again.
		if (!fromLogin && extra.containsKey("com.miritec.ui.ON_LOGIN")) {
			fromLogin = extra.getBoolean("com.miritec.ui.ON_LOGIN", false);
		}
		Analytics.track(analyticsPrefix + "circle-pending-invite");
		
		//track if they came from a notification
		if (extra.containsKey("com.miritec.service.NOTIFICATION") &&
				extra.getInt("com.miritec.service.NOTIFICATION", 0) == 1) {
			Analytics.track("backtoapp-circle-newinvite");
		}
		//if we don't have invites in memory, take them from the intent or fetch them by udid
		if (invites == null || invites.size() < 1) {
			if (invites == null && extra.containsKey("com.miritec.ui.INVITE_LIST")) {
				invites = extra.getParcelableArrayList("com.miritec.ui.INVITE_LIST");
				extra.remove("com.miritec.ui.INVITE_LIST");
				PendingInvite firstInvite = currentInvite();	
				// Without a first invite or its circle there is nothing to show, so the screen
				// closes.
				if (firstInvite == null || firstInvite.getCircle() == null) { 
					finishScreen();
				} else {
					getSupportActionBar().setTitle(String.format(getString(R.string.circles_invited_title), firstInvite.getCircle().getName()));
				}
			} else if (extra.containsKey("com.miritec.ui.INVITE_UDID")) {
				String targetInviteId = extra.getString("com.miritec.ui.INVITE_UDID");
				// The fetch runs in the background. bindButtons below still runs at once, with an
				// empty header until onInvitesLoaded binds again.
				new FetchInvitesTask(targetInviteId).execute(new Void[0]);
			} else {
				finishScreen();
			}
		}
        // Runs on every start, replacing both click listeners and redrawing the header.
        bindButtons();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stores the remaining invites, without those already resolved, in the activity's intent
		// so later reads of the intent see the reduced list.
		getIntent().putParcelableArrayListExtra("com.miritec.ui.INVITE_LIST", (ArrayList<PendingInvite>) invites);
	}

	@Override
	public void onStop() {
		super.onStop();
		CircleInviteHelper.setInviteScreenOpen(this, false);
	}

    @Override
    public void onDestroy(){
        super.onDestroy();
		fromLogin = false;
		// Clearing the list means a fresh instance loads its invites from the intent again.
		invites = null;
    }

    @Override
    public int getLayout(){
    	return R.layout.circles_invited;
    }

    /**
     * These references let each click handler see whether either task is still running.
     */
    private AcceptInviteTask acceptTask;
    private DeclineInviteTask declineTask;

	private void bindButtons() {
		updateHeader();

		Button joinButton = (Button) findViewById(R.id.btn_join);
        if (fromLogin) {
            joinButton.setText(R.string.accept_btn);
        }
		joinButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starts a new accept only when no accept or decline is running, so repeated taps
				// send one request.
				if ((acceptTask == null || acceptTask.getStatus() != AsyncTask.Status.RUNNING)
						&& (declineTask == null || declineTask.getStatus() != AsyncTask.Status.RUNNING)) {
					Analytics.track(analyticsPrefix + "circle-pending-invite-accept");
					acceptTask = new AcceptInviteTask();
					acceptTask.execute(new Void[0]);
				}
			}
		});
		
		Button ignoreButton = (Button) findViewById(R.id.btn_no);
        if (fromLogin) {
            ignoreButton.setText(R.string.ignore_btn);
        }
		ignoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ((declineTask == null || declineTask.getStatus() != AsyncTask.Status.RUNNING)
						&& (acceptTask == null || acceptTask.getStatus() != AsyncTask.Status.RUNNING)) {
					Analytics.track(analyticsPrefix + "circle-pending-invite-decline");
					// From login, ignoring just moves to the next invite locally, without a
					// decline request.
					if (fromLogin) {
						onInviteResolved(false);
					} else {
						declineTask = new DeclineInviteTask();
						declineTask.execute(new Void[0]);
					}
				}
				
			}
		});
	}

	/**
	 * With no current invite it hides the header and empties the member list. Otherwise it shows
	 * the circle name in the title, the inviter's first name and circle in the header, and that
	 * circle's members. The current invite's circle must not be null.
	 */
	private void updateHeader() {
		PendingInvite primarInvite = currentInvite();
		TextView header = (TextView) findViewById(R.id.invited_header);
		ListView membersList = (ListView) findViewById(R.id.list_others);
		if (primarInvite == null) {
			header.setVisibility(View.INVISIBLE);
			membersList.setAdapter(null);
		} else {
			String circleName = primarInvite.getCircle().getName();
			getSupportActionBar().setTitle(String.format(getString(R.string.circles_invited_title), circleName));
			if (fromLogin) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			}
			header.setVisibility(View.VISIBLE);
			header.setText(String.format(getString(R.string.circles_invited_header), currentInvite().getInvitedByFirstName(), currentInvite().getCircle().getName()));
			membersList.setAdapter(new MemberAdapter());
		}
	}

	/**
	 * Returns the first invite, or null for a null or empty list.
	 */
	private PendingInvite currentInvite() {
		if (invites != null && !invites.isEmpty()) {
			return invites.get(0);
		}
		return null;
	}

	private class FetchInvitesTask extends ActivityTask {
		private String targetInviteId;
		public FetchInvitesTask(String targetInviteId) {
			super(InvitedToCircleActivity.this);
			this.targetInviteId = targetInviteId;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchInvites((Void[]) params);
		}

		@Override
		protected void onComplete(Object result) {
			onInvitesLoaded((Exception) result);
		}
		/**
		 * Any error shows a toast and closes the screen, and so does a fetch that finds no
		 * matching invite. Otherwise the screen is bound now that data exists.
		 */
		protected void onInvitesLoaded(Exception exception) {
			if (exception != null) {
				Toast.makeText(InvitedToCircleActivity.this, ConnectivityUtils.getErrorMessage(InvitedToCircleActivity.this, exception), Toast.LENGTH_LONG).show();
				finishScreen();
			} else if (invites == null || invites.isEmpty()) {
				finishScreen();	
			} else {
				bindButtons();
			}
		}

		/**
		 * Fetches all pending invites and keeps only those whose id equals the target. For
		 * example, ids A, B and C with target B leave [B]. ApiException is returned rather than
		 * thrown, so onComplete receives it; success returns null.
		 */
		protected Exception fetchInvites(Void... params) {
			try {
				List<PendingInvite> currentInvites = PendingInvite.getInvitesFromApi(InvitedToCircleActivity.this);
				Iterator<PendingInvite> itr = currentInvites.iterator();
				while (itr.hasNext()) {
					PendingInvite inv = itr.next();
					if (!targetInviteId.equals(inv.getId())) { // keep only the target invite
						itr.remove();
					}
				}
				
				invites = currentInvites;
			} catch (ApiException e) {
				return e;
			}

			return null;
		}
	}

	private class AcceptInviteTask extends ActivityTask {
		public AcceptInviteTask() {
			super(InvitedToCircleActivity.this);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return acceptInvite((Void[]) params);
		}

		@Override
		protected void onComplete(Object result) {
			onAccepted((Exception) result);
		}

		/**
		 * Accepts on the server first, then updates the local circle and removes the invite from
		 * the helper. If accept throws ApiException, neither local step runs.
		 */
		protected Exception acceptInvite(Void... params) {
			try {
				PendingInvite curInvite = currentInvite();
				if (curInvite == null) {
					// Returned rather than thrown, so onAccepted shows its message as a toast.
					return new IllegalStateException(getString(R.string.cannot_access_invite));
				}
				curInvite.accept(InvitedToCircleActivity.this);
				CirclesManager.getInstance(InvitedToCircleActivity.this).updateCircle(currentInvite().getCircle());
				
				CircleInviteHelper.getInstance(InvitedToCircleActivity.this).removeInvite(currentInvite());
				return null;
			} catch (ApiException e) {
				return e; // need to return the exception so we can inspect it on the other side
			}
		}

		protected void onAccepted(Exception exception) {
			if (exception != null) {
				// On failure the invite stays first in the list, so tapping join again retries it.
				Toast.makeText(InvitedToCircleActivity.this, exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			} else {
				onInviteResolved(true);
			}
		}
	}

	private class DeclineInviteTask extends ActivityTask {
		public DeclineInviteTask() {
			super(InvitedToCircleActivity.this);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return declineInvite((Void[]) params);
		}

		@Override
		protected void onComplete(Object result) {
			onDeclined((Exception) result);
		}

		protected Exception declineInvite(Void... params) {
			try {
				PendingInvite curInvite = currentInvite();
				if (curInvite == null) {
					return new IllegalStateException(getString(R.string.cannot_access_invite));
				}
				// The invite id is stored before the decline request, so it stays stored even if
				// the decline fails.
				CircleInviteHelper.setInviteId(InvitedToCircleActivity.this, curInvite.getInviteId());
				curInvite.decline(InvitedToCircleActivity.this);
				CircleInviteHelper.getInstance(InvitedToCircleActivity.this).removeInvite(curInvite);
				return null;
			} catch (ApiException e) {
				return e; // need to return the exception so we can inspect it on the other side
			}
		}

		protected void onDeclined(Exception exception) {
			if (exception != null) {
				Toast.makeText(InvitedToCircleActivity.this, exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			} else {
				onInviteResolved(false);
			}
		}
	}

	private void onInviteResolved(boolean didAccept) {
		// The OR keeps accepted true once any invite has been accepted.
		accepted = didAccept || accepted;
		// With three invites, the first resolution leaves two and shows the next one. Resolving
		// the last invite leaves the screen without removing it from the list.
		if (invites != null && invites.size() > 1) {
			invites.remove(0);
			updateHeader();
		} else {
			if (fromLogin) {
                AccountNavigation.returnToLogin((Activity) InvitedToCircleActivity.this);
			} else {
				finish();
			}
		}
	}

	/**
	 * Filled from the current invite's circle at construction, so it needs a current invite;
	 * updateHeader creates it only when one exists. Every row is disabled, so the member list is
	 * display only.
	 */
	private class MemberAdapter extends ArrayAdapter<FamilyMember> {
        public MemberAdapter() {
            super(InvitedToCircleActivity.this, R.layout.member_row);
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

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = getLayoutInflater();
                v = vi.inflate(R.layout.member_row, null);
            }
            FamilyMember fam = getItem(position);
            StatusAvatarView photoFrame = (StatusAvatarView) v.findViewById(R.id.avatar_frame);
            photoFrame.setFamilyMember(fam);

            ((TextView) v.findViewById(R.id.name)).setText(fam.getFullName());
            ((TextView) v.findViewById(R.id.body)).setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the admin slot's space, so rows line up.
            v.findViewById(R.id.admin).setVisibility(fam.isAdmin() ? View.VISIBLE : View.INVISIBLE);

            return v;
        }

    }

    private void finishScreen() {
        finish();
    }
}
