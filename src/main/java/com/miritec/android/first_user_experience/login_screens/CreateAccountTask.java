/*
 * Creates a new account from a name, contact details and a password in the background, then
 * prepares the new session. createAccount builds the sign-up form map, signs out any current
 * session and calls UserManager.signUp. For a real account it then uploads a chosen photo, stores
 * pending invites and asks UpdateService to load the active circle. doInBackground returns that
 * User, or null, as the task result; failures are recorded with setError instead of being thrown.
 * The second constructor sets every final field, and the first delegates to it and then sets
 * pendingInvites, which otherwise stays null.
 */
package com.miritec.android.first_user_experience.login_screens;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleInviteHelper;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.PendingInvite;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CreateAccountTask extends ProgressDialogTask
{
    /**
     * Optional; only its photoUri is read, and a null result or a null photoUri skips the avatar
     * step entirely.
     */
    private final FueIntroActivity.LoadingResult loadingResult;

    private final String password;

    private final String firstName;

    private final String lastName;

    private final String email;

    private final String phone;

    private final String countryCode;

    /**
     * Not final because only the longer constructor sets it; while it is null, no invites are
     * handed to CircleInviteHelper.
     */
    private ArrayList<PendingInvite> pendingInvites;

    /**
     * Also hands the invites found on existing accounts to CircleInviteHelper once the account
     * exists, so the caller can accept them next.
     */
    public CreateAccountTask(FragmentActivity activity,
                             TaskListener<User> listener,
                             FueIntroActivity.LoadingResult loadingResult,
                             String firstName,
                             String lastName,
                             String email,
                             String phone,
                             String countryCode,
                             String password,
                             ArrayList<PendingInvite> pendingInvites)
    {
        this(activity, listener, loadingResult, firstName, lastName, email, phone, countryCode, password);
        this.pendingInvites = pendingInvites;
    }

    public CreateAccountTask(FragmentActivity activity,
                             TaskListener<User> listener,
                             FueIntroActivity.LoadingResult loadingResult,
                             String firstName,
                             String lastName,
                             String email,
                             String phone,
                             String countryCode,
                             String password)
    {
        super(activity, false, listener);
        this.loadingResult = loadingResult;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.countryCode = countryCode;
        this.password = password;
    }

    /**
     * Returns the created User, or null once an error has been recorded; the varargs are never
     * read.
     */
    protected User createAccount(Void... params)
    {
        // Optional fields are left out of the map rather than sent empty, and the settings entries
        // use bracketed keys such as settings[locale].
        final Map<String, String> data = new HashMap<>();
        data.put("firstName", firstName);

        if (!TextUtils.isEmpty(lastName))
        {
            data.put("lastName", lastName);
        }

        // The device's default locale as a string, e.g. "en_US" for US English.
        data.put("settings[locale]", Locale.getDefault().toString());

        if (!TextUtils.isEmpty(email))
        {
            data.put("email", email);
        }

        // countryCode is sent only together with a phone, so a sign-up without a phone omits both
        // keys even if countryCode is set.
        if (!TextUtils.isEmpty(phone))
        {
            data.put("phone", phone);
            data.put("countryCode", countryCode);
        }

        // This check runs before any network call, so an empty or null password ends the task with
        // a localized error and no sign-up request is made.
        if (TextUtils.isEmpty(password))
        {
            setError(new IllegalArgumentException(getActivity2().getString(R.string.empty_user_or_password)));
            return null;
        }

        // The device's time zone ID, e.g. "Europe/Paris".
        data.put("settings[timeZone]", Calendar.getInstance().getTimeZone().getID());
        data.put("settings[dateFormat]", TimeFormatter.getDateFormatPattern(getActivity2()));
        data.put("isMiniApp","1");
        data.put("appId", getActivity2().getPackageName());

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
            user = UserManager.getInstance(getActivity2()).signUp(password, data);
        }
        catch (final ApiException e)
        {
            setError(e);
        }

        // Reached with null either after an ApiException, whose error is already set, or when
        // signUp returned null; the photo, invite and tracking steps below run only for a real
        // account.
        if(user == null)
        {
            return null;
        }

        // process avatar if needed
        if ((loadingResult != null) && (loadingResult.photoUri != null))
        {
            // The URI is stored as pending whether or not the upload succeeds, and Picasso
            // prefetches the same URI. The upload needs user.getId(), so this step has to come
            // after sign-up.
            Uri uri = loadingResult.photoUri;

            // save the uri of the picture
            UserManager.getInstance(getActivity2()).setPendingUri(uri);

            // start caching bitmap in Picasso now
            Picasso.get().load(uri).fetch();

            // upload photo
            String avatarUrl = PictureUploadTask.uploadPicture(getActivity2(), uri, user.getId());

            // if we were able to upload the photo
            if (!TextUtils.isEmpty(avatarUrl))
            {
                // Counted only when the upload returned a non-empty URL; a failed upload is just
                // logged and does not fail account creation.
                Metrics.logEvent("create-add-picture-auto");
            }
            else
            {
                AppLog.logError("CreateAccountTask", "Failed to upload avatar");
            }
        }

        // The invites are stored only once an account exists, so a failed sign-up never stores
        // them.
        if (pendingInvites != null)
        {
            CircleInviteHelper.getInstance(getActivity2()).setPendingInvites(pendingInvites);
        }

        // start loading data for the new account
        UpdateService.requestActiveCircle(getActivity2(), null);

        // track account created
        com.appsflyer.AppsFlyerLib.getInstance().trackEvent(getActivity2().getApplicationContext(), "account-created", null);

        // The registration event goes to the Facebook logger only in the main app variant, while
        // the AppsFlyer event above is sent in every variant.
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
        // Ignores params; the User returned by createAccount, or null on failure, becomes the task
        // result.
        return createAccount();
    }
}
