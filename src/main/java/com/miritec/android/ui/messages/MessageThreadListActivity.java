/*
 * Lists the message threads of the active circle and keeps that list in step with circle switches
 * and messaging updates. onCreate reads the active circle id, builds the adapter and starts loader
 * 0, and onCreateLoader builds a ThreadCursorLoader for the current circleId. Each finished load
 * swaps the cursor into the adapter, recomputes which views show, and starts a background task
 * that passes circleId to MessageStore.markRead. The circleId field is shared by the adapter, the
 * loader and that task, so each path that changes it also sets it on the adapter and restarts the
 * loader. The messaging service is bound in onStart and unbound in onStop.
 */
package com.miritec.android.ui.messages;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.miritec.android.data.CircleStore;
import com.miritec.android.db.MessageStore;
import com.miritec.android.managers.ActionRequestSender;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.services.MessagingService;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.utils.ActivityTracker;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.KeyboardUtils;

public class MessageThreadListActivity extends NewBaseFragmentActivity implements LoaderManager.LoaderCallbacks {

    MessagingService messagingService;
    ThreadListAdapter adapter;

    /**
     * Id of the circle whose threads are shown; replaced from CircleStore in onResume and on an
     * active-circle switch.
     */
    String circleId;
    /**
     * Set by the first finished load; onResume restarts the loader only once this is true, so the
     * first resume does not restart the load onCreate just began.
     */
    private boolean loaded;

    private ListView listView;
    private TextView emptyThreadsView;
    private View newMessageButton;
    private LinearLayout emptyMembersView;

    private ServiceConnection serviceConnection = new MessagingServiceConnection(this);

    private View.OnClickListener inviteClickListener = new InviteClickListener(this);

    private AdapterView.OnItemClickListener itemClickListener = new ThreadItemClickListener(this);

    private AdapterView.OnItemLongClickListener itemLongClickListener = new ThreadItemLongClickListener(this);

    private View.OnClickListener newMessageClickListener = new NewMessageClickListener(this);

    /**
     * Most recent loader built by onCreateLoader; a messaging update calls forceLoad on it, and
     * onResume checks that it exists.
     */
    private ThreadCursorLoader threadLoader;

    /**
     * Opens this list on top of its parent stack. Categories take part in Intent.filterEquals, so
     * adding the thread id keeps pending intents for different threads apart, and
     * FLAG_UPDATE_CURRENT replaces the extras of a matching one. A null id adds no category; an
     * empty id skips tracking but is still added as a category.
     */
    public static PendingIntent createPendingIntent(Context context, String threadId) {
        Intent intent = createIntent(context);
        if (!TextUtils.isEmpty(threadId)) {
            ActivityTracker.track(intent, threadId);
        }
        intent.addCategory(MessageThreadListActivity.class.getCanonicalName());
        if (threadId != null) {
            intent.addCategory(threadId);
        }

        PendingIntent pendingIntent = TaskStackBuilder.create(context).addNextIntentWithParentStack(intent)
                .getPendingIntent(0,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MessageThreadListActivity.class);
    }

    @Override
    public int getLayout() {
        return R.layout.message_thread_list;
    }

    // ----------------------------------------------------------------------
    // Lifecycle methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.messages_title));
        }

        // Read before the adapter and loader are built so both start on the same circle.
        circleId = CircleStore.getInstance(this).getActiveCircleId();

        ActionRequestSender.send(this, circleId);

        // Starts with no cursor; the loader hands one over through swapCursor when it finishes.
        adapter = new ThreadListAdapter(this, circleId, null, 0);
        // Loader id 0 is the only loader; onResume and invalidateData restart it and onDestroy
        // destroys it.
        getSupportLoaderManager().initLoader(0, null, this);

        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setAdapter(adapter);

        newMessageButton = findViewById(R.id.new_message_button);
        newMessageButton.setOnClickListener(newMessageClickListener);
        emptyThreadsView = (TextView) findViewById(R.id.empty_threads);

        emptyMembersView = (LinearLayout) findViewById(R.id.empty_members);
        findViewById(R.id.invite_button).setOnClickListener(inviteClickListener);

        // Runs before any load finishes, so the adapter count is still 0 here.
        updateVisibility();
    }

    // The thread list is shown only when the circle has more than one connected member
    private void updateVisibility() {
        // INVITED and NOT_CONNECTED members are skipped, and counting stops at the second
        // remaining member. For example, one connected member plus two invited gives a count of 1,
        // so empty stays true and only the invite view shows. A null circle also counts as empty.
        boolean empty = true;
        Circle circle = CircleStore.getInstance(this).getCircle(circleId);

        if (circle != null) {
            int membersCount = 0;
            for (FamilyMember member : circle.getFamilyMembers()) {
                if ((member.getState() == FamilyMember.State.INVITED
                        || member.getState() == FamilyMember.State.NOT_CONNECTED)) {
                    continue;
                }
                if (++membersCount > 1) {
                    empty = false;
                    break;
                }
            }
        }

        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        // The no-threads text shows only when the circle has enough members but the adapter holds
        // no rows.
        emptyThreadsView.setVisibility(!empty && adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        newMessageButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyMembersView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getSupportLoaderManager().destroyLoader(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding in onStart and unbinding in onStop keeps the service connection to the time the
        // activity is visible.
        MessagingService.bind(this, serviceConnection);
    }

    @Override
    public void onStop() {
        super.onStop();
        MessagingService.unbind(this, serviceConnection);
    }

    @Override
    public void onResume() {
        super.onResume();

        View view = getWindow().getDecorView().getRootView();
        KeyboardUtils.hideKeyboard(this, view.getWindowToken());

        // Re-reads the active circle, which may have changed while the activity was away, and
        // restarts the load for it.
        if (threadLoader != null && loaded) {
            circleId = CircleStore.getInstance(this).getActiveCircleId();
            adapter.setCircleId(circleId);
            LoaderManager lm = getSupportLoaderManager();
            lm.restartLoader(0, null, this);
        }

        Analytics.trackEvent("messages-tab-enter");
    }

    @Override
    protected void invalidateData(Intent intent) {
        String action = intent.getAction();
        // Actions are matched by suffix, so any prefix before the listed suffix is accepted.
        if (action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH")) {
            circleId = CircleStore.getInstance(this).getActiveCircleId();
            adapter.setCircleId(circleId);
            getSupportLoaderManager().restartLoader(0, null, this);
        }
        else if (action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED")) {
            updateVisibility();
        }
        else if (action.endsWith(".MessagingService.MESSAGING_UPDATE")) {
            // Reloads only when the update names the circle being shown; an update without the
            // extra is ignored.
            if (!TextUtils.isEmpty(circleId) && intent.hasExtra("EXTRA_MESSAGE_CIRCLE_ID")
                    && circleId.equals(intent.getStringExtra("EXTRA_MESSAGE_CIRCLE_ID"))) {
                // The circle is unchanged, so the existing loader is forced to reload instead of
                // being restarted.
                threadLoader.forceLoad();
            }
        }
    }

    @Override
    protected String[] getActionListenerList() {
        // These suffixes must match the ones tested in invalidateData.
        return new String[]{".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH", ".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED",
                ".MessagingService.MESSAGING_UPDATE"};
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader keeps the circleId it was built with, which is why a change of circle needs
        // restartLoader and not just forceLoad.
        threadLoader = new ThreadCursorLoader(this, circleId);
        return threadLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    public void onCursorLoaded(android.support.v4.content.Loader<android.database.Cursor> cursorLoader, android.database.Cursor cursor) {
        loaded = true;
        adapter.swapCursor(cursor);
        updateVisibility();

        // A new task is started for every finished load, so each reload passes circleId to
        // markRead again.
        new MarkThreadReadTask(circleId).execute();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor so it holds no reference to the reset loader's data.
        adapter.swapCursor(null);
    }

    /**
     * Runs MessageStore.markRead off the main thread with the id given to the constructor.
     */
    private class MarkThreadReadTask extends AsyncTask<Void, Void, Void> {

        private String threadId;

        public MarkThreadReadTask(String threadId) {
            this.threadId = threadId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            MessageStore.getInstance(MessageThreadListActivity.this).markRead(threadId);
            return null;
        }
    }
}
