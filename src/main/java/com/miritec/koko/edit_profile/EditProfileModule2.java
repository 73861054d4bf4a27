/*
 * Wires the edit-profile pieces by hand: it creates the presenter around the menu subject and, in
 * buildComponent, a new interactor that it attaches to both the presenter and the component.
 * menuSubject is created lazily and shared, so provideMenuItems and provideMenuItemSubject return
 * the same PublishSubject. Clicks pushed into the presenter's subject are therefore the ones the
 * interactor observes, as long as both come from this module.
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

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

public class EditProfileModule2 {
	PublishSubject<MenuItem> menuSubject;
	/**
	 * Holds the interactor from the latest buildComponent call; each call replaces it.
	 */
	EditProfileInteractor interactor;

// Presenter
	public EditProfilePresenter providePresenter(PublishSubject<MenuItem> menuItemSubject){
		return new EditProfilePresenter(menuItemSubject);
	}

//Interactor
	public EditProfileComponent buildComponent(Application application,
											   Scheduler subscribeScheduler,
											   Scheduler observeScheduler,
											   EditProfilePresenter presenter,
											   PublishSubject<ActivityEvent> activityEvents,
											   Context context,
											   MemberRepository memberStore,
											   MemberStore profileStore,
											   ModelStoreManager modelStoreManager,
											   Observable<MenuItem> menuItems,
											   EventBus eventBus,
											   AnalyticsTracker analyticsTracker) {
		EditProfileComponent component = new EditProfileComponent(application, presenter);

		interactor = new EditProfileInteractor(subscribeScheduler,
				observeScheduler,
				presenter,
				activityEvents,
				context,
				memberStore,
				profileStore,
				modelStoreManager,
				menuItems,
				eventBus,
				analyticsTracker);

		// The presenter needs its interactor before the view attaches, since onViewAttached calls
		// interactor.onStart.
		presenter.setInteractor(interactor);
		component.setInteractor(interactor);

		return component;
	}

	public Observable<MenuItem> provideMenuItems(){
		// Either provider may run first; whichever does creates the single subject.
		if(menuSubject == null){
			menuSubject = PublishSubject.create();
		}
		return menuSubject;
	}

	public PublishSubject<MenuItem> provideMenuItemSubject(){
		if(menuSubject == null){
			menuSubject = PublishSubject.create();
		}
		return menuSubject;
	}

}
