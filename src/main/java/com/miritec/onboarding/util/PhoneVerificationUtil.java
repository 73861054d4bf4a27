/*
 * Sends an SMS validation code to a phone and later checks a code the user entered; both calls
 * carry the same phone and country code fields. verifyPhone maps the server's JSON answer to a
 * Result and folds every error, parse errors included, into SendCodeFailure, so its Single never
 * errors. sendSmsCode passes errors straight to its subscriber.
 */
package com.miritec.onboarding.util;

import com.miritec.onboarding.api.OnboardingApi;

import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class PhoneVerificationUtil {
    private OnboardingApi api;

    /**
     * Only verifyPhone produces these values; sendSmsCode reports through its Completable instead.
     */
    public enum Result {
        SendCodeSuccess,
        SendCodeFailure,
        SendCodeNotVerified
    }

    public PhoneVerificationUtil(OnboardingApi api) {
        this.api = api;
    }

    private Map<String, String> buildParams(String countryCode, String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("countryCode", countryCode);
        return params;
    }

    public Single<Result> verifyPhone(String smsCode, String countryCode, String phone) {
        return api.attemptPhoneValidation(smsCode, buildParams(countryCode, phone))
                .map(new Function<ResponseBody, Result>() {
                    @Override
                    public Result apply(ResponseBody response) throws Exception {
                        JSONObject json = new JSONObject(response.string());
                        // Success needs a verified value whose string form is 1: {"verified":"1"}
                        // and {"verified":1} both give SendCodeSuccess, while 0 or a missing key
                        // gives SendCodeNotVerified.
                        if (json.has("verified") && json.getString("verified").equalsIgnoreCase("1")) {
                            return Result.SendCodeSuccess;
                        } else {
                            return Result.SendCodeNotVerified;
                        }
                    }
                }).onErrorReturn(new Function<Throwable, Result>() {
                    @Override
                    public Result apply(Throwable err) throws Exception {
                        return Result.SendCodeFailure;
                    }
                });
    }

    public io.reactivex.Completable sendSmsCode(String countryCode, String phone) {
        return api.sendValidationSms(buildParams(countryCode, phone));
    }
}
