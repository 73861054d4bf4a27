/*
 * Builds the phone verification objects: a PhoneVerificationUtil over the onboarding API, the
 * router from the Application, the interactor from its schedulers, router, helper and sign-up
 * listener, and ScreenActions bound to a given interactor.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification;

import android.app.Application;

import com.miritec.koko.logged_out.LoggedOutInteractor;
import com.miritec.onboarding.api.OnboardingApiClient;
import com.miritec.onboarding.util.PhoneVerificationUtil;

import io.reactivex.Scheduler;

public class PhoneVerificationModule {

    PhoneVerificationUtil providePhoneVerificationUtil(OnboardingApiClient apiClient) {
        return new PhoneVerificationUtil(apiClient.getApi());
    }

    PhoneVerificationInteractor.ScreenActions provideScreenActions(PhoneVerificationInteractor interactor) {
        // Qualified inner-class creation ties the actions to this interactor, so handle uses its
        // router, helper and listener.
        return interactor.new ScreenActions();
    }

    PhoneVerificationInteractor providePhoneVerificationInteractor(
            Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            PhoneVerificationRouter router,
            PhoneVerificationUtil verificationUtil,
            LoggedOutInteractor.ScreenListener loggedOutListener) {
        return new PhoneVerificationInteractor(subscribeScheduler, observeScheduler, router, verificationUtil, loggedOutListener);
    }

    PhoneVerificationRouter provideRouter(Application application) {
        return new PhoneVerificationRouter(application);
    }

    public PhoneVerificationModule() {
    }
}
