/*
 * Banner card asking the user to add photos for circle members; it shows only when the shared
 * utility picks this step, logs an impression on attach and an event on click, and a click opens
 * the invitee avatar list.
 */
package com.miritec.android.map.pillar.consecutiveactions;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.ui.InviteeAvatarListActivity;
import com.miritec.android.shared.utils.Metrics;

public class ConsecutiveActionAvatarPillarView extends SimpleConsecutiveActionPillarView {
    public ConsecutiveActionAvatarPillarView(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    protected String getBodyText() {
        return mActivity.getResources().getString(R.string.add_photos_for_circle_members);
    }

    @Override
    protected void onButtonClicked() {
        Metrics.logEvent("consecutiveactions-addprofile-banner-click", new Object[0]);
        Intent i = new Intent(getContext(), InviteeAvatarListActivity.class);
        getContext().startActivity(i);
    }

    @Override
    public boolean shouldShow() {
        // True only when this step is next and an hour has passed, and the single circle has only
        // invitees besides the user, at least one of them lacking an avatar.
        return ConsecutiveActionUtils.shouldShowInviteeAvatarStep(mActivity);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Metrics.logEvent("consecutiveactions-addprofile-banner", new Object[0]);
    }

    @Override
    protected int getImageResourceId() {
        return R.drawable.photo_icon;
    }

    @Override
    public int getViewType() {
        // Differs from the welcome-message card's type 8.
        return 7;
    }
}
