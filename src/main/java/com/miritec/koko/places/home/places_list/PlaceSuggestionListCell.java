/*
 * Models a suggested-place row. bindViewHolder hands placeType to a PlaceSuggestionCell and wires
 * its remove icon. A tap on that icon emits placeType on the suggestionClicks subject passed in,
 * which the presenter shares across all suggestion cells. Identity comes from the identifier
 * argument and the header key identifier, and equals and hashCode use only that key.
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
import com.miritec.koko.places.PlaceSuggestionCell;
import com.miritec.koko.places.home.PlacesHomeHeaderItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class PlaceSuggestionListCell extends
        AbstractListItemWithModel<PlaceSuggestionListCell.PlaceSuggestionViewHolder, PlacesHomeHeaderItem> {

    private int placeType;
    /**
     * Subject shared with the creator; this cell only pushes values into it.
     */
    private PublishSubject<Integer> suggestionClicks;
    private final ListItem.ItemKey identity;

    public PlaceSuggestionListCell(ListItemWrapper<PlacesHomeHeaderItem> headerItem,
        String identifier, int placeType,
        PublishSubject<Integer> suggestionClicks) {
        super(headerItem.getItem());
        setHidden(true);
        // The presenter builds identifier as this class's canonical name, a colon and the
        // suggestion string, so "3" gives an identifier ending in ":3".
        this.identity = new ListItem.ItemKey(identifier,
                headerItem.getItem().getKey().getIdentifier());
        this.placeType = placeType;
        this.suggestionClicks = suggestionClicks;
    }

    @Override
    public ListItem.ItemKey getKey() {
        return identity;
    }

    @Override
    public int hashCode() {
        return identity != null ? identity.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PlaceSuggestionListCell) {
            PlaceSuggestionListCell holder = (PlaceSuggestionListCell) obj;
            // Only keys are compared, so placeType plays no part in equality.
            return this.identity.equals(holder.getKey());
        } else {
            return false;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.places_suggestion_view_holder;
    }

    @Override
    public PlaceSuggestionViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new PlaceSuggestionViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, PlaceSuggestionViewHolder holder, int position,
            List payloads) {
        holder.placeSuggestionCell.setPlaceType(placeType);
        // The listener is reattached on every bind, so a recycled holder reports to the latest
        // cell.
        holder.placeSuggestionCell.getRemoveIcon().setOnClickListener(this::onRemoveClicked);
    }

    private void onRemoveClicked(View view) {
        // This emits the place type, not the key, so two cells with the same type look the same
        // downstream.
        suggestionClicks.onNext(placeType);
    }

    /**
     * Package-private inner holder whose constructor binds placeSuggestionCell from the view.
     */
    class PlaceSuggestionViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        @BindView(R2.id.place_suggestion_cell_view)
        PlaceSuggestionCell placeSuggestionCell;

        public PlaceSuggestionViewHolder(View view, FlexibleAdapter listAdapter) {
            super(view, listAdapter);
            ButterKnife.bind(this, view);
        }
    }
}
