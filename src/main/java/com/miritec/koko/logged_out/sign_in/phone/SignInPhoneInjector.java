/*
 * Injector, taken from the root subcomponent, that fills a SignInPhoneBuilder's fields.
 */
package com.miritec.koko.logged_out.sign_in.phone;

public interface SignInPhoneInjector {
    void inject(SignInPhoneBuilder builder);
}
