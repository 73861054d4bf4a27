/*
 * Shows circle invitations by putting OnboardingCircleInvitationFragment into a fragment
 * container. Every start overload builds the intent through createIntent and slides in from the
 * right. onCreate reads the extras back with their defaults and hands them to the fragment. Back
 * press reverses the slide.
 */
package com.miritec.android.first_user_experience.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.PendingInvite;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

import java.util.ArrayList;

public class OnboardingCircleInvitationActivity extends NewBaseFragmentActivity {

    public static void start(Activity activity) {
        // Starts with no invite list, so the fragment receives null.
        start(activity, null);
    }

    public static void start(Activity context, ArrayList<PendingInvite> pendingInvites) {
        // Fixes the flags: not accepted, animate frames in, no alternate frames.
        Intent i = createIntent(context, pendingInvites, false, true, false);
        context.startActivity(i);
        context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Lets the caller set all three flags, with the same slide-in animation as the other
     * overloads.
     */
    public static void start(
            Activity context, ArrayList<PendingInvite> pendingInvites, boolean acceptedInvite,
            boolean animateFramesIn, boolean alternateFrames) {
        Intent i = createIntent(context, pendingInvites, acceptedInvite, animateFramesIn, alternateFrames);
        context.startActivity(i);
        context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private static Intent createIntent(Context context, ArrayList<PendingInvite> pendingInvites,
                                       boolean acceptedInvite, boolean animateFramesIn, boolean alternateFrames) {
        Intent i = new Intent(context, OnboardingCircleInvitationActivity.class);
        // A null list is left out of the intent rather than stored, and onCreate reads it back as
        // null.
        if (pendingInvites != null) {
            i.putParcelableArrayListExtra("EXTRA_INVITE_LIST", pendingInvites);
        }
        i.putExtra("EXTRA_ACCEPTED_INVITE", acceptedInvite);
        i.putExtra("EXTRA_ANIMATE_FRAMES_IN", animateFramesIn);
        i.putExtra("EXTRA_ALTERNATE_FRAMES", alternateFrames);
        return i;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        if (!hasFragment()) {
            // The list is read untyped and may be null. It goes to the fragment as is.
            ArrayList pendingInvites = getIntent().getParcelableArrayListExtra("EXTRA_INVITE_LIST");
            boolean acceptedInvite = getIntent().getBooleanExtra("EXTRA_ACCEPTED_INVITE", false);
            // A missing extra defaults to true here, while the other two flags default to false.
            boolean animateFramesIn = getIntent().getBooleanExtra("EXTRA_ANIMATE_FRAMES_IN", true);
            boolean alternateFrames = getIntent().getBooleanExtra("EXTRA_ALTERNATE_FRAMES", false);
            OnboardingCircleInvitationFragment fragment = OnboardingCircleInvitationFragment.newInstance(pendingInvites, acceptedInvite, animateFramesIn, alternateFrames);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, fragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverses the entry slide by moving left to right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
