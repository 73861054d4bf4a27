package com.miritec.android.map.profile_v2.drive_report;

enum DriveReportWeekSelectorDirection {
    /**
     * Going forward a week decreases the offset by one.
     */
    FORWARD(-1),
    /**
     * Going back a week increases the offset by one.
     */
    BACKWARD(1);

    /**
     * This value is added to weekIndex, where 0 is the current week.
     */
    private final int offset;

    public int getOffset() {
        return offset;
    }

    DriveReportWeekSelectorDirection(int offset) {
        this.offset = offset;
    }
}
