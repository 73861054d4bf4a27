/*
 * Obtains the drive-stats-list router through injection: the constructor builds a subcomponent
 * from the selected profile, image path, display name and circle id and lets it fill the presenter
 * field, which getPresenter then returns.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.drive_stats_list;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.di.AppComponent;
import com.miritec.model_store.places.CompoundCircleId;

public class DriveStatsListInjector {

    private final String TAG = DriveStatsListInjector.class.getSimpleName();
    /**
     * Package-private so the members injector in this package can assign it.
     */
    DriveStatsListRouter presenter;

    public DriveStatsListInjector(AppComponent component, ProfileRecord selectedProfile,
                                  String imagePath, String displayName, CompoundCircleId selectedCircleId) {
        component.getRootSubcomponent()
                .getDriveStatsListComponent(selectedProfile, imagePath, displayName, selectedCircleId)
                .injectMembers(this);
    }

    public DriveStatsListRouter getPresenter() {
        return presenter;
    }
}
