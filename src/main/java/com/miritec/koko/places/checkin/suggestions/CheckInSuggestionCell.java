/*
 * A list row for one check-in suggestion: it holds a name, an address, an icon and a tint, and
 * when bound it writes them into the row's PlaceCell. Its identity is an ItemKey built from the
 * given source id and the header's identifier. equals and hashCode use only that key, so two cells
 * with the same source id under the same header count as the same item. The nested holder gets the
 * PlaceCell through Butter Knife and keeps the view's Resources for looking up the tint color.
 */
package com.miritec.koko.places.checkin.suggestions;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.places.PlaceCell;
import com.miritec.koko.places.checkin.CheckInHeader;
import com.miritec.koko.places.home.places_list.PlaceListCell;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class CheckInSuggestionCell extends AbstractListItemWithModel {

    /**
     * This is a color resource id, not a color value; bindViewHolder resolves it through
     * Resources. Cells built with the four-argument constructor keep this grape default.
     */
    private int tintColor = R.color.grape_500;

    private final ListItem.ItemKey itemKey;

    private String placeName;

    private String placeAddress;

    private int iconResId;

    /**
     * Leaves iconResId at 0 and does not mark the cell selectable, so the row binds with the plus
     * icon. The presenter uses this form for the row that repeats the typed search text.
     */
    public CheckInSuggestionCell(ListItemWrapper<CheckInHeader> header, String sourceId, String name, String address) {
        super(header.getItem());

        itemKey = new ListItem.ItemKey(sourceId, header.getItem().getKey().getIdentifier());
        this.placeName = name;
        this.placeAddress = address;
    }

    /**
     * Marks the cell selectable. iconResId and tintColor must be resource ids, because binding
     * passes them to setImageResource and getColor.
     */
    public CheckInSuggestionCell(ListItemWrapper<CheckInHeader> header, String sourceId, String name, String address, int iconResId, int tintColor) {
        super(header.getItem());

        setSelectable(true);

        itemKey = new ListItem.ItemKey(sourceId, header.getItem().getKey().getIdentifier());
        this.placeName = name;
        this.placeAddress = address;
        this.iconResId = iconResId;
        this.tintColor = tintColor;
    }

    @Override
    public ListItem.ItemKey getKey() {
        return itemKey;
    }

    @Override
    public int hashCode() {
        return itemKey != null ? itemKey.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CheckInSuggestionCell) {
            CheckInSuggestionCell other = (CheckInSuggestionCell) o;

            // Only the keys are compared, so cells that differ only in name, address or icon are
            // still equal.
            return itemKey.equals(other.getKey());
        }

        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.places_view_holder;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return createHolder(view, adapter);
    }

    public CheckInSuggestionViewHolder createHolder(View view, FlexibleAdapter adapter) {
        return new CheckInSuggestionViewHolder(view, adapter, tintColor);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindViewHolder(adapter, (CheckInSuggestionViewHolder)holder, position, payloads);
    }

    public void bindViewHolder(FlexibleAdapter adapter, CheckInSuggestionViewHolder holder, int position, List payloads) {
        holder.placeCell.setPlaceName(placeName);
        holder.placeCell.setPlaceAddress(placeAddress);
        // The alert icon is hidden on every suggestion row.
        holder.placeCell.getAlertIcon().setVisibility(View.GONE);

        // Example: a cell from the four-argument constructor has iconResId 0, fails this test and
        // shows ic_plus.
        if (iconResId > 0) {
            holder.placeCell.getPlaceIcon().setImageResource(iconResId);

        } else {
            holder.placeCell.getPlaceIcon().setImageResource(R.drawable.ic_plus);
        }

        // SRC_IN paints the icon's opaque pixels in the tint color and keeps the icon's shape.
        holder.placeCell.getPlaceIcon().setColorFilter(holder.resources.getColor(tintColor), PorterDuff.Mode.SRC_IN);
    }

    public class CheckInSuggestionViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        @BindView(R.id.place_cell_view)
        PlaceCell placeCell;

        /**
         * Taken from the item view so that binding can resolve tintColor.
         */
        Resources resources;

        public CheckInSuggestionViewHolder(View view, FlexibleAdapter adapter, int tintColor) {
            super(view, adapter);
            resources = view.getResources();

            ButterKnife.bind(this, view);
        }
    }
}
