/*
 * Immutable pair of a title and a showDetails flag, set once in the constructor and read through
 * getters; the flag is a boxed Boolean, so it may be null.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.view_models;

public class WeeklyEventStatsItem {
    private final String title;
    private final Boolean showDetails;

    public WeeklyEventStatsItem(String title, Boolean showDetails) {
        this.title = title;
        this.showDetails = showDetails;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getShowDetails() {
        return showDetails;
    }
}
