/*
 * A list row that shows a fixed add-new-member label under a profile list header. The label is set
 * once when the view holder is created, so per-position binding does nothing. Row identity comes
 * only from a key built from this class's name and the header's title.
 */
package com.miritec.koko.pillar_home.profile_list_section;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem.ItemKey;
import com.miritec.koko.base_list.model.ListItemWrapper;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class AddMemberListCell extends AbstractListItemWithModel {
    private final ItemKey key;

    @Override
    public ItemKey getKey() {
        return key;
    }

    public AddMemberListCell(ListItemWrapper<ProfileListHeader> header) {
        super(header.getItem());
        setSelectable(true);
        // Every AddMemberListCell under headers with equal titles gets an equal key, so those
        // cells compare equal whatever else differs.
        key = new ItemKey(getClass().getCanonicalName(), header.getTitle());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AddMemberListCell) {
            final AddMemberListCell that = (AddMemberListCell) o;
            return key.equals(that.getKey());
        } else {
            return false;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.center_text_cell;
    }

    @Override
    public AddMemberViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new AddMemberViewHolder(view, adapter);
    }

    /**
     * Nothing here depends on position or payloads, because the only text is already set in the
     * holder's constructor.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {

    }

    public class AddMemberViewHolder extends FlexibleViewHolder {
        @BindView(R.id.title)
        TextView titleText;

        public AddMemberViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
            // ButterKnife.bind must run first. It fills titleText, which would still be null at
            // this point otherwise.
            titleText.setText(R.string.add_new_member);
        }
    }
}
