/*
 * Shows the message threads of the active circle. onCreate reads the circle id, clears its alerts,
 * builds the adapter and starts loader 0. The loader's cursor is passed to onThreadsLoaded, which
 * swaps it into the adapter, refreshes the empty-state views and marks the circle read on a
 * background task. MessagingService is bound between onStart and onStop and is used only to delete
 * a thread after a long press and confirmation. Broadcasts named in getActionListenerList reach
 * invalidateData, which reloads on a circle switch or on a messaging update for this circle, and
 * rechecks membership when the circle is updated. The circleId field is shared by the adapter, the
 * loader and the mark-read task.
 */
package com.miritec.android.messaging.ui;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.MessageThread;
import com.miritec.android.invite.InviteLauncher;
import com.miritec.android.messaging.MessagingService;
import com.miritec.android.messaging.data.MessageStore;
import com.miritec.android.shared.AlertNotifier;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.utils.Analytics;
import com.miritec.android.shared.utils.ButtonStyler;
import com.miritec.android.shared.utils.IntentAnalyticsHelper;

public class MessageThreadListActivity extends NewBaseFragmentActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Re-read on resume and on a circle switch, and pushed to the adapter each time before the
     * loader restarts.
     */
    private String circleId;
    private ListView threadList;
    private MessageThreadAdapter adapter;
    private View newMessageButton;
    private TextView emptyThreadsView;
    private LinearLayout emptyMembersView;
    /**
     * Set by onCreateLoader; invalidateData calls forceLoad on it for messaging updates.
     */
    private MessageThreadsLoader threadsLoader;
    /**
     * Becomes true after the first load finishes, so onResume restarts the loader only on later
     * resumes and not again right after onCreate.
     */
    private boolean threadsLoaded;

    /**
     * Non-null only while bound, which is why the delete action checks it.
     */
    private MessagingService messagingService;

    /**
     * Builds a PendingIntent that restores the parent back stack. Intent matching compares
     * categories, so adding the class name and the circle id gives each circle its own
     * PendingIntent, and FLAG_UPDATE_CURRENT refreshes only that circle's extras instead of one
     * shared intent.
     */
    public static PendingIntent createPendingIntent(Context context, String circleId){
        Intent intent = createIntent(context);
        if (!TextUtils.isEmpty(circleId)){
            IntentAnalyticsHelper.putCircleId(intent, circleId);
        }
        intent.addCategory(MessageThreadListActivity.class.getCanonicalName());
        intent.addCategory(circleId);
        return TaskStackBuilder.create(context).addNextIntentWithParentStack(intent)
                        .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void startNewTask(Context context){
        Intent intent = createIntent(context);
        // SINGLE_TOP reuses the activity if it is already on top; startActivities launches it with
        // its parent stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder.create(context).addNextIntentWithParentStack(intent).startActivities();
    }

    public static void start(Context context){
        context.startActivity(createIntent(context));
    }

    public static Intent createIntent(Context context){
        return new Intent(context, MessageThreadListActivity.class);
    }

    @Override
    public int getLayout() {
        return R.layout.message2_thread_list;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.messages_title));
        }
        // Read before the adapter and loader are built, because both take the circle id.
        circleId = CircleManager.getInstance(this).getActiveCircleId();
        AlertNotifier.clearAlerts(this, circleId);
        adapter = new MessageThreadAdapter(this, circleId, null, 0);
        // initLoader reuses an existing loader 0 when there is one; otherwise onCreateLoader
        // builds it with the circleId just read.
        getSupportLoaderManager().initLoader(0, null, this);

        threadList = (ListView) findViewById(android.R.id.list);
        threadList.setOnItemClickListener(this.threadClickListener);
        threadList.setOnItemLongClickListener(this.threadLongClickListener);
        threadList.setAdapter(adapter);
        newMessageButton = findViewById(R.id.new_message_button);
        newMessageButton.setOnClickListener(this.newMessageClickListener);
        
        emptyThreadsView = (TextView) findViewById(R.id.empty_threads);
        emptyMembersView = (LinearLayout) findViewById(R.id.empty_members);
        
        findViewById(R.id.invite_button).setOnClickListener(this.inviteClickListener);

        // At this point the adapter has no cursor, so the empty-threads text shows whenever the
        // circle has at least two connected members.
        updateEmptyState();
    }

    private ServiceConnection messagingConnection = new ServiceConnection(){

            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // The cast holds only for the MessagingBinder that MessagingService returns from
                // binding.
                messagingService = ((MessagingService.MessagingBinder)service).getService();
            }

            public void onServiceDisconnected(ComponentName name)
            {
                messagingService = null;
            }

    };

    private View.OnClickListener inviteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            InviteLauncher.launch(MessageThreadListActivity.this, circleId, false, false, false);
        }
    };

    private AdapterView.OnItemClickListener threadClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter's current cursor.
            MessageThread thread = adapter.getThread(position);
            MessageThreadActivity.startWithThread(MessageThreadListActivity.this, thread, false);
        }
    };

    private AdapterView.OnItemLongClickListener threadLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            final MessageThread thread = adapter.getThread(position);

            AlertDialog dlg = new AlertDialog.Builder(MessageThreadListActivity.this)
                    .setMessage(R.string.do_you_want_to_delete_this_thread)
                    .setPositiveButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // If the service has disconnected by the time Delete is tapped,
                            // nothing is deleted.
                            if (messagingService != null) {
                                messagingService.deleteThread(thread.id);
                            }
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, null)
                    .create();
            dlg.show();

            // Returning true consumes the long press, so the normal click that opens the thread
            // does not also fire.
            return true;
        }
    };

    private View.OnClickListener newMessageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MessageThreadActivity.startWithKeyboard(MessageThreadListActivity.this);

        }
    };

    /**
     * Picks the visible views from the membership of the current circle. Example: one connected
     * member and one invited gives a count of 1, so isEmpty stays true and only the empty-members
     * view shows; two connected members set isEmpty to false and show the list and button.
     */
    private void updateEmptyState(){
        boolean isEmpty = true;
        Circle circle = CircleManager.getInstance(this).getCircle(circleId);
        if (circle != null){
            // Messaging needs at least two connected members in the circle
            int connectedMembers = 0;
            for (FamilyMember member: circle.getFamilyMembers()){
                // Any state other than INVITED or NOT_CONNECTED counts as connected.
                if (member.getState() != FamilyMember.State.INVITED && member.getState() != FamilyMember.State.NOT_CONNECTED){
                    connectedMembers++;
                    // The loop stops at the second connected member, since that is enough to
                    // enable messaging.
                    if (connectedMembers > 1){
                        isEmpty = false;
                        break;
                    }
                }
            }
        }
        threadList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        // The empty-threads text shows only when messaging is possible and the adapter has no
        // rows.
        emptyThreadsView.setVisibility(isEmpty || adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        newMessageButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyMembersView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops loader 0 and its data when the activity is destroyed.
        getSupportLoaderManager().destroyLoader(0);
    }

    @Override
    public void onStart(){
        super.onStart();

        // Bound in onStart and unbound in onStop, so the connection is held only while the
        // activity is visible.
        MessagingService.bind(this, messagingConnection);
    }

    @Override
    public void onStop(){
        super.onStop();

        MessagingService.unbind(this, messagingConnection);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Hides any soft keyboard left open, for example on returning from a thread screen.
        ButtonStyler.hideSoftInput(this, getWindow().getDecorView().getRootView().getWindowToken());
        // The first resume after onCreate is skipped, since initLoader has already started a load.
        if (threadsLoader != null && threadsLoaded){
            circleId = CircleManager.getInstance(this).getActiveCircleId();
            adapter.setCircleId(circleId);
            // restartLoader discards the old loader and calls onCreateLoader again, which picks up
            // the new circleId.
            getSupportLoaderManager().restartLoader(0, null, this); // force new load
        }
        Analytics.trackEvent("messages-tab-enter");
    }

    @Override
    protected void invalidateData(Intent intent){
        String action = intent.getAction();
        // Actions are matched by suffix because their prefix varies.
        if (action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH")) {
            circleId = CircleManager.getInstance(this).getActiveCircleId();
            adapter.setCircleId(circleId);
            getSupportLoaderManager().restartLoader(0, null, this); // force new load
        } else if (action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED")) {
            updateEmptyState();
        } else if (action.endsWith(".MessagingService.MESSAGING_UPDATE")) {
            // Reloads only for updates about the circle on screen; updates for other circles are
            // ignored.
            if (!TextUtils.isEmpty(circleId) && intent.hasExtra("EXTRA_MESSAGE_CIRCLE_ID") &&
                    circleId.equals(intent.getStringExtra("EXTRA_MESSAGE_CIRCLE_ID"))) {
                threadsLoader.forceLoad();
            }
        }
    }

    @Override
    protected String[] getActionListenerList() {
        return new String[]{
            ".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH",
            ".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED",
            ".MessagingService.MESSAGING_UPDATE"};
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader captures circleId when it is created, so changing circles needs restartLoader
        // rather than forceLoad.
        threadsLoader = new MessageThreadsLoader(this, circleId);
        return threadsLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are declared raw, so the result is cast to Cursor here.
        onThreadsLoaded(loader, (Cursor) data);
    }

    public void onThreadsLoaded(Loader<Cursor> loader, Cursor cursor){
        threadsLoaded = true;
        adapter.swapCursor(cursor);
        updateEmptyState();

        // Marks the whole circle read after every load, using the circleId current at the time of
        // the load.
        new MarkReadTask(circleId).execute();
    }

    /**
     * Runs when loader 0 is reset, and the adapter must let go of the cursor before the loader
     * closes it.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        // Clear the data in the adapter.
        adapter.swapCursor(null);
    }

    /**
     * Keeps its own copy of the circle id, so a circle switch after the load does not change which
     * circle gets marked read.
     */
    private class MarkReadTask extends AsyncTask<Void, Void, Void> {

        private String circleId;

        public MarkReadTask(String circleId) {
            this.circleId = circleId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread, off the main thread.
            MessageStore.getInstance(MessageThreadListActivity.this).markCircleRead(circleId);
            return null;
        }
    }

}
