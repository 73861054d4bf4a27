/*
 * Supplies the router for dependency injection by calling DriveEventDetailModule.provideRouter
 * with a subject taken from the provider. get() calls provideRouter every time, and provideRouter
 * constructs a new router on each call. A null result throws NullPointerException with the given
 * message. The asserts check the constructor arguments only when assertions are enabled.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail;

import com.miritec.koko.rx.ActivityEvent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

public final class DriveEventDetailModule_ProvideRouterFactory
        implements Factory<DriveEventDetailInteractor2> {
    private final DriveEventDetailModule module;
    private final Provider<PublishSubject<ActivityEvent>> activitySubjectProvider;

    public DriveEventDetailModule_ProvideRouterFactory(
            DriveEventDetailModule module,
            Provider<PublishSubject<ActivityEvent>> activitySubjectProvider) {
        assert module != null;
        this.module = module;
        assert activitySubjectProvider != null;
        this.activitySubjectProvider = activitySubjectProvider;
    }

    @Override
    public DriveEventDetailInteractor2 get() {
        return Preconditions.checkNotNull(
                module.provideRouter(activitySubjectProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DriveEventDetailInteractor2> create(
            DriveEventDetailModule module,
            Provider<PublishSubject<ActivityEvent>> activitySubjectProvider) {
        return new DriveEventDetailModule_ProvideRouterFactory(module, activitySubjectProvider);
    }
}
