/*
 * Declares the one injection point StatsListBuilder calls on itself.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.stats_list;

public interface StatsListComponent {

    void inject(StatsListBuilder statsListBuilder);

}
