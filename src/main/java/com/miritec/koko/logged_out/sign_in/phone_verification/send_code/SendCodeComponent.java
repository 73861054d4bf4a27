/*
 * Injection entry point that fills the router, presenter and interactor fields of a
 * SendCodeScreen.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification.send_code;

public interface SendCodeComponent {
    void inject(SendCodeScreen screen);
}
