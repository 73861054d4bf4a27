/*
 * Presenter for the family drive report view. Each public method checks that the current view is a
 * FamilyDriveReportView and, if so, forwards the call to a matching view method. Calls made while
 * no view, or another view type, is attached are dropped; in that case getWeekChangeObservable2
 * returns null instead. It also keeps the profile record and the activity event stream supplied by
 * the module.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report;

import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.base_list.BaseListPresenter2;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.pillar_child.profile_detail.driver_report.view_models.WeeklyEventStatsItem;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.koko.tab_view.TabModel;
import com.miritec.koko.tab_view.TabUi;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class FamilyDriveReportPresenter extends BaseListPresenter2 {

    private final String simpleName = FamilyDriveReportPresenter.class.getSimpleName();

    private ProfileRecord profileRecord;
    /**
     * Package-private, so other classes in this package can read the activity event stream
     * directly.
     */
    Observable<ActivityEvent> activityEvents;

    public FamilyDriveReportPresenter(ProfileRecord profileRecord,
                                      Observable<ActivityEvent> activityEvents) {
        super();
        this.profileRecord = profileRecord;
        this.activityEvents = activityEvents;
    }

    public Observable<Boolean> getWeekChangeObservable2() {
        if (!(getView() instanceof FamilyDriveReportView)) {
            // Callers must handle null here: it is returned whenever the view is missing or of
            // another type.
            return null;
        }
        return ((FamilyDriveReportView) getView()).getWeekChangeObservable();
    }

    /**
     * Crash and hard braking counts arrive as strings, while the score, unscored count and weekly
     * drive total are ints; all are passed straight through.
     */
    public void showDriveStats(String crashCount, String hardBrakingCount, int totalDriveSafetyScore, int driveSafetyUnScored, int totalDrivesForWeek) {
        if (!(getView() instanceof FamilyDriveReportView)) {
            return;
        }
        ((FamilyDriveReportView) getView()).showDrivesForWeek(crashCount, hardBrakingCount, totalDriveSafetyScore, driveSafetyUnScored, totalDrivesForWeek);
    }

    public void showEmptyState() {
        if (!(getView() instanceof FamilyDriveReportView)) {
            return;
        }
        ((FamilyDriveReportView) getView()).showNoDrives();
    }

    public void setMemberEntityViewModel(WeeklyEventStatsItem entity) {
        if (!(getView() instanceof FamilyDriveReportView)) {
            return;
        }
        ((FamilyDriveReportView) getView()).setMemberEntityViewModel(entity);
    }

    /**
     * setTabs takes both the models and the selection listener, whereas showTabItems below passes
     * only new models to updateTabs.
     */
    public void showTabs(List<TabModel> tabArgs, final TabUi.TabModelSelectedListener tabSelectedListener) {
        if (!(getView() instanceof FamilyDriveReportView)) {
            return;
        }
        ((FamilyDriveReportView) getView()).setTabs(tabArgs, tabSelectedListener);
    }

    public void showTabItems(List<TabModel> controllers) {
        if (!(getView() instanceof FamilyDriveReportView)) {
            return;
        }
        ((FamilyDriveReportView) getView()).updateTabs(controllers);
    }

    /**
     * The index goes to the view's onScrollStateChanged, so the view decides how that index moves
     * the tabs.
     */
    public void selectTab(int index) {
        if (!(getView() instanceof FamilyDriveReportView)) {
            return;
        }
        ((FamilyDriveReportView) getView()).onScrollStateChanged(index);
    }

    /**
     * Has no progress indicator of its own; the view's tab enabled state stands in for it.
     */
    public void showProgress() {
        if (!(getView() instanceof FamilyDriveReportView)) {
            return;
        }
        ((FamilyDriveReportView) getView()).enableTabs();
    }

    public void hideProgress() {
        if (!(getView() instanceof FamilyDriveReportView)) {
            return;
        }
        ((FamilyDriveReportView) getView()).disableTabs();
    }

    public void setRedesignUi(boolean shouldDisplay) {
        if (!(getView() instanceof FamilyDriveReportView)) {
            return;
        }
        ((FamilyDriveReportView) getView()).setShouldDisplayRedesignUI(shouldDisplay);
    }

    /**
     * Re-applies the view's starting panel height; no data is reloaded.
     */
    public void refreshView() {
        if (!(getView() instanceof FamilyDriveReportView)) {
            return;
        }
        ((FamilyDriveReportView) getView()).applyStartingPanelHeight();
    }

    public void expandPanel() {
        if (!(getView() instanceof FamilyDriveReportView)) {
            return;
        }
        ((FamilyDriveReportView) getView()).resetPanel();
    }

    /**
     * The height is passed through unchanged; its unit and range are whatever
     * setSlidingPanelMaxHeight expects.
     */
    public void setSlidingPanelMaxHeight2(float maxHeight) {
        if (!(getView() instanceof FamilyDriveReportView)) {
            return;
        }
        ((FamilyDriveReportView) getView()).setSlidingPanelMaxHeight(maxHeight);
    }

    /**
     * Each button action receives the KokoDialog instance. Argument order is kept unchanged in the
     * showDialog call, so swapping labels or actions here swaps them on screen.
     */
    public void showConfirmationDialog(Consumer<KokoDialog> positiveButtonAction,
                                Consumer<KokoDialog> negativeButtonAction,
                                String title,
                                String message,
                                String positiveButtonLabel,
                                String negativeButtonLabel) {
        if (!(getView() instanceof FamilyDriveReportView)) {
            return;
        }
        ((FamilyDriveReportView) getView()).showDialog(positiveButtonAction, negativeButtonAction, title, message, positiveButtonLabel, negativeButtonLabel);
    }

    /**
     * Sets the toolbar title from the member's name; nothing changes if the view is not attached
     * yet.
     */
    public void setToolbarName(String memberName) {
        if (!(getView() instanceof FamilyDriveReportView)) {
            return;
        }
        ((FamilyDriveReportView) getView()).setNameForToolbarTitle(memberName);
    }
}
