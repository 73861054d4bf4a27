package com.miritec.android.ui.notification_center;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Hands scroll events on to the swipe listener (which must not start a swipe while the list
 * scrolls) and hides the new-notifications banner once the top of the list is reached.
 */
class NotificationScrollListener extends RecyclerView.OnScrollListener {

    private final NotificationCenterActivity activity;

    NotificationScrollListener(NotificationCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (activity.touchScrollListener != null) {
            activity.touchScrollListener.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (activity.touchScrollListener != null) {
            activity.touchScrollListener.onScrolled(recyclerView, dx, dy);
        }
        if (activity.layoutManager != null && activity.layoutManager.findFirstVisibleItemPosition() == 0) {
            activity.hideBanner();
        }
    }
}
