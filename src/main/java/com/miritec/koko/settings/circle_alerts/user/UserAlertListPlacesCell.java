package com.miritec.koko.settings.circle_alerts.user;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.settings.home.setting_list.SettingListHeader;
import com.miritec.kokocore.utils.AnalyticsTracker;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

/**
 * User alerts list item wrapper.
 * Basically an adapter for the places view holder
 */

public class UserAlertListPlacesCell extends AbstractListItemWithModel
{
	/**
	 * Places row: it has no switch and no setting subscription and only forwards clicks to the
	 * given listener.
	 */
	static final String TAG = UserAlertListPlacesCell.class.getSimpleName();

	private final ListItem.ItemKey identifier;

	private final AnalyticsTracker tracker;
	private UserAlertListCell.UserAlertType alertType;
	private String typeName;
	private io.reactivex.disposables.CompositeDisposable disposables;
	private io.reactivex.Scheduler scheduler;
	private View.OnClickListener clickListener;

	/**
	 * @param header the wrapped list item
	 */
	public UserAlertListPlacesCell(ListItemWrapper<SettingListHeader> header,
								   UserAlertListCell.UserAlertType alertType,
								   io.reactivex.Scheduler scheduler,
								   View.OnClickListener clickListener,
							 AnalyticsTracker tracker)
	{
		super(header.getItem());
		setSelectable(true);
		this.disposables = new io.reactivex.disposables.CompositeDisposable();
		this.alertType = alertType;
		typeName = alertType.name();
		// The key is built as in UserAlertListCell, but equals only matches other
		// UserAlertListPlacesCell instances, so the two row types never compare equal.
		this.identifier = new ListItem.ItemKey(typeName, header.getTitle());


		this.scheduler = scheduler;
		this.clickListener = clickListener;
		this.tracker = tracker;
	}

	@Override
	public ListItem.ItemKey getKey() {
		return identifier;
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof UserAlertListPlacesCell) {
			UserAlertListPlacesCell cell = (UserAlertListPlacesCell) o;
			return identifier.equals(cell.getKey());
		}
		return false;
	}

	/**
	 * Gets the layout id for a view holder
	 *
	 * @return the identifier for this view holder layout
	 */
	@Override
	public int getLayoutRes()
	{
		// This layout must contain user_alert_list_places_cell_view as a PlacesCell, which the
		// holder binds.
		return R.layout.user_alert_places_view_holder;
	}

	/**
	 * Creates the view holder object for this list item
	 *
	 * @param view    the item view
	 * @param adapter the adapter this view holder is added to
	 * @return the view holder for this list item
	 */
	public UserAlertListViewHolder createViewHolder(View view, final FlexibleAdapter adapter)
	{
		return new UserAlertListViewHolder(view, adapter);
	}

	/**
	 * Binds the data to the view model.
	 *
	 * @param adapter  the adapter this view model is attached to
	 * @param holder   the view holder for this item
	 * @param position the position of this item in the parent view
	 * @param payloads the payloads of the update
	 */
	public void bindViewHolder(FlexibleAdapter adapter, UserAlertListViewHolder holder,
							   int position, List payloads)
	{
		// Payloads are ignored: every bind attaches the same click listener, and PlacesCell
		// already set its own text when it was built.
		holder.setClickListener(clickListener);
	}

	/**
	 * Releases the view holder: clears the subscriptions and the click listener.
	 *
	 * @param adapter  the adapter this view model is attached to
	 * @param holder   the view holder for this item
	 * @param position the position of this item in the parent view
	 */
	public void unbindViewHolder(FlexibleAdapter adapter, UserAlertListViewHolder holder,
							   int position)
	{
		clearDisposables();
		// Cleared so a recycled holder no longer forwards clicks for this item.
		holder.setClickListener(null);
	}

	private void clearDisposables()
	{
		// The field is replaced before dispose() is called on the old value, so a later bind still
		// finds a non-null value.
		if (disposables != null) {
			io.reactivex.disposables.CompositeDisposable old = disposables;
			disposables = new io.reactivex.disposables.CompositeDisposable();
			old.dispose();
		}
	}


	public RecyclerView.ViewHolder b(View view, FlexibleAdapter adapter)
	{
		return createViewHolder(view, adapter);
	}

	public void unbindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder,
								 int position)
	{
		// Expects a holder made by b(View, FlexibleAdapter) above; any other holder type throws
		// ClassCastException.
		unbindViewHolder(adapter, (UserAlertListViewHolder) holder, position);
	}

	public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder w,
								 int position, List payloads)
	{
		bindViewHolder(adapter, (UserAlertListViewHolder) w, position, payloads);
	}

	public class UserAlertListViewHolder extends eu.davidea.viewholders.FlexibleViewHolder
	{

		@BindView(R2.id.user_alert_list_places_cell_view)
		PlacesCell userCell;

		Context context;

		UserAlertListViewHolder(View view, FlexibleAdapter adapter)
		{
			super(view, adapter);
			ButterKnife.bind(this, view);
			this.context = view.getContext();
		}

		public void setClickListener(View.OnClickListener listener) {
			// A null listener removes click handling from the cell.
			userCell.setOnClickListener(listener);
		}
	}
}
