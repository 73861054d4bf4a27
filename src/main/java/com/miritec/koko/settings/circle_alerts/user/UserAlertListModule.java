/*
 * Builds the user alert list presenter and its router, and keeps the presenter so a separate
 * factory can hand out that same instance. provideRouter must run before getPresenter returns
 * anything but null. Each call replaces the stored presenter. The Application argument is cast to
 * AppComponent, so the application class must implement that interface or the call throws
 * ClassCastException.
 */
package com.miritec.koko.settings.circle_alerts.user;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.repository.CircleRepository;
import com.miritec.model_store.repository.CircleSettingFetcher;

import io.reactivex.subjects.Subject;
import io.reactivex.Scheduler;

public class UserAlertListModule {

    /**
     * Holds the presenter from the latest provideRouter call. It is null until that call and is
     * overwritten by every later one.
     */
    private UserAlertListPresenter presenter;

    /**
     * Returns null if provideRouter has not run yet.
     */
    UserAlertListPresenter getPresenter() {
        return this.presenter;
    }

    UserAlertListRouter provideRouter(
            Application application,
            Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            CircleRepository circleStore,
            Subject<String> circleIdSubject,
            CircleSettingFetcher memberStore,
            String circleId,
            com.miritec.android.core360.bus.EventBus eventTracker,
            AnalyticsTracker featureUtils) {
        presenter = new UserAlertListPresenter(subscribeScheduler,
                                               observeScheduler,
                                               circleStore,
                                               circleIdSubject,
                                               memberStore,
                                               circleId,
                                               eventTracker,
                                               featureUtils);
        // The router and the stored field share one presenter, so the presenter factory and the
        // router see the same object.
        return new UserAlertListRouter((AppComponent) application, presenter);
    }
}
