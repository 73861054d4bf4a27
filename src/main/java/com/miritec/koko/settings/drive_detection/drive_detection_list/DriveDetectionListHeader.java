/*
 * Settings list header that overrides bindHolder, so every bind shows the drive detection title on
 * the holder.
 */
package com.miritec.koko.settings.drive_detection.drive_detection_list;

import com.miritec.koko.settings.home.setting_list.SettingListHeader;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public class DriveDetectionListHeader extends SettingListHeader {

    @Override
    public void bindHolder(FlexibleAdapter adapter, SettingListHeaderHolder holder, int position, List payloads) {
        holder.showDriveDetectionTitle();
    }
}
