/*
 * Opens the create-circle screen by reading a deep-link string from resources and handing it to
 * the shared launcher with no extras, so the card's own data plays no part.
 */
package com.miritec.android.ui.notification_center;

import android.view.View;
import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.DeepLinkLauncherUtils;

/**
 * CREATE CIRCLE on a marketing card: opens creating a circle.
 */
class CreateCircleClickListener implements View.OnClickListener {

    private final NotificationCenterAdapter adapter;

    CreateCircleClickListener(NotificationCenterAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The adapter's activity both resolves the string and serves as the launching context.
        DeepLinkLauncherUtils.launchFromAction(adapter.activity, adapter.activity.getString(R.string.deeplink_createcircle), null);
    }
}
