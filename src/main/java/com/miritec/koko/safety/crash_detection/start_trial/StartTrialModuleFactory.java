/*
 * Supplies StartTrialRouter instances by reading six providers and handing their values to
 * StartTrialModule.createRouter. The providers are read again on every get, and createRouter
 * builds a new presenter and router each time, so this factory caches nothing itself. A null
 * result from createRouter is turned into an exception with a fixed message.
 */
package com.miritec.koko.safety.crash_detection.start_trial;

import android.app.Application;

import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class StartTrialModuleFactory implements Factory<StartTrialRouter>
{

	private final StartTrialModule module;
	private final Provider<Application> application;
	/**
	 * Passed as createRouter's subscribeOn argument, which becomes the presenter's subscribe
	 * scheduler.
	 */
	private final Provider<Scheduler> ioScheduler;
	/**
	 * Passed as observeOn; the presenter handles circle updates on it.
	 */
	private final Provider<Scheduler> mainScheduler;
	private final Provider<Observable<CircleEntity>> circleObservable;
	/**
	 * Supplies the AnalyticsTracker that becomes the presenter's analytics.
	 */
	private final Provider<AnalyticsTracker> kokoCoreUtils;
	/**
	 * Supplies the InAppMessenger that the presenter uses to trigger the premium-hook-viewed
	 * event.
	 */
	private final Provider<InAppMessenger> utilities;


	public StartTrialModuleFactory(StartTrialModule module, Provider<Application> application,
								   Provider<Scheduler> ioScheduler,
								   Provider<Scheduler> mainScheduler,
								   Provider<Observable<CircleEntity>> circleObservable,
								   Provider<AnalyticsTracker> kokoCoreUtils,
								   Provider<InAppMessenger> utilities)
	{
		// These asserts check nothing unless assertions are enabled; otherwise a null provider
		// shows up only at get.
		assert module != null;
		this.module = module;

		assert application != null;
		this.application = application;

		assert ioScheduler != null;
		this.ioScheduler = ioScheduler;

		assert mainScheduler != null;
		this.mainScheduler = mainScheduler;

		assert circleObservable != null;
		this.circleObservable = circleObservable;

		assert kokoCoreUtils != null;
		this.kokoCoreUtils = kokoCoreUtils;

		assert utilities != null;
		this.utilities = utilities;

	}

	@Override
	public StartTrialRouter get()
	{
		return Preconditions.checkNotNull(
			module.createRouter(application.get(), ioScheduler.get(), mainScheduler.get(),
								circleObservable.get(), kokoCoreUtils.get(), utilities.get()),
			"Cannot return null from a non-@Nullable @Provides method");

	}

	public static Factory<StartTrialRouter> create(StartTrialModule module,
												   Provider<Application> application,
												   Provider<Scheduler> ioScheduler,
												   Provider<Scheduler> mainScheduler,
												   Provider<Observable<CircleEntity>> circleObservable,
												   Provider<AnalyticsTracker> kokoCoreUtils,
												   Provider<InAppMessenger> utilities)
	{
		return new StartTrialModuleFactory(module, application, ioScheduler, mainScheduler,
										   circleObservable, kokoCoreUtils, utilities);
	}

}
