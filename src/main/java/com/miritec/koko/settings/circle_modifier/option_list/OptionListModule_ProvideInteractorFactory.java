/*
 * Dagger factory for the OptionListInteractor: get and provideInteractor each take the Application
 * and the presenter queue from their providers, call OptionListModule.provideInteractor and reject
 * a null result.
 */
package com.miritec.koko.settings.circle_modifier.option_list;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Queue;

import javax.inject.Provider;

public final class OptionListModule_ProvideInteractorFactory implements Factory {
    private final OptionListModule module;
    private final Provider<Application> application;
    private final Provider<Queue<OptionListPresenter>> queueProvider;

    @Override
    public Object get() {
        // get is raw-typed because the class implements Factory without a type argument; the
        // public provideInteractor returns the typed value.
        return provideInteractor();
    }

    public OptionListModule_ProvideInteractorFactory(OptionListModule module,
                                                     Provider<Application> application,
                                                     Provider<Queue<OptionListPresenter>> queueProvider) {
        assert module != null;
        this.module = module;
        assert application != null;
        this.application = application;
        assert queueProvider != null;
        this.queueProvider = queueProvider;
    }

    public OptionListInteractor provideInteractor() {
        // checkNotNull throws NullPointerException with this message if the module returns null.
        return Preconditions.checkNotNull(
                module.provideInteractor(this.application.get(), this.queueProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<OptionListInteractor> create(OptionListModule module,
                                                       Provider<Application> application,
                                                       Provider<Queue<OptionListPresenter>> queue) {
        // Static entry point equivalent to the constructor; the returned factory asks its
        // providers again on each get.
        return new OptionListModule_ProvideInteractorFactory(module, application, queue);
    }
}
