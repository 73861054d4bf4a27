/*
 * Holds one report's driving totals, event counts and optional week paging fields. The three
 * constructors chain: the seven-argument one sets totals and counts only, and the twelve-argument
 * one adds the week fields on top of it. The five-argument one passes zeros for all totals into
 * the twelve-argument one. Fields carry no modifier, so they are package-private and non-final,
 * and the getters only read them.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.view_models;

/**
 * One week of driving as the report headers show it: totals, event counts and, for the family
 * report, the week shown and the range of weeks that can be paged through.
 */
public class DriveReportViewModel2 {

    int totalDrives;
    /**
     * Meters.
     */
    double totalDistance;
    /**
     * Meters per second.
     */
    double topSpeed;
    /**
     * One count per event kind. Each has a getter, and acceleration has two.
     */
    int phoneEvents;
    int speedEvents;
    int hardBrakingEvents;
    int accelerationEvents;

    /**
     * Left null by the seven-argument constructor, just as the three week ints are left 0 there.
     */
    String weekStartDate;
    String weekEndDate;
    /**
     * Weeks before the current one; 0 is this week.
     */
    int weekIndex;
    /**
     * The constructors store these as given; nothing here orders them against weekIndex.
     */
    int minWeekIndex;
    int maxWeekIndex;

    /**
     * Built this way, getWeekIndex, getMinWeekIndex and getMaxWeekIndex return 0, and both week
     * dates are null.
     */
    public DriveReportViewModel2(int totalDrives, double totalDistance, double topSpeed, int phoneEvents,
                                 int speedEvents, int hardBrakingEvents, int accelerationEvents) {
        this.totalDrives = totalDrives;
        this.totalDistance = totalDistance;
        this.topSpeed = topSpeed;
        this.phoneEvents = phoneEvents;
        this.speedEvents = speedEvents;
        this.hardBrakingEvents = hardBrakingEvents;
        this.accelerationEvents = accelerationEvents;
    }

    public DriveReportViewModel2(int totalDrives, double totalDistance, double topSpeed, int phoneEvents,
                                 int speedEvents, int hardBrakingEvents, int accelerationEvents,
                                 String weekStartDate, String weekEndDate, int weekIndex, int minWeekIndex,
                                 int maxWeekIndex) {
        // Delegates the seven totals first, so this constructor only adds the five week fields.
        this(totalDrives, totalDistance, topSpeed, phoneEvents, speedEvents, hardBrakingEvents, accelerationEvents);
        this.weekStartDate = weekStartDate;
        this.weekEndDate = weekEndDate;
        this.weekIndex = weekIndex;
        this.minWeekIndex = minWeekIndex;
        this.maxWeekIndex = maxWeekIndex;
    }

    /**
     * A week without drives: every total is 0.
     */
    public DriveReportViewModel2(String weekStartDate, String weekEndDate, int weekIndex, int minWeekIndex,
                                 int maxWeekIndex) {
        // The int zeros widen to 0.0 for the two double fields. For example, ("s", "e", 2, 0, 4)
        // gives totalDrives 0, totalDistance 0.0 and topSpeed 0.0, with weekIndex 2 and bounds 0
        // and 4.
        this(0, 0, 0, 0, 0, 0, 0, weekStartDate, weekEndDate, weekIndex, minWeekIndex, maxWeekIndex);
    }

    public int getTotalDrives() {
        return totalDrives;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getTopSpeed() {
        return topSpeed;
    }

    public int getPhoneEvents() {
        return phoneEvents;
    }

    public int getSpeedEvents() {
        return speedEvents;
    }

    public int getHardBrakingEvents() {
        return hardBrakingEvents;
    }

    public int getAccelerationEvents() {
        return accelerationEvents;
    }

    public String getWeekStartDate() {
        return weekStartDate;
    }

    public String getWeekEndDate() {
        return weekEndDate;
    }

    public int getWeekIndex() {
        return weekIndex;
    }

    public int getMinWeekIndex() {
        return minWeekIndex;
    }

    public int getMaxWeekIndex() {
        return maxWeekIndex;
    }

    /**
     * Same as getAccelerationEvents.
     */
    public int getAccelEvents() {
        return accelerationEvents;
    }
}
