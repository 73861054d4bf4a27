/*
 * Builds the router by taking a value from each of seven providers and passing them, with the
 * module, to createRouter. As a side effect, that call also creates the interactor and links it to
 * the presenter. A null result from createRouter fails with a NullPointerException.
 */
package com.miritec.koko.settings.home.profile_header;

import android.app.Application;
import android.content.Context;

import com.miritec.model_store.repository.MemberRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import io.reactivex.Scheduler;

public final class ProfileHeaderModule_ProvideRouterFactory
        implements Factory<ProfileHeaderRouter> {
    private final ProfileHeaderModule module;
    private final Provider<Application> applicationProvider;
    /**
     * Its value goes to createRouter's subscribeScheduler parameter.
     */
    private final Provider<Scheduler> ioSchedulerProvider;
    /**
     * Its value goes to createRouter's observeScheduler parameter, the scheduler on which the
     * interactor maps and shows the member.
     */
    private final Provider<Scheduler> mainSchedulerProvider;
    private final Provider<ProfileHeaderPresenter> presenterProvider;
    private final Provider<Context> contextProvider;
    private final Provider<MemberRepository> storeProvider;
    /**
     * Its value becomes the circleId the interactor passes to the view-model mapper.
     */
    private final Provider<String> circleIdProvider;

    public ProfileHeaderModule_ProvideRouterFactory(ProfileHeaderModule module,
                                                    Provider<Application> applicationProvider,
                                                    Provider<Scheduler> ioSchedulerProvider,
                                                    Provider<Scheduler> mainSchedulerProvider,
                                                    Provider<ProfileHeaderPresenter> presenterProvider,
                                                    Provider<Context> contextProvider,
                                                    Provider<MemberRepository> storeProvider,
                                                    Provider<String> circleIdProvider) {
        // Each assert guards a dependency only when assertions are enabled at run time. With them
        // off, a null provider is stored and shows up as a NullPointerException on get.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert ioSchedulerProvider != null;
        this.ioSchedulerProvider = ioSchedulerProvider;
        assert mainSchedulerProvider != null;
        this.mainSchedulerProvider = mainSchedulerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert storeProvider != null;
        this.storeProvider = storeProvider;
        assert circleIdProvider != null;
        this.circleIdProvider = circleIdProvider;
    }

    @Override
    public ProfileHeaderRouter get() {
        // Every get queries all seven providers afresh and calls createRouter again, so repeated
        // calls build new routers and interactors and replace the interactor the module holds. The
        // argument order must match createRouter: application, subscribe scheduler, observe
        // scheduler, presenter, context, repository, circle id. The two schedulers share a type,
        // so swapping them would still compile.
        return Preconditions.checkNotNull(module.createRouter(applicationProvider.get(),
                ioSchedulerProvider.get(), mainSchedulerProvider.get(), presenterProvider.get(),
                contextProvider.get(), storeProvider.get(), circleIdProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static form of the constructor, taking the same eight arguments in the same order.
     */
    public static Factory<ProfileHeaderRouter> create(ProfileHeaderModule module,
                                                      Provider<Application> applicationProvider,
                                                      Provider<Scheduler> ioSchedulerProvider,
                                                      Provider<Scheduler> mainSchedulerProvider,
                                                      Provider<ProfileHeaderPresenter> presenterProvider,
                                                      Provider<Context> contextProvider,
                                                      Provider<MemberRepository> storeProvider,
                                                      Provider<String> circleIdProvider) {
        return new ProfileHeaderModule_ProvideRouterFactory(module, applicationProvider,
                ioSchedulerProvider, mainSchedulerProvider, presenterProvider,
                contextProvider, storeProvider, circleIdProvider);
    }
}
