/*
 * Dagger component interface for the sign-in flow. inject fills a SignInInjector's router and
 * interactor fields, and the remaining methods open child components for the phone verification,
 * email, password and phone screens, each from the module passed in.
 */
package com.miritec.koko.logged_out.sign_in;

import com.miritec.koko.logged_out.sign_in.email.SignInEmailComponent;
import com.miritec.koko.logged_out.sign_in.email.SignInEmailModule;
import com.miritec.koko.logged_out.sign_in.password.SignInPasswordComponent;
import com.miritec.koko.logged_out.sign_in.password.SignInPasswordModule;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhoneComponent;
import com.miritec.koko.logged_out.sign_in.phone.SignInPhoneModule;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationComponent;
import com.miritec.koko.logged_out.sign_in.phone_verification.PhoneVerificationModule;

public interface SignInComponent {

    void inject(SignInInjector holder);
    PhoneVerificationComponent phoneVerificationScreen(PhoneVerificationModule module);
    /**
     * The three buildFeatureComponent overloads differ only by module type, so callers choose the
     * screen by the module they pass.
     */
    SignInEmailComponent buildFeatureComponent(SignInEmailModule module);
    SignInPasswordComponent buildFeatureComponent(SignInPasswordModule module);
    SignInPhoneComponent buildFeatureComponent(SignInPhoneModule module);
}
