/*
 * Shows one circle's members and lets admins switch into an edit mode of the same screen. onCreate
 * reads the circle ID, edit flag and last-circle flag from the intent and builds the drawer.
 * onResume registers for circle-update broadcasts, reloads the circle from CircleManager and
 * finishes if the circle, or the current user's entry in it, is missing; onPause unregisters.
 * populateMembers moves the current user to the top as "me", records whether they are an admin,
 * binds read-only or editable views and refreshes the menu. The leave, remove-member and rename
 * dialogs pass the user's choice to separate listener classes.
 */
package com.miritec.android.ui.settings;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.miritec.AvatarLoader;
import com.miritec.AvatarStyle;
import com.miritec.BaseActivity;
import com.miritec.android.utils.Analytics;
import com.miritec.CircleManager;
import com.miritec.CircleUpdateReceiver;
import com.miritec.DeleteMemberClickListener;
import com.miritec.DismissMemberDialogListener;
import com.miritec.DismissRenameDialogListener;
import com.miritec.DrawerController;
import com.miritec.DrawerItem;
import com.miritec.EditCircleTask;
import com.miritec.FamilyMemberAdapter;
import com.belroria.android.friendlocator.R;
import com.miritec.LeaveCircleClickListener;
import com.miritec.RemoveMemberTask;
import com.miritec.RenameCircleClickListener;
import com.miritec.RenameCircleTask;
import com.miritec.RenameEditorActionListener;
import com.miritec.SaveCircleNameClickListener;
import com.miritec.ShowKeyboardRunnable;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.android.models.gson.Circle;

import java.util.ArrayList;
import java.util.List;

public class CircleManageActivity extends BaseActivity {
    /**
     * Required extra; without it the screen closes at once.
     */
    public static final String CIRCLE_ID_EXTRA = "com.miritec.android.ui.settings.CircleManageActivity.CIRCLE_ID_EXTRA";
    public static final String LAST_CIRCLE_EXTRA = "com.miritec.android.ui.settings.CircleManageActivity.LAST_CIRCLE_EXTRA";
    /**
     * Only the key's presence is checked, so even a false value turns on edit mode.
     */
    public static final String EDIT_CIRCLE_EXTRA = "com.miritec.android.ui.settings.CircleManageActivity.EDIT_CIRCLE_EXTRA";
    public Circle circle;
    public FamilyMember me;
    public List<FamilyMember> members;
    /**
     * Set from the current user's entry in populateMembers; it decides whether the edit menu
     * appears.
     */
    public boolean isAdmin;
    public boolean editMode;
    public String circleId;
    ListView familyListView;
    boolean lastCircle;
    List<String> memberIds;
    private RemoveMemberTask removeTask;
    private EditCircleTask editTask;
    private RenameCircleTask renameTask;
    private BroadcastReceiver circleUpdateReceiver;

    public CircleManageActivity() {
        isAdmin = false;
        editMode = false;
        lastCircle = false;
        memberIds = new ArrayList<String>();
        // The receiver is made once per instance and is registered only between onResume and
        // onPause.
        circleUpdateReceiver = new CircleUpdateReceiver(this);
    }

    /**
     * These setters store the task and return it, so a caller can replace a task inside a single
     * expression.
     */
    public static EditCircleTask accessSetEditTask(CircleManageActivity activity, EditCircleTask editTask) {
        activity.editTask = editTask;
        return editTask;
    }

    public static RenameCircleTask accessSetRenameTask(CircleManageActivity activity, RenameCircleTask renameTask) {
        activity.renameTask = renameTask;
        return renameTask;
    }

    public static RemoveMemberTask accessSetRemoveTask(CircleManageActivity activity, RemoveMemberTask removeTask) {
        activity.removeTask = removeTask;
        return removeTask;
    }

    public static void accessPopulateMembers(CircleManageActivity activity) {
        activity.populateMembers();
    }

    public static void accessShowMemberDialog(CircleManageActivity activity, FamilyMember member) {
        activity.showMemberDialog(member);
    }

    public static void accessShowRenameDialog(CircleManageActivity activity) {
        activity.showRenameDialog();
    }

    public static RenameCircleTask accessRenameTask(CircleManageActivity activity) {
        return activity.renameTask;
    }

    public static EditCircleTask accessEditTask(CircleManageActivity activity) {
        return activity.editTask;
    }

    public static RemoveMemberTask accessRemoveTask(CircleManageActivity activity) {
        return activity.removeTask;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tasks are made before the extras check, so their fields are set even when the screen
        // finishes right away.
        removeTask = new RemoveMemberTask(this, this);
        editTask = new EditCircleTask(this, this);
        renameTask = new RenameCircleTask(this, this);
        Bundle extras = getIntent().getExtras();
        // Without extras or a circle ID there is nothing to show, so the screen closes and skips
        // drawer setup.
        if(extras == null || !extras.containsKey(CIRCLE_ID_EXTRA)) {
            finish();
            return;
        }
        editMode = extras.containsKey(EDIT_CIRCLE_EXTRA);
        circleId = extras.getString(CIRCLE_ID_EXTRA);
        // getBoolean yields false when the extra is absent.
        lastCircle = extras.getBoolean(LAST_CIRCLE_EXTRA);
        int titleId;
        if(editMode)
            titleId = R.string.edit_circle;
        else
            titleId = R.string.circle_details;
        drawer = new DrawerController(this, DrawerItem.settings_drawer_item.ordinal(), R.layout.circle_manage);
        drawer.setTitle(titleId, new String[0]);
        drawer.setParentActivity(PickCircleActivity.class);
        familyListView = (ListView)findViewById(R.id.cl_family_listview);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        if(editMode)
            Analytics.trackEvent("settings-circle-pick-edit",
     new Object[]{
            
            });
        else
            Analytics.trackEvent("settings-circle-pick",
     new Object[]{
            
            });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The action is the app's package name plus ".CustomIntent.ACTION_CIRCLE_UPDATED"; for
        // package "a.b" that gives "a.b.CustomIntent.ACTION_CIRCLE_UPDATED". This registration
        // pairs with the unregister in onPause.
        IntentFilter intentfilter = new IntentFilter((new StringBuilder()).append(getPackageName()).append(".CustomIntent.ACTION_CIRCLE_UPDATED").toString());
        registerReceiver(circleUpdateReceiver, intentfilter);
        CircleManager circlemanager = CircleManager.getInstance(this);
        // The circle is looked up again on every resume, so changes made while the screen was away
        // are picked up. Finishing here still runs onPause, which unregisters the receiver.
        circle = circlemanager.getCircle(circleId);
        if(circle == null)
        {
            finish();
            return;
        }
        // If the current user has no entry in this circle, the screen closes.
        me = circle.getFamilyMember(circlemanager.getUserId());
        if(me == null)
        {
            finish();
            return;
        } else
        {
            populateMembers();
            return;
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        unregisterReceiver(circleUpdateReceiver);
    }
    
    private void populateMembers()
    {
        if(me == null)
        {
            finish();
            return;
        }
        // Works on a copy of the member list, so the removal and reinsertion below leave the
        // circle's own list order untouched.
        members = new ArrayList<FamilyMember>(circle.getFamilyMembers());
        if(members == null)
            members = new ArrayList<FamilyMember>();
        FamilyMember member = null;
        // Walks backwards so that removing an entry does not shift the ones not yet visited.
        // Example: with [A, B, C] and B as the current user, B is removed at index 1, and after
        // the insert below the list is [B shown as "me", A, C].
        for(int i = members.size() - 1; i >= 0; i--)
        {
            FamilyMember m = members.get(i);
            // Matches on user ID; if several entries share it, each one is removed, and the one at
            // the lowest index ends up in member and sets isAdmin.
            if(m.getUserID().compareTo(me.getUserID()) == 0)
            {
                member = members.remove(i);
                isAdmin = member.isAdmin();
            }
        }

        // The current user's name is replaced with the localized "me" text before the entry goes
        // to the top of the list.
        member.firstName = getResources().getString(R.string.me);
        members.add(0, member);
        if(editMode)
            bindEditViews();
        else
            bindReadOnlyViews();
        familyListView.setAdapter(new FamilyMemberAdapter(this));
        ((ImageView)findViewById(R.id.cl_circleAvatar)).setImageDrawable(AvatarLoader.createCircleAvatar(this, circle, AvatarStyle.Settings));
        // Rebuilds the options menu now that isAdmin is known, so the edit item can appear or
        // disappear.
        supportInvalidateOptionsMenu();
    }

    /**
     * Read-only mode shows the circle name as plain text and wires the leave button.
     */
    private void bindReadOnlyViews() {
        TextView circleNameView = (TextView) findViewById(R.id.cl_family_name);
        circleNameView.setText(circle.getName());
        Button button = (Button)findViewById(R.id.cl_leave_this_circle_button);
        button.setOnClickListener(new LeaveCircleClickListener(this));
    }
    
    /**
     * Edit mode hides the name text, the label and the leave button, and shows an editable field
     * prefilled with the name; taps on that field go to RenameCircleClickListener.
     */
    private void bindEditViews()
    {
        View circleNameView = findViewById(R.id.cl_family_name);
        circleNameView.setVisibility(View.GONE);
        EditText editText = (EditText)findViewById(R.id.cl_editCircleName);
        editText.setVisibility(View.VISIBLE);
        editText.setText(circle.getName());
        editText.setOnClickListener(new RenameCircleClickListener(this));
        View textView = findViewById(R.id.cl_label);
        textView.setVisibility(View.GONE);
        View buttonView = findViewById(R.id.cl_leave_this_circle_button);
        buttonView.setVisibility(View.GONE);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Only admins in read-only mode get the edit menu.
        if(isAdmin && !editMode)
        {
            com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
            inflater.inflate(R.menu.edit_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The drawer gets the first chance at the item; only items it does not handle reach the
        // checks below.
        boolean ret = drawer.handleOptionsItem(item);
        if(!ret)
        {
            // The admin and mode checks are repeated here as well as at menu creation.
            if(item.getItemId() == R.id.mpa_edit && isAdmin && !editMode)
            {
                // Opens a second copy of this screen for the same circle with the edit extra set;
                // overridePendingTransition(0, 0) turns off the switch animation.
                Intent intent = new Intent(this, CircleManageActivity.class);
                intent.putExtra(EDIT_CIRCLE_EXTRA, true);
                intent.putExtra(CIRCLE_ID_EXTRA, circleId);
                startActivityForResult(intent, 0);
                overridePendingTransition(0, 0);
                ret = true;
            } else
            {
                ret = super.onOptionsItemSelected(item);
            }
        }
        return ret;
    }

    private void showMemberDialog(FamilyMember member)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Tapping your own row means leaving the circle; tapping any other row means removing that
        // member.
        boolean leaveCircle = me.uid.equals(member.getUserID());
        if(leaveCircle)
        {
            builder.setTitle(getString(R.string.leave_circle));
            // A different warning is shown when the launcher marked this as the user's last
            // circle.
            if(lastCircle)
                builder.setMessage(R.string.leave_last_circle_body);
            else
                builder.setMessage(R.string.leave_circle_body);
        } else
        {
            builder.setTitle(getString(R.string.deleting_member));
            builder.setMessage(String.format(getString(R.string.circle_remove_user_msg), circle.getName()));
        }
        // OK passes the leave-or-remove flag and the member to DeleteMemberClickListener.
        builder.setPositiveButton(R.string.okay, new DeleteMemberClickListener(this, leaveCircle, member));
        builder.setNegativeButton(R.string.btn_cancel, new DismissMemberDialogListener(this));
        builder.show();
    }

    private void showRenameDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ViewGroup view = (ViewGroup)getLayoutInflater().inflate(R.layout.alert_input_content, null);
        EditText editText = (EditText)view.findViewById(R.id.edit);
        // The input starts out holding the current name.
        editText.setText(circle.getName());
        builder.setView(view);
        builder.setTitle(R.string.circles_name_title);
        builder.setPositiveButton(R.string.btn_save, new SaveCircleNameClickListener(this, editText));
        builder.setNegativeButton(R.string.btn_cancel, new DismissRenameDialogListener(this));
        AlertDialog dialog = builder.show();
        // The keyboard request is posted so it runs on a later turn of the UI thread, after the
        // dialog has been shown.
        editText.post(new ShowKeyboardRunnable(this, editText));
        // The editor-action listener receives the shown dialog, which exists only once
        // builder.show() has returned.
        editText.setOnEditorActionListener(new RenameEditorActionListener(this, dialog));
    }
}
