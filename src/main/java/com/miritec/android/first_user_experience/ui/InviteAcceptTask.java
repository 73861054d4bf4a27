package com.miritec.android.first_user_experience.ui;

import androidx.fragment.app.FragmentActivity;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.PendingInvite;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.ApiException;

/**
 * Accepts one circle invite and stores the joined circle. Removing the invite from the pending
 * list is left to the caller.
 */
public class InviteAcceptTask extends ProgressDialogTask<Void, Void, Void> {

    private final PendingInvite invite;

    public InviteAcceptTask(FragmentActivity activity, PendingInvite invite, TaskListener<Void> listener) {
        super(activity, false, listener);
        this.invite = invite;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            invite.accept(getActivity2());
            CirclesManager.getInstance(getActivity2()).updateCircle(invite.getCircle());
        } catch (ApiException e) {
            setError(e);
        }
        return null;
    }
}
