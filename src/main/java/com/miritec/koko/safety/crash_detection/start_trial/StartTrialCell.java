/*
 * A list row offering a crash-detection trial, keyed by an id plus the header's identifier. Clicks
 * on its button and on its conditions text are pushed into two subjects that the cell owns.
 * Observers subscribe once to the cell through startTrialClicks and showConditionsClicks, while
 * each bind of a holder feeds that view's clicks into the same streams.
 */
package com.miritec.koko.safety.crash_detection.start_trial;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.safety.crash_detection.CrashDetectionHeader;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class StartTrialCell extends AbstractListItemWithModel<StartTrialCell.StartTrialCellHolder, CrashDetectionHeader>
{

	/**
	 * Combines the id passed in with the header item's identifier. equals compares only this key,
	 * so two cells with id "0" under the same header are equal.
	 */
	private final com.miritec.koko.base_list.model.ListItem.ItemKey item;
	PublishSubject<Object> startTrialSubject;
	PublishSubject<Object> showConditionsSubject;


	public StartTrialCell(com.miritec.koko.base_list.model.ListItemWrapper<CrashDetectionHeader> model, String id)
	{
		super(model.getItem());
		item = new com.miritec.koko.base_list.model.ListItem.ItemKey(id, model.getItem().getKey().getIdentifier());
		startTrialSubject = PublishSubject.create();
		showConditionsSubject = PublishSubject.create();
	}


	public Observable<Object> startTrialClicks()
	{
		// hide() exposes only the Observable side, so outside code cannot push events into the
		// subject.
		return startTrialSubject.hide();
	}


	public Observable<Object> showConditionsClicks()
	{
		return showConditionsSubject.hide();
	}


	@Override
	public com.miritec.koko.base_list.model.ListItem.ItemKey getKey()
	{
		return item;
	}


	@Override
	public boolean equals(Object o)
	{
		if (o instanceof StartTrialCell)
		{
			StartTrialCell item2 = (StartTrialCell) o;
			// Compares keys only, not the header model or the subjects.
			return item.equals(item2.getKey());
		}
		else
		{
			return false;
		}
	}


	@Override
	public int getLayoutRes()
	{
		return R2.layout.crash_detection_upsell_cell;
	}


	@Override
	public StartTrialCellHolder createViewHolder(View view, FlexibleAdapter adapter)
	{
		return new StartTrialCellHolder(view, adapter);
	}


	@Override
	public void bindViewHolder(FlexibleAdapter adapter, StartTrialCellHolder holder, int position, List payloads)
	{
		// Runs on every bind. The subjects outlive the holder, so listeners subscribed to the cell
		// stay attached when a recycled view is bound again.
		holder.bindClicks(startTrialSubject, showConditionsSubject);
	}

	public class StartTrialCellHolder extends FlexibleViewHolder
	{
		@BindView(R2.id.btn_start_trial) Button startTrialBtn;
		@BindView(R2.id.text_cd_conditions) TextView showConditionsText;


		public StartTrialCellHolder(View view, FlexibleAdapter adapter)
		{
			super(view, adapter);
			ButterKnife.bind(this, view);
		}


		public void bindClicks(PublishSubject<Object> startTrialSubject, PublishSubject<Object> showConditionsSubject)
		{
			com.jakewharton.rxbinding2.view.RxView.clicks(startTrialBtn).subscribe(startTrialSubject);
			com.jakewharton.rxbinding2.view.RxView.clicks(showConditionsText).subscribe(showConditionsSubject);
		}

	}
}
