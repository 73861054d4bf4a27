/*
 * Logs in with Facebook on a background thread and converts UserManager's (succeeded, user) pair
 * into a LoginResult. Three string parameters select the username variant; any other count selects
 * the phone variant. An API failure or a missing authenticated user ends with an error set and a
 * null result.
 */
package com.miritec.android.first_user_experience.login_screens;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.ApiException;

public class SignInTask extends LoginTask {

    public SignInTask(FragmentActivity activity, ProgressDialogTask.TaskListener taskListener) {
        super(activity, taskListener);
    }

    protected LoginTask.LoginResult signInWithCredentials(String... params) {
        LoginResult loginResult = new LoginResult();
        Pair pair = null;
        try {
            // Any count other than three takes the phone branch, which reads params[0] through
            // params[3].
            if (params.length == 3) {
                pair = UserManager.getInstance(getActivity2()).loginWithUsernameAndFacebook(
                        params[0], params[1], params[2]);
            } else {
                pair = UserManager.getInstance(getActivity2()).loginWithPhoneAndFacebook(
                        params[0], params[1], params[2], params[3]
                );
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
        // Success also requires an authenticated session and a returned user; otherwise
        // setError(null) marks a failure with no exception and null is returned.
        if (!User.isAuthenticated(getActivity2()) || loginResult.user == null) {
            setError(null);
            return null;
        }
        return loginResult;
    }

    @Override
    protected LoginResult doInBackground(String... objects) {
        return signInWithCredentials(objects);
    }
}
