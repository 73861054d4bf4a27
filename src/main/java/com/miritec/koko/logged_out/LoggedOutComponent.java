/*
 * Declares the logged-out Dagger subcomponent: it creates sign-in and sign-up subcomponents from
 * their modules and fills LoggedOutInjector.
 */
package com.miritec.koko.logged_out;

import com.miritec.koko.logged_out.sign_in.SignInComponent;
import com.miritec.koko.logged_out.sign_in.SignInModule;
import com.miritec.koko.logged_out.sign_up.SignUpComponent;
import com.miritec.koko.logged_out.sign_up.SignUpModule;

public interface LoggedOutComponent {

    /**
     * Each call takes the module that configures the new subcomponent.
     */
    SignInComponent signInComponent(SignInModule module);

    SignUpComponent signUpComponent(SignUpModule module);

    /**
     * Used by LoggedOutInjector's constructor to fill its router and interactor.
     */
    void inject(LoggedOutInjector injector);
}
