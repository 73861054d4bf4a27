/*
 * Declares the sign-up injection graph. inject fills a SignUpInjectTarget with its navigator and
 * interactor, and each of the other four methods takes one screen's module (name, password, e-mail
 * or phone) and returns that screen's child component.
 */
package com.miritec.koko.logged_out.sign_up;

import com.miritec.koko.logged_out.sign_up.email.SignUpEmailInjector;
import com.miritec.koko.logged_out.sign_up.email.SignUpEmailModule;
import com.miritec.koko.logged_out.sign_up.name.SignUpNameInjector;
import com.miritec.koko.logged_out.sign_up.name.SignUpNameModule;
import com.miritec.koko.logged_out.sign_up.password.SignUpPasswordModule;
import com.miritec.koko.logged_out.sign_up.password.SignUpPasswordSubcomponent;
import com.miritec.koko.logged_out.sign_up.phone.SignUpPhoneBuilderComponent;
import com.miritec.koko.logged_out.sign_up.phone.SignUpPhoneModule;

public interface SignUpComponent {
    /**
     * Called from the SignUpInjectTarget constructor.
     */
    void inject(SignUpInjectTarget target);

    SignUpNameInjector nameComponent(SignUpNameModule module);

    SignUpPasswordSubcomponent passwordComponent(SignUpPasswordModule module);

    SignUpEmailInjector emailComponent(SignUpEmailModule module);

    SignUpPhoneBuilderComponent phoneComponent(SignUpPhoneModule module);
}
