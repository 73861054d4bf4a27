/*
 * Offers the emergency-contacts screen and waits for its result. A RESULT_OK return completes the
 * card through the base class, and the host then records the step as done.
 */
package com.miritec.android.first_user_experience.map_screen.questions;

import android.content.Context;
import android.content.Intent;

import com.miritec.android.first_user_experience.ui.OnboardingAddEmergencyContactsActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.map_screen.base.QuestionFragment;

/**
 * Offers to pick emergency contacts from the phone contacts.
 */
public class EmergencyContactsQuestion extends QuestionFragment {

    @Override
    public boolean shouldShow(Context context) {
        // Hidden when there is no host or when the host already counts emergency contacts as done.
        return host != null && !host.isEmergencyContactsComplete();
    }

    @Override
    public int getBackgroundColor(Context context) {
        return color(context, R.color.fue_question_emergency_contacts_color);
    }

    @Override
    protected int getTitle() {
        return R.string.fue_question_emergency_contacts_title;
    }

    @Override
    protected int getMessage() {
        return R.string.fue_question_emergency_contacts_message;
    }

    @Override
    protected void onAccept() {
        // REQUEST_QUESTION lets the base onActivityResult complete the card on RESULT_OK.
        startActivityForResult(new Intent(getActivity(), OnboardingAddEmergencyContactsActivity.class), REQUEST_QUESTION);
    }

    @Override
    protected void onComplete() {
        // The flag set here also hides AddEmergencyContactQuestion, which reads the same flag.
        host.setEmergencyContactsComplete();
    }
}
