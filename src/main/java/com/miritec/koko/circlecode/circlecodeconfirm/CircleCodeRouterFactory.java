/*
 * Dagger factory for the router: it holds one provider per dependency of the module's
 * provideRouter and, on each get, pulls a value from every provider in the order of that method's
 * parameters and passes them through. Because provideRouter builds a new interactor and wires it
 * into the presenter it is given, each get both returns a new router and replaces the interactor
 * on whatever presenter the presenter provider yields. A null router fails with
 * NullPointerException carrying the given message.
 */
package com.miritec.koko.circlecode.circlecodeconfirm;

import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.circlecodes.network.Life360Api;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Scheduler;

import java.util.List;

import javax.inject.Provider;

public final class CircleCodeRouterFactory implements Factory<CircleCodeConfirmRouter> {
    private final CircleCodeConfirmModule module;
    /**
     * The first scheduler provider becomes the interactor's subscribe scheduler; the second
     * becomes its observe scheduler and the one its join timeout runs on.
     */
    private final Provider<Scheduler> ioScheduler;
    private final Provider<Scheduler> mainScheduler;
    private final Provider<Life360Api> api;
    private final Provider<CircleCodeConfirmPresenter> presenter;
    private final Provider<CircleCodesStateManager> circleCodeService;
    /**
     * Passed as provideRouter's eventBus argument; the interactor posts join completion and the
     * active circle id to it.
     */
    private final Provider<EventBus> circleManager;
    /**
     * Stream of circle lists the interactor waits on after joining, until one contains a circle
     * whose id matches the entered code.
     */
    private final Provider<Flowable<List<CircleEntity>>> circleEntities;
    private final Provider<AnalyticsTracker> metrics;
    private final Provider<PublishSubject<ActivityEvent>> activityEvents;

    public CircleCodeRouterFactory(CircleCodeConfirmModule module, Provider<Scheduler> ioScheduler, Provider<Scheduler> mainScheduler, Provider<Life360Api> api, Provider<CircleCodeConfirmPresenter> presenter, Provider<CircleCodesStateManager> circleCodeService, Provider<EventBus> circleManager, Provider<Flowable<List<CircleEntity>>> circleEntities, Provider<AnalyticsTracker> metrics, Provider<PublishSubject<ActivityEvent>> activityEvents) {
        // These asserts run only when JVM assertions are enabled; otherwise a null provider is
        // stored and fails on the first get.
        assert module != null;

        this.module = module;

        assert ioScheduler != null;

        this.ioScheduler = ioScheduler;

        assert mainScheduler != null;

        this.mainScheduler = mainScheduler;

        assert api != null;

        this.api = api;

        assert presenter != null;

        this.presenter = presenter;

        assert circleCodeService != null;

        this.circleCodeService = circleCodeService;

        assert circleManager != null;

        this.circleManager = circleManager;

        assert circleEntities != null;

        this.circleEntities = circleEntities;

        assert metrics != null;

        this.metrics = metrics;

        assert activityEvents != null;

        this.activityEvents = activityEvents;
    }

    @Override
    public CircleCodeConfirmRouter get() {
        // Argument order must match provideRouter's parameters; the two Scheduler providers share
        // a type, so swapping them still compiles but reverses the subscribe and observe
        // schedulers.
        return Preconditions.checkNotNull(this.module.provideRouter(this.ioScheduler.get(), this.mainScheduler.get(), this.api.get(), this.presenter.get(), this.circleCodeService.get(), this.circleManager.get(), this.circleEntities.get(), this.metrics.get(), this.activityEvents.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Only stores the providers; none of them is called until get.
     */
    public static Factory<CircleCodeConfirmRouter> create(CircleCodeConfirmModule module, Provider<Scheduler> ioScheduler, Provider<Scheduler> mainScheduler, Provider<Life360Api> api, Provider<CircleCodeConfirmPresenter> presenter, Provider<CircleCodesStateManager> circleCodeService, Provider<EventBus> circleManager, Provider<Flowable<List<CircleEntity>>> circleEntities, Provider<AnalyticsTracker> metrics, Provider<PublishSubject<ActivityEvent>> activityEvents) {
        return new CircleCodeRouterFactory(module, ioScheduler, mainScheduler, api, presenter, circleCodeService, circleManager, circleEntities, metrics, activityEvents);
    }
}
