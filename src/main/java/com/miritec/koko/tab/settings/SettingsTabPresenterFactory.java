/*
 * Builds a SettingsTabPresenter on each get() by pulling an application, two schedulers, a
 * controller and an event bus from providers. These go to SettingsTabModule.providePresenter,
 * which also creates and wires a new interactor every time. Nothing is cached here, so repeated
 * calls give new presenter and interactor pairs.
 */
package com.miritec.koko.tab.settings;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class SettingsTabPresenterFactory implements Factory<SettingsTabPresenter> {

    private final SettingsTabModule module;
    private final Provider<Application> applicationProvider;
    private final Provider<Scheduler> ioSchedulerProvider;
    private final Provider<Scheduler> mainSchedulerProvider;
    private final Provider<SettingsTabController> controllerProvider;
    private final Provider<EventBus> analyticsProvider;

    public SettingsTabPresenterFactory(SettingsTabModule module,
            Provider<Application> applicationProvider,
            Provider<Scheduler> ioSchedulerProvider,
            Provider<Scheduler> mainSchedulerProvider,
            Provider<SettingsTabController> controllerProvider,
            Provider<EventBus> analyticsProvider) {
        // Each of these null checks runs only when Java assertions are enabled.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert ioSchedulerProvider != null;
        this.ioSchedulerProvider = ioSchedulerProvider;
        assert mainSchedulerProvider != null;
        this.mainSchedulerProvider = mainSchedulerProvider;
        assert controllerProvider != null;
        this.controllerProvider = controllerProvider;
        assert analyticsProvider != null;
        this.analyticsProvider = analyticsProvider;
    }

    @Override
    public SettingsTabPresenter get() {
        return provide();
    }

    public SettingsTabPresenter provide() {
        // Arguments are evaluated left to right. The io scheduler becomes the interactor's
        // subscribe scheduler, the main scheduler becomes its observe scheduler, and
        // analyticsProvider supplies the EventBus. A null result throws a NullPointerException
        // with this message.
        return Preconditions.checkNotNull(module
                        .providePresenter(applicationProvider.get(), ioSchedulerProvider.get(),
                                mainSchedulerProvider.get(), controllerProvider.get(),
                                analyticsProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point that only forwards to the constructor.
     */
    public static Factory<SettingsTabPresenter> create(SettingsTabModule module,
            Provider<Application> applicationProvider,
            Provider<Scheduler> ioSchedulerProvider,
            Provider<Scheduler> mainSchedulerProvider,
            Provider<SettingsTabController> controllerProvider,
            Provider<EventBus> analyticsProvider) {
        return new SettingsTabPresenterFactory(module, applicationProvider, ioSchedulerProvider,
                mainSchedulerProvider, controllerProvider, analyticsProvider);
    }
}
