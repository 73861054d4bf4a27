/*
 * Provides the presenter queue to Dagger. Each get or createDriveQueue call reads both schedulers
 * and the application from their providers. It passes them to
 * EventfulDriveListModule.provideDriveQueue in subscribe, observe, application order. A null
 * result makes Preconditions.checkNotNull throw a NullPointerException with the shown message, and
 * the static create method is shorthand for the constructor.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.eventful_drive_list;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import java.util.Queue;

import javax.inject.Provider;

public final class EventfulDriveQueueFactory implements Factory {
    private final EventfulDriveListModule module;

    private final Provider<Scheduler> subscribeScheduler;

    private final Provider<Scheduler> observeScheduler;

    private final Provider<Application> application;

    @Override
    public Object get() {
        return createDriveQueue();
    }

    public EventfulDriveQueueFactory(
            EventfulDriveListModule module,
            Provider<Scheduler> subscribeScheduler,
            Provider<Scheduler> observeScheduler,
            Provider<Application> application) {
        // These asserts check the providers only when assertions are enabled at runtime.
        assert module != null;
        this.module = module;
        assert subscribeScheduler != null;
        this.subscribeScheduler = subscribeScheduler;
        assert observeScheduler != null;
        this.observeScheduler = observeScheduler;
        assert application != null;
        this.application = application;
    }

    /**
     * Nothing is cached here. Since the module builds a new presenter and a new queue on every
     * call, every call returns a distinct queue holding a distinct presenter.
     */
    public Queue<EventfulDriveListPresenter> createDriveQueue() {
        return Preconditions.checkNotNull(
                module.provideDriveQueue(subscribeScheduler.get(),
                        observeScheduler.get(),
                        application.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Queue<EventfulDriveListPresenter>> create(
            EventfulDriveListModule module,
            Provider<Scheduler> subscribeScheduler,
            Provider<Scheduler> observeScheduler,
            Provider<Application> application) {
        return new EventfulDriveQueueFactory(module, subscribeScheduler, observeScheduler, application);
    }
}
