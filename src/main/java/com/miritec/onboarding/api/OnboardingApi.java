/*
 * Declares the Retrofit endpoints used during onboarding. Account creation and token login return
 * a TokenResponse that the client's Gson converter parses. Lookup and phone validation return raw
 * bodies, which callers parse as JSON. The SMS send only signals completion or error.
 */
package com.miritec.onboarding.api;

import io.reactivex.Single;

import java.util.Map;

import okhttp3.ResponseBody;

import com.miritec.onboarding.model.TokenResponse;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface OnboardingApi {
    @FormUrlEncoded @POST("users")
    Single<TokenResponse> createUser(@FieldMap Map<String, String> params);

    @FormUrlEncoded @POST("oauth2/token")
    Single<TokenResponse> loginUser(@FieldMap Map<String, String> params);

    @GET("users/lookup")
    Single<ResponseBody> lookupUser(@QueryMap Map<String, String> params);

    @FormUrlEncoded @POST("users/sendValidationSms")
    io.reactivex.Completable sendValidationSms(@FieldMap Map<String, String> params);

    /**
     * The SMS code becomes a segment of the URL path, while phone and country code travel as form
     * fields.
     */
    @FormUrlEncoded @PUT("users/attemptValidationPhone/{smsCode}")
    Single<ResponseBody> attemptPhoneValidation(@Path("smsCode") String code, @FieldMap Map<String, String> params);
}
