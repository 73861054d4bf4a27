/*
 * Shared network plumbing for API clients: it picks the base URL from config, a feature flag and a
 * debug setting, and notices when the stored auth token changes. It can install the Falx monitor
 * interceptor and turns failed Retrofit responses into ApiException values carrying the server's
 * message or a fallback string. AuthInterceptorBase stamps each outgoing request with JSON accept,
 * locale, user agent and device id, plus an environment header on alpha and beta builds. It also
 * adds an Authorization value chosen through the subclass's shouldUseBasicAuth rule.
 * ResponseLoggerInterceptor reads response codes to bump or reset counters held by
 * ApiErrorCounter. Of the instance state, only authToken is written here, and only by
 * checkAuthToken.
 */
package com.miritec.android.core.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core360.R;
import com.miritec.android.settings.data.SettingsCursorException;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.AppConfig;
import com.miritec.android.shared.DeviceIdProvider;
import com.miritec.android.shared.utils.ApiErrorCounter;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.ApiStatusCode;
import android.util.Base64;
import com.miritec.falx.FalxManager;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class Life360PlatformBase {
    public final static String APPLICATION_JSON = "application/json";
    private final static String CLIENT_ID = "YOUR_CLIENT_ID";
    private final static String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    /**
     * Joined as id:secret, the form HTTP Basic auth expects before Base64 encoding in
     * AuthInterceptorBase.
     */
    private final static String UNENCODED_BASIC_TOKEN = CLIENT_ID + ":" + CLIENT_SECRET;
    protected static String baseUrl;
    protected String authToken;
    protected NetworkManager networkManager;

    /**
     * Check if the auth token in settings differs from the cached one, and update the cache if it does.
     */
    protected boolean checkAuthToken(Context appContext) {
        boolean tokenChanged = false;
        // Starting from the cached value means a SettingsCursorException leaves the token as it
        // was and the method reports no change.
        String updatedAuthToken = authToken;
        try {
            updatedAuthToken = SettingsProvider.getAuthorizationHeader(appContext);
        } catch (SettingsCursorException e){ /* ignore */ }

        // Determine if auth token changed
        if (updatedAuthToken == null) {
            // A missing token counts as a change only when one was cached before; null over null
            // is no change.
            tokenChanged = (authToken != null);
        } else {
            // equals copes with a null cache, so a new token replacing null counts as a change.
            tokenChanged = !updatedAuthToken.equals(authToken);
        }
        if (tokenChanged) {
            // Update token cache
            authToken = updatedAuthToken;
        }
        return tokenChanged;
    }

    protected static String getBaseUrl(Context context) {
        // Precedence is the primary key, then labelThree when cloudFront is on for any circle,
        // then a debug override read only when flagOne is set, whose default is the URL picked so
        // far.
        String url = AppConfig.primaryKey;
        if (Features.isEnabledForAnyCircle(context, "cloudFront"))
            url = AppConfig.labelThree;
        if (AppConfig.flagOne) {
            url = SettingsProvider.getString(context, "pref_key_debug_api_url", url);
        }
        return url;
    }

    protected void addBaseInterceptors(Context context, OkHttpClient.Builder okHttpClientBuilder) {
        // Set Falx network call interceptor
        if (Features.isEnabledForAnyCircle(context, "falxBatteryMonitorAndroid")) {
            // The monitor is switched on only if it is not already active, and before its
            // interceptor is added, so building several clients does not activate it twice.
            FalxManager falxManager = FalxManager.getInstance(context);
            if (!falxManager.isMonitorActive(2)) {
                falxManager.activateMonitor(2);
            }
            // As an OkHttp network interceptor it sees each request actually sent, including
            // redirects and retries.
            okHttpClientBuilder.addNetworkInterceptor(falxManager.getInterceptor());
        }
    }

    /*
     * Convert a Retrofit response into an ApiException
     */
    public static ApiException createApiException(Context context, Response response) {
        if (response == null) {
            // A null response yields only the generic server-failure text, with no status code
            // attached.
            return new ApiException(context.getString(R.string.server_fail));
        }

        String errorMessage = getErrorMessage(context, response);

        // For a successful response the message is null, because getErrorMessage reads only error
        // bodies.
        return new ApiException(ApiStatusCode.fromHttpCode(response.code()), errorMessage);
    }

    public static String getErrorMessage(Context context, Response response) {
        String message = null;

        // Successful responses skip parsing and return null.
        if (!response.isSuccessful()) {
            try {
                // Expects the error body to be a JSON object; string() consumes the body, so it
                // cannot be read again afterwards.
                JSONObject errorBody = new JSONObject(response.errorBody().string());
                // optString gives an empty string when the key is absent, which the check below
                // treats like a parse failure.
                message = errorBody.optString("errorMessage");
            } catch (IOException | JSONException e) {

            }

            // Empty messages and failed parses both fall back to the generic server-failure text,
            // so a non-successful response never returns null or empty.
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.server_fail);
            }
        }

        return message;
    }

    /**
     * Builds the User-Agent header value; KOKO users get a "/KOKO/" marker.
     */
    static String getUserAgentString(Context context) {

        // A stored switch value overrides the koko flag: "1" adds the marker and any other stored
        // value leaves it out. The feature flag decides only when nothing is stored. With labelOne
        // "A", labelTwo "2" and release 13, the result is "A/KOKO/2 android/13" or "A/2
        // android/13".
        String inCommunityBeta = SettingsProvider.getString(context, "switched_to_koko", null);
        if ((inCommunityBeta == null && Features.isEnabledForAnyCircle(context, "koko")) || (inCommunityBeta != null && inCommunityBeta.equals("1"))) {
            return AppConfig.labelOne +
                    "/KOKO/" + AppConfig.labelTwo + " " + "android" +
                    "/" + Build.VERSION.RELEASE;
        } else {
            return AppConfig.labelOne +
                    "/" + AppConfig.labelTwo + " " + "android" +
                    "/" + Build.VERSION.RELEASE;

        }
    }

    /**
     * Subclasses supply only the basic-auth rule; intercept rebuilds each request with the
     * standard headers and passes it down the chain.
     */
    public static abstract class AuthInterceptorBase implements Interceptor {
        private static final String HEADER_APP_ENVIRONMENT = "X-App-Environment";
        private static final String ACCEPT_HEADER = "Accept";
        private static final String ACCEPT_LANGUAGE_HEADER = "Accept-Language";
        private static final String AUTHORIZATION_HEADER = "Authorization";
        private static final String USER_AGENT_HEADER = "User-Agent";
        private static final String HEADER_X_DEVICE_ID_NAME = "X-Device-ID";

        protected Context context;

        private final String acceptString;
        private final String basicAuthString;

        public AuthInterceptorBase(Context context) {
            // Keeping the application context means the interceptor does not hold on to an
            // activity.
            this.context = context.getApplicationContext();
            acceptString = APPLICATION_JSON;
            // Flag 2 is Base64.NO_WRAP, which keeps a line break out of the header value; the
            // string is built once per interceptor.
            String hashedPass = Base64.encodeToString(UNENCODED_BASIC_TOKEN.getBytes(), 2);
            basicAuthString = "Basic " + hashedPass;
        }

        Request.Builder getRequestBuilder(Interceptor.Chain chain) {
            // header() replaces any value the caller set under these names, so accept, language,
            // user agent and device id always come from here.
            Request.Builder requestAuthBuilder;

            // add standard headers to the current request
            requestAuthBuilder = chain.request()
                    .newBuilder()
                    .header(ACCEPT_HEADER, acceptString) // set accept type to JSON
                    .header(ACCEPT_LANGUAGE_HEADER, Locale.getDefault().toString()) // set user locale
                    .header(USER_AGENT_HEADER, getUserAgentString(context))
                    .header(HEADER_X_DEVICE_ID_NAME, DeviceIdProvider.getAndroidId(context));

            // Add environment if app is Alpha or Beta
            AppConfig.AppEnvironment environment = AppConfig.getEnvironment(context);
            // Other environments send no environment header at all.
            if (environment == AppConfig.AppEnvironment.ALPHA || environment == AppConfig.AppEnvironment.BETA) {
                requestAuthBuilder.header(HEADER_APP_ENVIRONMENT, environment.toString());
            }

            // Auth token of the current user, read from settings
            String circleAuthToken = SettingsProvider.getAuthorizationHeader(context);

            // Make sure we are not tampering with requests that set authorization headers for the current request
            if (TextUtils.isEmpty(chain.request().header(AUTHORIZATION_HEADER))) {
                // A caller-set Authorization header is left untouched. Otherwise, paths picked by
                // shouldUseBasicAuth get the client credentials, and all others get the user's
                // token only if settings hold a non-empty one. If neither applies, no
                // Authorization header is sent.
                if (shouldUseBasicAuth(chain.request().url().uri().getPath(), chain.request().method())) {
                    // use clients secret to make call
                    requestAuthBuilder.header(AUTHORIZATION_HEADER, basicAuthString);
                } else if (!TextUtils.isEmpty(circleAuthToken)) {
                    // Set auth token to current user, if there is one
                    requestAuthBuilder.header(AUTHORIZATION_HEADER, circleAuthToken);
                }
            }

            return requestAuthBuilder;
        }

        /**
         * Method allows decision for using basic auth.
         *
         * @param url    API call path
         * @param method GET, POST, etc.
         * @return true if we should use circle client basic auth
         */
        public abstract boolean shouldUseBasicAuth(String url, String method);

        /*
         * OkHttp interceptor designed to add proper headers to network requests. This
         * interceptor does not handle 401 auth failures.
         */
        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            // The rebuilt request replaces the original for the rest of the chain.
            return chain.proceed(getRequestBuilder(chain).build());
        }
    }

    /**
     * Counts 401 and 403 responses through ApiErrorCounter and resets only the unauthorized count
     * on success. Other codes such as 404 or 500 change nothing, and the response is always
     * returned as received.
     */
    public static class ResponseLoggerInterceptor implements Interceptor {
        private static String LOG_TAG = "ResponseLoggerInterceptor";
        private Context context;

        public ResponseLoggerInterceptor(Context context) {
            this.context = context.getApplicationContext();
        }


        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            okhttp3.Response response = chain.proceed(request);
            if (response.code() == 401) {
                ApiErrorCounter.incrementUnauthorizedCount(context);
                String message = "Increment error 401 Count= " + ApiErrorCounter.getUnauthorizedCount(context) + " Request = " + request + " Response = " + response;
            } else if (response.code() == 403) {
                ApiErrorCounter.incrementForbiddenCount(context);
                String message = "Increment error 401 Count= " + ApiErrorCounter.getForbiddenCount(context) + " Request = " + request + " Response = " + response;
            } else if (response.isSuccessful()) {
                // A success clears the 401 count but leaves the 403 count as it is.
                ApiErrorCounter.resetUnauthorizedCount(context);
                String message = "Reset error 401 Count= " + ApiErrorCounter.getUnauthorizedCount(context);
            }
            return response;
        }
    }
}
