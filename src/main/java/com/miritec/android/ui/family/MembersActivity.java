/*
 * Lists the members of a circle. onStart binds UpdateService and calls refresh, which re-reads the
 * launch intent. loadFromIntent takes the circle from the circle-id extra (making it active) or
 * from the active circle, and starts a CircleLoadTask when the id is not yet known. With a circle
 * in hand, it finds the signed-in user among the members, builds a MembersAdapter and may offer
 * the activate-sharing dialog. Helper classes reach private state through static accessors.
 * applyCircle takes in fresh circle data, and applyLocationSharing sends a sharing change whose
 * reply arrives in MembersActivity$3.
 */
package com.miritec.android.ui.family;

import com.belroria.android.friendlocator.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.miritec.ActiveCircleReceiver;
import com.miritec.ActivateSharingDialog;
import com.miritec.android.utils.Analytics;
import com.miritec.BaseActivity;
import com.miritec.CircleLoadTask;
import com.miritec.CircleManager;
import com.miritec.DrawerController;
import com.miritec.DrawerItem;
import com.miritec.android.utils.Logger;
import com.miritec.MemberActionListener2;
import com.miritec.MemberItemClickListener;
import com.miritec.MembersAdapter;
import com.miritec.NavigationController;
import com.miritec.UpdateServiceConnection2;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.services.LocationSharingService;
import com.miritec.android.services.UpdateService;
import com.miritec.android.ui.addmember.AddMemberFromListActivity;

import java.util.List;

public class MembersActivity extends BaseActivity
{
    /**
     * Log tag for the warnings below.
     */
    private final String tag;

    // Views.
    private ListView memberList;

    // Controls.
    private AdapterView.OnItemClickListener itemClickListener;
    private NavigationController actionBarHelper;
    private MembersAdapter adapter;
    private BroadcastReceiver receiver;
    private IntentFilter filter;
    private ServiceConnection serviceConnection;

	// State.
    private String userId;
    /**
     * Member whose user id matches the signed-in user. It gates the adapter, the activate dialog
     * and the visibility of the first menu item, and stays null until found.
     */
    private FamilyMember activeMember;

    private Circle circle;
    /**
     * Started only while null, so each instance launches at most one load unless setLoadTask
     * resets or replaces it.
     */
    private CircleLoadTask loadTask;

    /**
     * Made once per instance and reused: the item listener in onCreate, and the connection in
     * every bind in onStart and unbind in onStop.
     */
    public MembersActivity()
    {
        tag = "MembersActivity";
        itemClickListener = new MemberItemClickListener(this);
        serviceConnection = new UpdateServiceConnection2(this);
    }

    // Accessors used by the listeners, receivers and tasks of this screen.
    public static CircleLoadTask setLoadTask(MembersActivity activity, CircleLoadTask loadTask)
    {
        activity.loadTask = loadTask;
        return loadTask;
    }

    public static MembersAdapter getAdapter(MembersActivity activity)
    {
        return activity.adapter;
    }

    public static void applyCircle(MembersActivity activity, Circle circle)
    {
        activity.applyCircle(circle);
    }

    public static void applyLocationSharing(MembersActivity activity, boolean positive)
    {
        activity.applyLocationSharing(positive);
    }

    public static FamilyMember getActiveMember(MembersActivity activity)
    {
        return activity.activeMember;
    }

    public static Circle setCircle(MembersActivity activity, Circle circle)
    {
        activity.circle = circle;
        return circle;
    }

    public static Circle getCircle(MembersActivity activity)
    {
        return activity.circle;
    }

    public static void refresh(MembersActivity activity)
    {
        activity.refresh();
    }

    public static Intent createIntent(final Context context, final String circleId, final String memberId, final boolean showActivateDialog)
    {
        // loadFromIntent reads all three extras. A null id is still stored, so hasExtra reports it
        // as present.
        return new Intent(context, MembersActivity.class) { {
            putExtra(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
            putExtra(".CustomIntent.EXTRA_MEMBER_ID", memberId);
            putExtra("com.miritec.ui.EXTRA_SHOW_ACTIVATE_LOCATION_SHARING_DIALOG", showActivateDialog);
        } };
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

        // The member_list layout must provide android.R.id.list and android.R.id.empty, which are
        // looked up next.
        drawer = new DrawerController(this, DrawerItem.members_drawer_item.ordinal(), R.layout.member_list);

        memberList = (ListView)findViewById(android.R.id.list);
        memberList.setOnItemClickListener(itemClickListener);
        // ListView shows the empty view while the adapter is null or empty, for example before the
        // circle loads and after onStop clears the adapter.
        memberList.setEmptyView(findViewById(android.R.id.empty));
	}

    @Override
    public void onStart()
    {
        super.onStart();

        Analytics.logEvent("circle");

        bindService(new Intent(this, UpdateService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        // Reloading on each start picks up changes made while the screen was stopped.
        refresh();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // setIntent is not called, so a later refresh reads the original launch intent, not this
        // one.
        loadFromIntent(intent);
    }

    private void refresh()
    {
        loadFromIntent(getIntent());
    }

    private void loadFromIntent(Intent intent)
    {
        CircleManager circleManager = CircleManager.getInstance(this);
        // userId must be set before findActiveMember compares against it, both here and in
        // applyCircle.
        userId = circleManager.getUserId();

        if (intent.hasExtra(".CustomIntent.EXTRA_CIRCLE_ID"))
        {
            circle = circleManager.getCircle(intent.getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID"));
            // For an unknown circle id, the method starts a load and returns before the receiver,
            // action bar and adapter are set up. applyCircle later calls refresh when no adapter
            // exists.
            if (circle == null)
            {
                if (loadTask == null)
                {
                    loadTask = new CircleLoadTask(this);
                    loadTask.execute();
                }
                return;
            }
            else
            {
                circleManager.setActiveCircle(circle);
            }
        }
        else
        {
            circle = circleManager.getActiveCircle();
        }

        // Each load makes a new receiver and filter, covering the two package-prefixed
        // active-circle actions, and onResume registers the current pair.
        receiver = new ActiveCircleReceiver(this, null);
        filter = new IntentFilter(getPackageName() + ".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATE");
        filter.addAction(getPackageName() + ".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED");

        drawer.refresh();

        // The helper is rebuilt on each load, so onResume and onPause act on the latest one.
        actionBarHelper = new NavigationController(this, getSupportActionBar());
        actionBarHelper.setUp();
        actionBarHelper.setTitle(DrawerItem.members_drawer_item.toString());

        final Intent finalIntent = intent;

        if (circle != null)
        {
            List<FamilyMember> members = circle.getFamilyMembers();
            // When the signed-in user has no entry, no adapter is set and only a warning is
            // logged.
            activeMember = findActiveMember(members);
            if (activeMember != null)
            {
                adapter = new MembersAdapter(this, circle, members, activeMember, new MemberActionListener2(this));
                memberList.setAdapter(adapter);

                // The dialog shows only when the extra asks for it, the user is not sharing
                // location yet, and a member id was passed. That id picks whose first name the
                // dialog shows.
                if (finalIntent.getBooleanExtra("com.miritec.ui.EXTRA_SHOW_ACTIVATE_LOCATION_SHARING_DIALOG", false)
                        && !activeMember.shareLocation
                        && finalIntent.hasExtra(".CustomIntent.EXTRA_MEMBER_ID"))
                {
                    String memberId = finalIntent.getStringExtra(".CustomIntent.EXTRA_MEMBER_ID");
                    FamilyMember member = circle.getFamilyMember(memberId);
                    ActivateSharingDialog.show(this, member.firstName, circle);
                }
            }
            else
            {
                Logger.warn(tag, "Can't set active member in list");
            }
        }
    }

    @Override
    public void onResume()
    {
        // While the circle is still loading, loadFromIntent has made no receiver yet.
        if (receiver != null)
            registerReceiver(receiver, filter);

        if (actionBarHelper != null)
            actionBarHelper.onResume();

        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Unregistering a receiver that was never registered, for example when the circle was
        // still loading at resume, throws IllegalArgumentException, which is swallowed here.
        try { unregisterReceiver(receiver); } catch (IllegalArgumentException e) { }

        if (actionBarHelper != null)
            actionBarHelper.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Pairs with the bindService in onStart. Clearing the adapter makes the empty view show
        // until the next load.
        unbindService(serviceConnection);
        memberList.setAdapter(null);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.members, menu);
        return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (activeMember != null) {
            // Only admins see the first menu item. This runs again after applyCircle calls
            // supportInvalidateOptionsMenu.
            menu.getItem(0).setVisible(activeMember.isAdmin);
        } else {
            Logger.warn(tag, "Can't set active member in menu");
        }

        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true only for invite_member. Other items go to the base class, and the method
		// reports false whatever the base class returns.
		if (item.getItemId() == R.id.invite_member)
        {
            startActivity(new Intent(getApplicationContext(), AddMemberFromListActivity.class));
			return true;
        } else {
			super.onOptionsItemSelected(item);
        }

		return false;
	}

    /**
     * The circle is replaced even when the user is not among its members, but then nothing else
     * changes. Without an adapter it falls back to a full refresh from the intent. Otherwise it
     * updates the adapter in place and rebuilds the menu so admin status is current.
     */
    private void applyCircle(Circle circle)
    {
        this.circle = circle;
        List<FamilyMember> members = this.circle.getFamilyMembers();
        FamilyMember active = findActiveMember(members);
        if (active != null)
        {
            activeMember = active;
            if (adapter == null)
            {
                refresh();
            }
            else
            {
                adapter.setMembers(members, activeMember);
                supportInvalidateOptionsMenu();
            }
        }
    }

    private void applyLocationSharing(boolean positive)
    {
        // Acts on the current circle. The Handler is bound to the thread calling this method, and
        // MembersActivity$3 receives the result there.
        LocationSharingService.setCircleLocationSharing(this, circle, positive, new MembersActivity$3(this, new Handler()));
    }

    /**
     * Scans the members in order and returns the first whose user id equals userId, or null. Each
     * member's getUserID must be non-null, since equals is called on it.
     */
    private FamilyMember findActiveMember(List<FamilyMember> members)
    {
        for (FamilyMember member : members)
        {
            if (member.getUserID().equals(userId))
            {
                return member;
            }
        }
        return null;
    }
}
