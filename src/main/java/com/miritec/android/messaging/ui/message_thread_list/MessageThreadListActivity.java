/*
 * Shows the active circle's message threads. onCreate first checks that there is an active circle.
 * It then puts a MessageThreadAdapter, followed by a fixed end-of-list cell, into a
 * CompositeAdapter and starts loader 0. The loader's cursor reaches the adapter in onLoadFinished,
 * which also refreshes which views are visible and, in the background, dismisses the circle's
 * messages. Broadcasts named in getActionListenerList arrive in invalidateData, where they switch
 * the circle, refresh visibility or force a reload. MessagingService is bound from onStart to
 * onStop and is used only to delete a thread after a confirm dialog.
 */
package com.miritec.android.messaging.ui.message_thread_list;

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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.TaskStackBuilder;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.MessageThread;
import com.miritec.android.invite.InviteLauncher;
import com.miritec.android.messaging.MessagingService;
import com.miritec.android.messaging.data.MessagingHelper;
import com.miritec.android.messaging.ui.ThreadCursorLoader;
import com.miritec.android.messaging.ui.messagethread.MessageThreadActivity;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.KokoUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.NotificationHelper;
import com.miritec.koko.root.RootActivity;
import com.miritec.utils360.error_handling.Preconditions;

public class MessageThreadListActivity extends NewBaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    @BindView(R.id.group)
    Group group;
    @BindView(R.id.empty_members)
    View mEmptyMemberView;
    @BindView(R.id.empty_state_title)
    TextView emptyStateTitle;
    @BindView(R.id.empty_state_message)
    TextView emptyStateMessage;
    @BindView(R.id.empty_state_icon0)
    ImageView emptyStateIcon0;
    @BindView(R.id.empty_state_icon1)
    ImageView emptyStateIcon1;
    @BindView(R.id.empty_state_icon2)
    ImageView emptyStateIcon2;
    /**
     * The circle on screen. onCreateLoader, MarkReadTask, the invite button and updateVisibility
     * all read it, and onResume and the circle-switch broadcast reassign it.
     */
    private String circleId;
    private MessageThreadAdapter adapter;
    /**
     * Set by the first onLoadFinished; until then onResume does not restart the loader, because
     * onCreate has just started it.
     */
    private boolean loaderFinished;
    /**
     * Null until the service connects and again after it disconnects; deleting a thread is skipped
     * while it is null.
     */
    private MessagingService messagingService;
    @BindView(R.id.threadList)
    RecyclerView mThreadList;
    @BindView(R.id.empty_threads)
    View mEmptyThreadsView;
    @BindView(R.id.new_message_button)
    View mNewMessageButton;
    @BindView(R.id.circleName)
    TextView circleName;
    /**
     * Set in onCreateLoader; invalidateData calls forceLoad on it when messages for the current
     * circle change.
     */
    private ThreadCursorLoader threadsLoader;
    private boolean fromWidget;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            messagingService = ((MessagingService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messagingService = null;
        }
    };

    /**
     * Builds a PendingIntent that opens this list with its parent activities below it, for the
     * given circle and optionally marked as launched from a widget.
     */
    public static PendingIntent createPendingIntent(@NonNull Context context, @Nullable String circleId, boolean fromWidget) {
        Intent intent = createIntent(context);
        if (!TextUtils.isEmpty(circleId)) {
            ActivityUtils.putActiveCircleExtra(intent, circleId);
        }
        if (fromWidget) {
            intent.putExtra("EXTRA_FROM_WIDGET", true);
        }
        // add unique categories to make pending intents unique by action so there is more than one
        intent.addCategory(MessageThreadListActivity.class.getCanonicalName());
        intent.addCategory(circleId);
        // Request code 0 is shared by all of these intents; the added categories are what keep
        // them apart, and FLAG_UPDATE_CURRENT refreshes the extras of a matching one.
        return TaskStackBuilder.create(context).addNextIntentWithParentStack(intent).getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void startWithBackStack(@NonNull Context context) {
        Intent upIntent = createIntent(context);
        // SINGLE_TOP reuses an instance already at the top of the stack instead of creating a new
        // one.
        upIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder
                .create(context)
                .addNextIntentWithParentStack(upIntent)
                .startActivities();
    }

    public static void start(@NonNull Context context) {
        context.startActivity(createIntent(context));
    }

    @NonNull
    public static Intent createIntent(@NonNull Context context) {
        return new Intent(context, MessageThreadListActivity.class);
    }

    @Override
    public int getLayout() {
        return R.layout.message2_thread_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated views; it must run before any of those fields are used below.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Lets the layout extend under the system bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.messages_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // without an active circle there is nothing to show
        if (CirclesManager.getInstance(this).getActiveCircle() == null) {
            Toast errorToast = Toast.makeText(this, getResources().getString(R.string.unable_to_show_messages), Toast.LENGTH_LONG);
            errorToast.setGravity(Gravity.CENTER, 0, 0);
            errorToast.show();
            // After the error toast, finish and return so that nothing below runs without a
            // circle.
            Preconditions.fail("Failed to get active circle");
            finish();
            return;
        }
        circleName.setText(CirclesManager.getInstance(this).getActiveCircle().getName());
        // Captured before the loader starts, because onCreateLoader builds ThreadCursorLoader from
        // this field.
        circleId = CirclesManager.getInstance(this).getActiveCircleId();

        Bundle extras = getIntent().getExtras();
        // Extras can be null when the activity is started through createIntent, so the widget flag
        // defaults to false.
        fromWidget = extras != null && extras.getBoolean("EXTRA_FROM_WIDGET", false);

        // The circle's messages are now on screen, so its pending message notification is removed.
        NotificationHelper.cancelMessageNotification(this, circleId);

        // The adapter starts with no cursor and shows no rows until the loader delivers one.
        adapter = new MessageThreadAdapter(
                this,
                circleId,
                null,
                new MessageThreadAdapter.ThreadClickListener() {
                    @Override
                    public void onThreadClicked(MessageThread thread) {
                        MessageThreadActivity.startForThread(MessageThreadListActivity.this, thread, false);
                    }

                    @Override
                    public void onThreadLongClicked(final MessageThread thread) {
                        new AlertDialog.Builder(MessageThreadListActivity.this).setMessage(R.string.do_you_want_to_delete_this_thread)
                                                                               .setPositiveButton(R.string.btn_delete, (dialog, which) -> deleteThread(thread, dialog, which))
                                                                               .setNegativeButton(R.string.btn_cancel, null)
                                                                               .create()
                                                                               .show();
                    }

                    // Does nothing when the service is not bound; the dialog closes either way.
                    private void deleteThread(MessageThread thread, DialogInterface dialog, int which) {
                        if (messagingService != null) {
                            messagingService.deleteThread2(thread.id);
                        }
                    }

                }
        );

        // The thread section comes first and a single end-of-list cell always follows it.
        CompositeAdapter fullAdapter = new CompositeAdapter.Builder()
                .addAdapter(adapter)
                .addAdapter(new SingleItemAdapter(R.layout.cell_end_of_message_threads))
                .build();

        // Loader id 0 is used for every init, restart and destroy on this screen; initLoader
        // reuses an existing loader with that id.
        getSupportLoaderManager().initLoader(0, null, this);
        mThreadList.setAdapter(fullAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mThreadList.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, linearLayoutManager.getOrientation());
        mThreadList.addItemDecoration(dividerItemDecoration);

        // showEmptyState fills in and shows the empty-state content, and updateVisibility then
        // picks between list, empty-threads and empty-members views. At this point the adapter has
        // no cursor, so its count is 0.
        showEmptyState();
        updateVisibility();
    }

    private void showEmptyState() {
        emptyStateIcon0.setImageResource(R.drawable.ic_sms_black);
        emptyStateIcon1.setImageResource(R.drawable.ic_me_colored);
        emptyStateIcon2.setImageResource(R.drawable.ic_heart_black);
        emptyStateTitle.setText(R.string.empty_state_messaging_title);
        emptyStateMessage.setText(R.string.empty_state_messaging_message);
        group.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.empty_state_resolution_button)
    void onInviteNewMembersClick() {
        InviteLauncher.launchShareActivity(this, circleId, false, false, false);
    }

    @OnClick(R.id.new_message_button)
    void onNewMessageClick() {
        MessageThreadActivity.startForThread(this);
    }

    /**
     * Counts members whose state is not NOT_CONNECTED and stops at two. For example [connected,
     * NOT_CONNECTED, connected] reaches 2 on the third member, which selects list mode. A circle
     * that cannot be found is treated as having one member.
     */
    private void updateVisibility() {
        boolean onlyOneCircleMember = true;
        Circle activeCircle = CirclesManager.getInstance(this).getCircle(circleId);
        if (activeCircle == null) {
            String missingCircleMessage = "Unable to find Circle Id= " + circleId;
            String activeCircleMessage = "Active Cricle Id= " + CirclesManager.getInstance(this).getActiveCircleId();
            for (Object circle : CirclesManager.getInstance(this).getCircles()) {
                String circleMessage = "Circle id=" + ((Circle) circle).getId();
            }
            Preconditions.fail("Unable to find Circle Id= " + circleId);
        }

        if (activeCircle != null) {
            int membersCount = 0;
            for (FamilyMember member : activeCircle.getFamilyMembers()) {
                if (member.getState() != FamilyMember.State.NOT_CONNECTED) {
                    membersCount++;
                    // More than one connected member
                    if (membersCount > 1) {
                        onlyOneCircleMember = false;
                        break;
                    }
                }
            }
        }

        // With two or more connected members, the list shows when there are threads and the
        // empty-threads view shows when there are none, and the new-message button is visible.
        // Otherwise only the empty-members view shows.
        mThreadList.setVisibility((!onlyOneCircleMember && adapter.getItemCount() != 0) ? View.VISIBLE : View.GONE);
        mEmptyThreadsView.setVisibility((!onlyOneCircleMember && adapter.getItemCount() == 0) ? View.VISIBLE : View.GONE);
        mNewMessageButton.setVisibility(!onlyOneCircleMember ? View.VISIBLE : View.GONE);
        mEmptyMemberView.setVisibility(!onlyOneCircleMember ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes loader 0 when the activity is destroyed.
        getSupportLoaderManager().destroyLoader(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bound from onStart and unbound in onStop, so messagingService is usable only while the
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
        AndroidUtils.hideSoftInput(this, getWindow().getDecorView().getRootView().getWindowToken());
        // Once the first load has finished, re-reads the active circle and reloads, so a circle
        // change made while the screen was away is picked up. The metrics event is logged on every
        // resume.
        if (threadsLoader != null && loaderFinished) {
            circleId = CirclesManager.getInstance(this).getActiveCircleId();
            adapter.updateCircle(circleId);
            getSupportLoaderManager().restartLoader(0, null, this);
        }

        Metrics.logEvent("messages-tab-enter");
    }

    @Override
    protected void invalidateData(Intent intent) {
        final String intentAction = intent.getAction();
        // Actions are matched by suffix. A circle switch updates circleId and the adapter's circle
        // before restarting, so onCreateLoader builds the new loader for the new circle.
        if (intentAction.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH")) {
            circleId = CirclesManager.getInstance(this).getActiveCircleId();
            adapter.updateCircle(circleId);
            getSupportLoaderManager().restartLoader(0, null, this);
        } else if (intentAction.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED")) {
            updateVisibility();
        } else if (intentAction.endsWith(".MessagingService.MESSAGING_UPDATE")) {
            // Reloads only when the update names the circle currently shown; updates for other
            // circles are ignored.
            if (!TextUtils.isEmpty(circleId) && intent.hasExtra("EXTRA_MESSAGE_CIRCLE_ID") && circleId.equals(
                    intent.getStringExtra("EXTRA_MESSAGE_CIRCLE_ID"))) {
                threadsLoader.forceLoad();
            }
        }
    }

    @Override
    protected String[] getActionListenerList() {
        return new String[] {".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH", ".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED", ".MessagingService.MESSAGING_UPDATE"};
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return threadsLoader = new ThreadCursorLoader(this, circleId);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The adapter closes the previous cursor, visibility is recomputed from the new row count,
        // and the circle's messages are dismissed on a background thread.
        loaderFinished = true;
        adapter.swapCursor(data);
        updateVisibility();
        new MarkReadTask(circleId).execute();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // A null cursor makes the thread section report zero rows.
        adapter.swapCursor(null);
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; afterwards RootActivity is started only for widget
        // launches when KokoUtils.isKokoEnabled returns true.
        super.onBackPressed();
        // When app is launched from widget and if Koko is enabled, go to Koko.
        if (fromWidget && KokoUtils.isKokoEnabled(this)) {
            RootActivity.start(this, false);
        }
    }

    /**
     * Keeps its own copy of circleId from when it was created, so a later circle switch does not
     * change which circle it dismisses.
     */
    private class MarkReadTask extends AsyncTask<Void, Void, Void> {

        private String circleId;

        public MarkReadTask(String circleId) {
            this.circleId = circleId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            MessagingHelper.getInstance(MessageThreadListActivity.this).dismissCircleMessages(circleId);
            return null;
        }
    }
}
