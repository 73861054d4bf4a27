package com.miritec.android.ui.notification_center;

/**
 * Runs after new cards were inserted at the top: a reader who was at the top of the list is taken
 * to the newest card; one who had scrolled down keeps the place and sees the banner instead.
 */
class ScrollToNewRunnable implements Runnable {

    private final NotificationCenterActivity activity;
    private final int itemsAdded;
    private final int previousSize;

    ScrollToNewRunnable(NotificationCenterActivity activity, int itemsAdded, int previousSize) {
        this.activity = activity;
        this.itemsAdded = itemsAdded;
        this.previousSize = previousSize;
    }

    @Override
    public void run() {
        // Before the insertion the top card sat at position 0; it is now at itemsAdded.
        int firstVisible = activity.layoutManager.findFirstVisibleItemPosition();
        if (previousSize == 0 || firstVisible <= itemsAdded) {
            activity.recyclerView.scrollToPosition(0);
            activity.hideBanner();
        } else {
            activity.updateBanner(itemsAdded);
        }
    }
}
