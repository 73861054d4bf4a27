/*
 * Shows the weekly family drive report: a drive list under a toolbar, a member tab row, a week
 * selector, a sliding panel that can host the lead gen view, and two alternative empty-state
 * layouts. A redesign flag, read when the view attaches, picks the older layout with tabs and week
 * arrows or the newer one that hides the arrows and titles the toolbar with the member name. Week
 * arrow clicks come out as booleans on weekChangeObservable. Panel offset and maximum-height
 * requests made before the panel's first layout are stored and applied by a layout listener.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.koko.R;
import com.miritec.koko.R2;
import com.miritec.koko.base_list.BaseListView;
import com.miritec.koko.base_ui.SlidingPanelLayout;
import com.miritec.koko.base_ui.ViewUtils;
import com.miritec.koko.base_ui.dialogs.KokoDialog;
import com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen.LeadGenPillarView;
import com.miritec.koko.pillar_child.profile_detail.driver_report.view_models.WeeklyEventStatsItem;
import com.miritec.koko.tab_view.TabModel;
import com.miritec.koko.tab_view.TabUi;
import com.miritec.kokocore.conductor.BaseActivity;
import com.miritec.kokocore.conductor.ConductorUtils;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.MvpView;
import com.miritec.kokocore.mvp.ViewState;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FamilyDriveReportView extends BaseListView implements FamilyDriveReportContract {
    private static final String TAG = "FamilyDriveReportView";
    /**
     * Each subscription installs the arrow click listeners, so prevWeek and nextWeek must be bound
     * before anyone subscribes. true means the next arrow and false the previous one.
     */
    Observable<Boolean> weekChangeObservable;
    /**
     * Read in onAttachedToWindow, setupToolbar and the empty-state helpers, so it must be set
     * before attach for the toolbar, tabs and margin to match.
     */
    private boolean shouldDisplayRedesignUI;
    /**
     * Stays false until the sliding panel reports a layout. It decides whether panel changes apply
     * at once or wait for PendingPanelLayoutListener.
     */
    private boolean panelReady = false;
    /**
     * -1 means nothing is pending for both this value and pendingPanelOffset. Any value of 0 or
     * more is applied and reset by PendingPanelLayoutListener.
     */
    private int pendingMaxPanelHeight = -1;
    private float pendingPanelOffset = -1;
    /**
     * Both heights are pixel values from dimension resources; applyStartingPanelHeight uses their
     * difference as the panel offset.
     */
    private float minPanelHeight;
    private float startingPanelHeight;
    /**
     * Holds the most recently built dialog so the next showDialog call can dismiss it if it is
     * still showing.
     */
    private KokoDialog kokoDialog;
    /**
     * Set on each panel move when the clamped fraction is exactly 1.0. The focus listener uses it
     * to re-expand the panel.
     */
    private boolean panelFullyExpanded;

    /**
     * Display height in pixels; calculatePanelFraction subtracts the max panel height and the
     * status bar from it to find where panel travel starts.
     */
    private int screenHeight;

    @BindView(R2.id.sliding_panel_layout)
    SlidingPanelLayout slidingPanelLayout;

    @BindView(R2.id.toolbar_tab)
    TabUi usersTab;

    @BindView(R2.id.week_selector_layout)
    LinearLayout weekSelectorLayout;

    @BindView(R2.id.week_tv)
    public TextView weekName;

    @BindView(R2.id.forward_arrow_iv)
    public ImageView nextWeek;

    @BindView(R2.id.backward_arrow_iv)
    public ImageView prevWeek;

    @BindView(R2.id.no_drives_layout)
    public RelativeLayout noDrivesUI;

    @BindView(R2.id.no_drives_summary_tv)
    public TextView noDrivesMessage;

    @BindView(R2.id.no_drives_v2_layout)
    public LinearLayout noDrivesUIV2;

    @BindView(R2.id.no_drives_summary_v2_tv)
    public TextView noDrivesMessageV2;

    @BindView(R2.id.family_drive_report_container)
    FrameLayout familyDriveReportContainer;

    public FamilyDriveReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FamilyDriveReportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from both constructors. It reads the display height and two panel dimensions, creates
     * the week-change observable, and sets a FlexibleAdapter with a null item list so the list has
     * an adapter from construction on.
     */
    private void init() {
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        minPanelHeight = getResources().getDimension(R.dimen.minimum_panel_height);
        startingPanelHeight = getResources().getDimension(R.dimen.starting_panel_height);
        weekChangeObservable = Observable.create(this::subscribeEmptyViewUpdates);
        setAdapter(new FlexibleAdapter<>(null));
    }

    /**
     * Each new subscription replaces both click listeners with ones bound to its own emitter, so
     * earlier subscribers stop receiving clicks. The emitter is never completed.
     */
    private void subscribeEmptyViewUpdates(ObservableEmitter<Boolean> emitter) throws Exception {
        prevWeek.setOnClickListener(view -> emitPreviousWeek(emitter, view));
        nextWeek.setOnClickListener(view -> emitNextWeek(emitter, view));
    }

    private static void emitPreviousWeek(ObservableEmitter<Boolean> emitter, View view) {
        emitter.onNext(false);
    }

    private static void emitNextWeek(ObservableEmitter<Boolean> emitter, View view) {
        emitter.onNext(true);
    }

    /**
     * Sets up the toolbar and list margin from the redesign flag, then registers three panel
     * listeners: dimming while scrolling, readiness on first layout, and re-expansion on focus.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setupToolbar();
        adjustRecyclerMargin();
        // In the redesign the week selector is GONE, taking no space, so only the older layout
        // shows the arrows.
        if (shouldDisplayRedesignUI) {
            weekSelectorLayout.setVisibility(View.GONE);
        }

        slidingPanelLayout.setPanelScrollListener(new SlidingPanelLayout.PanelScrollListener() {
            @Override
            public void onPanelScrolled(float slideOffset, float slideOffsetInsidePane) {
            }

            @Override
            public void onPanelTopChanged(int movedY) {
                // Worked example: a fraction of 0.5 passes 0.15 to ViewUtils.withAlpha. At most
                // 0.3 is passed, at full travel, and the same colour tints both the status bar and
                // the container.
                float fraction = calculatePanelFraction(movedY);
                int newColor = ViewUtils.withAlpha(
                        ContextCompat.getColor(getContext(), R.color.grey_dark),
                        0.3f * fraction);
                // Window.setStatusBarColor exists only from API 21, so older devices get only the
                // container foreground tint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ViewUtils.getActivity(getContext()).getWindow()
                            .setStatusBarColor(newColor);
                }
                familyDriveReportContainer.setForeground(new ColorDrawable(newColor));
                // The exact comparison works because calculatePanelFraction returns exactly 1.0f
                // for any position at or past the top of travel.
                panelFullyExpanded = fraction == 1.0;
            }

            @Override
            public void onPanelScrollFinished(int newHeight, int totalHeight) {
            }
        });
        // Once the panel's first layout has run, later offset and height requests apply directly
        // rather than being stored.
        slidingPanelLayout.setPanelLaidOutListener(new PanelLayoutReadyListener());
        slidingPanelLayout.setFocusChangeListener(new SlidingPanelLayout.PanelFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                // The panel re-expands only when focus returns after the last move reached full
                // travel, and only if the layout does not already report itself expanded.
                if (hasFocus && panelFullyExpanded) {
                    if (!slidingPanelLayout.isPanelExpanded()) {
                        slidingPanelLayout.expandPanel();
                    }
                }
            }
        });
    }

    public void setShouldDisplayRedesignUI(boolean shouldDisplayRedesignUI) {
        this.shouldDisplayRedesignUI = shouldDisplayRedesignUI;
    }

    /**
     * Calls showKeyboard and sets the weekly report title on every attach. The tab row gets a
     * fixed height and the FDR style only in the older layout.
     */
    private void setupToolbar() {
        ViewUtils.showKeyboard(this);
        Toolbar toolbar = ViewUtils.setupToolbar(this, true);
        toolbar.setTitle(getResources().getString(R.string.weekly_drive_report_title));
        toolbar.setVisibility(VISIBLE);

        if (!shouldDisplayRedesignUI) {
            usersTab.setLayoutParams(new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.family_drive_report_tab_height)));
            usersTab.setVisibility(VISIBLE);
            usersTab.applyStyle(getContext(), R.style.FDRTabUiStyle);
        }
    }

    /**
     * Only the redesign moves the inherited recyclerView down by recycler_view_margin.
     * requestLayout makes the changed margin take effect.
     */
    private void adjustRecyclerMargin() {
        if (shouldDisplayRedesignUI) {
            ViewGroup.MarginLayoutParams recyclerViewLayoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            int topMargin = getResources().getDimensionPixelOffset(R.dimen.recycler_view_margin);
            recyclerViewLayoutParams.setMargins(0, topMargin, 0, 0);
            recyclerView.invalidate();
            recyclerView.requestLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Add a child view inside.
     *
     * @param view the child view
     */
    @Override
    public void addChild(MvpView view) {
        // LeadGenPillarView fills the sliding panel at child index 1, which needs the panel to
        // hold at least one child already, or addView throws IndexOutOfBoundsException. Any other
        // child goes first in this view's child order.
        if (view instanceof LeadGenPillarView) {
            View leadGenView = view.getView();
            leadGenView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT));
            slidingPanelLayout.addView(leadGenView, 1);
        } else {
            addView(view.getView(), 0);
        }
    }

    /**
     * Remove the specified child view
     *
     * @param view the child view
     */
    @Override
    public void removeChild(MvpView view) {
        removeView(view.getView());
    }

    /**
     * Remove all children views
     */
    @Override
    public void refresh() {
        removeAllViews();
    }

    /**
     * Get the context for this view
     *
     * @return {@link Context}
     */
    @Override
    public Context getViewContext() {
        return ViewUtils.getActivity(getContext());
    }

    /**
     * Hand the screen's controller to the router that holds this view
     *
     * @param screen {@link ViewState}
     */
    @Override
    public void render(ViewState screen) {
        // When no router is found for this view, the screen is dropped without any effect. The
        // cast requires a ControllerScreen.
        com.bluelinelabs.conductor.Router router = ConductorUtils.findRouter(this);
        if (router != null) {
            router.pushController(com.bluelinelabs.conductor.RouterTransaction.with(((ControllerScreen) screen).getController())
                    .pushChangeHandler(new com.bluelinelabs.conductor.changehandler.FadeChangeHandler())
                    .popChangeHandler(new com.bluelinelabs.conductor.changehandler.FadeChangeHandler()));
        }
    }

    /**
     * Hand the screen's controller to the activity's router
     *
     * @param screen {@link ViewState}
     */
    @Override
    public void renderOverlay(ViewState screen) {
        // Casting the context requires this view to be created with a BaseActivity as its context.
        // A null router drops the screen.
        com.bluelinelabs.conductor.Router router = ((BaseActivity) getContext()).getRouter();
        if (router == null) return;
        router.pushController(com.bluelinelabs.conductor.RouterTransaction.with(((ControllerScreen) screen).getController())
                .pushChangeHandler(new com.bluelinelabs.conductor.changehandler.FadeChangeHandler())
                .popChangeHandler(new com.bluelinelabs.conductor.changehandler.FadeChangeHandler()));
    }

    public Observable<Boolean> getWeekChangeObservable() {
        return weekChangeObservable;
    }

    /**
     * Week numbers rise going back in time. With minWeek 0 and maxWeek 4, week 4 hides the
     * previous arrow and shows the next arrow, and week 0 shows only the previous arrow. The label
     * reads this week at week 0.
     */
    public void showDrivesForWeek(String start_date, String end_date, int displayedWeek, int minWeek,
                                  int maxWeek) {
        setVisibilityForNoDrivesView(false);
        if (!shouldDisplayRedesignUI) {
            recyclerView.setVisibility(VISIBLE);
            prevWeek.setVisibility(displayedWeek >= maxWeek ? INVISIBLE : VISIBLE);
            nextWeek.setVisibility(displayedWeek > minWeek ? VISIBLE : INVISIBLE);

            // Week 0, or either date being null, gives the fixed this-week label. Otherwise both
            // yyyyMMdd strings go through formatDate, which is never handed null here.
            if (displayedWeek == 0 || start_date == null || end_date == null) {
                weekName.setText(R.string.this_week);
            } else {
                weekName.setText(getResources().getString(R.string.weekly_drive_range
                        , formatDate(start_date), formatDate(end_date)));
            }
        }
        String debug_message = "PrevWeekButton= " + prevWeek.getVisibility() + " NextWeekButton= " + nextWeek.getVisibility();
    }

    /**
     * In the older layout the list is INVISIBLE rather than GONE, so it keeps its space while the
     * empty state shows.
     */
    public void showNoDrives() {
        setVisibilityForNoDrivesView(true);
        if (!shouldDisplayRedesignUI) {
            recyclerView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Picks the empty-state text. A null model gives the circle-wide message, getShowDetails true
     * gives the new-user message, and otherwise the standard message is used. The last two include
     * the model's title.
     */
    public void setMemberEntityViewModel(WeeklyEventStatsItem memberEntityViewModel) {
        if (memberEntityViewModel == null) {
            setTextForNoDrivesView(getResources().getString(R.string.circle_no_drives_this_week_desc));
        } else if (memberEntityViewModel.getShowDetails()) {
            setTextForNoDrivesView(getResources().getString(R.string.no_drives_this_week_new_user_desc, memberEntityViewModel.getTitle()));
        } else {
            setTextForNoDrivesView(getResources().getString(R.string.no_drives_this_week_desc, memberEntityViewModel.getTitle()));
        }
    }

    public void setTabs(List<TabModel> tabs, TabUi.TabModelSelectedListener onTabModelSelectedListener) {
        usersTab.setTabModels(tabs, onTabModelSelectedListener);
    }

    public void updateTabs(List<TabModel> items) {
        for (TabModel item : items) {
            usersTab.updateTab(item.getId(), item);
        }
    }

    private void selectTab(int index) {
        usersTab.getTabAt(index).select();
    }

    /**
     * Posts the selection to run 100 ms later on this view's message queue instead of selecting
     * inside the current callback.
     */
    public void onScrollStateChanged(int index) {
        postDelayed(() -> selectTab(index), 100);
    }

    public void enableTabs() {
        usersTab.setClickEnabled(true);
    }

    public void disableTabs() {
        usersTab.setClickEnabled(false);
    }

    /**
     * The offset is the starting height minus the minimum height, so for example 300 px and 120 px
     * give 180. Before the panel is laid out the value is stored and a PendingPanelLayoutListener
     * is registered to apply it.
     */
    public void applyStartingPanelHeight() {
        float offset = startingPanelHeight - minPanelHeight;
        if (panelReady) {
            slidingPanelLayout.setPanelOffset(offset);
        } else {
            pendingPanelOffset = offset;
            slidingPanelLayout.setPanelLaidOutListener(new PendingPanelLayoutListener());
        }
    }

    public void resetPanel() {
        slidingPanelLayout.reset();
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * The height is truncated to int, so 812.7f becomes 812. It is deferred like the offset when
     * the panel is not yet laid out.
     */
    public void setSlidingPanelMaxHeight(float height) {
        if (panelReady) {
            slidingPanelLayout.setMaxPanelHeight((int) height);
        } else {
            pendingMaxPanelHeight = (int) height;
            slidingPanelLayout.setPanelLaidOutListener(new PendingPanelLayoutListener());
        }
    }

    // Share of the panel's travel between resting and maximum height, clamped to [0, 1]; 0 while expanded
    private float calculatePanelFraction(int movedY) {
        // This local holds the panel's resting height from the layout, not the resource-based
        // field of the same name.
        int minPanelHeight = slidingPanelLayout.getRestingPanelHeight();
        int maxPanelHeight = slidingPanelLayout.getMaxPanelHeight();

        int start = (screenHeight - maxPanelHeight) - ViewUtils.getStatusBarHeight(getContext());
        int distanceYMoved = movedY - start;
        float totalRange = maxPanelHeight - minPanelHeight;
        // Worked example: screen 2000, max 1200, status bar 50 gives start 750, and resting 400
        // gives a range of 800. movedY 1150 yields 0.5, movedY 750 yields 1.0, and movedY 1700
        // yields -0.1875, which is clamped to 0.
        float fraction = 1.0f - (distanceYMoved / totalRange);

        return slidingPanelLayout.isPanelExpanded() ? 0.0f : fraction >= 1.0f ? 1.0f : fraction <= 0 ? 0.0f : fraction;
    }

    /**
     * Dismisses an earlier dialog that is still showing so only one is visible. The secondary
     * button is added only when both its listener and its label are non-null, and the dialog is
     * cancelable.
     */
    public void showDialog(io.reactivex.functions.Consumer<KokoDialog> onPrimaryListener, io.reactivex.functions.Consumer<KokoDialog> onSecondaryListener,
                           String title, String message, String primaryButton, String secondaryButton) {
        if (kokoDialog != null && kokoDialog.isShown()) {
            kokoDialog.dismissDialog();
        }

        KokoDialog.Builder builder = new KokoDialog.Builder()
                .setTitle(title)
                .setBody(message)
                .setOnPrimaryClick(onPrimaryListener)
                .setPrimaryButton(primaryButton)
                .setCancelable(true)
                .setClickable(true);

        if (onSecondaryListener != null && secondaryButton != null) {
            builder.setOnSecondaryClick(onSecondaryListener).setSecondaryButton(secondaryButton);
        }

        kokoDialog = builder.build(getContext());
        kokoDialog.showDialog();
    }

    /**
     * Only the redesign puts the member name in the toolbar title; the older layout keeps the
     * title set in setupToolbar.
     */
    public void setNameForToolbarTitle(String memberName) {
        if (shouldDisplayRedesignUI) {
            Toolbar toolbar = ViewUtils.setupToolbar(this, true);
            toolbar.setTitle(getContext().getString(R.string.driver_report_title, memberName));
        }
    }

    /**
     * Converts a yyyyMMdd string to day and short month using the default locale. On a parse
     * failure it logs and returns the input unchanged, and a null input would throw from parse
     * rather than being caught.
     */
    private String formatDate(String date) {
        String oldFormat = "yyyyMMdd";
        String newFormat = "dd MMM";
        DateFormat dateFormat = new SimpleDateFormat(oldFormat);
        try {
            Date oldDate = dateFormat.parse(date);
            dateFormat = new SimpleDateFormat(newFormat);
            return dateFormat.format(oldDate);
        } catch (ParseException parseException) {
            L360Log.logError(TAG, "Unable to parse date= " + date + " error= " + parseException.getLocalizedMessage());
        }
        return date;
    }

    /**
     * Sets panelReady and unregisters itself, so it acts on the first layout only.
     */
    private class PanelLayoutReadyListener implements SlidingPanelLayout.PanelLaidOutListener {
        @Override
        public void onPanelLaidOut() {
            panelReady = true;
            slidingPanelLayout.setPanelLaidOutListener(null);
        }
    }

    /**
     * Only one empty-state variant can show. The unused variant is always GONE, and the chosen one
     * toggles between VISIBLE and INVISIBLE.
     */
    private void setVisibilityForNoDrivesView(boolean visible) {
        if (shouldDisplayRedesignUI) {
            noDrivesUIV2.setVisibility(visible ? VISIBLE : INVISIBLE);
            noDrivesUI.setVisibility(GONE);
        } else {
            noDrivesUI.setVisibility(visible ? VISIBLE : INVISIBLE);
            noDrivesUIV2.setVisibility(GONE);
        }
    }

    private void setTextForNoDrivesView(String message) {
        if (shouldDisplayRedesignUI) {
            noDrivesMessageV2.setText(message);
        } else {
            noDrivesMessage.setText(message);
        }
    }

    // Applies the offset and max height requested before the panel was laid out
    private class PendingPanelLayoutListener implements SlidingPanelLayout.PanelLaidOutListener {
        @Override
        public void onPanelLaidOut() {
            panelReady = true;

            // Negative values mean nothing was requested. Each stored value is applied once and
            // then reset to -1 so a later layout does not reapply it.
            if (pendingPanelOffset >= 0) {
                slidingPanelLayout.setPanelOffset(pendingPanelOffset);
                pendingPanelOffset = -1;
            }

            if (pendingMaxPanelHeight >= 0) {
                slidingPanelLayout.setMaxPanelHeight(pendingMaxPanelHeight);
                pendingMaxPanelHeight = -1;
            }

            // Unregistering here limits this listener to a single layout pass.
            slidingPanelLayout.setPanelLaidOutListener(null);
        }
    }
}
