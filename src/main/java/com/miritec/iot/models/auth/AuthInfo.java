package com.miritec.iot.models.auth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How a provider's account is signed in to: a login page to show, with the script that reads the
 * sites' authorization from it. Without a login URL the app asks for the account's user name and
 * password itself.
 */
public class AuthInfo {

    private final JSONObject json;

    public AuthInfo(JSONObject json) {
        this.json = json;
    }

    public String getLoginUrl() throws JSONException {
        return json.isNull("loginUrl") ? null : json.getString("loginUrl");
    }

    public String getLoginScript() throws JSONException {
        return json.isNull("loginScript") ? null : json.getString("loginScript");
    }
}
