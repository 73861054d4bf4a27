/*
 * Holds one eventful drive as shown in a list row: event type, event count, trip id, start and end
 * times, and distance. Lombok adds getters and toString, and there are no setters.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail.model;

import com.miritec.koko.pillar_child.profile_detail.driver_report.view_models.WeeklyEventStatsViewModel;

import lombok.Getter;
import lombok.ToString;

@ToString
@Getter
public class EventfulDriveViewModel {
    private WeeklyEventStatsViewModel.EventType eventType;
    private int eventCount;
    private String tripId;
    private long startTime;
    private long endTime;
    private double distance;

    public EventfulDriveViewModel(WeeklyEventStatsViewModel.EventType eventType,
                                  int eventCount,
                                  String tripId,
                                  long startTimeInSecond,
                                  long endTimeInSecond,
                                  double distance){
        this.eventType = eventType;
        this.eventCount = eventCount;
        this.tripId = tripId;
        // Both times are in seconds. EventfulDriveListCell and EventfulDriveListPresenter multiply
        // them by 1000 before building a Date.
        this.startTime = startTimeInSecond;
        this.endTime = endTimeInSecond;
        // The cell divides distance by 1000 for kilometres or by 1609.34 for miles, so distance is
        // read as meters.
        this.distance = distance;
    }
}
