/*
 * Consecutive-action pillar card that offers to add photos for invited circle members.
 * ConsecutiveActionUtils.shouldShowInviteeAvatarStep decides whether it appears. That check marks
 * the step done without recording a time when no invitee lacks an avatar. A click logs an event
 * and opens InviteeAvatarListActivity, but does not complete the step itself.
 */
package com.miritec.android.ui.map.pillar.consecutiveactions;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.ui.InviteeAvatarListActivity;
import com.miritec.android.utils.Analytics;

/**
 * Pillar View asking users if they'd like to choose an avatar for their invitees.
 */
public class ConsecutiveActionAvatarPillarView extends SimpleConsecutiveActionPillarView {
    public ConsecutiveActionAvatarPillarView(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    protected int getImageResourceId() {
        return R.drawable.photo_icon;
    }

    @Override
    protected String getBodyText() {
        return mActivity.getResources().getString(R.string.add_photos_for_circle_members);
    }

    @Override
    protected void onButtonClicked() {
        Analytics.logEvent("consecutiveactions-addprofile-banner-click");
        Intent intent = new Intent(getContext(), InviteeAvatarListActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    public int getViewType() {
        return 7;
    }

    @Override
    public boolean shouldShow() {
        return ConsecutiveActionUtils.shouldShowInviteeAvatarStep(mActivity);
    }

    @Override
    public void onAttachedToWindow() {
        // The super call binds the image, body text and click listener before the impression is
        // logged; the event fires on every attach, not once per step.
        super.onAttachedToWindow();
        Analytics.logEvent("consecutiveactions-addprofile-banner");
    }
}
