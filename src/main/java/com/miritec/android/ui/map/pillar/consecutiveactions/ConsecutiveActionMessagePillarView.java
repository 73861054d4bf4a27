/*
 * Consecutive-action pillar card offering to send a welcome message, shown while
 * ConsecutiveActionUtils.shouldShowWelcomeMessageStep allows it.
 */
package com.miritec.android.ui.map.pillar.consecutiveactions;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;

/**
 * Pillar View asking users if they'd like to send a welcome message to all members of a circle.
 */
public class ConsecutiveActionMessagePillarView extends SimpleConsecutiveActionPillarView {
    public ConsecutiveActionMessagePillarView(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    protected int getImageResourceId() {
        return R.drawable.message_icon;
    }

    @Override
    protected String getBodyText() {
        return mActivity.getResources().getString(R.string.send_a_welcome_message);
    }

    @Override
    protected void onButtonClicked() {
        // Completing the step raises its stored count above zero, so it is no longer the next
        // action. It also records the current time, which holds back any following action for one
        // hour.
        ConsecutiveActionUtils.completeWelcomeMessageStep(mActivity);
        Toast.makeText(mActivity, "Feature coming soon...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getViewType() {
        return 8;
    }

    @Override
    public boolean shouldShow() {
        return ConsecutiveActionUtils.shouldShowWelcomeMessageStep(mActivity);
    }
}
