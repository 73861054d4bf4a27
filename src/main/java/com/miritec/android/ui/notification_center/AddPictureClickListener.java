/*
 * Opens the edit-profile deep link through DeepLinkLauncherUtils. The link is read from string
 * resources, the adapter's activity is the context, and the third argument is null.
 */
package com.miritec.android.ui.notification_center;

import android.view.View;
import com.belroria.android.friendlocator.R;
import com.miritec.android.models.gson.Notification;
import com.miritec.android.shared.base.DeepLinkLauncherUtils;

/**
 * ADD PICTURE on a marketing card: opens editing the profile, where the picture is set.
 */
class AddPictureClickListener implements View.OnClickListener {

    private final NotificationCenterAdapter adapter;
    private final Notification notification;

    AddPictureClickListener(NotificationCenterAdapter adapter, Notification notification) {
        this.adapter = adapter;
        this.notification = notification;
    }

    @Override
    public void onClick(View v) {
        // The link text is read from the activity's resources at each click, not stored in the
        // listener.
        DeepLinkLauncherUtils.launchFromAction(adapter.activity, adapter.activity.getString(R.string.deeplink_editprofile), null);
    }
}
