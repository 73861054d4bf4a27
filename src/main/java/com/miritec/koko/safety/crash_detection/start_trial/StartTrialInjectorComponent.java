/*
 * Declares the single hook through which a StartTrialInjector gets its members filled.
 */
package com.miritec.koko.safety.crash_detection.start_trial;

public interface StartTrialInjectorComponent
{
	void inject(StartTrialInjector interactor);

}
