/*
 * Supplies PhoneVerificationRouter instances by passing the Application from its provider to the
 * module's provideRouter.
 */
package com.miritec.koko.logged_out.sign_in.phone_verification;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PhoneVerificationRouter_Factory implements Factory<PhoneVerificationRouter> {
    private final PhoneVerificationModule module;
    private final Provider<Application> applicationProvider;

    public PhoneVerificationRouter_Factory(PhoneVerificationModule module, Provider<Application> applicationProvider) {
        // The asserts run only with assertions enabled.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public PhoneVerificationRouter get() {
        // Each call builds a new router through the module; a null result raises
        // NullPointerException with the message given.
        return Preconditions.checkNotNull(this.module.provideRouter(this.applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PhoneVerificationRouter> create(PhoneVerificationModule module, Provider<Application> applicationProvider) {
        return new PhoneVerificationRouter_Factory(module, applicationProvider);
    }
}
