package com.miritec.android.first_user_experience.login_screens;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.miritec.android.first_user_experience.FueHelper;

/**
 * Where the account screens go once a step is done: the next step of the first-user flow, the
 * app itself, or back to the login screens.
 */
public class AccountNavigation {

    /**
     * The next step of the flow when there is one, else the app. The activity must be a
     * FragmentActivity, as every screen of the flow is.
     */
    public static void navigateNext(Activity activity) {
        if (FueHelper.hasNextScreen(activity)) {
            FueHelper.startNextScreen((FragmentActivity) activity);
        } else {
            startSignedIn(activity);
        }
    }

    /**
     * After an accepted invite the user continues the same way as after any other step.
     */
    public static void startAfterInvite(Activity activity) {
        navigateNext(activity);
    }

    /**
     * Leaves the account screens for the main map.
     */
    public static void startSignedIn(Activity activity) {
        FueNavigator.finishToMainMap(activity);
    }

    /**
     * The email belongs to an existing account: open sign-in with the email and password typed.
     */
    public static void startExistingEmailAccount(Activity activity, FueIntroActivity.LoadingResult loadingResult,
                                                 String email, String password) {
        FueSignInActivity.startSignIn(activity, loadingResult, email, password);
    }

    /**
     * The phone number belongs to an existing account: open password sign-in for that number with
     * the password typed.
     */
    public static void startExistingPhoneAccount(Activity activity, FueIntroActivity.LoadingResult loadingResult,
                                                 int countryCode, String nationalNumber, String firstName,
                                                 String password) {
        SignInPasswordActivity.startWithPhone(activity, UserProfileData.newBuilder()
                .setCountryCode(countryCode)
                .setPhoneNumber(nationalNumber)
                .setFirstName(firstName)
                .setPassword(password)
                .build());
    }

    public static void returnToLogin(Activity activity) {
        FueNavigator.startIntroScreen(activity);
        activity.finish();
    }

    /**
     * The map of the questions screen could not start: the questions are skipped and the flow
     * ends on the main map.
     */
    public static void handleMapFailure(Activity activity) {
        FueHelper.markFueComplete(activity);
        FueNavigator.finishToMainMap(activity);
    }
}
