/*
 * A selectable settings row that shows one setting's name and icon under a section header. The
 * adapter calls createViewHolder, directly or through b, to wrap an inflated setting_view_holder
 * layout. It then calls bindViewHolder, which casts the holder and passes the stored string and
 * drawable resources to its SettingCell. Row identity comes only from the key built in the
 * constructor, and both equals and hashCode use it.
 */
package com.miritec.koko.settings.home.setting_list;

import com.miritec.koko.R;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.koko.settings.SettingCell;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import lombok.NonNull;

public class SettingListCell extends AbstractListItemWithModel {
    private final int iconRes;
    private final int nameRes;
    /**
     * Pairs the row id with the header key's identifier, so the same id under two different
     * headers gives two distinct rows.
     */
    private final ListItem.ItemKey itemInfo;

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        SettingViewHolder holder = (SettingViewHolder) viewHolder;
        bindHolder(adapter, holder, position, payloads);
    }

    public RecyclerView.ViewHolder b(View view, FlexibleAdapter adapter) {
        return createViewHolder(view, adapter);
    }

    /**
     * There is nothing to release here: binding only sets resources on the view and holds no
     * subscription.
     */
    @Override
    public void unbindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public ListItem.ItemKey getKey() {
        return itemInfo;
    }


    public SettingListCell(@NonNull ListItemWrapper<SettingListHeader> header, @NonNull String id, int nameRes, int iconRes) {
        // The header wrapper is read twice: its item becomes the parent, and its key's identifier
        // becomes part of this row's key.
        super(header.getItem());
        this.setSelectable(true);
        // ListItem Info
        itemInfo = new ListItem.ItemKey(id, header.getItem().getKey().getIdentifier());
        this.nameRes = nameRes;
        this.iconRes = iconRes;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SettingListCell) {
            SettingListCell inst = (SettingListCell) o;
            // Name and icon are ignored, so two cells with the same id under the same header are
            // equal even if their resources differ.
            return itemInfo.equals(inst.getKey());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals, which compares only itemInfo.
        return itemInfo != null ? itemInfo.hashCode() : 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.setting_view_holder;
    }

    public SettingViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new SettingViewHolder(view, adapter);
    }

    public void bindHolder(FlexibleAdapter adapter, SettingViewHolder holder, int position, List payloads) {
        holder.settingCell.setName(nameRes);
        holder.settingCell.setIcon(iconRes);
        holder.settingCell.setId(nameRes);
    }

    public class SettingViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        @BindView(R.id.setting_cell_view)
        SettingCell settingCell;

        SettingViewHolder(final View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // Fills settingCell from the layout; this must happen before bindHolder reads
            // settingCell.
            ButterKnife.bind(this, view);
        }
    }
    }
