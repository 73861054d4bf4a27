package com.miritec.utils360;

import androidx.fragment.app.FragmentActivity;

/**
 * Coach marks: overlays that walk the user through a screen. They share the categories of
 * {@link DialogPriorityManager}, so that a coach mark ranks as COACHING among the queued dialogs.
 */
public final class CoachMarks {

    private CoachMarks() {
    }

    /**
     * A view that shows coach marks once an activity is attached, and tells its listener when the
     * user dismisses them.
     */
    public interface CoachMarkHost {
        DialogPriorityManager.Category getCategory();

        void setOnDismissListener(DismissListener listener);

        void onActivityAttached(FragmentActivity activity);
    }

    public interface DismissListener {
        void onDismiss(CoachMarkHost host);
    }
}
