/*
 * Sends share invites for a set of contact lookup keys on a background task shown with a progress
 * dialog. The ShareAppData result, or the recorded error, goes to the listener passed to the
 * constructor.
 */
package com.miritec.android.first_user_experience;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.miritec.android.core.models.Invite;
import com.miritec.android.core.models.gson.ShareAppData;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.ApiException;

import java.util.Set;

class ShareInvitesTask extends ProgressDialogTask {
    private Context context;
    private String circleId;
    private String userId;
    private String[] lookupKeys;

    public ShareInvitesTask(FragmentActivity context, String circleId, String userId, Set<String> lookupKeys, ProgressDialogTask.TaskListener<ShareAppData> listener) {
        super(context, false, listener);
        this.context = context;
        this.circleId = circleId;
        this.userId = userId;
        // The set is copied into an array here, so toggling selections after the task is created
        // doesn't change what gets sent.
        this.lookupKeys = lookupKeys.toArray(new String[lookupKeys.size()]);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return sendInvites((Void[]) params);
    }

    protected ShareAppData sendInvites(Void... params) {
        // Nothing is sent without a circle id or without keys, and the result is null. An
        // ApiException is recorded through setError instead of being thrown, which also yields
        // null.
        if (circleId != null && lookupKeys != null && lookupKeys.length > 0) {
            try {
                return Invite.sendShareInvites(context, circleId, userId, lookupKeys);
            } catch (ApiException e) {
                setError(e);
            }
        }
        return null;
    }

}
