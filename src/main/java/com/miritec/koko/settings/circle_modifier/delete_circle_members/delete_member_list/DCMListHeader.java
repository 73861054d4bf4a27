package com.miritec.koko.settings.circle_modifier.delete_circle_members.delete_member_list;

import android.view.View;

import com.miritec.koko.settings.home.setting_list.SettingListHeader;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

/**
 * Header of the delete circle members list. Like the admin status header, its id comes from its
 * type, and two headers are equal when their types match.
 */
public class DCMListHeader extends SettingListHeader {

    private final HeaderType dcmHeaderType;

    public DCMListHeader(HeaderType headerType) {
        super("DCMListHeader" + headerType.name());
        this.dcmHeaderType = headerType;
    }

    @Override
    public SettingListHeaderHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return super.createViewHolder(view, adapter);
    }

    @Override
    public void bindHolder(FlexibleAdapter adapter, SettingListHeaderHolder holder, int position, List payloads) {
        holder.bindTitle(dcmHeaderType);
    }

    @Override
    public HeaderType getHeaderType() {
        return dcmHeaderType;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DCMListHeader) {
            return getHeaderType() == ((DCMListHeader) o).getHeaderType();
        }
        return false;
    }
}
