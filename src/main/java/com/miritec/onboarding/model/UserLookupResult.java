/*
 * Wraps a lookup outcome: the no-argument form means no user was found; otherwise it keeps the
 * user and, when given, the login method.
 */
package com.miritec.onboarding.model;

public class UserLookupResult {
    private UserInfo user;
    private String loginMethod;

    public UserLookupResult() { }

    public UserLookupResult(UserInfo user) {
        this.user = user;
    }

    public UserLookupResult(UserInfo user, String loginMethod) {
        this.user = user;
        this.loginMethod = loginMethod;
    }

    public UserInfo getUser() {
        return user;
    }
}
