package com.miritec.android.ui.iot;

import android.view.ViewGroup;

/**
 * Header row of a section of the home controls; when its commands are done, the summary is written again from the devices' state.
 */
class LightsControlRow extends HomeControlsActivity.ControlRow {
    final HomeControlsActivity activity;

    LightsControlRow(HomeControlsActivity activity, ViewGroup rowView, int activeBackground, int disabledBackground) {
        super(rowView, activeBackground, disabledBackground);
        this.activity = activity;
    }

    @Override
    public void onIdle() {
        activity.showLightsSummary(subtitle);
    }
}
