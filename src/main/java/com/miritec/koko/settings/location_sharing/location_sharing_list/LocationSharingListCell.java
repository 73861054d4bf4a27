/*
 * One row of the location sharing list, showing a member in a LocationSharingCell. A cell built
 * with the short constructor only shows the member's share status. The long constructor adds a
 * settings store, a scheduler and a subject, so that when isCurrentMember holds, binding
 * subscribes to the stored setting and shows a switch whose changes are saved back. A successful
 * save pushes the cell's identifier on the id observable; a failed save shows a toast and flips
 * the switch back. Subscriptions live in a CompositeDisposable that unbinding or dispose swaps out
 * and disposes.
 */
package com.miritec.koko.settings.location_sharing.location_sharing_list;

import com.miritec.koko.R;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.settings.LocationSharingCell;
import com.miritec.model_store.base.localstore.CircleSettingEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.base.results.Result;
import com.miritec.model_store.places.CompoundCircleId;
import com.miritec.model_store.repository.CircleSettingFetcher;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import lombok.NonNull;

/**
 * Location Sharing - List item
 *
 */
public class LocationSharingListCell extends AbstractListItemWithModel<LocationSharingListCell.MemberViewHolder, LocationSharingListHeader> {

    private static final String TAG = "LocationSharingListCell";

    /**
     * Key built from the id string and the header title; equals and hashCode use only this key.
     */
    private final ListItem.ItemKey identifier;
    /**
     * Both constructors set this to false, so getLayoutRes returns the member layout and the view
     * holder binds its views.
     */
    private final boolean empty;
    private MemberEntity member;
    private Observable<String> memberIdSource;
    private String circleId;
    private CircleSettingFetcher settingsStore;
    private Scheduler observeScheduler;
    /**
     * Identifies the setting written when the switch changes.
     */
    private CircleSettingEntity.CircleSettingIdentifier settingIdentifier;
    /**
     * Emits the cell's identifier after each successful save; only the long constructor creates
     * it, so getIdObservable returns null for cells built with the short constructor.
     */
    private PublishSubject<String> idSubject;
    private PublishSubject<Boolean> successSubject = PublishSubject.create();
    /**
     * Holds the setting fetch and save subscriptions; it is null for cells built with the short
     * constructor.
     */
    private CompositeDisposable disposables;

    /**
     * Leaves the settings store, scheduler, id subject and disposables null, so these cells can
     * only take the path that shows member status; unbinding checks for a null disposables.
     */
    public LocationSharingListCell(@NonNull ListItemWrapper<LocationSharingListHeader> headerWrapper,
                                          @NonNull String identifier,
                                          MemberEntity member,
                                          String circleId) {
        // Java requires the super call first, so a null headerWrapper fails on getItem here before
        // the explicit check runs.
        super(headerWrapper.getItem());

        if (headerWrapper == null) {
            throw new NullPointerException("header");
        }

        if (identifier == null) {
            throw new NullPointerException("id");
        }
        setSelectable(true);
        this.identifier = new ListItem.ItemKey(identifier, headerWrapper.getTitle());
        this.empty = false;
        this.member = member;
        this.circleId = circleId;
    }

    public LocationSharingListCell(@NonNull ListItemWrapper<LocationSharingListHeader> headerWrapper,
                              @NonNull String identifier,
                              MemberEntity member,
                              Observable<String> memberIdSource,
                              String circleId,
                              CircleSettingFetcher settingsStore,
                              @NonNull Scheduler observeScheduler,
                              CircleSettingEntity.CircleSettingIdentifier settingIdentifier) {
        super(headerWrapper.getItem());

        if (headerWrapper == null) {
            throw new NullPointerException("header");
        }

        if (identifier == null) {
            throw new NullPointerException("id");
        }

        // Required because every setting fetch and save result is observed on this scheduler.
        if (observeScheduler == null) {
            throw new NullPointerException("observeOn");
        }

        setSelectable(true);
        this.identifier = new ListItem.ItemKey(identifier, headerWrapper.getTitle());
        this.empty = false;
        this.member = member;
        this.memberIdSource = memberIdSource;
        this.circleId = circleId;
        this.settingsStore = settingsStore;
        this.observeScheduler = observeScheduler;
        this.settingIdentifier = settingIdentifier;
        // Each cell gets its own subject and disposables, so the saves and subscriptions of
        // different cells are independent.
        this.idSubject = PublishSubject.create();
        this.disposables = new CompositeDisposable();
    }

    /**
     * Emits only the identifiers of successful saves.
     */
    public Observable<String> getIdObservable() { return idSubject; }

    @Override
    public ListItem.ItemKey getKey() {
        return identifier;
    }

    @Override
    public boolean equals(Object obj) {
        // Two cells are equal when their keys are equal, whatever their member or circle.
        if (obj instanceof LocationSharingListCell) {
            final LocationSharingListCell locationSharingListCell = (LocationSharingListCell) obj;
            return identifier.equals(locationSharingListCell.getKey());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return identifier != null ? identifier.hashCode() : 0;
    }

    @Override
    public int getLayoutRes() {
        return (empty
                ? R.layout.circle_empty_cell
                : R.layout.location_sharing_circle_view_holder);
    }

    @Override
    public MemberViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new MemberViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, MemberViewHolder holder,
                               int position, List payloads) {
        // The switch stays hidden for a non-current member, whose status shows the member's
        // shareLocation feature. When isCurrentMember holds, the cell fetches its setting instead,
        // and the result makes the switch visible.
        if (!empty) {
            holder.memberCell.setMember(member);
            holder.memberCell.setSwitchVisibility(View.GONE);
            if (isCurrentMember()) { subscribeToSettings(holder); }
            else { holder.memberCell.setStatus(member.getFeatures().isShareLocation()); }
        }
    }

    /**
     * Compares circleId with the member's id value. A null member gives false, and a null circleId
     * with a non-null member throws NullPointerException.
     */
    private boolean isCurrentMember() {
        return (member != null && circleId.equals(member.getId().getValue()));
    }

    @Override
    public void unbindViewHolder(FlexibleAdapter adapter, MemberViewHolder holder, int position) {
        // Only cells for the current member own subscriptions, so only they clear them. The switch
        // is hidden in every case, so a recycled holder starts without it.
        if (!empty && isCurrentMember()) { clearDisposables(); }
        holder.memberCell.setSwitchVisibility(View.GONE);
    }

    /**
     * Each bind adds a new subscription, which lasts until clearDisposables runs on unbind. The
     * fetch is keyed by this cell's identifier string and circleId, and its results arrive on
     * observeScheduler.
     */
    private void subscribeToSettings(final MemberViewHolder holder) {
        disposables.add(settingsStore.fetchSetting(identifier.getIdentifier(), circleId)
                .observeOn(observeScheduler)
                .subscribe(new Consumer<CircleSettingEntity>() {
                    @Override
                    public void accept(CircleSettingEntity o) throws Exception {
                        handleSetting(o);
                    }

                    private void handleSetting(CircleSettingEntity circleSettingEntity)
                            throws Exception {
                        // A null isLocationSharingOn counts as off, which also avoids unboxing a
                        // null Boolean.
                        updateSwitch(holder, circleSettingEntity.getIsLocationSharingOn() != null
                                && circleSettingEntity.getIsLocationSharingOn());
                    }
                }));
    }

    private void updateSwitch(MemberViewHolder holder, boolean toggleOn) {
        // The listener is removed before setChecked, so showing the stored value does not trigger
        // a save, and it is attached again afterwards.
        holder.memberCell.setSwitchListener(null);
        holder.memberCell.setChecked(toggleOn);

        holder.memberCell.setSwitchVisibility(View.VISIBLE);
        // Each update installs a new listener bound to this holder.
        holder.memberCell.setSwitchListener(new SwitchCheckedListener(holder));
    }

    private void clearDisposables() {
        if (disposables != null) {
            // A new set replaces the old one before the old one is disposed, so the cell can
            // subscribe again after being unbound; a null set is left as it is.
            final CompositeDisposable toDispose = disposables;
            disposables = new CompositeDisposable();
            toDispose.dispose();
        }
    }

    /**
     * Public entry point that cancels every pending fetch and save for this cell.
     */
    public void dispose() {
        clearDisposables();
    }

    public class MemberViewHolder extends FlexibleViewHolder {
        @BindView(R.id.location_sharing_cell_view)
        LocationSharingCell memberCell;

        /**
         * Views are bound only when the cell is not empty, the same condition bindViewHolder
         * checks before using memberCell.
         */
        MemberViewHolder(View memberHolderView, FlexibleAdapter flexibleAdapter) {
            super(memberHolderView, flexibleAdapter);
            if (!empty) {
                ButterKnife.bind(this, memberHolderView);
            }
        }
    }

    private class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
        private MemberViewHolder holder;

        public SwitchCheckedListener(MemberViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            // Only the identifier, the new checked value and the change kind are filled in; the
            // other two fields are passed as null.
            final CircleSettingEntity setting = new CircleSettingEntity(settingIdentifier, null, null, isChecked,
                    CircleSettingEntity.WhatChanged.CIRCLE_LOCATION_SHARING);
            // Each toggle starts a save observed on observeScheduler, and its subscription joins
            // the cell's set, so unbinding cancels it.
            disposables.add(settingsStore.saveSetting(setting)
                    .observeOn(observeScheduler)
                    .subscribe(new Consumer<Result<CircleSettingEntity>>() {
                        @Override
                        public void accept(Result<CircleSettingEntity> o) throws Exception {
                            handleResult(o);
                        }

                        private void handleResult(Result<CircleSettingEntity> result) throws Exception {
                            String tag = TAG;
                            String message = result.getOldEntity().toString() + " --result state-- "
                                    + result.getState();
                            // Example: if the user turns the switch on and the save returns
                            // SUCCESS, this cell's identifier goes to idSubject and true to
                            // successSubject. If it returns ERROR, the connection error toast
                            // appears and the switch flips back to off.
                            if (result.getState() == Result.State.SUCCESS) {
                                idSubject.onNext(identifier.getIdentifier());
                                successSubject.onNext(true);
                            } else if (result.getState() == Result.State.ERROR) {
                                AndroidUtils.makeCustomToast(holder.memberCell.getContext(), holder.memberCell.getContext()
                                        .getText(R.string.connection_error_toast), Toast.LENGTH_SHORT).show();
                                // Revert the switch without re-triggering this listener
                                buttonView.setOnCheckedChangeListener(null);
                                buttonView.toggle();
                                buttonView.setOnCheckedChangeListener(SwitchCheckedListener.this);
                            } else {
                                // Any other state, such as PENDING, leaves the switch where the
                                // user set it.
                                Result.State state = Result.State.PENDING;
                            }
                        }
                    }));
        }
    }
}
