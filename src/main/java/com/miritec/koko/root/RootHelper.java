/*
 * Gives RootActivity its RootPresenter and activity event subject by injecting itself through the
 * root component as it is constructed. The getters return the injected values, so they are ready
 * as soon as the constructor returns.
 */
package com.miritec.koko.root;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.rx.ActivityEvent;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Inject;

public class RootHelper {

    @Inject
    RootPresenter controller;

    @Inject
    PublishSubject<ActivityEvent> eventSubject;

    @Inject
    EventBus analytics;

    public RootHelper(AppComponent rootApplication){
        RootComponent rc = rootApplication.getRootSubcomponent().getRootComponent();
        // Injection happens in the constructor, so a RootHelper is never seen with its fields
        // unset, provided the root component is available.
        rc.injectRootHelper(this);
    }

    public RootPresenter getController() {
        return controller;
    }

    public PublishSubject<ActivityEvent> getEventSubject() {
        return eventSubject;
    }
}
