/*
 * Header for a location sharing list section, identified by a SettingListHeader header type. It
 * binds its title from that type, and two headers are equal when their types match.
 */
package com.miritec.koko.settings.location_sharing.location_sharing_list;

import android.view.View;

import com.miritec.koko.settings.home.setting_list.SettingListHeader;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import lombok.Getter;

/**
 * Location Sharing - List header
 *
 */
public class LocationSharingListHeader extends SettingListHeader {

    @Getter
    private final SettingListHeader.HeaderType headerType;

    public LocationSharingListHeader(SettingListHeader.HeaderType headerType) {
        // The string passed up joins a fixed prefix with the enum constant's name, so each header
        // type gets its own string.
        super("LocationSharingListHeader" + headerType.name());
        this.headerType = headerType;
    }

    @Override
    public SettingListHeaderHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return super.createViewHolder(view,adapter);
    }

    @Override
    public void bindHolder(FlexibleAdapter adapter, SettingListHeaderHolder holder, int position, List payloads) {
        holder.bindTitle(headerType);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LocationSharingListHeader) {
            final LocationSharingListHeader other = (LocationSharingListHeader) obj;
            // Only the header type is compared, and enum constants are unique instances, so == is
            // enough here.
            return getHeaderType() == other.getHeaderType();
        }
        return false;
    }
}
