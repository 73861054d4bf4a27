/*
 * Checks, in doInBackground, whether an account already exists for the phone number and then for
 * the email. Each lookup runs only when its input is non-empty. Any users found go into a
 * CheckResult, which also carries the three inputs back so the listener gets them together with
 * the answer.
 */
package com.miritec.android.first_user_experience.login_screens;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.LookupResponse;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.ApiException;

/**
 * Before a new sign-up, looks up whether the typed phone number and the typed email already belong
 * to accounts. A failed lookup ends the task with its error.
 */
public class CheckAccountTask extends ProgressDialogTask<Void, Void, CheckAccountTask.CheckResult> {

    private final int countryCode;
    private final String nationalNumber;
    private final String email;

    /**
     * The accounts found, null where none; the looked-up values are echoed back.
     */
    public static class CheckResult {
        public User phoneUser;
        public User emailUser;
        public int countryCode;
        public String nationalNumber;
        public String email;
    }

    public CheckAccountTask(FragmentActivity activity, TaskListener<CheckResult> listener,
                            int countryCode, String nationalNumber, String email) {
        super(activity, false, listener);
        this.countryCode = countryCode;
        this.nationalNumber = nationalNumber;
        this.email = email;
    }

    @Override
    protected CheckResult doInBackground(Void... params) {
        // The inputs are copied in first so that every non-null result reports what was looked up.
        CheckResult result = new CheckResult();
        result.countryCode = countryCode;
        result.nationalNumber = nationalNumber;
        result.email = email;
        try {
            // A null or empty number skips the phone lookup and leaves phoneUser null, and the
            // email check works the same way. If both inputs are empty, the result has both users
            // null.
            if (!TextUtils.isEmpty(nationalNumber)) {
                // The country code goes to the lookup as text, so 44 becomes "44".
                LookupResponse res = UserManager.lookupByPhone(getActivity2(), nationalNumber, String.valueOf(countryCode));
                result.phoneUser = res.getUser();
            }
            if (!TextUtils.isEmpty(email)) {
                LookupResponse res = UserManager.lookupByEmail(getActivity2(), email);
                result.emailUser = res.getUser();
            }
        } catch (ApiException e) {
            setError(e);
            return null;
        }
        return result;
    }
}
