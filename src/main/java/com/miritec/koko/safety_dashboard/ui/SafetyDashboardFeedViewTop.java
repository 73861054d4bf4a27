/*
 * Shows ROADSIDE_ASSISTANCE and HELP_ALERT cells as widgets in a flexbox and republishes their
 * clicks. setCellModels clears the flexbox, reuses or builds the widget for each model, sets its
 * lock and flex basis, then emits on the refresh stream. highlightType dims one widget and turns
 * off clicks on both; resetHighlight restores clicks and full opacity. Both touch only widgets
 * that already exist.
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
import com.miritec.koko.R2;
import com.miritec.safety.dashboard.CellModel;
import com.miritec.safety.dashboard.ui.HelpAlertWidget;
import com.miritec.safety.dashboard.ui.LockView;
import com.miritec.safety.dashboard.ui.RoadsideAssistanceWidget;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class SafetyDashboardFeedViewTop extends FrameLayout {

    //region Views
    @BindView(R2.id.selector_flex_view)
    FlexboxLayout flexView;
    //endregion

    //region Widgets
    private RoadsideAssistanceWidget roadsideAssistanceWidget;
    /**
     * Both widget fields stay null until a cell of their type is built, and the highlight methods
     * skip them until then.
     */
    private HelpAlertWidget helpAlertWidget;
    //endregion

    //region Subjects
    private PublishSubject<CellModel> cellClickSubject;
    private PublishSubject<Object> refreshSubject;
    //endregion

    //region Constructors
    public SafetyDashboardFeedViewTop(Context context) {
        this(context, null);
    }

    public SafetyDashboardFeedViewTop(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SafetyDashboardFeedViewTop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before binding, which looks up selector_flex_view among the inflated
        // children.
        LayoutInflater.from(getContext()).inflate(R2.layout.safety_dashboard_feed_view, this);
        ButterKnife.bind(this);
        cellClickSubject = PublishSubject.create();
        refreshSubject = PublishSubject.create();
    }
    //endregion

    //region Add Cell Models
    public void setCellModels(List<CellModel> cellModels) {
        // Old widgets are detached but kept in their fields, so the highlight methods still reach
        // one whose type is no longer listed.
        flexView.removeAllViews();

        // Any type other than the two handled ones throws partway through, leaving the earlier
        // cells added and emitting no refresh. A repeated type returns the already-added widget,
        // and adding it again throws IllegalStateException.
        for (CellModel cell : cellModels) {
            View v = createCellView(cell);
            flexView.addView(v);
        }

        // Emitted once after all cells are added; the Object carries no data.
        refreshSubject.onNext(new Object());
    }
    //endregion

    //region Create cell view
    private FlexboxLayout.LayoutParams createLayoutParams(CellModel cell) {
        // The cell gets the full main-axis size (basis 1.0) when isVisible is true and half of it
        // (0.5) otherwise.
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.MATCH_PARENT,
                FlexboxLayout.LayoutParams.MATCH_PARENT);
        if (cell.isVisible()) {
            params.setFlexBasisPercent(1F);
        } else {
            params.setFlexBasisPercent(0.5f);
        }
        return params;
    }

    private View createCellView(final CellModel cell) {
        View v;
        CellModel.CellType type = cell.getType();
        // Each type maps to one widget instance, created on first use and reused on later calls.
        switch (type) {
            case ROADSIDE_ASSISTANCE:
                if (roadsideAssistanceWidget == null) {
                    roadsideAssistanceWidget = new RoadsideAssistanceWidget(getContext());
                }
                v = roadsideAssistanceWidget;
                break;
            case HELP_ALERT:
                if (helpAlertWidget == null) {
                    helpAlertWidget = new HelpAlertWidget(getContext());
                }
                v = helpAlertWidget;
                break;
            default:
                throw new UnsupportedOperationException("Type(" + type + ") is not implemented");

        }

        // Only a LockedCellModel paired with a LockView widget changes the lock; otherwise a
        // reused widget keeps its last lock state.
        if (cell instanceof LockedCellModel && v instanceof LockView) {
            ((LockView)v).setLock(((LockedCellModel)cell).getLocked());
        }
        // Each event of the cell view is passed on as its cell model
        RxView.clicks(v)
           .map(event -> cell)
           .subscribe(cellClickSubject);

        // Params are rebuilt per call, so a reused widget adopts the current cell's flex basis.
        v.setLayoutParams(createLayoutParams(cell));
        return v;
    }
    //endregion

    //region Observables and Observers
    public Observable<CellModel> getCellClicks() {
        // hide() keeps subscribers from casting the stream back to the subject and emitting into
        // it.
        return cellClickSubject.hide();
    }

    public Observable<Object> getRefreshes() {
        return refreshSubject.hide();
    }
    //endregion

    //region Highlight ability support
    public void highlightType(CellModel.CellType type) {
        // Widgets that were never created are skipped. Both widgets stop being clickable for any
        // type, including ones not listed below.
        if (helpAlertWidget!=null) {
            helpAlertWidget.setClickable(false);
        }
        if (roadsideAssistanceWidget!=null) {
            roadsideAssistanceWidget.setClickable(false);
        }
        // The type passed in is the widget dimmed to 0.3 alpha, and the other widget is set to
        // 1.0. For example, HELP_ALERT leaves the help alert widget at 0.3 and the roadside widget
        // at 1.0. Any other type changes clickability only.
        switch (type) {
            case ROADSIDE_ASSISTANCE:
                if (helpAlertWidget!=null) {
                    helpAlertWidget.setAlpha(1.0f);
                }
                if (roadsideAssistanceWidget!=null) {
                    roadsideAssistanceWidget.setAlpha(0.3f);
                }
                break;
            case HELP_ALERT:
                if (helpAlertWidget!=null) {
                    helpAlertWidget.setAlpha(0.3f);
                }
                if (roadsideAssistanceWidget!=null) {
                    roadsideAssistanceWidget.setAlpha(1.0f);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Undoes highlightType. Widgets that were never created are skipped.
     */
    public void resetHighlight() {
        // Clickability and full opacity come back on both widgets, whichever type was passed to
        // highlightType.
        if (helpAlertWidget!=null) {
            helpAlertWidget.setClickable(true);
            helpAlertWidget.setAlpha(1.0f);
        }
        if (roadsideAssistanceWidget!=null) {
            roadsideAssistanceWidget.setClickable(true);
            roadsideAssistanceWidget.setAlpha(1.0f);
        }
    }
    //endregion
}
