package com.miritec.koko.settings.circle_alerts.user;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.settings.home.setting_list.SettingListHeader;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleSettingEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.repository.CircleSettingFetcher;

import eu.davidea.flexibleadapter.FlexibleAdapter;


import java.util.List;

/**
 * User alerts list item wrapper.
 * Basically an adapter for the user view holder
 */

public class UserAlertListCell extends AbstractListItemWithModel
{
	static final String TAG = UserAlertListCell.class.getSimpleName();

	private final ListItem.ItemKey identifier;

	private final AnalyticsTracker tracker;
	private final String circleId;
	private final String memberId;
	private MemberEntity member;
	private UserAlertType alertType;
	private String typeName;
	private CircleSettingFetcher settingsStore;
	private io.reactivex.disposables.CompositeDisposable disposables;
	private io.reactivex.Scheduler scheduler;
	private io.reactivex.Observable<String> nameChanges;

	/**
	 * Writes the toggled flag as a CircleSettingEntity. If the write reports ERROR, the switch is
	 * flipped back to the state it had before.
	 */
	private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

			// Only this row's flag is set, and whatChanged names it. The other flag stays null.
			// For PLACE neither branch runs, so both flags and whatChanged stay null.
			Boolean isCompletedDriveAlerts = null;
			Boolean isLowBatteryAlerts = null;
			CircleSettingEntity.WhatChanged whatChanged = null;
			if (getAlertType() == UserAlertType.BATTERY) {
				isLowBatteryAlerts = isChecked;
				whatChanged = CircleSettingEntity.WhatChanged.MEMBER_BATTERY_ALERT;

			} else if (getAlertType() == UserAlertType.DRIVE) {
				isCompletedDriveAlerts = isChecked;
				whatChanged = CircleSettingEntity.WhatChanged.MEMBER_DRIVE_ALERT;

			}

			// The event is logged before the write, so it is recorded whatever the result.
			trackAlertToggle(getAlertType(), isChecked);

			CircleSettingEntity setting = new CircleSettingEntity(
				new CircleSettingEntity.CircleSettingIdentifier(circleId, memberId),
				isCompletedDriveAlerts,
				isLowBatteryAlerts,
				null,
				whatChanged
			);

			disposables.add(
				settingsStore.saveSetting(setting)
					.observeOn(scheduler)
					.subscribe(new io.reactivex.functions.Consumer() {
					   @Override
					   public void accept(Object o) throws Exception {
						   handleResult((Result<CircleSettingEntity>) o);
					   }

					   public void handleResult(Result<CircleSettingEntity> result) throws Exception {
						   String message = result.getOldEntity().toString() + " --result state-- " +
							   result.getState();
						   // PENDING is treated like SUCCESS: the switch keeps the user's choice
						   // unless an ERROR arrives.
						   if (result.getState() == Result.State.SUCCESS ||
							   result.getState() == Result.State.PENDING) {
							   //do nothing
						   } else if (result.getState() == Result.State.ERROR) {
							   //revert UI changes
							   AndroidUtils.makeCustomToast(buttonView.getContext(),
								   buttonView.getContext().getText(R.string.connection_error_toast),
								   Toast.LENGTH_SHORT).show();
							   // The listener is detached around toggle() so the revert does not
							   // fire this listener again and send a second update.
							   buttonView.setOnCheckedChangeListener(null);
							   buttonView.toggle();
							   buttonView.setOnCheckedChangeListener(switchListener);
						   }
					   }
				   }
					)
			);
		}
	};

	/**
	 * @param header the wrapped list item
	 */
	public UserAlertListCell(ListItemWrapper<SettingListHeader> header,
							 MemberEntity member,
							 UserAlertType alertType,
							 CircleSettingFetcher membersStore,
							 io.reactivex.Scheduler scheduler,
							 CircleSettingEntity.CircleSettingIdentifier identifier,
							 io.reactivex.Observable<String> switchNameChanges,
							 AnalyticsTracker tracker)
	{
		super(header.getItem());
		setSelectable(true);
		this.disposables = new io.reactivex.disposables.CompositeDisposable();
		this.member = member;
		this.alertType = alertType;
		// typeName is the enum name, for example "DRIVE". Values from switchNameChanges are
		// compared with it.
		typeName = alertType.name();
		// The key combines the alert type with the header title, and equals compares only this
		// key.
		this.identifier = new ListItem.ItemKey(typeName, header.getTitle());

		// Reads and writes of the setting use these ids from the identifier argument, not ids
		// taken from member.
		this.circleId = identifier.getCircleId();
		this.memberId = identifier.getMemberId();

		this.settingsStore = membersStore;
		this.scheduler = scheduler;
		this.nameChanges = switchNameChanges;
		this.tracker = tracker;

	}

	public UserAlertType getAlertType()
	{
		return alertType;
	}

	@Override
	public ListItem.ItemKey getKey() {
		return identifier;
	}

	@Override
	public boolean equals(Object o) {
		// Only another UserAlertListCell can be equal; member and listener state are ignored.
		if(o instanceof UserAlertListCell) {
			UserAlertListCell cell = (UserAlertListCell) o;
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
		return R.layout.user_alert_view_holder;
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
		// Order matters here: bindMember hides the switch, and only observeEntity shows it again
		// once a setting arrives.
		holder.bindMember(member);
		holder.setSwitchListener(switchListener);
		observeEntity(holder);
	}

	/**
	 * Releases the view holder: clears the subscriptions and the switch listener
	 * and hides the switch.
	 *
	 * @param adapter  the adapter this view model is attached to
	 * @param holder   the view holder for this item
	 * @param position the position of this item in the parent view
	 */
	public void unbindViewHolder(FlexibleAdapter adapter, UserAlertListViewHolder holder,
							   int position)
	{
		clearDisposables();
		holder.setSwitchListener(null);
		// Hidden again so a reused holder shows no switch until its next setting arrives.
		holder.userCell.setSwitchVisibility(View.GONE);
	}

	private void observeEntity(final UserAlertListViewHolder holder)
	{
		observeNameChanges(holder);
		disposables.add(
			settingsStore.fetchSetting(circleId, memberId)
				.observeOn(scheduler)
				.subscribe(new io.reactivex.functions.Consumer<CircleSettingEntity>() {
					@Override
					public void accept(final CircleSettingEntity entity) throws Exception {
						handleEntity(entity);
					}

					private void handleEntity(CircleSettingEntity entity) throws Exception {
						// A null entity leaves the switch hidden and its checked state unchanged.
						if (entity != null) {
							switch (getAlertType()) {
							case DRIVE:
								// A null flag counts as off: null gives false, TRUE gives true.
								final boolean isDriveEnabled = entity.getIsCompletedDriveAlerts() != null &&
									entity.getIsCompletedDriveAlerts();
                                    updateSwitch(holder, isDriveEnabled);
									holder.userCell.setSwitchVisibility(View.VISIBLE);
								break;
							case BATTERY:
                                final boolean isLowBatteryEnabled = entity.getIsLowBatteryAlerts() != null &&
									entity.getIsLowBatteryAlerts();
                                updateSwitch(holder, isLowBatteryEnabled);
									holder.userCell.setSwitchVisibility(View.VISIBLE);
								break;
							// PLACE rows never show a switch, so their entity emissions change
							// nothing.
							default:
								//no switch for places
								break;
							}
						}
					}
				})
		);
	}

	/**
	 * The listener is detached while the checked state is set, so a programmatic update is not
	 * taken for a user toggle and written back.
	 */
	private void updateSwitch(UserAlertListViewHolder holder, boolean isOn) {
		holder.setSwitchListener(null);
		holder.userCell.setSwitchToggle(isOn);
		holder.setSwitchListener(switchListener);
	}

	/**
	 * The field is replaced before dispose() is called on the old value, so the cell can be bound again
	 * afterwards. A null field is left as it is.
	 */
	private void clearDisposables()
	{
		if (disposables != null) {
			io.reactivex.disposables.CompositeDisposable old = disposables;
			disposables = new io.reactivex.disposables.CompositeDisposable();
			old.dispose();
		}
	}


	/**
	 * With null nameChanges nothing outside can toggle this row. Otherwise only names equal to
	 * typeName toggle it.
	 */
	private void observeNameChanges(UserAlertListViewHolder holder) {
		if (nameChanges != null) {
			disposables.add(
				nameChanges
					.filter(name -> matchesTypeName(name))
					.subscribe(name -> toggleSwitch(holder, name))
			);
		}
	}

	private boolean matchesTypeName(String name) throws Exception {
	    return name.equals(typeName);
    }

    /**
     * While switchListener is attached, an outside toggle fires it too, so that change is also
     * tracked and written to the settings store.
     */
    private static void toggleSwitch(UserAlertListViewHolder holder, String name) throws Exception {
	    holder.userCell.toggleSwitch();
    }

	public RecyclerView.ViewHolder b(View view, FlexibleAdapter adapter)
	{
		return createViewHolder(view, adapter);
	}

	/**
	 * Expects a holder made by b(View, FlexibleAdapter) above; any other holder type throws
	 * ClassCastException.
	 */
	public void unbindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder w,
								 int position)
	{
		unbindViewHolder(adapter, (UserAlertListViewHolder) w, position);
	}

	public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder w,
								 int position, List payloads)
	{
		bindViewHolder(adapter, (UserAlertListViewHolder) w, position, payloads);
	}

	/**
	 * Each type maps to an on/off action; for example, BATTERY switched on logs
	 * "battery-alert-on".
	 */
	private void trackAlertToggle(UserAlertType userAlertType, boolean isChecked) {
		String screen = "";
		switch (userAlertType) {
			case PLACE:
				screen = isChecked ? "place-alert-on" : "place-alert-off";
				break;
			case DRIVE:
				screen = isChecked ? "drive-alert-on" : "drive-alert-off";
				break;
			case BATTERY:
				screen = isChecked ? "battery-alert-on" : "battery-alert-off";
				break;
		}
		tracker.logEvent("settings-alerts-accessed", "action", screen);
	}

	/**
	 * The constant names are used as typeName and as part of the item key, so renaming one changes
	 * both.
	 */
	public enum UserAlertType
	{
		PLACE, BATTERY, DRIVE
	}

	public class UserAlertListViewHolder extends eu.davidea.viewholders.FlexibleViewHolder
	{

		@BindView(R2.id.user_alert_list_cell_view)
		UserCell userCell;

		Context context;

		UserAlertListViewHolder(View view, FlexibleAdapter adapter)
		{
			super(view, adapter);
			ButterKnife.bind(this, view);
			this.context = view.getContext();
		}

		public void bindMember(MemberEntity member)
		{
			// The switch is hidden on every bind until a DRIVE or BATTERY setting arrives.
			userCell.setSwitchVisibility(View.GONE);
			userCell.setMember(member);
		}

		public void setSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
			userCell.setSwitchListener(listener);
		}
	}
}
