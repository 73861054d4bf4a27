package com.miritec.android.shared.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.map.MainMapFragment;
import com.miritec.android.map.MainMapManager;
import com.miritec.android.map.map_states.FueMapState;
import com.miritec.android.map.map_states.MapState;
import com.miritec.android.map.map_states.MapStateFactory;
import com.miritec.android.map.pillar.PillarAdapter;
import com.miritec.android.map.pillar.ProfilePanelLayout;
import com.miritec.android.map.profile_v2.detail_2_0.TransitDetailViewModel;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.base.NewBaseFragmentActivity;

/**
 * The main map screen: MainMapFragment under a toolbar, with the circle drawer, and over the map the
 * member list (pillar) or, while a member is selected, that member's profile panel. Its map state
 * (first-user-experience or permissions) gets the screen's lifecycle. The static helpers start the
 * map as the root of a new task, optionally with another screen or a dialog over it.
 */
public class MainMapActivity extends NewBaseFragmentActivity implements MapState.MapStateListener {

    public static final String EXTRA_DIALOG_NAME = "MainMapActivity.EXTRA_DIALOG_NAME";
    public static final String EXTRA_DIALOG_BUNDLE = "MainMapActivity.EXTRA_DIALOG_BUNDLE";
    public static final String EXTRA_SHOW_PROGRESS_DIALOG = ".MainMapFragment.EXTRA_SHOW_PROGRESS_DIALOG";

    /** True while a map screen is resumed. */
    public static volatile boolean isVisible = false;

    private DrawerManager drawerManager;
    private MapState mapState;
    private RecyclerView pillarPanel;
    private PillarAdapter pillarAdapter;
    private ProfilePanelLayout profilePanel;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MainMapActivity.class);
        // The map always becomes the root of a fresh task; the helpers below stack screens on it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public static Intent buildIntent(Context context) {
        return createIntent(context);
    }

    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    /**
     * Starts the map and finishes the calling screen.
     */
    public static void startMainMap(Activity activity) {
        start(activity);
        activity.finish();
    }

    public static void open(Activity activity) {
        startMainMap(activity);
    }

    /**
     * Starts the intent's screen over the map, so Back returns to the map.
     */
    public static void startActivityWithFlags(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder.create(context)
                .addNextIntent(createIntent(context))
                .addNextIntent(intent)
                .startActivities();
    }

    public static void startActivityWaitForBranch(Context context, Intent intent, boolean waitForCode) {
        startActivityWithFlags(context, intent);
    }

    public static void startActivityWithBackStack(Context context, Class<? extends Activity> activityClass) {
        startActivityWithFlags(context, new Intent(context, activityClass));
    }

    public static void startWithActivity(Context context, Class<? extends Activity> activityClass) {
        startActivityWithBackStack(context, activityClass);
    }

    public static void startFragmentActivity(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        startActivityWithFlags(context, MainFragmentActivity.createIntent(context, fragmentClass, args));
    }

    /**
     * Starts the map, which then shows the dialog fragment of that class (see PermissionMapState).
     */
    public static void startDialog(Context context, Class<?> dialogClass) {
        context.startActivity(createDialogIntent(context, dialogClass, null));
    }

    /**
     * The map intent that shows the dialog fragment of that class, with these arguments.
     */
    public static Intent createDialogIntent(Context context, Class<?> dialogClass, Bundle args) {
        Intent intent = createIntent(context);
        intent.putExtra(EXTRA_DIALOG_NAME, dialogClass.getName());
        intent.putExtra(EXTRA_DIALOG_BUNDLE, args);
        return intent;
    }

    public static void startWithProgressDialog(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra(EXTRA_SHOW_PROGRESS_DIALOG, true);
        context.startActivity(intent);
    }

    /**
     * Whether the activity still shows a live map screen, which map refreshes need.
     */
    public static boolean isLocationStale(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    @Override
    public int getLayout() {
        return R.layout.shared_main_map_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.map_toolbar);
        setSupportActionBar(toolbar);

        drawerManager = new DrawerManager(this);
        drawerManager.createToggle(toolbar);

        pillarPanel = findViewById(R.id.pillar_panel);
        pillarPanel.setLayoutManager(new LinearLayoutManager(this));
        pillarAdapter = new PillarAdapter(this);
        pillarPanel.setAdapter(pillarAdapter);
        pillarAdapter.invalidate();

        profilePanel = findViewById(R.id.profile_panel);
        MapModeWidget mapOptions = findViewById(R.id.pillar_options);
        mapOptions.setMapOptionsClickListener((widget, mapMode) -> {
            Fragment map = getSupportFragmentManager().findFragmentById(R.id.map_fragment);
            if (map instanceof MainMapFragment && ((MainMapFragment) map).getMapManager() != null) {
                ((MainMapManager) ((MainMapFragment) map).getMapManager()).setMapType(mapMode);
            }
        });

        if (getSupportFragmentManager().findFragmentById(R.id.map_fragment) == null) {
            MainMapFragment mapFragment = new MainMapFragment();
            mapFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.map_fragment, mapFragment)
                    .commit();
        }

        mapState = MapStateFactory.create(this, this);
        mapState.setActivity(this);
        mapState.onEnter();
    }

    @Override
    public void onStateFinished() {
        // The first-user-experience state hands over to the permissions state. The permissions
        // state calls this as it shows its banner, and stays.
        if (mapState instanceof FueMapState) {
            mapState = MapStateFactory.create(this, this);
            mapState.setActivity(this);
            mapState.onEnter();
        }
    }

    @Override
    protected String[] getActionListenerList() {
        return new String[]{".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED", ".CustomIntent.ACTION_ACTIVE_CIRCLE_NO_CHANGE",
                ".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH", ".MainMapManager.ACTION_SELECT_MEMBER",
                ".MainMapManager.ACTION_CLEAR_SELECTION"};
    }

    @Override
    protected void invalidateData(Intent intent) {
        String action = intent.getAction();
        // The cards are rebuilt for a new circle, and on an update while none showed yet.
        if (action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH")
                || action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED") && !pillarAdapter.isInitialized()) {
            pillarAdapter.invalidate();
        } else if (action.endsWith(".MainMapManager.ACTION_SELECT_MEMBER")
                || action.endsWith(".MainMapManager.ACTION_CLEAR_SELECTION")) {
            updatePillarVisibility();
        }
        mapState.onActionReceived(action);
    }

    @Override
    protected String[] getGlobalActionListenerList() {
        return new String[]{".CustomIntent.ACTION_CIRCLE_UPDATE_FAILED", ".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED"};
    }

    @Override
    protected void invalidateGlobalData(Intent intent) {
        if (intent.getAction().endsWith(".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED")) {
            pillarAdapter.invalidate();
        }
        mapState.onActionFailed(intent.getAction());
    }

    /**
     * The member list shows while no member is selected; the profile panel takes its place.
     */
    private void updatePillarVisibility() {
        pillarPanel.setVisibility(MainMapManager.hasSelectedMember() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        drawerManager.register();
        pillarAdapter.invalidate();
        updatePillarVisibility();
        mapState.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mapState.onPostResume();
    }

    @Override
    public void onPause() {
        isVisible = false;
        drawerManager.unregister();
        mapState.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapState.onStop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 100) {
                // A drive's detail screen retagged these trips.
                TransitDetailViewModel.UserTagMode mode =
                        (TransitDetailViewModel.UserTagMode) data.getSerializableExtra("DATA_TAG_MODE");
                for (String tripId : data.getStringArrayExtra("DATA_TRIP_IDS")) {
                    profilePanel.notifyProfileTagChange(tripId, mode);
                }
            } else if (requestCode == 187) {
                // A place of the member's history was named.
                profilePanel.notifyHistoryPlaceNamed(data);
            }
        }
        mapState.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mapState.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerManager.handleHomeItem(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerManager.isDrawerOpen()) {
            drawerManager.closeDrawer();
        } else if (MainMapManager.hasSelectedMember()) {
            // An expanded profile of a member shown on the map rests first; the next Back clears
            // the selection, which brings the member list back.
            FamilyMember member = CirclesManager.getInstance(this)
                    .getActiveFamilyMember(MainMapManager.getSelectedMemberId());
            if (profilePanel.isExpanded() && member != null && member.showOnMap()) {
                profilePanel.showResting();
            } else {
                MainMapManager.clearSelection(this);
            }
        } else {
            super.onBackPressed();
        }
    }
}
