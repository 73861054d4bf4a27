/*
 * Lets the user choose which members of the active circle a reminder goes to and hands the chosen
 * ids back to the caller. start() passes the ordered member list and the current selection as
 * extras. onCreate builds a RemindMembersAdapter from them for the list, and the Done action
 * returns the adapter's selected ids under the same key. If there is no active circle, or the
 * adapter rejects the data, the activity shows an error toast and finishes cancelled. The Done
 * action's visibility follows the selection count reported through onSelectionCountChanged.
 */
package com.miritec.android.reminders;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.utils.InvalidDataException;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Activity that allows selecting which family member should be reminded.
 */
public class RemindMembersActivity extends NewBaseFragmentActivity implements RemindMembersAdapter.SelectionListener {

    public static void start(Activity activity, int request, ArrayList<FamilyMember> members,
                             HashSet<String> selectedIds) {

        final Intent intent = new Intent(activity, RemindMembersActivity.class);
        intent.putParcelableArrayListExtra("reminder_members_array_ordered", members);
        // The id set goes in as a Serializable extra and comes back the same way in the result.
        intent.putExtra("reminder_selected_users", selectedIds);
        activity.startActivityForResult(intent, request);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.reminder_pick_members_title));

        circle = CirclesManager.getInstance(this).getActiveCircle();
        String myUserId = UserManager.getInstance(this).getUserId();
        // The circle is only checked for presence; without one the layout is never inflated.
        if (circle == null) {
            showLoadError();
        } else {
            Intent intent = getIntent();
            ViewGroup parent = (ViewGroup)findViewById(R.id.fragment);
            LayoutInflater inflater = getLayoutInflater();
            View root = inflater.inflate(R.layout.reminder_pick_users_to_remind_fragment, parent, true);
            membersList = (ListView)root.findViewById(R.id.members_list);


            HashSet selectedGuids = (HashSet)intent.getSerializableExtra("reminder_selected_users");
            ArrayList<FamilyMember> membersArray = intent.getParcelableArrayListExtra("reminder_members_array_ordered");

            // Done starts visible whatever the initial selection size; only a later change that
            // crosses zero hides it.
            saveEnabled = true;
            try {
                adapter = new RemindMembersAdapter(this, membersArray, selectedGuids, myUserId);
            } catch (InvalidDataException e) {
                // showLoadError has already finished the activity; returning skips the listener
                // and list setup, since adapter is null.
                showLoadError();
                return;
            }
            adapter.setSelectionListener(this);

            membersList.setAdapter(adapter);
        }
    }

    private ListView membersList;
    private RemindMembersAdapter adapter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.save_menu, menu);
        menu.findItem(R.id.action_save).setTitle(R.string.done);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_save).setVisible(saveEnabled);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.action_save) {
            // The result is set before finish(), so the caller receives RESULT_OK with the
            // selection.
            saveSelection();
            finish();
            handled = true;
        } else {
            // Other items, such as navigation, are passed to the base class.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void saveSelection() {
        final HashSet<String> selection = adapter.getSelectedIds();
        final Intent intent = new Intent();
        intent.putExtra("reminder_selected_users", selection);
        setResult(RESULT_OK, intent);
    }

    private boolean saveEnabled;
    private Circle circle;


    private void showLoadError() {
        Toast.makeText(RemindMembersActivity.this, R.string.error_loading_alert, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The flag changes only when the count crosses zero: 0 to 1 shows Done, 1 to 0 hides it, and 3
     * to 2 changes nothing. invalidateOptionsMenu makes onPrepareOptionsMenu reapply the flag.
     */
    @Override
    public void onSelectionCountChanged(int oldSize, int selectionSize) {
        // Update save action state based on selection size
        if (oldSize == 0 && selectionSize > 0) {
            // enable 'Save' button
            saveEnabled = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                invalidateOptionsMenu();
        } else if (oldSize > 0 && selectionSize == 0) {
            // disable 'Save' button
            saveEnabled = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                invalidateOptionsMenu();
        }
    }
}
