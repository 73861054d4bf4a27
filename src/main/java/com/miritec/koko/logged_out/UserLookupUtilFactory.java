/*
 * Dagger factory for UserLookupUtil: get and provideUserLookupUtil both ask the provider for an
 * OnboardingApiClient and hand it to LoggedOutModule.provideUserLookupUtil. UserLookupUtil is the
 * type SignInInteractor calls lookupByPhone on.
 */
package com.miritec.koko.logged_out;

import com.miritec.onboarding.api.OnboardingApiClient;
import com.miritec.onboarding.util.UserLookupUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class UserLookupUtilFactory implements Factory<UserLookupUtil> {
    private final LoggedOutModule module;
    private final Provider<OnboardingApiClient> apiProvider;

    @Override
    public UserLookupUtil get() {
        return provideUserLookupUtil();
    }

    public UserLookupUtilFactory(LoggedOutModule module, Provider<OnboardingApiClient> apiProvider) {
        // Null checks here rely on Java assertions, which are off unless enabled.
        assert module != null;
        this.module = module;
        assert apiProvider != null;
        this.apiProvider = apiProvider;
    }

    public UserLookupUtil provideUserLookupUtil() {
        // A null from the module fails fast here with a NullPointerException instead of reaching
        // the caller.
        return Preconditions.<UserLookupUtil>checkNotNull(
                module.provideUserLookupUtil(apiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<UserLookupUtil> create(LoggedOutModule module, Provider<OnboardingApiClient> apiProvider) {
        return new UserLookupUtilFactory(module, apiProvider);
    }
}
