/*
 * A single-method hook that lets the DI graph fill a SignInPasswordBuilder's fields.
 */
package com.miritec.koko.logged_out.sign_in.password;

public interface SignInPasswordInjector {
    void inject(SignInPasswordBuilder builder);
}
