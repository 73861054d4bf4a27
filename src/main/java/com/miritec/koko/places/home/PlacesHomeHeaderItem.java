/*
 * Defines the header row of the places home list for a FlexibleAdapter: it inflates the
 * places_home_header layout into a plain FlexibleViewHolder and binds no data, so the row always
 * shows the same content. Its identity comes from a key built from the class name.
 */
package com.miritec.koko.places.home;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItem;
import com.miritec.koko.base_list.model.ListItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.List;

public class PlacesHomeHeaderItem extends AbstractListItem implements IHeader {
    protected final ListItem.ItemKey key;

    public PlacesHomeHeaderItem() {
        // The key uses the runtime class's canonical name with a null second part, so all
        // instances of this class get matching key contents while a subclass gets its own name.
        key = new ListItem.ItemKey(getClass().getCanonicalName(), null);
    }

    /**
     * Public entry that forwards to createViewHolder, giving callers outside the adapter the same
     * HeaderViewHolder type.
     */
    public RecyclerView.ViewHolder buildViewHolder(View view, FlexibleAdapter adapter) {
        return createViewHolder(view, adapter);
    }

    @Override
    public ListItem.ItemKey getKey() {
        return key;
    }

    /**
     * Equality is delegated to the keys; any object that is not a PlacesHomeHeaderItem, null
     * included, is unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PlacesHomeHeaderItem) {
            PlacesHomeHeaderItem inItem = (PlacesHomeHeaderItem) o;
            return getKey().equals(inItem.getKey());
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.places_home_header;
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new HeaderViewHolder(view, adapter);
    }

    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {

    }

    public static class HeaderViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        public HeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }
}
