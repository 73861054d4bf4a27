/*
 * Drives the crash-detection start-trial row. On start it reads the first circle emitted. If that
 * circle is not on premium tier 2 it publishes one StartTrialCell under a fixed header; otherwise
 * it publishes an empty list. List updates reach listeners only through observeDeselected, which
 * returns the state subject. setRouter must be called before any click arrives, because both click
 * handlers go through the router.
 */
package com.miritec.koko.safety.crash_detection.start_trial;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core.models.gson.Features;
import com.miritec.koko.base_list.model.BaseListInteractor;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.base_list.model.ViewHolderModel;
import com.miritec.koko.safety.crash_detection.CrashDetectionHeader;
import com.miritec.koko.safety.crash_detection.CrashDetectionListPresenter;
import com.miritec.koko.utilities.InAppMessenger;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.CircleFeatures;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class StartTrialPresenter extends BaseListInteractor<ViewHolderModel<StartTrialCell>,
	ListItemWrapper<CrashDetectionHeader>>
{
	/**
	 * PublishSubject keeps no last value, so a subscriber that arrives after updateForCircle has
	 * emitted misses that update; getItems still holds the current list.
	 */
	private final PublishSubject<ListUpdate<ViewHolderModel<StartTrialCell>, ListItemWrapper<CrashDetectionHeader>>>
		stateSubject = PublishSubject.create();
	private final StartTrialCell startTrialCell;
	private final InAppMessenger eventTracker;
	/**
	 * Mirrors the last list sent on stateSubject: either the single trial cell or empty.
	 */
	final List<ViewHolderModel<StartTrialCell>> items;
	private final AnalyticsTracker analytics;
	private final Observable<CircleEntity> circleObservable;
	private ListItemWrapper<CrashDetectionHeader> header;
	private Context context;
	private final FeatureChecker featureChecker;

	private StartTrialRouter router;
	private Observable<String> stringSource;

	/**
	 * Abstracts the feature-flag lookup that picks the default billing frequency; the
	 * package-private constructor accepts any implementation.
	 */
	interface FeatureChecker
	{
		boolean isKokoAllHooksDpMonthly2019Q1(Context context);
	}

	public void setRouter(StartTrialRouter router)
	{
		this.router = router;
	}


	protected StartTrialPresenter(Application context, Scheduler subscribeOn, Scheduler observeOn,
								  Observable<CircleEntity> circleObservable, AnalyticsTracker analytics,
								  InAppMessenger eventTracker)
	{
		this(context, subscribeOn, observeOn, circleObservable, analytics, new ListItemWrapper<>(
			 new CrashDetectionHeader(CrashDetectionHeader.CrashDetectionHeaderType.START_TRIAL)), eventTracker);
	}


	private StartTrialPresenter(Application context, Scheduler subscribeOn, Scheduler observeOn,
								Observable<CircleEntity> circleObservable,
								AnalyticsTracker analytics, ListItemWrapper<CrashDetectionHeader>
									header, InAppMessenger eventTracker)
	{
		// The cell gets id "0", so its key is "0" plus the header's identifier.
		this(context, subscribeOn, observeOn, circleObservable, analytics, header, new
			 StartTrialCell(header, "0"), eventTracker, c -> isAllHooksEnabled(c));
	}


	private static boolean isAllHooksEnabled(Context context)
	{
		// Through featureChecker, a true result makes trackHookViewed report "monthly" instead of
		// "annual".
		return Features.isEnabledForAnyCircle(context, "kokoAllHooksDPMonthly2019Q1");
	}


	StartTrialPresenter(Application context, Scheduler subscribeOn, Scheduler observeOn,
								Observable<CircleEntity> circleObservable, AnalyticsTracker analytics,
						ListItemWrapper<CrashDetectionHeader> header, StartTrialCell
							startTrialCell, InAppMessenger eventTracker, FeatureChecker
							featureChecker)
	{
		super(subscribeOn, observeOn);
		this.header = header;
		this.startTrialCell = startTrialCell;
		items = new ArrayList<>();
		this.circleObservable = circleObservable;
		this.analytics = analytics;
		this.context = context;
		this.eventTracker = eventTracker;
		this.featureChecker = featureChecker;
	}


	@Override
	public void onStart()
	{
		// firstElement takes only one circle, so later circle changes do not run updateForCircle
		// again until onStart is called again.
		addDisposable(circleObservable.firstElement()
									  .observeOn(getObserveScheduler())
									  .subscribe(circleEntity -> updateForCircle(circleEntity)));
	}


	private void updateForCircle(CircleEntity circleEntity) throws Exception
	{
		// Any tier other than TIER_2 shows the trial cell, including a null tier. TIER_2 gets an
		// empty list.
		if (circleEntity.getPremiumTier() != CircleFeatures.PremiumTier.TIER_2)
		{
			List<ViewHolderModel<StartTrialCell>> trialCellModelList = new ArrayList<>();
			trialCellModelList.add(new ViewHolderModel<>(startTrialCell));

			items.clear();
			items.addAll(trialCellModelList);

			// items is updated first, so getItems already matches what observers receive in this
			// update.
			stateSubject.onNext(new ListUpdate<>(0, trialCellModelList, getHeader()));

			// Each updateForCircle call adds new click subscriptions. Conditions-text clicks
			// refresh the crash-detection list presenter; start-trial button clicks log the hook
			// and open the premium screen.
			addDisposable(startTrialCell.showConditionsClicks().subscribe(o -> onStartTrialClicked(o)));

			addDisposable(startTrialCell.startTrialClicks().subscribe(o -> trackHookViewed(o)));
		}
		else
		{
			items.clear();
			List<ViewHolderModel<StartTrialCell>> trialCellModelList = new ArrayList<>();
			stateSubject.onNext(new ListUpdate<>(0, trialCellModelList, getHeader()));
		}
	}


	private void onStartTrialClicked(Object o) throws Exception
	{
		((CrashDetectionListPresenter) router.getScreen()
											 .getInteractor()).refresh();
	}


	private void trackHookViewed(Object o) throws Exception
	{
		// Example: with the flag on, both trackers receive default-billing-frequency "monthly";
		// with it off, they receive "annual".
		String defaultBillingFrequency = featureChecker.isKokoAllHooksDpMonthly2019Q1
			(context) ? "monthly" : "annual";
		analytics.logEvent("premium-hook-viewed", "sku", "driver-protect", "feature",
						   "crash-detection", "trigger", "crash-detection-widget", "creative",
						   "purple-illustrated-carousel", "default-billing-frequency",
						   defaultBillingFrequency);

		// Sends the same five attributes as the analytics call, as parallel key and value arrays
		// whose positions must stay aligned.
		eventTracker.triggerEventWithAttributes("premium-hook-viewed", new String[]{"sku",
			"feature", "trigger", "creative", "default-billing-frequency"}, new String[]{
			"driver-protect", "crash-detection", "crash-detection-widget",
			"purple-illustrated-carousel", defaultBillingFrequency});
		// Requires setRouter to have run; with a null router this throws here, after both events
		// have been logged.
		router.openPremiumScreen("crash-detection-widget");
	}


	@Override
	public void onStop()
	{
		dispose();
	}


	@Override public ListItemWrapper<CrashDetectionHeader> getHeader()
	{
		return header;
	}


	@Override public List<ViewHolderModel<StartTrialCell>> getItems()
	{
		return items;
	}


	@Override
	public Observable<ListUpdate<ViewHolderModel<StartTrialCell>,
		 ListItemWrapper<CrashDetectionHeader>>> observeSelected()
	{
		// This row has no selection events, so the stream completes at once without emitting.
		return Observable.empty();
	}


	@Override
	public Observable<ListUpdate<ViewHolderModel<StartTrialCell>,
		 ListItemWrapper<CrashDetectionHeader>>> observeSelectionChanges()
	{
		return Observable.empty();
	}


	@Override
	public Observable<ListUpdate<ViewHolderModel<StartTrialCell>,
		 ListItemWrapper<CrashDetectionHeader>>> observeDeselected()
	{
		// The state subject's list updates go out on this stream.
		return stateSubject;
	}


	@Override public void setTitleStream(Observable<String> stringSource)
	{
		this.stringSource = stringSource;
	}


	@Override
	public String getTitle()
	{
		// The title comes from the fixed header created in the constructor chain.
		return header.getTitle();
	}
}
