/*
 * Screen that shows one family member's weekly drive report. onCreate binds views, builds a
 * DriveReportViewModel from the launch intent, wires the toolbar, week selector and list,
 * subscribes to the view model's week, loading, error, report and member streams on the main
 * thread, then loads week 0. All subscriptions, including those from the week selector and
 * adapter, share one CompositeDisposable that is disposed in onDestroy. Collapsing the app bar
 * raises elevation and fades in a small icon, and load errors show a snackbar with a retry action
 * unless the first load returned a week with no label.
 */
package com.miritec.android.map.profile_v2.drive_report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belroria.android.friendlocator.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.android.shared.utils.ConnectivityUtils;
import com.miritec.android.shared.views.StatusAvatarView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public class DriveReportActivity extends NewBaseFragmentActivity implements AppBarLayout.OnOffsetChangedListener {

    private ActionBar actionBar;
    @BindView(R.id.report_recycler_view) RecyclerView recyclerView;
    @BindView(R.id.app_bar_layout) AppBarLayout appBarLayout;
    @BindView(R.id.avatar_view) StatusAvatarView avatarImageView;
    @BindView(R.id.top_dp_icon_iv) ImageView actionBarDpIconImage;
    @BindView(R.id.collapsing_toolbar) CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.week_selector_layout) RelativeLayout weekSelectorLayout;
    @BindView(R.id.coordinator_layout) CoordinatorLayout coordinatorLayout;
    @BindView(R.id.no_drive_layout) LinearLayout noDrivesLayout;

    private ProgressFragment progressFragment;
    private DriveReportAdapter adapter;
    private CompositeDisposable disposables;
    private DriveReportViewModel viewModel;
    private WeekSelectorCard weekSelectorCard;

    /**
     * -1 marks "not yet read"; the real range is taken from the app bar on the first offset
     * callback and then reused.
     */
    private int totalScrollRange = -1;
    /**
     * Tracks the last applied state so elevation and the fade run only on a change, not on every
     * scroll offset.
     */
    private boolean collapsed;
    /**
     * Set once the initial load yields a week with a null label and never cleared, so later error
     * snackbars lose their retry action.
     */
    private boolean skipRetry = false;

    @Override
    public int getLayout() {
        return R.layout.activity_drive_report;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first: every setup step below reads the bound views.
        ButterKnife.bind(this);
        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            viewModel = DriveReportViewModel.fromIntent(this, launchIntent);
        }

        // Created before setupWeekSelector because the card keeps this same instance for its
        // navigation subscriptions.
        disposables = new CompositeDisposable();
        setupToolbar();
        setupWeekSelector();
        setupRecyclerView();
        // Runs after setupWeekSelector and setupRecyclerView, since its consumers use
        // weekSelectorCard and the adapter.
        bindViewModel();
        loadDriveData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends every stream subscribed in this screen, including the card's week loads and the
        // adapter's subscriptions.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    @Override public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (totalScrollRange == -1) {
            totalScrollRange = appBarLayout.getTotalScrollRange();
        }
        // Fully collapsed when the offset equals minus the range; with a range of 300, an offset
        // of -300 sums to 0 and collapses, while -299 or 0 counts as expanded.
        if (totalScrollRange + verticalOffset == 0 && !collapsed) {
            collapsed = true;
            ViewCompat.setElevation(weekSelectorLayout, getResources().getDimension(R.dimen.tool_bar_elevation_collapsed));
            ViewCompat.setElevation(appBarLayout, getResources().getDimension(R.dimen.tool_bar_elevation_collapsed));
            actionBarDpIconImage.animate().alpha(1.f).setDuration(200).start();
        } else if (totalScrollRange + verticalOffset != 0 && collapsed) {
            collapsed = false;
            ViewCompat.setElevation(weekSelectorLayout, 0);
            ViewCompat.setElevation(appBarLayout, 0);
            actionBarDpIconImage.animate().alpha(0.f).setDuration(200).start();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-null intent from the view model becomes this activity's OK result; otherwise the
        // default handling runs.
        Intent setIntent = viewModel.handleActivityResult(requestCode, resultCode, data);
        if (setIntent != null) {
            setResult(RESULT_OK, setIntent);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Registers this activity for onOffsetChanged so the collapse styling follows scrolling.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    private void setupWeekSelector() {
        weekSelectorCard = new WeekSelectorCard(weekSelectorLayout, viewModel, disposables);
    }

    private void setupRecyclerView() {
        adapter = new DriveReportAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void bindViewModel() {
        // Each stream is moved to the main thread because the consumers touch views.
        disposables.add(viewModel.getWeekInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DriveReportWeekSelectorInfo>() {
                    @Override
                    public void accept(DriveReportWeekSelectorInfo weekInfo) throws Exception {
                        weekSelectorCard.bindWeek(weekInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(DriveReportActivity.this, throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                }));
        disposables.add(viewModel.getLoading()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override public void accept(Boolean isLoading) throws Exception {
                        showProgress(isLoading);
                    }
                }));
        disposables.add(viewModel.getErrors()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override public void accept(String errorMessage) throws Exception {
                        showError(errorMessage);
                    }
                }));
        disposables.add(viewModel.getReports()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WeekDriveStats>() {
                    @Override public void accept(WeekDriveStats weekDriveStats) throws Exception {
                        // A week with zero or fewer trips swaps the list for the empty-state
                        // layout; any positive count shows the list.
                        if (weekDriveStats.getTotalTrips() <= 0) {
                            recyclerView.setVisibility(View.GONE);
                            noDrivesLayout.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            noDrivesLayout.setVisibility(View.GONE);
                        }
                    }
                }));
        disposables.add(viewModel.getMember()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FamilyMember>() {
                    @Override public void accept(FamilyMember familyMember) throws Exception {
                        bindMember(familyMember);
                    }
                }));

        // The adapter gets the same composite, so its subscriptions are disposed with the
        // activity.
        adapter.bindViewModel(viewModel, disposables);
    }

    private void loadDriveData() {
        // Week 0 is requested directly; the success result is used only to decide skipRetry.
        disposables.add(viewModel.loadWeek(0).subscribe(new Consumer<DriveReportData>() {
            @Override
            public void accept(DriveReportData selectedWeek) throws Exception {
                // A missing label disables future retry actions.
                if (selectedWeek.getLabel() == null) {
                    skipRetry = true;
                }
            }
        }, new Consumer<Throwable>() {
            // An empty error consumer keeps a failed load from being raised as an unhandled RxJava
            // error.
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Errors are ignored here.
            }
        }));
    }

    private void bindMember(FamilyMember familyMember) {
        // The collapsing title formats the member's first name into the report title string.
        collapsingToolbarLayout.setTitle(getString(R.string.s_drive_report, familyMember.getFirstName()));

        avatarImageView.setMaxNameTextSize(getResources().getDimensionPixelSize(R.dimen.title_text_size));
        avatarImageView.setFamilyMember(familyMember);
    }

    private void showError(String error) {
        final Snackbar snackbar = Snackbar.make(coordinatorLayout, error, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(ConnectivityUtils.getColor(this, R.color.main_watermelon_500));
        // Material's snackbar_text id reaches the snackbar's own TextView so its color can be
        // changed.
        TextView snackbarText = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarText.setTextColor(ConnectivityUtils.getColor(this, R.color.neutral_000));
        // Retry reruns loadDriveData, which requests week 0 again.
        if (!skipRetry) {
            snackbar.setAction(R.string.retry,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadDriveData();
                        }
                    });
        }

        snackbar.show();
    }

    private void showProgress(Boolean show) {
        if (show) {
            // One ProgressFragment is created lazily and reused for every later show.
            if (progressFragment == null) {
                progressFragment = ProgressFragment.newInstance(false);
            }
            // Showing only when it is not resumed keeps repeated true values from stacking
            // dialogs; it is made non-cancelable so the user cannot dismiss it while loading.
            if (!progressFragment.isResumed()) {
                progressFragment.show(getSupportFragmentManager(), null);
                progressFragment.setCancelable(false);
            }
        } else {
            // Dismissal is skipped unless isRezumed() holds, so a false value while that check
            // fails leaves the dialog up.
            if (progressFragment != null && isRezumed()) {
                progressFragment.dismiss();
            }
        }
    }

    /**
     * Week navigation header: the constructor binds its arrows and label from the given layout,
     * and arrow taps ask the week source, here the view model, for the next or previous week.
     */
    static class WeekSelectorCard {
        @BindView(R.id.right_arrow_iv) ImageButton forwardIcon;
        @BindView(R.id.left_arrow_iv) ImageButton backwardsIcon;
        @BindView(R.id.week_tv) TextView weekText;

        RelativeLayout layout;

        private final DriveReportWeekSource navigator;
        private final CompositeDisposable subscriptions;

        WeekSelectorCard(RelativeLayout view, DriveReportWeekSource navigator, CompositeDisposable subscriptions) {
            ButterKnife.bind(this, view);
            layout = view;
            this.navigator = navigator;
            this.subscriptions = subscriptions;
        }

        /**
         * Each arrow is hidden entirely, not just disabled, when moving that way is not allowed.
         */
        public void bindWeek(DriveReportWeekSelectorInfo week) {
            this.backwardsIcon.setVisibility(week.getBackEnabled() ? View.VISIBLE : View.GONE);
            this.forwardIcon.setVisibility(week.getForwardEnabled() ? View.VISIBLE : View.GONE);
            this.weekText.setText(week.getTitle());
        }

        @OnClick void forwardWeekClicked() {
            // Subscribed without consumers; the subscription is held in the shared composite so it
            // ends with the activity.
            subscriptions.add(navigator.loadWeek(DriveReportWeekSelectorDirection.FORWARD).subscribe());
        }

        @OnClick void backWeekClicked() {
            subscriptions.add(navigator.loadWeek(DriveReportWeekSelectorDirection.BACKWARD).subscribe());
        }
    }
}
