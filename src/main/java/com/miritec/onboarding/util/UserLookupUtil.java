/*
 * Looks up an existing account by email, phone, or both, and turns the raw JSON reply into a
 * UserLookupResult. Each parameter is added only when it is non-empty. The reply is parsed by hand
 * with org.json, and a 404 counts as no match rather than as an error. lookupByPhone is a shortcut
 * that leaves the email out.
 */
package com.miritec.onboarding.util;

import android.text.TextUtils;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.miritec.onboarding.api.OnboardingApi;
import com.miritec.onboarding.model.UserInfo;
import com.miritec.onboarding.model.UserLookupResult;

import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class UserLookupUtil {
    private OnboardingApi api;

    public UserLookupUtil(OnboardingApi api) {
        this.api = api;
    }

    public Single<UserLookupResult> lookupByPhone(String phone, String countryCode) {
        return lookupUser(null, phone, countryCode);
    }

    public Single<UserLookupResult> lookupUser(String email, String phone, String countryCode) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(email)) {
            params.put("email", email);
        }

        // Phone and country code travel together: with the phone set but the country code empty,
        // neither is sent, leaving only the email or no parameters at all.
        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(phone)) {
            params.put("countryCode", countryCode);
            params.put("phone", phone);
        }

        return api.lookupUser(params).map(new Function<ResponseBody, UserLookupResult>() {
            @Override
            public UserLookupResult apply(ResponseBody response) throws Exception {
                JSONObject json = new JSONObject(response.string());
                UserInfo userInfo = new UserInfo();
                JSONObject userObj = null;
                String loginMethod = null;

                if (json.has("user")) {
                    userObj = json.getJSONObject("user");
                    // optString returns an empty string, not null, when loginMethod is absent, so
                    // any reply that contains user ends up in the two-argument constructor.
                    loginMethod = json.optString("loginMethod");
                }

                if (userObj != null) {
                    // isNull is true both for a missing key and for an explicit JSON null, so each
                    // field becomes null in either case instead of throwing.
                    userInfo.setId(!userObj.isNull("id") ? userObj.getString("id") : null);
                    userInfo.setLoginEmail(!userObj.isNull("loginEmail") ? userObj.getString("loginEmail") : null);
                    userInfo.setFirstName(!userObj.isNull("firstName") ? userObj.getString("firstName") : null);
                    userInfo.setLastName(!userObj.isNull("lastName") ? userObj.getString("lastName") : null);
                    if (loginMethod != null) {
                        return new UserLookupResult(userInfo, loginMethod);
                    } else {
                        return new UserLookupResult(userInfo);
                    }
                } else {
                    return new UserLookupResult();
                }
            }
        }).onErrorReturn(new Function<Throwable, UserLookupResult>() {
            @Override
            public UserLookupResult apply(Throwable throwable) throws Exception {
                // A 404 becomes an empty result, the same as a reply without user. Any other
                // failure, including a JSON parse error from the map step, is rethrown wrapped in
                // an Exception.
                if (throwable instanceof HttpException &&
                    ((HttpException) throwable).response().code() == 404) {
                    return new UserLookupResult();
                } else {
                    throw new Exception(throwable);
                }
            }
        });
    }
}
