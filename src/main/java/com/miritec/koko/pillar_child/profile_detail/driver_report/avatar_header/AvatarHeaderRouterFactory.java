/*
 * Dagger-style factory for the avatar header router. It pulls one value from each of six providers
 * and passes them to AvatarHeaderModule.provideRouter. That module call also creates an interactor
 * and stores it in the module, so each get here replaces the interactor that
 * AvatarHeaderInteractorFactory returns next. A null router from the module fails with a
 * NullPointerException.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header;

import android.app.Application;
import android.content.Context;

import com.miritec.model_store.repository.MemberRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class AvatarHeaderRouterFactory implements Factory<AvatarHeaderRouter> {
    private final AvatarHeaderModule module;
    private final Provider<Application> applicationProvider;
    private final Provider<Scheduler> schedulerProvider;
    private final Provider<Scheduler> mainSchedulerProvider;
    private final Provider<AvatarHeaderPresenter> presenterProvider;
    private final Provider<Context> contextProvider;
    private final Provider<MemberRepository> storeProvider;

    public AvatarHeaderRouterFactory(AvatarHeaderModule module, Provider<Application> applicationProvider,
                                     Provider<Scheduler> schedulerProvider,
                                     Provider<Scheduler> mainSchedulerProvider,
                                     Provider<AvatarHeaderPresenter> presenterProvider,
                                     Provider<Context> contextProvider,
                                     Provider<MemberRepository> storeProvider) {
        // Active only with JVM assertions enabled; without them a null provider is stored and
        // fails when get() runs.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert schedulerProvider != null;
        this.schedulerProvider = schedulerProvider;
        assert mainSchedulerProvider != null;
        this.mainSchedulerProvider = mainSchedulerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert storeProvider != null;
        this.storeProvider = storeProvider;
    }

    @Override
    public AvatarHeaderRouter get() {
        // Not cached: every call runs provideRouter again and so builds a new router and a new
        // interactor.
        return provideRouter();
    }

    public AvatarHeaderRouter provideRouter() {
        // Argument order must match provideRouter's parameters. The two Scheduler providers share
        // a type, so the compiler would not catch a swap: the first becomes the interactor's
        // subscribe scheduler and the second its observe scheduler.
        return Preconditions
                .checkNotNull(module.provideRouter(applicationProvider.get(), schedulerProvider.get(),
                        mainSchedulerProvider.get(), presenterProvider.get(),
                        contextProvider.get(), storeProvider.get()),
                        "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point that only forwards to the constructor.
     */
    public static Factory<AvatarHeaderRouter> create(AvatarHeaderModule module,
                                                     Provider<Application> applicationProvider,
                                                     Provider<Scheduler> schedulerProvider,
                                                     Provider<Scheduler> mainSchedulerProvider,
                                                     Provider<AvatarHeaderPresenter> presenterProvider,
                                                     Provider<Context> contextProvider,
                                                     Provider<MemberRepository> storeProvider) {

        return new AvatarHeaderRouterFactory(module, applicationProvider,
                schedulerProvider, mainSchedulerProvider,
                presenterProvider, contextProvider, storeProvider);
    }
}
