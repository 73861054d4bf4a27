/*
 * Asks the server, through UserManager.loginWithFacebook, whether a Facebook access token and an
 * optional email belong to an account, and returns a LookupResult holding that user. If the call
 * throws, returns no user or leaves no authenticated session, the task records an error with
 * setError and returns null instead of a partial result.
 */
package com.miritec.android.first_user_experience.login_screens;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.ApiException;

import lombok.NonNull;

public class FacebookUserLookupTask extends ProgressDialogTask
{
    // email of the facebook account
    private String email;

    // facebook token
    private String accessToken;

    public static class LookupResult
    {
        public User user;
    }

    public FacebookUserLookupTask (FragmentActivity activity,
                                   ProgressDialogTask.TaskListener facebookCallback,
                                   String email,
                                   @NonNull String accessToken)
    {
        super(activity, false, facebookCallback);
        // Only the token is required; email may be null and is passed through unchanged to
        // loginWithFacebook.
        if (accessToken == null)
        {
            throw new NullPointerException("accessToken");
        }
        this.email = email;
        this.accessToken = accessToken;
    }

    protected LookupResult lookupUser (String... params)
    {
        LookupResult ret = new LookupResult();

        Pair pair;
        try
        {
            pair = UserManager.getInstance(getActivity2()).loginWithFacebook(email, accessToken);
        }
        catch (final ApiException e)
        {
            setError(e);
            return null;
        }
        // Only pair.second is used, as the User; pair.first is ignored, and a null pair leaves
        // ret.user null.
        if(pair != null)
        {
            ret.user = (User) pair.second;
        }

        // Both a stored session and a returned user are required; if either is missing, a null
        // error is set and null is returned.
        if (!User.isAuthenticated(getActivity2()) || ret.user == null)
        {
            setError((Exception)null);
            return null;
        }

        return ret;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return lookupUser();
    }
}
