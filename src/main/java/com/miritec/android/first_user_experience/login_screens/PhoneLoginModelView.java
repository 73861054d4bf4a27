package com.miritec.android.first_user_experience.login_screens;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.ApiStatusCode;
import com.miritec.android.shared.utils.Metrics;

import lombok.NonNull;

/**
 * Model for the phone login stage - this is the screen that requests a phone number from the user. It looks up the
 * phone number to determine if the user already has or can create an account.
 *
 */
public class PhoneLoginModelView extends FacebookLoginModelView
{
    // local reference to the user's profile data
    private UserProfileData userProfileData;

    // true if we should allow login to an existing account
    private boolean login;

    // Compares passed phone number and country code to the server database to see if account exists
    private LookupUserTask phoneLoginTask;

    // Sends request to server to create a user account from existing facebook account
    private CreateAccountWithFacebookTask createFacebookTask;

    // we will callback to either success or error when the phone lookup finishes
    protected LoginCallback callback2;

    // true if facebook sign-in is available
    private boolean existingUser;

    /**
     * Stored because the listeners below run later and need a context for strings and first-time
     * flags.
     */
    private Context context;

    //listener ... called when phone login task finishes
    protected ProgressDialogTask.TaskListener<LookupUserTask.LookupResult> phoneCallback = new ProgressDialogTask.TaskListener()
    {
        // The raw listener type passes an Object, so this cast assumes the lookup task always
        // delivers a LookupUserTask.LookupResult.
        @Override
        public void onBackgroundTaskResult (Object lookupUserResult)
        {
            onLookupResult((LookupUserTask.LookupResult) lookupUserResult);

        }

        // Results that arrive after deactivate() are dropped, so no screen is driven once the UI
        // is inactive.
        public void onLookupResult (LookupUserTask.LookupResult result)
        {
            // deactivated
            if (!active)
            {
                return;
            }

            // determine if this is the first time the user is taking this action
            String action = login ? Metrics.Registration.LOGIN_PHONE.getValue() : Metrics.Registration.SIGNUP_PHONE.getValue();
            // The pending flag is read before it is marked done, so the event below carries the
            // value from before this lookup.
            boolean firstTime = FueNavigator.isFirstTimeActionPending(context, action);

            if(firstTime)
            {
                FueNavigator.markFirstTimeActionDone(context, action);
            }

            Metrics.logEvent("registration-welcome-screen", "first-time", firstTime, "selection", action);

            // Login mode checks for an existing account. Signup mode branches on whether Facebook
            // sign-in was available when this view was constructed.
            if (login)
            {
                handleLoginResult(result);
            }
            else
            {
                if (existingUser)
                {
                    // facebook sign-in is available
                    handleNewAccountResult(result);
                }
                else
                {
                    // facebook sign-in is not available
                    handleSignupResult(result);
                }
            }
        }

        @Override
        public void onBackgroundTaskError (Exception error)
        {
            // Handle errors
            if (!active)
            {
                return;
            }

            // A null error produces no callback, so the screen gets neither a result nor an error
            // for that run.
            if (error != null)
            {
                String msg = error.getMessage();

                // Network error, prompt user to try again.
                if (TextUtils.isEmpty(msg))
                {
                    msg = context.getResources().getString(R.string.server_fail);
                }

                Metrics.logEvent("fue-phone-screen-result", "result", "error");

                callback2.onPhoneLookupError(msg);
            }

        }

        @Override
        public void onBackgroundTaskCancelled () { }
    };

    // called when the account creation with facebook finishes
    protected ProgressDialogTask.TaskListener<User> facebookCallback = new ProgressDialogTask.TaskListener()
    {
        @Override
        public void onBackgroundTaskResult (Object user)
        {
            onFacebookUser((User) user);
        }

        // The success metric is logged even while inactive; only the UI callback depends on the
        // active flag.
        public void onFacebookUser (User user)
        {
            Metrics.logEvent("registration-auth-result",
                    "type", Metrics.Registration.SIGNUP_FACEBOOK.getValue(),
                    "result", "success");

            if (active)
            {
                callback2.onFacebookSignUpSuccess();
            }
        }

        @Override
        public void onBackgroundTaskError (Exception error)
        {
            // log
            if (error != null)
            {
                // This default covers non-API exceptions and API exceptions without a status. The
                // metric records the enum ordinal, so reordering ApiStatusCode changes the logged
                // values.
                ApiStatusCode code = ApiStatusCode.ERROR; // everything is some sort of error
                if (error instanceof ApiException)
                {
                    ApiException apiEx = (ApiException) error;
                    if(apiEx.getStatus() != null)
                    {
                        code = apiEx.getStatus();
                    }
                }
                Metrics.logEvent("registration-auth-result",
                        "type", Metrics.Registration.SIGNUP_FACEBOOK.getValue(),
                        "result", code.ordinal());

                // pass message to UI
                String msg = error.getMessage();

                // The failure metric above is logged whether or not the view is active; only the
                // UI callback is skipped.
                if (active)
                {
                    callback2.onFacebookSignUpError(msg);
                }
            }
        }

        // A cancelled account creation reaches the UI as a sign-up error with the generic message.
        // The phone lookup listener ignores cancellation instead.
        @Override
        public void onBackgroundTaskCancelled ()
        {
            if (active)
            {
                callback2.onFacebookSignUpError(context.getString(com.miritec.inapppurchase.R.string.generic_processing_error));
            }
        }
    };

    /**
     *
     * @param context
     * @param login true if we should allow login to an existing account
     * @param userProfileData
     * @param mainCallback
     * @param fbCallback
     */
    public PhoneLoginModelView(@NonNull Context context,
                               boolean login,
                               @NonNull UserProfileData userProfileData,
                               @NonNull LoginCallback mainCallback,
                               @NonNull FacebookLoginCallback fbCallback)
    {
        // The superclass constructor rejects a null context or fbCallback first, so those two
        // exceptions come from it.
        super (context, fbCallback);
        if (context == null)
            throw new NullPointerException ("context");
        if (userProfileData == null)
            throw new NullPointerException ("userProfileData");
        if (mainCallback == null)
            throw new NullPointerException ("mainCallback");
        if (fbCallback == null)
            throw new NullPointerException ("fbCallback");

        this.context = context;
        this.callback2 = mainCallback;
        this.login = login;
        this.userProfileData = userProfileData;
        // Read once here. Which signup handler runs is fixed for the life of this instance.
        this.existingUser = FueNavigator.isFacebookSignInAvailable(context);
    }

    public UserProfileData getUserProfileData ()
    {
        return userProfileData;
    }

    /**
     * Modify the user profile - this method is called from the phone entry portion of the UI - once we know what
     * country code is set, we can modify our user data.
     *
     * @param phone
     * @param countryCode
     */
    public void updateUserProfile (String phone, int countryCode)
    {
        // the first name is only kept when a facebook token is present
        String firstName = null;
        if (userProfileData.getFacebookToken() != null)
        {
            firstName = userProfileData.getFirstName();
        }
        // Phone and country code are overwritten on every call. Without a Facebook token the first
        // name becomes null.
        userProfileData = UserProfileData.toBuilder(userProfileData)
                .setFirstName(firstName)
                .setPhoneNumber(phone)
                .setCountryCode(countryCode)
                .build();
    }

    public void onFacebookLogin (@NonNull Activity activity)
    {
        if (activity == null)
        {
            throw new NullPointerException("activity");
        }
        // The login UI starts before the first-time bookkeeping, so the metric is logged even if
        // that login later fails.
        requestFacebookLogin(activity);

        // log analytics event to the metrics
        String action = login ? Metrics.Registration.LOGIN_FACEBOOK.getValue()
                : Metrics.Registration.SIGNUP_FACEBOOK.getValue();
        boolean firstTime = FueNavigator.isFirstTimeActionPending(activity, action);
        if(firstTime)
        {
            FueNavigator.markFirstTimeActionDone(activity, action);
        }

        Metrics.logEvent("registration-welcome-screen", "first-time", firstTime, "selection", action);

    }

    /**
     * Executes task that sends phone number and country code to backend and determines if account exists
     * @param activity
     * @param phone
     * @param countryCode
     */
    public void startPhoneLogin (@NonNull FragmentActivity activity, String phone, int countryCode)
    {
        if (activity == null)
        {
            throw new NullPointerException("activity");
        }
        // A lookup starts only when none exists or the previous one has stopped running. Taps
        // during a running lookup are ignored and keep the original phone and country code.
        if (phoneLoginTask == null || !phoneLoginTask.isRunning())
        {
            phoneLoginTask = new LookupUserTask (activity, phoneCallback, countryCode, phone, null);
            phoneLoginTask.execute();
        }
    }

    /**
     * Sends a request to the server to create an account based on the auto-connected facebook data
     * @param activity
     */
    public void createAccountWithFacebook (@NonNull FragmentActivity activity)
    {
        if (activity == null)
        {
            throw new NullPointerException("activity");
        }

        // There is no running-task guard here, so each call starts another creation. The task
        // constructor throws IllegalArgumentException when the profile has no Facebook token.
        createFacebookTask = new CreateAccountWithFacebookTask(activity, facebookCallback, userProfileData);
        createFacebookTask.execute();
    }

    /**
     * Handle phone lookup task response when the LOGIN button was clicked on the phone number screen
     *
     * @param result
     */
    private void handleLoginResult (LookupUserTask.LookupResult result)
    {
        // account does NOT exist
        if (result.user == null)
        {
            callback2.onNoAccountFound();
        }
        // account is facebook account, continue login
        else if (result.isFacebookLogin())
        {
            // Names are copied from the server record before the callback, so the next screen can
            // read them through getUserProfileData().
            userProfileData = UserProfileData.toBuilder(userProfileData)
                    .setFirstName(result.user.getFirstName())
                    .setLastName(result.user.getLastName())
                    .build();

            callback2.onFacebookAccountFound();
        }
        // switch to the login screen with phone number entered
        else
        {
            // update values in "user profile" object
            userProfileData = UserProfileData.toBuilder(userProfileData)
                    .setFirstName(result.user.getFirstName())
                    .setLastName(result.user.getLastName())
                    .build();

            callback2.onAccountFound();
        }
    }

    /**
     * Handle phone lookup result when the signup button was clicked on a phone number screen and facebook
     * sign-in is not available
     *
     * @param result
     */
    private void handleSignupResult (LookupUserTask.LookupResult result)
    {
        // account exists, show login screen with prefilled phone number
        if (result.user != null)
        {
            Metrics.logEvent("fue-phone-screen-result", "result", "existing");

            // A fresh builder, so the old profile's token, email and picture are not carried over.
            // Only the server names and the looked-up phone and country code are set.
            userProfileData = UserProfileData.newBuilder()
                    .setFirstName(result.user.getFirstName())
                    .setLastName(result.user.getLastName())
                    .setPhoneNumber(result.phoneNumber)
                    .setCountryCode(result.countryCode)
                    .build();

            // go to login screen with phone number entered
            callback2.onAccountFound();
        }
        // account does NOT exist, continue to create account
        else
        {
            // This handler is reached only when existingUser is false, and that field is assigned
            // only in the constructor, so this condition always holds here.
            if (!existingUser)
            {
                Metrics.logEvent("fue-phone-screen-result", "result", "new");
            }

            // no user with this phone number, continue account creation
            callback2.onNoAccountFound();
        }
    }

    /**
     * Handle phone lookup result when the signup button was clicked on a phone number screen and facebook
     * sign-in is available
     *
     * @param result
     */
    private void handleNewAccountResult (LookupUserTask.LookupResult result)
    {
        if (result.user != null)
        {
            Metrics.logEvent("fue-phone-screen-result", "result", "existing");

            // it is a facebook account
            if (result.isFacebookLogin())
            {
                // The local profile is left as it is here, whereas the login path copies the
                // server names.
                callback2.onFacebookAccountFound();
            }
            // there is already a non-facebook user associated with this phone number for the country code,
            // keep the facebook token with that user's data
            else
            {
                // Built from scratch with the server's names, but the previous Facebook token is
                // copied so it stays with the found account's data.
                userProfileData = UserProfileData.newBuilder()
                        .setFirstName(result.user.getFirstName())
                        .setLastName(result.user.getLastName())
                        .setPhoneNumber(result.phoneNumber)
                        .setCountryCode(result.countryCode)
                        .setFacebookToken(userProfileData.getFacebookToken())
                        .build();

                // go to login screen with phone number entered
                callback2.onAccountFound();
            }
        }
        // there is no user associated with this phone number so we may or may not have facebook info
        else
        {
            Metrics.logEvent("fue-phone-screen-result", "result", "new");

            // The token alone chooses between the Facebook flow and the plain new-account flow.
            if (userProfileData.hasFacebookToken())
            {
                callback2.onNoAccountFoundWithFacebook();
            }
            // no user with this phone number, continue account creation
            else
            {
                callback2.onNoAccountFound();
            }
        }
    }

    /**
     * Callback for this model view
     */
    public static interface LoginCallback
    {
        /**
         * Called when no account exists for the phone number and account creation should continue.
         */
        public void onNoAccountFound ();

        /**
         * Called when creating an account with facebook failed or was cancelled
         *
         * @param msg
         */
        public void onFacebookSignUpError (String msg);

        /**
         * Called when no account exists for the phone number and the user's data has a facebook token
         */
        public void onNoAccountFoundWithFacebook ();

        /**
         * Called when the phone number lookup failed
         *
         * @param msg
         */
        public void onPhoneLookupError (String msg);

        /**
         * Called when an account was created with facebook
         */
        public void onFacebookSignUpSuccess ();

        /**
         * Called when the phone number belongs to a facebook account
         */
        public void onFacebookAccountFound ();

        /**
         * Called when a phone number lookup finds an existing account and goes to the login screen
         */
        public void onAccountFound ();
    };

}
