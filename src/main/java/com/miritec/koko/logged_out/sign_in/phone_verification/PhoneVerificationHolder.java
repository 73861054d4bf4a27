/*
 * Wraps the phone verification graph. The constructor asks the app component's root subcomponent
 * for the phone verification component and injects itself, then exposes the router and interactor
 * it received.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification;

import com.miritec.koko.di.AppComponent;

public class PhoneVerificationHolder {

    PhoneVerificationRouter router;

    PhoneVerificationInteractor interactor;

    public PhoneVerificationHolder(AppComponent appComponent) {
        appComponent.getRootSubcomponent().getPhoneVerificationComponent().inject(this);
    }

    public PhoneVerificationRouter getRouter() {
        return router;
    }

    public PhoneVerificationInteractor getInteractor() {
        return interactor;
    }
}
