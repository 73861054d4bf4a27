/*
 * Creates an account from Facebook-backed profile data in the background. The constructor rejects
 * a profile without a Facebook token. createAccount builds the sign-up form including that token,
 * signs out any current session and calls UserManager.signUpWithSocial. It then uploads the
 * profile picture if there is one and asks UpdateService to ensure the circle is loaded.
 * doInBackground returns the User, or null after the failure has been logged and recorded with
 * setError.
 */
package com.miritec.android.first_user_experience.login_screens;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.core.services.UserService;
import com.miritec.android.first_user_experience.account.PictureUploadTask;
import com.miritec.android.shared.ui.ProgressDialogTask;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.AppLog;
import com.miritec.android.shared.utils.AppVariantUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.TimeFormatter;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CreateAccountWithFacebookTask extends ProgressDialogTask
{
    /**
     * Supplies every form field, the token and the picture URI; it must carry a non-empty Facebook
     * token.
     */
    private final UserProfileData profile;

    public CreateAccountWithFacebookTask(FragmentActivity activity,
                             TaskListener<User> listener,
                             UserProfileData profile)
    {
        super(activity, false, listener);
        this.profile = profile;

        // Fails at construction rather than in the background, so a token-less profile never
        // starts a task; an empty token string is rejected the same way as null.
        if (TextUtils.isEmpty(this.profile.getFacebookToken()))
        {
            throw new IllegalArgumentException("accessToken == null");
        }
    }

    protected User createAccount(Void... params)
    {
        final Map<String, String> data = new HashMap<>();
        // Uses the same form layout as password sign-up, with a facebookToken entry and no
        // password.
        data.put("firstName", profile.getFirstName());

        if (!TextUtils.isEmpty(profile.getLastName()))
        {
            data.put("lastName", profile.getLastName());
        }

        data.put("settings[locale]", Locale.getDefault().toString());

        if (!TextUtils.isEmpty(profile.getEmail()))
        {
            data.put("email", profile.getEmail());
        }

        if (!TextUtils.isEmpty(profile.getPhoneNumber()))
        {
            data.put("phone", profile.getPhoneNumber());
            // The country code is converted to text, e.g. 44 becomes "44", and is sent only when a
            // phone number is present.
            data.put("countryCode", String.valueOf(profile.getCountryCode()));
        }

        data.put("settings[timeZone]", Calendar.getInstance().getTimeZone().getID());
        data.put("settings[dateFormat]", TimeFormatter.getDateFormatPattern(getActivity2()));
        data.put("isMiniApp","1");
        data.put("appId", getActivity2().getPackageName());
        // Always non-empty here, because the constructor checked it.
        data.put("facebookToken", profile.getFacebookToken());

        // create account on backend
        User user = null;

        if (User.isAuthenticated(getActivity2()))
        {
            // log out just in case
            UserService.enqueueLogout(getActivity2());
        }
        try
        {
            // create account
            user = UserManager.getInstance(getActivity2()).signUpWithSocial(data);
        }
        catch (final ApiException e)
        {
            AppLog.logError("CreateAccountWithFacebookTask", "Create account with facebook failed! ApiException: " + e.toString());
            setError(e);
        }

        // Covers both a thrown ApiException and a null return from signUpWithSocial; each case
        // gets its own log line so the two causes can be told apart.
        if(user == null)
        {
            AppLog.logError("CreateAccountWithFacebookTask", "Create account with facebook failed! No user returned");

            return null;
        }

        // Only a non-null picture URI leads to storing, prefetching and uploading; a null URI
        // skips straight to loading the circle.
        Uri uri = profile.getPictureUri();

        // process avatar if needed
        if (uri != null)
        {
            // save the uri of the picture
            UserManager.getInstance(getActivity2()).setPendingUri(uri);

            // start caching bitmap in Picasso now
            Picasso.get().load(uri).fetch();

            // upload photo
            String avatarUrl = PictureUploadTask.uploadPicture(getActivity2(), uri, user.getId());

            // if we were able to upload the photo
            if (!TextUtils.isEmpty(avatarUrl))
            {
                String msg = "Avatar uploaded, url: " + avatarUrl;
                // Counted only for a non-empty upload URL; an upload failure is logged, but the
                // account is still returned.
                Metrics.logEvent("create-add-picture-auto");
            }
            else
            {
                AppLog.logError("CreateAccountWithFacebookTask", "Failed to upload avatar");
            }
        }

        // start loading data for the new account
        UpdateService.ensureCircleLoaded(getActivity2());

        // track account created
        com.appsflyer.AppsFlyerLib.getInstance().trackEvent(getActivity2().getApplicationContext(), "account-created", null);

        if (AppVariantUtils.isMainApp())
        {
            // Track completed registration
            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity2());
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
        }

        return user;

    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // The User, or null on failure, becomes the task result.
        return createAccount();
    }
}
