/*
 * Runs account-level work for the signed-in user on the background worker of an IntentService:
 * logout, push-token device registration, invite fetching, analytics user id, profile edits,
 * superlink login and feature-flag refresh. Static helpers build an Intent whose action is the
 * package name plus a fixed suffix and start the service, and onHandleIntent matches that suffix
 * to pick the private handler. IntentService processes intents one at a time, so these handlers
 * never run concurrently with each other. Logout can be made synchronous: logout(Context) passes a
 * LogoutResultReceiver and blocks until performLogout signals completion through it.
 */
package com.miritec.android.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.appstate.AppLifecycleEvents;
import com.miritec.android.common.BackgroundManager;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.communication.http.AvatarUploadRequest;
import com.miritec.android.communication.http.requests.ChangePasswordRequest;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.data.CircleStore;
import com.miritec.android.data.UserManager;
import com.miritec.android.location.LocationParams;
import com.miritec.android.managers.AccountManager2;
import com.miritec.android.managers.ActionRequestSender;
import com.miritec.android.managers.AppStateManager;
import com.miritec.android.managers.CacheManager;
import com.miritec.android.managers.InvitationManager;
import com.miritec.android.managers.SessionManager;
import com.miritec.android.location.UpdateDispatch;
import com.miritec.android.models.PendingInvite;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.models.gson.Features;
import com.miritec.android.models.gson.User;
import com.miritec.android.partner.PartnerHelper;
import com.miritec.android.partner.YahooJapanManager;
import com.miritec.android.places.PlacesProvider;
import com.miritec.android.push.GcmBroadcastReceiver;
import com.miritec.android.reminders.ReminderLocationService;
import com.miritec.android.utils.ApiException;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.BitmapDecoder;
import com.miritec.android.utils.DistanceFormatter;
import com.miritec.android.utils.HttpStatus;
import com.miritec.android.utils.Logger;
import com.miritec.android.utils.PhoneUtils;
import com.miritec.android.utils.Life360SilentException;
import com.miritec.iot.IotManager;
import com.miritec.metrics.MetricsService;
import com.miritec.utils360.AppSyncManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public class UserService extends IntentService {

    /**
     * Created in onCreate, so it exists before any intent is handled; sendErrorMessage is its only
     * user here.
     */
    private Handler handler;

    public UserService() {
        super("UserService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new ServiceHandler(this);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Matching by suffix with endsWith lets the package-name prefix added by the static
        // helpers vary; an action matching no suffix is silently ignored.
        final String action = intent.getAction();

        // Allows for other functions (not just logout) to get a callback when the full logout is complete
        final ResultReceiver receiver = intent.getParcelableExtra("EXTRA_RESULT_RECEIVER");

        if (action.endsWith(".CustomIntent.ACTION_LOGOUT")) {
            performLogout(receiver);
        } else if (action.endsWith(".CustomIntent.ACTION_REGISTER_DEVICE")) {
            registerGcmDevice(intent.getStringExtra("EXTRA_GCMID"));
        } else if (action.endsWith(".CustomIntent.ACTION_GET_INVITES")) {
            fetchInvites();
        } else if (action.endsWith(".CustomIntent.ACTION_METRICS_USER")) {
            trackEvent(intent.getStringExtra("EXTRA_METRICS_UID"));
        } else if (action.endsWith(".UserService.ACTION_UPDATE_PROFILE")) {
            saveProfileChanges(
                    intent.getStringExtra("EXTRA_FIRSTNAME"),
                    intent.getStringExtra("EXTRA_LASTNAME"),
                    intent.getStringExtra("EXTRA_EMAIL"),
                    intent.getIntExtra("EXTRA_COUNTRY_CODE", -1),
                    intent.getStringExtra("EXTRA_PHONE"),
                    (Uri)intent.getParcelableExtra("EXTRA_AVATAR_URI"));
        } else if (action.endsWith(".CustomIntent.ACTION_SUPERLINKS_INFO_DETECTED")) {
            handleSuperlinks(intent.getBundleExtra("EXTRA_LOGIN_INFO"));
        } else if (action.endsWith(".CustomIntent.ACTION_REQUEST_FEATURE_FLAGS")) {
            updateFeatureFlags();
        }
    }

    private void sendErrorMessage(ApiException ae) {
        // Only the localized text of the exception travels in the message, so the receiving
        // handler sees a String in msg.obj, not the ApiException.
        Message msg = handler.obtainMessage();
        msg.obj = ae.getLocalizedMessage();
        handler.sendMessage(msg);
    }

    private void trackEvent(final String userId) {
        Analytics.setUserId(userId);
    }

    /**
     * On an ApiException nothing is stored or broadcast, so InvitationManager keeps whatever
     * invites it held before.
     */
    private void fetchInvites() {
        try {
            ArrayList<PendingInvite> invites = PendingInvite.getInvitesFromApi(this);
            InvitationManager.getInstance(this).setInvites(invites);
            broadcastInvites(this, invites);
        } catch (ApiException e) {
            Logger.log("UserService", "Could not get invites");
        }
    }

    /**
     * Public and static so callers outside the service can broadcast an invite list too; the extra
     * key carries no package prefix, unlike the action.
     */
    public static void broadcastInvites(Context context, ArrayList<PendingInvite> invites) {
        final Intent intent = new Intent(context.getPackageName() + ".CustomIntent.ACTION_INVITATIONS_RECEIVED");
        intent.putExtra(".CustomIntent.EXTRA_INVITATIONS", invites);
        context.sendBroadcast(intent);
    }

    /**
     * Sends the changed profile fields and the avatar of the current member to the server.
     */
    private void saveProfileChanges(final String firstName, final String lastName,
            final String loginEmail, final int countryCode, final String phone,
            final Uri localFileUri) {
        // Change detection compares each argument with this cached member, and after a successful
        // request the same object is edited and pushed to UpdateService.
        FamilyMember currentMember = CircleStore.getInstance(this).getCurrentMember();

        Map<String,String> params = new HashMap<String,String>();
        // && binds tighter than ||, so a name is sent when either part is non-empty and differs;
        // the missing part is filled from the current member, e.g. first "Ann", last empty,
        // current "Bob Lee" gives "Ann Lee".
        if (!TextUtils.isEmpty(firstName) && !currentMember.getFirstName().equals(firstName)
                || !TextUtils.isEmpty(lastName) && !currentMember.getLastName().equals(lastName)) {
            params.put("name", (TextUtils.isEmpty(firstName) ? currentMember.getFirstName() : firstName)
                    + " " + (TextUtils.isEmpty(lastName) ? currentMember.getLastName() : lastName));
        }

        // A null email means "not supplied", but an empty string counts as a change and is sent.
        if (loginEmail != null && !loginEmail.equals(currentMember.getEmail())) {
            params.put("email", loginEmail);
        }

        if (phone != null && !phone.equals(currentMember.getE164PhoneNumberString())) {
            params.put("phone", phone);
            // The literal "delete" is the phone value that removes the number; in that case the
            // current email is added, unless a changed email was already put, which this
            // overwrites with the current one.
            if (phone.equals("delete") && !TextUtils.isEmpty(currentMember.getEmail())) {
                params.put("email", currentMember.getEmail()); // need to send email if deleting phone number
            }
        }

        // countryCode arrives as -1 when the extra was absent, so only positive codes are sent.
        if (countryCode > 0) {
            params.put("countryCode", ""+countryCode);
        }
        // The locale is added on every call, so params is never empty at the check below and the
        // request is always sent.
        params.put("settings[locale]", Locale.getDefault().toString());

        if (params.size() > 0) {
            ChangePasswordRequest request = new ChangePasswordRequest(this);
            try {
                request.send(params);
                // The cached member is changed only after send returns without an ApiException; on
                // failure it keeps its old values and the error text goes to the handler.
                if (!TextUtils.isEmpty(firstName))
                    currentMember.firstName = firstName;
                if (!TextUtils.isEmpty(lastName))
                    currentMember.lastName = lastName;
                if (loginEmail != null)
                    currentMember.loginEmail = loginEmail;
                if (!TextUtils.isEmpty(phone)) {
                    // A given country code is joined to the phone as text, e.g. 44 and "2071234567"
                    // give "442071234567".
                    com.google.i18n.phonenumbers.Phonenumber.PhoneNumber number = PhoneUtils.parse(getApplicationContext(), countryCode > 0 ? countryCode + phone : phone);
                    // A parsed and valid number replaces the stored one in formatted form,
                    // "delete" clears it, and any other unparseable or invalid input leaves
                    // phoneNumber unchanged even though the server was sent the raw value.
                    if (number != null && com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().isValidNumber(number)) {
                        currentMember.phoneNumber = PhoneUtils.format(number);
                    } else if (phone.equals("delete")) {
                        currentMember.phoneNumber = "";
                    }
                }

                UpdateService.updateMember(this, currentMember);
            } catch (ApiException e) {
                sendErrorMessage(e);
            }
        }

        // The avatar upload runs regardless of whether the profile request succeeded, and its
        // failure is reported separately through the same handler.
        if (localFileUri != null) {
            AvatarUploadRequest avatarRequest = new AvatarUploadRequest("https://api.service.example/v3/users/avatar", localFileUri, currentMember.getId(), null);
            try {
                avatarRequest.upload(this);
            } catch (ApiException e) {
                sendErrorMessage(e);
            }
        }
    }

    private void registerGcmDevice(final String gcmId) {
        // Nothing at all happens for a signed-out user, including no change to the stored token.
        if (User.isAuthenticated(this)) {
            if (gcmId != null) {
                SettingsProvider.setStrings(this, new String[]{"gcm", gcmId});
            } else {
                // A null token removes both the stored token and the last-registration time, so no
                // stale timestamp remains for a token that no longer exists.
                SettingsProvider.deleteByName(this, "gcm");
                SettingsProvider.deleteByName(this, "lastRegisterTime");
            }
            // The device parameters are read after the token settings are written, so whatever
            // LocationParams reads from settings reflects this call.
            Map<String, String> params = LocationParams.getDeviceParams(this);
            try {
                //Simple API call to register the new gcm token with the server
                if (HttpStatus.isSuccess(HttpRequests.post(this, "https://api.service.example/v3/users/devices", params).statusCode)) {
                    //save the last time the user successfully registered with the server
                    SettingsProvider.setLong(this, "lastRegisterTime", System.currentTimeMillis());
                }
            } catch (IOException e) {
                // Network and JSON failures are only logged; lastRegisterTime is then left as
                // before, since it is written only on a success status.
                Logger.logException("UserService", "Failed to register device", e);
            } catch (JSONException e) {
                Logger.logException("UserService", "Failed to register device", e);
            }
        }
    }

    /**
     * Logout user
     */
    private void performLogout(ResultReceiver receiver) {
        // A fresh Throwable is logged so the call stack that led to logout is recorded.
        Logger.logException("UserService", "logout", new Throwable());
        try {
            // Failure to delete the token is logged and logout continues, so local state is
            // cleared even when the server call fails.
            User.deleteAuthToken(this);
        } catch (ApiException e) {
            Logger.log("UserService", "Could not delete auth token on logout");
        }
        AppLifecycleEvents.dispatch(this, AppLifecycleEvents.UNAUTHENTICATED);
        CircleStore.getInstance(this).clear();
        UserManager.getInstance(this).clear();
        InvitationManager.getInstance(this).clear();
        SmsRetryService.startUserLoggedOut(this);
        SessionManager.getInstance(this).clear();
        CacheManager.getInstance(this).clear();
        BackgroundManager.getInstance(this).clear();
        YahooJapanManager.clearPartnerData(this);
        PartnerHelper.getInstance(this).clear();
        MessagingService.logout(this);
        Features.getInstance(this).clear();
        ReminderLocationService.notifyUserLogout(this);
        PlacesProvider.clearAllPlaces(getContentResolver());

        SettingsProvider.deleteAll(this);
        final SharedPreferences prefs =
                getSharedPreferences("life360Prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();
        // This clear is only staged in the editor; nothing is written until apply below.
        edit.clear();
        MetricsService.sendLogoutMetrics(this);

        IotManager.clearData(this);

        //keep the dev options setting for the API selection across logout
        final String devApiPrefKey =
                getString(R.string.pref_key_debug_api_url);
        final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The debug API value is read from the default preferences and written into the
        // just-cleared named preferences in the same apply; if no value exists, null is put, which
        // SharedPreferences treats as removing the key.
        edit.clear().putString(devApiPrefKey, defaultPrefs.getString(devApiPrefKey, null)).apply();
        AppStateManager.reset(this);

        sendBroadcast(new Intent(getPackageName() + ".location.STOP_BACKGROUND"));
        UpdateDispatch.stopUpdates(this);
        ActionRequestSender.cancelAll(this);
        BitmapDecoder.clearDirectory(this.getCacheDir());
        InvitationManager.reset(this);
        // A new push registration is started right after clearing, so the device gets a token
        // again without a signed-in user.
        GcmBroadcastReceiver.startRegistration(this);
        Analytics.setUserId(null);
        DistanceFormatter.reset();

        AppSyncManager.getInstance(this).reset();
        sendBroadcast(new Intent(getPackageName() + ".sap.LOGOUT_SUCCEEDED"));

        //let the next thing in the line know the logout is complete
        if (receiver != null) {
            // Sent last, after every clear, reset and broadcast above, so a waiting caller resumes
            // only when all of logout has run; the code and bundle carry no data.
            receiver.send(0, new Bundle());
        }
    }

    /**
     * Runs only for a signed-out user whose bundle has both utm keys; otherwise nothing is
     * broadcast.
     */
    private void handleSuperlinks(final Bundle mapApp) {
        // Check if there is a superlink
        if (mapApp.containsKey("utm_content") && mapApp.containsKey("utm_campaign")
                && !AccountManager2.getInstance(getApplicationContext()).isAuthenticated()
                ) {
            final String superlink_code = mapApp.getString("utm_content");
            final String action_code = mapApp.getString("utm_campaign");
            Intent i = new Intent();
            final Context mCtx = getApplicationContext();
            try {
                UserManager.getInstance(mCtx).superlinkLogin(action_code, superlink_code);
                //Make sure that the superlink login was successful
                if (AccountManager2.getInstance(mCtx).isAuthenticated()) {
                    Analytics.trackEvent("superlink-login-successful");
                    i.setAction(".UserService.ACTION_SUPERLINKS_LOGIN_SUCCESSFUL");
                } else {
                    i.setAction(".UserService.ACTION_SUPERLINKS_LOGIN_FAILED");
                }
            } catch (ApiException e) {
                // An API failure is reported through Life360SilentException and becomes the same
                // failed broadcast as an unauthenticated result.
                Life360SilentException.report(e);
                i.setAction(".UserService.ACTION_SUPERLINKS_LOGIN_FAILED");
            }
            mCtx.sendBroadcast(i);
        }
    }

    private void updateFeatureFlags() {
        // Flags are refreshed only while signed in.
        if (User.isAuthenticated(this)) {
            Features.getInstance(this).update(true);
        }
    }

    /**
     * Blocks the calling thread until performLogout sends its result, so the caller sees a
     * finished logout; it must not be called from the thread that would run the logout itself.
     */
    public static void logout(Context context) {
        LogoutResultReceiver receiver = new LogoutResultReceiver();
        Intent intent = new Intent(context, UserService.class);
        intent.setAction(context.getPackageName() + ".CustomIntent.ACTION_LOGOUT");
        intent.putExtra("EXTRA_RESULT_RECEIVER", receiver);
        context.startService(intent);
        // If the thread is interrupted, the wait ends early and this returns while logout may
        // still be in progress.
        receiver.awaitLogout();
    }

    /**
     * Built with a null Handler, so onReceiveResult runs directly on the thread that calls send,
     * here the service worker at the end of performLogout.
     */
    static class LogoutResultReceiver extends ResultReceiver {
        /**
         * Acts as both the completion flag and the monitor for wait and notifyAll, so the set and
         * the check happen under the same lock.
         */
        final AtomicBoolean loggedOut = new AtomicBoolean(false);
        public LogoutResultReceiver() {
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            synchronized (loggedOut) {
                loggedOut.set(true);
                loggedOut.notifyAll();
            }
        }

        public void awaitLogout() {
            synchronized (loggedOut) {
                // The flag check covers the case where the result arrives before awaitLogout is
                // called; without it the wait would never be woken.
                if (loggedOut.get() == false) {
                    try {
                        loggedOut.wait();
                    } catch (InterruptedException e) {
                        // stop waiting when interrupted
                    }
                }
            }
        }
    };

    public static void sendSuperlinksInfo(final Context context, final Bundle data) {
        final Intent intent = new Intent(context, UserService.class);
        intent.setAction(context.getPackageName() + ".CustomIntent.ACTION_SUPERLINKS_INFO_DETECTED");
        intent.putExtra("EXTRA_LOGIN_INFO", data);
        context.startService(intent);
    }


    /**
     * Posts the device params again with the push token stored for this device.
     */
    public static void updateDevice(final Context context) {
        // When no token is stored, null is passed, which makes registerGcmDevice delete the token
        // and last-registration time before posting.
        registerDevice(context, SettingsProvider.getString(context, "gcm", null));
    }

    public static void registerDevice(final Context context, final String gcmId) {
        final Intent intent = new Intent(context, UserService.class);
        intent.setAction(context.getPackageName() + ".CustomIntent.ACTION_REGISTER_DEVICE");
        intent.putExtra("EXTRA_GCMID", gcmId);
        context.startService(intent);
    }

    public static void sendMetricsUser(final Context context, final String userId) {
        final Intent i = new Intent(context, UserService.class);
        i.setAction(context.getPackageName() + ".CustomIntent.ACTION_METRICS_USER");
        i.putExtra("EXTRA_METRICS_UID", userId);
        context.startService(i);
    }

    public static void requestInvites(Context context) {
        final Intent i = new Intent(context, UserService.class);
        i.setAction(context.getPackageName() + ".CustomIntent.ACTION_GET_INVITES");
        context.startService(i);
    }

    /**
     * Null strings and non-positive country codes are left out of the intent, so the handler reads
     * them back as null and -1; empty strings are still put and are treated as "keep current" only
     * for the name fields.
     */
    public static void updateProfile(final Context context, final String firstName, final String lastName, final String email, final int countryCode, final String phone, final Uri avatarUri) {
        final Intent i = new Intent(context, UserService.class);
        i.setAction(context.getPackageName() + ".UserService.ACTION_UPDATE_PROFILE");
        if (firstName != null)
            i.putExtra("EXTRA_FIRSTNAME", firstName);
        if (lastName != null)
            i.putExtra("EXTRA_LASTNAME", lastName);
        if (email != null)
            i.putExtra("EXTRA_EMAIL", email);
        if (countryCode > 0)
            i.putExtra("EXTRA_COUNTRY_CODE", countryCode);
        if (phone != null)
            i.putExtra("EXTRA_PHONE", phone);
        if (avatarUri != null) {
            i.putExtra("EXTRA_AVATAR_URI", avatarUri);
        }
        context.startService(i);
    }

    public static void requestFeatureFlags(Context context) {
        final Intent i = new Intent(context, UserService.class);
        i.setAction(context.getPackageName() + ".CustomIntent.ACTION_REQUEST_FEATURE_FLAGS");
        context.startService(i);
    }
}
