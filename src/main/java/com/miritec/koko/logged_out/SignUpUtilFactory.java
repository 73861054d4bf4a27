/*
 * Dagger factory producing SignUpUtil from LoggedOutModule.provideSignUpUtil, fed with the
 * OnboardingApiClient its provider returns on each get call; create only wraps the constructor.
 */
package com.miritec.koko.logged_out;

import com.miritec.onboarding.api.OnboardingApiClient;
import com.miritec.onboarding.util.SignUpUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SignUpUtilFactory implements Factory<SignUpUtil> {
    private final LoggedOutModule module;
    private final Provider<OnboardingApiClient> apiProvider;

    @Override
    public SignUpUtil get() {
        return provideSignUpUtil();
    }

    public SignUpUtilFactory(LoggedOutModule module, Provider<OnboardingApiClient> apiProvider) {
        // The asserts reject null arguments only when assertions are enabled at runtime.
        assert module != null;
        this.module = module;
        assert apiProvider != null;
        this.apiProvider = apiProvider;
    }

    public SignUpUtil provideSignUpUtil() {
        // The module must not return null; checkNotNull throws NullPointerException with this
        // message if it does.
        return Preconditions.<SignUpUtil>checkNotNull(
                module.provideSignUpUtil(apiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SignUpUtil> create(LoggedOutModule module, Provider<OnboardingApiClient> apiProvider) {
        return new SignUpUtilFactory(module, apiProvider);
    }
}
