package com.miritec.android.ui.notification_center;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A card swiped away is dismissed like a card whose action was taken: the adapter collapses it and
 * the notification is marked read.
 */
class NotificationSwipeListener implements SwipeTouchListener.SwipeListener {

    private final NotificationCenterActivity activity;

    NotificationSwipeListener(NotificationCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean canSwipe(int position) {
        return activity.adapter != null && position >= 0 && position < activity.adapter.getItemCount();
    }

    @Override
    public void onSwiped(RecyclerView recyclerView, int position) {
        if (!canSwipe(position)) {
            return;
        }
        String id = activity.adapter.getNotification(position).id;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof NotificationCenterAdapter.NotificationViewHolder) {
            activity.adapter.animateDismiss(id, (NotificationCenterAdapter.NotificationViewHolder) holder);
        }
        activity.new MarkNotificationReadTask(activity.circleId, id).execute();
    }
}
