/*
 * Banner card asking the user to send a welcome message; a click records the step as done and
 * stores the current time, so the next step waits an hour, then shows a placeholder toast.
 */
package com.miritec.android.map.pillar.consecutiveactions;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belroria.android.friendlocator.R;

public class ConsecutiveActionMessagePillarView extends SimpleConsecutiveActionPillarView {
    public ConsecutiveActionMessagePillarView(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    protected String getBodyText() {
        return mActivity.getResources().getString(R.string.send_a_welcome_message);
    }

    @Override
    protected void onButtonClicked() {
        ConsecutiveActionUtils.completeWelcomeMessageStep(mActivity);
        Toast.makeText(mActivity, "Feature coming soon...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean shouldShow() {
        // Needs this step to be next, the delay to have passed, and a single circle whose other
        // members are all invited.
        return ConsecutiveActionUtils.shouldShowWelcomeMessageStep(mActivity);
    }

    @Override
    protected int getImageResourceId() {
        return R.drawable.message_icon;
    }

    @Override
    public int getViewType() {
        return 8;
    }
}
