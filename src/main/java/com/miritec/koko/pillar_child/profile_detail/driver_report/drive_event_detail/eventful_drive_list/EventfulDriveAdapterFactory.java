/*
 * Builds an EventfulDriveListAdapter for Dagger. Each get or createAdapter call reads a fresh
 * Application and presenter queue from the two providers and passes them to
 * EventfulDriveListModule.provideEventfulDriveListAdapter. A null result makes
 * Preconditions.checkNotNull throw a NullPointerException with the shown message. The static
 * create method is shorthand for the constructor.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Queue;

import javax.inject.Provider;

public final class EventfulDriveAdapterFactory implements Factory {
    private final EventfulDriveListModule module;

    private final Provider<Application> application;

    private final Provider<Queue<EventfulDriveListPresenter>> driveQueueProvider;

    @Override
    public Object get() {
        return createAdapter();
    }

    public EventfulDriveAdapterFactory(
            EventfulDriveListModule module,
            Provider<Application> application,
            Provider<Queue<EventfulDriveListPresenter>> driveQueueProvider) {
        // These asserts run only when the JVM has assertions enabled.
        assert module != null;
        this.module = module;
        assert application != null;
        this.application = application;
        assert driveQueueProvider != null;
        this.driveQueueProvider = driveQueueProvider;
    }

    /**
     * Nothing is cached, so every call invokes both providers and the module method again.
     */
    public EventfulDriveListAdapter createAdapter() {
        return Preconditions.checkNotNull(module.provideEventfulDriveListAdapter(application.get(),
                driveQueueProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<EventfulDriveListAdapter> create(
            EventfulDriveListModule module,
            Provider<Application> application,
            Provider<Queue<EventfulDriveListPresenter>> driveQueueProvider) {
        return new EventfulDriveAdapterFactory(module, application, driveQueueProvider);
    }
}
