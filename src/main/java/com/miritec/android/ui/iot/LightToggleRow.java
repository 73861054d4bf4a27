package com.miritec.android.ui.iot;

import android.view.ViewGroup;
import com.miritec.iot.IotSystem;

/**
 * A switch row for one light; after a failed command it shows the device's state again.
 */
class LightToggleRow extends HomeControlsActivity.ToggleRow {
    final HomeControlsActivity activity;

    LightToggleRow(HomeControlsActivity activity, ViewGroup rowView, IotSystem.Light item) {
        super(rowView, item);
        this.activity = activity;
    }

    @Override
    public void onIdle() {
        setChecked(((IotSystem.Light) item).isOn());
    }
}
