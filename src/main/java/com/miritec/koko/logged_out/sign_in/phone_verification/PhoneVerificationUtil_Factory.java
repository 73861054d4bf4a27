/*
 * Supplies PhoneVerificationUtil instances by handing the OnboardingApiClient from its provider to
 * the module, which wraps the client's API.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification;

import com.miritec.onboarding.api.OnboardingApiClient;
import com.miritec.onboarding.util.PhoneVerificationUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PhoneVerificationUtil_Factory implements Factory<PhoneVerificationUtil> {
    private final PhoneVerificationModule module;
    private final Provider<OnboardingApiClient> apiClientProvider;

    public PhoneVerificationUtil_Factory(PhoneVerificationModule module, Provider<OnboardingApiClient> apiClientProvider) {
        // The asserts run only with assertions enabled; otherwise a null is stored and fails in
        // get().
        assert module != null;
        this.module = module;
        assert apiClientProvider != null;
        this.apiClientProvider = apiClientProvider;
    }

    @Override
    public PhoneVerificationUtil get() {
        // Each call builds a new helper, reading getApi at that moment. A null from the module
        // raises NullPointerException with this message.
        return Preconditions.checkNotNull(this.module.providePhoneVerificationUtil(this.apiClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PhoneVerificationUtil> create(PhoneVerificationModule module, Provider<OnboardingApiClient> apiClientProvider) {
        return new PhoneVerificationUtil_Factory(module, apiClientProvider);
    }
}
