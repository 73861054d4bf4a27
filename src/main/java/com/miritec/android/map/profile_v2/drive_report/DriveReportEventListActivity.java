/*
 * Shows a list of driving events of one type for one family member, under a collapsing header
 * whose colours and title depend on that type. onCreate binds the views and builds the list view
 * model from the launching intent, handing it a shared CompositeDisposable. It then wires the
 * toolbar, the list and the view-model streams, in that order. Every stream subscription goes into
 * that disposable and is observed on the main thread, and onDestroy disposes them all. Results
 * from child screens go to the view model, and any intent it returns becomes this screen's OK
 * result.
 */
package com.miritec.android.map.profile_v2.drive_report;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belroria.android.friendlocator.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.map.profile_v2.DriveEventType;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.android.shared.utils.ConnectivityUtils;
import com.miritec.android.shared.views.StatusAvatarView;
import com.miritec.utils360.error_handling.Preconditions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * A screen for displaying a list of Drive Report Event details
 */
public class DriveReportEventListActivity extends NewBaseFragmentActivity implements AppBarLayout.OnOffsetChangedListener {

    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbar;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;

    @BindView(R.id.avatar_view)
    StatusAvatarView avatarImageView;

    @BindView(R.id.event_list_recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.top_info_icon_iv)
    ImageView actionBarInfoImage;

    /**
     * Created in setupRecyclerView; the events subscription checks it for null before pushing a
     * new list.
     */
    private EventListAdapter adapter;
    private DriveEventListViewModel viewModel;
    /**
     * Written by both applyEventTypeColors and the zip in bindViewModel, and read by updateTitle,
     * which builds no title while it is still null.
     */
    private DriveEventType eventType;
    private CompositeDisposable disposables;
    private ProgressFragment progressFragment;

    @Override
    public int getLayout() {
        return R.layout.activity_drive_report_event_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills the @BindView fields; it must run before any setup method touches a view.
        ButterKnife.bind(this);

        // Created before the view model because fromIntent receives it along with the intent.
        disposables = new CompositeDisposable();
        viewModel = DriveEventListViewModel.fromIntent(this, getIntent(), disposables);

        setupToolbar();
        // The adapter must exist before bindViewModel subscribes to the events stream, since event
        // lists that arrive while it is null are not applied.
        setupRecyclerView();
        bindViewModel();
        subscribeToMemberNames();
    }

    @Override
    protected void onDestroy() {
        if (disposables != null) {
            disposables.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-null intent means the view model took the request; it becomes this screen's result
        // with RESULT_OK, and the base class does not see the call.
        Intent result = viewModel.onActivityResult(requestCode, resultCode, data);
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            setResult(RESULT_OK, result);
        }
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Registers for scroll offsets, which onOffsetChanged below does nothing with.
        appBarLayout.addOnOffsetChangedListener(this);

        avatarImageView.setMaxNameTextSize(getResources().getDimensionPixelSize(R.dimen.title_text_size));
        actionBarInfoImage.setOnClickListener(v -> viewModel.showExplanationDialog());
    }

    private void setupRecyclerView() {
        adapter = new EventListAdapter(this, viewModel);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void subscribeToMemberNames() {
        // Keeps the load subscription alive until onDestroy; its success and error callbacks do
        // nothing here.
        disposables.add(viewModel.loadEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(events -> {
            }, error -> {
            }));
    }

    private void bindViewModel() {
        disposables.addAll(
            viewModel.getEventTypeStream().observeOn(AndroidSchedulers.mainThread())
                .subscribe(type -> applyEventTypeColors(type)),
            viewModel.getFirstNameStream()
                .zipWith(viewModel.getEventTypeStream(), (firstName, type) -> {
                    // Storing the type before returning the name makes sure updateTitle sees a
                    // non-null eventType; zip pairs the nth first name with the nth type emission,
                    // so the title changes only once both have emitted.
                    eventType = type;
                    return firstName;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(firstName -> updateTitle(firstName)),
            viewModel.getMemberStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(member -> showMember(member)),
            viewModel.getEventsStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(events -> {
                    if (adapter != null) {
                        adapter.setEvents(events);
                    }
                }),
            viewModel.getLoadingStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loading -> setLoading(loading)));
    }

    private void showMember(FamilyMember member) {
        avatarImageView.setFamilyMember(member);
    }

    private void updateTitle(String memberName) {
        if (eventType == null) {
            // Preconditions.fail reports the broken precondition, and the method returns, leaving
            // the current title in place.
            Preconditions.fail("Called before we have an event type");
            return;
        }

        if (TextUtils.isEmpty(memberName)) {
            Preconditions.fail("member name is empty");
            return;
        }

        // Stays empty for any event type not listed in the switch, so such a type clears the
        // title.
        String title = "";

        switch (eventType) {
            case HARD_BRAKING:
                title = getString(R.string.s_hard_braking, memberName);
                break;
            case SPEEDING:
                title = getString(R.string.s_high_speed, memberName);
                break;
            case RAPID_ACCELERATION:
                title = getString(R.string.s_rapid_accel, memberName);
                break;
            case DISTRACTED:
                title = getString(R.string.s_phone_usage, memberName);
                break;
        }

        collapsingToolbar.setTitle(title);
    }

    private void applyEventTypeColors(DriveEventType eventType) {
        this.eventType = eventType;

        // Zero is fully transparent ARGB, kept if the type matches no case.
        int contentScrimColor = 0;
        int statusBarColor = 0;

        switch (eventType) {
            case HARD_BRAKING:
                contentScrimColor = ConnectivityUtils.getColor(this, R.color.main_watermelon_500);
                statusBarColor = ConnectivityUtils.getColor(this, R.color.text_watermelon_600);
                break;
            case SPEEDING:
                contentScrimColor = ConnectivityUtils.getColor(this, R.color.main_mango_500);
                statusBarColor = ConnectivityUtils.getColor(this, R.color.text_mango_600);
                break;
            case RAPID_ACCELERATION:
                contentScrimColor = ConnectivityUtils.getColor(this, R.color.main_kiwi_500);
                statusBarColor = ConnectivityUtils.getColor(this, R.color.text_kiwi_600);
                break;
            case DISTRACTED:
                contentScrimColor = ConnectivityUtils.getColor(this, R.color.main_kale_500);
                statusBarColor = ConnectivityUtils.getColor(this, R.color.text_kale_600);
                break;
        }

        collapsingToolbar.setContentScrimColor(contentScrimColor);
        appBarLayout.setBackgroundColor(contentScrimColor);

        // setStatusBarColor exists from Lollipop on, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
        // set for the window to paint the status bar itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }
    }

    private void setLoading(Boolean loading) {
        if (loading) {
            // The dialog fragment is created once and reused for every loading phase.
            if (progressFragment == null) {
                progressFragment = ProgressFragment.newInstance(false);
            }

            // Skipping show while the fragment is resumed keeps it from being added twice when
            // loading is reported true again; setCancelable(false) stops the user from closing it
            // mid-load.
            if (!progressFragment.isResumed()) {
                progressFragment.show(getSupportFragmentManager(), null);
                progressFragment.setCancelable(false);
            }
        } else {
            // Dismisses only if a dialog was ever created, so a false before any true does
            // nothing.
            if (progressFragment != null) {
                progressFragment.dismiss();
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // Offset changes of the app bar are not handled
    }
}
