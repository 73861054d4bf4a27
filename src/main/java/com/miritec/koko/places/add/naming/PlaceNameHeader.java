/*
 * A list header item that shows the suggestions title and, when asked, an attribution line. Its
 * key is made from the class's canonical name, so every PlaceNameHeader gets an equal key and
 * equals treats any two headers as the same item whatever their showAttribution value. The view
 * holder binds its two text views through ButterKnife when created.
 */
package com.miritec.koko.places.add.naming;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItem;
import com.miritec.koko.base_list.model.ListItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class PlaceNameHeader extends AbstractListItem<PlaceNameHeader.PlaceNameHeaderViewHolder>
        implements IHeader<PlaceNameHeader.PlaceNameHeaderViewHolder> {

    /**
     * Built once per instance with a null second part; since the class name is the same for every
     * instance, all headers share the same key value.
     */
    protected final ListItem.ItemKey screenIdentifier = new ListItem.ItemKey(this.getClass().getCanonicalName(),null);
    protected final boolean showAttribution;

    public PlaceNameHeader(boolean showAttribution) { this.showAttribution = showAttribution; }

    @Override
    public PlaceNameHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new PlaceNameHeaderViewHolder(view, adapter);
    }

    @Override
    public boolean equals(Object o) {

        // Any non-header object, including null, fails the instanceof check and compares unequal.
        if (o instanceof PlaceNameHeader) {
            PlaceNameHeader item = (PlaceNameHeader) o;
            return this.getKey().equals(item.getKey());
        }
        return false;
    }
    @Override
    public int getLayoutRes() {
        return R2.layout.list_header_view;
    }

    @Override
    public ListItem.ItemKey getKey() {
        return screenIdentifier;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, PlaceNameHeaderViewHolder holder, int position, List payload) {
        // The title is fixed; position and payload play no part in binding.
        holder.textView.setText(R2.string.suggestions);
        // GONE rather than INVISIBLE, so a hidden attribution line takes no space in the header.
        holder.attributionTextView.setVisibility(showAttribution ? View.VISIBLE : View.GONE);
    }

    static class PlaceNameHeaderViewHolder extends FlexibleViewHolder {
        @BindView(R2.id.list_header_text_view)
        TextView textView;

        @BindView(R2.id.attribution)
        TextView attributionTextView;

        PlaceNameHeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // Binding runs right after super, so both text views are set before bindViewHolder can
            // use them.
            ButterKnife.bind(this, view);
        }
    }
}
