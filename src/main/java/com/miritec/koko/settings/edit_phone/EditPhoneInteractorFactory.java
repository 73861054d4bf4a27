/*
 * Produces the EditPhoneRouter by pulling one value from each of eight providers and passing them
 * to the module's provideRouter. Because that module method also creates an interactor and
 * attaches it to the presenter, every get() carries that side effect too. create is a static
 * shortcut for the constructor.
 */
package com.miritec.koko.settings.edit_phone;

import static dagger.internal.Preconditions.checkNotNull;

import android.app.Application;
import android.content.Context;

import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.repository.MemberRepository;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class EditPhoneInteractorFactory implements Factory<EditPhoneRouter> {
	private final EditPhoneDaggerModule module;
	private final Provider<Application> applicationProvider;
	private final Provider<Scheduler> subscribeSchedulerProvider;
	private final Provider<Scheduler> observeSchedulerProvider;
	private final Provider<EditPhonePresenter> presenterProvider;
	private final Provider<Context> contextProvider;
	private final Provider<MemberRepository> memberStoreProvider;
	private final Provider<MemberStore> memberRepositoryProvider;
	private final Provider<AnalyticsTracker> trackerProvider;

	public EditPhoneInteractorFactory(EditPhoneDaggerModule module,
			Provider<Application> applicationProvider,
			Provider<Scheduler> subscribeSchedulerProvider,
			Provider<Scheduler> observeSchedulerProvider,
			Provider<EditPhonePresenter> presenterProvider,
			Provider<Context> contextProvider,
			Provider<MemberRepository> memberStoreProvider,
			Provider<MemberStore> memberRepositoryProvider,
			Provider<AnalyticsTracker> trackerProvider) {

		// Asserts run only with JVM assertions enabled; without them a null argument is stored and
		// fails at the first get().
		assert module != null;
		this.module = module;
		assert applicationProvider != null;
		this.applicationProvider = applicationProvider;
		assert subscribeSchedulerProvider != null;
		this.subscribeSchedulerProvider = subscribeSchedulerProvider;
		assert observeSchedulerProvider != null;
		this.observeSchedulerProvider = observeSchedulerProvider;
		assert presenterProvider != null;
		this.presenterProvider = presenterProvider;
		assert contextProvider != null;
		this.contextProvider = contextProvider;
		assert memberStoreProvider != null;
		this.memberStoreProvider = memberStoreProvider;
		assert memberRepositoryProvider != null;
		this.memberRepositoryProvider = memberRepositoryProvider;
		assert trackerProvider != null;
		this.trackerProvider = trackerProvider;
	}

	/**
	 * Nothing is cached here, so every call builds a new router and a new interactor through the
	 * module.
	 */
	@Override
	public EditPhoneRouter get() {
		return provideRouter();
	}

	public EditPhoneRouter provideRouter() {
		// checkNotNull turns a null router from the module into a NullPointerException carrying
		// this message instead of handing null to the injection site.
		return checkNotNull(
				module.provideRouter(
						applicationProvider.get(),
						subscribeSchedulerProvider.get(),
						observeSchedulerProvider.get(),
						presenterProvider.get(),
						contextProvider.get(),
						memberStoreProvider.get(),
						memberRepositoryProvider.get(),
						trackerProvider.get()),
				"Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<EditPhoneRouter> create(EditPhoneDaggerModule module,
			Provider<Application> applicationProvider,
			Provider<Scheduler> subscribeSchedulerProvider,
			Provider<Scheduler> observeSchedulerProvider,
			Provider<EditPhonePresenter> presenterProvider,
			Provider<Context> contextProvider,
			Provider<MemberRepository> memberStoreProvider,
			Provider<MemberStore> memberRepositoryProvider,
			Provider<AnalyticsTracker> trackerProvider) {
		// Only wraps the constructor; the one module instance serves every router this factory
		// produces, so its interactor field holds the latest interactor.
		return new EditPhoneInteractorFactory(module, applicationProvider, subscribeSchedulerProvider,
				observeSchedulerProvider, presenterProvider, contextProvider,
				memberStoreProvider, memberRepositoryProvider, trackerProvider);
	}
}
