package com.miritec.android.ui.iot;


/**
 * Shows the home controls' coach marks once the screen is laid out.
 */
class ShowCoachMarksRunnable implements Runnable {
    final HomeControlsActivity activity;

    ShowCoachMarksRunnable(HomeControlsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.coachMarks.onActivityAttached(activity);
    }
}
