package com.miritec.android.ui.notification_center;

import android.view.View;

/**
 * A tap on the new-notifications banner scrolls to the newest card and hides the banner.
 */
class BannerClickListener implements View.OnClickListener {

    private final NotificationCenterActivity activity;

    BannerClickListener(NotificationCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.recyclerView.smoothScrollToPosition(0);
        activity.hideBanner();
    }
}
