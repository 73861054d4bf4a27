/*
 * Shows the current user's to-do lists in an expandable list with pull-to-refresh. onCreate wires
 * the views, adapter and refresh listener, turns the spinner on, and starts AccountLoadTask. That
 * task finds or creates the user's accounts row in the background, then on the main thread points
 * the adapter at that row id and starts a manual sync through the refresh listener. A receiver
 * registered once per refresh waits for the sync-done broadcast, stops the spinner, shows or hides
 * the empty illustration, and unregisters itself. While the spinner runs, cursor changes leave
 * that illustration alone.
 */
package com.miritec.android.lists.ui;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.TaskStackBuilder;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.ActionBar;
import android.view.View;
import android.widget.ExpandableListView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.UserManager;
import com.miritec.android.lists.ToDosContract;
import com.miritec.android.lists.ListSyncScheduler;
import com.miritec.android.shared.AlertNotifier;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.utils.Analytics;

public class ToDosActivity extends NewBaseFragmentActivity {

    /**
     * Row id of the user's accounts entry, set by AccountLoadTask. It stays 0 until loading
     * finishes; invalidateData checks for that, and the add button passes whatever value it holds.
     */
    private long activeListId;

    private ToDosAdapter listAdapter;
    private ExpandableListView listView;
    private View emptyListSection;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private BroadcastReceiver syncReceiver;

    /**
     * addNextIntentWithParentStack puts the manifest-declared parent activities beneath this one,
     * so Back leads to them rather than leaving the app.
     */
    public static void startWithParentStack(Context context) {
        TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(createIntent(context))
                .startActivities();
    }

    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    public static void startForServerId(Context context, String serverId) {
        Intent intent = createIntent(context);
        intent.putExtra("com.miritec.EXTRAS_SERVER_ID", serverId);
        context.startActivity(intent);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ToDosActivity.class);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.lists_title));
        }

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.grape_primary,
                R.color.l360_purple,
                R.color.l360_magenta,
                R.color.l360_orange);

        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A non-null syncReceiver marks a sync in flight. Repeated pulls then neither
                // register a second receiver nor request another sync.
                if (syncReceiver == null) {
                    IntentFilter intentFilter = new IntentFilter();
                    // The action is prefixed with the package name, so it must match the action on
                    // the sync-done broadcast exactly.
                    intentFilter.addAction(getPackageName() + ".CustomIntent.ACTION_SYNC_LISTS_DONE");
                    syncReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            ToDosActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                    emptyListSection.setVisibility(listAdapter.getGroupCount() == 0
                                            ? View.VISIBLE : View.GONE);
                                    // Clearing the field resets the in-flight guard so the next
                                    // pull can start a new sync. onDestroy only unregisters when
                                    // this has not yet run.
                                    unregisterReceiver(syncReceiver);
                                    syncReceiver = null;
                                }
                            });
                        }
                    };
                    registerReceiver(syncReceiver, intentFilter);
                    Bundle bundle = new Bundle();
                    // SYNC_EXTRAS_MANUAL marks the request as user-initiated; the second flag is
                    // passed to ListSyncScheduler along with it.
                    bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                    bundle.putBoolean("EXTRA_NOTIFY_LIST_SYNC_COMPLETE", true);
                    ListSyncScheduler.requestSync(ToDosActivity.this, bundle);
                }
            }
        };
        swipeRefreshLayout.setOnRefreshListener(refreshListener);

        listView = (ExpandableListView) findViewById(R.id.main_list);
        emptyListSection = findViewById(R.id.empty_list_illustration_section);
        View addListButton = findViewById(R.id.add_list_button);

        // The adapter starts with a null cursor; rows appear only after onAccountLoaded calls
        // setActiveList.
        listAdapter = new ToDosAdapter(this, null, new ToDosAdapter.Callback() {
            @Override
            public void onCursorChanged(Cursor cursor) {
                // Skipped while refreshing, so the empty illustration does not flash before the
                // first sync fills the list. Visibility is recomputed on the next cursor change
                // or when the sync finishes.
                if (!swipeRefreshLayout.isRefreshing()) {
                    // A null cursor counts as empty, so the illustration shows.
                    if (cursor == null || cursor.getCount() == 0) {
                        emptyListSection.setVisibility(View.VISIBLE);
                    } else {
                        emptyListSection.setVisibility(View.GONE);
                    }
                }
            }
        });

        listView.setAdapter(listAdapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroup(groupPosition);
                } else {

                    // The animated expandGroup(int, boolean) overload needs API 14, so older
                    // devices fall back to the unanimated call.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        listView.expandGroup(groupPosition, true);
                    } else {
                        listView.expandGroup(groupPosition);
                    }

                    // The row's top offset is captured before the delay. After 100 ms the list
                    // scrolls by that distance over 500 ms, bringing the group to the top. For
                    // example, a group at top=300 px scrolls the list up 300 px.
                    final int top = v.getTop();
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollBy(top, 500);
                        }
                    }, 100);
                }
                // Returning true consumes the click, so the list's default handling does not
                // toggle the group a second time and undo the change above.
                return true;
            }
        });

        addListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListEditor.startAddList(ToDosActivity.this, activeListId);
            }
        });

        // The call is posted so it runs after the view's first layout pass rather than inside
        // onCreate. The spinner stays on until the sync-done broadcast arrives.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // Initialize content.
        new AccountLoadTask().execute();

        Analytics.trackEvent("list-tab-enter");
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertNotifier.showAlert(this, 3333);
    }

    @Override
    public void onDestroy() {
        // When the activity is destroyed during a sync, the receiver is still registered and must
        // be removed here.
        if (syncReceiver != null) {
            unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public int getLayout() {
        return R.layout.todos_fragment;
    }

    @Override
    protected void invalidateData(Intent intent) {
        // Guards against an unloaded id before the adapter is re-pointed at the list.
        if (activeListId > 0) {
            listAdapter.setActiveList(activeListId);
        }
    }

    @Override
    protected String[] getActionListenerList() {
        return new String[] {
                ".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH"
        };
    }

    /**
     * An inner class, so it writes the activity's activeListId directly. The provider query and
     * insert run on the worker thread; onPostExecute then continues on the main thread.
     */
    class AccountLoadTask extends AsyncTask<Void, Void, Account> {

        @Override
        protected Account doInBackground(Void... params) {
            return loadAccount(params);
        }

        @Override
        protected void onPostExecute(Account result) {
            onAccountLoaded(result);
        }

        /**
         * The lookup is by userId. With no match, a row is inserted and its id is parsed from the
         * last path segment of the returned URI (for example, a URI ending in /7 gives 7). If
         * insert returns null, activeListId keeps its prior value.
         */
        protected Account loadAccount(Void... params) {
            String userId = UserManager.getInstance(ToDosActivity.this).getUserId();
            // The account is not registered with the system; its name identifies the entry in the accounts table.
            Account account = new Account(userId, "com.miritec.android.todos");

            ContentResolver cr = ToDosActivity.this.getContentResolver();
            String selection = "userId=?";
            String[] selectionArgs = new String[] {userId};
            Cursor cursor = cr.query(ToDosContract.AccountsContract.CONTENT_URI,
                    new String[] {BaseColumns._ID}, selection, selectionArgs, null);
            // moveToNext on a fresh cursor moves to the first row; false means this user has no
            // row yet.
            boolean isNew = !cursor.moveToNext();

            if (isNew) {
                ContentValues values = new ContentValues();
                values.put("userId", userId);

                Uri newRowUri = cr.insert(ToDosContract.AccountsContract.CONTENT_URI, values);
                if (newRowUri != null) {
                    activeListId = ContentUris.parseId(newRowUri);
                }
            } else {
                // Column 0 is _ID, the only column projected.
                activeListId = cursor.getLong(0);
            }

            cursor.close();

            return account;
        }

        /**
         * The active list must be set before refreshing; calling onRefresh directly registers the
         * done receiver and requests the first sync while the spinner is already showing.
         */
        public void onAccountLoaded(Account account) {
            listAdapter.setActiveList(activeListId);
            // Run refresh after listAdapter is set up with the first list.
            refreshListener.onRefresh();
        }
    }

}
