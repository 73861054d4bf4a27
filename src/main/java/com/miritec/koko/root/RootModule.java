/*
 * Supplies the objects for the root screen: it keeps the RootActivity it was built with and offers
 * one method per dependency, and each method is called from the get of its matching Provide
 * factory. Most methods construct a new object on every call, while the bus and the in-app message
 * manager come from getInstance calls and the activity is the stored one. createSessionSwitcher
 * needs a presenter because SessionSwitcher is an inner class of RootPresenter.
 */
package com.miritec.koko.root;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.DriveAnalysisManager;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.koko.utilities.SelectionListener;
import com.miritec.koko.utilities.LoadingStateHelper;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.LaunchTimer;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

public class RootModule {
    private final String tag = RootModule.class.getSimpleName();

    /**
     * The activity stays reachable for as long as this module and any factory holding the module
     * are reachable.
     */
    private final RootActivity activity;

    public RootModule(RootActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the stored RootActivity typed as Activity; if the constructor received null,
     * ProvideActivityFactory throws when asked for it.
     */
    Activity getActivity() {
        return activity;
    }

    RootPresenter.SessionSwitcher createSessionSwitcher(RootPresenter presenter) {
        // The qualified new binds the switcher to this presenter, so switchSession works on that
        // presenter's router, factory and controllers.
        return presenter.new SessionSwitcher();
    }

    EventBus getCore360Manager() {
        return EventBus.getInstance();
    }

    AppboyInAppMessageManager getAppboyManager() {
        return AppboyInAppMessageManager.getInstance();
    }

    RootPresenter createRootPresenter(Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            Context context,
            RootRouter factory,
            EventBus core360Manager,
            AnalyticsTracker tracker,
            ShakeFeedbackManager sessionStore,
            PublishSubject<ActivityEvent> activityEvents,
            SelectionListener progressHelper) {
        return new RootPresenter(subscribeScheduler, observeScheduler, context, factory,
                core360Manager, tracker, sessionStore, activityEvents, progressHelper);
    }

    RootRouter createLoggedInOutFactory(Application application, Context context) {
        return new RootRouter(application, context);
    }

    PublishSubject<ActivityEvent> createActivityEventSubject() {
        // A new subject is made on every call, and whatever emits activity events must share the
        // instance the presenter holds for ON_CREATE and ON_START to reach it.
        return PublishSubject.create();
    }

    AnalyticsTracker createTracker(Context context) {
        // The tracker is built over the shared Amplitude client instance.
        return new AnalyticsTracker(context, com.amplitude.api.Amplitude.getInstance());
    }

    DriveAnalysisManager createPrefsHelper(Context context) {
        return new DriveAnalysisManager(context);
    }

    InAppMessenger createRepository(Context context) {
        return new InAppMessenger(context);
    }

    ShakeFeedbackManager createSessionStore(
            Context context, EventBus core360Manager, AnalyticsTracker tracker) {
        return new ShakeFeedbackManager(context, core360Manager, tracker);
    }

    SelectionListener createProgressHelper(Context context) {
        // Returns a LoadingStateHelper typed as the SelectionListener interface.
        return new LoadingStateHelper(context);
    }

    LaunchTimer createSpinnerController(AnalyticsTracker tracker) {
        return new LaunchTimer(tracker);
    }
}
