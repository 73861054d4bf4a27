/*
 * Dagger factory for LoginUtil: each get fetches an OnboardingApiClient from the provider and
 * passes it to LoggedOutModule.provideLoginUtil. Whether instances are shared depends on the
 * module and the provider, not on this class.
 */
package com.miritec.koko.logged_out;

import com.miritec.onboarding.api.OnboardingApiClient;
import com.miritec.onboarding.util.LoginUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LoginUtilFactory implements Factory<LoginUtil> {
    private final LoggedOutModule module;
    private final Provider<OnboardingApiClient> apiProvider;

    @Override
    public LoginUtil get() {
        return provideLoginUtil();
    }

    public LoginUtilFactory(LoggedOutModule module, Provider<OnboardingApiClient> apiProvider) {
        assert module != null;
        this.module = module;
        assert apiProvider != null;
        this.apiProvider = apiProvider;
    }

    public LoginUtil provideLoginUtil() {
        // checkNotNull turns a null result from the module into a NullPointerException carrying
        // this message, instead of returning it.
        return Preconditions.<LoginUtil>checkNotNull(
                module.provideLoginUtil(apiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<LoginUtil> create(LoggedOutModule module, Provider<OnboardingApiClient> apiProvider) {
        return new LoginUtilFactory(module, apiProvider);
    }
}
