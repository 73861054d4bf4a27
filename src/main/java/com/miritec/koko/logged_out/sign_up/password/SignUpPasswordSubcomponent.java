/*
 * Lets a subcomponent inject the password step's fields into a builder.
 */
package com.miritec.koko.logged_out.sign_up.password;

public interface SignUpPasswordSubcomponent {
    void inject(SignUpPasswordBuilder builder);
}
