/*
 * Builds the presenter and router together and links them both ways: the router receives the
 * presenter in its constructor, and the presenter receives the router through setRouter. The
 * Application must implement AppComponent or the cast throws ClassCastException. Each call
 * replaces the stored presenter.
 */
package com.miritec.koko.safety.crash_detection.user_story;

import android.app.Application;

import com.miritec.koko.di.AppComponent;

import io.reactivex.Scheduler;

public class UserStoryModule {
    UserStoryListPresenter presenter;

    public UserStoryRouter provideRouter(
            Application app,
            Scheduler ioThread,
            Scheduler mainThread) {
        presenter = new UserStoryListPresenter(
                app.getBaseContext(), ioThread, mainThread);
        UserStoryRouter router =
                new UserStoryRouter((AppComponent) app, presenter);
        presenter.setRouter(router);
        return router;
    }
}
