/*
 * Turns email or phone credentials into the form fields of a password grant and posts them to the
 * token endpoint, returning the pending token reply. As with any Retrofit Single, nothing is sent
 * until it is subscribed.
 */
package com.miritec.onboarding.util;

import com.miritec.onboarding.api.OnboardingApi;
import com.miritec.onboarding.model.TokenResponse;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

public class LoginUtil {
    private OnboardingApi api;

    public LoginUtil(OnboardingApi api) {
        this.api = api;
    }

    public Single<TokenResponse> loginWithEmail(String email, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", email);
        params.put("password", password);
        params.put("grant_type", "password");
        return login(params);
    }

    public Single<TokenResponse> loginWithPhone(String phone, String countryCode, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("countryCode", countryCode);
        params.put("password", password);
        params.put("grant_type", "password");
        return login(params);
    }

    /**
     * Accepts a caller-built field set and sends it to the token endpoint unchanged, with no
     * grant_type added.
     */
    public Single<TokenResponse> login(Map<String, String> params) {
        return api.loginUser(params);
    }
}
