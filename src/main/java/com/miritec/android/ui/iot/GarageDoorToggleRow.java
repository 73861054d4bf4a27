package com.miritec.android.ui.iot;

import android.view.ViewGroup;
import com.miritec.iot.IotSystem;

/**
 * A switch row for one garage door; after a failed command it shows the device's state again.
 */
class GarageDoorToggleRow extends HomeControlsActivity.ToggleRow {
    final HomeControlsActivity activity;

    GarageDoorToggleRow(HomeControlsActivity activity, ViewGroup rowView, IotSystem.GarageDoor item) {
        super(rowView, item);
        this.activity = activity;
    }

    @Override
    public void onIdle() {
        setChecked(((IotSystem.GarageDoor) item).isOpen());
    }
}
