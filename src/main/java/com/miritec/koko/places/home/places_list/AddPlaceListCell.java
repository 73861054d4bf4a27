/*
 * Models the add-place row of the places list, which shows a circle title and an add button and
 * turns button clicks into emissions on its own subject. The adapter calls createViewHolder to get
 * a holder whose views ButterKnife binds, then calls bindViewHolder to fill it. Equality and
 * hashing go only through the item key, so two such cells under the same header count as the same
 * item.
 */
package com.miritec.koko.places.home.places_list;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.places.home.PlacesHomeHeaderItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class AddPlaceListCell extends AbstractListItemWithModel<AddPlaceListCell.AddPlaceViewHolder, PlacesHomeHeaderItem> {

    private String circleName;
    private final ListItem.ItemKey itemIdentity;

    /**
     * Each click emits a new Object whose value carries nothing; only the event matters. Callers
     * subscribe through addClickStream.
     */
    PublishSubject addClicks;

    public AddPlaceListCell(ListItemWrapper<PlacesHomeHeaderItem> listItemWrapper, String circleName) {
        super(listItemWrapper.getItem());
        setHidden(true);
        this.circleName = circleName;
        // The key pairs this class's canonical name with the header key identifier, so every add
        // cell made under one header gets the same key.
        this.itemIdentity = new ListItem.ItemKey(this.getClass().getCanonicalName(),
                listItemWrapper.getItem().getKey().getIdentifier());

        addClicks = PublishSubject.create();
    }

    public Observable addClickStream() {
        return addClicks;
    }

    @Override
    public int hashCode() {
        return itemIdentity != null ? itemIdentity.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AddPlaceListCell) {
            AddPlaceListCell holder = (AddPlaceListCell) obj;
            // Only keys are compared, so cells with different circle names are still equal.
            return this.itemIdentity.equals(holder.getKey());
        } else {
            return false;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.add_place_list_cell;
    }

    @Override
    public ListItem.ItemKey getKey() {
        return itemIdentity;
    }

    @Override
    public AddPlaceViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new AddPlaceViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, AddPlaceViewHolder holder, int position, List payloads) {
        holder.circleName.setText(circleName);
        // The listener is set on every bind, so a recycled holder reports clicks to the cell bound
        // most recently.
        holder.addButton.setOnClickListener(this::onAddClicked);
    }

    private void onAddClicked(View view) {
        addClicks.onNext(new Object());
    }

    /**
     * Inner holder built by createViewHolder. The bind call in its constructor fills the two
     * annotated fields from the view.
     */
    public class AddPlaceViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        @BindView(R2.id.circle_name)
        TextView circleName;

        @BindView(R2.id.add)
        TextView addButton;

        public AddPlaceViewHolder(View view, FlexibleAdapter listAdapter) {
            super(view, listAdapter);
            ButterKnife.bind(this, view);
        }
    }

}
