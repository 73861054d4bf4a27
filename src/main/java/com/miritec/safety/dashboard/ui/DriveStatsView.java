package com.miritec.safety.dashboard.ui;

import com.miritec.kokocore.utils.AvatarBitmapBuilder;

import java.util.List;

/**
 * Loading and error states have their own calls, separate from the setters that fill in the stats.
 */
public interface DriveStatsView {

    void showLoading();
    void showError();

    void setTotalDrives(int drives);
    void setMaxSpeed(double max_speed);

    void setDistanceTraveled(double distance_traveled);

    void setAvatars(List<? extends AvatarBitmapBuilder.AvatarBitmapInfo> avatarInfos);

}
