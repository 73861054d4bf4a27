package com.miritec.android.ui.iot;

import android.view.ViewGroup;

/**
 * Header row of a section of the home controls; when its commands are done, nothing to redraw.
 */
class SensorsControlRow extends HomeControlsActivity.ControlRow {
    final HomeControlsActivity activity;

    SensorsControlRow(HomeControlsActivity activity, ViewGroup rowView, int activeBackground, int disabledBackground) {
        super(rowView, activeBackground, disabledBackground);
        this.activity = activity;
    }

    @Override
    public void onIdle() {
        // Sensors take no commands, so nothing changes when loading ends.
    }
}
