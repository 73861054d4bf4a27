/*
 * Drives a home-control screen that shows which members of a circle are at a place and lets the
 * user operate that place's security panels, sensors, locks, lights, thermostat, garage doors and
 * notification toggles. onCreate binds the header. Once a security system is available, from the
 * IoT manager or as a demo stub, bindAllControls builds every section; later refreshes run
 * SystemRefreshTask off the main thread and then refreshControls rebinds the sections in place.
 * Row helper objects live in view tags, so rebinding reuses views matched by device id instead of
 * inflating new ones. Device operations run as SecurityOperationTask instances that put their rows
 * into a loading state; a disarm first goes through a PIN screen, and onActivityResult runs the
 * stored task once the PIN checks out.
 */
package com.miritec.android.ui.iot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.coachmarks.CoachMarkOverlayFlipper;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.managers.ActionRequestSender;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.ui.adt.ADTCreatePinActivity;
import com.miritec.android.ui.adt.ADTLeadGenFragment;
import com.miritec.android.ui.adt.ADTLoginActivity;
import com.miritec.android.ui.adt.ADTPinActivity;
import com.miritec.android.ui.adt.ADTSettingsActivity;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.base.ProgressFragment;
import com.miritec.android.shared.views.StatusAvatarView;
import com.miritec.android.utils.Analytics;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeControlsActivity extends NewBaseFragmentActivity {
    /**
     * Kept so the nested classes and helpers can use the activity as a Context without qualifying
     * it.
     */
    Activity activity;
    com.miritec.iot.IotManager iotManager;
    private com.miritec.iot.IotSystem iotSystem;
    private com.miritec.iot.IotSystem.SecuritySystem securitySystem;
    /**
     * The first panel found by the last panel bind; updateSecurityPanels resets it and
     * bindSecurityPanels only fills it while it is null.
     */
    com.miritec.iot.IotSystem.SecurityPanel firstPanel;
    private String placeId;
    private String circleId;
    /**
     * The colors and updating text are static so the static nested row classes can read them.
     * onCreate assigns them, so a row must be constructed after onCreate has run or it reads zero.
     */
    private static int primaryColor;
    private static int loadingColor;
    private static int whiteColor;
    private static int grayTextColor;
    private ViewGroup membersLayout;
    private ScrollView scrollView;
    private ProgressFragment loadingDialog;
    /**
     * Set when the PIN screen is launched, so that the next onResume skips its system refresh
     * once.
     */
    private boolean pinRequested;
    /**
     * Set by a disarm intent and consumed by bindPanel, which opens the PIN screen for the next
     * panel it binds and then clears the flag.
     */
    private boolean disarmRequested;
    /**
     * The operation waiting for PIN verification; onActivityResult executes it on success or ends
     * its loading state on failure.
     */
    private SecurityOperationTask pendingPinTask;
    private BroadcastReceiver connectedReceiver;
    CoachMarkOverlayFlipper coachMarks;
    Handler handler;
    /**
     * Member avatar views keyed by user id, so each refresh re-sorts the same views instead of
     * inflating new ones.
     */
    private HashMap<String, View> memberViews;
    boolean demoMode;
    private BroadcastReceiver demoReceiver;
    private Toolbar toolbar;
    private static String updatingText;
    private static final String TAG = "HomeControlsActivity";

    // ---------------------------------------------------------------------------------------------
    // Base Activity methods
    // ---------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class is initialised before any view lookups; findViewById below relies on the
        // layout that getLayout supplies.
        super.onCreate(savedInstanceState);
        activity = this;
        iotManager = com.miritec.iot.IotManager.getInstance(this);
        Intent intent = getIntent();
        // Demo mode is read before the toolbar is set up because it decides whether the action bar
        // is shown at all, and it changes almost every later branch.
        demoMode = intent.getBooleanExtra("EXTRA_DEMO_MODE", false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            if (demoMode) {
                ab.hide();
            } else {
                ab.show();
                ab.setDisplayHomeAsUpEnabled(true);
            }
        }

        // Preferences come from the IoT manager's static accessor, so they can be read before the
        // readiness check.
        SharedPreferences settings = com.miritec.iot.IotManager.getPreferences(activity);
        if (demoMode) {
            // In demo mode the lead-gen fragment is shown when the stored completed flag is true,
            // and the demo banner is made visible with its button wired to
            // TellMeMoreClickListener.
            if (settings.getBoolean("PREF_ADT_LEAD_GEN_FLOW_COMPLETED", false)) {
                new ADTLeadGenFragment().show(getSupportFragmentManager(),
                        ADTLeadGenFragment.class.getCanonicalName());
            }
            View adtBannerView = findViewById(R.id.demo_overlay);
            adtBannerView.findViewById(R.id.tell_me_more_btn)
                    .setOnClickListener(new TellMeMoreClickListener(this));
            adtBannerView.setVisibility(View.VISIBLE);
        } else {
            // Outside demo mode only the view with id demo_overlay_hack is hidden; demo_overlay
            // keeps whatever visibility the layout gives it.
            findViewById(R.id.demo_overlay_hack).setVisibility(View.GONE);
        }

        // When authorization or PIN setup is missing, isAdtReady has already started the login or
        // PIN-creation screen, so this activity closes before binding anything. Demo mode always
        // passes.
        if (!isAdtReady()) {
            finish();
            return;
        }

        // Created on the main thread, so it posts to the main looper; ThermostatState uses it to
        // delay thermostat sends.
        handler = new Handler();

        // Cache the colors and text shared by the rows
        Resources res = getResources();
        // Each new instance overwrites these static values, and rows read them when they are
        // constructed.
        loadingColor = res.getColor(android.R.color.darker_gray);
        primaryColor = res.getColor(R.color.grape_primary);
        whiteColor = res.getColor(R.color.white);
        grayTextColor = res.getColor(R.color.grape_color_gray_2);
        updatingText = getString(R.string.updating);

        // Get the place of interest
        placeId = intent.getStringExtra("EXTRA_PLACE_ID");
        // A missing or empty place extra falls back to the place id stored for the provider key.
        if (TextUtils.isEmpty(placeId)) {
            placeId = iotManager.getPlaceId("adt");
        }

        // Get the circle to view
        circleId = intent.getStringExtra("EXTRA_CIRCLE_ID");
        // A missing or empty circle extra falls back to the circle id kept by the IoT manager.
        if (TextUtils.isEmpty(circleId)) {
            circleId = com.miritec.iot.IotManager.getCircleId(activity);
        }

        // Set up the scroll view
        scrollView = (ScrollView) findViewById(R.id.scroll);
        scrollView.setSmoothScrollingEnabled(true);

        // Bind to the view
        bindHeader();

        // Demo mode binds every section at once against a stub security system. It also registers
        // a receiver for the broadcast that closes the lead-gen flow; onDestroy unregisters it
        // only in demo mode.
        if (demoMode) {
            bindAllControls();

            demoReceiver = new DemoReceiver(this);
            final IntentFilter demoIntentFilter = new IntentFilter();
            demoIntentFilter.addAction(getPackageName() + ".CustomIntent.ACTION_ADT_CLOSE_LEADGEN_FLOW");
            registerReceiver(demoReceiver, demoIntentFilter);
        } else {
            if (intent.hasExtra("EXTRA_METRIC")) {
                Analytics.trackEvent(intent.getStringExtra("EXTRA_METRIC"), new Object[0]);
            }

            // Get the iot system
            iotSystem = iotManager.getIotSystem();

            // A launch intent whose action ends with the disarm suffix marks a pending disarm; the
            // PIN pad opens later, when bindPanel first binds a panel.
            if ((intent.getAction() != null)
                    && intent.getAction()
                    .endsWith(".CustomIntent.ACTION_CONNECTED_HOME_DISARM")) {

                disarmRequested = true;
            }

            // If we have a security system, we can simply go ahead and bind views that depend
            // on it. Otherwise, we need to wait for the security system to get loaded
            if (hasSecuritySystem()) {
                bindAllControls();
            } else {
                // The progress dialog stays up until SystemRefreshTask.onPostExecute dismisses it
                // after the refresh that onResume starts.
                loadingDialog = ProgressFragment.newInstance(false);
                loadingDialog.show(getSupportFragmentManager(), getString(R.string.loading));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.adt, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In demo mode this branch is skipped and true is returned, so every menu item, home/up
        // included, is consumed without any action.
        if (!demoMode) {

            switch (item.getItemId()) {
                case R.id.action_settings:
                    startActivity(new Intent(HomeControlsActivity.this, ADTSettingsActivity.class));
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Dynamically add a receiver for connected home updates
        connectedReceiver = new ConnectedHomeReceiver(this);
        final IntentFilter updatedIntentFilter = new IntentFilter();
        updatedIntentFilter.addAction(getPackageName()
                + ".CustomIntent.ACTION_CONNECTED_HOME_UPDATED");
        registerReceiver(connectedReceiver, updatedIntentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(connectedReceiver);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A disarm request shows the PIN pad when the security panels are bound again
        if ((intent.getAction() != null)
                && intent.getAction().endsWith(".CustomIntent.ACTION_CONNECTED_HOME_DISARM")) {

            disarmRequested = true;
            // refreshControls reaches bindPanel through updateSecurityPanels for each existing
            // panel view, and bindPanel sees the flag and starts the PIN request.
            refreshControls();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!demoMode) {

            // Readiness is checked again on each return to the screen; if authorization or the PIN
            // went away meanwhile, the matching setup screen is started and this one closes.
            if (!isAdtReady()) {
                finish();
                return;
            }

            // Returning from the PIN screen, so skip the refresh
            if (pinRequested) {
                // Cleared here so that only the single resume right after the PIN screen is
                // skipped.
                pinRequested = false;
                return;
            }

            // The result decides whether controls are bound for the first time or refreshed in
            // place; see SystemRefreshTask.onPostExecute.
            new SystemRefreshTask().execute();
        }
    }

    @Override
    public void onDestroy() {
        // Only demo mode registers this receiver, so only demo mode unregisters it.
        if (demoMode) {
            unregisterReceiver(demoReceiver);
        }
        super.onDestroy();
    }

    @Override
    public int getLayout() { return R.layout.activity_adthome; }

    // ---------------------------------------------------------------------------------------------
    // Account helpers
    // ---------------------------------------------------------------------------------------------

    com.miritec.iot.IotSystem.SecuritySystem getSecuritySystem() throws JSONException {
        // Lazily creates and caches the security system: a demo system built from an empty JSON
        // object in demo mode, otherwise the provider's system for placeId. A null result is not
        // cached, so the next call asks the provider again; JSON errors pass through to the
        // caller.
        if (securitySystem == null) {
            if (demoMode) {
                securitySystem = new com.miritec.iot.DemoIot.DemoSecuritySystem(new JSONObject());
            } else {
                securitySystem = iotSystem.getProvider("adt").getSecuritySystem(placeId);
            }
        }
        return securitySystem;
    }

    /**
     * Replaces the cached IoT system and reads the security system from it again; a null argument
     * keeps the old ones. If the lookup throws, the previously cached security system stays in
     * place.
     */
    private void refreshSystem(com.miritec.iot.IotSystem iotSys) {
        // Save the new iot system
        if (iotSys != null) {
            iotSystem = iotSys;
            try {
                securitySystem = iotSystem.getProvider("adt").getSecuritySystem(placeId);
            } catch (JSONException jse) {
                Logger.logException(TAG, jse.getMessage(), jse);
            }
        }
    }

    /**
     * True only when getSecuritySystem yields a non-null system. A JSONException is logged and
     * reported as false; the first successful call also caches the system as a side effect.
     */
    private boolean hasSecuritySystem() {
        try {
            if (getSecuritySystem() != null) {
                return true;
            }
        } catch (JSONException jse) {
            // Couldn't get a valid system, it will be initialized later
            Logger.logException(TAG, jse.getMessage(), jse);
        }

        return false;
    }

    // ---------------------------------------------------------------------------------------------
    // Header methods
    // ---------------------------------------------------------------------------------------------

    private void showDemoMembers() {
        // Hardcode the demo members
        View memberView = membersLayout.findViewById(R.id.member1);
        ((ImageView) memberView.findViewById(R.id.avatar)).setImageResource(R.drawable.avatar_mom);
        ((TextView) memberView.findViewById(R.id.name)).setText("Mom");
        // The three member slots are fixed views in the layout, shown only after their avatar and
        // name are filled.
        memberView.setVisibility(View.VISIBLE);

        memberView = membersLayout.findViewById(R.id.member2);
        ((ImageView) memberView.findViewById(R.id.avatar)).setImageResource(R.drawable.avatar_julie);
        ((TextView) memberView.findViewById(R.id.name)).setText("Julie");
        memberView.setVisibility(View.VISIBLE);

        memberView = membersLayout.findViewById(R.id.member3);
        ((ImageView) memberView.findViewById(R.id.avatar)).setImageResource(R.drawable.avatar_matt);
        ((TextView) memberView.findViewById(R.id.name)).setText("Matt");
        memberView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the who's-home label from the circle name (a fixed name in demo mode) and fills the
     * members row, with fixed demo members in demo mode and the circle's real members otherwise.
     */
    private void bindHeader() {
        membersLayout = (LinearLayout) findViewById(R.id.members);
        TextView memberPresenceLabel = (TextView) findViewById(R.id.member_presence_label);
        if (demoMode) {
            memberPresenceLabel.setText(String.format(getString(R.string.whos_home_in), "Williams"));
            showDemoMembers();
        } else {
            Circle circle = CirclesManager.getInstance(activity).getCircle(circleId);
            memberPresenceLabel.setText(String.format(getString(R.string.whos_home_in),
                    circle.getName()));
            arrangeMembers();
        }
    }

    /**
     * Returns the cached view for the member's id and inflates and fills one only the first time
     * that id is seen. A cached view is returned as it is, because its avatar member and first
     * name are set only when it is created.
     */
    private View getMemberView(FamilyMember member) {
        String userId = member.getId();
        View memberView;
        if (memberViews == null) {
            memberViews = new HashMap<String, View>();
        }

        // Re-use views as frequently as possible for better memory performance
        if (memberViews.containsKey(userId)) {
            memberView = memberViews.get(userId);
        } else {
            // Create the avatar view for the member
            memberView = LayoutInflater.from(activity).inflate(R.layout.adt_control_view_member, null);
            ((StatusAvatarView) memberView.findViewById(R.id.avatar)).setFamilyMember(member);
            ((TextView) memberView.findViewById(R.id.name)).setText(member.getFirstName());
            memberViews.put(member.getId(), memberView);
        }
        return memberView;
    }

    // An active member with a valid location inside the place's radius is home
    private static boolean isMemberHome(FamilyMember member, Place place) {
        // Members that are not ACTIVE, or that lack a valid location, never count as home,
        // whatever their last known position.
        if (!((member.getState() == FamilyMember.State.ACTIVE) && member.hasValidLocation())) {
            return false;
        }
        // distanceBetween writes the distance into the first slot of the array, and the result is
        // compared directly with the place radius using a strict less-than. For example, 99.9
        // against a radius of 100 is home, and 100.0 is not.
        float[] distance = new float[1];
        android.location.Location.distanceBetween(member.getLocation().getLatitude(),
                member.getLocation().getLongitude(), place.getLatitude(), place.getLongitude(), distance);
        return distance[0] < place.getRadius();
    }

    /**
     * Sorts member views into home, away and stale lists, then re-adds them in that order.
     * removeAllViews runs first because the cached views may still be attached from the previous
     * pass, and a view can have only one parent.
     */
    private void arrangeMembers() {
        Circle circle = CirclesManager.getInstance(activity).getCircle(circleId);
        Place place = circle.getPlace(placeId);
        ArrayList<View> home = new ArrayList<View>();
        ArrayList<View> away = new ArrayList<View>();
        ArrayList<View> stale = new ArrayList<View>();

        // Add avatars for the home/away family members
        for (FamilyMember member : circle.getFamilyMembers()) {
            View memberView = getMemberView(member);
            View awayView = memberView.findViewById(R.id.away);
            View avatarView = memberView.findViewById(R.id.avatar);
            // Home members get full opacity and a hidden away badge, then skip the fading below.
            if (isMemberHome(member, place)) {
                awayView.setVisibility(View.INVISIBLE);
                avatarView.setAlpha(1);
                home.add(memberView);
                continue;
            }
            // Stale members are faded like away members, but their away badge keeps whatever
            // visibility it last had.
            if (member.getState() == FamilyMember.State.STALE) {
                stale.add(memberView);
            } else {
                awayView.setVisibility(View.VISIBLE);
                away.add(memberView);
            }
            // Every member who is not home ends up at 15% opacity.
            avatarView.setAlpha(.15f);
        }

        // Arrange the items according to home, away, and stale
        membersLayout.removeAllViews();
        for (View view : home) {
            membersLayout.addView(view);
        }
        for (View view : away) {
            membersLayout.addView(view);
        }
        for (View view : stale) {
            membersLayout.addView(view);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Top-level layout code
    // ---------------------------------------------------------------------------------------------

    private void showCoachMarks() {
        // Show the coachmarks if the feature is available
        if (demoMode) {
            return;
        }
        // The lookup runs once per activity. The runnable is posted to the toolbar's queue rather
        // than run now, and only when the overlay exists and its dialog is not already installed.
        if (coachMarks == null) {
            coachMarks = (CoachMarkOverlayFlipper) findViewById(R.id.coachmarks);
            if ((coachMarks != null) && !coachMarks.isDialogInstalled()) {
                toolbar.post(new ShowCoachMarksRunnable(this));
            }
        }
    }

    /**
     * This is called when it is established that the view has a valid account and security
     * system to reference
     */
    private void bindAllControls() {
        // Garage doors and cameras are bound only here; refreshControls leaves them out.
        bindCameras();
        bindSecurityPanels();
        bindSensors();
        bindLocks();
        bindLights();
        bindThermostat();
        bindGarageDoors();
        bindReminders();
        showCoachMarks();
    }

    /**
     * Refreshes the members and controls with the current security system state
     */
    final void refreshControls() {
        // Unlike bindAllControls, this re-sorts the members and calls updateSecurityPanels, which
        // matches panel views by id instead of appending them again; cameras and garage doors are
        // not touched.
        arrangeMembers();
        updateSecurityPanels();
        refreshSensors();
        bindLocks();
        bindLights();
        bindThermostat();
        bindReminders();
    }

    /**
     * The cameras section does not depend on the security system. Demo mode shows the preview and
     * hides the placeholder row; otherwise the placeholder shows a disabled icon, a coming-soon
     * subtitle and no expand arrow.
     */
    private void bindCameras() {
        ViewGroup cameraView = (ViewGroup) findViewById(R.id.no_camera);
        if (demoMode) {
            findViewById(R.id.video_feed).setVisibility(View.GONE);
            findViewById(R.id.cameraPreview).setVisibility(View.VISIBLE);
            cameraView.setVisibility(View.GONE);
        } else {
            cameraView.findViewById(R.id.icon).setBackgroundResource(R.drawable.ic_camera_disabled);
            ((TextView) cameraView.findViewById(R.id.subtitle)).setText(R.string.coming_soon);
            ((TextView) cameraView.findViewById(R.id.title)).setText(R.string.cameras);
            cameraView.findViewById(R.id.expand_icon).setVisibility(View.GONE);
        }
    }

    /**
     * Binds the first panel into the container's existing first child and appends a newly inflated
     * view for each later panel. Each call appends views for every panel after the first, which is
     * why refreshes go through updateSecurityPanels.
     */
    private void bindSecurityPanels() {
        ViewGroup panelsView = (ViewGroup) findViewById(R.id.security_panels);
        List<com.miritec.iot.IotSystem.IotDevice> panels;
        try {
            panels = getSecuritySystem().getPanels();
        } catch (JSONException jse) {
            Logger.logException(TAG, jse.getMessage(), jse);
            panels = null;
        }

        // If there are no panels present, just fall back to the first view
        if ((panels == null) || panels.isEmpty()) {
            // With no panels, or when the lookup fails, the whole container is faded and the
            // placeholder's switch stops taking clicks.
            panelsView.setAlpha(.15f);
            panelsView.getChildAt(0).findViewById(R.id.switch_ctrl).setClickable(false);
        } else {
            // addPanel inflates a new view when this flag is true and uses the existing first
            // child when it is false, so only the first panel gets false.
            boolean reuse = false;
            for (com.miritec.iot.IotSystem.IotDevice panel : panels) {
                // firstPanel keeps the earliest panel seen and is not reset by this method.
                if (firstPanel == null) {
                    firstPanel = (com.miritec.iot.IotSystem.SecurityPanel) panel;
                }
                // Create a view for each panel present
                addPanel(panelsView, (com.miritec.iot.IotSystem.SecurityPanel) panel, reuse);
                reuse = true;
            }
        }
    }

    /**
     * Matches panel views to the current panels by id: tagged views whose id is still present are
     * rebound, untagged or vanished ones are removed, and panels without a view get a new one. For
     * example, views for A and B with current panels B and C: A's view is removed, B's view is
     * rebound and C's view is appended.
     */
    private void updateSecurityPanels() {
        ViewGroup panelsView = (ViewGroup) findViewById(R.id.security_panels);
        List<com.miritec.iot.IotSystem.IotDevice> panels;
        try {
            panels = getSecuritySystem().getPanels();
        } catch (JSONException jse) {
            Logger.logException(TAG, jse.getMessage(), jse);
            panels = null;
        }

        // Reset so that it ends up as the first panel, in view order, whose view survives. Panels
        // that only get a new view below never set it.
        firstPanel = null;

        // If there are no panels present, just fall back to the first view
        if ((panels == null) || panels.isEmpty()) {
            // With no panels, the first child stays as the disabled placeholder and every other
            // panel view is removed.
            panelsView.setAlpha(.15f);
            panelsView.getChildAt(0).findViewById(R.id.switch_ctrl).setClickable(false);

            // Remove extra security panels (leave first hard-coded view)
            int childCount = panelsView.getChildCount();
            if (childCount > 1) {
                panelsView.removeViews(1, childCount - 1);
            }
        } else {
            HashMap<String, com.miritec.iot.IotSystem.SecurityPanel> panelMap =
                    new HashMap<String, com.miritec.iot.IotSystem.SecurityPanel>();
            for (com.miritec.iot.IotSystem.IotDevice panel : panels) {
                panelMap.put(panel.getId(), (com.miritec.iot.IotSystem.SecurityPanel) panel);
            }

            // Update existing panels
            int childCount = panelsView.getChildCount();
            ArrayList<Integer> removeList = new ArrayList<Integer>();
            for (int i = 0; i < childCount; ++i) {
                ViewGroup panelView = (ViewGroup) panelsView.getChildAt(i);
                SecurityPanelRow row = (SecurityPanelRow) panelView.getTag();

                // Tag has not been set
                if (row == null) {
                    // An untagged view, such as the built-in first child that was never bound to a
                    // panel, is removed, because new panels get freshly inflated views.
                    removeList.add(i);
                } else {
                    // Tag has been set
                    String panelId = row.item.getId();

                    if (panelMap.containsKey(panelId)) {
                        if (firstPanel == null) {
                            firstPanel = panelMap.get(panelId);
                        }

                        bindPanel(panelView, panelMap.get(panelId));
                        // Removing the matched id leaves only panels without a view in the map,
                        // and the add loop below works from what is left.
                        panelMap.remove(panelId);
                    } else {
                        removeList.add(i);
                    }
                }
            }

            // Remove deleted panel views, last first so the remaining indices stay valid
            for (int index = removeList.size() - 1; index >= 0; --index) {
                // For example, with removeList [0, 2], index 2 is removed before index 0, so index
                // 0 still points at the intended view.
                panelsView.removeViewAt(removeList.get(index));
            }

            // Bind new panel views
            for (Map.Entry<String, com.miritec.iot.IotSystem.SecurityPanel> pair : panelMap.entrySet()) {
                // HashMap iteration order is unspecified, so newly added panels appear in no fixed
                // order relative to each other.
                addPanel(panelsView, pair.getValue(), true);
            }
        }
    }

    /**
     * Offers the away or stay arm choice. Both arm buttons get the panel and the operation
     * listener; the cancel button and dialog cancellation get the row instead, so they can act on
     * the row's state.
     */
    void showArmDialog(
            com.miritec.iot.IotSystem.SecurityPanel item,
            SecurityPanelRow panelView,
            ControlListener listener) throws JSONException {

        // Make a popup allowing the user to select between away and stay arm
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View popup = getLayoutInflater().inflate(R.layout.arm_dialog, null);
        builder.setView(popup);

        // If there are no active sensors, remove the warning header
        if (getActiveSensors().isEmpty()) {
            popup.findViewById(R.id.warning).setVisibility(View.GONE);
            popup.findViewById(R.id.stay_view).setBackgroundResource
                    (R.drawable.grape_rounded_top_white_background);
        }

        // Show the popup
        AlertDialog dlg = builder.show();
        dlg.setOnCancelListener(new CancelListener(this, panelView));
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popup.findViewById(R.id.away_view)
                .setOnClickListener(new AwayArmClickListener(this, dlg, item, listener));
        popup.findViewById(R.id.stay_view)
                .setOnClickListener(new StayArmClickListener(this, dlg, item, listener));
        popup.findViewById(R.id.cancel).setOnClickListener(new CancelClickListener(this, dlg, panelView));
    }

    /**
     * With reuse false the panel is bound into the container's existing first child and nothing is
     * added; with reuse true a new view is inflated, bound and then appended.
     */
    private void addPanel(
            ViewGroup panelsView,
            com.miritec.iot.IotSystem.SecurityPanel item,
            boolean reuse) {

        ViewGroup panelView;
        if (reuse) {
            panelView = (ViewGroup) getLayoutInflater().inflate(R.layout.adt_security_panel_view, null);
        } else {
            panelView = (ViewGroup) panelsView.getChildAt(0);
        }

        bindPanel(panelView, item);

        if (reuse) {
            panelsView.addView(panelView);
        }
    }

    /**
     * Creates the row helper on first bind and stores it in the view's tag; on later binds it
     * points the existing row at the new panel. Either way the visible state comes from the panel,
     * and a new SecurityPanelListener replaces the previous one.
     */
    private void bindPanel(ViewGroup panelView, com.miritec.iot.IotSystem.SecurityPanel item) {
        SecurityPanelRow row;

        if (panelView.getTag() == null) {
            row = new SecurityPanelRowImpl(this, panelView, item, panelView);
            panelView.setTag(row);
        } else {
            row = (SecurityPanelRow) panelView.getTag();
            row.item = item;
        }

        // updatePanelState also refreshes the persistent arm notification, so every panel bind
        // sends one.
        updatePanelState(panelView, item.isArmed(), item.getStatusText(activity), false);
        row.setListener(new SecurityPanelListener(this, item, row, row));

        // A pending disarm is served by the first panel bound after the flag is set and then
        // cleared, so with several panels only that panel gets the PIN flow.
        if (disarmRequested) {
            startPinRequest(new SecurityPanelOperation(this, activity, item, row, null));
            disarmRequested = false;
        }
    }

    /**
     * Stores the task until onActivityResult checks the PIN; onActivityResult matches request code
     * 0. pinRequested makes the following onResume skip its refresh so the panel state is not
     * rebound mid-operation.
     */
    void startPinRequest(SecurityOperationTask task) {
        pendingPinTask = task;
        pinRequested = true;
        startActivityForResult(new Intent(activity, ADTPinActivity.class), 0);
    }

    /**
     * Collects the sensors whose isAlerting is true. If the sensor list cannot be read the result
     * is empty, and a sensor whose check throws is logged and left out; the result is never null.
     */
    private List<com.miritec.iot.IotSystem.Sensor> getActiveSensors() {
        List<com.miritec.iot.IotSystem.Sensor> activeSensors = new ArrayList<com.miritec.iot.IotSystem.Sensor>();
        List<com.miritec.iot.IotSystem.IotDevice> sensors;

        try {
            sensors = getSecuritySystem().getSensors();
        } catch (JSONException jse) {
            Logger.logException(TAG, jse.getMessage(), jse);
            sensors = null;
        }

        if (sensors != null) {
            for (com.miritec.iot.IotSystem.IotDevice sensor : sensors) {
                try {
                    if (((com.miritec.iot.IotSystem.Sensor) sensor).isAlerting()) {
                        activeSensors.add((com.miritec.iot.IotSystem.Sensor) sensor);
                    }
                } catch (JSONException jse) {
                    Logger.logException(TAG, jse.getMessage(), jse);
                }
            }
        }

        return activeSensors;
    }

    private void bindSensors() {
        ViewGroup sensorsView = (ViewGroup) findViewById(R.id.sensors);
        // The row helper lives in the section's tag, so repeated binds reuse it and its child map.
        ControlRow row = (ControlRow) sensorsView.getTag();
        if (row == null) {
            row = new SensorsControlRow
                    (this, sensorsView, R.drawable.ic_sensors, R.drawable.ic_sensors_disabled);
            sensorsView.setTag(row);
        }

        List<com.miritec.iot.IotSystem.IotDevice> sensors;
        try {
            sensors = getSecuritySystem().getSensors();
        } catch (JSONException jse) {
            Logger.logException(TAG, jse.getMessage(), jse);
            sensors = null;
        }

        row.title.setText(R.string.sensors);
        TextView summary = row.subtitle;
        row.divider.setVisibility(View.GONE);

        List<com.miritec.iot.IotSystem.Sensor> activeSensors = getActiveSensors();
        // For example, 0 alerts show the no-activity text, 1 shows the single-alert text, and 3
        // shows n_alerts formatted with 3.
        int alertCount = activeSensors.size();
        summary.setText(alertCount > 1 ? String.format(getString(R.string.n_alerts), alertCount) :
                alertCount == 1 ? getString(R.string.one_alert) : getString(R.string.no_activity));

        // showDisabled hides the subtitle; only a later bind that finds sensors makes it visible
        // again.
        if ((sensors == null) || sensors.isEmpty()) {
            row.showDisabled();
        } else {
            summary.setVisibility(View.VISIBLE);
            row.icon.setBackgroundResource(R.drawable.ic_sensors);
        }

        // Without alerts the section cannot be expanded. Otherwise the list is cleared and rebuilt
        // on every bind, with one view per alerting sensor.
        if (alertCount == 0) {
            row.expandIcon.setVisibility(View.GONE);
            sensorsView.setClickable(false);
        } else {
            row.icon.setBackgroundResource(R.drawable.ic_sensors);
            LinearLayout sensorList = (LinearLayout) findViewById(R.id.sensor_list);
            sensorsView.setClickable(true);
            sensorsView.setOnClickListener(new SectionToggleListener
                    (activity, sensorList, "adt-home_controls-sensors-opened", "adt-home_controls-sensors-closed"));
            sensorList.removeAllViews();

            for (com.miritec.iot.IotSystem.Sensor sensor : activeSensors) {
                sensorList.addView(createSensorView(sensor));
            }
        }
    }

    private View createSensorView(com.miritec.iot.IotSystem.Sensor sensor) {
        View sensorView = getLayoutInflater().inflate(R.layout.adt_sensor_view, null);
        ((TextView) sensorView.findViewById(R.id.title)).setText(sensor.getName());
        ((TextView) sensorView.findViewById(R.id.subtitle)).setText(sensor.getStatusText(activity));

        return sensorView;
    }

    private void refreshSensors() {
        bindSensors();
    }

    /**
     * Matches the lock list to the current locks by id, in the same way as bindLights: matching
     * views are rebound, new locks are inflated and appended, and views for vanished locks are
     * removed. The summary then counts the unlocked locks.
     */
    private void bindLocks() {
        ViewGroup locksView = (ViewGroup) findViewById(R.id.locks);
        ControlRow row = (ControlRow) locksView.getTag();
        if (row == null) {
            row = new LocksControlRow(this, locksView, R.drawable.ic_locks, R.drawable.ic_locks_disabled);
            locksView.setTag(row);
        }

        row.title.setText(R.string.locks);

        List<com.miritec.iot.IotSystem.IotDevice> locks;
        try {
            locks = getSecuritySystem().getLocks();
        } catch (JSONException jse) {
            Logger.logException(TAG, jse.getMessage(), jse);
            locks = null;
        }

        // With no locks, or when the lookup fails, the header shows disabled and cannot be tapped
        // open.
        if ((locks == null) || locks.isEmpty()) {
            row.showDisabled();
            locksView.setClickable(false);
        } else {
            row.icon.setBackgroundResource(R.drawable.ic_locks);
            TextView summary = row.subtitle;
            LinearLayout locksList = (LinearLayout) findViewById(R.id.locks_list);
            locksView.setClickable(true);
            locksView.setOnClickListener(new SectionToggleListener
                    (activity, locksList, "adt-home_controls-locks_section-opened", "adt-home_controls-locks_section-closed"));

            // Optimize to reduce view re-creation
            HashMap<String, View> lockMap = new HashMap<String, View>();
            ArrayList<View> removeList = new ArrayList<View>();
            ToggleRow lockRow;
            View view;

            // The first pass indexes on-screen children by the id of the row in their tag and
            // drops untagged children.
            int count = locksList.getChildCount();
            for (int i = 0; i < count; ++i) {
                view = locksList.getChildAt(i);
                if (view.getTag() != null) {
                    lockRow = (ToggleRow) view.getTag();
                    lockMap.put(lockRow.item.getId(), view);
                } else {
                    // If not an intended view, delete the item
                    removeList.add(view);
                }
            }

            // Remove all non-preset views from the layout
            for (View viewToDelete : removeList) {
                locksList.removeView(viewToDelete);
            }

            // Create actual rows
            for (com.miritec.iot.IotSystem.IotDevice lock : locks) {
                // Reuse is decided by row.childViews, the header's own map from id to view, while
                // lockMap tracks which on-screen views are still unclaimed. For example, with L1
                // and L2 shown and current locks L2 and L3: L2 is rebound, L3 is inflated and
                // added, and L1 is removed.
                if (row.childViews.containsKey(lock.getId())) {
                    bindLockRow((com.miritec.iot.IotSystem.Lock) lock,
                            (ViewGroup) row.childViews.get(lock.getId()), row);
                    // Claimed views leave lockMap, so the final loop removes only the views of
                    // locks that disappeared.
                    lockMap.remove(lock.getId());
                } else {
                    ViewGroup lockView = (ViewGroup) getLayoutInflater().inflate(R.layout.adt_control_view_toggle, null);
                    bindLockRow((com.miritec.iot.IotSystem.Lock) lock, lockView, row);
                    locksList.addView(lockView);
                    row.childViews.put(lock.getId(), lockView);
                }
            }

            // Remove no longer valid locks
            for (View viewToRemove : lockMap.values()) {
                locksList.removeView(viewToRemove);
            }

            showLocksSummary(summary);
        }
    }

    /**
     * Attaches a LockToggleRow to the view's tag on first use, otherwise points the existing row
     * at the new lock. setChecked detaches the switch listener while it moves the switch, so
     * showing the current state never fires a lock command.
     */
    private void bindLockRow(com.miritec.iot.IotSystem.Lock lock, ViewGroup lockView,
                             ControlListener primaryListener) {

        ToggleRow row = (ToggleRow) lockView.getTag();
        if (row == null) {
            row = new LockToggleRow(this, lockView, lock);
            lockView.setTag(row);
        } else {
            row.item = lock;
        }

        row.title.setText(lock.getName());
        row.setChecked(lock.isLocked());
        // A new listener is installed on every bind, so it always refers to the current lock
        // object and the section header.
        row.setListener(new LockToggleListener(this, lock, row, primaryListener));
    }

    /**
     * Same reconciliation as bindLocks, keyed by light id: matching views are rebound, new lights
     * are inflated and appended, and views whose light disappeared are removed before the on-count
     * summary is written.
     */
    private void bindLights() {
        ViewGroup lightsView = (ViewGroup) findViewById(R.id.lights);
        ControlRow row = (ControlRow) lightsView.getTag();
        if (row == null) {
            row = new LightsControlRow
                    (this, lightsView, R.drawable.ic_lights, R.drawable.ic_lights_disabled);
            lightsView.setTag(row);
        }

        List<com.miritec.iot.IotSystem.IotDevice> lights;
        try {
            lights = getSecuritySystem().getLights();
        } catch (JSONException jse) {
            Logger.logException(TAG, jse.getMessage(), jse);
            lights = null;
        }

        row.title.setText(R.string.lights);
        if ((lights == null) || lights.isEmpty()) {
            row.showDisabled();
            lightsView.setClickable(false);
        } else {
            row.icon.setBackgroundResource(R.drawable.ic_lights);
            TextView summary = row.subtitle;
            LinearLayout lightsList = (LinearLayout) findViewById(R.id.lights_list);
            lightsView.setOnClickListener(new SectionToggleListener
                    (activity, lightsList, "adt-home_controls-lights-opened", "adt-home_controls-lights-closed"));
            lightsView.setClickable(true);

            // Optimize to reduce view re-creation
            HashMap<String, View> lightMap = new HashMap<String, View>();
            ArrayList<View> invalidList = new ArrayList<View>();
            ToggleRow lightRow;
            View view;

            int count = lightsList.getChildCount();
            for (int i = 0; i < count; ++i) {
                view = lightsList.getChildAt(i);
                if (view.getTag() != null) {
                    lightRow = (ToggleRow) view.getTag();
                    lightMap.put(lightRow.item.getId(), view);
                } else {
                    // If not an intended view, delete the item
                    invalidList.add(view);
                }
            }

            // Remove all non-preset views from the layout
            for (View viewToDelete : invalidList) {
                lightsList.removeView(viewToDelete);
            }

            // Create actual light rows
            String lightId = null;
            // lightId is reused across iterations and read for both the map lookup and the child
            // map insert.
            for (com.miritec.iot.IotSystem.IotDevice device : lights) {
                lightId = device.getId();

                // Bind the light to the view, re-using avaliable views when possible
                if (row.childViews.containsKey(lightId)) {
                    bindLightRow((com.miritec.iot.IotSystem.Light) device, row.childViews.get(lightId), row);
                    lightMap.remove(lightId);
                } else {
                    ViewGroup lightView = (ViewGroup) getLayoutInflater().inflate(R.layout.adt_control_view_toggle, null);
                    bindLightRow((com.miritec.iot.IotSystem.Light) device, lightView, row);
                    lightsList.addView(lightView);
                    row.childViews.put(lightId, lightView);
                }
            }

            // Remove views that were not able to be re-used in the reclamation
            for (View viewToRemove : lightMap.values()) {
                lightsList.removeView(viewToRemove);
            }

            showLightsSummary(summary);
        }
    }

    /**
     * Attaches a LightToggleRow on first use or repoints the existing row, shows the on/off state
     * without firing the listener, then installs a listener bound to this light and the section
     * header.
     */
    private View bindLightRow(com.miritec.iot.IotSystem.Light item, View lightView, ControlRow primaryListener) {

        ToggleRow row = (ToggleRow) lightView.getTag();
        if (row == null) {
            row = new LightToggleRow(this, (ViewGroup) lightView, item);
            lightView.setTag(row);
        } else {
            row.item = item;
        }

        row.title.setText(item.getName());
        row.setChecked(item.isOn());
        row.setListener(new LightToggleListener(this, item, row, primaryListener));

        return lightView;
    }

    /**
     * Only the first thermostat in the list is used. The header icon is a TextView that shows the
     * current temperature; if reading it throws, the disabled thermostat icon is shown instead.
     */
    private void bindThermostat() {
        ViewGroup thermoView = (ViewGroup) findViewById(R.id.thermostat);
        ThermostatRow row = (ThermostatRow) thermoView.getTag();
        if (row == null) {
            row = new ThermostatRow(thermoView);
            thermoView.setTag(row);
        }

        row.title.setText(R.string.thermostat);

        List<com.miritec.iot.IotSystem.IotDevice> thermostats;
        try {
            thermostats = getSecuritySystem().getThermostats();
        } catch (JSONException jse) {
            Logger.logException(TAG, jse.getMessage(), jse);
            thermostats = null;
        }

        TextView icon = (TextView) row.icon;
        if ((thermostats == null) || thermostats.isEmpty()) {
            row.showDisabled();
            thermoView.setClickable(false);
        } else {
            com.miritec.iot.IotSystem.Thermostat thermostat =
                    (com.miritec.iot.IotSystem.Thermostat) thermostats.get(0);
            icon.setBackgroundResource(R.drawable.ic_purple);
            try {
                icon.setText(String.format
                        (getString(R.string.current_temperature), thermostat.getCurrentTemperature()));
            } catch (JSONException jse) {
                icon.setBackgroundResource(R.drawable.ic_therm_disabled);
            }

            TextView summary = row.subtitle;
            View thermoCtrl = findViewById(R.id.thermostat_ctrl);
            // ThermostatViews is cached in the control's tag. On a rebind, the thermostat it held
            // gives previousMode, so the old mode button can be reset and a height change
            // animated. On the first bind previousMode stays UNKNOWN, which suppresses the
            // animation.
            ThermostatViews views = (ThermostatViews) thermoCtrl.getTag();
            com.miritec.iot.IotSystem.Thermostat.Mode previousMode =
                    com.miritec.iot.IotSystem.Thermostat.Mode.UNKNOWN;

            // Populate views and manage existing instance if it exists
            if (views == null) {
                views = new ThermostatViews(thermoCtrl, thermostat);
                thermoCtrl.setTag(views);
            } else {
                previousMode = views.thermostat.getMode();
                views.thermostat = thermostat;
            }

            // Create thermostat state manager
            ThermostatState state = new ThermostatState(thermostat, thermoCtrl, row);

            // Show the mode and target temperature when collapsed
            showThermostatMode(summary, state.mode, state.heatTarget, state.coolTarget);

            // The collapsed row toggles the expanded controls.
            thermoView.setOnClickListener(new SectionToggleListener
                    (activity, thermoCtrl, "adt-home_controls-thermostat-opened", "adt-home_controls-thermostat-closed"));
            thermoView.setClickable(true);

            // Set values for expanded controls
            com.miritec.iot.IotSystem.Thermostat.Mode currentMode = thermostat.getMode();
            views.coolLabel.setText(R.string.cool_to);
            views.heatLabel.setText(R.string.heat_to);

            // Each bind builds a new ThermostatState and rewires every button to it, replacing the
            // listeners that pointed at the previous state.
            updateThermostatModes(state, thermoCtrl, previousMode, currentMode);
            views.autoMode.setOnClickListener(new AutoModeListener(this, state));
            views.heatMode.setOnClickListener(new HeatModeListener(this, state));
            views.coolMode.setOnClickListener(new CoolModeListener(this, state));
            views.offMode.setOnClickListener(new OffModeListener(this, state));

            // The fan buttons are found from the whole control here; setFanMode looks up fan_auto
            // and fan_on by id under whatever view it is given.
            setFanMode(thermoCtrl, thermostat.isFanOn());
            views.fanAuto.setOnClickListener(new FanAutoListener(this, state));
            views.fanOn.setOnClickListener(new FanOnListener(this, state));

            // One local variable is reassigned so that each up/down pair gets the value view it
            // updates.
            TextView textView = views.coolValue;
            views.coolUp.setOnClickListener(new CoolUpListener(this, state, textView));
            views.coolDown.setOnClickListener(new CoolDownListener(this, state, textView));

            textView = views.heatValue;
            views.heatUp.setOnClickListener(new HeatUpListener(this, state, textView));
            views.heatDown.setOnClickListener(new HeatDownListener(this, state, textView));

            textView = views.tempValue;
            views.upArrow.setOnClickListener(new TempUpListener(this, state, textView));
            views.downArrow.setOnClickListener(new TempDownListener(this, state, textView));
        }
    }

    /**
     * Each call appends one row per door to doorList without clearing it; only bindAllControls
     * calls it.
     */
    private void bindGarageDoors() {
        ViewGroup rowView = (ViewGroup) findViewById(R.id.garage_door_status);
        ControlRow row = (ControlRow) rowView.getTag();
        if (row == null) {
            row = new GarageDoorRow
                    (this, rowView, R.drawable.ic_garage, R.drawable.ic_garage_disabled);
            rowView.setTag(row);
        }

        row.title.setText(R.string.garage_doors);
        row.divider.setVisibility(View.GONE);

        List<com.miritec.iot.IotSystem.IotDevice> doors;
        try {
            doors = getSecuritySystem().getGarageDoors();
        } catch (JSONException jse) {
            Logger.logException(TAG, jse.getMessage(), jse);
            doors = null;
        }

        // With no doors the row shows the disabled icon, a coming-soon subtitle and no expand
        // arrow, and gets no click listener.
        if ((doors == null) || doors.isEmpty()) {
            row.icon.setBackgroundResource(R.drawable.ic_garage_disabled);
            row.subtitle.setText(R.string.coming_soon);
            row.expandIcon.setVisibility(View.GONE);
        } else {
            row.icon.setBackgroundResource(R.drawable.ic_garage);
            TextView summary = row.subtitle;
            LinearLayout doorList = (LinearLayout) findViewById(R.id.garage_door_ctrls);
            rowView.setOnClickListener(new SectionToggleListener
                    (activity, doorList, "adt-home_controls-garage_door-tapped", "adt-home_controls-garage_door-tapped"));

            // Add each garage door
            for (com.miritec.iot.IotSystem.IotDevice device : doors) {
                doorList.addView(createGarageRow
                        ((com.miritec.iot.IotSystem.GarageDoor) device, row));
            }

            showGarageSummary(summary);
        }
    }

    /**
     * Always inflates a new toggle row. Unlike the lock and light rows, the row helper is not
     * stored in the view's tag here, and the switch starts in the door's open state.
     */
    private View createGarageRow(com.miritec.iot.IotSystem.GarageDoor item, ControlRow primaryListener) {
        View rowView = getLayoutInflater().inflate(R.layout.adt_control_view_toggle, null);
        ToggleRow row = new GarageDoorToggleRow(this, (ViewGroup) rowView, item);

        row.title.setText(item.getName());
        row.setChecked(item.isOpen());
        row.setListener(new GarageDoorListener(this, item, row, primaryListener));

        return rowView;
    }

    private void bindReminders() {
        ViewGroup remindersView = (ViewGroup) findViewById(R.id.reminders);
        ControlRow row = (ControlRow) remindersView.getTag();
        if (row == null) {
            row = new RemindersRow
                    (this, remindersView, R.drawable.ic_reminders, R.drawable.ic_reminders_disabled);
            remindersView.setTag(row);

            // Title and divider are set only when the row is first created.
            row.title.setText(R.string.notifications);
            row.divider.setVisibility(View.GONE);
        }

        TextView summary = row.subtitle;
        com.miritec.iot.IotSystem.Reminders reminders;
        try {
            // If the reminders cannot be read, only the icon switches to disabled and the rest of
            // the section keeps its previous content.
            reminders = getSecuritySystem().getReminders();
        } catch (JSONException jse) {
            row.icon.setBackgroundResource(R.drawable.ic_reminders_disabled);
            return;
        }

        if (reminders == null) {
            row.icon.setBackgroundResource(R.drawable.ic_reminders_disabled);
        } else {
            row.icon.setBackgroundResource(R.drawable.ic_reminders);
            View remindersCtrl = findViewById(R.id.reminders_detail);
            SectionToggleListener listener = new SectionToggleListener
                    (activity, remindersCtrl, "adt-home_controls-reminders-opened", "adt-home_controls-reminders-closed");
            // Only this section gets the scroll view, so expanding it can scroll the screen.
            listener.setScrollView(scrollView);
            remindersView.setOnClickListener(listener);

            ReminderRow reminderRow;
            SharedPreferences settings = com.miritec.iot.IotManager.getPreferences(activity);

            // Configure away arm reminder
            reminderRow = (ReminderRow) findViewById(R.id.away_arm_reminder).getTag();
            if (reminderRow == null) {
                reminderRow = new AwayArmReminderRow
                        (this, (ViewGroup) findViewById(R.id.away_arm_reminder), reminders);
                reminderRow.title.setText(R.string.reminder_all_away_arm);
            } else {
                reminderRow.reminder = reminders;
            }

            // A locally stored choice wins over the server value. When the preference key exists,
            // its value is shown and AwayArmPreferenceTask pushes it to the server in the
            // background, removing the key once both agree.
            boolean isChecked = reminders.isAwayArmEnabled();
            if (settings.contains("PREF_AWAY_ARM_NOTIFICATION")) {
                isChecked = settings.getBoolean("PREF_AWAY_ARM_NOTIFICATION", true);
                new AwayArmPreferenceTask().execute();
            }

            reminderRow.setChecked(isChecked);
            reminderRow.setListener(new AwayArmListener(this, reminders, reminderRow, row));

            // Configure home disarm reminder
            reminderRow = (ReminderRow) findViewById(R.id.home_disarm_reminder).getTag();
            if (reminderRow == null) {
                reminderRow = new HomeDisarmReminderRow
                        (this, (ViewGroup) findViewById(R.id.home_disarm_reminder), reminders);
                reminderRow.title.setText(R.string.reminder_disarm_when_home);
            } else {
                reminderRow.reminder = reminders;
            }

            // Same rule as the away-arm reminder: a stored local choice overrides the server value
            // until DisarmPreferenceTask has synced it.
            isChecked = reminders.isHomeDisarmEnabled();
            if (settings.contains("PREF_HOME_DISARM_NOTIFICATION")) {
                isChecked = settings.getBoolean("PREF_HOME_DISARM_NOTIFICATION", true);
                new DisarmPreferenceTask().execute();
            }

            reminderRow.setChecked(isChecked);
            reminderRow.setListener(new HomeDisarmListener(this, reminders, reminderRow, row));

            bindPersistentNotification((ViewGroup) findViewById(R.id.persistent_notification), summary);

            showRemindersSummary(summary);
        }
    }

    private void bindPersistentNotification(ViewGroup rowView, TextView summary) {
        ReminderRow row = (ReminderRow) rowView.getTag();
        if (row == null) {
            // The row is built with null reminders because this toggle reads and writes only the
            // local preference.
            row = new PersistentNotificationRow(this, rowView, null);
        }

        row.title.setText(R.string.adt_persistent_notification_setting_description);

        // Update toggle without triggering on-change listener
        boolean isAllowed =
                com.miritec.iot.IotManager.getPreferences(activity)
                        .getBoolean("PREF_ADT_PERSISTENT_NOTIFICATION", true);
        // The preference defaults to on when it was never stored.
        row.setChecked(isAllowed);
        row.setListener(new PersistentNotificationListener(this, summary));
    }

    // ---------------------------------------------------------------------------------------------
    // Top-level summary helpers
    // ---------------------------------------------------------------------------------------------

    final void showLightsSummary(TextView summary) {
        // On a lookup error the exception's text becomes the summary.
        List<com.miritec.iot.IotSystem.IotDevice> lights;
        try {
            lights = getSecuritySystem().getLights();
        } catch (JSONException jse) {
            summary.setText(jse.getLocalizedMessage());
            return;
        }

        // name ends up holding the last light found on, and it is used only when exactly one light
        // is on. For example, A on and B off formats n_turned_on with A's name; both on formats it
        // with "2"; none on shows all_switched_off. An empty name falls back to the one string.
        String name = null;
        int onCount = 0;
        for (com.miritec.iot.IotSystem.IotDevice light : lights) {
            if (((com.miritec.iot.IotSystem.Light) light).isOn()) {
                ++onCount;
                name = light.getName();
            }
        }

        String summaryText = getString(R.string.all_switched_off);
        if (onCount > 0) {
            if (onCount == 1) {
                if (TextUtils.isEmpty(name)) {
                    name = getString(R.string.one);
                }
                summaryText = String.format(getString(R.string.n_turned_on), name);
            } else {
                summaryText = String.format(getString(R.string.n_turned_on), Integer.toString(onCount));
            }
        }

        summary.setText(summaryText);
        summary.setTextColor(loadingColor);
    }

    /**
     * Builds the collapsed summary: AUX and HEAT show the heat target, COOL the cool target, AUTO
     * both, and OFF only the off label; any other mode leaves the summary empty. For example, AUTO
     * with cool 76 and heat 68 gives the auto label, cool_to_t with 76, a comma, then heat_to_t
     * with 68.
     */
    private void showThermostatMode(TextView summary,
                                    com.miritec.iot.IotSystem.Thermostat.Mode mode,
                                    int heatTarget,
                                    int coolTarget) {

        StringBuilder sb = new StringBuilder();
        switch (mode) {
            case AUX:
                sb.append(getString(R.string.aux_heat)).append(": ")
                  .append(String.format(getString(R.string.target), heatTarget));
                break;
            case AUTO:
                sb.append(getString(R.string.auto)).append(": ")
                  .append(String.format(getString(R.string.cool_to_t), coolTarget) + ", ")
                  .append(String.format(getString(R.string.heat_to_t), heatTarget));
                break;
            case HEAT:
                sb.append(getString(R.string.heat)).append(": ")
                  .append(String.format(getString(R.string.target), heatTarget));
                break;
            case COOL:
                sb.append(getString(R.string.cool)).append(": ")
                  .append(String.format(getString(R.string.target), coolTarget));
                break;
            case OFF:
                sb.append(getString(R.string.off));
                break;
            default:
                break;
        }

        summary.setText(sb.toString());
    }

    /**
     * Holds the expanded thermostat controls, looked up once and kept in the thermostat_ctrl
     * view's tag, together with the thermostat they were last bound to.
     */
    private static class ThermostatViews {
        private TextView fanAuto;
        private TextView fanOn;
        private TextView autoMode;
        private TextView heatMode;
        private TextView coolMode;
        private TextView offMode;
        private TextView coolLabel;
        private TextView heatLabel;
        private View coolUp;
        private View coolDown;
        private View heatUp;
        private View heatDown;
        private View upArrow;
        private View downArrow;
        private TextView coolValue;
        private TextView heatValue;
        private View tempControl;
        private View autoTempControls;
        private TextView tempValue;
        private com.miritec.iot.IotSystem.Thermostat thermostat;

        public ThermostatViews(View thermoCtrl,
                               com.miritec.iot.IotSystem.Thermostat thermostat) {

            // Get the relevant views
            autoTempControls = thermoCtrl.findViewById(R.id.auto_temperature_controls);
            // The cool_to and heat_to blocks share one inner layout, so the same child ids are
            // looked up inside each block to tell their labels, values and arrows apart.
            View coolToView = autoTempControls.findViewById(R.id.cool_to);
            coolLabel = (TextView) coolToView.findViewById(R.id.subtitle);
            coolValue = (TextView) coolToView.findViewById(R.id.temperature_view);
            coolUp = coolToView.findViewById(R.id.up_arrow);
            coolDown = coolToView.findViewById(R.id.down_arrow);

            View heatToView = autoTempControls.findViewById(R.id.heat_to);
            heatLabel = (TextView) heatToView.findViewById(R.id.subtitle);
            heatValue = (TextView) heatToView.findViewById(R.id.temperature_view);
            heatUp = heatToView.findViewById(R.id.up_arrow);
            heatDown = heatToView.findViewById(R.id.down_arrow);

            View modesView = thermoCtrl.findViewById(R.id.thermostat_modes);
            autoMode = (TextView) modesView.findViewById(R.id.thermo_auto);
            heatMode = (TextView) modesView.findViewById(R.id.thermo_heat);
            coolMode = (TextView) modesView.findViewById(R.id.thermo_cool);
            offMode = (TextView) modesView.findViewById(R.id.thermo_off);

            // Fan mode buttons
            View fanModesView = thermoCtrl.findViewById(R.id.fan_modes);
            fanAuto = (TextView) fanModesView.findViewById(R.id.fan_auto);
            fanOn = (TextView) fanModesView.findViewById(R.id.fan_on);

            // Content to show when in cool or heat mode
            tempControl = thermoCtrl.findViewById(R.id.temperature_control);
            tempValue = (TextView) tempControl.findViewById(R.id.temperature_view);
            upArrow = tempControl.findViewById(R.id.up_arrow);
            downArrow = tempControl.findViewById(R.id.down_arrow);

            this.thermostat = thermostat;
        }

    }

    /**
     * A local working copy of one thermostat's settings that the buttons edit. Each edit changes
     * the copy and the screen at once and schedules a delayed send.
     */
    class ThermostatState {
        boolean fanOn;
        com.miritec.iot.IotSystem.Thermostat.Mode mode;
        int coolTarget;
        int heatTarget;
        /**
         * While true, further edits do not post another send.
         */
        boolean sending;
        com.miritec.iot.IotSystem.Thermostat thermostat;
        private View view;
        private ThermostatRow row;

        public ThermostatState(com.miritec.iot.IotSystem.Thermostat thermostat,
                               View thermoCtrl,
                               ThermostatRow row) {

            // Get initial values
            this.thermostat = thermostat;
            this.view = thermoCtrl;
            this.row = row;

            // refresh(false) only loads the values; bindThermostat draws the screen itself.
            refresh(false);
        }

        /**
         * Reloads targets, fan and mode from the thermostat. With saveUi true it also ends the
         * row's loading state and redraws the temperature, mode buttons, summary and fan buttons,
         * passing the previous mode so its button is reset.
         */
        public void refresh(boolean saveUi) {

            // Get the new values
            coolTarget = thermostat.getCoolTarget();
            heatTarget = thermostat.getHeatTarget();
            fanOn = thermostat.isFanOn();

            com.miritec.iot.IotSystem.Thermostat.Mode oldMode = mode;
            mode = thermostat.getMode();

            // Update the UI
            if (saveUi) {
                // ThermostatRow.endLoading ignores its flag and only hides the spinner.
                row.endLoading(false);
                try {
                    ((TextView) row.icon).setText
                            (String.format(getString(R.string.current_temperature),
                                    thermostat.getCurrentTemperature()));
                } catch (JSONException jse) {
                    Logger.logException(TAG, jse.getMessage(), jse);
                }
                updateThermostatModes(this, view, oldMode, mode);
                showThermostatMode(row.subtitle, mode, heatTarget, coolTarget);
                setFanMode(view.findViewById(R.id.fan_modes), fanOn);
            }
        }

        /**
         * The first edit starts the loading state and schedules ThermostatPostRunnable 2000 ms
         * later; later edits only change local values while a send is pending. The runnable holds
         * this state object rather than a snapshot of its values.
         */
        private void scheduleSend() {
            if (!sending) {
                row.beginLoading();
                sending = true;
                handler.postDelayed(new ThermostatPostRunnable
                        (this, activity, iotManager.getAuthToken()), 2000);
            }
        }

        /**
         * Targets stay within 5 to 90 inclusive: at 90 a raise does nothing, and at 89 it
         * schedules a send and shows 90. Scheduling before the increment works because only the
         * state reference is posted.
         */
        public void raiseHeat(TextView heatValue) {
            if (heatTarget < 90) {
                scheduleSend();
                ++heatTarget;
                heatValue.setText(Integer.toString(heatTarget));
            }
        }

        public void lowerHeat(TextView heatValue) {
            if (heatTarget > 5) {
                scheduleSend();
                --heatTarget;
                heatValue.setText(Integer.toString(heatTarget));
            }
        }

        public void raiseCool(TextView coolValue) {
            if (coolTarget < 90) {
                scheduleSend();
                ++coolTarget;
                coolValue.setText(Integer.toString(coolTarget));
            }
        }

        public void lowerCool(TextView coolValue) {
            if (coolTarget > 5) {
                scheduleSend();
                --coolTarget;
                coolValue.setText(Integer.toString(coolTarget));
            }
        }

        public void setMode(com.miritec.iot.IotSystem.Thermostat.Mode newMode) {
            if (mode != newMode) {
                scheduleSend();
                // updateThermostatModes runs before mode changes, so it still receives the old
                // mode and can reset that button.
                updateThermostatModes(this, view, mode, newMode);
                mode = newMode;
            }
        }

        public void turnFanOn() {
            if (!fanOn) {
                scheduleSend();
                // The fan buttons are redrawn before the flag changes; a repeated tap on the
                // current fan setting changes nothing and sends nothing.
                setFanMode(view.findViewById(R.id.fan_modes), true);
                fanOn = true;
            }
        }

        public void turnFanOff() {
            if (fanOn) {
                scheduleSend();
                setFanMode(view.findViewById(R.id.fan_modes), false);
                fanOn = false;
            }
        }
    }

    /**
     * Runs on the main handler after the delay and starts a ThermostatSendTask for the state; the
     * auth token given at scheduling time is kept in the tag field.
     */
    static class ThermostatPostRunnable implements Runnable {
        String tag;
        ThermostatState state;
        private Context context;

        public ThermostatPostRunnable
                (ThermostatState state, Context context, String authToken) {
            this.state = state;
            this.context = context;
            this.tag = authToken;
        }

        @Override
        public void run() {
            new ThermostatSendTask(this, context, state, null, null).execute();
        }
    }

    /**
     * Maps a mode to its button. AUX and UNKNOWN have no button, so null is returned and callers
     * skip the highlight.
     */
    private TextView getModeView(ThermostatViews views, com.miritec.iot.IotSystem.Thermostat.Mode mode) {
        TextView view = null;
        if (mode == com.miritec.iot.IotSystem.Thermostat.Mode.HEAT) {
            view = views.heatMode;
        } else if (mode == com.miritec.iot.IotSystem.Thermostat.Mode.COOL) {
            view = views.coolMode;
        } else if (mode == com.miritec.iot.IotSystem.Thermostat.Mode.AUTO) {
            view = views.autoMode;
        } else if (mode == com.miritec.iot.IotSystem.Thermostat.Mode.OFF) {
            view = views.offMode;
        }
        return view;
    }

    /**
     * Resets the old mode's button and highlights the new one, swaps between the single target
     * control and the auto pair, and animates the height when the controls appear or disappear.
     */
    private void updateThermostatModes(ThermostatState state,
                                       View thermoCtrl,
                                       com.miritec.iot.IotSystem.Thermostat.Mode oldMode,
                                       com.miritec.iot.IotSystem.Thermostat.Mode currentMode) {

        ThermostatViews views = (ThermostatViews) thermoCtrl.getTag();

        TextView modeItem = getModeView(views, oldMode);
        if (modeItem != null) {
            modeItem.setBackgroundColor(whiteColor);
            modeItem.setTextColor(primaryColor);
        }

        modeItem = getModeView(views, currentMode);
        if (modeItem != null) {
            modeItem.setBackgroundColor(primaryColor);
            modeItem.setTextColor(whiteColor);
        }

        // Show or hide the cool/heat controls depending on the mode
        View autoTempControls = views.autoTempControls;
        View tempControl = views.tempControl;

        // Measure before any UI shifting takes place
        thermoCtrl.measure(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int startHeight = thermoCtrl.getMeasuredHeight();

        // Show/hide auto and normal temp controls as needed
        if (currentMode == com.miritec.iot.IotSystem.Thermostat.Mode.AUTO) {
            if (oldMode != com.miritec.iot.IotSystem.Thermostat.Mode.OFF) {
                tempControl.setVisibility(View.GONE);
            }
            autoTempControls.setVisibility(View.VISIBLE);
            views.coolValue.setText(Integer.toString(state.coolTarget));
            views.heatValue.setText(Integer.toString(state.heatTarget));
        } else if (currentMode == com.miritec.iot.IotSystem.Thermostat.Mode.OFF) {
            // OFF hides whichever control the old mode used: the auto pair when coming from AUTO,
            // the single control otherwise.
            if (oldMode == com.miritec.iot.IotSystem.Thermostat.Mode.AUTO) {
                autoTempControls.setVisibility(View.GONE);
            } else {
                tempControl.setVisibility(View.GONE);
            }
        } else {
            autoTempControls.setVisibility(View.GONE);
            tempControl.setVisibility(View.VISIBLE);
            // Every non-auto mode except COOL, including HEAT and AUX, shows the heat target.
            int target = (currentMode == com.miritec.iot.IotSystem.Thermostat.Mode.COOL) ? state.coolTarget :
                                                                                           state.heatTarget;
            views.tempValue.setText(Integer.toString(target));
        }

        // Don't animate until the thermostat has been initialized
        if ((oldMode != com.miritec.iot.IotSystem.Thermostat.Mode.UNKNOWN)
                && (thermoCtrl.getVisibility() == View.VISIBLE)) {

            // Smoothly transition to end height if state changed between
            // visible/invisible row controls
            if ((oldMode == com.miritec.iot.IotSystem.Thermostat.Mode.OFF)
                    || (currentMode == com.miritec.iot.IotSystem.Thermostat.Mode.OFF)) {

                // Only transitions to or from OFF change the height enough to animate; switching
                // between AUTO and HEAT swaps the controls without animation.
                new HeightAnimation(thermoCtrl, startHeight).start();
            }
        }
    }

    /**
     * Draws the two fan buttons with opposite colors: the active one is filled with the primary
     * color and has white text. For example, fanOn true gives fan_auto a white background and
     * primary text, and fan_on a primary background and white text.
     */
    private void setFanMode(View fanModeCtrl, boolean fanOn) {

        TextView fanItem;
        int autoBkg = fanOn ? whiteColor : primaryColor;
        int autoFg = fanOn ? primaryColor : whiteColor;

        fanItem = (TextView) fanModeCtrl.findViewById(R.id.fan_auto);
        fanItem.setBackgroundColor(autoBkg);
        fanItem.setTextColor(autoFg);

        fanItem = (TextView) fanModeCtrl.findViewById(R.id.fan_on);
        fanItem.setBackgroundColor(autoFg);
        fanItem.setTextColor(autoBkg);
    }

    final void showLocksSummary(TextView summary) {
        List<com.miritec.iot.IotSystem.IotDevice> locks;
        try {
            locks = getSecuritySystem().getLocks();
        } catch (JSONException jse) {
            summary.setText(jse.getLocalizedMessage());
            return;
        }

        // Count the unlocked doors
        String name = null;
        int unlockedCount = 0;
        for (com.miritec.iot.IotSystem.IotDevice lock : locks) {
            if (!((com.miritec.iot.IotSystem.Lock) lock).isLocked()) {
                ++unlockedCount;
                name = lock.getName();
            }
        }

        // Write the summary text
        String summaryText = getString(R.string.all_locked);
        if (unlockedCount > 0) {
            if (unlockedCount == 1) {
                if (TextUtils.isEmpty(name)) {
                    name = getString(R.string.one);
                }
                summaryText = String.format(getString(R.string.n_unlocked), name);
            } else {
                summaryText = String.format
                        (getString(R.string.n_unlocked), Integer.toString(unlockedCount));
            }
        }

        summary.setText(summaryText);
        summary.setTextColor(loadingColor);
    }

    final void showGarageSummary(TextView summary) {
        List<com.miritec.iot.IotSystem.IotDevice> doors;
        try {
            doors = getSecuritySystem().getGarageDoors();
        } catch (JSONException jse) {
            summary.setText(jse.getLocalizedMessage());
            return;
        }

        // Count the open doors
        String name = null;
        int openCount = 0;
        for (com.miritec.iot.IotSystem.IotDevice door : doors) {
            if (((com.miritec.iot.IotSystem.GarageDoor) door).isOpen()) {
                ++openCount;
                name = door.getName();
            }
        }

        // Write the summary text
        String summaryText = getString(R.string.all_closed);
        if (openCount > 0) {
            if (openCount == 1) {
                if (TextUtils.isEmpty(name)) {
                    name = getString(R.string.one);
                }
                summaryText = String.format(getString(R.string.n_open), name);
            } else {
                summaryText = String.format
                        (getString(R.string.n_open), Integer.toString(openCount));
            }
        }

        summary.setText(summaryText);
        summary.setTextColor(loadingColor);
    }

    /**
     * Counts the enabled notifications: the two server reminders plus the local
     * persistent-notification preference, which defaults to on. For example, away-arm on,
     * home-disarm off and the preference unset make 2, shown through n_notifications_on. A lookup
     * error is logged and leaves the summary unchanged.
     */
    final void showRemindersSummary(TextView summary) {
        com.miritec.iot.IotSystem.Reminders reminders;
        try {
            reminders = getSecuritySystem().getReminders();
        } catch (JSONException jse) {
            Logger.logException(TAG, jse.getMessage(), jse);
            return;
        }

        int count = (reminders.isAwayArmEnabled() ? 1 : 0)
                + (reminders.isHomeDisarmEnabled() ? 1 : 0);

        SharedPreferences settings = com.miritec.iot.IotManager.getPreferences(activity);
        if (settings.getBoolean("PREF_ADT_PERSISTENT_NOTIFICATION", true)) {
            ++count;
        }

        if (count > 1) {
            summary.setText(getString(R.string.n_notifications_on, count));
        } else if (count > 0) {
            summary.setText(getString(R.string.one_notification_on));
        } else {
            summary.setText(getString(R.string.notifications_off));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Security panel methods
    // ---------------------------------------------------------------------------------------------

    void updatePanelState(ViewGroup panelView, boolean isArmed, String subtitle,
                                  boolean loading) {
        // While loading, a red or green dot and the updating text are shown and the switch is not
        // touched. Once settled, the armed or disarmed icon, the panel's status text (system_off
        // when disarmed) and the switch position are applied.
        int icon;
        SecurityPanelRow row = (SecurityPanelRow) panelView.getTag();

        if (loading) {
            icon = isArmed ? R.drawable.ic_red : R.drawable.ic_green;
            subtitle = getString(R.string.updating);
            row.progress.setVisibility(View.VISIBLE);
        } else {
            icon = isArmed ? R.drawable.ic_armed : R.drawable.ic_disarmed;
            subtitle = isArmed ? subtitle : getString(R.string.system_off);
            row.progress.setVisibility(View.GONE);
            row.setChecked(isArmed);
        }
        int statusText = isArmed ? R.string.armed : R.string.disarmed;

        row.icon.setBackgroundResource(icon);
        row.title.setText(statusText);
        row.subtitle.setText(subtitle);
        // Runs on every call, loading or not, so the persistent notification follows each state
        // change.
        sendArmNotification(isArmed);
    }

    /**
     * Skipped in demo mode. When the persistent-notification preference is off it cancels the
     * circle's notification instead; otherwise it shows the armed or the disarmed text, and the
     * armed variant passes one more string argument.
     */
    void sendArmNotification(boolean isArmed) {
        if (demoMode) {
            return;
        }

        SharedPreferences settings = com.miritec.iot.IotManager.getPreferences(activity);
        if (!settings.getBoolean("PREF_ADT_PERSISTENT_NOTIFICATION", true)) {
            ActionRequestSender.cancelPersistentNotification(circleId, activity);
            return;
        }

        if (isArmed) {
            ActionRequestSender.showPersistentNotification(this,
                    getString(R.string.your_security_system_armed),
                    circleId, placeId, true, "adt-push-arm_success-body",
                    "adt-push-arm_success-disarm");
        } else {
            ActionRequestSender.showPersistentNotification(this,
                    getString(R.string.would_you_like_to_arm),
                    circleId, placeId, true, "adt-push-disarm_success-body");
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Helper classes
    // ---------------------------------------------------------------------------------------------

    class SystemRefreshTask extends AsyncTask<Void, Void, com.miritec.iot.IotSystem> {
        /**
         * Holds the message of a failed refresh, so the main thread can show the network banner.
         */
        private String error;

        @Override
        protected com.miritec.iot.IotSystem doInBackground(Void... params) {
            // A failed refresh does not stop the task: the manager's current system is still
            // returned and only the banner reports the failure.
            try {
                iotManager.refresh();
            } catch (IOException | JSONException | ApiException e) {
                error = e.getMessage();
            }

            return iotManager.getIotSystem();
        }

        @Override
        public void onPostExecute(com.miritec.iot.IotSystem iotSystem) {
            // Rechecked after the background work; when no longer ready, the activity closes
            // without touching its views.
            if (!isAdtReady()) {
                finish();
                return;
            }

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            View networkFailureBanner = findViewById(R.id.network_failure_banner);
            if (error != null) {
                networkFailureBanner.setVisibility(View.VISIBLE);
            } else {
                networkFailureBanner.setVisibility(View.GONE);
            }

            // hasSecuritySystem is evaluated before refreshSystem, so it reflects the system
            // cached before this refresh. If one was already there, the controls are refreshed in
            // place; if none was, this is the first time they can be bound.
            if (hasSecuritySystem()) {
                // After onResume, update the screen
                refreshSystem(iotSystem);
                refreshControls();
            } else {
                // If no account was loaded on launch, then bind views here
                refreshSystem(iotSystem);
                bindAllControls();
            }
        }
    }

    /**
     * Animates a view's layout height over 500 ms, from a given start height to its measured
     * wrap-content height.
     */
    private static class HeightAnimation extends Animation {
        private View target;
        private int startHeight;
        private int heightDelta;

        public HeightAnimation(View target, int startHeight) {
            this.target = target;
            this.startHeight = startHeight;
            this.setDuration(500);
            target.measure(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // For example, a start of 200 and a measured end of 350 give a delta of 150, so
            // halfway through the height is 275. A negative delta collapses the view.
            this.heightDelta = target.getMeasuredHeight() - startHeight;
        }

        public void start() {
            // The height is pinned before the view becomes visible, so the first frame does not
            // draw it at full size.
            target.getLayoutParams().height = startHeight;
            target.setVisibility(View.VISIBLE);
            target.startAnimation(this);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            int change = (int) (heightDelta * interpolatedTime);
            target.getLayoutParams().height = change + startHeight;
            target.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Base class for background device operations. onPreExecute puts both listeners into loading,
     * doInBackground runs performOperation and turns a checked failure into its message, and
     * onPostExecute shows a generic error toast and ends loading with success meaning no error.
     */
    abstract static class SecurityOperationTask extends AsyncTask<Void, Void, String> {
        protected Context context;
        protected ControlListener primaryListener;
        protected ControlListener secondaryListener;
        protected Object item;

        @Override
        protected String doInBackground(Void... params) {
            return runOperation(params);
        }

        @Override
        protected void onPostExecute(String errorMsg) {
            onOperationDone(errorMsg);
        }

        public SecurityOperationTask(
                Context context,
                Object item,
                ControlListener primaryListener,
                ControlListener secondaryListener) {

            this.context = context;
            this.primaryListener = primaryListener;
            this.secondaryListener = secondaryListener;
            this.item = item;
        }

        @Override
        public void onPreExecute() {
            if (secondaryListener != null) {
                secondaryListener.beginLoading();
            }
            if (primaryListener != null) {
                primaryListener.beginLoading();
            }
        }

        /**
         * JSON, I/O and API failures become the returned message; a null return means success.
         */
        protected String runOperation(Void... params) {
            try {
                performOperation();
            } catch (JSONException | IOException | ApiException e) {
                return e.getMessage();
            }
            return null;
        }

        /**
         * The detailed error is only logged; the user sees a generic message.
         */
        protected void onOperationDone(String error) {
            // Show an error
            if (error != null) {
                Logger.logError(TAG, error);
                Toast.makeText(context, context.getString(R.string.adt_operation_error), Toast.LENGTH_SHORT).show();
            }

            // Finish loading on the listeners
            setBusy(error == null);
        }

        public abstract void performOperation() throws IOException, JSONException, ApiException;

        /**
         * onActivityResult also calls this with false when the PIN check fails, so rows leave
         * their loading state even though the task never ran. ControlRow clamps its counter at
         * zero, so an extra end there does not make it negative.
         */
        public void setBusy(boolean succeeded) {
            if (secondaryListener != null) {
                secondaryListener.endLoading(succeeded);
            }
            if (primaryListener != null) {
                primaryListener.endLoading(succeeded);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Abstract views
    // ---------------------------------------------------------------------------------------------

    interface ControlListener {
        /**
         * beginLoading and endLoading are called in pairs by SecurityOperationTask; endLoading's
         * flag says whether the operation succeeded.
         */
        public void beginLoading();
        public void endLoading(boolean isEnabled);
    }

    /**
     * A toggle row for a panel that also owns the icon, subtitle and progress bar that
     * updatePanelState writes. Loading both disables the switch through ToggleRow and calls the
     * subclass's setBusy.
     */
    abstract static class SecurityPanelRow extends ToggleRow {
        View icon;
        TextView subtitle;
        ProgressBar progress;

        public SecurityPanelRow(
                ViewGroup rowView,
                com.miritec.iot.IotSystem.SecurityPanel item) {

            super(rowView, item);
            icon = rowView.findViewById(R.id.icon);
            subtitle = (TextView) rowView.findViewById(R.id.subtitle);
            progress = (ProgressBar) rowView.findViewById(R.id.progress);

            // The spinner is tinted white from the cached static color, so the row must be built
            // after onCreate has set it.
            progress
                    .getIndeterminateDrawable()
                    .setColorFilter(whiteColor, PorterDuff.Mode.SRC_ATOP);
        }

        public abstract void setBusy(boolean isBusy);

        @Override
        public void onIdle() { }

        @Override
        public void beginLoading() {
            super.beginLoading();
            setBusy(true);
        }

        @Override
        public void endLoading(boolean isEnabled) {
            super.endLoading(isEnabled);
            setBusy(false);
        }
    }

    /**
     * Wraps a title and a Switch and remembers the current change listener, so code-driven updates
     * can detach and restore it and neither setChecked nor a failure rollback triggers a device
     * command.
     */
    abstract static class ToggleRow implements ControlListener {
        TextView title;
        Switch toggle;
        CompoundButton.OnCheckedChangeListener listener;
        com.miritec.iot.IotSystem.IotDevice item;

        public ToggleRow(ViewGroup rowView, com.miritec.iot.IotSystem.IotDevice item) {
            title = (TextView) rowView.findViewById(R.id.title);
            toggle = (Switch) rowView.findViewById(R.id.switch_ctrl);
            this.item = item;
        }

        @Override
        public void beginLoading() {
            toggle.setClickable(false);
            toggle.setEnabled(false);
        }

        @Override
        public void endLoading(boolean isEnabled) {
            // On success the switch keeps the user's new position; on failure onIdle lets the
            // subclass put it back while the listener is detached.
            toggle.setClickable(true);
            toggle.setEnabled(true);

            // On failure, restore the row without firing the listener
            if (!isEnabled) {
                toggle.setOnCheckedChangeListener(null);
                onIdle();
                toggle.setOnCheckedChangeListener(listener);

            }
        }

        public abstract void onIdle();

        public void setListener(CompoundButton.OnCheckedChangeListener listener) {
            this.listener = listener;
            // The listener is stored and attached at once; setChecked and endLoading later
            // reattach this stored one.
            this.toggle.setOnCheckedChangeListener(this.listener);
        }

        public void setChecked(boolean isChecked) {
            toggle.setOnCheckedChangeListener(null);
            toggle.setChecked(isChecked);
            toggle.setOnCheckedChangeListener(listener);
        }
    }

    /**
     * Section header row with a counted loading state. beginLoading shows the spinner and updating
     * text only for the first of overlapping operations, and endLoading restores the icon and
     * calls onIdle only when the last one ends. For example, two lights toggled together count 1
     * then 2; the first finish drops to 1 and it still loads, and the second reaches 0 and goes
     * idle.
     */
    abstract static class ControlRow implements ControlListener {
        View icon;
        TextView title;
        TextView subtitle;
        ProgressBar progress;
        View divider;
        ImageView expandIcon;
        HashMap<String, View> childViews;
        private int loadingCount;
        private int disabledBackground;
        private int activeBackground;

        public ControlRow(ViewGroup rowView, int activeBackground, int disabledBackground) {
            icon = rowView.findViewById(R.id.icon);
            title = (TextView) rowView.findViewById(R.id.title);
            subtitle = (TextView) rowView.findViewById(R.id.subtitle);
            progress = (ProgressBar) rowView.findViewById(R.id.progress);
            progress.getIndeterminateDrawable().setColorFilter(whiteColor, PorterDuff.Mode.SRC_ATOP);

            divider = rowView.findViewById(R.id.divider);

            // Set the expand icon
            expandIcon = (ImageView) rowView.findViewById(R.id.expand_icon);

            // Create necessary sub-views
            childViews = new HashMap<String, View>();
            this.activeBackground = activeBackground;
            this.disabledBackground = disabledBackground;
        }

        // Called once all pending loads have finished
        public abstract void onIdle();

        @Override
        public void beginLoading() {
            ++loadingCount;
            if (loadingCount == 1) {
                progress.setVisibility(View.VISIBLE);
                icon.setBackgroundResource(R.drawable.ic_purple);
                subtitle.setText(updatingText);
            }
        }

        @Override
        public void endLoading(boolean isEnabled) {
            --loadingCount;
            // Clamping at zero keeps an unmatched endLoading from leaving a negative count that
            // would stop the next beginLoading from showing the spinner.
            if (loadingCount <= 0) {
                loadingCount = 0;
                progress.setVisibility(View.GONE);
                icon.setBackgroundResource(activeBackground);
                onIdle();
            }
        }

        /**
         * Hides the summary and expand arrow and greys the title; nothing in this class sets the
         * title color back.
         */
        public void showDisabled() {
            subtitle.setVisibility(View.GONE);
            icon.setBackgroundResource(disabledBackground);
            title.setTextColor(grayTextColor);
            expandIcon.setVisibility(View.GONE);
        }
    }

    abstract static class ReminderRow extends ToggleRow {
        com.miritec.iot.IotSystem.Reminders reminder;

        public ReminderRow(ViewGroup rowView, com.miritec.iot.IotSystem.Reminders reminder) {
            // The device is null because the reminders object is not an IotDevice; it is kept in
            // its own field instead.
            super(rowView, null);
            this.reminder = reminder;
        }
    }

    private static class ThermostatRow extends ControlRow {
        public ThermostatRow(ViewGroup rowView) {
            // Passes 0 as the active background; this class overrides endLoading, so the base
            // version that would apply that value is never used.
            super(rowView, 0, R.drawable.ic_therm_disabled);
        }

        @Override
        public void onIdle() {
        }

        @Override
        public void beginLoading() {
            // The icon shows the current temperature, so clear it while loading
            progress.setVisibility(View.VISIBLE);
            ((TextView) icon).setText("");
            subtitle.setText(updatingText);
        }

        @Override
        public void endLoading(boolean isEnabled) {
            // Ignores the success flag; mode, targets and fan are redrawn by
            // ThermostatState.refresh(true).
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Expands or collapses a detail section with a height animation and flips the expand arrow; a
     * tap that arrives while an animation is running is deferred until the animation ends.
     */
    static class SectionToggleListener implements View.OnClickListener {
        View section;
        ScrollView scrollView;
        private Activity activity;
        private String openEvent;
        private String closeEvent;

        private SectionToggleListener(Activity activity, View section, String openEvent, String closeEvent) {
            this.section = section;
            this.activity = activity;
            this.openEvent = openEvent;
            this.closeEvent = closeEvent;
        }

        private void setScrollView(ScrollView scrollView) {
            this.scrollView = scrollView;
        }

        @Override
        public void onClick(final View v) {
            Animation currentAnimation = section.getAnimation();
            // Setting the animation's listener replaces any previous one, so at most one deferred
            // toggle is queued however many taps arrive.
            if ((currentAnimation != null) && !currentAnimation.hasEnded()) {
                // Toggle again once the running animation ends
                currentAnimation.setAnimationListener
                        (new SectionAnimationEndListener(this, v));
            } else {
                // Animate open immediately if in an idle state
                toggleSection(v);
            }
        }

        void toggleSection(View v) {
            // Toggle the relevant sections
            ImageView icon = (ImageView) v.findViewById(R.id.expand_icon);
            // Direction comes from visibility: anything not VISIBLE, whether GONE or INVISIBLE,
            // expands.
            final boolean expanding = (section.getVisibility() != View.VISIBLE);

            // Get the desired height
            section.measure(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int targetHeight = section.getMeasuredHeight();

            // Make sure the view is visible for full expansion
            if (expanding) {
                Analytics.trackEvent(openEvent, new Object[0]);
                // Starting from zero height before becoming visible lets the section appear from
                // nothing rather than at full size.
                section.getLayoutParams().height = 0;
                section.setVisibility(View.VISIBLE);
            } else {
                Analytics.trackEvent(closeEvent, new Object[0]);
            }

            Animation sectionAnimation = new SectionAnimation(this, expanding, targetHeight);

            // Expanding fades the arrow out and collapsing fades it in, while
            // ArrowAnimationListener swaps in the up or down drawable; both the arrow and section
            // animations last 500 ms.
            int animationId =
                    expanding ? R.anim.fade_out : R.anim.fade_in;

            int newIcon =
                    expanding ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down;

            // Listen for the end of the arrow animation to swap the icon
            ArrowAnimationListener listener =
                    new ArrowAnimationListener(this, icon, newIcon);

            Animation arrowAnimation =
                    AnimationUtils.loadAnimation(activity, animationId);
            arrowAnimation.setDuration(500);
            arrowAnimation.setAnimationListener(listener);

            sectionAnimation.setDuration(500);
            section.startAnimation(sectionAnimation);

            icon.startAnimation(arrowAnimation);
        }

    }

    // ---------------------------------------------------------------------------------------------
    // Asynchronous operation tasks
    // ---------------------------------------------------------------------------------------------

    private class AwayArmPreferenceTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return syncAwayArmPreference(params);
        }

        /**
         * Pushes a locally stored away-arm choice to the server: if the stored value differs from
         * the reminders' state it toggles the reminder, then removes the key once the two match.
         * If they still differ afterwards, the key stays for the next bind to try again.
         */
        protected Void syncAwayArmPreference(Void... params) {
            SharedPreferences settings = com.miritec.iot.IotManager.getPreferences(activity);
            if (settings.contains("PREF_AWAY_ARM_NOTIFICATION")) {
                try {
                    boolean isChecked =
                            settings.getBoolean("PREF_AWAY_ARM_NOTIFICATION", true);
                    com.miritec.iot.IotSystem.Reminders reminders = getSecuritySystem().getReminders();
                    if (isChecked != reminders.isAwayArmEnabled()) {
                        reminders.toggleAwayArm(activity, iotManager.getAuthToken());
                    }
                    if (isChecked == reminders.isAwayArmEnabled()) {
                        settings.edit().remove("PREF_AWAY_ARM_NOTIFICATION").apply();
                    }
                } catch (JSONException | ApiException | IOException e) {
                    Logger.logException(TAG, e.getMessage(), e);
                }
            }
            return null;
        }
    }

    private class DisarmPreferenceTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return syncDisarmPreference(params);
        }

        /**
         * Same sync for the home-disarm choice: toggle when the stored value and the server state
         * differ, and remove the stored key only after they agree.
         */
        protected Void syncDisarmPreference(Void... params) {
            SharedPreferences settings = com.miritec.iot.IotManager.getPreferences(activity);
            if (settings.contains("PREF_HOME_DISARM_NOTIFICATION")) {
                try {
                    boolean isChecked =
                            settings.getBoolean("PREF_HOME_DISARM_NOTIFICATION", true);
                    com.miritec.iot.IotSystem.Reminders reminders = getSecuritySystem().getReminders();
                    if (isChecked != reminders.isHomeDisarmEnabled()) {
                        reminders.toggleHomeDisarm(activity, iotManager.getAuthToken());
                    }
                    if (isChecked == reminders.isHomeDisarmEnabled()) {
                        settings.edit().remove("PREF_HOME_DISARM_NOTIFICATION").apply();
                    }
                } catch (JSONException | ApiException | IOException e) {
                    Logger.logException(TAG, e.getMessage(), e);
                }
            }
            return null;
        }
    }
    /**
     * Always ready in demo mode. Otherwise it starts the login screen when not authorized, or else
     * the PIN-creation screen when no PIN is set, and returns false in both cases so callers
     * finish this activity.
     */
    private boolean isAdtReady() {
        if (demoMode) {
            return true;
        }

        if (!iotManager.isAuthorized("adt")) {
            startActivity(new Intent(HomeControlsActivity.this, ADTLoginActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return false;
        } else if (!iotManager.isPinSet("adt")) {
            startActivity(new Intent(HomeControlsActivity.this, ADTCreatePinActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the PIN screen started by startPinRequest. The error stays set unless
        // the result is OK and the PIN verifies, so a cancel and a wrong PIN take the same path.
        if (requestCode == 0) {
            String error = getString(R.string.pin_code_error);
            if (android.app.Activity.RESULT_OK == resultCode) {
                // Attempt the PIN and start the pending operation
                final String pin = data.getStringExtra("EXTRA_ENTERED_PIN");
                if (iotManager.verifyPin("adt", pin, true)) {
                    error = null;
                    // Each startPinRequest stores a new task, which matters because an AsyncTask
                    // can be executed only once.
                    pendingPinTask.execute();
                }
            }
            if (!TextUtils.isEmpty(error)) {
                // Ends the loading state on the task's listeners without running it, so the row
                // becomes usable again before the error toast.
                if (pendingPinTask != null) {
                    pendingPinTask.setBusy(false);
                }
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
