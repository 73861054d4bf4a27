package com.miritec.android.ui.iot;

import android.view.ViewGroup;

/**
 * Header row of a section of the home controls; when its commands are done, the summary is written again from the devices' state.
 */
class LocksControlRow extends HomeControlsActivity.ControlRow {
    final HomeControlsActivity activity;

    LocksControlRow(HomeControlsActivity activity, ViewGroup rowView, int activeBackground, int disabledBackground) {
        super(rowView, activeBackground, disabledBackground);
        this.activity = activity;
    }

    @Override
    public void onIdle() {
        activity.showLocksSummary(subtitle);
    }
}
