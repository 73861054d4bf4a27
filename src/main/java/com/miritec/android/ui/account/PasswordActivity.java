/*
 * Hosts the password step of sign-in, or runs a partner login with no password screen. Callers
 * start it for a result through the launch helpers. Those helpers pack a first name with an email,
 * or with a phone number and country code, or a partner user info object, into intent extras.
 * onCreate reads the extras back: partner info starts PartnerLoginTask on a background thread, and
 * anything else adds a PasswordFragment to the container. The partner path ends by finishing the
 * activity, with a result set when the login succeeds.
 */
package com.miritec.android.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.partner.YahooJapanManager;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.Analytics;

public class PasswordActivity extends NewBaseFragmentActivity {
    private ProgressFragment progressDialog;

    /**
     * Starting from the fragment rather than its activity routes the result back to that
     * fragment's onActivityResult; the slide animation is mirrored in onBackPressed.
     */
    public static void launchForResult(Fragment f, int requestCode, String firstName, String email) {
        Intent intent = createIntent(f.getActivity(), firstName, email);
        f.startActivityForResult(intent, requestCode);
        f.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void launchForResultWithCode(Fragment f, int requestCode, String firstName, String phoneNumber, int countryCode) {
        Intent intent = createIntentWithCountryCode(f.getActivity(), firstName, phoneNumber, countryCode);
        f.startActivityForResult(intent, requestCode);
        f.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void launchFromPartner(Fragment f, int requestCode, YahooJapanManager.UserInfoFromPartner userInfoFromPartner) {
        Intent intent = createPartnerIntent(f.getActivity(), userInfoFromPartner);
        f.startActivityForResult(intent, requestCode);
        f.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The extra keys written here must match the ones onCreate reads; an email extra makes
     * onCreate pick the email form of PasswordFragment.
     */
    public static Intent createIntent(Context context, String firstName, String emailAddress) {
        Intent intent = new Intent(context, PasswordActivity.class);
        intent.putExtra("com.miritec.ui.FIRST_NAME", firstName);
        intent.putExtra("com.miritec.ui.EMAIL", emailAddress);
        return intent;
    }
    public static Intent createPartnerIntent(Context context, YahooJapanManager.UserInfoFromPartner userInfoFromPartner) {
        Intent intent = new Intent(context, PasswordActivity.class);
        intent.putExtra("EXTRA_USER_INFO_FROM_PARTNER", userInfoFromPartner);
        return intent;
    }

    public static Intent createIntentWithCountryCode(Context context, String firstName, String phoneNumber, int countryCode) {
        Intent intent = new Intent(context, PasswordActivity.class);
        intent.putExtra("com.miritec.ui.FIRST_NAME", firstName);
        intent.putExtra("com.miritec.ui.PHONE_NUMBER", phoneNumber);
        intent.putExtra("EXTRA_COUNTRY_CODE", countryCode);
        return intent;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_fragment_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // Content is built only when hasFragment() is false, so a recreated activity does not add
        // a second PasswordFragment or start the partner login again.
        if (!hasFragment()) {
            final Intent intent = getIntent();
            if (intent.hasExtra("EXTRA_USER_INFO_FROM_PARTNER")) {
                setContentView(R.layout.partner_login);
                progressDialog = ProgressFragment.newInstance(false);
                progressDialog.show(getSupportFragmentManager(), null);
                final YahooJapanManager.UserInfoFromPartner userInfoFromPartner = intent.getParcelableExtra("EXTRA_USER_INFO_FROM_PARTNER");
                new PartnerLoginTask(this, userInfoFromPartner).execute();
            } else {
                final String firstName = intent.getStringExtra("com.miritec.ui.FIRST_NAME");
                final String emailAddress = intent.getStringExtra("com.miritec.ui.EMAIL");
                final String phoneNumber = intent.getStringExtra("com.miritec.ui.PHONE_NUMBER");
                // With no country code extra, as from createIntent, the code falls back to 1.
                final int countryCode =  intent.getIntExtra("EXTRA_COUNTRY_CODE", 1);
                final PasswordFragment fragment;
                // Email wins when both extras are present; with no email the phone variant is
                // used, even if the phone number is also null.
                if (emailAddress != null) {
                    fragment = PasswordFragment.newInstance(firstName, emailAddress);
                } else {
                    fragment = PasswordFragment.newInstance(firstName, phoneNumber, countryCode);
                }
                getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request code 1 is passed up unchanged and this screen closes, so
        // the launcher sees RESULT_OK; any other result leaves it open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Holds the activity and partner info itself; the error message and first-login flag are
     * written on the background thread in login and read afterwards in onLoginResult on the main
     * thread.
     */
    private class PartnerLoginTask extends AsyncTask<String, Object, Boolean> {
        boolean isFirstLogin;
        String errorMessage;

        Activity activity;
        YahooJapanManager.UserInfoFromPartner userInfoFromPartner;

        public PartnerLoginTask(Activity a, YahooJapanManager.UserInfoFromPartner info) {
            activity = a;
            userInfoFromPartner = info;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return login(params);
        }

        @Override
        public void onPostExecute(Boolean res) {
            onLoginResult(res);
        }

        protected Boolean login(String... params) {
            User user = null;
            try {
                // The pair's first value marks a first login and the second is the signed-in user;
                // a null pair counts as not first with no user, which ends in the server failure
                // message below.
                Pair<Boolean, User> authResponse = UserManager.getInstance(activity).loginWithPartner(userInfoFromPartner.email, userInfoFromPartner.idToken, userInfoFromPartner.nonceKey, userInfoFromPartner.userId, userInfoFromPartner.partnerId);
                isFirstLogin = authResponse != null && authResponse.first;
                user = authResponse != null ? authResponse.second : null;
            } catch (ApiException e) {
                // An API error keeps its own localized text for the toast instead of the generic
                // message.
                errorMessage = e.getLocalizedMessage();
                return false;
            }

            // Success needs both an authenticated session and a returned user; the account-created
            // flag is saved only then.
            if (User.isAuthenticated(activity) && user != null) {
                YahooJapanManager.saveAccountCreatedFlag(activity, true);
                return true;
            } else {
                errorMessage = getString(R.string.server_fail);
                return false;
            }
        }

        public void onLoginResult(Boolean result) {
            // Returns before any toast, result or dismissal if the activity is already closing.
            if (activity.isFinishing()) {
                return; // activity is already finishing
            }

            if (result) { // Success!
                Analytics.trackEvent("login-success");

                // Notify listeners that the login succeeded
                final Intent notifyIntent = new Intent(activity.getPackageName() + ".sap.LOGED_IN_SUCCEEDED");
                activity.sendBroadcast(notifyIntent);
                if (isFirstLogin) {
                    Analytics.trackEvent("first-login");
                }

                // Result code 1 tells the launcher this was a first login and 2 a returning one;
                // on failure no result is set here.
                activity.setResult(isFirstLogin ? 1 : 2);
            } else {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }

            // Both branches dismiss the progress dialog shown in onCreate and close the activity.
            progressDialog.dismiss();
            activity.finish();
        }
    }
}
