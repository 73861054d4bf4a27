/*
 * Base for background login tasks that take string arguments and deliver a LoginResult, holding
 * the signed-in user and a success flag, to a ProgressDialogTask listener.
 */
package com.miritec.android.first_user_experience.login_screens;

import com.miritec.android.core.models.gson.User;
import com.miritec.android.shared.ui.ProgressDialogTask;

public abstract class LoginTask
        extends ProgressDialogTask<String, Void, LoginTask.LoginResult> {

    public LoginTask(androidx.fragment.app.FragmentActivity activity, ProgressDialogTask.TaskListener listener) {
        super(activity, false, listener);
    }

    public static class LoginResult {
        public User user;
        public boolean succeeded;
    }
}
