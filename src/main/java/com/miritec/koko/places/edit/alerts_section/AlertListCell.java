/*
 * A list row for one circle member in the place alerts section, showing an avatar, a name and
 * arrive and leave switches. Its key pairs the member id with the header's key, so equality and
 * hashing follow member identity. With alerts enabled, toggling a switch updates the row's own
 * arrive and leave flags and emits the combined setting on alertSettingChanges. With alerts
 * disabled, a tap forces the switch back off and emits an all-off setting instead. A listener sees
 * these only if it subscribed beforehand, because the subject does not replay.
 */
package com.miritec.koko.places.edit.alerts_section;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem.ItemKey;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.places.alerts.AvatarImageView;
import com.miritec.model_store.base.localstore.PlaceAlertEntity.AlertSetting;

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class AlertListCell extends AbstractListItemWithModel {

    private final ItemKey identifier;
    private final String name;
    /**
     * Not final: the checked-change handlers overwrite arrive and leave, so a later rebind of a
     * recycled holder shows the last toggled state.
     */
    private boolean arrive;
    private boolean leave;
    private final String avatarUrl;
    private final boolean alertsEnabled;

    /**
     * Created once per cell and never completed; each toggle or disabled tap is pushed here.
     */
    private PublishSubject<AlertSetting> alertSettingSubject;

    public AlertListCell(ListItemWrapper<AlertListHeader> header, String memberId, String name, String avatarUrl, boolean arriveOn, boolean leaveOn, boolean alertsEnabled) {
        super(header.getItem());
        setSelectable(true);

        // Combining the member id with the header's identifier gives rows of the same member under
        // one header an equal key.
        identifier = new ItemKey(memberId, header.getItem().getKey().getIdentifier());
        this.name = name;
        this.arrive = arriveOn;
        this.leave = leaveOn;
        this.avatarUrl = avatarUrl;
        this.alertsEnabled = alertsEnabled;
        alertSettingSubject = PublishSubject.create();
    }

    @Override
    public ItemKey getKey() {
        return identifier;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which also compares only the key.
        return identifier != null ? identifier.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AlertListCell) {
            AlertListCell otherItem = (AlertListCell) o;
            return identifier.equals(otherItem.getKey());
        }

        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.edit_place_alert_list_cell;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return createHolder(view, adapter);
    }

    public AlertViewHolder createHolder(View view, FlexibleAdapter adapter) {
        return new AlertViewHolder(view, adapter);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHolder(adapter, (AlertViewHolder) holder, position, payloads);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindHolder(FlexibleAdapter adapter, AlertViewHolder holder, int position, List payloads) {
        holder.avatar.loadAvatar(avatarUrl, name, position);
        holder.name.setText(name);
        holder.arriveSwitch.setOnCheckedChangeListener(null);
        holder.leaveSwitch.setOnCheckedChangeListener(null);
        holder.arriveSwitch.setOnClickListener(null);
        holder.leaveSwitch.setOnClickListener(null);
        holder.arriveSwitch.setOnTouchListener(null);
        holder.leaveSwitch.setOnTouchListener(null);
        // All listeners are removed first so that setting the checked state for this row cannot
        // fire a listener left on a recycled holder by another row.
        holder.arriveSwitch.setChecked(arrive);
        holder.leaveSwitch.setChecked(leave);
        // The holder keeps exactly one set of handlers: checked-change handlers when alerts are
        // enabled, click and touch handlers otherwise.
        if (alertsEnabled) {
            holder.arriveSwitch.setOnCheckedChangeListener((compoundButton, isOn) -> onArriveChanged(compoundButton, isOn));

            holder.leaveSwitch.setOnCheckedChangeListener((compoundButton, isOn) -> onLeaveChanged(compoundButton, isOn));
        } else {
            // In this branch no checked-change listener is attached, so the forced reset in
            // onArriveClicked emits nothing beyond its own all-off setting.
            holder.arriveSwitch.setOnClickListener(v -> onArriveClicked(holder, v));
            // Returning true on ACTION_MOVE consumes drag events so the thumb cannot be slid on;
            // other events return false and reach the click handler.
            holder.arriveSwitch.setOnTouchListener((view, motionEvent) -> isArriveTouchMoved(view, motionEvent));

            holder.leaveSwitch.setOnClickListener(v -> onLeaveClicked(holder, v));
            holder.leaveSwitch.setOnTouchListener((view, motionEvent) -> isLeaveTouchMoved(view, motionEvent));
        }
    }

    /**
     * Example: with leave already on, switching arrive on stores arrive=true and emits
     * AlertSetting(true, true).
     */
    private void onArriveChanged(CompoundButton compoundButton, boolean isOn) {
        this.arrive = isOn;
        alertSettingSubject.onNext(new AlertSetting(isOn, leave));
    }

    private void onLeaveChanged(CompoundButton compoundButton, boolean isOn) {
        this.leave = isOn;
        alertSettingSubject.onNext(new AlertSetting(arrive, isOn));
    }

    /**
     * The switch toggled itself as part of the click, so it is set back to false here, and an
     * all-off setting is emitted whatever the previous state.
     */
    private void onArriveClicked(AlertViewHolder holder, View v) {
        holder.arriveSwitch.setChecked(false);
        alertSettingSubject.onNext(new AlertSetting(false, false));
    }

    private static boolean isArriveTouchMoved(View view, MotionEvent motionEvent) {
        return motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    private void onLeaveClicked(AlertViewHolder holder, View v) {
        holder.leaveSwitch.setChecked(false);
        alertSettingSubject.onNext(new AlertSetting(false, false));
    }

    private static boolean isLeaveTouchMoved(View view, MotionEvent motionEvent) {
        return motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Returned without hiding, so a caller holding the subject could also push values into it.
     */
    public Observable<AlertSetting> alertSettingChanges() {
        return alertSettingSubject;
    }

    /**
     * An inner, non-static class, so every holder keeps a reference to the cell that created it.
     */
    public class AlertViewHolder extends FlexibleViewHolder {

        @BindView(R2.id.user_avatar_image)
        AvatarImageView avatar;
        @BindView(R2.id.user_name)
        TextView name;
        @BindView(R2.id.arrive_switch)
        Switch arriveSwitch;
        @BindView(R2.id.leave_switch)
        Switch leaveSwitch;

        public AlertViewHolder(View v, FlexibleAdapter adapter) {
            super(v, adapter);
            ButterKnife.bind(this, v);
        }
    }
}
