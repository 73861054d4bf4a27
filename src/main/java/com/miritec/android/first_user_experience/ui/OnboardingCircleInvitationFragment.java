/*
 * Works through the pending circle invites from front to back, always acting on the head of the
 * list. Accept or Ignore runs a progress-dialog task for the head invite. On success, the listener
 * drops that invite, remembers whether any invite was accepted, and shows the next one in the
 * headline. When the list is empty, either at the start or after the last answer, finishInvites
 * hands over to the next onboarding step and closes the host. A failed task leaves the invite at
 * the head, so the user can retry.
 */
package com.miritec.android.first_user_experience.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.PendingInvite;
import com.miritec.android.first_user_experience.FueHelper;
import com.miritec.android.first_user_experience.login_screens.AccountNavigation;
import com.miritec.android.shared.base.NewBaseFragment;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.ApiException;

import java.util.ArrayList;

/**
 * Shows the pending circle invites one at a time, to accept or ignore. When none is left the
 * onboarding goes on.
 */
public class OnboardingCircleInvitationFragment extends NewBaseFragment {

    /**
     * Work queue: index 0 is the invite on screen, and entries are removed only after their task
     * succeeds.
     */
    private ArrayList<PendingInvite> invites;
    /**
     * Starts from the argument and, once true, stays true for the rest of this screen.
     */
    private boolean acceptedInvite;
    private boolean animateFramesIn;
    private boolean alternateFrames;

    private TextView header;

    public static OnboardingCircleInvitationFragment newInstance(ArrayList<PendingInvite> pendingInvites,
                                                                 boolean acceptedInvite,
                                                                 boolean animateFramesIn,
                                                                 boolean alternateFrames) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("EXTRA_INVITE_LIST", pendingInvites);
        args.putBoolean("EXTRA_ACCEPTED_INVITE", acceptedInvite);
        args.putBoolean("EXTRA_ANIMATE_FRAMES_IN", animateFramesIn);
        args.putBoolean("EXTRA_ALTERNATE_FRAMES", alternateFrames);
        OnboardingCircleInvitationFragment fragment = new OnboardingCircleInvitationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        ArrayList<PendingInvite> list = args.getParcelableArrayList("EXTRA_INVITE_LIST");
        // A missing list becomes empty, which ends the flow as soon as the view is built.
        invites = list != null ? list : new ArrayList<PendingInvite>();
        acceptedInvite = args.getBoolean("EXTRA_ACCEPTED_INVITE");
        animateFramesIn = args.getBoolean("EXTRA_ANIMATE_FRAMES_IN");
        alternateFrames = args.getBoolean("EXTRA_ALTERNATE_FRAMES");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_circle_invitation, container, false);
        header = (TextView) view.findViewById(R.id.headline);
        ImageView frame = (ImageView) view.findViewById(R.id.frame_1);
        // alternateFrames picks the invitee artwork instead of the standard add-circle artwork.
        frame.setImageResource(alternateFrames ? R.drawable.onboarding_invitee_add_circle_animation_1
                : R.drawable.onboarding_add_circle_animation_1);
        // Fades the first frame in from fully transparent over 500 ms.
        if (animateFramesIn) {
            frame.setAlpha(0f);
            frame.animate().alpha(1f).setDuration(500L).start();
        }
        view.findViewById(R.id.button_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that come after the list has emptied but before the host has
                // closed.
                if (!invites.isEmpty()) {
                    // The head invite is passed but stays in the list until
                    // onBackgroundTaskResult, so a failed accept keeps it on screen.
                    new InviteAcceptTask(mActivity, invites.get(0), new InviteListener(true)).execute();
                }
            }
        });
        view.findViewById(R.id.button_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!invites.isEmpty()) {
                    // Declining takes the same path, with accepting set to false so acceptedInvite
                    // is left as it was.
                    new InviteDeclineTask(mActivity, invites.get(0), new InviteListener(false)).execute();
                }
            }
        });
        showCurrentInvite();
        return view;
    }

    private void showCurrentInvite() {
        // Also reached from onCreateView, so an empty list skips the screen entirely.
        if (invites.isEmpty()) {
            finishInvites();
            return;
        }
        PendingInvite invite = invites.get(0);
        // A missing circle shows an empty name instead of failing.
        String circleName = invite.getCircle() != null ? invite.getCircle().getName() : "";
        header.setText(getString(R.string.circles_invited_header, invite.getInvitedByFirstName(), circleName));
    }

    /**
     * With an invite accepted the user walks the join flow; either way the onboarding goes on.
     */
    private void finishInvites() {
        if (acceptedInvite) {
            FueHelper.onInviteAccepted(mActivity);
        }
        AccountNavigation.navigateNext(mActivity);
        // The host closes after the next step is launched, so leaving that step does not return to
        // this screen.
        mActivity.finish();
    }

    /**
     * A new listener is made for each tap, and accepting records which button started the task.
     */
    private class InviteListener implements ProgressDialogTask.TaskListener<Void> {
        private final boolean accepting;

        InviteListener(boolean accepting) {
            this.accepting = accepting;
        }

        @Override
        public void onBackgroundTaskResult(Void result) {
            // For example, ignore then accept gives false then true, while accept then ignore
            // stays true.
            acceptedInvite = acceptedInvite || accepting;
            // Removes the head: both buttons always pass index 0, and this is the only place the
            // list shrinks.
            invites.remove(0);
            // The task can finish after the fragment is detached. The list is still updated, but
            // the views are left alone.
            if (isAdded()) {
                showCurrentInvite();
            }
        }

        @Override
        public void onBackgroundTaskCancelled() {
        }

        @Override
        public void onBackgroundTaskError(Exception exception) {
            if (isAdded()) {
                // Falls back to a generic message when the exception or its message is null; the
                // invite stays in place for another try.
                String message = exception != null ? exception.getLocalizedMessage() : null;
                Toast.makeText(mActivity, message != null ? message : getString(R.string.cannot_access_invite),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Declines one invite.
     */
    private static class InviteDeclineTask extends ProgressDialogTask<Void, Void, Void> {
        /**
         * Static, so the task holds no implicit reference to the fragment; results reach it only
         * through the listener.
         */
        private final PendingInvite invite;

        InviteDeclineTask(FragmentActivity activity, PendingInvite invite, TaskListener<Void> listener) {
            super(activity, false, listener);
            this.invite = invite;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An ApiException is stored with setError instead of thrown, and doInBackground
                // returns null either way.
                invite.decline(getActivity2());
            } catch (ApiException e) {
                setError(e);
            }
            return null;
        }
    }

    @Override
    protected String[] getActionListenerList() {
        return null;
    }

    @Override
    protected void invalidateData(Intent intent) {
    }
}
