/*
 * Shows one circle's members for the signed-in user and lets an admin toggle admin flags, remove
 * members or rename the circle. A launch argument picks either a read-only manage view or an edit
 * view. onCreate reads the circle id and mode from the arguments, onResume looks up the circle and
 * the user's own member entry, and setupUI rebuilds the list with that entry first. Leaving or
 * removing goes through a shared dialog helper that reports back to mRemoveFromCircleListener.
 * Admin toggles and renames run on single-use background tasks that replace themselves when they
 * finish, and a circle-updated broadcast for the same id redraws the screen.
 */
package com.miritec.android.settings.ui;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.shared.base.Life360Fragment;
import com.miritec.android.shared.ui.ProgressAsyncTask;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.SupportUtils;
import com.miritec.android.shared.views.CircleIconView;

import java.util.ArrayList;
import java.util.List;

public class CircleManageFragment extends Life360Fragment {

    private final static String LOG_TAG = "CircleManageFragment";
    private static final String EXTRA_IS_EDIT_MODE = "EXTRA_IS_EDIT_MODE";
    private static final String EXTRA_IS_LAST_CIRCLE = "EXTRA_IS_LAST_CIRCLE";

    String mCircleId;
    /**
     * Set in setupUI from the user's own member entry; it gates the edit menu, the admin
     * checkboxes in each row and the background admin call.
     */
    boolean mIsAdmin = false;
    boolean mEditCircleMode = false;
    boolean mIsLastCircle = false;
    ListView mUserListView;

    List<FamilyMember> mUserList;
    List<String> mUserNames = new ArrayList<String>();

    Circle mCurCircle;
    FamilyMember mCurMember;

    /**
     * An AsyncTask can execute only once, so each of these tasks is replaced by a fresh instance
     * in its own onComplete before it can be started again.
     */
    private ToggleAdminTask mToggleAdminTask;
    private ChangeCircleNameTask mChangeNameTask;

    /**
     * Opens this screen in manage mode; the last-circle flag is stored in the arguments and read
     * back into mIsLastCircle.
     */
    public static void start(Context context, String circleId, boolean isLastCircle) {
        Bundle bundle = new Bundle();
        bundle.putString(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        bundle.putBoolean(EXTRA_IS_LAST_CIRCLE, isLastCircle);
        start(context, CircleManageFragment.class, bundle);
    }

    /**
     * Opens a separate instance in edit mode; the options menu uses this only when the user is an
     * admin.
     */
    public static void startForEdit(Context context, String circleId) {
        Bundle bundle = new Bundle();
        bundle.putString(".CustomIntent.EXTRA_CIRCLE_ID", circleId);
        bundle.putBoolean(EXTRA_IS_EDIT_MODE, true);
        start(context, CircleManageFragment.class, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mToggleAdminTask = new ToggleAdminTask(mActivity);
        mChangeNameTask = new ChangeCircleNameTask(mActivity);

        // The arguments should contain the circleId to display, if not
        // then just finish, since we don't know which circle to display
        Bundle data = getArguments();
        // Without a circle id there is nothing to show, so the screen closes before any mode flags
        // are read.
        if (data == null || !data.containsKey(".CustomIntent.EXTRA_CIRCLE_ID")) {
            finish();
            return;
        }

        mEditCircleMode = data.getBoolean(EXTRA_IS_EDIT_MODE, false);
        mCircleId = data.getString(".CustomIntent.EXTRA_CIRCLE_ID");
        mIsLastCircle = data.getBoolean(EXTRA_IS_LAST_CIRCLE, false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.circle_manage, container, false);

        mUserListView = (ListView)view.findViewById(R.id.cl_family_listview);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Metrics.logEvent(mEditCircleMode ? "settings-circle-pick-edit" : "settings-circle-pick");
    }

    @Override
    public void onResume() {
        super.onResume();
        int titleId = mEditCircleMode ? R.string.edit_circle : R.string.circle_details;
        mActivity.getSupportActionBar().setTitle(getString(titleId));

        // Looked up again on every resume rather than kept from onCreate; if the circle or the
        // user's own member entry is gone, the screen closes instead of drawing.
        mCurCircle = getCirclesManager().getCircle(mCircleId);
        if (mCurCircle == null) {
            finish();
            return;
        }
        mCurMember = mCurCircle.getFamilyMember(getUserManager().getUserId());
        if (mCurMember == null) {
            finish();
            return;
        }
        setupUI();
    }

    @Override
    protected void invalidateData(Intent intent) {

    }

    @Override
    protected void invalidateGlobalData(Intent intent) {
        String action = intent.getAction();
        // Only this circle's id causes a redraw, and setupUI draws from mCurCircle as fetched in
        // onResume; the circle in the intent is used only to match the id.
        if (action.endsWith(".CustomIntent.ACTION_CIRCLE_UPDATED")) {
            Circle circle = intent.getParcelableExtra(".CustomIntent.EXTRA_CIRCLE");
            if (circle.getId().equals(mCircleId)) {
                setupUI();
            }
        }
    }

    @Override
    protected String[] getActionListenerList() {
        return new String[0];
    }

    @Override
    protected String[] getGlobalActionListenerList() {
        return new String[] {
            ".CustomIntent.ACTION_CIRCLE_UPDATED"
        };
    }

    private void setupUI() {
        if (mCurMember == null) {
            finish();
            return;
        }

        // A fresh list is built so that removing and re-inserting the user's entry below does not
        // reorder the circle's own member list.
        mUserList = new ArrayList<FamilyMember>(mCurCircle.getFamilyMembers());
        if (mUserList == null)
            mUserList = new ArrayList<FamilyMember>();
        // We pull out the current member and place him at the top of the
        // list.
        FamilyMember mem = null;
        // Walks backwards so that removing index i cannot shift entries not yet visited; for
        // example [A, Me, B] loses index 1 and becomes [Me, A, B] after the insert below.
        for (int i = mUserList.size() - 1; i >= 0; i--) {
            if (mUserList.get(i).getId().compareTo(mCurMember.getId()) == 0) {
                mem = mUserList.remove(i);
                mIsAdmin = mem.isAdmin();
            }
        }
        // If the user's own id is not among the members, there is no row to pin on top, so the
        // screen closes.
        if (mem == null) {
            finish();
            return;
        }

        // firstName is overwritten on the member object itself, because each row's label is read
        // from firstName in the adapter.
        mem.firstName = getResources().getString(R.string.me);
        mUserList.add(0, mem);

        View view = getView();

        if (mEditCircleMode) {
            setupEditUI(view);
        } else {
            setupManageUI(view);
        }

        // A new adapter is set on every rebuild; it reads mUserList directly, so the list must be
        // rebuilt before the adapter is set.
        mUserListView.setAdapter(new CirclesAdapter());

        CircleIconView iconManage = (CircleIconView)getView().findViewById(R.id.cl_circleAvatar);
        iconManage.setCircle(mCurCircle);

        // mIsAdmin may have changed in the loop above, so the menu is rebuilt to add or drop the
        // edit item.
        mActivity.supportInvalidateOptionsMenu();
    }

    private void setupManageUI(View view) {

        // Set circle name
        TextView famName = (TextView)view.findViewById(R.id.cl_family_name);
        famName.setText(mCurCircle.getName());

        // Set leave circle of this circle button
        View leaveButton = view.findViewById(R.id.cl_leave_this_circle_button);
        // Leaving uses the same dialog as removing a member; the listener recognises the user's
        // own id and closes the screen when the leave succeeds.
        leaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDoYouWantDialog(mCurMember);
            }
        });
    }

    /**
     * In edit mode the plain name label and the leave button are hidden, and the editable name
     * field opens the rename dialog when tapped.
     */
    private void setupEditUI(View view) {
        view.findViewById(R.id.cl_family_name).setVisibility(View.GONE);

        EditText circleNameLabel = (EditText)view.findViewById(R.id.cl_editCircleName);
        circleNameLabel.setVisibility(View.VISIBLE);
        circleNameLabel.setText(mCurCircle.getName());
        circleNameLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditCircleNameDialog();
            }
        });

        view.findViewById(R.id.cl_label).setVisibility(View.GONE);
        view.findViewById(R.id.cl_leave_this_circle_button).setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The edit item appears only for admins outside edit mode, so an edit screen never offers
        // to open another edit screen.
        if (mIsAdmin && !mEditCircleMode) {
            inflater.inflate(R.menu.edit_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mpa_edit) {
            // The same check is repeated here because the item could still be selected after
            // mIsAdmin changes and before the menu is rebuilt.
            if (mIsAdmin && !mEditCircleMode) {
                startForEdit(mActivity, mCircleId);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one row per entry in mUserList, using the position as the row id; rows carry their
     * member in view tags.
     */
    class CirclesAdapter extends BaseAdapter {

        /**
         * One listener is shared by every row; the member comes from the view's tag, which getView
         * sets on each bind.
         */
        private View.OnClickListener trashListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FamilyMember curMember = (FamilyMember)v.getTag();
                showDoYouWantDialog(curMember);
            }
        };

        private View.OnClickListener adminListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // By the time the click fires, the checkbox already shows its new state, which
                // here only chooses the metric name.
                boolean isChecked = ((CheckBox)v).isChecked();
                if (isChecked)
                    Metrics.logEvent("settings-circle-pick-admin-on");
                else
                    Metrics.logEvent("settings-circle-pick-admin-off");

                FamilyMember curMember = (FamilyMember)v.getTag();
                // The task flips the member's stored admin flag rather than using the checkbox
                // state.
                mToggleAdminTask.startToggleAdminTask(curMember);
            }
        };

        @Override
        public int getCount() {
            return mUserList.size();
        }

        @Override
        public Object getItem(int index) {
            return mUserList.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and the tags and listeners are set again below so a reused
            // row points at the member now at this position.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.circle_manage_user_row, parent, false);
            }
            FamilyMember curMember = mUserList.get(index);
            TextView name = (TextView)convertView.findViewById(R.id.cmu_userName);
            name.setText(curMember.firstName);

            ImageView trash = (ImageView)convertView.findViewById(R.id.cmu_trashCanIcon);
            trash.setOnClickListener(trashListener);
            trash.setTag(curMember);

            TextView adminLabel = (TextView)convertView.findViewById(R.id.cmu_adminLabel);

            CheckBox cb = (CheckBox)convertView.findViewById(R.id.cmu_checkBox);
            cb.setTag(curMember);
            cb.setOnClickListener(adminListener);

            // Edit mode shows only the trash icon; otherwise a non-admin sees just an admin label
            // on admin members, and an admin sees the label plus a checkbox.
            if (mEditCircleMode) {
                // If in edit mode, only show remove
                trash.setVisibility(View.VISIBLE);
                adminLabel.setVisibility(View.GONE);
                cb.setVisibility(View.GONE);
            } else {
                // If not in edit mode
                if (!mIsAdmin) {
                    // And not admin, just show label on admin
                    adminLabel.setVisibility(curMember.isAdmin ? View.VISIBLE : View.GONE);
                    cb.setVisibility(View.GONE);
                } else {
                    // If admin, show label and check box
                    adminLabel.setVisibility(View.VISIBLE);
                    cb.setChecked(curMember.isAdmin);
                    // The admin's own checkbox is disabled, so an admin cannot clear their own
                    // admin flag from this list.
                    cb.setEnabled(!curMember.getId().equals(mCurMember.getId()));
                }
            }

            return convertView;
        }

    }

    /**
     * A null member means the removal produced nothing and shows a generic error; the user's own
     * id means they left, so the screen closes; any other id was a member removed by an admin.
     */
    private ProgressDialogTask.TaskListener<FamilyMember> mRemoveFromCircleListener = new ProgressDialogTask.TaskListener<FamilyMember>() {

        @Override
        public void onBackgroundTaskResult(FamilyMember member) {
            if (member == null) {
                Toast.makeText(mActivity, R.string.plus_generic_error,
                        Toast.LENGTH_LONG).show();
            } else if (member.getId().equals(mCurMember.getId())) {
                Metrics.logEvent("settings-circle-pick-leave-done");
                finish();
            } else {
                Metrics.logEvent("settings-circle-pick-edit-deletefm");
            }
        }

        @Override
        public void onBackgroundTaskError(Exception e) {
            Toast.makeText(mActivity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onBackgroundTaskCancelled() {
        }
    };

    /**
     * Used both for the user leaving (own member) and for an admin removing someone else.
     */
    private void showDoYouWantDialog(FamilyMember member) {
        SupportUtils.showLeaveCircleDialog(mActivity, mCurCircle, member, mRemoveFromCircleListener);
    }

    /**
     * Builds a one-field dialog prefilled with the current name; Save hands the text to
     * mChangeNameTask, which ignores empty names.
     */
    private void showEditCircleNameDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        /*
         * Prep text input field
         */
        ViewGroup layout = (ViewGroup)LayoutInflater.from(mActivity)
                .inflate(R.layout.alert_input_content, null);
        final EditText input = (EditText)layout.findViewById(R.id.edit);
        input.setText(mCurCircle.getName());

        builder.setView(layout);
        builder.setTitle(R.string.circles_name_title);

        // When OK is clicked
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Metrics.logEvent("settings-circle-pick-edit-name");
                mChangeNameTask.startTask(input.getText().toString());
            }
        });

        // When cancel is clicked
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog alertDialog = builder.show();

        // Show soft keyboard when field gets focus
        input.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mgr = (InputMethodManager)mActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // Set field as EditorActionListener, and delegate action to OK button
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, such as the keyboard's done key, presses Save; returning true
                // consumes the action.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                return true;
            }
        });
    }

    /**
     * Flips one member's admin flag on the server, asks for a circle refresh and then redraws the
     * rows.
     */
    class ToggleAdminTask extends ProgressAsyncTask<Void, Void, Exception> {

        FamilyMember mUserToToggle;

        public ToggleAdminTask(Context context) {
            super(context);
        }

        public void startToggleAdminTask(FamilyMember member) {
            // A started or finished task cannot run again, so a second tap while a toggle is in
            // flight only redraws the rows, and the checkbox snaps back to the member's stored
            // flag.
            if (getStatus() != AsyncTask.Status.PENDING) {
                mUserListView.invalidateViews();
                return;
            }
            mUserToToggle = member;
            execute();
        }

        @Override
        protected Exception doInBackground(Void... params) {
            // A non-admin changes nothing and returns null, so onComplete only redraws the rows.
            if (mIsAdmin) {
                try {
                    boolean makeAdmin = !mUserToToggle.isAdmin();
                    mCurCircle.setAdminMember(mActivity, mUserToToggle.getId(), makeAdmin);
                    // The refresh is requested only after the server call succeeds; an
                    // ApiException skips it and is shown as a toast.
                    UpdateService.startCircleUpdate(mActivity, mCurCircle);
                } catch (ApiException e) {
                    return e;
                }
            }
            return null;
        }

        @Override
        protected void onComplete(Exception e) {
            // Replaced before anything else so the next checkbox tap gets a fresh, pending task.
            mToggleAdminTask = new ToggleAdminTask(mActivity);
            mUserListView.invalidateViews();
            if (e != null)
                Toast.makeText(mActivity, e.getLocalizedMessage(), Toast.LENGTH_LONG)
                        .show();
        }
    }

    /**
     * Saves a new circle name in the background, with a saving message while it runs.
     */
    class ChangeCircleNameTask extends ProgressAsyncTask<Void, Void, Exception> {

        String mNewCircleName = "";

        public ChangeCircleNameTask(Context context) {
            super(context, getString(R.string.circle_saving));
        }

        public void startTask(String newCircleName) {
            // Returns without doing anything if a save is already started or the name is empty, so
            // a blank Save is silently ignored.
            if (getStatus() != AsyncTask.Status.PENDING
                    || TextUtils.isEmpty(newCircleName)) {
                return;
            }
            mNewCircleName = newCircleName;
            execute();
        }

        @Override
        protected Exception doInBackground(Void... params) {
            // The name is set on the cached circle before saving; after an ApiException the
            // previous name is put back.
            String oldName = mCurCircle.getName();
            mCurCircle.setName(mNewCircleName);

            try {
                mCurCircle.save(mActivity);
                // The refresh is requested only once save returns without an ApiException.
                UpdateService.startCircleUpdate(mActivity, mCurCircle);
            } catch (ApiException e) {
                mCurCircle.setName(oldName);
                return e;
            }
            return null;
        }

        @Override
        protected void onComplete(Exception e) {
            // Replaced whether or not the save failed, so the rename dialog can be used again.
            mChangeNameTask = new ChangeCircleNameTask(mActivity);
            if (e != null)
                Toast.makeText(mActivity, e.getLocalizedMessage(), Toast.LENGTH_LONG)
                        .show();
        }
    }

}
