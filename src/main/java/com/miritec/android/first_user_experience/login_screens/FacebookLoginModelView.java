package com.miritec.android.first_user_experience.login_screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.ApiStatusCode;
import com.miritec.android.shared.utils.AppLog;
import com.miritec.android.shared.utils.Metrics;

import java.util.Arrays;
import java.util.Set;

import lombok.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the Facebook login, loads the /me profile and checks the token with the server. Every UI
 * callback is skipped while the view is not active.
 */
public class FacebookLoginModelView
{
    /**
     * Callback
     */
    public static interface FacebookLoginCallback
    {
        /**
         * Called when login succeeds and the public profile permission has been granted
         *
         * @param permGranted set of permissions granted by user
         */
        public void onPermissionsGranted (Set<String> permGranted);

        /**
         * Called when a Facebook login succeeds but the public profile permission was not granted, so we cannot
         * proceed with login.
         *
         * @param permDenied the permissions that were denied
         */
        public void onPermissionsDenied (Set<String> permDenied);

        /**
         * Called when the facebook account information has been loaded
         * @param account
         */
        public void onFacebookAccountLoaded (FacebookAccount account);

        /**
         * Called when there is an error getting the facebook account information
         * @param msg
         */
        public void onAccountError (String msg);

        //LOGIN RESULTS

        /**
         * Called when login has succeeded.
         */
        public void onLoginSuccess ();

        /**
         * Called when login fails or is cancelled, other than because of an existing facebook account
         * (see onExistingFacebookAccount ())
         *
         */
        public void onLoginFailed (String msg);

        /**
         * Called when a login attempt fails because an existing Facebook account with matching facebook ID is found
         */
        public void onExistingFacebookAccount (FacebookAccount account);

        // UI RESULTS

        /**
         * Called when user cancels the Facebook login UI
         *
         */
        public void onLoginCancelled ();

        public void onLoginError (String error);

    }

    /**
     * Basic info of a Facebook account.
     */
    public abstract static class FacebookAccount
    {
        public abstract String getEmail();
        public abstract String getName();
        public abstract String getFirstName();
        public abstract String getLastName();
        public abstract Uri getPictureUri();
    }

    public ProgressDialogTask.TaskListener<FacebookUserLookupTask.LookupResult> getAccountCallback() { return accountCallback; }

    // used to handle result of onActivityResult()
    private CallbackManager callbackManager;

    /**
     * Listener for Login result ... this is a replacement for FragmentActivity.onActivityResult() for Facebook login
     * results.
     */
    private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>()
    {
        // Only public_profile is required here. A declined email permission does not stop the
        // flow.
        @Override
        public void onSuccess (LoginResult loginResult)
        {
            String msg =  "access token = " + loginResult.getAccessToken().getToken();

            // Log all granted and declined permissions
            Set<String> granted = loginResult.getAccessToken().getPermissions();
            for (String perm : granted)
            {
                msg = "  " + perm;
            }

            // verify that the public profile permission has been granted
            if (granted.contains("public_profile"))
            {
                // When inactive, the result is only logged; calling activate() later does not
                // replay it.
                if (active)
                {
                    callback.onPermissionsGranted(granted);
                }
                else
                {
                    AppLog.logError("FueIntroCarouselModelView", "Not active, did not callback");
                }
            }
            else
            {
                AppLog.logError("FueIntroCarouselModelView", "Not all required perms granted, show error");

                // Log all declined permissions
                Set<String> denied = loginResult.getRecentlyDeniedPermissions();
                for (String perm : denied)
                {
                    msg = "  Denied: " + perm;
                }

                if (active)
                {
                    callback.onPermissionsDenied(denied);
                }
                else
                {
                    AppLog.logError("FueIntroCarouselModelView", "Not active, did not callback");
                }
            }
        }

        @Override
        public void onCancel ()
        {
            // user canceled Facebook login UI
            if (active)
            {
                callback.onLoginCancelled();
            }
        }

        @Override
        public void onError (FacebookException e)
        {
            String msg = "fb Login error: " + e.toString();

            if (active)
            {
                callback.onLoginError(e.toString());
            }
        }
    };

    private GraphRequest.Callback meRequestCallback = new GraphRequest.Callback()
    {
        @Override
        public void onCompleted (GraphResponse response)
        {
            String msg = "Graph response for me: " + response.toString();

            if (response.getError() == null)
            {
                JSONObject json = response.getJSONObject();
                // optString returns an empty string for a missing field, so a profile without
                // email yields "" rather than null.
                String email = json.optString("email");
                String name = json.optString("name");
                String firstName = json.optString("first_name");
                String lastName = json.optString("last_name");
                Uri pictureUri = null;
                try
                {
                    // A missing or malformed picture object is logged and leaves the picture null;
                    // the account is still built and reported.
                    pictureUri = parsePictureUri(json);
                }
                catch (JSONException e)
                {
                    AppLog.logError("FueIntroCarouselModelView", "Error parsing json for user's picture: " + e.toString());
                }
                // Stored before the callback so that startFacebookLookup and the FORBIDDEN branch
                // below can read it.
                facebookAccount = new UserProfileDataValue(email, name, firstName, lastName, pictureUri);

                if (active)
                {
                    callback.onFacebookAccountLoaded(facebookAccount);
                }
            }
            else
            {
                if (active)
                {
                    callback.onAccountError(response.getError().getErrorMessage());
                }
            }
        }

    };

    // called when facebook access token is validated on the server either associated with an existing account
    // or non-existing account
    protected final ProgressDialogTask.TaskListener<FacebookUserLookupTask.LookupResult> accountCallback = new ProgressDialogTask.TaskListener()
    {
        @Override
        public void onBackgroundTaskResult (Object lookupResult)
        {
            onLookupSuccess((FacebookUserLookupTask.LookupResult) lookupResult);
        }

        public void onLookupSuccess (FacebookUserLookupTask.LookupResult result)
        {
            Metrics.logEvent("registration-auth-result",
                    "type", Metrics.Registration.LOGIN_FACEBOOK.getValue(),
                    "result", "success");

            if (active)
            {
                callback.onLoginSuccess();
            }
        }

        @Override
        public void onBackgroundTaskError (Exception error)
        {
            // log
            if (error != null)
            {
                String msg = error.getMessage();
                // The metric logs this enum's ordinal, so reordering ApiStatusCode changes the
                // recorded values.
                ApiStatusCode code = ApiStatusCode.ERROR; // everything is some sort of error
                if (error instanceof ApiException)
                {
                    String logMsg = "fbSignListener Error : " + error.toString();
                    ApiException apiEx = (ApiException) error;
                    if(apiEx.getStatus() != null)
                    {
                        code = apiEx.getStatus();
                    }

                    // the login failed because of a 403 returned from the server - that means this FB account already
                    // exists on the server, we will pass this information along to the callback
                    if (apiEx.getStatus() == ApiStatusCode.FORBIDDEN)
                    {
                        // The existing-account shortcut needs the account loaded by
                        // buildMeRequest. Without it, or while inactive, control falls through to
                        // the metric and the generic failure.
                        if (active)
                        {
                            if (facebookAccount != null)
                            {
                                callback.onExistingFacebookAccount(facebookAccount);
                                // Returning here skips the failure metric below.
                                return;
                            }
                            else
                            {
                                AppLog.logError("FueIntroCarouselModelView",
                                        "Unusual error, Facebook account exist but we did not store UserData!");
                            }
                        }
                    }
                }
                Metrics.logEvent("registration-auth-result",
                        "type", Metrics.Registration.LOGIN_FACEBOOK.getValue(),
                        "result", code.ordinal());

                // otherwise, if we get here an actual error occured
                if (active)
                {
                    callback.onLoginFailed(msg);
                }
            }
        }

        @Override
        public void onBackgroundTaskCancelled ()
        {
            if (active)
            {
                // Cancellation is reported as a login failure with a null message.
                callback.onLoginFailed(null);
            }
        }
    };

    // task that looks up the account for the facebook access token on the server
    private FacebookUserLookupTask facebookLookupTask;

    // true when the UI is active
    protected boolean active;

    // reference to callback
    protected FacebookLoginCallback callback;

    // once FB Login is done, we will have basic facebook account info
    protected FacebookAccount facebookAccount;

    public FacebookLoginModelView (@NonNull Context context, @NonNull FacebookLoginCallback cb)
    {
        if (context == null)
            throw new NullPointerException("context");
        if (cb == null)
            throw new NullPointerException("cb");

        this.callback = cb;

        FacebookSdk.sdkInitialize(context.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // Results reach loginCallback only when the hosting activity forwards them through
        // onActivityResult below.
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
    }

    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        // Used to ferry the response to the login callback
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void activate()
    {
        active = true;
    }

    public void deactivate()
    {
        active = false;
    }

    /**
     * Performs Facebook login
     *
     * @param activity  the activity that is waiting for the result
     */
    public void requestFacebookLogin (@NonNull Activity activity)
    {
        if (activity == null)
        {
            throw new NullPointerException("activity");
        }
        // log out first, then start a new login
        LoginManager.getInstance().logOut();
        // Only "email" is requested explicitly, yet onSuccess requires public_profile in the
        // granted set.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(new String[]{"email"}));
    }

    public GraphRequest buildMeRequest()
    {
        Bundle parameters = new Bundle();
        // The picture field must stay in this list: parsePictureUri reads
        // picture.data.is_silhouette and picture.data.url.
        parameters.putString("fields", "id,last_name,first_name,name,email,picture.type(normal)");

        // reset facebook account stored locally
        facebookAccount = null;

        // create the request
        GraphRequest requestMe = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me",
                parameters,
                HttpMethod.GET,
                meRequestCallback);


        // execute the request
        executeRequest(requestMe);

        return requestMe;
    }

    /**
     * Starts the lookup user task that sends facebook information to the server and determines if there is already
     * an account for this facebook user or if we need to create a new account.
     *
     * @param activity
     */
    public void startFacebookLookup (FragmentActivity activity)
    {
        AccessToken currentToken = AccessToken.getCurrentAccessToken();
        String accessToken = currentToken != null ? currentToken.getToken() : null;
        if (accessToken != null)
        {
            // A lookup starts only when none exists or the previous one has finished.
            // facebookAccount must already be set by a completed /me request, since its email is
            // read here.
            if (facebookLookupTask == null || facebookLookupTask.isFinished())
            {
                // fire off asynchronous login task
                facebookLookupTask = new FacebookUserLookupTask(activity, accountCallback, facebookAccount.getEmail(), accessToken);
                facebookLookupTask.execute();
            }
        }
        else
        {
            AppLog.logError("FueIntroCarouselModelView", "Unable to get a valid access token from AccessToken");
        }
    }

    /**
     * Executes the given graph request
     *
     * @param request
     */
    protected void executeRequest(GraphRequest request)
    {
        request.executeAsync();
    }

    /**
     * Parses a URI from the Facebook "Me" request result.
     * <p>
     * Extracts the URI of the user's profile picture from a Facebook /me request with the picture field set,
     * e.g. "picture.type(normal)". Returns null when the picture is the default silhouette.
     * </p>
     *     @param graphObject
     */
    protected Uri parsePictureUri (@NonNull JSONObject graphObject) throws JSONException
    {
        if (graphObject == null)
            throw new NullPointerException("graphObject");
        Uri pictureUri = null;

        // getJSONObject and getBoolean throw JSONException when picture, data or is_silhouette is
        // missing; meRequestCallback catches it.
        JSONObject pictureObject = graphObject.getJSONObject("picture");
        JSONObject data = pictureObject.getJSONObject("data");

        // if the picture isn't a silhouette (default picture), try to get the URI
        if (!data.getBoolean("is_silhouette"))
        {
            String pictureUrl = data.getString("url");
            // An empty url leaves the result null even when the picture is not a silhouette.
            if (!TextUtils.isEmpty(pictureUrl))
            {
                String msg = "Parsed user's picture url: " + pictureUrl;
                pictureUri = Uri.parse(pictureUrl);
            }
        }

        return pictureUri;
    }


}
