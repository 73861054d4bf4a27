/*
 * Dagger factory that asks SignInModule for a new SignInRouter built from the Application its
 * provider returns; get and provideRouter make the same call, and create only wraps the
 * constructor.
 */
package com.miritec.koko.logged_out.sign_in;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SignInRouterFactory implements Factory<SignInRouter> {
    private final SignInModule module;
    private final Provider<Application> applicationProvider;

    @Override
    public SignInRouter get() {
        return provideRouter();
    }

    public SignInRouterFactory(SignInModule module, Provider<Application> applicationProvider) {
        // The asserts guard against null arguments only when assertions are enabled at runtime.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    public SignInRouter provideRouter() {
        // A null router from the module is turned into a NullPointerException with this message.
        return Preconditions.<SignInRouter>checkNotNull(
                module.provideSignInRouter(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SignInRouter> create(SignInModule module, Provider<Application> applicationProvider) {
        return new SignInRouterFactory(module, applicationProvider);
    }
}
