/*
 * Pulls the logged-in subcomponent from the app component in its constructor, injects itself into
 * it, and exposes the router and presenter fields through getters.
 */
package com.miritec.koko.logged_in;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.rx.ActivityEvent;

import io.reactivex.subjects.PublishSubject;

public class LoggedInHolder {
    LoggedInController router;
    LoggedInController2 presenter;
    public LoggedInController2 getPresenter() {
        return presenter;
    }


    public LoggedInController getRouter() {
        return router;
    }

    PublishSubject<ActivityEvent> activityEvents;
    public LoggedInHolder(AppComponent component) {
        component.getRootSubcomponent().getLoggedInSubcomponent().inject(this);
    }
}
