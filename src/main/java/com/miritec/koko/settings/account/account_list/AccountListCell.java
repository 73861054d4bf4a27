/*
 * One tappable row in an account settings section, rendered by FlexibleAdapter into an
 * AccountSettingsViewHolder. Its identity is an ItemKey built from the row id and the header
 * title, and both equals and hashCode use only that key. When bound, the row shows the member's
 * name and avatar if a member was given. Otherwise it shows the string resource named by cellId.
 */
package com.miritec.koko.settings.account.account_list;

import com.miritec.koko.R;

import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;
import com.miritec.model_store.base.localstore.MemberEntity;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import lombok.NonNull;

public class AccountListCell extends AbstractListItemWithModel<AccountListCell.AccountSettingsViewHolder, AccountListHeader> {

    /**
     * Key of this row: its id paired with the section header's title, so the same id under two
     * different headers gives two distinct keys.
     */
    private final ListItem.ItemKey headerItem;
    /**
     * A string resource id, also set as the cell view's id on each bind.
     */
    private final int cellId;
    private final MemberEntity member;

    public AccountListCell(@NonNull ListItemWrapper<AccountListHeader> header, @NonNull String id, int cellId, MemberEntity member) {
        super(header.getItem());
        if (header == null) {
            throw new NullPointerException("header");
        } else if (id == null) {
            throw new NullPointerException("id");
        } else {
            setSelectable(true);
            this.headerItem = new ListItem.ItemKey(id, header.getTitle());
            this.cellId = cellId;
            this.member = member;
        }
    }

    @Override
    public ListItem.ItemKey getKey() {
        return this.headerItem;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AccountListCell) {
            AccountListCell item = (AccountListCell) o;
            // Two rows are equal when their keys match, whatever their cellId or member.
            return this.headerItem.equals(item.getKey());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return headerItem != null ? headerItem.hashCode() : 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.account_settings_view_holder;
    }

    @Override
    public AccountSettingsViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new AccountSettingsViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, AccountSettingsViewHolder holder, int position, List payloads) {
        // Set on every bind because a recycled holder keeps the id of the row it showed before.
        holder.cell.setId(cellId);
        // A non-null member switches the cell to the profile form with name and avatar; other rows
        // show only their text resource.
        if (member != null) {
            holder.cell.setName(member);
        } else {
            holder.cell.setName(cellId);
        }
    }

    public void unbindViewHolder(FlexibleAdapter adapter, AccountSettingsViewHolder holder, int position) {}

    /**
     * Inner, non-static holder; ButterKnife.bind fills the cell field through the generated
     * binding class.
     */
    public class AccountSettingsViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        @BindView(R.id.account_setting_cell_view)
        AccountSettingsCell cell;

        AccountSettingsViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
        }
    }
}
