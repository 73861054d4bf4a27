/*
 * Describes one row of the place-name suggestion list for the flexible adapter. A cell carries a
 * name and, from the longer constructor, an address, icon and tint colour. createViewHolder builds
 * a holder bound to the place_cell_view, and bindViewHolder copies the cell's values into that
 * view. Identity comes from an ItemKey made of the name and the header's identifier, so equals and
 * hashCode treat two cells with the same name under the same header as the same item.
 */
package com.miritec.koko.places.add.naming.suggestions;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.places.PlaceCell;
import com.miritec.koko.places.add.naming.PlaceNameHeader;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

public class PlaceNameSuggestionCell extends AbstractListItemWithModel {
    /**
     * Defines identity for equals, hashCode and getKey, and is built once in each constructor.
     */
    private final ListItem.ItemKey cellModel;
    private String placeName;
    private String placeAddress;
    /**
     * Stays zero with the short constructor, which makes bindPlaceCell fall back to the plus
     * drawable.
     */
    private int iconResId;
    /**
     * Tint for the icon; it stays grape_500 unless the long constructor sets it.
     */
    private int colorResId = R2.color.grape_500;

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position,
            List payloads) {
        bindPlaceCell(adapter, (PlaceNameSuggestionViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return newViewHolder(view, adapter);
    }

    @Override
    public ListItem.ItemKey getKey() {
        return cellModel;
    }

    public PlaceNameSuggestionCell(ListItemWrapper<PlaceNameHeader> wrapper, String placeName) {
        super(wrapper.getItem());
        // Joining the name with the header key's identifier scopes the key to this list: two cells
        // named Gym under one header compare equal even when their addresses differ.
        this.cellModel = new ListItem.ItemKey(placeName, wrapper.getItem().getKey().getIdentifier());
        this.placeName = placeName;
    }

    public PlaceNameSuggestionCell(ListItemWrapper<PlaceNameHeader> wrapper, String placeName,
            String placeAddress, int iconResId, int colorResId) {
        super(wrapper.getItem());
        this.cellModel = new ListItem.ItemKey(placeName, wrapper.getItem().getKey().getIdentifier());
        this.placeName = placeName;
        this.placeAddress = placeAddress;
        this.iconResId = iconResId;
        this.colorResId = colorResId;
    }

    @Override
    public int hashCode() {
        return cellModel != null ? cellModel.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PlaceNameSuggestionCell) {
            PlaceNameSuggestionCell other = (PlaceNameSuggestionCell) o;
            return cellModel.equals(other.getKey());
        }
        return false;
    }


    /** BINDING */

    @Override
    public int getLayoutRes() {
        return R2.layout.places_view_holder;
    }

    public PlaceNameSuggestionViewHolder newViewHolder(View view, FlexibleAdapter adapter) {
        return new PlaceNameSuggestionViewHolder(view, adapter, colorResId);
    }

    public void bindPlaceCell(FlexibleAdapter adapter, PlaceNameSuggestionViewHolder holder, int position,
            List payloads) {
        holder.placeCell.setPlaceName(this.placeName);
        holder.placeCell.setPlaceAddress(this.placeAddress);
        holder.placeCell.getAlertIcon().setVisibility(View.GONE);
        // Any positive resource id is used as given; zero or a negative value falls back to
        // ic_plus.
        if (iconResId > 0) {
            holder.placeCell.getPlaceIcon().setImageResource(iconResId);
        } else {
            holder.placeCell.getPlaceIcon().setImageResource(R2.drawable.ic_plus);
        }
        // SRC_IN keeps the icon's shape but replaces its colours with the tint, which is resolved
        // through the holder's resources.
        holder.placeCell.getPlaceIcon().setColorFilter(holder.resources.getColor(colorResId),
                PorterDuff.Mode.SRC_IN);
    }


    /** VIEW HOLDER */

    public class PlaceNameSuggestionViewHolder extends FlexibleViewHolder {
        Resources resources;
        @BindView(R2.id.place_cell_view) PlaceCell placeCell;

        public PlaceNameSuggestionViewHolder(View view, FlexibleAdapter adapter,
                int colorResId) {
            super(view, adapter);
            // Kept so that bindPlaceCell can resolve the tint colour without a Context.
            resources = view.getResources();
            ButterKnife.bind(this, view);
        }
    }
}
