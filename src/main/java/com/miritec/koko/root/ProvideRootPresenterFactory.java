/*
 * Dagger factory for RootPresenter that holds one provider per presenter dependency and, on get,
 * pulls each in turn and passes them to RootModule.createRootPresenter. Two Scheduler providers of
 * the same type are kept apart, one for subscribing and one for observing, so their order in the
 * constructor and in create must not be swapped. The tracker and the event bus are also inputs to
 * the session store factory, so whether the presenter and the session store share them depends on
 * what those providers return. A null from the module throws NullPointerException.
 */
package com.miritec.koko.root;

import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.utilities.SelectionListener;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideRootPresenterFactory implements Factory<RootPresenter> {
    private final RootModule module;
    /**
     * Its scheduler is the first one handed to BaseInteractor's constructor; the observe provider
     * below has the same type, so only position tells them apart.
     */
    private final Provider<Scheduler> subscribeSchedulerProvider;
    private final Provider<Scheduler> observeSchedulerProvider;
    private final Provider<Context> contextProvider;
    /**
     * Provides the RootRouter the presenter keeps in its public factory field and uses to attach
     * the logged-in and logged-out controllers.
     */
    private final Provider<RootRouter> loggedInOutFactoryProvider;
    private final Provider<EventBus> core360ProviderProvider;
    private final Provider<AnalyticsTracker> trackerProvider;
    /**
     * Provides the ShakeFeedbackManager that RootPresenter returns from getSessionStore.
     */
    private final Provider<ShakeFeedbackManager> sessionStoreProvider;
    /**
     * Provides the subject the presenter subscribes to in onStart; activity events reach the
     * presenter only if they are pushed into the same instance it received.
     */
    private final Provider<PublishSubject<ActivityEvent>> activityEventsProvider;
    private final Provider<SelectionListener> progressHelperProvider;

    public ProvideRootPresenterFactory(RootModule module,
            Provider<Scheduler> subscribeSchedulerProvider,
            Provider<Scheduler> observeSchedulerProvider,
            Provider<Context> contextProvider,
            Provider<RootRouter> loggedInOutFactoryProvider,
            Provider<EventBus> core360ProviderProvider,
            Provider<AnalyticsTracker> trackerProvider,
            Provider<ShakeFeedbackManager> sessionStoreProvider,
            Provider<PublishSubject<ActivityEvent>> activityEventsProvider,
            Provider<SelectionListener> progressHelperProvider) {
        // These asserts state the non-null contract but fire only with JVM assertions enabled.
        assert module != null;
        this.module = module;
        assert subscribeSchedulerProvider != null;
        this.subscribeSchedulerProvider = subscribeSchedulerProvider;
        assert observeSchedulerProvider != null;
        this.observeSchedulerProvider = observeSchedulerProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert loggedInOutFactoryProvider != null;
        this.loggedInOutFactoryProvider = loggedInOutFactoryProvider;
        assert core360ProviderProvider != null;
        this.core360ProviderProvider = core360ProviderProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
        assert sessionStoreProvider != null;
        this.sessionStoreProvider = sessionStoreProvider;
        assert activityEventsProvider != null;
        this.activityEventsProvider = activityEventsProvider;
        assert progressHelperProvider != null;
        this.progressHelperProvider = progressHelperProvider;
    }

    @Override
    public RootPresenter get() {
        // Every provider is read in parameter order on each call, so each get builds a new
        // presenter and may also receive new dependencies from providers that create them per
        // call.
        return Preconditions.checkNotNull(module.createRootPresenter(subscribeSchedulerProvider
                .get(), observeSchedulerProvider.get(), contextProvider.get(),
                loggedInOutFactoryProvider.get(), core360ProviderProvider.get(),
                trackerProvider.get(), sessionStoreProvider.get(),
                activityEventsProvider.get(), progressHelperProvider.get()), "Cannot return null " +
                "from a non-@Nullable @Provides method");
    }

    public static Factory<RootPresenter> create(RootModule module,
            Provider<Scheduler> subscribeSchedulerProvider,
            Provider<Scheduler> observeSchedulerProvider,
            Provider<Context> contextProvider,
            Provider<RootRouter> loggedInOutFactoryProvider,
            Provider<EventBus> core360ProviderProvider,
            Provider<AnalyticsTracker> trackerProvider,
            Provider<ShakeFeedbackManager> sessionStoreProvider,
            Provider<PublishSubject<ActivityEvent>> activityEventsProvider,
            Provider<SelectionListener> progressHelperProvider) {
        return new ProvideRootPresenterFactory(module, subscribeSchedulerProvider,
                observeSchedulerProvider,
                contextProvider, loggedInOutFactoryProvider, core360ProviderProvider,
                trackerProvider, sessionStoreProvider, activityEventsProvider, progressHelperProvider);
    }
}
