/*
 * Factory that builds a LoveNoteRouter by passing the application, two schedulers and the
 * activity-event subject to LoveNoteModule.provideRouter. Every get() goes back to the module, so
 * each call creates a new router and interactor pair and replaces the interactor the module hands
 * out afterwards.
 */
package com.miritec.koko.love_note;

import android.app.Application;

import com.miritec.koko.rx.ActivityEvent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;
import javax.inject.Provider;

public final class LoveNoteModule_ProvideRouterFactory implements Factory<LoveNoteRouter> {

    private final LoveNoteModule module;
    private final Provider<Application> applicationProvider;
    /**
     * The two scheduler providers are told apart only by position: the first is passed to the
     * module as the subscribe scheduler and the second as the observe scheduler.
     */
    private final Provider<Scheduler> ioSchedulerProvider;
    private final Provider<Scheduler> uiSchedulerProvider;
    private final Provider<PublishSubject<ActivityEvent>> activityEventsProvider;

    public LoveNoteModule_ProvideRouterFactory(LoveNoteModule module, Provider<Application> applicationProvider, Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> uiSchedulerProvider, Provider<PublishSubject<ActivityEvent>> activityEventsProvider) {

        // These asserts run only when Java assertions are enabled; without them a null provider is
        // stored as is.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert ioSchedulerProvider != null;
        this.ioSchedulerProvider = ioSchedulerProvider;
        assert uiSchedulerProvider != null;
        this.uiSchedulerProvider = uiSchedulerProvider;
        assert activityEventsProvider != null;
        this.activityEventsProvider = activityEventsProvider;
    }

    @Override
    public LoveNoteRouter get() {
        return provideRouter();
    }

    public LoveNoteRouter provideRouter() {
        // The four providers are read in argument order on every call, and a null router from the
        // module throws instead of being returned.
        return Preconditions.checkNotNull(module.provideRouter(applicationProvider.get(), ioSchedulerProvider.get(), uiSchedulerProvider.get(), activityEventsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<LoveNoteRouter> create(LoveNoteModule module, Provider<Application> applicationProvider, Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> uiSchedulerProvider, Provider<PublishSubject<ActivityEvent>> activityEventsProvider) {
        return new LoveNoteModule_ProvideRouterFactory(module, applicationProvider, ioSchedulerProvider, uiSchedulerProvider, activityEventsProvider);
    }
}
