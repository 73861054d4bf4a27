/*
 * Shown while the user's own circle member has no avatar. Accept opens the avatar chooser for that
 * member's id, and a RESULT_OK return completes the card through the base class. onComplete is not
 * overridden, so nothing is recorded on the host, and whether the card shows depends only on the
 * avatar field.
 */
package com.miritec.android.first_user_experience.map_screen.questions;

import android.content.Context;
import android.text.TextUtils;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.first_user_experience.ui.OnboardingAvatarChooserActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.map_screen.base.QuestionFragment;

/**
 * Shown while the user has no photo; offers to choose one.
 */
public class AvatarQuestion extends QuestionFragment {

    @Override
    public boolean shouldShow(Context context) {
        FamilyMember me = CirclesManager.getInstance(context).getMeFamilyMember();
        // A null or empty avatar string counts as no photo. If the user's own member is missing,
        // the card is hidden.
        return host != null && me != null && TextUtils.isEmpty(me.avatar);
    }

    @Override
    public int getBackgroundColor(Context context) {
        return color(context, R.color.fue_question_avatar_color);
    }

    @Override
    protected int getTitle() {
        return R.string.fue_question_avatar_title;
    }

    @Override
    protected int getMessage() {
        return R.string.fue_question_avatar_message;
    }

    @Override
    protected void onAccept() {
        // The member is looked up again at accept time. If it is gone by then, the card moves on
        // instead of opening the chooser.
        FamilyMember me = CirclesManager.getInstance(getActivity()).getMeFamilyMember();
        if (me == null) {
            goNext();
            return;
        }
        startActivityForResult(OnboardingAvatarChooserActivity.createIntent(getActivity(), me.getId()), REQUEST_QUESTION);
    }
}
