/*
 * Provides the single header of the delete-place list and serves as the flexible adapter's header
 * for the cell. Every instance gets the same key, built from the class's simple name, so any two
 * headers compare equal. Binding hides the header's text view, so no title is shown.
 */
package com.miritec.koko.places.edit.delete;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItem;
import com.miritec.koko.base_list.model.ListItem.ItemKey;

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.List;

public class DeletePlaceHeader extends AbstractListItem<DeletePlaceHeader.DeletePlaceHeaderHolder>
        implements IHeader<DeletePlaceHeader.DeletePlaceHeaderHolder> {

    protected final ItemKey identifier;

    public DeletePlaceHeader() {
        // The key's second part is null; DeletePlaceCell reuses this key's identifier inside its
        // own key.
        identifier = new ItemKey(DeletePlaceHeader.class.getSimpleName(), null);
    }

    @Override
    public ItemKey getKey() {
        return identifier;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DeletePlaceHeader) {
            DeletePlaceHeader inItem = (DeletePlaceHeader) o;
            return getKey().equals(inItem.getKey());
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R2.layout.delete_place_header_view;
    }

    @Override
    public DeletePlaceHeaderHolder createViewHolder(View v, FlexibleAdapter adapter) {
        return new DeletePlaceHeaderHolder(v, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, DeletePlaceHeaderHolder holder, int position, List payloads) {
        // The text view is hidden on every bind, whatever the position or payloads.
        holder.header.setVisibility(View.GONE);
    }

    public class DeletePlaceHeaderHolder extends FlexibleViewHolder {

        @BindView(R2.id.list_header_text_view)
        TextView header;

        public DeletePlaceHeaderHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }
    }
}
