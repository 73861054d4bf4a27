/*
 * Declares the injection entry point that fills a SignUpPhoneBuilder's injected fields.
 */
package com.miritec.koko.logged_out.sign_up.phone;

public interface SignUpPhoneBuilderComponent {
    void inject(SignUpPhoneBuilder signUpPhoneBuilder);
}
