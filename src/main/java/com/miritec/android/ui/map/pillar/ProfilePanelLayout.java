/*
 * Sliding panel that shows the profile of the member selected on the map. While the window has
 * focus, a broadcast receiver listens for selection changes, swaps in a MapProfileFragment for a
 * newly selected member, and recomputes the panel state. invalidatePanelState() rests the panel
 * for a member shown on the map, expands it for one who is not, clears a selection whose member
 * CircleStore no longer returns, and hides the panel when nothing is selected or panels are to be
 * hidden. onPanelHidden() in turn clears the selection.
 */
package com.miritec.android.ui.map.pillar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.CircleStore;
import com.miritec.android.core.UserManager;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.ui.map.MainMapManager;
import com.miritec.android.ui.map.MapProfileFragment;
import com.miritec.android.ui.views.ObservableScrollView;
import com.miritec.android.utils.DensityUtils;

public class ProfilePanelLayout extends SlidingPanelLayout {
    AppCompatActivity mActivity;
    private ObservableScrollView.OnScrollListener mScrollListener;
    private ObservableScrollView mScrollView;
    /**
     * Taps are ignored while the panel is scrolled. For a member not shown on the map, or one
     * CircleStore no longer returns, the panel expands fully; otherwise it moves to the 0.55
     * position.
     */
    private final View.OnClickListener mMiniProfileClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!isScrolled()) {
                FamilyMember selectedMember = CircleStore.getInstance(ProfilePanelLayout.this.mActivity).getFamilyMember(MainMapManager.getSelectedMemberId());
                if (selectedMember == null || !selectedMember.showOnMap()) {
                    showExpanded();
                } else {
                    showAt(0.55f);
                }
            }
        }
    };
    /**
     * Every intent delivered here recomputes the panel state, the clear-selection action included.
     * Only an action ending in the select-member suffix swaps the fragment, and matching on the
     * suffix accepts any prefix.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = null;
            if (intent != null) {
                action = intent.getAction();
            }
            if (!TextUtils.isEmpty(action) && action.endsWith(".MainMapManager.ACTION_SELECT_MEMBER")) {
                selectMember(intent.getStringExtra(".CustomIntent.EXTRA_MEMBER_ID"));
            }
            invalidatePanelState();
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

    /**
     * mActivity is set only when the context is an AppCompatActivity. The panel starts hidden
     * until a selection arrives.
     */
    private void init(Context context) {
        if (context instanceof AppCompatActivity) {
            this.mActivity = (AppCompatActivity) context;
        }
        hide();
    }

    /**
     * Call this before the view is attached, because onAttachedToWindow() hands the listener to
     * the scroll view only once.
     */
    public void setOnScrollListener(ObservableScrollView.OnScrollListener listener) {
        this.mScrollListener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout must contain a child with id profile_scrollview; it also becomes the panel's
        // scrollable view.
        this.mScrollView = (ObservableScrollView) findViewById(R.id.profile_scrollview);
        this.mScrollView.setScrollViewListener(this.mScrollListener);
        setScrollableView(this.mScrollView);
        android.view.Display display = ((WindowManager) getContext().getSystemService("window")).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
    }

    final void invalidatePanelState() {
        boolean shouldShow = MainMapManager.isMemberSelected() && !UserManager.getInstance(getContext()).shouldHidePanels();
        if (shouldShow) {
            FamilyMember selectedMember = CircleStore.getInstance(this.mActivity).getFamilyMember(MainMapManager.getSelectedMemberId());
            if (selectedMember == null) {
                // A selected id with no matching member is dropped rather than shown.
                MainMapManager.clearSelection(this.mActivity);
            } else if (selectedMember.showOnMap()) {
                showResting();
            } else {
                showExpanded();
            }
        } else {
            hide();
        }
    }

    @Override
    protected void onPanelHidden() {
        MainMapManager.clearSelection(this.mActivity);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // On focus gain the receiver is registered for both actions and the state is recomputed.
        // The current selection is then reapplied, because broadcasts sent while unfocused were
        // not received. Losing focus unregisters the receiver.
        if (hasWindowFocus) {
            DensityUtils.registerReceiver(getContext(), this.mReceiver,
                    new String[]{".MainMapManager.ACTION_SELECT_MEMBER", ".MainMapManager.ACTION_CLEAR_SELECTION"});
            invalidatePanelState();
            if (MainMapManager.isMemberSelected()) {
                selectMember(MainMapManager.getSelectedMemberId());
                return;
            }
            return;
        }
        DensityUtils.unregisterReceiver(getContext(), this.mReceiver);
    }

    /**
     * An empty id does nothing. The fragment is replaced only when none is present or it shows
     * another member, so regaining focus with member "a" already displayed commits no transaction.
     * Each new fragment gets the mini-profile click listener.
     */
    final void selectMember(String memberId) {
        if (!TextUtils.isEmpty(memberId)) {
            MapProfileFragment fragment = (MapProfileFragment) this.mActivity.getSupportFragmentManager().findFragmentById(R.id.profile);
            if (fragment == null || !TextUtils.equals(memberId, fragment.getMemberId())) {
                MapProfileFragment profileFragment = MapProfileFragment.newInstance(memberId);
                profileFragment.setOnMiniProfileClickListener(this.mMiniProfileClickListener);
                this.mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.profile, profileFragment).commit();
            }
        }
    }
}
