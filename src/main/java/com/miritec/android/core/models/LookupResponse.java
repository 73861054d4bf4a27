/*
 * Result of a user lookup: the user and the login method. Either one is null when the object is
 * built with a shorter constructor.
 */
package com.miritec.android.core.models;

import com.miritec.android.core.models.gson.User;

public class LookupResponse {
    private User user;
    private String loginMethod;

    public LookupResponse(){}

    public LookupResponse(User user) {
        this.user = user;
    }

    public LookupResponse(User user, String loginMethod) {
        this.user = user;
        this.loginMethod = loginMethod;
    }

    public User getUser() {
        return user;
    }

    public String getLoginMethod() {
        return loginMethod;
    }
}
