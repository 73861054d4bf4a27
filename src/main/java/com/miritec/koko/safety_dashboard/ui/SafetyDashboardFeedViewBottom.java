/*
 * Renders a list of cell models as widgets in a flexbox and republishes their clicks.
 * setCellModels clears the flexbox, then gets a widget for each cell from createCellView, which
 * builds it on first use and reuses it afterwards and sizes it with createLayoutParams. It then
 * emits on the refresh stream. Each widget lives in its own field, so the data setters from the
 * four view interfaces reach only widgets already built and do nothing before that. A click on any
 * cell arrives on getCellClicks as that cell's model.
 */
package com.miritec.koko.safety_dashboard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.flexbox.FlexboxLayout;
import com.jakewharton.rxbinding2.view.RxView;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.safety.dashboard.CellModel;
import com.miritec.safety.dashboard.ui.CrashDetectionView;
import com.miritec.safety.dashboard.ui.CrashDetectionWidget;
import com.miritec.safety.dashboard.ui.CrimeIncidentsView;
import com.miritec.safety.dashboard.ui.CrimeWidget;
import com.miritec.safety.dashboard.ui.DriveReportWidget;
import com.miritec.safety.dashboard.ui.DriveStatsLayout;
import com.miritec.safety.dashboard.ui.DriveStatsView;
import com.miritec.safety.dashboard.ui.EmergencyContactView;
import com.miritec.safety.dashboard.ui.EmergencyContactWidget;
import com.miritec.safety.dashboard.ui.ErrorStateWidget;
import com.miritec.safety.dashboard.ui.LockView;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class SafetyDashboardFeedViewBottom extends FrameLayout implements CrashDetectionView, CrimeIncidentsView,
        DriveStatsView, EmergencyContactView {

    //region Views
    @BindView(R2.id.selector_flex_view)
    FlexboxLayout flexView;
    //endregion

    //region Widgets
    private CrimeWidget crimeReportWidget;
    private ErrorStateWidget errorStateWidget;
    private EmergencyContactWidget emergencyContactWidget;
    private CrashDetectionWidget crashDetectionWidget;
    private DriveReportWidget driveReportWidget;
    /**
     * Widget for DRIVE_REPORT_V2 cells; every drive-stat getter and setter, plus the loading,
     * error and animation calls, go through this field.
     */
    private DriveStatsLayout driveReportV2Widget;
    //endregion

    //region Subjects
    private PublishSubject<CellModel> cellClickSubject;
    /**
     * Receives one placeholder Object after each setCellModels has added all its views; the value
     * carries no data.
     */
    private PublishSubject<Object> refreshSubject;
    //endregion

    //region Constructors
    public SafetyDashboardFeedViewBottom(Context context) {
        this(context, null);
    }

    public SafetyDashboardFeedViewBottom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SafetyDashboardFeedViewBottom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.safety_dashboard_feed_view, this);
        // Binding must follow inflation, since it looks up selector_flex_view among the inflated
        // children and fails if that view is absent.
        ButterKnife.bind(this);
        cellClickSubject = PublishSubject.create();
        refreshSubject = PublishSubject.create();
    }
    //endregion

    //region Add Cell Models
    public void setCellModels(List<CellModel> cellModels) {
        // Widgets are detached, not discarded: their fields survive, so a widget whose type drops
        // out of the new list still receives the setters below.
        flexView.removeAllViews();

        // A type that createCellView does not handle throws partway through, leaving the earlier
        // cells added and emitting no refresh. A repeated type returns the same widget again, and
        // adding a view that already has a parent throws IllegalStateException.
        for (CellModel cell : cellModels) {
            View v = createCellView(cell);
            flexView.addView(v);
        }

        // Emitted only after every cell is in place, so subscribers see the full set of widgets.
        refreshSubject.onNext(new Object());
    }
    //endregion

    //region Specific methods for cell types
    @Override
    public void setEmergencyContactCount(int count) {
        // Ignored until an EMERGENCY_CONTACT cell has been built; the same holds for setCircleName
        // below.
        if (emergencyContactWidget != null) {
            emergencyContactWidget.setEmergencyContactCount(count);
        }
    }

    @Override
    public void setCircleName(String name) {
        if (emergencyContactWidget != null) {
            emergencyContactWidget.setCircleName(name);
        }
    }

    @Override
    public boolean isCrashDetectionEnabled() {
        // Reports false while no CRASH_DETECTION widget exists.
        return crashDetectionWidget != null && crashDetectionWidget.isCrashDetectionEnabled();
    }

    @Override
    public void setCrashDetectionEnabled(boolean isEnabled) {
        if (crashDetectionWidget != null) {
            crashDetectionWidget.setCrashDetectionEnabled(isEnabled);
        }
    }

    @Override
    public void setNumCrimeIncidents(int incidentsCount) {
        if (crimeReportWidget != null) {
            crimeReportWidget.setNumCrimeIncidents(incidentsCount);
        }
    }

    public List<AvatarBitmapBuilder.AvatarBitmapInfo> getAvatars() {
        // Returns null, not an empty list, while no DRIVE_REPORT_V2 widget exists.
        return driveReportV2Widget != null ? driveReportV2Widget.getAvatars() : null;
    }

    @Override
    public void setAvatars(List<? extends AvatarBitmapBuilder.AvatarBitmapInfo> avatars) {
        if (driveReportV2Widget != null) {
            driveReportV2Widget.setAvatars(avatars);
        }
    }

    public double getDistanceTraveled() {
        // The numeric getters fall back to 0 without the widget, so a caller cannot tell a missing
        // widget from a real zero reading.
        return driveReportV2Widget != null ? driveReportV2Widget.getDistanceTraveled() : 0;
    }

    @Override
    public void setDistanceTraveled(double distanceTraveled) {
        if (driveReportV2Widget != null) {
            driveReportV2Widget.setDistanceTraveled(distanceTraveled);
        }
    }

    public int getTotalDrives() {
        return driveReportV2Widget != null ? driveReportV2Widget.getTotalDrives() : 0;
    }

    @Override
    public void setTotalDrives(int totalDrives) {
        if (driveReportV2Widget != null) {
            driveReportV2Widget.setTotalDrives(totalDrives);
        }
    }

    public double getMaxSpeed() {
        return driveReportV2Widget != null ? driveReportV2Widget.getMaxSpeed() : 0;
    }

    @Override
    public void setMaxSpeed(double maxSpeed) {
        if (driveReportV2Widget != null) {
            driveReportV2Widget.setMaxSpeed(maxSpeed);
        }
    }

    @Override
    public void showLoading() {
        if (driveReportV2Widget != null) {
            driveReportV2Widget.showLoading();
        }
    }

    @Override
    public void showError() {
        if (driveReportV2Widget != null) {
            driveReportV2Widget.showError();
        }
    }

    /**
     * Both animation calls do nothing until a DRIVE_REPORT_V2 cell has been built.
     */
    public void startAnimations() {
        if (driveReportV2Widget != null) {
            driveReportV2Widget.animateOffersStatusIn();
        }
    }

    public void stopAnimations() {
        if (driveReportV2Widget != null) {
            driveReportV2Widget.moveOffersStatusToStart();
        }
    }
    //endregion

    //region Create cell view
    private View createCellView(final CellModel cell) {
        View v;
        CellModel.CellType type = cell.getType();
        // Maps each handled type to its single long-lived widget. ROADSIDE_ASSISTANCE, HELP_ALERT
        // and any other unlisted type fall to the default branch and throw
        // UnsupportedOperationException.
        switch (type) {
            case CRIME_REPORT:
                if (crimeReportWidget == null) {
                    crimeReportWidget = new CrimeWidget(getContext());
                }
                v = crimeReportWidget;
                break;
            case EMERGENCY_CONTACT:
                if (emergencyContactWidget == null) {
                    emergencyContactWidget = new EmergencyContactWidget(getContext());
                }
                v = emergencyContactWidget;
                break;
            case CRASH_DETECTION:
                if (crashDetectionWidget == null) {
                    crashDetectionWidget = new CrashDetectionWidget(getContext());
                }
                v = crashDetectionWidget;
                break;
            case DRIVE_REPORT:
                if (driveReportWidget == null) {
                    driveReportWidget = new DriveReportWidget(getContext());
                }
                v = driveReportWidget;
                break;
            case DRIVE_REPORT_V2:
                if (driveReportV2Widget == null) {
                    driveReportV2Widget = new DriveStatsLayout(getContext());
                }
                v = driveReportV2Widget;
                break;
            case ERROR_STATE:
                if (errorStateWidget == null) {
                    errorStateWidget = new ErrorStateWidget(getContext());
                }
                v = errorStateWidget;
                break;
            default:
                throw new UnsupportedOperationException("Type(" + type + ") is not implemented");
        }
        // The lock changes only when a LockedCellModel meets a LockView widget; in any other case
        // a reused widget keeps its last lock state.
        if (cell instanceof LockedCellModel && v instanceof LockView) {
            ((LockView)v).setLock(((LockedCellModel)cell).getLocked());
        }
        // Each event of the cell view is passed on as its cell model
        RxView.clicks(v)
           .map(event -> cell)
           .subscribe(cellClickSubject);

        // Params are rebuilt on every call, so a reused widget takes on the current cell's flex
        // basis.
        v.setLayoutParams(createLayoutParams(cell));

        return v;
    }

    private FlexboxLayout.LayoutParams createLayoutParams(CellModel cell) {
        // A flex basis of 1F gives the cell the whole main-axis size of the flexbox and 0.5f gives
        // it half. For example, a cell whose isVisible is false gets 50%.
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.MATCH_PARENT,
                FlexboxLayout.LayoutParams.MATCH_PARENT);
        if (cell.isVisible()) {
            params.setFlexBasisPercent(1F);
        } else {
            params.setFlexBasisPercent(0.5f);
        }
        return params;
    }
    //endregion


    //region Observables and Observers
    public Observable<CellModel> getCellClicks() {
        // hide() returns a plain Observable, so subscribers cannot cast it back to the subject and
        // emit into it.
        return cellClickSubject.hide();
    }

    public Observable<Object> getRefreshes() {
        return refreshSubject.hide();
    }
    //endregion
}
