/*
 * Asks the root subcomponent for a stats list component built from the given profile, member,
 * vehicle and circle, then injects itself with it, which fills header. getHeader then returns that
 * presenter.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.di.AppComponent;
import com.miritec.model_store.places.CompoundCircleId;

public class StatsListBuilder {

    private final String tag = StatsListBuilder.class.getSimpleName();

    StatsListPresenter2 header;

    public StatsListBuilder(AppComponent parentComponent, ProfileRecord profileRecord, String memberId, String vehicleVin, CompoundCircleId circleId) {
        parentComponent
                .getRootSubcomponent()
                        .statsListComponent(profileRecord, memberId, vehicleVin, circleId)
                        .inject(this);
    }

    public StatsListPresenter2 getHeader() {
        return header;
    }
}
