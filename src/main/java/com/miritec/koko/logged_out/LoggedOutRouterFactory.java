/*
 * Dagger factory that builds a LoggedOutRouter by passing the Application from its provider to
 * LoggedOutModule.provideRouter; get and provideRouter do the same thing, and create only wraps
 * the constructor.
 */
package com.miritec.koko.logged_out;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LoggedOutRouterFactory implements Factory<LoggedOutRouter> {
    private final LoggedOutModule module;
    private final Provider<Application> applicationProvider;

    @Override
    public LoggedOutRouter get() {
        return provideRouter();
    }

    public LoggedOutRouterFactory(LoggedOutModule module, Provider<Application> applicationProvider) {
        // These asserts run only when Java assertions are enabled; otherwise null arguments are
        // stored as they are.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    public LoggedOutRouter provideRouter() {
        // A null from the module makes checkNotNull throw NullPointerException with this message.
        return Preconditions.<LoggedOutRouter>checkNotNull(
                module.provideRouter(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<LoggedOutRouter> create(LoggedOutModule module, Provider<Application> applicationProvider) {
        return new LoggedOutRouterFactory(module, applicationProvider);
    }
}
