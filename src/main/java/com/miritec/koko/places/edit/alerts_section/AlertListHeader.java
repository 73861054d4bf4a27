/*
 * The single header over the place alert rows, showing a fixed prompt text. Every instance has the
 * same key, so any two headers compare equal, and each AlertListCell builds its own key from this
 * one. The adapter calls createViewHolder and bindViewHolder, which cast to and delegate to the
 * typed holder methods.
 */
package com.miritec.koko.places.edit.alerts_section;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItem;
import com.miritec.koko.base_list.model.ListItem.ItemKey;

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.List;

public class AlertListHeader extends AbstractListItem implements IHeader {

    /**
     * The null second part makes this key the same for every header instance, and AlertListCell
     * copies its identifier into each row key.
     */
    protected final ItemKey identifier = new ItemKey("AlertListHeader", null);

    @Override
    public ItemKey getKey() {
        return identifier;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AlertListHeader) {
            AlertListHeader otherItem = (AlertListHeader) o;
            return getKey().equals(otherItem.getKey());
        }

        return false;
    }

    @Override
    public int getLayoutRes() {
        // Uses the nearby list header layout; the binding only requires a TextView with the header
        // id inside it.
        return R.layout.nearby_list_header;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return createHolder(view, adapter);
    }

    public AlertListHeaderHolder createHolder(View view, FlexibleAdapter adapter) {
        return new AlertListHeaderHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        // The cast assumes the adapter passes a holder made by createViewHolder above; any other
        // holder type throws ClassCastException.
        bindHolder(adapter, (AlertListHeaderHolder) holder, position, payloads);
    }

    public void bindHolder(FlexibleAdapter adapter, AlertListHeaderHolder holder, int position, List payloads) {
        // The text does not depend on position or payloads, so every bind sets the same string.
        holder.header.setText(R.string.get_notified_when);
    }

    public class AlertListHeaderHolder extends FlexibleViewHolder {

        @BindView(R2.id.header)
        TextView header;

        public AlertListHeaderHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }
    }
}
