/*
 * Mutable user record that UserLookupUtil fills field by field from a lookup reply, storing null
 * for any key that is absent or JSON null; only id and first name can be read back.
 */
package com.miritec.onboarding.model;

public class UserInfo {
    private String id;
    private String loginEmail;
    private String firstName;
    private String lastName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLoginEmail(String loginEmail) {
        this.loginEmail = loginEmail;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
