package com.miritec.android.ui.notification_center;

/**
 * Posted by scheduleRefresh: rebinds the card at the position once the current work is done.
 */
class RefreshRunnable implements Runnable {

    private final NotificationCenterAdapter adapter;
    private final int position;

    RefreshRunnable(NotificationCenterAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        if (position >= 0 && position < adapter.getItemCount()) {
            adapter.notifyItemChanged(position);
        }
    }
}
