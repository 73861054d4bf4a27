/*
 * Holds the event type, the event count and the time window for the summary that
 * DriveEventDetailInteractor2.showStats passes to the view to bind. Lombok adds getters and
 * toString.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.model;

import com.miritec.koko.pillar_child.profile_detail.driver_report.view_models.WeeklyEventStatsViewModel;

import lombok.Getter;
import lombok.ToString;

@ToString
@Getter
public class EventDetailsSummaryViewModel {
    private WeeklyEventStatsViewModel.EventType eventType;
    private int eventCount;
    private long startTime;
    private long endTime;

    public EventDetailsSummaryViewModel(WeeklyEventStatsViewModel.EventType eventType,
                                        int eventCount,
                                        long startTimeInSecond,
                                        long endTimeInSecond){
        this.eventType = eventType;
        this.eventCount = eventCount;
        // Times are stored as given, in seconds, although the field names leave out the unit.
        this.startTime = startTimeInSecond;
        this.endTime = endTimeInSecond;
    }
}
