/*
 * Loads the notification cards of the active circle from a store in a background task and feeds
 * the cursor to a RecyclerView adapter. Each reload cancels any running load; while mark-read
 * tasks are outstanding, a reload is deferred by setting reloadPending, and the last of those
 * tasks to finish starts it. The first load after creation or a circle switch fetches all rows and
 * may pick a group to highlight; later loads query relative to latestCreated, and the growth in
 * row count is reported as insertions at the top. Results for another circle, or that arrive while
 * not resumed, are closed and dropped.
 */
package com.miritec.android.ui.notification_center;

import android.animation.ObjectAnimator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.TaskStackBuilder;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.db.BackgroundManager;
import com.miritec.android.managers.CacheManager;
import com.miritec.android.models.gson.Notification;
import com.miritec.android.ui.BaseAsyncTask;
import com.miritec.android.shared.ui.MainMapActivity;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.DensityUtils;

/**
 * Shows notification cards for the active circle. After the first full load newer rows are
 * inserted at the top.
 */
public class NotificationCenterActivity extends NewBaseFragmentActivity {

    // internal
    String circleId;
    /**
     * Used to refresh the circle, mark it viewed after each applied load, and mark single
     * notifications read.
     */
    private CacheManager notificationManager;
    /**
     * Queried by the load tasks and closed in onDestroy.
     */
    private BackgroundManager notificationStore;

    // views
    TextView emptyView;
    RecyclerView recyclerView;

    LinearLayoutManager layoutManager;

    TextView newNotificationsBanner;
    RecyclerView.OnScrollListener touchScrollListener;
    NotificationCenterAdapter adapter;
    /**
     * Last started load; cancelPendingLoad checks and cancels it.
     */
    private LoadNotificationsTask loadTask;
    /**
     * False until the first result is shown; it decides between a full refresh and range
     * insertions, and whether the next load is incremental.
     */
    private boolean initialLoadDone = false;
    /**
     * Created time of the top card, captured when the first incremental load is built; -1 means
     * not yet captured, and a circle switch resets it.
     */
    private long latestCreated = -1;
    int highlightIndex = 0;
    /**
     * Count of MarkNotificationReadTask objects constructed but not yet through onPostExecute; the
     * constructor raises it, not execute.
     */
    private int pendingUpdates = 0;
    boolean reloadPending = false; // notification update received, but we
    // couldn't reload yet because there are pending
    // updates
    private String selectGroupId = null;
    private RecyclerView.OnScrollListener scrollListener = new com.miritec.android.ui.notification_center.NotificationScrollListener(this);
    private View.OnClickListener bannerClickListener = new BannerClickListener(this);
    private SwipeTouchListener.SwipeListener swipeListener = new NotificationSwipeListener(this);
    private NotificationCenterAdapter.CardActionListener adapterListener = new CardActionHandler(this);
    private androidx.recyclerview.widget.DefaultItemAnimator itemAnimator = new NotificationItemAnimator(this);

    public static void start(Context context) {
        context.startActivity(new Intent(context, NotificationCenterActivity.class));
    }

    /**
     * Creates an intent to start this activity. Passing in a notification group
     * id will auto select the given notification
     */
    public static Intent createIntent(Context context, String circleId, String groupId) {
        Intent notificationCenterIntent = new Intent(context, NotificationCenterActivity.class);
        ActivityUtils.putActiveCircleExtra(notificationCenterIntent, circleId);
        notificationCenterIntent.putExtra("EXTRA_SELECT_GROUP_ID", groupId);
        // Group ids become categories so intents for different groups stay distinct when matched
        // for a PendingIntent.
        if (!TextUtils.isEmpty(groupId)) {
            notificationCenterIntent.addCategory(groupId);
        }
        return notificationCenterIntent;
    }

    /**
     * Creates a pending intent to start this activity. Passing in a notification group
     * id will auto select the given notification
     */
    public static PendingIntent createPendingIntent(Context context, String circleId, String selectedGroupId) {
        // Request code 0 with FLAG_UPDATE_CURRENT means a matching existing pending intent gets
        // the new extras.
        return TaskStackBuilder.create(context).addParentStack(NotificationCenterActivity.class)
                .addNextIntent(createIntent(context, circleId, selectedGroupId)).getPendingIntent(0,
                        PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public int getLayout() {
        return R.layout.notification_center;
    }

    // ----------------------------------------------------------------------
    // Lifecycle methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.notification_center_title));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        notificationManager = CacheManager.getInstance(this);
        notificationStore = BackgroundManager.getInstance(this);

        // start() adds no extras, so selectGroupId stays null on that path.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectGroupId = extras.getString("EXTRA_SELECT_GROUP_ID");
        }

        emptyView = (TextView) findViewById(android.R.id.empty);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(scrollListener);

        SwipeTouchListener swipeTouchListener = new SwipeTouchListener(recyclerView, swipeListener);
        recyclerView.setOnTouchListener(swipeTouchListener);
        recyclerView.setItemAnimator(itemAnimator);
        touchScrollListener = swipeTouchListener.getScrollListener();

        adapter = new NotificationCenterAdapter(this);
        adapter.setListener(adapterListener);
        recyclerView.setAdapter(adapter);

        newNotificationsBanner = (TextView) findViewById(R.id.new_notifications_banner);
        newNotificationsBanner.setOnClickListener(bannerClickListener);
        // Starts transparent; updateBanner fades it in when it is made visible.
        newNotificationsBanner.setAlpha(0f);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume; paired with onPause cancelling the running load.
        circleId = CirclesManager.getInstance(this).getActiveCircleId();

        // only issue an update if we have a circle
        if (!TextUtils.isEmpty(circleId)) {
            reloadNotifications();
            notificationManager.refresh(circleId);
        } else {
            // With no active circle the map screen is started instead, and nothing is loaded.
            MainMapActivity.start(this);
        }

        Analytics.trackEvent("notifications");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the load so no result is applied while paused; onNotificationsLoaded also drops
        // results that arrive when not resumed.
        cancelPendingLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationStore.close();
    }

    @Override
    protected void invalidateData(Intent intent) {
        String action = intent.getAction();
        if (action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH")) {
            // Here the new id comes from the broadcast extra, not from CirclesManager as in
            // onResume.
            circleId = intent.getStringExtra(".CustomIntent.EXTRA_CIRCLE_ID");

            // Duration 0 hides the banner at once, without the fade used by hideBanner.
            newNotificationsBanner.animate().setDuration(0).alpha(0);
            newNotificationsBanner.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            // Resetting both fields makes the next load a full one and makes a later incremental
            // load capture a fresh baseline.
            initialLoadDone = false;
            latestCreated = -1;
            // Clears the list so the previous circle's cards are not shown while the new ones
            // load.
            adapter.swapCursor(null);
            reloadNotifications();
            notificationManager.refresh(circleId);
        }
        else if (action.endsWith(".NotificationCenterManager.NOTIFICATION_UPDATE")) {
            // This local shadows the field; the comparison is against this.circleId.
            String circleId = intent.getStringExtra("EXTRA_CIRCLE_ID");
            if (!TextUtils.isEmpty(circleId) && circleId.equals(this.circleId)) {
                Analytics.trackEvent("notifications-new");
                reloadNotifications();
            }
        }
    }

    private void onNotificationsLoaded(Cursor cursor, String circleId, int scrollTo) {
        DensityUtils.checkThread();

        // Don't update the data if we are not resumed or it isn't for our circle

        if (!isRezumed() || TextUtils.isEmpty(circleId) || !circleId.equals(this.circleId)) {
            // The cursor is not handed to the adapter on this path, so it is closed here.
            cursor.close();
            return;
        }

        // Taken before the swap so the change in row count can be computed. For example, 12 shown
        // and a 15-row cursor gives 3 items inserted at positions 0 to 2, and ScrollToNewRunnable
        // is posted with 3 and 12.
        int currentSize = adapter.getItemCount();
        // The empty view is hidden once the old or new data has rows; it is shown again only by a
        // circle switch.
        if (currentSize > 0 || cursor.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
        }

        adapter.swapCursor(cursor);

        if (!initialLoadDone) {
            initialLoadDone = true;
            adapter.notifyDataSetChanged();
        }
        else {
            int itemsAdded = cursor.getCount() - currentSize;

            // A difference of zero or less sends no change notification here.
            if (itemsAdded > 0) {
                adapter.notifyItemRangeInserted(0, itemsAdded);
                // Posted to this thread's looper, so it runs after this method has returned.
                new Handler().post(new ScrollToNewRunnable(this, itemsAdded, currentSize));
            }
        }

        notificationManager.markViewed(this.circleId);
        // scrollTo is the highlighted position from a full load, or -1 when nothing was selected.
        if (scrollTo >= 0) {
            layoutManager.scrollToPosition(scrollTo);
        }
    }

    /**
     * Shows the banner advising of new notifications, or hides it when there
     * are none
     *
     * @param newItemCount - the number of new notifications to show
     */
    void updateBanner(int newItemCount) {
        // newItemCount picks the plural form. The fade-in runs only when the banner was gone, so
        // repeated calls just update the text.
        if (newItemCount > 0) {
            String newNotificationsString = String.format(getResources().getQuantityString(
                    R.plurals.new_notifications, newItemCount),
                    newItemCount);
            newNotificationsBanner.setText(newNotificationsString);

            if (newNotificationsBanner.getVisibility() == View.GONE) {
                newNotificationsBanner.setVisibility(View.VISIBLE);
                newNotificationsBanner.animate().setDuration(300).alpha(1);
            }
        }
        else {
            hideBanner();
        }
    }

    final void hideBanner() {
        // Fades out only a visible banner; BannerAnimationListener receives the animation's end.
        if (newNotificationsBanner.getVisibility() == View.VISIBLE) {
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(newNotificationsBanner, "alpha", 1f, 0f);
            fadeOut.setDuration(300);
            fadeOut.addListener(new BannerAnimationListener(this));
            fadeOut.start();
        }
    }

    @Override
    protected String[] getActionListenerList() {
        return new String[]{".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH",
                ".NotificationCenterManager.NOTIFICATION_UPDATE"};
    }

    private void reloadNotifications() {
        // Cancelling first means at most one load task from here is running at a time.
        cancelPendingLoad();

        // With mark-read tasks outstanding no load starts; the last of those tasks to finish
        // starts the deferred reload instead.
        if (pendingUpdates == 0) {
            loadTask = new LoadNotificationsTask(circleId);
            loadTask.execute();
        }
        else {
            reloadPending = true;
        }
    }

    /**
     * Returns true only when a pending or running task was found and cancelled with interruption
     * allowed.
     */
    final boolean cancelPendingLoad() {
        if (loadTask != null && (loadTask.isPending() || loadTask.isRunning())) {
            loadTask.cancel(true);
            return true;
        }

        return false;
    }

    /**
     * Clears the store's notifications for one circle on a background thread; nothing is done on
     * completion.
     */
    class ClearNotificationsTask extends BaseAsyncTask {

        private final String circleId;

        public ClearNotificationsTask(String circleId) {
            this.circleId = circleId;
        }

        @Override
        protected Object doInBackground(Object... params) {
            notificationStore.clearNotifications(circleId);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
        }
    }

    class MarkNotificationReadTask extends BaseAsyncTask {

        private final String notificationId;
        private final String circleId;

        public MarkNotificationReadTask(String circleId, String notificationId) {
            // Counted at construction, so a reload requested after this point is deferred even
            // before the task executes.
            pendingUpdates++;

            this.circleId = circleId;
            this.notificationId = notificationId;
        }

        @Override
        protected Object doInBackground(Object... params) {
            notificationManager.markNotificationRead(circleId, notificationId);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            pendingUpdates--;

            if (pendingUpdates == 0) {
                // The deferred reload runs only if the activity is resumed; the flag is cleared
                // either way, and onResume starts its own reload.
                if (isRezumed() && reloadPending) {
                    reloadNotifications();
                }

                reloadPending = false;
            }
        }
    }

    /**
     * Carries the circle id it was built for, so a result that arrives after a circle switch is
     * dropped.
     */
    private class LoadNotificationsTask extends BaseAsyncTask {

        private final String circleId;
        private int highlightPosition = -1;
        private final boolean loadedBefore;

        public LoadNotificationsTask(String circleId) {
            this.circleId = circleId;
            // if the adapter is already set up and populated
            this.loadedBefore = initialLoadDone && adapter.getItemCount() != 0;
            // remember the creation time of the newest loaded notification
            if (loadedBefore && latestCreated == -1) {
                // Captured only once per circle, so later incremental loads keep the same baseline
                // until a circle switch resets it.
                latestCreated = adapter.getNotification(0).created;
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            int position = 0;
            Cursor cursor = null;

            // if the adapter is already set up and populated
            if (loadedBefore) {
                // All rows are fetched, those newer than latestCreated at the top.
                cursor = notificationStore.getNotificationsSince(circleId, latestCreated);
            }
            else {
                notificationStore.reset();

                cursor = notificationStore.getNotifications(circleId);
                // position counts the rows before the first match; with no match highlightPosition
                // stays -1 and nothing is scrolled to.
                if (!TextUtils.isEmpty(selectGroupId) && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        if (selectGroupId.equals(Notification.getGroupId(cursor))) {
                            Analytics.trackNotificationType(Notification.getType(cursor));
                            highlightPosition = position;
                            break;
                        }
                        else {
                            cursor.moveToNext();
                            position++;
                        }
                    }

                    // this should have been used now, erase it so we don't do
                    // it over and over
                    selectGroupId = null;
                }
            }

            return cursor;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Passes the task's own circle id so onNotificationsLoaded can compare it with the
            // current one.
            onNotificationsLoaded((Cursor) result, circleId, highlightPosition);
        }
    }

}
