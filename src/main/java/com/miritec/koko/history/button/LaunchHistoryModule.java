/*
 * Supplies the presenter and interactor and wires them together: provideInteractor creates the
 * interactor and a listener that share one presenter, keeps the listener, and registers it on that
 * presenter. The presenter's attach and detach call the listener, so this wiring has to happen
 * before its view is attached.
 */
package com.miritec.koko.history.button;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.utils.AnalyticsTracker;

import io.reactivex.Scheduler;

public class LaunchHistoryModule {
    protected LaunchHistoryListener listener;

    public LaunchHistoryPresenter providePresenter() {
        return new LaunchHistoryPresenter<>();
    }

    public LaunchHistoryInteractor provideInteractor(
            Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            Application application,
            LaunchHistoryPresenter presenter,
            EventBus bus,
            AnalyticsTracker analytics
    ) {
        // The Application is cast to AppComponent, so an application not implementing it throws
        // ClassCastException here.
        LaunchHistoryInteractor interactor = new LaunchHistoryInteractor((AppComponent) application, presenter);
        // Each call replaces both the stored listener and the presenter's listener.
        this.listener = new LaunchHistoryListener(subscribeScheduler, observeScheduler, interactor, presenter, bus, analytics);
        presenter.setListener(listener);
        return interactor;
    }
}
