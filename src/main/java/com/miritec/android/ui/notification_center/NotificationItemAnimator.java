package com.miritec.android.ui.notification_center;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The card list's animator: the default one, with the empty-list text shown again once the last
 * card's removal has finished.
 */
class NotificationItemAnimator extends DefaultItemAnimator {

    private final NotificationCenterActivity activity;

    NotificationItemAnimator(NotificationCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRemoveFinished(RecyclerView.ViewHolder item) {
        super.onRemoveFinished(item);
        if (activity.adapter != null && activity.adapter.getItemCount() == 0 && activity.emptyView != null) {
            activity.emptyView.setVisibility(android.view.View.VISIBLE);
        }
    }
}
