/*
 * Models a section header in the edit place list, one for each EditPlaceHeaderType. The type
 * decides both the fixed key string, set in the constructor, and the title text. The title is read
 * from resources when the adapter binds a holder through a and bindHeaderType. Equality goes by
 * key, so two headers of the same type are equal.
 */
package com.miritec.koko.places.edit.place_details;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItem;
import com.miritec.koko.base_list.model.ListItem.ItemKey;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.List;

public class EditPlaceListHeader extends AbstractListItem implements IHeader
{

    /**
     * Each constant needs a case in both switches below; a constant without one gets an empty key
     * string and an empty title.
     */
    public enum EditPlaceHeaderType
    {
        PLACE_DETAILS,
        GET_NOTIFIED_WHEN,
    }

    protected final ItemKey identifier;
    private final EditPlaceHeaderType headerType;

    public EditPlaceListHeader(EditPlaceHeaderType headerType) {
        this.headerType = headerType;
        String keyString = "";
        switch (headerType) {
            case PLACE_DETAILS:
                keyString = "placeDetailsSectionHeader";
                break;
            case GET_NOTIFIED_WHEN:
                keyString = "getNotifiedWhenSectionHeader";
                break;
        }
        // The key has no parent identifier; for example, PLACE_DETAILS gives the key
        // "placeDetailsSectionHeader" with null.
        identifier = new ItemKey(keyString, null);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        // The cast holds for holders made by createViewHolder below.
        a(adapter, (EditPlaceListHeaderViewHolder) viewHolder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return newViewHolder(view, adapter);
    }

    @Override
    public ItemKey getKey() {
        return identifier;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof EditPlaceListHeader) {
            EditPlaceListHeader header = (EditPlaceListHeader) o;
            return getKey().equals(header.getKey());
        } else {
            return false;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_header_view;
    }

    public EditPlaceListHeaderViewHolder newViewHolder(View view, FlexibleAdapter adapter) {
        return new EditPlaceListHeaderViewHolder(view, adapter);
    }

    /**
     * Passes only the header type to the holder; adapter, position and payloads are not used.
     */
    public void a(FlexibleAdapter adapter, EditPlaceListHeaderViewHolder holder,
            int position, List payloads) {
        holder.bindHeaderType(headerType);
    }

    static class EditPlaceListHeaderViewHolder extends eu.davidea.viewholders.FlexibleViewHolder
    {

        @BindView(R.id.list_header_text_view)
        TextView textView;

        @BindView(R.id.container)
        ConstraintLayout container;

        /**
         * Context of the inflated view, kept so the title strings can be read at bind time.
         */
        private Context context;

        public EditPlaceListHeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
            context = view.getContext();
        }

        /**
         * Looks up the title for the type; for example, GET_NOTIFIED_WHEN shows the
         * get_notified_when string.
         */
        public void bindHeaderType(EditPlaceHeaderType headerType) {
            String stringId = "";
            switch (headerType) {
                case PLACE_DETAILS:
                    stringId = context.getString(R.string.place_details);
                    break;
                case GET_NOTIFIED_WHEN:
                    stringId = context.getString(R.string.get_notified_when);
                    break;
            }
            textView.setText(stringId);
        }

    }
}
