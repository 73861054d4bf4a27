/*
 * Builds the edit-profile component on demand as a Dagger Factory. It keeps the module and one
 * Provider per dependency, and each get() pulls a value from every provider and passes them all to
 * EditProfileModule2.buildComponent. Because buildComponent constructs a fresh interactor on every
 * call, each get() yields a new component whose new interactor is wired to the presenter it
 * received. The constructor and the static create method only store their arguments and call no
 * provider, so no dependency is resolved until get().
 */
package com.miritec.koko.edit_profile;

import android.app.Application;
import android.content.Context;
import android.view.MenuItem;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.member.MemberStore;
import com.miritec.model_store.repository.MemberRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;
import javax.inject.Provider;

public final class ComponentFactory implements Factory<EditProfileComponent> {
	/**
	 * Module whose buildComponent does the actual wiring.
	 */
	private final EditProfileModule2 module;
	private final Provider<Application> applicationProvider;
	/**
	 * The subscribe and observe schedulers share the type Scheduler, so only argument order keeps
	 * them apart; swapping them in a call still compiles.
	 */
	private final Provider<Scheduler> subscribeSchedulerProvider;
	private final Provider<Scheduler> observeSchedulerProvider;
	private final Provider<EditProfilePresenter> presenterProvider;
	private final Provider<PublishSubject<ActivityEvent>> activityEventsProvider;
	private final Provider<Context> contextProvider;
	/**
	 * Supplies the MemberRepository that the interactor reads the current member from.
	 */
	private final Provider<MemberRepository> memberStoreProvider;
	/**
	 * Supplies the MemberStore that receives the avatar upload on save.
	 */
	private final Provider<MemberStore> profileStoreProvider;
	/**
	 * Supplies the ModelStoreManager that the interactor keeps as modelStoreManager.
	 */
	private final Provider<ModelStoreManager> navigatorProvider;
	/**
	 * Supplies the menu click stream the interactor watches for the save action.
	 */
	private final Provider<Observable<MenuItem>> menuItemsProvider;
	private final Provider<EventBus> eventBusProvider;
	private final Provider<AnalyticsTracker> analyticsProvider;

	/**
	 * Delegates to provideComponent, so every call builds a new component instead of caching one.
	 */
	@Override
    public EditProfileComponent get() {
		return provideComponent();
	}

	public ComponentFactory(EditProfileModule2 module, 
			Provider<Application> applicationProvider, 
			Provider<Scheduler> subscribeSchedulerProvider, 
			Provider<Scheduler> observeSchedulerProvider, 
			Provider<EditProfilePresenter> presenterProvider, 
			Provider<PublishSubject<ActivityEvent>> activityEventsProvider, 
			Provider<Context> contextProvider, 
			Provider<MemberRepository> memberStoreProvider, 
			Provider<MemberStore> profileStoreProvider, 
			Provider<ModelStoreManager> navigatorProvider, 
			Provider<Observable<MenuItem>> menuItemsProvider, 
			Provider<EventBus> eventBusProvider, 
			Provider<AnalyticsTracker> analyticsProvider) {
		// An assert only checks when Java assertions are enabled; otherwise a null argument is
		// stored and fails only when get() dereferences it.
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
		assert activityEventsProvider != null;
		this.activityEventsProvider = activityEventsProvider;
		assert contextProvider != null;
		this.contextProvider = contextProvider;
		assert memberStoreProvider != null;
		this.memberStoreProvider = memberStoreProvider;
		assert profileStoreProvider != null;
		this.profileStoreProvider = profileStoreProvider;
		assert navigatorProvider != null;
		this.navigatorProvider = navigatorProvider;
		assert menuItemsProvider != null;
		this.menuItemsProvider = menuItemsProvider;
		assert eventBusProvider != null;
		this.eventBusProvider = eventBusProvider;
		assert analyticsProvider != null;
		this.analyticsProvider = analyticsProvider;
	}

	public EditProfileComponent provideComponent() {
		// Arguments must follow buildComponent's parameter order exactly, notably the two
		// Scheduler providers. A null component from the module throws a NullPointerException
		// carrying this message instead of being returned.
		return Preconditions.checkNotNull(module.buildComponent(applicationProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), presenterProvider.get(), activityEventsProvider.get(), contextProvider.get(), memberStoreProvider.get(), profileStoreProvider.get(), navigatorProvider.get(), menuItemsProvider.get(), eventBusProvider.get(), analyticsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<EditProfileComponent> create(EditProfileModule2 module, 
			Provider<Application> applicationProvider, 
			Provider<Scheduler> subscribeSchedulerProvider, 
			Provider<Scheduler> observeSchedulerProvider, 
			Provider<EditProfilePresenter> presenterProvider, 
			Provider<PublishSubject<ActivityEvent>> activityEventsProvider, 
			Provider<Context> contextProvider, 
			Provider<MemberRepository> memberStoreProvider, 
			Provider<MemberStore> profileStoreProvider, 
			Provider<ModelStoreManager> navigatorProvider, 
			Provider<Observable<MenuItem>> menuItemsProvider, 
			Provider<EventBus> eventBusProvider, 
			Provider<AnalyticsTracker> analyticsProvider) {
		// Static entry equivalent to the constructor; it resolves nothing yet.
		return new ComponentFactory(module, applicationProvider, subscribeSchedulerProvider, observeSchedulerProvider, presenterProvider, activityEventsProvider, contextProvider, memberStoreProvider, profileStoreProvider, navigatorProvider, menuItemsProvider, eventBusProvider, analyticsProvider);
	}

}
