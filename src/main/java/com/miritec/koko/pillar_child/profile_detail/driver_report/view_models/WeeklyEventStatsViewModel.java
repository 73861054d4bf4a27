/*
 * Describes one event type's weekly counts for a driver report: an EventType, a sorted map of
 * Integer keys to Integer counts, and whether a details button shows. Lombok generates the getters
 * and toString. toEventType maps the store's DriveEventType onto the local enum.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.view_models;

import com.miritec.model_store.driver_report_store.EventReportEntity;

import java.util.SortedMap;
import java.util.TreeMap;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class WeeklyEventStatsViewModel {

    public enum EventType {
        HARD_BRAKING, SPEEDING, RAPID_ACCELERATION, DISTRACTED
    }

    EventType eventType;

    /**
     * The TreeMap initializer is replaced by both constructors, so the field ends up holding
     * whatever map the caller passes, null included.
     */
    SortedMap<Integer,Integer> dayEventCount = new TreeMap<>();

    boolean showDetailsButton;

    /**
     * Same as the three-argument constructor with showDetailsButton set to false.
     */
    public WeeklyEventStatsViewModel(EventType eventType, SortedMap<Integer, Integer> dayEventCount) {
        this.eventType = eventType;
        this.dayEventCount = dayEventCount;
        this.showDetailsButton = false;
    }

    public WeeklyEventStatsViewModel(EventType eventType, SortedMap<Integer, Integer> dayEventCount, boolean showDetailsButton) {
        this.eventType = eventType;
        this.dayEventCount = dayEventCount;
        this.showDetailsButton = showDetailsButton;
    }

    /**
     * Matches constants by name. A constant with no case keeps the HARD_BRAKING default, and a
     * null argument throws NullPointerException at the switch.
     */
    public static EventType toEventType(EventReportEntity.DriveEventType driveEventType) {
        EventType eventType = EventType.HARD_BRAKING;
        switch (driveEventType){
            case HARD_BRAKING:
                eventType = EventType.HARD_BRAKING;
                break;
            case SPEEDING:
                eventType = EventType.SPEEDING;
                break;
            case RAPID_ACCELERATION:
                eventType = EventType.RAPID_ACCELERATION;
                break;
            case DISTRACTED:
                eventType = EventType.DISTRACTED;
                break;
        }
        return  eventType;
    }

}
