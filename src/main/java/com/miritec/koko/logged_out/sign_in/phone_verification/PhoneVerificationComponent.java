/*
 * Declares the phone verification component. It fills a PhoneVerificationHolder's fields, and it
 * builds the enter-code and send-code child components, each from its own module.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification;

public interface PhoneVerificationComponent {

    void inject(PhoneVerificationHolder phoneVerificationHolder);

    com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodeComponent enterCodeComponent(com.miritec.koko.logged_out.sign_in.phone_verification.enter_code.EnterCodeModule module);

    com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeComponent sendCodeComponent(com.miritec.koko.logged_out.sign_in.phone_verification.send_code.SendCodeModule module);
}
