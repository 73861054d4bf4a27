/*
 * Base Conductor controller that, when hosted in RootActivity, subscribes to the root controller's
 * network status and uses it to show or hide a toolbar banner. It also owns an optional
 * BaseListView and the status subscription, releasing both in onDestroy. It hides the soft
 * keyboard whenever a controller change starts.
 */
package com.miritec.koko.controller;

import android.os.Bundle;
import android.view.View;

import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.ControllerChangeType;
import com.google.android.material.appbar.AppBarLayout;
import com.miritec.android.core.network.NetworkManager;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.inapppurchase.R;
import com.miritec.koko.base_list.BaseListView;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.root.RootActivity;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.kokocore.conductor.BaseController;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public abstract class KokoBaseController extends BaseController
{
	/**
	 * Set by subclasses through setListView, and destroyed and cleared in onDestroy.
	 */
	private BaseListView listView;

	protected Disposable disposable;

	public KokoBaseController()
	{
		super();
	}

	public KokoBaseController(Bundle args)
	{
		super(args);
	}

	protected void setListView(BaseListView listView) { this.listView = listView; }

	/**
	 * Called by a subclass once its onCreateView has inflated and set up the view; does nothing here.
	 */
	protected void onViewCreated(View view) {}

	/**
	 * Registers a screen's components in the root cache before the base injection reads them;
	 * does nothing here.
	 */
	protected void setupComponents() {}

	@Override
	protected void initializeOnce(BaseActivity activity)
	{
		setupComponents();
		super.initializeOnce(activity);

		if (activity instanceof RootActivity)
		{
			RootActivity rootActivity = (RootActivity) activity;
			// Without a root controller no subscription is made, and the banner is never updated.
			if (rootActivity.getRootController() != null)
			{
				// Observed on the main thread because updateNetworkStatus changes views.
				disposable = rootActivity.getRootController().getNetworkStatus()
				  .observeOn(AndroidSchedulers.mainThread())
				  .subscribe(this::updateNetworkStatus);
			}
		}
	}

	protected void updateNetworkStatus(NetworkManager.Status status)
	{
		if (getView() != null)
		{
			// Views containing circle_switcher_container skip the banner update entirely.
			if (getView().findViewById(R.id.circle_switcher_container) != null)
			{
				return;
			}
			ViewUtils.setNetworkStatusVisibility(getView().findViewById
			  (R.id.toolbar_banner), (AppBarLayout) getView().findViewById
			  (R.id.koko_appbarlayout), status);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (listView != null)
		{
			// The list view is destroyed, its adapter cleared and the reference dropped, so it is
			// not kept past the controller.
			listView.destroy();
			listView.clearAdapter();
			listView = null;
		}

		// Disposing stops network status updates from reaching a destroyed controller.
		if (disposable != null && !disposable.isDisposed())
		{
			disposable.dispose();
		}
	}

	@Override
	protected void onChangeStarted(ControllerChangeHandler changeHandler,
	  ControllerChangeType changeType)
	{
		if (getView() != null)
		{
			// Hides the keyboard before the transition proceeds, using this controller's view
			// window token.
			AndroidUtils.hideSoftInput(getView().getContext(), getView().getWindowToken());
		}

		super.onChangeStarted(changeHandler, changeType);
	}
}
