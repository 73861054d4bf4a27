/*
 * Adds a fixed lock flag to CellModel; the feed views pass it to LockView widgets and the tooltip
 * view reads it.
 */
package com.miritec.koko.safety_dashboard.ui;

import com.miritec.safety.dashboard.CellModel;

public class LockedCellModel extends CellModel {
    public LockedCellModel(CellType type, boolean visible, boolean locked) {
        super(type, visible);
        this.locked = locked;
    }

    public boolean getLocked() {
        return locked;
    }

    private final boolean locked;
}
