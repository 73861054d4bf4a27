/*
 * Manages the signed-in user for the app: it keeps the stored User through its
 * PersistentDataManager base and calls the server for sign-up, the various logins, account lookup
 * and deletion. Each successful sign-up or login follows the same path: the server reply is parsed
 * into a token, a token type and a user, persistSession stores the credentials and notifies the
 * AuthListener, and initializeServices saves the user and starts background services when
 * User.isAuthenticated allows. Reads of the user return a copy made through a Parcel, while the
 * user id is cached until clearData. Small extras, the social sign-in method and per-user
 * shared-with data, live in separate SharedPreferences files.
 */
package com.miritec.android.core;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.belroria.android.friendlocator.R;
import com.google.gson.Gson;
import com.miritec.android.battery.BatteryStatReporter;
import com.miritec.android.core.models.LookupResponse;
import com.miritec.android.core.models.PendingInvite;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.ShareAppData;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.core.services.UserService;
import com.miritec.android.core360.Event;
import com.miritec.android.map.pillar.consecutiveactions.ConsecutiveActionUtils;
import com.miritec.android.messaging.MessagingService;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.LanguageChangeI18nManager;
import com.miritec.android.shared.PersistentDataManager;
import com.miritec.android.shared.UserIdentityHelper;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.ApiStatusCode;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.inappmessaging.InAppMessaging;
import com.miritec.utils360.error_handling.Preconditions;
import com.miritec.utils360.models.UnitOfMeasure;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Single process-wide instance built by getInstance; the base class supplies data, setData,
 * flushAsync, clearData and the lockFlag and notifyWaiters pair that refresh relies on.
 */
public class UserManager extends PersistentDataManager<User> {
    /**
     * SharedPreferences file holding the social sign-in method under FILE_SOCIAL_SIGN_IN_PARAM;
     * clearData empties it.
     */
    private static final String FILE_SOCIALSIGNINDATA = "com.miritec.android.core.UserManager.file_social_sign_in_data";
    private static final String FILE_SOCIAL_SIGN_IN_PARAM = "socialSignIn";
    /**
     * SharedPreferences file mapping each user id to that user's ShareAppData serialized as JSON.
     */
    private static final String FILE_SHARED_WITH_DATA = "com.miritec.android.core.UserManager.file_shared_with_data";
    private static final String AUTH_RESPONSE_KEY_EXPERIMENTS = "experiments";

    private static final String MODULE_NAME = "UserManager";
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile UserManager instance = null;

    private Uri pendingUri;

    /**
     * Filled by initialize; null or empty means it is looked up again on the next call, and
     * clearData resets it.
     */
    private String userId = null;
    private AuthListener listener;

    protected UserManager(Context context) {
        super(context, "user", User.class);
    }

    /**
     * The first caller's Context builds the instance, and Context arguments from later calls are
     * ignored.
     */
    public static UserManager getInstance(Context con) {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager(con);
                }
            }
        }

        return instance;
    }

    /**
     * Initializes the user id, from the stored user or else from the settings.
     */
    public String initialize() {
        // Once a non-empty id is cached, it is returned as is, without reading the stored user or
        // settings again.
        if (TextUtils.isEmpty(userId)) {
            userId = getUser2() != null ? getUser2().getId() : null;
            if (TextUtils.isEmpty(userId)) {
                userId = SettingsProvider.getActiveUserId(context);
            }
        }

        return userId;
    }

    /**
     * Returns a copy of the stored user, made by writing it into a Parcel and reading it back, so
     * callers can change the result without touching the stored data; null when nothing is stored.
     */
    public User getUser2() {
        Parcel parcel = null;

        // Only the write into the parcel needs the lock; building the new User afterwards works on
        // the parcel alone.
        synchronized (this) {
            if (data != null) {
                parcel = Parcel.obtain();
                data.writeToParcel(parcel, 0);
            }
        }

        if (parcel == null) {
            return null;
        }

        try {
            // Reading must restart at position 0, where writeToParcel began, or createFromParcel
            // would read past the written data.
            parcel.setDataPosition(0);
            return User.CREATOR.createFromParcel(parcel);
        } finally {
            // The parcel is recycled even when createFromParcel throws.
            parcel.recycle();
        }
    }

    public User getUser() {
        return getUser2();
    }

    public User getCurrentUser() {
        return getUser2();
    }

    /**
     * Same as initialize, so the first call may read the stored user or fall back to the settings.
     */
    public String getUserId() {
        return initialize();
    }

    public UnitOfMeasure getUnitOfMeasure() {
        return getUnitOfMeasure2();
    }

    /**
     * A null user is stored as an empty User, so this method never leaves the stored data null.
     */
    public void setUser(User user) {
        setData(user == null ? new User() : user);
    }

    /**
     * Calls getUser2 twice, so two parcel copies are made; returns null when no user is stored.
     */
    public UnitOfMeasure getUnitOfMeasure2() {
        return getUser2() != null ? getUser2().getUnitOfMeasure() : null;
    }

    /**
     * setData writes the user file only when it is missing, so the latest user is written when
     * the app goes to the background.
     */
    public void onAppBackground() {
        flushAsync();
    }

    public void setPendingUri(Uri pendingUri) {
        this.pendingUri = pendingUri;
    }

    @Override
    public void clearData() {
        super.clearData();
        // Clear the cached user id too
        userId = null;
        // Behind a feature flag, the stored credentials are rewritten with a null id while the
        // current access token and token type are kept.
        if (Features.isEnabledForAnyCircle(context, "enableUserIdClear"))
        {
            // setCredentials call clears out user id
            SettingsProvider.setCredentials(context, null, SettingsProvider.getAccessToken(context),
                    SettingsProvider.getTokenType(context));
        }
        // The social sign-in method is cleared in every case; the shared-with file keyed by user
        // id is left untouched.
        context.getSharedPreferences(FILE_SOCIALSIGNINDATA,
                Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Returns false without a network call when the context, username or password is missing, true
     * only for a 2xx reply, and false for any other status; a network failure becomes an
     * ApiException with the server_fail text.
     */
    public static boolean verifyCredentials(Context con, String username, String password)
            throws ApiException {
        if (con == null || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return false;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);

        try {
            Response<Void> response = Life360Platform
                    .getInterface(con)
                    .checkLoginInfo(params)
                    .execute();
            return response.isSuccessful();
        } catch (IOException e) {
            throw new ApiException(con.getString(R.string.server_fail));
        }
    }

    /**
     * Creates an account with the given password and the other sign up parameters.
     */

    public User signUp(String pwd, Map<String, String> temp) throws ApiException {
        // A fresh map is built so the experiments key added in createUser2 never lands in the
        // caller's map; temp entries are put after the password, so a password key in temp
        // replaces pwd.
        Map<String, String> params = new HashMap<String, String>();
        params.put("password", pwd);
        if (temp != null) {
            for (String key : temp.keySet()) {
                params.put(key, temp.get(key));
            }
        }

        return createUser2(params);
    }

    /**
     * Sign up by Facebook. The social sign in method is stored as facebook.
     */
    public User signUpWithSocial(Map<String, String> temp) throws ApiException {
        Map<String, String> params = new HashMap<String, String>();

        if (temp != null) {
            for (String key : temp.keySet()) {
                params.put(key, temp.get(key));
            }
        }

        // The social method is stored only after createUser2 returns; if sign-up throws, nothing
        // is recorded.
        User user =  createUser2(params);
        setSocialSignIn("facebook");
        return user;
    }
    /**
     * Handles JSON processing and conversion for any API calls that return
     * content in the access_token / token_type / user format, like #loginUser or
     * #createUser.
     *
     * @throws ApiException
     */
    protected AuthResponse parseAuthResponse(Response<ResponseBody> response) throws ApiException {
        // The body is read once with string(), which consumes an OkHttp response body, so callers
        // must not read it again.
        AuthResponse authResp = new AuthResponse();

        JSONObject json;
        try {
            // A reply without a body is read as null, and an ApiException is thrown.
            String responseStr = response.body() != null ? response.body().string() : null;
            if (responseStr == null) {
                throw new ApiException(context.getString(R.string.server_fail));
            }
            json = new JSONObject(responseStr);
        } catch (IOException e) {
            throw new ApiException(context, e);
        } catch (JSONException e) {
            L360Log.logError(MODULE_NAME, "Unable to parse response string", e);
            throw new ApiException(context, e);
        }

        // optString yields an empty string for a missing key, which createUser2 then rejects as a
        // missing token.
        authResp.accessToken = json.optString("access_token");
        authResp.tokenType = json.optString("token_type");

        try {
            // A missing or non-object user entry is a hard failure, unlike experiments below.
            authResp.user = User.fromJson(json.getJSONObject("user"));
        } catch (JSONException e) {
            L360Log.logError(MODULE_NAME, "Unable to parse object for 'user' key", e);
            throw new ApiException(context, e);
        }

        try {
            // A missing experiments object is only logged; experiments stays null, and createUser2
            // reports that as a metric.
            authResp.experiments = json.getJSONObject(AUTH_RESPONSE_KEY_EXPERIMENTS);
        } catch (JSONException e) {
            L360Log.logError(MODULE_NAME,
                    "Unable to parse 'experiments', the json is probably malformed: " );
            L360Log.logError(MODULE_NAME, json.optString(AUTH_RESPONSE_KEY_EXPERIMENTS));
        }
        return authResp;
    }

    /**
     * Creates a new account on the server from the given parameters.
     */
    protected User createUser2(Map<String, String> params) throws ApiException {
        // Mutates the given map in place; signUp and signUpWithSocial pass maps they built
        // themselves.
        params.put("experiments", "1");

        Response<ResponseBody> response;
        try {
            response = Life360Platform.getInterface(context).createUser(params).execute();
        } catch (IOException e) {
            throw new ApiException(context, e);
        }

        // A non-2xx reply is turned into an ApiException by the platform helper before any
        // parsing.
        if (!response.isSuccessful()) {
            ApiException apiException = Life360Platform.createApiException(context, response);
            throw apiException;
        }
        AuthResponse authResp = parseAuthResponse(response);

        User newUser = authResp.user;

        // Do sanity check of required parameters before storing anything
        if (TextUtils.isEmpty(authResp.accessToken)
                || TextUtils.isEmpty(authResp.tokenType)
                || newUser == null) {
            throw new ApiException("Response does not include required parameters: "
                    + "access_token or token_type or user object");
        }

        // Credentials are stored before initializeServices, whose work runs only when
        // User.isAuthenticated reports true.
        persistSession(newUser.getId(), authResp.accessToken, authResp.tokenType);

        if (authResp.experiments == null) {
            Metrics.logEvent("experiments-empty");
            L360Log.logError(MODULE_NAME, "Experiments null, unusual but non blocking error!");
        } else {
            // Experiments from the reply seed Features here; Features.update runs later, after
            // device registration is enqueued.
            Features.initialize(context, authResp.experiments);
        }

        UserService.enqueueRegisterDevice(context, "user_create");
        Features.update(context, true);
        initializeServices(newUser);

        LanguageChangeI18nManager.getInstance(context).initialize();

        return newUser;
    }

    /**
     * Stores the id and tokens first, so the listener, the AUTHENTICATED event and the identity
     * updates that follow all happen after the new session is saved.
     */
    private void persistSession(String id, String accessToken, String tokenType) {
        SettingsProvider.setCredentials(context, id, accessToken, tokenType);
        if (listener != null) {
            listener.onUserChanged();
        }

        Event.send(context, Event.AUTHENTICATED);

        FcmTokenRegistrar.updateCrashlyticsUser(context);
        UserIdentityHelper.setUserIdentity(context, id);
    }

    /**
     * Used to notify when a user is authenticated.
     */
    public void setListener(AuthListener listener) {
        setAuthListener(listener);
    }

    /**
     * Only one listener is kept: a new one replaces the old, and null stops notifications.
     */
    public void setAuthListener(AuthListener listener) {
        this.listener = listener;
    }

    /**
     * Logs the user in using a link. The last two path segments of the link
     * are the tokens exchanged on the server for the auth token.
     */
    public Pair<Boolean, User> loginWithLink(String link) throws ApiException {
        if (TextUtils.isEmpty(link)) {
            throw new IllegalArgumentException("No token");
        }
        // Example: a link ending in p1/s1 splits into tokens ending p1, s1, so s1 is the secondary
        // and p1 the primary token. String.split drops trailing empty strings, so a trailing slash
        // still works, while fewer than two segments or an empty one among the last two throws
        // IllegalArgumentException.
        String[] tokens = link.split("/");
        int length = tokens.length;

        if (length < 2 || TextUtils.isEmpty(tokens[length - 1])
                || TextUtils.isEmpty(tokens[length - 2])) {
            throw new IllegalArgumentException("No tokens");
        }
        // Argument order matters: loginWithLinkToken takes the secondary token first and passes
        // the primary first to the server call.
        return loginWithLinkToken(tokens[tokens.length - 1], tokens[tokens.length - 2]);
    }

    public Pair<Boolean, User> loginWithLinkToken(String secondaryToken, String primaryToken)
            throws ApiException {
        Response<ResponseBody> response;

        try {
            response = Life360Platform.getInterface(context).exchangeLinkForAuthToken(primaryToken,
                    secondaryToken).execute();
        } catch (IOException e) {
            throw new ApiException(context.getString(R.string.server_fail));
        }

        if (!response.isSuccessful()) {
            throw Life360Platform.createApiException(context, response);
        }

        // At this point, there has been a successful call

        try {
            JSONObject result = null;
            try {
                // A null body after a successful status ends in the generic processing error
                // below.
                result = response.body() != null ? new JSONObject(response.body().string()) : null;
            } catch (IOException e) {
                throw new ApiException(context, e);
            }
            if (result == null) {
                throw new ApiException(context.getString(
                        com.miritec.inapppurchase.R.string.generic_processing_error));
            }

            String tokenString = result.optString("access_token");
            String tokenType = result.optString("token_type");
            String optOnboarding = result.optString("onboarding");
            // Only the exact string 1 counts as onboarding; a missing key gives an empty string
            // and so false.
            boolean onboarding = "1".equals(optOnboarding);
            JSONObject userJson = result.getJSONObject("user");
            User user = User.fromJson(userJson);
            User existingUser = getUser2();

            // Signing in as a user other than the stored one enqueues a logout for the old session
            // before the new credentials are written.
            if (existingUser != null && !TextUtils.equals(existingUser.getId(), user.getId())) {
                UserService.enqueueLogout(context);
            }

            persistSession(user.getId(), tokenString, tokenType);

            // Update the FCM registration.
            FcmTokenRegistrar.registerFcmToken(context,
                    "user_login");
            Features.update(context, true);
            initializeServices(user);
            // The first value is the onboarding flag, the second the signed-in user.
            return new Pair<Boolean, User>(onboarding, user);
        } catch (JSONException e) {
            L360Log.logError("UserManager",
                    "Did not receive proper user info when authenticating");
            throw new ApiException(context, e);
        }
    }


    /**
     * Requests an auth token on the server using a phone number and
     * the user's password.
     */
    public Pair<Boolean, User> loginWithPhone(String phone, String countryCode, String password) throws ApiException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("countryCode", countryCode);
        params.put("password", password);
        params.put("grant_type", "password");
        return login(params);
    }

    /**
     * Requests an auth token on the server using a phone number and
     * the user's password, adding the Facebook token if there is one.
     */
    public Pair<Boolean, User> loginWithPhoneAndFacebook(String phone, String countryCode
            , String password, String faceBookToken) throws ApiException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("countryCode", countryCode);
        params.put("password", password);
        params.put("grant_type", "password");
        // The Facebook token is sent only when non-empty; otherwise the request matches
        // loginWithPhone.
        if (!TextUtils.isEmpty(faceBookToken)) {
            params.put("facebookToken", faceBookToken);
        }
        return login(params);
    }

    /**
     * Requests an auth token on the server using user name + pwd
     */
    public Pair<Boolean, User> loginWithUsername(String user, String password) throws ApiException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", user);
        params.put("password", password);
        params.put("grant_type", "password");
        return login(params);
    }

    /**
     * Requests an auth token on the server using user name + pwd,
     * adding the Facebook token if there is one.
     */
    public Pair<Boolean, User> loginWithUsernameAndFacebook(String user, String password
            , String faceBookToken) throws ApiException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", user);
        params.put("password", password);
        params.put("grant_type", "password");
        // The Facebook token is sent only when non-empty; otherwise the request matches
        // loginWithUsername.
        if (!TextUtils.isEmpty(faceBookToken)) {
            params.put("facebookToken", faceBookToken);
        }
        return login(params);
    }

    /**
     * Request an auth token on the server using a facebook token
     */
    public Pair<Boolean, User> loginWithFacebook(String userName
            , @NonNull String accessToken) throws ApiException {
        // Backs the NonNull annotation with a check, so a null token fails before any request is
        // built.
        if (accessToken == null) {
            throw new NullPointerException("accessToken");
        }
        Map<String, String> params = new HashMap<String, String>();
        // The username is optional here; the Facebook token alone identifies the account.
        if (!TextUtils.isEmpty(userName)) {
            params.put("username", userName);
        }
        params.put("facebookToken", accessToken);
        params.put("grant_type", "password");
        Pair<Boolean, User> result =  login(params);
        // Stored only after login returns; a failed login throws first and leaves the previous
        // value in place.
        setSocialSignIn("facebook");
        return result;
    }

    /**
     * Shared by all password and Facebook logins: it posts the params, requires a 2xx reply with a
     * JSON body, and stores the session and starts services like loginWithLinkToken, but without
     * the different-user logout check.
     */
    protected Pair<Boolean, User> login(Map<String, String> params) throws ApiException {
        Response<ResponseBody> response;
        JSONObject json = null;
        try {
            response = Life360Platform.getInterface(context).loginUser(params).execute();
            // The body is read before the status check; Retrofit returns a null body for non-2xx
            // replies, so for those json stays null and the status check below throws the
            // platform's ApiException.
            json = response.body() != null ? new JSONObject(response.body().string()) : null;
        } catch (IOException e) {
            throw new ApiException(context.getString(R.string.server_fail));
        } catch (JSONException e) {
            throw new ApiException(context.getString(R.string.server_fail));
        }

        if (!response.isSuccessful()) {
            throw Life360Platform.createApiException(context, response);
        }

        // Reached only for a 2xx reply that has no body.
        if( json == null ) {
            throw new ApiException("json null");
        }

        try {
            String tokenString = json.optString("access_token");
            String tokenType = json.optString("token_type");
            String optOnboarding = json.optString("onboarding");
            boolean onboarding = "1".equals(optOnboarding);
            // A missing user object ends in the server_fail ApiException below.
            JSONObject userJson = json.getJSONObject("user");
            User user = User.fromJson(userJson);

            persistSession(user.getId(), tokenString, tokenType);

            // Update the FCM registration.
            FcmTokenRegistrar.registerFcmToken(context,
                    "user_login");
            Features.update(context, true);
            initializeServices(user);
            return new Pair<Boolean, User>(onboarding, user);
        } catch (JSONException e) {
            L360Log.logError("UserManager",
                    "Did not receive proper user info when authenticating");
            throw new ApiException(context.getString(R.string.server_fail));
        }
    }


    /**
     * Does nothing unless User.isAuthenticated reports true; otherwise it stores the user,
     * identifies it for in-app messaging, resets consecutive actions, waits for circles, enqueues
     * user metrics, starts messaging and sends INITIALIZED.
     */
    private void initializeServices(User user) {

        if (User.isAuthenticated(context)) {

            setUser(user);
            String message = "login init: Appboy userId = " + user.getId();
            InAppMessaging.identify(context, user.getId(), user.getFirstName(),user.getEmail());
            com.appboy.Appboy.getInstance(context).f();
            ConsecutiveActionUtils.resetConsecutiveActions(context);
            UpdateService.waitForAllCircles(context);
            // Enqueue metrics user service
            UserService.enqueueMetricsUser(context, user.getId());
            // Start the messaging service.
            MessagingService.start(context);

            // INITIALIZED is sent after the messaging service starts and before battery reporting
            // is considered.
            Event.send(context, Event.INITIALIZED);
            // Start battery stat reporting, as we are going into a
            // signed in status
            if (Features.isEnabledForAnyCircle(context, "falxBatteryMonitorAndroid")) {
                // Battery stats require API 21+, so check if we can execute this or not.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    BatteryStatReporter.schedule(context);
                }
                else {
                    L360Log.logError(MODULE_NAME,
                            "BatteryStatReporter currently only works on Target api 21 and above!");
                }
            }
        }
    }

    /**
     * Deletes the user account.
     */
    public static void deleteAccount(Context con) throws ApiException {
        // Makes only the server call; no local data is cleared here. A non-2xx reply throws the
        // platform's ApiException, which passes the IOException catch untouched.
        try {
            Response<Void> response = Life360Platform
                    .getInterface(con)
                    .deleteUser()
                    .execute();

            if (!response.isSuccessful()) {
                throw Life360Platform.createApiException(con, response);
            }
        } catch (IOException e) {
            throw new ApiException(con.getString(R.string.server_fail));
        }
    }

    public static LookupResponse lookupByEmail(Context con, String email) throws ApiException {
        return lookup(con, email, null, null, null, null);
    }

    /**
     * Both phone and cc must be non-empty, or lookup drops the phone entirely.
     */
    public static LookupResponse lookupByPhone(Context con, String phone, String cc)
            throws ApiException {
        return lookup(con, null, phone, cc, null, null);
    }

    /**
     * Returns a user if there is an account tied to the login info specified.
     */
    public static LookupResponse lookup(Context con, String email, String phone, String cc,
                                        String partnerUserId, String partnerId)
            throws ApiException {
        Map<String, String> params = new HashMap<String, String>();

        // Counts the login methods in the request. For example, email plus phone with a country
        // code gives 2, so returnAllMatches=1 is added.
        int loginMethodCount = 0;
        if (!TextUtils.isEmpty(email)) {
            params.put("email", email);
            loginMethodCount++;
        }

        // A phone without a country code, or a country code without a phone, is not sent.
        if (!TextUtils.isEmpty(cc) && !TextUtils.isEmpty(phone)) {
            params.put("countryCode", cc);
            params.put("phone", phone);
            loginMethodCount++;
        }

        if (!TextUtils.isEmpty(partnerUserId)) {
            params.put("partner_user_id", partnerUserId);
            // partner_id is put even when null, as long as partnerUserId is set.
            params.put("partner_id", partnerId);
            loginMethodCount++;
        }

        if (loginMethodCount > 1) {
            params.put("returnAllMatches", "1");
        }

        String method = "LOOKUP, email:" + email + ", phone:" + phone;

        JSONObject result = null;
        Response<ResponseBody> response;
        try {
            response = Life360Platform.getInterface(con).lookupUser(params).execute();
            result = response.body() != null ? new JSONObject(response.body().string()) : null;
        } catch (IOException e) {
            L360Log.logError(MODULE_NAME, "Could not contact Life360", e);
            throw new ApiException(con.getString(R.string.server_fail));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiException(e.getMessage());
        }

        method += ", status:" + response.code();

        ApiStatusCode statusCode = ApiStatusCode.fromHttpCode(response.code());
        // Any 404 reply gives an empty LookupResponse, whatever the body holds.
        if (ApiStatusCode.NOT_FOUND == statusCode ) {
            return new LookupResponse();
        }

        if (result != null) {
            try {
                JSONObject userJson = null;
                String type = null;
                // There are two variations of the response format, which we need to handle.
                if (result.has("user")) {
                    // Single-match format: the user plus the login method it matched by.
                    userJson = result.getJSONObject("user");
                    type = result.optString("loginMethod");
                } else if (result.has("lookups")) {
                    // Multi-match format: errors must also be present, or getJSONArray throws and
                    // the lookup fails with server_fail.
                    JSONArray lookups = result.getJSONArray("lookups");
                    JSONArray errors = result.getJSONArray("errors");
                    int lookupSize = lookups.length();
                    if (lookupSize > 0) {
                        // When looking up on multiple loginMethods, return
                        // only the first matching user.
                        for (int i = 0; i < lookupSize; i++) {
                            JSONObject lookup = lookups.getJSONObject(i);
                            String lookupMethod = lookup.getString("loginMethod");

                            // Entries with other methods are skipped, and once userJson is set,
                            // later matches are ignored, so the first known-method match wins;
                            // type stays null in this format.
                            if (lookupMethod.equals("email") || lookupMethod.equals("phone") || lookupMethod.equals("partner") || lookupMethod.equals("facebook")) {
                                if (userJson == null) {
                                    userJson = lookup.getJSONObject("user");
                                }
                            }
                        }
                    } else if (errors.length() > 0) {
                        // Reached only when lookups is empty; if every error is a 404, this
                        // returns null rather than an empty LookupResponse, otherwise
                        // handleLookupErrors throws.
                        handleLookupErrors(con, errors);
                        return null;
                    }
                } else {
                    throw new ApiException("Unexpected response");
                }

                // JSON nulls become Java nulls on the looked-up user. Only id, email, names and
                // pending invites are copied.
                if (userJson != null) {
                    User lookedUp = new User();
                    String id = userJson.isNull("id") ? null : userJson.getString("id");
                    lookedUp.setId(id);

                    String userEmail = userJson.isNull("loginEmail") ? null : userJson.getString("loginEmail");
                    lookedUp.setEmail(userEmail);

                    String userFirstName = userJson.isNull("firstName") ? null : userJson.getString("firstName");
                    lookedUp.setFirstName(userFirstName);

                    String userLastName = userJson.isNull("lastName") ? null : userJson.getString("lastName");
                    lookedUp.setLastName(userLastName);

                    JSONArray pendingInvites = userJson.optJSONArray("pendingInvites");
                    if (pendingInvites != null) {
                        lookedUp.setPendingInvites(PendingInvite.fromJSONArray(pendingInvites));
                    }

                    // type is set only by the single-match format.
                    if (type != null) {
                        return new LookupResponse(lookedUp, type);
                    } else {
                        return new LookupResponse(lookedUp);
                    }
                }
            } catch (JSONException e) {
                L360Log.logError(MODULE_NAME, "Error when parsing JSON on user lookup");
                throw new ApiException(con.getString(R.string.server_fail));
            }
        }

        // Reached for a non-404 reply with no body, or when neither format yields a user,
        // including an empty lookups with no errors; the platform helper builds the exception from
        // the response.
        ApiException apiException = Life360Platform.createApiException(con, response);
        throw apiException;
    }

    /**
     * When we have gotten errors back, throws an exception with a
     * nicer error message unless all of them are 404 errors.
     *
     * @param con Used for using resource strings.
     * @param errors Server, returned json error
     * @throws JSONException
     * @throws ApiException Thrown when any error is not a 404.
     */
    private static void handleLookupErrors(Context con, JSONArray errors)
            throws JSONException, ApiException {
        String method = "LOOKUP, errors are:" + errors;
        int size = errors.length();
        List<String> loginMethods = new ArrayList<String>(size);

        String error = null;
        ApiStatusCode errorCode = null;

        // Example: errors with only errorCode 404 leave this false and return. Errors with codes
        // 400 and 404 whose login methods include partner and email set it and throw
        // yj_id_unavailable; any other mix with a non-404 code throws bad_input.
        boolean hasNon404Error = false;

        for (int i = 0; i < errors.length(); i++) {
            JSONObject error0 = errors.getJSONObject(i);
            error = "LOOKUP, error[" + i + "]:" + error0.toString();
            if (error0.has("error")) {
                error = "LOOKUP, error:" + error0.getString("error");
            }
            // errorCode arrives as a string and is parsed to an int before mapping; entries
            // without it never set the non-404 flag.
            if (error0.has("errorCode")) {
                String errCodeStr = error0.getString("errorCode");
                method = "LOOKUP, errorCode:" + errCodeStr;
                errorCode = ApiStatusCode.fromHttpCode(Integer.parseInt(errCodeStr));
                if (errorCode != ApiStatusCode.NOT_FOUND) {
                    hasNon404Error = true;
                }
            }

            if (error0.has("loginMethod")) {
                String loginMethod = error0.getString("loginMethod");
                loginMethods.add(loginMethod);
            }
            String login = "";
            if (error0.has("login")) {
                login = error0.getString("login");
                method = "LOOKUP, login:" + login;

            }
        }

        // Only 404 errors: the user does not exist, nothing to throw.
        if (!hasNon404Error) {
            return;
        }

        // loginMethods collects methods from every error entry, including 404 ones.
        if (loginMethods.contains("partner") && loginMethods.contains("email")) {
            throw new ApiException(con.getString(R.string.yj_id_unavailable));
        }
        else {
            throw new ApiException(con.getString(R.string.bad_input));
        }

    }

    /**
     * Stored under the current user id in a multi-process preferences file; with no user id, the
     * data is dropped without notice.
     */
    public void setSharedWithData(ShareAppData result) {
        Preconditions.checkNotNull(result);
        String userId = this.initialize();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Gson gson = Life360Platform.getGson();
        // Serialized with the platform's Gson so getSharedWithData can read it back with the same
        // instance.
        String writeString = gson.toJson(result, ShareAppData.class);
        String method = "setSharedWithResult: write: " + writeString;
        context.getSharedPreferences(FILE_SHARED_WITH_DATA,
                Context.MODE_MULTI_PROCESS).edit()
                .putString(userId, writeString).apply();
    }

    /**
     * Overwrites any earlier method; getSocialSignIn reads it and clearData erases it.
     */
    public void setSocialSignIn(String method) {
        context
                .getSharedPreferences(FILE_SOCIALSIGNINDATA,
                        Context.MODE_PRIVATE)
                .edit()
                .putString(FILE_SOCIAL_SIGN_IN_PARAM, method)
                .apply();
    }

    // Returns null if no social sign in method is stored.
    public String getSocialSignIn() {
        return
                context
                        .getSharedPreferences(FILE_SOCIALSIGNINDATA,
                                Context.MODE_PRIVATE)
                       .getString(FILE_SOCIAL_SIGN_IN_PARAM, null);
    }

    /**
     * Reads the entry setSharedWithData wrote for the current user id; null when there is no id or
     * no entry.
     */
    public ShareAppData getSharedWithData() {
        String userId = this.initialize();
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        String readString =
                context
                    .getSharedPreferences(FILE_SHARED_WITH_DATA, Context.MODE_MULTI_PROCESS)
                    .getString(userId, null);

        String method = "getSharedWithData: read: " + readString;
        if (readString != null) {
            Gson gson = Life360Platform.getGson();
            return gson.fromJson(readString, ShareAppData.class);
        }

        return null;

    }
    @Override
    public void refresh() {
        // Synchronized so that only one getUser request is started while the flag is set
        synchronized (lockFlag) {
            // While lockFlag is true, further calls do nothing; the flag is set inside the same
            // synchronized block right after enqueueing, so two callers cannot both start a
            // request.
            if (!lockFlag.get()) {
                Call<User> getUserCall = Life360Platform.getInterface(context).getUser();
                getUserCall.enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        // For a non-2xx reply, Retrofit gives a null body, so the stored user is
                        // kept.
                        User user =  response.body();
                        // On success the result goes through setUser, so a 2xx reply with a null
                        // body stores an empty User.
                        if (response.isSuccessful()) {
                            setUser(user);
                        }
                        // Waiters are woken on a success or error status here, and on a transport
                        // failure in onFailure.
                        notifyWaiters();
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        notifyWaiters();
                    }
                });
                lockFlag.set(true);

            }
        }
    }

    /**
     * Called from persistSession after the credentials are stored and before the AUTHENTICATED
     * event is sent.
     */
    public interface AuthListener {
        void onUserChanged();
    }

    /**
     * Result of parseAuthResponse; the token fields are empty strings when missing, and
     * experiments is null when it is absent or not an object.
     */
    protected static final class AuthResponse {
        public String accessToken;
        public String tokenType;
        public User user;
        public JSONObject experiments;
    }
}
