package com.miritec.koko.logged_out.sign_in.phone;

/**
 * Phone screen scope of the sign-in component; its inject fills SignInPhoneBuilder.
 */
public interface SignInPhoneComponent extends SignInPhoneInjector {
}
