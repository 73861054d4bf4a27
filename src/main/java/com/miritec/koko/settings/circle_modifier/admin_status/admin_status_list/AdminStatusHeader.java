/*
 * The single section header of the admin status list, a SettingListHeader keyed by its header
 * type. The type forms part of the id string given to the parent, is the only value compared in
 * equals, and is what bindHolder shows as the title.
 */
package com.miritec.koko.settings.circle_modifier.admin_status.admin_status_list;

import android.view.View;

import com.miritec.koko.settings.home.setting_list.SettingListHeader;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class AdminStatusHeader extends SettingListHeader {

    private final HeaderType headerType3;

    public AdminStatusHeader(HeaderType headerType) {
        // The id is the fixed prefix followed by the enum constant name; for ADMIN_STATUS that
        // gives "AdminStatusListHeaderADMIN_STATUS".
        super("AdminStatusListHeader" + headerType.name());
        this.headerType3 = headerType;
    }

    @Override
    public SettingListHeaderHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return super.createViewHolder(view, adapter);
    }

    @Override
    public void bindHolder(FlexibleAdapter adapter, SettingListHeaderHolder holder, int position, List payloads) {
        holder.bindTitle(headerType3);
    }

    @Override
    public HeaderType getHeaderType() {
        return headerType3;
    }

    @Override
    public boolean equals(Object o) {
        // Two headers are equal when their types are the same enum constant, whatever else
        // differs.
        if(o instanceof AdminStatusHeader) {
            AdminStatusHeader otherHeader = (AdminStatusHeader) o;
            return this.getHeaderType() == otherHeader.getHeaderType();
        } else {
            return false;
        }
    }
}
