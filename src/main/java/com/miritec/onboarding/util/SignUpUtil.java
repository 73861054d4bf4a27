/*
 * Prepares and sends account creation. buildSignUpParams gathers profile, contact, locale, time
 * zone, date format and app fields into a form map. signUp merges that map with the password and
 * posts the result to the users endpoint. The password never enters the built map; it is added
 * only in signUp.
 */
package com.miritec.onboarding.util;

import android.content.Context;
import android.text.TextUtils;

import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.onboarding.api.OnboardingApi;
import com.miritec.onboarding.model.TokenResponse;

import io.reactivex.Single;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SignUpUtil {
    private OnboardingApi api;

    public SignUpUtil(OnboardingApi api) {
        this.api = api;
    }

    public Map<String, String> buildSignUpParams(String firstName, String lastName, String password, String email,
                                           String phone, String countryCode, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("firstName", firstName);
        if (!TextUtils.isEmpty(lastName)) {
            params.put("lastName", lastName);
        }

        params.put("settings[locale]", Locale.getDefault().toString());

        if (!TextUtils.isEmpty(email)) {
            params.put("email", email);
        }

        // The country code is added only alongside a non-empty phone, and its own emptiness is not
        // checked.
        if (!TextUtils.isEmpty(phone)) {
            params.put("phone", phone);
            params.put("countryCode", countryCode);
        }

        // A null or empty password makes the method return null instead of a map. If that null is
        // passed to signUp, only the password field is sent.
        if (TextUtils.isEmpty(password)) {
            return null;
        }

        params.put("settings[timeZone]", Calendar.getInstance().getTimeZone().getID());
        params.put("settings[dateFormat]", TimeFormatter.getDateFormatPattern(context));
        params.put("isMiniApp", "0");
        params.put("appId", context.getPackageName());
        params.put("experiments", "1");

        return params;
    }

    public Single<TokenResponse> signUp(Map<String, String> signUpParams, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("password", password);

        if (signUpParams != null) {
            // Entries are copied after the password, so a password key inside signUpParams would
            // replace the separate password argument.
            for (String key : signUpParams.keySet()) {
                params.put(key, signUpParams.get(key));
            }
        }

        return createUser(params);
    }

    private Single<TokenResponse> createUser(Map<String, String> params) {
        return api.createUser(params);
    }
}
