/*
 * Shows one circle's members in a settings screen, with the current user always first, in either a
 * manage mode (read-only name, leave button, admin checkboxes for admins) or an edit mode
 * (editable name, delete icons, no admin controls). onCreate reads the circle id and mode flags
 * from the fragment arguments; onResume reloads the circle and the current member on each resume,
 * closes the screen if either is missing, and otherwise calls setupUI to rebuild the list and the
 * views for the mode. Circle-updated broadcasts run the same rebuild through invalidateData.
 * Renaming and admin changes run on two background tasks, and each task replaces itself with a
 * fresh instance when it completes, since an AsyncTask can be executed only once. Removing a
 * member goes through a launcher dialog that reports back to mRemoveFromCircleListener.
 */
package com.miritec.android.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.services.UpdateService;
import com.miritec.android.shared.ui.ProgressAsyncTask;
import com.miritec.android.ui.BackgroundTask;
import com.miritec.android.ui.base.Life360Fragment;
import com.miritec.android.ui.views.CircleIconView;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.ApiException;
import com.miritec.android.utils.CheckinLauncher;

import java.util.ArrayList;
import java.util.List;

public class CircleManageFragment extends Life360Fragment 
{
    private static final String LOG_TAG = "CircleManageFragment";
    
    /**
     * Argument keys; both flags default to false when absent, so an argument bundle with only a
     * circle id opens manage mode.
     */
    private static final String EXTRA_IS_EDIT_MODE = "EXTRA_IS_EDIT_MODE";
    private static final String EXTRA_IS_LAST_CIRCLE = "EXTRA_IS_LAST_CIRCLE";
    
    
    /*
     * Class vars
     */
    boolean mIsAdmin = false;
    boolean mEditCircleMode = false;
    boolean mIsLastCircle = false;
    String mCircleId;
    
    List<FamilyMember> mUserList;
    List<String> mUserNames = new ArrayList<String>();
    
    Circle mCurCircle;
    FamilyMember mCurMember;

    ListView mUserListView;
    
    /**
     * Opens this screen in manage mode for the given circle and stores whether it is the user's
     * last circle in the arguments.
     */
    public static void start(Context context, String circleId, boolean isLastCircle) {
    	Bundle args = new Bundle();
        args.putString(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        args.putBoolean(EXTRA_IS_LAST_CIRCLE, isLastCircle);
        start(context, CircleManageFragment.class, args);
    }
    
    /**
     * Opens a separate instance of this screen in edit mode; the admin-only edit menu item below
     * calls this.
     */
    public static void startForEdit(Context context, String circleId) {
    	Bundle args = new Bundle();
        args.putString(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        args.putBoolean(EXTRA_IS_EDIT_MODE, true);
        start(context, CircleManageFragment.class, args);
    }
    
    /**
     * Handles the result of the remove-from-circle dialog. A null member is reported as a generic
     * error. If the removed member is the current user, the user has left the circle, so the
     * screen closes. Any other id means another member was deleted, and that is only tracked.
     */
    private BackgroundTask.BackgroundTaskListener<FamilyMember> mRemoveFromCircleListener = new BackgroundTask.BackgroundTaskListener<FamilyMember>() {
		@Override
		public void onBackgroundTaskResult(FamilyMember familyMember) {
			if (familyMember == null) {
				Toast.makeText(mActivity, R.string.plus_generic_error, Toast.LENGTH_LONG).show();
			}else if (familyMember.getId().equals(mCurMember.getId())) {
				Analytics.trackEvent("settings-circle-pick-leave-done");
				finish();
			} else {
                Analytics.trackEvent("settings-circle-pick-edit-deletefm");
			}
		}

		@Override
		public void onBackgroundTaskError(Exception e) {
			Toast.makeText(mActivity, e.getLocalizedMessage(), Toast.LENGTH_LONG ).show();
		}

		@Override
		public void onBackgroundTaskCancelled() {
		}
    };
    
    
    ToggleAdminTask mToggleAdminTask;
    /**
     * Flips one member's admin flag in the background. One instance is held in mToggleAdminTask
     * and replaced after each run.
     */
    class ToggleAdminTask extends ProgressAsyncTask<Void, Void, Exception> 
    {
        FamilyMember mUserToToggle;
        
        public ToggleAdminTask(Context context) {
            super(context);
        }
        /**
         * Only a task that has not started yet runs. A checkbox tap while a toggle is in progress
         * is ignored until onComplete installs a new task.
         */
        public void startToggleAdminTask(FamilyMember user) {
            if (getStatus() == AsyncTask.Status.PENDING) {
                mUserToToggle = user;
                execute();
            }
        }
        @Override
        protected Exception doInBackground(Void... params) {
            
            // Only a circle admin can toggle admin
            if (mIsAdmin) {
                try {
                    // The new state is the inverse of the member's current flag. For example, a
                    // member with isAdmin true is sent false.
                    boolean isAdmin = !mUserToToggle.isAdmin();
                    mCurCircle.setAdminMember(mActivity, mUserToToggle.getId(), isAdmin);
                    
                    UpdateService.updateCircle(mActivity, mCurCircle);
                    
                } catch (ApiException e) {
                    return e;
                }
            }
            
            return null;
        }
        @Override
        protected void onComplete(Exception e) {
            // The new instance is created first, so the next tap works whether or not this run
            // failed.
            mToggleAdminTask = new ToggleAdminTask(mActivity);
            if (e != null) {
                // The user's tap has already flipped the checkbox. Redrawing the rows resets each
                // checkbox from the member data after a failed request.
                Toast.makeText(mActivity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                ((BaseAdapter) mUserListView.getAdapter()).notifyDataSetChanged();
            }
        }
    }
    
    
    
    ChangeCircleNameTask mChangeNameTask;
    /**
     * Saves a new circle name in the background, with a progress message, and is replaced after
     * each run like the toggle task.
     */
    class ChangeCircleNameTask extends ProgressAsyncTask<Void, Void, Exception> 
    {
        String mNewCircleName = "";
        public ChangeCircleNameTask(Context context) {
            super(context, getString(R.string.circle_saving));
        }
        public void startTask(String newName) {
            // TextUtils.isEmpty also rejects null, so a blank name from the dialog does nothing
            // and this instance stays pending for the next try.
            if (getStatus() == AsyncTask.Status.PENDING && !TextUtils.isEmpty(newName)) {
                mNewCircleName = newName;
                execute();
            }
        }
        @Override
        protected Exception doInBackground(Void... params) {
            
            String oldName = mCurCircle.getName();
            // The name is set on the shared circle before saving so that save sends it. If either
            // save or updateCircle throws, the old name is restored, so a failure never leaves the
            // unsaved name in memory.
            mCurCircle.setName(mNewCircleName);
            
            try {
                mCurCircle.save(mActivity);
                
                UpdateService.updateCircle(mActivity, mCurCircle);
                
            } catch (ApiException e) {
                mCurCircle.setName(oldName);
                return e;
            }
            
            return null;
        }
        @Override
        protected void onComplete(Exception e) {
            mChangeNameTask = new ChangeCircleNameTask(mActivity);
            
            if (e != null) {
                Toast.makeText(mActivity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
    
    
    /*
     * Life cycle
     */
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Both tasks are created before the argument check, so they exist even when the screen
        // finishes at once.
        mToggleAdminTask = new ToggleAdminTask(mActivity);
        mChangeNameTask = new ChangeCircleNameTask(mActivity); 
        
        // Get passed data
        Bundle args = getArguments();
        // Without a circle id there is nothing to show, so the screen closes. The return skips
        // reading the other flags.
        if (args == null || !args.containsKey(".CustomIntent.EXTRA_CIRCLE_ID")) {
            finish();
            return;
        }
        
        mEditCircleMode = args.getBoolean(EXTRA_IS_EDIT_MODE, false);
        mCircleId = args.getString(".CustomIntent.EXTRA_CIRCLE_ID");
        mIsLastCircle = args.getBoolean(EXTRA_IS_LAST_CIRCLE, false);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.circle_manage, container, false);
        mUserListView = (ListView)v.findViewById(R.id.cl_family_listview);
        
        return v;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        Analytics.trackEvent(mEditCircleMode? "settings-circle-pick-edit" : "settings-circle-pick");
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Set title
        int titleId = mEditCircleMode ? R.string.edit_circle : R.string.circle_details;
        mActivity.getSupportActionBar().setTitle(getString(titleId));
        
        // Get updated circle, or finish if this circle is gone
        mCurCircle = getCirclesManager().getCircleById(mCircleId);
        if (mCurCircle == null) {
            finish();
            return;
        }
        
        // If there's no valid user, then leave
        mCurMember = mCurCircle.getFamilyMember(getUserManager().getUserId());
        if (mCurMember == null) {
            finish();
            return;
        }
        
        setupUI();
    }
    
    @Override
    protected void invalidateData(Intent intent) {
        String action = intent.getAction();
        // Matches any action whose name ends with this suffix. The broadcast carries the full
        // updated circle, which replaces the held one only when its id matches this screen's
        // circle.
        if (action.endsWith(".CustomIntent.ACTION_CIRCLE_UPDATED")) {
            Circle c = intent.getParcelableExtra(".CustomIntent.EXTRA_CIRCLE");
            if (c.getId().equals(mCircleId)) {
                mCurCircle = c;
                // The member may now be null if the user was removed; setupUI then closes the
                // screen.
                mCurMember = mCurCircle.getFamilyMember(getUserManager().getUserId());
                setupUI();
            }
        }
    }
    
    @Override
    protected String[] getActionListenerList() {
        // Subscribes this fragment to the circle-updated broadcast handled in invalidateData.
        return new String[] {
           ".CustomIntent.ACTION_CIRCLE_UPDATED" 
        };
    }

    private void setupUI() {
        if (mCurMember == null) {
            finish();
            return;
        }
        
        // Generate list of family members with the current member first
        FamilyMember selfPerson = null;
        // Copies the circle's members so that reordering does not change the circle's own list.
        mUserList = new ArrayList<FamilyMember>(mCurCircle.getFamilyMembers());
        if (mUserList == null) {
            mUserList = new ArrayList<FamilyMember>();
        }
        // Walking backwards lets remove(i) run without skipping the next element. For [A, Me, B],
        // i=2 checks B, i=1 removes Me, and the list becomes [A, B]; adding at 0 below then gives
        // [Me, A, B].
        for (int i=mUserList.size()-1; i>=0; i--) {
            if (mUserList.get(i).getId().compareTo(mCurMember.getId()) == 0) {
                // it's this user  
                selfPerson = mUserList.remove(i);
                // Admin rights come from the current user's own entry. The adapter and the menu
                // both read this flag.
                mIsAdmin = selfPerson.isAdmin();
            }
        }
        // If this user isn't in this circle anymore, then leave
        if (selfPerson == null) {
            finish();
            return;
        }
        
        // The current user is always row 0; the adapter shows the "me" label for that row.
        mUserList.add(0, selfPerson);
        
        // Show or Hide views
        View v = getView();
        // The same layout serves both modes; each setup method only shows or hides views and wires
        // their listeners.
        if (mEditCircleMode) {
            setupEditUI(v);
        } else {
            setupManageUI(v);
        }
        
        // Construct ListView  
        CirclesAdapter listAdapter = new CirclesAdapter();
        // A new adapter is set on every rebuild, so rows always reflect the list built just above.
        mUserListView.setAdapter(listAdapter);
        
        // add avatar
        CircleIconView circleIconView = (CircleIconView)getView().findViewById(R.id.cl_circleAvatar);
        circleIconView.setCircle(mCurCircle);
        
        // mIsAdmin may have changed, and it decides whether the edit menu is shown, so the menu is
        // rebuilt.
        mActivity.supportInvalidateOptionsMenu();
    }
   
    private void setupManageUI(View v) {
        TextView circleName = (TextView)v.findViewById(R.id.cl_family_name);
        circleName.setText(mCurCircle.getName());
        
        Button leaveBtn = (Button)v.findViewById(R.id.cl_leave_this_circle_button);
        leaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving is the remove dialog aimed at the current user; the listener closes the
				// screen when it succeeds.
				showDoYouWantDialog(mCurMember);
			}
        });
    }
    
    private void setupEditUI(View v) {
        TextView circleName = (TextView)v.findViewById(R.id.cl_family_name);
        circleName.setVisibility(View.GONE);
        
        EditText circleNameField = (EditText)v.findViewById(R.id.cl_editCircleName);
        circleNameField.setVisibility(View.VISIBLE);
        circleNameField.setText(mCurCircle.getName());
        // Tapping the field opens a rename dialog; the name is saved only through that dialog's
        // save button.
        circleNameField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditCircleNameDialog();
            }
        });
        
        // Hide Leave button
        v.findViewById(R.id.cl_label).setVisibility(View.GONE);
        v.findViewById(R.id.cl_leave_this_circle_button).setVisibility(View.GONE);
    }
    
    
    
    
    
    
    /*
     * CirclesAdapter
     */
    
    class CirclesAdapter extends BaseAdapter {
        
        public CirclesAdapter() {
        }

        public int getCount() {
            return mUserList.size();
        }

        public Object getItem(int position) {
            return mUserList.get(position);
        }

        public long getItemId(int position) {
            // Row ids are the row positions, with the current user always at 0.
            return position;
        }

        public boolean hasStableIds() {
            return true;
        }
        
        /**
         * One listener is shared by all rows. The member comes from the view's tag, which getView
         * sets again on every bind because rows are recycled.
         */
        private View.OnClickListener trashListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showDoYouWantDialog((FamilyMember)v.getTag());
            }
        };
        
        private View.OnClickListener adminListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// By the time the click listener runs, the checkbox has already toggled, so
            	// isChecked is the requested new state.
            	CheckBox checkbox = (CheckBox)v;
            	if (checkbox.isChecked())
            		Analytics.trackEvent("settings-circle-pick-admin-on");
            	else
            		Analytics.trackEvent("settings-circle-pick-admin-off");
                mToggleAdminTask.startToggleAdminTask((FamilyMember) v.getTag());
            }
        };

        /**
         * Reuses convertView when given. Every row's listeners, tags and visibility are set on
         * each bind, so a recycled row never keeps another member's state.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            
            View row;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                row = inflater.inflate(R.layout.circle_manage_user_row, parent, false);
            } else {
                row = convertView;
            }
            
            // Show user name
            FamilyMember user = mUserList.get(position);
            TextView userName = (TextView)row.findViewById(R.id.cmu_userName);
            // Only the current user's row shows the "me" label instead of a first name.
            userName.setText(user.getId().equals(mCurMember.getId())
                    ? getResources().getString(R.string.me) : user.firstName);
            
            // Delete user button
            ImageView trashCan = (ImageView)row.findViewById(R.id.cmu_trashCanIcon);
            trashCan.setOnClickListener(trashListener);
            trashCan.setTag(user);
            
            // Toggle Admin
            TextView adminLabel = (TextView)row.findViewById(R.id.cmu_adminLabel);
            CheckBox adminButton = (CheckBox)row.findViewById(R.id.cmu_checkBox);
            adminButton.setTag(user);
            adminButton.setOnClickListener(adminListener);
            
            // Edit Mode
            if (mEditCircleMode) {
                // Edit mode shows a delete icon on every row, including the user's own row, and
                // hides all admin controls.
                trashCan.setVisibility(View.VISIBLE);
                adminLabel.setVisibility(View.GONE);
                adminButton.setVisibility(View.GONE);
            }
            // Manage Mode
            else {
                // Non-admins see only a label on rows of admins. Admins see a checkbox on every
                // row, disabled on their own row so they cannot remove their own admin rights.
                if (!mIsAdmin) {
                    adminLabel.setVisibility(user.isAdmin ? View.VISIBLE : View.GONE);
                    adminButton.setVisibility(View.GONE);
                } else {
                    // Can't change the admin status of yourself
                    adminLabel.setVisibility(View.VISIBLE);
                    adminButton.setChecked(user.isAdmin);
                    adminButton.setEnabled(!user.getId().equals(mCurMember.getId()));
                }
            }
            
            return row;
        } 
    }
    
    /*
     * Menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        
        // The edit menu exists only for admins in manage mode; setupUI refreshes it when the admin
        // flag changes.
        if (mIsAdmin && !mEditCircleMode) {
            inflater.inflate(R.menu.edit_menu, menu);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The same checks are repeated here so a stale menu item cannot open edit mode for a
        // non-admin.
        if (item.getItemId() == R.id.mpa_edit && mIsAdmin && !mEditCircleMode) {
            CircleManageFragment.startForEdit(mActivity, mCircleId);
            return true;
        }
        else {
        	return super.onOptionsItemSelected(item);
        }
    }
    
    
    /*
     * Misc
     */
    final void showDoYouWantDialog(FamilyMember targetPerson) {
    	// Removing another member and leaving the circle both go through this dialog; the listener
    	// tells the two apart by member id.
    	CheckinLauncher.launchRemoveFromCircleDialog(mActivity, mCurCircle, targetPerson, mRemoveFromCircleListener);
    }
    
    
    
    final void showEditCircleNameDialog() {
        // Builds a one-field dialog prefilled with the current name; save passes the text to the
        // rename task.
        final AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        ViewGroup dialogContent = (ViewGroup)LayoutInflater.from(mActivity).inflate(R.layout.alert_input_content, null);
        
        final EditText edit = (EditText)dialogContent.findViewById(R.id.edit);
        edit.setText(mCurCircle.getName());
        
        alert.setView(dialogContent);
        alert.setTitle(R.string.circles_name_title);
        alert.setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	Analytics.trackEvent("settings-circle-pick-edit-name");
                mChangeNameTask.startTask(edit.getText().toString());
            }
        });

        alert.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        
        final AlertDialog dialog = alert.show();
        
        // bring up the input device
        edit.post(new Runnable() {
        	@Override
        	public void run() {
        		InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        		imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
        	}
        });
        
        // Any editor action, such as the keyboard's done key, clicks the save button. This runs
        // the same save path and dismisses the dialog.
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
	        	Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
	        	b.performClick();
				return true;
			}
        });
    }
}
