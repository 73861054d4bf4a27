/*
 * Builds the start-trial presenter and its router as a pair and links them both ways: the router
 * receives the presenter in its constructor, and the presenter receives the router through
 * setRouter.
 */
package com.miritec.koko.safety.crash_detection.start_trial;

import android.app.Application;

import com.miritec.koko.di.AppComponent;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class StartTrialModule
{
	StartTrialPresenter presenter;


	public StartTrialRouter createRouter(Application application, Scheduler subscribeOn,
			Scheduler observeOn,
			Observable<CircleEntity> observable, AnalyticsTracker tracker, InAppMessenger messenger)
	{
		presenter = new StartTrialPresenter(application, subscribeOn, observeOn, observable, tracker,
											messenger);
		// The application is cast to AppComponent, so this throws ClassCastException unless the
		// Application implements it.
		StartTrialRouter router = new StartTrialRouter((AppComponent) application, presenter);
		presenter.setRouter(router);
		return router;
	}
}
