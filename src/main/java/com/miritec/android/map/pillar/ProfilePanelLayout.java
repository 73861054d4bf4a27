/*
 * A sliding panel that shows the selected circle member's profile in a RecyclerView, inflated from
 * a ViewStub, together with a map overlay section that holds a history button and a start banner.
 * A selection arrives through local broadcasts, which are received only while the window has
 * focus, or from the selection MainMapManager already holds. invalidatePanelState then hides the
 * panel or moves it to the resting or expanded state. The adapter and overlay section are set by
 * fillViewStubIfReady, and the selection and hiding paths work on them afterwards.
 */
package com.miritec.android.map.pillar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.history.map.HistoryLauncher;
import com.miritec.android.map.MainMapManager;
import com.miritec.android.map.profile_v2.ProfileV2Adapter;
import com.miritec.android.map.profile_v2.detail_2_0.TransitDetailViewModel;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.views.ObservableScrollView;
import com.miritec.utils360.error_handling.Life360SilentException;
import com.miritec.utils360.error_handling.Preconditions;

public class ProfilePanelLayout extends SlidingPanelLayout {
    private static final String LOG_TAG = "ProfilePanelLayout";

    private NewBaseFragmentActivity mActivity;
    private boolean mWindowAttached;

    private ObservableScrollView.OnScrollListener mScrollListener;
    /**
     * This starts as true and becomes false only when the stub lookup fails, which lets
     * onFinishInflate retry the inflation.
     */
    private boolean mIsProfileInitialized = true;
    private View mMapOverlaySection;
    /**
     * This guards the "history-viewed" event so it fires once per selection: selectMember clears
     * it and onScroll sets it.
     */
    private boolean mFiredHistoryViewMetric;


    private RecyclerView mProfileV2RecyclerView;
    private ProfileV2Adapter mProfileV2Adapter;

    /**
     * Each broadcast re-runs invalidatePanelState with true. Only actions ending in the
     * select-member suffix load a member first, so a clear-selection broadcast only re-evaluates
     * the panel, which then hides if MainMapManager reports no selection.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            if (!TextUtils.isEmpty(action)
                    && action.endsWith(".MainMapManager.ACTION_SELECT_MEMBER")) {
                // Select. Try to extract member ID from the intent.
                String memberId = intent.getStringExtra(".CustomIntent.EXTRA_MEMBER_ID");
                // A null or empty id here reaches Preconditions.fail inside selectMember.
                selectMember(memberId);
            }

            // Passing true resets the scroll and the panel state even when the member has not
            // changed.
            invalidatePanelState(true);
        }
    };

    public ProfilePanelLayout(Context context) {
        super(context);
        init(context);
    }

    public ProfilePanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProfilePanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        // The host context must be a NewBaseFragmentActivity; otherwise Preconditions.fail runs
        // and mActivity stays null.
        if (context instanceof NewBaseFragmentActivity)
            mActivity = (NewBaseFragmentActivity) context;
        else {
            Preconditions.fail();
        }

        // Hide by default
        hide();
    }

    public void setOnScrollListener(ObservableScrollView.OnScrollListener listener) {
        mScrollListener = listener;
    }

    /**
     * This inflates the profile list into the stub, gives it a vertical linear layout manager and
     * a new adapter, and registers the list with the superclass as its scrollable view.
     */
    private void initializeProfileV2(ViewStub stub) {
        stub.setLayoutResource(R.layout.profilev2_layout);
        // ViewStub.inflate removes the stub from the hierarchy, so it can happen only once for a
        // given stub.
        View inflated = stub.inflate();
        mProfileV2RecyclerView = (RecyclerView) inflated.findViewById(R.id.profileV2_recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity);

        mProfileV2RecyclerView.setLayoutManager(layoutManager);
        mProfileV2Adapter = new ProfileV2Adapter(mActivity);
        mProfileV2RecyclerView.setAdapter(mProfileV2Adapter);
        setScrollableView(mProfileV2RecyclerView);
    }

    private void initializeProfile(ViewStub stub) {
        stub.setLayoutResource(R.layout.map_profile_fragment_layout);
        View inflated = stub.inflate();

        ObservableScrollView profileScrollView = (ObservableScrollView) inflated.findViewById(R.id.profile_scrollview);
        profileScrollView.setScrollViewListener(mScrollListener);
        setScrollableView(profileScrollView);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The stub is filled on attach; onFinishInflate retries only if an earlier lookup failed.
        fillViewStubIfReady();

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        Point size = new Point();

        wm.getDefaultDisplay().getSize(size);
    }

    @Override
    protected void onDetachedFromWindow() {
        // No focus-loss callback may follow a detach, so drop the receiver here as well.
        AppUtils.unregisterLocalReceiver(getContext(), mReceiver);
        // The receiver is unregistered before super runs, so no broadcast reaches a detached
        // panel.
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Because mIsProfileInitialized starts as true, this branch runs only after a failed
        // fillViewStubIfReady.
        if (!mIsProfileInitialized) {
            fillViewStubIfReady();
        }
    }

    private void fillViewStubIfReady() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStub);

        if (viewStub != null) {
            initializeProfileV2(viewStub);
            // The overlay section is looked up only after inflation; the selection and hiding
            // paths use it from then on.
            mMapOverlaySection = findViewById(R.id.map_overlay_section);
        } else {
            mIsProfileInitialized = false;
            // We want to log what situation caused ViewStub to be null
            Life360SilentException.log(new Throwable("View Stub was not able to be inflated!"));
        }
    }

    /**
     * There are three outcomes. With no selection, the panel hides and the adapter stops. With an
     * unknown member, the selection is cleared. With a valid member, the adapter observes it. For
     * example, a visible member with newOrUpdatedSelection true scrolls to 0 and goes to resting.
     * A call with false and a non-stale adapter leaves the panel position untouched.
     */
    private void invalidatePanelState(boolean newOrUpdatedSelection) {

        if (MainMapManager.hasSelectedMember()) {
            // Retrieve selected member.
            FamilyMember member = CirclesManager
                    .getInstance(mActivity)
                    .getActiveFamilyMember(MainMapManager.getSelectedMemberId());

            if (member != null) {
                // Valid selection.
                boolean updated = false;

                if (mProfileV2Adapter != null) {
                    // Staleness is read before observeMember, so it reflects the adapter's state
                    // before re-observing.
                    updated = mProfileV2Adapter.isStale();
                    mProfileV2Adapter.setVisible(true);
                    mProfileV2Adapter.observeMember(member);
                }

                if (newOrUpdatedSelection || updated) {
                    // Determine target panel state for completely fresh selections or for existing
                    // selections that have been updated.
                    if (mProfileV2RecyclerView != null) {
                        mProfileV2RecyclerView.scrollToPosition(0);
                    }

                    // Move to resting state if the member is visible on the map, otherwise, move
                    // directly to expanded.
                    if (member.showOnMap()) {
                        showResting();
                    } else {
                        showExpanded();
                    }

                    // updated can be true only when the adapter is non-null, so this call needs no
                    // null check.
                    if (updated) {
                        // If updated, refresh user profile with new data.
                        mProfileV2Adapter.refresh();
                    }
                }
            } else {
                // Invalid selection/selection not ready.
                // We don't have a selected member so clear the selection and let the caller
                // establish a new selection.
                MainMapManager.clearSelection(mActivity);
            }
        } else {
            // No selection: hide the panel.
            hide();

            if (mProfileV2Adapter != null) {
                mProfileV2Adapter.setVisible(false);
                mProfileV2Adapter.unsubscribe();
            }


            // This relies on mMapOverlaySection having been set by fillViewStubIfReady.
            mMapOverlaySection.setVisibility(GONE);

            // Map options reappear only under the "mapOptions" feature; selectMember hides them
            // under the same check.
            if (Features.isEnabledForAnyCircle(mActivity, "mapOptions")) {
                View mapOptions = findViewById(R.id.pillar_options);
                mapOptions.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPanelHidden() {
        // Clear active selection.
        MainMapManager.clearSelection(mActivity);
    }

    /**
     * Gaining focus registers the receiver and refreshes the panel state. Losing focus unregisters
     * the receiver and stops the adapter, so updates flow only while the window is focused.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            AppUtils.registerLocalReceiver(getContext(), mReceiver,
                    new String[]{".MainMapManager.ACTION_SELECT_MEMBER",
                            ".MainMapManager.ACTION_CLEAR_SELECTION"});

            // Nothing in this class resets mWindowAttached, so restoring a pending selection
            // happens only on the first focus gain; later gains call invalidatePanelState(false).
            if (!mWindowAttached) {
                mWindowAttached = true;

                // If there was a valid pending selection event from the prior window instance, trigger panel.
                boolean pending = MainMapManager.hasSelectedMember();
                FamilyMember member = CirclesManager
                        .getInstance(mActivity)
                        .getActiveFamilyMember(MainMapManager.getSelectedMemberId());

                // Both checks are needed: a stored selection id may not match any active member.
                if (pending && member != null) {
                    // Update panel selection and update panel state (updating button states, etc).
                    selectMember(member.getId());
                    invalidatePanelState(true);
                }
            } else {
                // Panel state update.
                invalidatePanelState(false);
            }
        } else {
            // Remove our receiver for map marker clicks
            AppUtils.unregisterLocalReceiver(getContext(), mReceiver);

            if (mProfileV2Adapter != null) {
                mProfileV2Adapter.setVisible(false);
                mProfileV2Adapter.unsubscribe();
            }
        }
    }

    /**
     * @param familyMemberId The target family member.
     */
    private void selectMember(final String familyMemberId) {

        // An empty id fails the precondition. A valid id loads the adapter, resets the history
        // metric, wires the history button and banner, and places the overlay.
        if (!TextUtils.isEmpty(familyMemberId)) {

            // Set map overlay section
            final Circle selectedCircle = CirclesManager.getInstance(mActivity).getActiveCircle();
            // This assumes an active circle exists when a member is selected.
            final String circleId = selectedCircle.getId();

            // This requires the adapter, so the stub must already have been inflated.
            mProfileV2Adapter.load(familyMemberId, circleId);

            mFiredHistoryViewMetric = false;

            final ImageButton historyButton = (ImageButton) mMapOverlaySection.findViewById(R.id.history_map_button);
            // The listener is replaced on each selection and captures that selection's circle and
            // member ids.
            historyButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Open history for target member.
            HistoryLauncher.launch(mActivity, circleId, familyMemberId);

        }
    });

            final View startBanner = mMapOverlaySection.findViewById(R.id.start_banner);
            final SharedPreferences sharedPrefs = getContext().getSharedPreferences("life360Prefs", Context.MODE_PRIVATE);

            // The banner shows until the user closes it once; closing stores false, so later
            // selections hide it through the else branch.
            if (sharedPrefs.getBoolean("PREF_SHOW_START_BANNER", true)) {
                TextView bannerText = (TextView) mMapOverlaySection.findViewById(R.id.this_is_the_start_of_history);

                bannerText.setText(mActivity.getString(R.string.this_is_the_start_of_history,
                        selectedCircle.getFamilyMember(familyMemberId).getFirstName()));

                mMapOverlaySection.findViewById(R.id.banner_close).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startBanner.setVisibility(View.GONE);
                        sharedPrefs.edit().putBoolean("PREF_SHOW_START_BANNER", false).apply();
                    }
                });
            } else {
                startBanner.setVisibility(View.GONE);
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMapOverlaySection.getLayoutParams();
            // The bottom margin equals the resting panel height, which keeps the overlay just
            // above the panel in its resting state.
            layoutParams.bottomMargin = getRestingPanelHeight();
            mMapOverlaySection.setLayoutParams(layoutParams);
            mMapOverlaySection.setVisibility(View.VISIBLE);

            if (Features.isEnabledForAnyCircle(mActivity, "mapOptions")) {
                View mapOptions = findViewById(R.id.pillar_options);
                // Map options are hidden while a member is selected and restored when the
                // selection clears.
                mapOptions.setVisibility(GONE);
            }
        } else {
            Preconditions.fail();
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // In a GestureDetector scroll, distanceY is the previous Y minus the current Y, so a
        // positive value means an upward drag. The event logs on the first such drag per
        // selection.
        if (!mFiredHistoryViewMetric && distanceY > 0) {
            Metrics.logEvent("history-viewed");
            mFiredHistoryViewMetric = true;
        }

        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    /**
     * Tag changes are forwarded to the adapter; before inflation they are logged silently instead.
     */
    public void notifyProfileTagChange(String tag, TransitDetailViewModel.UserTagMode mode) {
        if (mProfileV2Adapter != null) {
            mProfileV2Adapter.updateUserTag(tag, mode);
        } else {
            Life360SilentException.log(new Throwable("Profile adapter null when tag has changed"));
        }
    }

    /**
     * A premium purchase reloads the adapter so the profile reflects the new entitlement.
     */
    public void notifyPremiumPurchased() {
        if (mProfileV2Adapter != null) {
            mProfileV2Adapter.reload();
        } else {
            Life360SilentException.log(new Throwable("Profile adapter null when premium purchased"));
        }
    }

    /**
     * The place-name intent is passed through to the adapter unchanged.
     */
    public void notifyHistoryPlaceNamed(Intent intent) {
        if (mProfileV2Adapter != null) {
            mProfileV2Adapter.onPlaceNameChanged(intent);
        } else {
            Life360SilentException.log(new Throwable("Profile adapter null place named"));
        }
    }
}
