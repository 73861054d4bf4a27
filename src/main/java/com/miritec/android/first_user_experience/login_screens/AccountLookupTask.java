/*
 * Runs a login on the background thread of a progress-dialog task and turns UserManager's
 * (succeeded, user) pair into a LoginResult. The number of string parameters decides between
 * username login and phone login. An API failure or a missing authenticated user ends with an
 * error set and a null result.
 */
package com.miritec.android.first_user_experience.login_screens;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.ApiException;

public class AccountLookupTask extends LoginTask {

    public AccountLookupTask(FragmentActivity activity, ProgressDialogTask.TaskListener taskListener) {
        super(activity, taskListener);
    }

    protected LoginTask.LoginResult lookupAccount(String... params) {
        LoginResult loginResult = new LoginResult();
        Pair pair = null;
        try {
            // Two parameters mean username login. Any other count takes the phone branch, which
            // reads three parameters.
            if (params.length == 2) {
                pair = UserManager.getInstance(getActivity2()).loginWithUsername(
                        params[0], params[1]);
            }
            else {
                pair = UserManager.getInstance(getActivity2()).loginWithPhone(
                        params[0], params[1], params[2]);
            }
        }
        catch (ApiException e) {
            setError(e);
            return null;
        }
        // A null pair leaves the user null, so the check below fails.
        if (pair != null) {
            loginResult.succeeded = (Boolean) pair.first;
            loginResult.user = (User) pair.second;
        }
        // A pair alone is not enough. The session must be authenticated and a user returned;
        // otherwise setError(null) records a failure with no exception and null comes back.
        if (!User.isAuthenticated(getActivity2()) || loginResult.user == null) {
            setError(null);
            return null;
        }

        return loginResult;
    }

    @Override
    protected LoginResult doInBackground(String... objects) {
        return lookupAccount(objects);
    }
}
