/*
 * Looks up an existing account on the progress-dialog task's background thread and collects the
 * answers into a LookupResult. It tries the phone number first and falls back to email when that
 * finds no one. The inputs come from the constructor, not from execute arguments. API failures are
 * reported silently and recorded with setError, and the partly filled result is still returned.
 */
package com.miritec.android.first_user_experience.login_screens;

import androidx.fragment.app.FragmentActivity;

import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.LookupResponse;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.utils360.error_handling.Life360SilentException;

public class LookupUserTask extends ProgressDialogTask {

    public final String phoneNumber;
    public final int countryCode;
    private final String email;
    /**
     * Returns the inputs together with the answers. user and loginMethod come from the phone
     * lookup, and emailUser comes from the email lookup.
     */
    public static class LookupResult {
        public User user;
        public String loginMethod;
        public int countryCode;
        public String phoneNumber;
        public User emailUser;
        public String email;

        public boolean isFacebookLogin() {
            // False whenever loginMethod was not recorded, which includes every lookup made while
            // Facebook sign-in is unavailable.
            return loginMethod != null && loginMethod.equals("facebook");
        }
    }

    public LookupUserTask(FragmentActivity activity, ProgressDialogTask.TaskListener<LookupResult> taskListener,
                          int countryCode, String phoneNumber, String email) {
        super(activity, taskListener);
        this.phoneNumber = phoneNumber;
        this.countryCode = countryCode;
        this.email = email;
    }

    protected LookupResult lookupUser(String... params) {
        LookupResult result = new LookupResult();
        result.countryCode = this.countryCode;
        result.phoneNumber = this.phoneNumber;
        result.email = this.email;

        // The phone lookup needs both a phone number and a non-zero country code. The code is sent
        // as text, so 44 becomes "44".
        if (this.phoneNumber != null) {
            if (countryCode != 0) {
                try {
                    LookupResponse res = UserManager.lookupByPhone(getActivity2(), phoneNumber, String.valueOf(countryCode));
                    result.user = res.getUser();
                    if (FueNavigator.isFacebookSignInAvailable(getActivity2())) {
                        result.loginMethod = res.getLoginMethod();
                    }
                } catch (ApiException e) {
                    Life360SilentException.report(e);
                    setError(e);
                }
            }
        }
        // Runs only when the phone path produced no user, including after a phone error. Its match
        // goes to emailUser and leaves user null.
        if (result.user == null && email != null) {
            try {
                LookupResponse res = UserManager.lookupByEmail(getActivity2(), this.email);
                result.emailUser = res.getUser();
            }
            catch (ApiException e) {
                Life360SilentException.report(e);
                setError(e);
            }
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return lookupUser();
    }
}
