/*
 * Models one row in the nearby-places list of a FlexibleAdapter, shown under a NearbyListHeader
 * parent. A row shows either a place, with a name, an optional address and an icon, or one of
 * three error messages in its place. Its identity is an ItemKey built from the place id and the
 * header's key identifier, and equals, hashCode and getKey all use it, so the adapter matches rows
 * by key alone. The adapter first calls createViewHolder, which wraps the inflated layout in a
 * PlaceViewHolder, and then bindViewHolder, which casts that holder back and fills it from this
 * cell's fields.
 */
package com.miritec.koko.places.add.nearby;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class NearbyListCell extends AbstractListItemWithModel {

    /**
     * Two cells with the same place id under the same header compare equal even if their names or
     * addresses differ.
     */
    private final ListItem.ItemKey identifier;
    /**
     * When true, the row shows the error layout and errorType picks its text; the place fields are
     * then not read at all.
     */
    final boolean hasError;
    final ErrorType errorType;
    private String placeName;
    private String placeAddress;
    /**
     * Stays 0 when the shorter constructor is used, and bind then falls back to the default pin
     * icon.
     */
    private int iconResId;
    private int iconColorRes;

    enum ErrorType {
        NO_RESULT, NO_NETWORK, NO_LOCATION, NONE
    }

    public NearbyListCell(ListItemWrapper<NearbyListHeader> parent, String placeId, String placeName, String placeAddress, boolean hasError, ErrorType errorType) {
        super(parent.getItem());
        setSelectable(true);
        // The key pairs the place id with the parent header's identifier, so the same place id
        // under different headers gives different keys.
        this.identifier = new ListItem.ItemKey(placeId, parent.getItem().getKey().getIdentifier());
        this.placeName = placeName;
        this.placeAddress = placeAddress;
        this.hasError = hasError;
        this.errorType = errorType;
    }

    /**
     * Delegates the shared setup first, then adds the icon and its color resource; a value of 0
     * for either means none.
     */
    public NearbyListCell(ListItemWrapper<NearbyListHeader> parent,
                          String placeId,
                          String placeName,
                          String placeAddress,
                          int iconResId,
                          int iconColorRes,
                          boolean hasError,
                          ErrorType errorType) {
        this(parent, placeId, placeName, placeAddress, hasError, errorType);
        this.iconResId = iconResId;
        this.iconColorRes = iconColorRes;
    }

    @Override
    public int hashCode() {
        // Only the key is hashed, which keeps hashCode consistent with equals.
        return identifier != null ? identifier.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof NearbyListCell) {
            NearbyListCell target = (NearbyListCell) obj;
            // Only keys are compared; name, address, icon and error state play no part in
            // equality.
            return identifier.equals(target.getKey());
        }
        return false;
    }

    @Override
    public ListItem.ItemKey getKey() {
        return identifier;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.nearby_list_cell;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter flexibleAdapter) {
        return createPlaceViewHolder(view, flexibleAdapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter flexibleAdapter, RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        // The cast holds only for holders made by createViewHolder, which always returns a
        // PlaceViewHolder.
        bindPlaceViewHolder(flexibleAdapter, (PlaceViewHolder) viewHolder, position, payloads);
    }

    @SuppressLint("ClickableViewAccessibility")
    public PlaceViewHolder createPlaceViewHolder(View view, FlexibleAdapter flexibleAdapter) {
        //hide the keyboard on touch
        view.setOnTouchListener((bv, motionEvent) -> {
            // Hides the soft keyboard on any touch of the row.
            AndroidUtils.hideSoftInput(view.getContext(), view.getWindowToken());
            // Returning false leaves the touch unconsumed, so the row's normal click and selection
            // handling still run.
            return false;
        });
        return new PlaceViewHolder(view, flexibleAdapter);
    }

    public void bindPlaceViewHolder(FlexibleAdapter flexibleAdapter, PlaceViewHolder viewHolder, int position, List payloads) {
        // Both layouts have their visibility set on every bind, because recycled holders may still
        // show the other state.
        if (hasError) {
            viewHolder.cellParentLayout.setVisibility(View.GONE);
            viewHolder.errorMessageParentLyout.setVisibility(View.VISIBLE);
            // NONE has no case here, so with that type the title and subtitle keep whatever text
            // the holder already had.
            switch (errorType) {
                case NO_RESULT:
                    viewHolder.titleTextView.setText(R.string.no_results_found);
                    viewHolder.subTitleTextView.setText(R.string.no_results_found_subtitle);
                    break;
                case NO_NETWORK:
                    viewHolder.titleTextView.setText(R.string.no_internet_connection);
                    viewHolder.subTitleTextView.setText(R.string.no_internet_connection_subtitle);
                    break;
                case NO_LOCATION:
                    viewHolder.titleTextView.setText(R.string.no_location);
                    viewHolder.subTitleTextView.setText(R.string.no_location_subtitle);
                    break;
            }

        } else {
            viewHolder.cellParentLayout.setVisibility(View.VISIBLE);
            viewHolder.errorMessageParentLyout.setVisibility(View.GONE);
            //Setup the cell layout
            viewHolder.nearbyListItemView.setPlaceName(placeName);
            // A null or empty address hides the address line.
            if (TextUtils.isEmpty(placeAddress)) {
                viewHolder.nearbyListItemView.hidePlaceAddress();
            } else {
                viewHolder.nearbyListItemView.setPlaceAddress(placeAddress);
                // The address view is made visible again because a recycled holder may have hidden
                // it for an earlier row.
                viewHolder.nearbyListItemView.placeAddress.setVisibility(View.VISIBLE);
            }
            // A color is applied only with a custom icon; for example iconResId 0 gives the
            // default pin and ignores iconColorRes.
            if (iconResId > 0) {
                viewHolder.nearbyListItemView.setIcon(iconResId);
                if (iconColorRes > 0) {
                    viewHolder.nearbyListItemView.setIconColor(iconColorRes);
                }
            } else {
                viewHolder.nearbyListItemView.setIcon(R.drawable.place_type_default_pin);
            }
        }
    }

    /**
     * An inner class whose fields ButterKnife fills from the layout when the holder is created.
     */
    public class PlaceViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        @BindView(R2.id.nearby_list_item_view)
        NearbyListItemView nearbyListItemView;

        @BindView(R2.id.cell_parent_layout)
        LinearLayout cellParentLayout;

        @BindView(R2.id.titleTextView)
        TextView titleTextView;
        @BindView(R2.id.subTitleTextView)
        TextView subTitleTextView;

        @BindView(R2.id.errorMessageParentLayout)
        ConstraintLayout errorMessageParentLyout;

        public PlaceViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // The views must be bound here, before bindPlaceViewHolder reads any field.
            ButterKnife.bind(this, view);
        }
    }
}
