/*
 * Section header for the circle option list, with one instance per HeaderType. The type is folded
 * into the string handed to SettingListHeader and is also the title bound into the holder.
 * Equality compares only the type.
 */
package com.miritec.koko.settings.circle_modifier.option_list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miritec.koko.settings.home.setting_list.SettingListHeader;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class OptionListHeader extends SettingListHeader {

    private final HeaderType headerType;

    @Override
    public RecyclerView.ViewHolder b(View v, FlexibleAdapter adapter) {
        return createViewHolder(v, adapter);
    }

    @Override
    public HeaderType getHeaderType() {
        return headerType;
    }

    public OptionListHeader(HeaderType headerType) {
        // For example, CIRCLE_DETAILS passes "OptionListHeaderCIRCLE_DETAILS" to the parent.
        super("OptionListHeader" + headerType.name());
        this.headerType = headerType;
    }

    @Override
    public SettingListHeaderHolder createViewHolder(View v, FlexibleAdapter adapter) {
        return super.createViewHolder(v, adapter);
    }

    @Override
    public void bindHolder(FlexibleAdapter adapter, SettingListHeaderHolder holder,
                           int position, List payloads) {
        holder.bindTitle(headerType);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof OptionListHeader) {
            OptionListHeader type = (OptionListHeader) o;
            return getHeaderType() == type.getHeaderType();
        } else {
            return false;
        }
    }
}
