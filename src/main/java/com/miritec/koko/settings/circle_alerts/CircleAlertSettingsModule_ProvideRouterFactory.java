/*
 * Dagger factory that builds a CircleAlertSettingsRouter by taking one value from each of five
 * providers and calling CircleAlertSettingsModule.provideRouter with them. get() and
 * provideRouter() do the same work, and create() wraps the constructor. Nothing is cached, so each
 * call builds a new router and, through the module, a new settings presenter.
 */
package com.miritec.koko.settings.circle_alerts;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class CircleAlertSettingsModule_ProvideRouterFactory implements
        Factory {
    private final CircleAlertSettingsModule module;
    private final Provider<Application> application;
    private final Provider<Scheduler> ioScheduler;
    private final Provider<Scheduler> mainScheduler;
    /**
     * Supplies the view presenter that the module passes to both the router and the settings
     * presenter.
     */
    private final Provider<CircleAlertSettingsViewPresenter> viewPresenter;
    /**
     * Event bus, handed to the module as its analytics argument.
     */
    private final Provider<EventBus> analytics;

    @Override
    public Object get() {
        return provideRouter();
    }

    public CircleAlertSettingsModule_ProvideRouterFactory(CircleAlertSettingsModule module,
                                                          Provider<Application> application,
                                                          Provider<Scheduler> ioScheduler,
                                                          Provider<Scheduler> mainScheduler,
                                                          Provider<CircleAlertSettingsViewPresenter>
                                                                  viewPresenter,
                                                          Provider<EventBus> analytics) {
        // Checked only when JVM assertions are enabled.
        assert module != null;
        this.module = module;
        assert application != null;
        this.application = application;
        assert ioScheduler != null;
        this.ioScheduler = ioScheduler;
        assert mainScheduler != null;
        this.mainScheduler = mainScheduler;
        assert viewPresenter != null;
        this.viewPresenter = viewPresenter;
        assert analytics != null;
        this.analytics = analytics;
    }

    /**
     * Each provider's get() runs once per call, in argument order. A null router from the module
     * becomes a NullPointerException carrying the message below.
     */
    public CircleAlertSettingsRouter provideRouter() {
        return Preconditions.checkNotNull(
                module.provideRouter(application.get(), ioScheduler.get(), mainScheduler.get(),
                        viewPresenter.get(), analytics.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static shortcut equal to the constructor with the same arguments.
     */
    public static Factory<CircleAlertSettingsRouter> create(CircleAlertSettingsModule module,
                                                            Provider<Application> application,
                                                            Provider<Scheduler> ioScheduler,
                                                            Provider<Scheduler> mainScheduler,
                                                            Provider<CircleAlertSettingsViewPresenter>
                                                                    viewPresenter,
                                                            Provider<EventBus> analytics) {
        return new CircleAlertSettingsModule_ProvideRouterFactory(module, application,
                ioScheduler, mainScheduler, viewPresenter, analytics);
    }
}
