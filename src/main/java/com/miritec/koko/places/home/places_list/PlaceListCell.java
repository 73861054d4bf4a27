/*
 * Models one saved place in the places list. bindViewHolder writes the place name into a PlaceCell
 * and picks the alert icon image from hasAlerts. Tapping the alert icon pushes the key's
 * identifier onto a placeClicks subject supplied by the caller, which the presenter shares among
 * all place cells. Equality and hashing use only the key built from placeType and the header key
 * identifier.
 */
package com.miritec.koko.places.home.places_list;

import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.places.PlaceCell;
import com.miritec.koko.places.home.PlacesHomeHeaderItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class PlaceListCell extends AbstractListItemWithModel<PlaceListCell.PlaceViewHolder, PlacesHomeHeaderItem> {

    private String placeName;
    private boolean hasAlerts;
    /**
     * Subject owned by whoever created this cell; the cell only emits into it.
     */
    private PublishSubject<String> placeClicks;
    private final ListItem.ItemKey identity;

    public PlaceListCell(ListItemWrapper<PlacesHomeHeaderItem> headerItem, String placeType, String placeName,
        boolean hasAlerts, PublishSubject<String> placeClicks) {
        super(headerItem.getItem());
        setHidden(true);
        // The presenter passes the place id string as placeType, so each place under one header
        // gets a different key.
        this.identity = new ListItem.ItemKey(placeType,
                headerItem.getItem().getKey().getIdentifier());
        this.placeName = placeName;
        this.hasAlerts = hasAlerts;
        this.placeClicks = placeClicks;
    }


    @Override
    public int hashCode() {
        return identity != null ? identity.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PlaceListCell) {
            PlaceListCell holder = (PlaceListCell) obj;
            // Name and alert state play no part in equality, only the key does.
            return this.identity.equals(holder.getKey());
        } else {
            return false;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.places_view_holder;
    }

    @Override
    public ListItem.ItemKey getKey() {
        return identity;
    }


    @Override
    public PlaceViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new PlaceViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, PlaceViewHolder holder, int position, List payloads) {
        holder.placeCell.setPlaceName(placeName);
        // For example, hasAlerts true shows alerts_enabled and false shows disable.
        holder.placeCell.getAlertIcon()
                .setImageResource(hasAlerts ? R.drawable.alerts_enabled : R.drawable.disable);
        // The listener is set again on each bind, so a recycled holder emits for the cell bound
        // most recently.
        holder.placeCell.getAlertIcon().setOnClickListener(this::onAlertIconClicked);
    }

    private void onAlertIconClicked(View view) {
        placeClicks.onNext(identity.getIdentifier());
    }


    /**
     * Inner holder created by createViewHolder. ButterKnife.bind fills placeCell from the inflated
     * view.
     */
    public class PlaceViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        @BindView(R2.id.place_cell_view)
        PlaceCell placeCell;

        public PlaceViewHolder(View view, FlexibleAdapter listAdapter) {
            super(view, listAdapter);
            ButterKnife.bind(this, view);
        }
    }

}
