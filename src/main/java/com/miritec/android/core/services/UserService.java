/*
 * Runs user-account work on a background queue, with static helpers that build intents carrying an
 * action suffix and extras and enqueue them as job 9. `onHandleWork` dispatches each intent by
 * that suffix to one private handler. The handlers cover device registration, the metrics user id,
 * profile and avatar updates, link-token login, feature flags, locale settings and logout.
 * Handlers run off the main thread, so profile errors reach the screen through `messageHandler`,
 * which `onCreate` builds on the main looper. `enqueueLogoutAndWait` blocks its caller until
 * `logout` signals completion through a `LogoutResultReceiver`.
 */
package com.miritec.android.core.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.JobIntentService;

import com.belroria.android.friendlocator.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.circle.FamilyMemberEditor;
import com.miritec.android.core.models.gson.AvatarUploadResponse;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.core.FcmTokenRegistrar;
import com.miritec.android.core.UserManager;
import com.miritec.android.core360.Event;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.android.first_user_experience.fue_2_0.FueStateManager;
import com.miritec.android.invite.circle_codes.CircleCodeManager;
import com.miritec.android.location.UpdateReceiver;
import com.miritec.android.messaging.CheckInSender;
import com.miritec.android.messaging.MessagingService;
import com.miritec.android.places.PlacesProvider;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.ActionIntentFactory;
import com.miritec.android.shared.LanguageChangeI18nManager;
import com.miritec.android.shared.NotificationHelper;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.BitmapFiles;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.ImageLoader;
import com.miritec.android.shared.utils.I18nPhoneUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.utils360.UsageTracker;
import com.miritec.utils360.units.UnitConverter;
import com.miritec.utils360.error_handling.Life360SilentException;

import io.branch.referral.Branch;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Background service for working with user.
 */
public class UserService extends JobIntentService
{
	/**
	 * Bound to the main looper in `onCreate`, before any work is handled, so `showErrorToast` can
	 * be called from the worker thread and still show its toast on the UI thread.
	 */
	private Handler messageHandler;

	public static void enqueueRegisterDevice(Context context, String registerSource)
	{
		FileLoggerApi.logMessage(context, "UserService", "enqueue register device job");
		Intent intent = ActionIntentFactory.createIntent(context, ".CustomIntent.ACTION_REGISTER_DEVICE");
		// The source string is handed unchanged to `FcmTokenRegistrar.registerFcmToken` by
		// `registerDevice`.
		intent.putExtra("EXTRA_REGISTER_SOURCE", registerSource);
		// Every helper uses the same job id 9, as `JobIntentService` expects one id for all work
		// enqueued to the same service class.
		enqueueWork(context, UserService.class, 9, intent);
	}

	/**
	 * Stores the GCM registration id (null clears it) and registers the device again with a new
	 * id.
	 */
	public static void updateGcmId(Context context, String gcmId)
	{
		SettingsProvider.setStrings(context, new String[]{"gcm_id", gcmId == null ? "" : gcmId});
		// An empty id is stored as empty and, like null, does not trigger a new registration.
		if (!TextUtils.isEmpty(gcmId))
		{
			enqueueRegisterDevice(context, "gcm_update");
		}
	}

	/**
	 * Unlike the enqueue helpers, this only builds an intent and does not enqueue it. Its action
	 * is the package name plus the register-device suffix, which the `endsWith` check in
	 * `onHandleWork` matches.
	 */
	public static Intent createRegisterDeviceIntent(Context context)
	{
		Intent i = new Intent(context, UserService.class);
		i.setAction(context.getPackageName() + ".CustomIntent.ACTION_REGISTER_DEVICE");
		return i;
	}

	public static void enqueueMetricsUser(Context context, String uid)
	{
		FileLoggerApi.logMessage(context, "UserService", "enqueue metrics user job");
		Intent intent = ActionIntentFactory.createIntent(context, ".CustomIntent.ACTION_METRICS_USER");
		intent.putExtra("EXTRA_METRICS_UID", uid);
		enqueueWork(context, UserService.class, 9, intent);
	}

	public static void enqueueUpdateLocale(Context context)
	{
		FileLoggerApi.logMessage(context, "UserService", "enqueue update locale job");
		Intent intent = ActionIntentFactory.createIntent(context, ".CustomIntent.ACTION_UPDATE_LOCALE");
		enqueueWork(context, UserService.class, 9, intent);
	}

	public static void enqueueSilentLogin(Context context, Bundle bundle)
	{
		FileLoggerApi.logMessage(context, "UserService", "enqueue silent login job");
		Intent intent = ActionIntentFactory.createIntent(context, ".CustomIntent.ACTION_SUPERLINKS_INFO_DETECTED");
		intent.putExtra("EXTRA_LOGIN_INFO", bundle);
		enqueueWork(context, UserService.class, 9, intent);
	}

	public static void enqueueUpdateProfile(Context context, String firstName, String lastName, String loginEmail, int countryCode, String phone, Uri fileName) {
		FileLoggerApi.logMessage(context, "UserService", "enqueue update locale job");
        Intent intent = ActionIntentFactory.createIntent(context, ".UserService.ACTION_UPDATE_PROFILE");
		// Null strings and a country code of 0 or less are left out of the intent. `onHandleWork`
		// then reads null for absent strings and -1 for the absent country code, and
		// `updateProfile` skips all of these.
		if (firstName != null)
        intent.putExtra("EXTRA_FIRSTNAME", firstName);
		if (lastName != null)
        intent.putExtra("EXTRA_LASTNAME", lastName);
		if (loginEmail != null)
		intent.putExtra("EXTRA_EMAIL", loginEmail);
		if (countryCode > 0)
		intent.putExtra("EXTRA_COUNTRY_CODE", countryCode);
		if (phone != null)
		intent.putExtra("EXTRA_PHONE", phone);
		if (fileName != null)
        intent.putExtra("EXTRA_AVATAR_URI", fileName);

        enqueueWork(context, UserService.class, 9, intent);
	}

	public static void enqueueLogout(Context context) {
		FileLoggerApi.logMessage(context, "UserService", "enqueue logout job");
		Intent intent = ActionIntentFactory.createIntent(context, ".SharedIntents.ACTION_LOGOUT");
		enqueueWork(context, UserService.class, 9, intent);
	}

	public static void enqueueLogoutAndWait(Context context) {
		FileLoggerApi.logMessage(context, "UserService", "enqueue logout and wait job");
		// The receiver travels inside the intent, and `logout` calls `send` on it as its final
		// step. `waitForLogout` therefore returns only after the whole logout has run, or earlier
		// if the waiting thread is interrupted.
		LogoutResultReceiver resultReceiver = new LogoutResultReceiver();
		Intent intent = ActionIntentFactory.createIntent(context, ".SharedIntents.ACTION_LOGOUT");
		intent.putExtra("EXTRA_RESULT_RECEIVER", resultReceiver);
		enqueueWork(context, UserService.class, 9, intent);
		resultReceiver.waitForLogout();
	}

	public static void enqueueRequestFeatureFlags(Context context) {
		FileLoggerApi.logMessage(context, "UserService", "enqueue request feature flags job");
		Intent intent = ActionIntentFactory.createIntent(context, ".CustomIntent.ACTION_REQUEST_FEATURE_FLAGS");
		enqueueWork(context, UserService.class, 9, intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A toast message is displayed on the main thread when an edit profile request fails.
		messageHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message message) {
				// `message.obj` is the localized `ApiException` text placed there by
				// `showErrorToast`, shown after a colon and line break.
				Toast toast = Toast.makeText(UserService.this, getString(R.string.edit_profile_error_toast) + ":\n" + message.obj, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		};
	}

	@Override
	protected void onHandleWork(Intent intent) {
		final String action = intent.getAction();
		// Intents without an action are dropped before logging or dispatch.
		if (TextUtils.isEmpty(action)) {
			return;
		}
		FileLoggerApi.logMessage(this, "UserService", "onHandleWork:" + action);

		// Only the logout branch uses the receiver; it is null for work enqueued by
		// `enqueueLogout`.
		ResultReceiver resultReceiver = intent.getParcelableExtra("EXTRA_RESULT_RECEIVER");

		// Matching on the suffix lets any prefix before it work, such as the package name used by
		// `createRegisterDeviceIntent`. An action matching no branch is logged and otherwise
		// ignored.
		if (action.endsWith(".SharedIntents.ACTION_LOGOUT")) {
			logout(resultReceiver);
		} else if (action.endsWith(".CustomIntent.ACTION_REGISTER_DEVICE")) {
			registerDevice(intent.getStringExtra("EXTRA_REGISTER_SOURCE"));
		} else if (action.endsWith(".CustomIntent.ACTION_METRICS_USER")) {
			trackMetrics(intent.getStringExtra("EXTRA_METRICS_UID"));
		} else if (action.endsWith(".UserService.ACTION_UPDATE_PROFILE")) {
			// The -1 default for a missing country code keeps the `countryCode > 0` checks in
			// `updateProfile` false.
			updateProfile(intent.getStringExtra("EXTRA_FIRSTNAME"), intent.getStringExtra("EXTRA_LASTNAME"), intent.getStringExtra("EXTRA_EMAIL"), intent.getIntExtra("EXTRA_COUNTRY_CODE", -1), intent.getStringExtra("EXTRA_PHONE"), (Uri) intent.getParcelableExtra("EXTRA_AVATAR_URI"));
        } else if (action.endsWith(".CustomIntent.ACTION_SUPERLINKS_INFO_DETECTED")) {
			handleSuperlinksLogin(intent.getBundleExtra("EXTRA_LOGIN_INFO"));
		} else if (action.endsWith(".CustomIntent.ACTION_REQUEST_FEATURE_FLAGS")) {
			requestFeatureFlags();
		} else if (action.endsWith(".CustomIntent.ACTION_UPDATE_LOCALE")) {
			updateUserSettings();
		}
    }

	/**
	 * Sends the device's time-zone id, date-format pattern and default locale (for example
	 * "en_US") asynchronously. Retrofit calls `onResponse` for any HTTP reply, including error
	 * codes, so feature flags are refreshed whenever the server answers. Network failures are
	 * dropped silently.
	 */
	public void updateUserSettings() {
		Map<String, String> baseParams = new HashMap<>();
		baseParams.put("settings[timeZone]", Calendar.getInstance().getTimeZone().getID());
		baseParams.put("settings[dateFormat]", TimeFormatter.getDateFormatPattern(this));
		baseParams.put("settings[locale]", Locale.getDefault().toString());
		Life360Platform.getInterface(this).updateUser(baseParams).enqueue(new Callback<Void>() {
			@Override
			public void onResponse(Call<Void> call, Response<Void> response) {
				Features.update(UserService.this, true);
			}

			@Override
			public void onFailure(Call<Void> call, Throwable t) {
			}
		});

	}

	/**
	 * Called from the worker thread; the toast itself is built in `messageHandler` on the main
	 * thread.
	 */
	private void showErrorToast(ApiException e) {
		android.os.Message m = messageHandler.obtainMessage();
		m.obj = e.getLocalizedMessage();
		messageHandler.sendMessage(m);
	}

	private void trackMetrics(String uid) {
		Metrics.setUserId(uid);
	}

    /**
     * Collects only the fields that differ from the cached own member and sends them in one
     * blocking `updateMember` call. On success it copies the new values into that cached object
     * and pushes it with `UpdateService`. The avatar is uploaded afterwards as a separate request,
     * even if the profile call failed. `me` must not be null, as its getters are called straight
     * away.
     */
    private void updateProfile(String firstName, String lastName, String loginEmail, int countryCode, String phone, Uri fileName)
    {

		FamilyMember me = CirclesManager.getInstance(this).getMeFamilyMember();

		Map<String, String> baseParams = new HashMap<>();

    	// `&&` binds tighter than `||`, so a changed first name or a changed last name is enough.
    	// The missing half is filled from the cached member: first "Ann" with an empty last name
    	// and a cached last name "Lee" sends "Ann Lee".
    	if(!TextUtils.isEmpty(firstName) && !me.getFirstName().equals(firstName) || !TextUtils.isEmpty(lastName) && !me.getLastName().equals(lastName)){
    		baseParams.put("name", (TextUtils.isEmpty(firstName) ? me.getFirstName() : firstName) + " " + (TextUtils.isEmpty(lastName) ? me.getLastName() : lastName));
		}

    	if (loginEmail != null && !loginEmail.equals(me.getEmail())) {
				baseParams.put("email", loginEmail);
		}

		if (phone != null && !phone.equals(me.getE164PhoneNumberString())) {
			baseParams.put("phone", phone);

			// The phone value "delete" is sent as is, and the cached email, if any, is sent with
			// it.
			if (phone.equals("delete") && !TextUtils.isEmpty(me.getEmail())) {
				baseParams.put("email", me.getEmail());
			}

        }

		if(countryCode > 0){
			baseParams.put("countryCode", countryCode + "");
		}

		// The locale is always added, so the size check below always passes and the member update
		// is sent even when nothing else changed.
		baseParams.put("settings[locale]", Locale.getDefault().toString());

    	if (baseParams.size() > 0) {
			FamilyMemberEditor memberEditor = new FamilyMemberEditor(this);
			try
			{
				// Throws `ApiException` on failure; the local fields below are then left untouched
				// and the error text is shown as a toast.
				memberEditor.updateMember(baseParams);
				if (!TextUtils.isEmpty(firstName)) me.firstName = firstName;
				if (!TextUtils.isEmpty(lastName)) me.lastName = lastName;
				// A non-null email is copied even when empty, unlike the names, which need
				// non-empty text.
				if (loginEmail != null) me.loginEmail = loginEmail;

                if (!TextUtils.isEmpty(phone)) {
					// The country code, when given, is prefixed as digits. For example, 44 and "7911123456"
					// give "447911123456". A number that does not parse or validate leaves
					// me.phoneNumber unchanged, except for "delete", which clears it.
					Phonenumber.PhoneNumber phoneNumber = I18nPhoneUtils.parseValidNumber(getApplicationContext(),(countryCode > 0 ? countryCode + phone : phone));

					if (phoneNumber == null || !PhoneNumberUtil.getInstance().isValidNumber(phoneNumber)){
						if(phone.equals("delete")){
							me.phoneNumber = "";
						}
					} else {
						me.phoneNumber = I18nPhoneUtils.toE164(phoneNumber);
					}

                }
				UpdateService.startMemberUpdate(this,me);
			}
			catch (ApiException e)
			{
				showErrorToast(e);
			}
        }

        if (fileName != null) {
			// The avatar is read from the URI's path; if no part can be built, the error is logged
			// and the upload is skipped.
			MultipartBody.Part multipartBody = Life360Platform.getMultiPartFromFile(fileName.getPath());

			if (multipartBody == null) {
				L360Log.logError("UserService", "Unable to create MultipartBody from uri: " + fileName.getPath());
				return;
			}

			Response<AvatarUploadResponse> response;
			try
			{
				// A blocking call, which is allowed here because `onHandleWork` runs on a worker
				// thread. An `IOException` means no HTTP reply arrived.
				response = Life360Platform.getInterface(this).uploadUserAvatar(multipartBody, null).execute();
			}
			catch (IOException e)
			{
				L360Log.logError("UserService", "Failed to upload avatar file: " + e.getMessage());
				return;
			}

			if (!response.isSuccessful()) {
				try
				{
					// A failure to read the error body is ignored, and the method returns in
					// either case.
					L360Log.logError("UserService", "Failed to upload avatar file. Error: " + response.errorBody().string());
				}
				catch (IOException e)
				{}
				return;
			}

			AvatarUploadResponse result = response.body();
			String imageUrlVal = result.avatar;

			// Hands the local file and the server's avatar URL to `ImageLoader`. The URL is then
			// stored on the member and pushed with a second member update.
			ImageLoader.loadImage(this, fileName, imageUrlVal);
			me.avatar = imageUrlVal;
			UpdateService.startMemberUpdate(this,me);
        }
    }

    private void registerDevice(String registerSource)
    {
		FcmTokenRegistrar.registerFcmToken(this, registerSource);
    }

	/**
	 * Tears down all signed-in state in a fixed order. A failed token delete is only logged and
	 * does not stop the rest. The result receiver is signalled last, so a waiting caller resumes
	 * only after caches, preferences, alarms, notifications and the cache directory are cleared.
	 */
	private void logout(ResultReceiver resultReceiver) {
		// The new `Throwable` records the call stack of each logout in the error log.
		L360Log.logError("UserService", "logout", new Throwable());
		try
		{
			User.deleteAuthToken(this);
		}
		catch (ApiException e)
		{
			L360Log.logError("UserService", "Could not delete auth token on logout");
		}
		Event.send(this, Event.UNAUTHENTICATED);

		UpdateService.requestLogout(this);
		CirclesManager.getInstance(this).clear();
		UserManager.getInstance(this).clearData();
		LanguageChangeI18nManager.getInstance(this).clearLanguageChange();
		MessagingService.logout(this);
		Features.clear(this);
		CircleCodeManager codeManager = CircleCodeManager.getInstance(this);
		codeManager.reset();
		Branch.getInstance(getApplicationContext()).logout();

		FueStateManager.clearState(this);

		PlacesProvider.clearAllPlaces(getContentResolver());

		// Must be read before `deleteAll`, which would otherwise wipe it.
		String debugApiUrl = SettingsProvider.getString(this, "pref_key_debug_api_url", null);

		SettingsProvider.deleteAll(this);

		// Keep the debug API URL across logout
		if (!TextUtils.isEmpty(debugApiUrl))
		{
			SettingsProvider.setStrings(this, new String[]{"pref_key_debug_api_url", debugApiUrl});
		}

		// Both the "life360Prefs" file and the default shared preferences are cleared, in addition
		// to `SettingsProvider`.
		SharedPreferences defaultPrefs = getSharedPreferences("life360Prefs", Context.MODE_PRIVATE);
		defaultPrefs.edit().clear().apply();
		DriverBehaviorService.sendLogout(this);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.edit().clear().apply();

		CheckInSender.refreshMessages(this);

		String pkgName = getPackageName();

		Intent locationServiceIntent = new Intent(pkgName + ".location.LOGOUT");
		// `setPackage` limits both logout broadcasts to this app's own receivers.
		locationServiceIntent.setPackage(pkgName);
		sendBroadcast(locationServiceIntent);

		UpdateReceiver.cancelUpdateAlarm(this);

		NotificationHelper.cancelAllNotifications(this);

		BitmapFiles.deleteRecursively(getCacheDir());

		Metrics.setUserId(null);
		UnitConverter.reset();

		UsageTracker.getInstance(this).clearSession();
		// Written after `deleteAll`, so this flag survives the wipe.
		SettingsProvider.setStrings(this, new String[]{"reset_koko", "1"});


		Intent logoutIntent = new Intent(pkgName + ".sap.LOGOUT_SUCCEEDED");
		logoutIntent.setPackage(pkgName);
		sendBroadcast(logoutIntent);
		if (resultReceiver != null) {
			resultReceiver.send(0, new Bundle());
		}
	}

	/**
	 * Runs only when the bundle holds both "utm_content" (the email link) and "utm_campaign" (the
	 * member uid) and no one is logged in yet. Otherwise nothing is broadcast. `extras` must not
	 * be null.
	 */
	private void handleSuperlinksLogin(Bundle extras) {
		if (extras.containsKey("utm_content") && extras.containsKey("utm_campaign")) {
			Context context = getApplicationContext();
			if (!SettingsProvider.isLoggedIn(context)) {
				String emailLink = extras.getString("utm_content");
				String memberUid = extras.getString("utm_campaign");

				Intent loggedInIntent = new Intent();
				boolean loginSuccess = false;
				try {
					UserManager.getInstance(context).loginWithLinkToken(memberUid, emailLink);
					// Success is judged by the logged-in state after the call rather than by any
					// return value. An `ApiException` is reported silently and broadcast as a
					// failed login.
					loginSuccess = SettingsProvider.isLoggedIn(context);
					if (loginSuccess) {
						Metrics.logEvent("superlink-login-successful", new Object[0]);
						loggedInIntent.setAction(".UserService.ACTION_SUPERLINKS_LOGIN_SUCCESSFUL");
					} else {
						loggedInIntent.setAction(".UserService.ACTION_SUPERLINKS_LOGIN_FAILED");
					}
				} catch (ApiException e) {
					Life360SilentException.report(e);
					loggedInIntent.setAction(".UserService.ACTION_SUPERLINKS_LOGIN_FAILED");
				}
				// The success and failure actions are set without a package prefix, but the
				// broadcast is still limited to this package.
				loggedInIntent.setPackage(getPackageName());
				context.sendBroadcast(loggedInIntent);
			}
		}
	}

	private void requestFeatureFlags() {
		// Without an authenticated user the request is skipped.
		if (User.isAuthenticated(this)) {
			Features.update(this, true);
		}
	}

	/**
	 * Lets a thread block until `logout` sends its result. The flag is set and waiters are
	 * notified while holding the same monitor that `waitForLogout` checks under. A result sent
	 * before waiting starts is therefore not lost, and the loop re-checks the flag after spurious
	 * wake-ups.
	 */
	static class LogoutResultReceiver extends ResultReceiver {
		final AtomicBoolean loggedOut = new AtomicBoolean(false);

		public LogoutResultReceiver() {
			// A null `Handler` means `onReceiveResult` is not posted to a looper, so delivery does
			// not depend on a looper thread of the caller being free.
			super(null);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			synchronized (loggedOut) {
				loggedOut.set(true);
				loggedOut.notifyAll();
			}
		}

		public void waitForLogout() {
			synchronized (loggedOut) {
				while (!loggedOut.get()) {
					try {
						loggedOut.wait();
					} catch (InterruptedException ignored) {
						// On interruption the wait stops without restoring the interrupt status,
						// and the caller continues even though logout may not have finished.
						break;
					}
				}
			}
		}
	}
}
