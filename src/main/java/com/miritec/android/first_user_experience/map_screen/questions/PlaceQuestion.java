/*
 * Question card on the map screen that offers to add a first place. Accepting opens the add-place
 * screen for a result, and completing records the place step on the host, so shouldShow hides the
 * card afterwards.
 */
package com.miritec.android.first_user_experience.map_screen.questions;

import android.content.Context;

import com.miritec.android.first_user_experience.ui.OnboardingAddPlaceActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.map_screen.base.QuestionFragment;

/**
 * Offers to add a first place; a saved place completes the step.
 */
public class PlaceQuestion extends QuestionFragment {

    @Override
    public boolean shouldShow(Context context) {
        return host != null && !host.isPlaceComplete();
    }

    @Override
    public int getBackgroundColor(Context context) {
        return color(context, R.color.fue_question_place_color);
    }

    @Override
    protected int getTitle() {
        return R.string.fue_question_place_title;
    }

    @Override
    protected int getMessage() {
        return R.string.fue_question_place_message;
    }

    @Override
    protected void onAccept() {
        // Launched under REQUEST_QUESTION, the same request code the other question cards use.
        OnboardingAddPlaceActivity.startFromFragment(this, REQUEST_QUESTION);
    }

    @Override
    protected void onComplete() {
        // The card's own completion only updates the host flag; it does not move the map.
        host.setPlaceComplete();
    }
}
