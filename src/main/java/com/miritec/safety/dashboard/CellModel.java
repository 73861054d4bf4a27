/*
 * An immutable pair of a dashboard cell kind and whether the cell is shown; the enum lists the
 * cell kinds, including one for an error state.
 */
package com.miritec.safety.dashboard;

public class CellModel {

    private final CellType type;
    private final boolean visible;

    public CellModel(CellType type, boolean isVisible) {
        this.type = type;
        this.visible = isVisible;
    }

    public CellType getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }

    public enum CellType {
        ROADSIDE_ASSISTANCE,
        HELP_ALERT,
        CRASH_DETECTION,
        DRIVE_REPORT,
        DRIVE_REPORT_V2,
        EMERGENCY_CONTACT,
        CRIME_REPORT,
        ERROR_STATE
    }
}
