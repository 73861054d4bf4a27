package com.miritec.koko.safety.crash_detection;

import com.miritec.koko.base_list.BaseListPresenter2;

import io.reactivex.Observable;

/**
 * Both methods depend on an attached view, which must be a CrashDetectionListView or the cast
 * throws ClassCastException.
 */
public class CrashDetectionPresenter extends BaseListPresenter2 {
    /**
     * Asks the attached view to show the carousel.
     *
     * @param isEnabled passed on to the view
     * @return the view's response stream, or null when no view is attached
     */
    public Observable<Boolean> toggleEnabled(boolean isEnabled) {
        return getView() != null ? ((CrashDetectionListView) getView()).showCarousel(isEnabled) : null;
    }

    /**
     * Asks the attached view to show its conditions dialog
     */
    public void refreshList() {
        if (getView() != null) {
            ((CrashDetectionListView) getView()).showConditionsDialog();
        }
    }
}
