/*
 * Holds a token reply: Gson fills the access token and token type from their snake_case JSON keys
 * and fills user from the matching object. Callers only read it.
 */
package com.miritec.onboarding.model;

import org.json.JSONObject;

public class TokenResponse {
    @com.google.gson.annotations.SerializedName(value = "access_token")
    String accessToken;

    @com.google.gson.annotations.SerializedName(value = "token_type")
    String tokenType;

    UserInfo user;
    JSONObject rawJson;

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public UserInfo getUser() {
        return user;
    }

    public JSONObject getRawJson() {
        return rawJson;
    }
}
