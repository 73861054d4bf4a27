/*
 * Obtains a start-trial router from the app graph. The constructor hands this object to the
 * crash-detection start-trial component for injection, which fills router, so getRouter can be
 * called right after construction.
 */
package com.miritec.koko.safety.crash_detection.start_trial;

import com.miritec.koko.di.AppComponent;

public class StartTrialInjector
{

	StartTrialRouter router;


	public StartTrialRouter getRouter()
	{
		return router;
	}


	public StartTrialInjector(AppComponent parentComponent)
	{
		parentComponent.getRootSubcomponent().getCrashDetectionComponent()
					   .getStartTrialComponent()
					   .inject(this);
	}
}
