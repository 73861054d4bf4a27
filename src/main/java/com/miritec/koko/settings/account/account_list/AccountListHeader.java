/*
 * Section header for the account settings list, identified by a single HeaderType. The superclass
 * receives an id formed from the text AccountListHeader followed by the enum constant name, for
 * example AccountListHeaderPROFILE. Binding draws the title from the header type, and two headers
 * are equal when their types match.
 */
package com.miritec.koko.settings.account.account_list;

import android.view.View;

import com.miritec.koko.settings.home.setting_list.SettingListHeader;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class AccountListHeader extends SettingListHeader {
    private final HeaderType headerType2;

    public AccountListHeader(HeaderType headerType2) {
        super("AccountListHeader" + headerType2.name());
        this.headerType2 = headerType2;
    }

    @Override
    public SettingListHeaderHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return super.createViewHolder(view, adapter);
    }

    @Override
    public void bindHolder(FlexibleAdapter adapter, SettingListHeaderHolder holder, int position, List payloads) {
        // Passes the type rather than text, so the holder chooses the title that fits the type.
        holder.bindTitle(headerType2);
    }

    @Override
    public HeaderType getHeaderType() {
        return headerType2;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AccountListHeader) {
            AccountListHeader header = (AccountListHeader) o;
            return this.getHeaderType() == header.getHeaderType();
        } else {
            return false;
        }
    }
}
