/*
 * Router for the start-trial row that also opens the premium benefits screen for crash detection.
 * It passes along the current screen's list presenter, the value false and the caller's source
 * string unchanged.
 */
package com.miritec.koko.safety.crash_detection.start_trial;

import com.miritec.koko.base_list.model.ListItemPresenter;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.utilities.PremiumBenefitsHelper;
import com.miritec.model_store.base.localstore.CircleFeatures;

public class StartTrialRouter extends ListItemPresenter<StartTrialPresenter>
{
	private final AppComponent parent;

	public StartTrialRouter(AppComponent parentComponent, StartTrialPresenter interactor)
	{
		super(parentComponent, interactor);
		// Kept in its own field because openPremiumScreen needs the AppComponent.
		parent = parentComponent;
	}

	public void openPremiumScreen(String source)
	{
		PremiumBenefitsHelper.showPremiumBenefits(parent,
												  CircleFeatures.PremiumFeature.CRASH_DETECTION,
												  getScreen().getListPresenter(), false, source);
	}
}
