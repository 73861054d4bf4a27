/*
 * A section header for the profile list that shows its title from a string resource. Its key holds
 * only the given id, with a null second part. Because equality compares keys alone, headers with
 * the same id are equal even when titleRes differs. Each bind writes titleRes into the holder's
 * text view.
 */
package com.miritec.koko.pillar_home.profile_list_section;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItem;
import com.miritec.koko.base_list.model.ListItem.ItemKey;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class ProfileListHeader extends AbstractListItem<ProfileListHeader.ProfileListHeaderHolder> implements eu.davidea.flexibleadapter.items.IHeader<ProfileListHeader.ProfileListHeaderHolder> {
    private final ItemKey key;
    /**
     * This is a string resource id that setText resolves, not literal text.
     */
    private int titleRes;

    @Override
    public ItemKey getKey() {
        return key;
    }

    public ProfileListHeader(String id, int titleRes) {
        this.key = new ItemKey(id, null);
        this.titleRes = titleRes;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ProfileListHeader) {
            ProfileListHeader that = (ProfileListHeader) o;
            return this.getKey().equals(that.getKey());
        } else {
            return false;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.profile_list_header;
    }

    @Override
    public ProfileListHeaderHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ProfileListHeaderHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ProfileListHeaderHolder holder, int position, List payloads) {
        // The title is rewritten on every bind because a recycled holder may previously have shown
        // another header.
        holder.setTitle(titleRes);
    }

    public class ProfileListHeaderHolder extends FlexibleViewHolder {
        @BindView(R.id.header_text)
        TextView header;

        ProfileListHeaderHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // ButterKnife.bind fills header, which setTitle relies on.
            ButterKnife.bind(this, view);
        }

        public void setTitle(int title) {
            header.setText(title);
        }
    }
}
