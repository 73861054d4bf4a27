/*
 * Reuses both buttons of the base card as the two answers. Accept is labelled family, and skip is
 * relabelled friends and rewired so that it completes the card instead of just moving on. Each
 * button sets answer and then calls complete. complete runs onComplete, which gives the answer to
 * the host and marks the step done, and then moves to the next card.
 */
package com.miritec.android.first_user_experience.map_screen.questions;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.map_screen.QuestionsMapActivity;
import com.miritec.android.first_user_experience.map_screen.base.QuestionFragment;

/**
 * Asks who the circle is for. The two answers are family and friends; either one records the
 * circle type and completes the step.
 */
public class FamilyQuestion extends QuestionFragment {

    /**
     * Every click overwrites this before complete runs, so the default Family is used only if
     * onComplete runs without a click.
     */
    private QuestionsMapActivity.CircleType answer = QuestionsMapActivity.CircleType.Family;

    @Override
    public boolean shouldShow(Context context) {
        return host != null && !host.isFamilyComplete();
    }

    @Override
    public int getBackgroundColor(Context context) {
        return color(context, R.color.fue_question_family_color);
    }

    @Override
    protected int getTitle() {
        return R.string.fue_question_family_title;
    }

    @Override
    protected int getMessage() {
        return R.string.fue_question_family_message;
    }

    @Override
    protected int getAcceptText() {
        return R.string.fue_question_family_answer_family;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super has already wired the skip button to goNext. Replacing its listener here means
        // "friends" records an answer instead of skipping.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Button friends = (Button) view.findViewById(R.id.question_button_skip);
        friends.setText(R.string.fue_question_family_answer_friends);
        friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before complete because onComplete reads answer.
                answer = QuestionsMapActivity.CircleType.Friends;
                complete();
            }
        });
        return view;
    }

    @Override
    protected void onAccept() {
        answer = QuestionsMapActivity.CircleType.Family;
        complete();
    }

    @Override
    protected void onComplete() {
        // The circle type is recorded before the step is marked done. After that, shouldShow
        // returns false for this card.
        host.setCircleType(answer);
        host.setFamilyComplete();
    }
}
