/*
 * Question card on the map screen that offers to invite contacts. It shows whenever a host is
 * attached, and accepting opens the share-recommender screen for a result.
 */
package com.miritec.android.first_user_experience.map_screen.questions;

import android.content.Context;
import android.content.Intent;

import com.miritec.android.first_user_experience.ShareRecommenderActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.map_screen.base.QuestionFragment;

/**
 * Offers to invite contacts to the app.
 */
public class InviteQuestion extends QuestionFragment {

    @Override
    public boolean shouldShow(Context context) {
        // No completion flag is checked. Unlike the location and place cards, this one stays
        // eligible for as long as a host is set.
        return host != null;
    }

    @Override
    public int getBackgroundColor(Context context) {
        return color(context, R.color.fue_question_invite_color);
    }

    @Override
    protected int getTitle() {
        return R.string.fue_question_invite_title;
    }

    @Override
    protected int getMessage() {
        return R.string.fue_question_invite_message;
    }

    @Override
    protected void onAccept() {
        // Started from the fragment with REQUEST_QUESTION, so the result is delivered to this
        // fragment's onActivityResult.
        startActivityForResult(new Intent(getActivity(), ShareRecommenderActivity.class), REQUEST_QUESTION);
    }
}
