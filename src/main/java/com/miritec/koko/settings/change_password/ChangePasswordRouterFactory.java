/*
 * Dagger factory that builds a ChangePasswordRouter by pulling one value from each of its eight
 * providers and passing them to ChangePasswordModule.provideRouter. The raw Factory get() and the
 * typed provideRouter() do the same work, and create() is a static shortcut for the constructor.
 * Nothing is cached here, so every get() asks the providers again and calls the module again.
 */
package com.miritec.koko.settings.change_password;

import android.app.Application;
import android.view.MenuItem;

import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.base.localstore.MemberEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class ChangePasswordRouterFactory implements Factory {

    @Override
    public Object get() {
        return provideRouter();
    }

    /**
     * Module whose provideRouter does the actual building; this factory only gathers its
     * arguments.
     */
    private final ChangePasswordModule module;
    private final Provider<Application> application;
    private final Provider<Scheduler> ioScheduler;
    private final Provider<Scheduler> mainScheduler;
    private final Provider<ChangePasswordPresenter2> presenter;
    /**
     * Filled from the constructor's profileObservable argument; both names refer to the same
     * provider.
     */
    private final Provider<Flowable<MemberEntity>> memberObservable;
    private final Provider<Observable<MenuItem>> menuItemObservable;
    private final Provider<MemberStore> memberStore;
    private final Provider<AnalyticsTracker> utils;

    public ChangePasswordRouterFactory(ChangePasswordModule module,
                                       Provider<Application> application,
                                       Provider<Scheduler> ioScheduler,
                                       Provider<Scheduler> mainScheduler,
                                       Provider<ChangePasswordPresenter2> presenter,
                                       Provider<Flowable<MemberEntity>> profileObservable,
                                       Provider<Observable<MenuItem>> menuItemObservable,
                                       Provider<MemberStore> memberStore,
                                       Provider<AnalyticsTracker> utils) {
        // These asserts only run when the JVM has assertions enabled. Without them, a null
        // provider is stored and only fails at the first get() on it.
        assert module != null;
        this.module = module;
        assert application != null;
        this.application = application;
        assert ioScheduler != null;
        this.ioScheduler = ioScheduler;
        assert mainScheduler != null;
        this.mainScheduler = mainScheduler;
        assert presenter != null;
        this.presenter = presenter;
        assert profileObservable != null;
        this.memberObservable = profileObservable;
        assert menuItemObservable != null;
        this.menuItemObservable = menuItemObservable;
        // utils is stored before memberStore, unlike the parameter order; the order of these
        // assignments has no effect.
        assert utils != null;
        this.utils = utils;
        assert memberStore != null;
        this.memberStore = memberStore;
    }

    /**
     * Arguments go in the module's order: application, the io and main schedulers, presenter,
     * member stream, menu item stream, member store, then tracker. A null result from the module
     * becomes a NullPointerException carrying the message below.
     */
    public ChangePasswordRouter provideRouter() {
        return Preconditions.checkNotNull(
                module.provideRouter(application.get(), ioScheduler.get(), mainScheduler.get(),
                        presenter.get(), memberObservable.get(), menuItemObservable.get(), memberStore.get(), utils.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Same as calling the constructor, with the arguments in exactly the same order.
     */
    public static Factory<ChangePasswordRouter> create(ChangePasswordModule module,
                                                       Provider<Application> application,
                                                       Provider<Scheduler> ioScheduler,
                                                       Provider<Scheduler> mainScheduler,
                                                       Provider<ChangePasswordPresenter2> presenter,
                                                       Provider<Flowable<MemberEntity>> profileObservable,
                                                       Provider<Observable<MenuItem>> menuItemObservablee,
                                                       Provider<MemberStore> memberStoree,
                                                       Provider<AnalyticsTracker> utils) {
        return new ChangePasswordRouterFactory(module, application, ioScheduler,
                mainScheduler, presenter, profileObservable, menuItemObservablee, memberStoree, utils);
    }
}
