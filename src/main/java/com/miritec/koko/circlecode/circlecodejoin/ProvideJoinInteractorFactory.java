/*
 * Dagger factory for the join navigator. Each get reads one value from each of the eight providers
 * and passes them in a fixed order to the module's provideNavigator. A null navigator is rejected
 * with a NullPointerException that carries the non-Nullable message.
 */
package com.miritec.koko.circlecode.circlecodejoin;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.circlecodes.CircleCodesStateManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;

import java.util.List;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideJoinInteractorFactory implements Factory {
	private final CircleCodeJoinProvider module;

	private final Provider<Application> applicationProvider;

	/**
	 * The io and main Scheduler providers differ only by field name, so swapping them in create's
	 * argument list still compiles but reverses their roles.
	 */
	private final Provider<Scheduler> ioSchedulerProvider;

	private final Provider<Scheduler> mainSchedulerProvider;

	private final Provider<CircleCodeJoinPresenter2> presenterProvider;

	private final Provider<EventBus> eventBusProvider;

	/**
	 * Supplies the circle list stream itself, so the module receives a Flowable rather than a list
	 * snapshot.
	 */
	private final Provider<Flowable<List<CircleEntity>>> circlesProvider;

	private final Provider<CircleCodesStateManager> circleCodesProvider;

	private final Provider<AnalyticsTracker> analyticsProvider;

	/**
	 * Factory is used as a raw type here, so callers of get receive Object. provideJoinInteractor
	 * is the typed path.
	 */
	@Override
  public Object get() {
    return provideJoinInteractor();
  }

	public ProvideJoinInteractorFactory(
			CircleCodeJoinProvider module,
			Provider<Application> applicationProvider,
			Provider<Scheduler> ioSchedulerProvider,
			Provider<Scheduler> mainSchedulerProvider,
			Provider<CircleCodeJoinPresenter2> presenterProvider,
			Provider<EventBus> eventBusProvider,
			Provider<Flowable<List<CircleEntity>>> circlesProvider,
			Provider<CircleCodesStateManager> circleCodesProvider,
			Provider<AnalyticsTracker> analyticsProvider) {
		// As in the other factories, these checks disappear when assertions are off, and a null
		// provider then fails inside provideJoinInteractor.
		assert module != null;
		this.module = module;
		assert applicationProvider != null;
		this.applicationProvider = applicationProvider;
		assert ioSchedulerProvider != null;
		this.ioSchedulerProvider = ioSchedulerProvider;
		assert mainSchedulerProvider != null;
		this.mainSchedulerProvider = mainSchedulerProvider;
		assert presenterProvider != null;
		this.presenterProvider = presenterProvider;
		assert eventBusProvider != null;
		this.eventBusProvider = eventBusProvider;
		assert circlesProvider != null;
		this.circlesProvider = circlesProvider;
		assert circleCodesProvider != null;
		this.circleCodesProvider = circleCodesProvider;
		assert analyticsProvider != null;
		this.analyticsProvider = analyticsProvider;
	}

	public CircleCodeJoinNavigator provideJoinInteractor() {
		// The argument order here must match provideNavigator's parameter order. The two Scheduler
		// arguments share a type, so the compiler cannot catch a mix-up.
		return Preconditions.checkNotNull(
        module.provideNavigator(
            applicationProvider.get(),
            ioSchedulerProvider.get(),
            mainSchedulerProvider.get(),
            presenterProvider.get(),
            eventBusProvider.get(),
            circlesProvider.get(),
            circleCodesProvider.get(),
            analyticsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<CircleCodeJoinNavigator> create(
			CircleCodeJoinProvider module,
			Provider<Application> applicationProvider,
			Provider<Scheduler> ioSchedulerProvider,
			Provider<Scheduler> mainSchedulerProvider,
			Provider<CircleCodeJoinPresenter2> presenterProvider,
			Provider<EventBus> eventBusProvider,
			Provider<Flowable<List<CircleEntity>>> circlesProvider,
			Provider<CircleCodesStateManager> circleCodesProvider,
			Provider<AnalyticsTracker> analyticsProvider) {
		// Each create call returns a new, unshared instance behind the typed Factory interface.
		return new ProvideJoinInteractorFactory(
        module,
        applicationProvider,
        ioSchedulerProvider,
        mainSchedulerProvider,
        presenterProvider,
        eventBusProvider,
        circlesProvider,
        circleCodesProvider,
        analyticsProvider);
	}
}
