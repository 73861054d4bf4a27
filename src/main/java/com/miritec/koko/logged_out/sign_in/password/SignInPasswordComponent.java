package com.miritec.koko.logged_out.sign_in.password;

/**
 * Password screen scope of the sign-in component; its inject fills SignInPasswordBuilder.
 */
public interface SignInPasswordComponent extends SignInPasswordInjector {
}
