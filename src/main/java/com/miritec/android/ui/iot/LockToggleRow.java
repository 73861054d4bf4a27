package com.miritec.android.ui.iot;

import android.view.ViewGroup;
import com.miritec.iot.IotSystem;

/**
 * A switch row for one lock; after a failed command it shows the device's state again.
 */
class LockToggleRow extends HomeControlsActivity.ToggleRow {
    final HomeControlsActivity activity;

    LockToggleRow(HomeControlsActivity activity, ViewGroup rowView, IotSystem.Lock item) {
        super(rowView, item);
        this.activity = activity;
    }

    @Override
    public void onIdle() {
        setChecked(((IotSystem.Lock) item).isLocked());
    }
}
