/*
 * Runs the app's main screen: one ViewAnimator holds a map of circle members, a messages page and
 * a places list, and a navigation drawer switches between them while the preference
 * "lastViewInMain" records which one to restore. onCreate checks sign-in, builds the drawer, the
 * navigation controller and the family overlay, then hands the launch intent to onNewIntent.
 * onNewIntent routes notification and deep-link intents by their extras. onStart binds
 * UpdateService, onResume registers broadcast receivers and restarts location updates, and onPause
 * and onStop undo both. Work that needs the service is queued in pendingActions and replayed by
 * processPendingActions, and all status banners share one container whose tag records the layout
 * it shows.
 */
package com.miritec.android.ui;

import com.belroria.android.friendlocator.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.miritec.MemberMapView;
import com.miritec.MemberSelectedEvent;
import com.miritec.LiveAdvisorDialog;
import com.miritec.android.utils.Logger;
import com.miritec.android.shared.utils.Analytics;
import com.miritec.AppRater;
import com.miritec.DistanceFormatter;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.android.data.geofence.GeofencePlace;
import com.miritec.android.data.geofence.GeofenceViolation;
import com.miritec.android.data.map.MapLocation;
import com.miritec.android.location.LocationDispatch;
import com.miritec.android.location.UpdateDispatch;
import com.miritec.android.models.User;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.services.UpdateService;
import com.miritec.android.services.UserService;
import com.miritec.android.ui.addmember.AddMemberFromListActivity;
import com.miritec.android.ui.addmember.other.OtherPhoneSuccessAlert;
import com.miritec.android.ui.checkin.CountingAlert;
import com.miritec.android.ui.checkin.SendingAlert;
import com.miritec.android.ui.family.AddFamilyActivity;
import com.miritec.android.ui.family.MembersActivity;
import com.miritec.android.ui.family.ResendInviteActivity;
import com.miritec.android.ui.help.HelpActivity;
import com.miritec.android.ui.help.TroubleshootingStaleLocationActivity;
import com.miritec.android.ui.instantupdate.OtherPhoneInstantActivity;
import com.miritec.android.ui.premium.PremiumActivity;
import com.miritec.android.ui.settings.MemberPreferencesActivity;
import com.miritec.android.ui.settings.SettingsActivity;
import com.miritec.android.ui.signin.ExchangeTokenActivity;
import com.miritec.android.ui.signin.IntroActivity;
import com.miritec.android.ui.zonealerts.AddPlaceActivity;
import com.miritec.android.ui.zonealerts.GeofencePlaceAddedAlert;
import com.miritec.android.ui.zonealerts.GeofenceTriggeredAlert;
import com.miritec.ApiResponse;
import com.miritec.android.data.CircleStore;
import com.miritec.AppPreferences;
import com.miritec.FamilyMemberSelectListener;
import com.miritec.DrawerController;
import com.miritec.DrawerItem;
import com.miritec.SelfMemberDialog;
import com.miritec.MapSetupRunnable;
import com.miritec.CloseBannerListener;
import com.miritec.BannerHideRunnable;
import com.miritec.BannerClickListener;
import com.miritec.BannerReplaceRunnable;
import com.miritec.BannerShowListener;
import com.miritec.MemberPushRunnable;
import com.miritec.BannerHideListener;
import com.miritec.UnableToLocateAction;
import com.miritec.AirplaneModeAction;
import com.miritec.ConnectionLostAction;
import com.miritec.MapTouchListener;
import com.miritec.AdvisorNeverMindListener;
import com.miritec.LiveAdvisorCallListener;
import com.miritec.PremiumSupportCallListener;
import com.miritec.UpdateServiceConnection;
import com.miritec.MapPanZoomListener2;
import com.miritec.DrawerToggleCallback;
import com.miritec.PromptUpgradeNoListener;
import com.miritec.PromptUpgradeYesListener;
import com.miritec.ZoomIntoMemberRunnable;
import com.miritec.LocationDialogDismissListener;
import com.miritec.LocationSettingsClickListener;
import com.miritec.FamilyLoadTask;
import com.miritec.LocationActionReceiver;
import com.miritec.UpdateActionReceiver;
import com.miritec.MessagesView;
import com.miritec.GeoFenceController;
import com.miritec.GeoFenceStatus;
import com.miritec.NavigationController;
import com.miritec.ActiveCircleListener;
import com.miritec.FamilyOverlay;

import java.util.HashMap;
import java.util.Iterator;

public class MainActivity extends BaseMapActivity implements GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener, FamilyMemberSelectListener, ActiveCircleListener {
    /**
     * Built lazily by createMapView and then added beneath the other children of the map
     * background, so many methods check it for null before use.
     */
    private MemberMapView                 mapView;
    private FamilyOverlay         familyOverlay;
    private MessagesView                  chatView;
    /**
     * At most one family load runs at a time: processPendingActions cancels the previous task
     * before it starts a new one.
     */
    private FamilyLoadTask            refreshTask;
    private GeoFenceController            geoFenceController;
    private AsyncTask<Void, Void, ApiResponse> dialogTask;
    private LocationActionReceiver        locationReceiver;
    private UpdateActionReceiver          updateReceiver;
    /**
     * String resource id of the text in the status banner now showing. showBanner sets it,
     * hideBanner resets it to 0, and onBannerDismissed compares against it.
     */
    private int                           bannerStatusId;
    /**
     * Holds an intent that carries a member push user id, so that it can be acted on after the map
     * is available.
     */
    private Intent                        pendingIntent;
    /**
     * Non-null while a location-accuracy dialog exists; checkLocationSettings builds a new one
     * only when this is null.
     */
    private Dialog                        locationDialog;
    private FamilyMember                  selectedMember;
    private MapLocation                   selectedLocation;
    /**
     * Maps an action key to a member id, which may be null, for actions that arrive before the
     * service is available. processPendingActions removes each key once it has handled it.
     */
    private HashMap<String, Object>       pendingActions     = new HashMap<String, Object>();
    /**
     * Set when an intent picks a drawer item, so that onResume does not replace that choice with
     * the last viewed screen. onPause clears it.
     */
    private boolean                       drawerSelectionPending = false;
    /**
     * Set after a places screen returns (request 112 or 113) so that the next onResume keeps the
     * current page instead of restoring the last view. onResume clears it at its end.
     */
    private boolean                       returnedFromActivity = false;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle         drawerToggle;
    private ActionBar                     actionBar;
    private NavigationController          navigationController;
    private CircleStore                 circleManager;
    private boolean                       locationChecked = false;
    /**
     * When true, onPrepareOptionsMenu hides the three top bar actions.
     */
    private boolean                       chatOpen = false;

    /**
     * Bound in onStart and unbound in onStop, so the two calls must stay paired.
     */
    private ServiceConnection             updateServiceConnection = new UpdateServiceConnection(this);

    /**
     * Maps the saved "lastViewInMain" value to a drawer ordinal. A null value or "map" gives the
     * map item, "messages" gives the messages item and "location_share" gives the members item.
     * Any other string falls through to ordinal 0.
     */
    private int getDefaultDrawerItem() {
        String nav = AppPreferences.getString(this, "lastViewInMain", null);
        int cur_item = 0;

        if (nav != null && !"map".equals(nav)) {
            if ("messages".equals(nav)) {
                cur_item = DrawerItem.messages_drawer_item.ordinal();
            } else if ("location_share".equals(nav)) {
                cur_item = DrawerItem.members_drawer_item.ordinal();
            }
        } else {
            cur_item = DrawerItem.map_drawer_item.ordinal();
        }
        return cur_item;
    }

    /**
     * @return If we have loaded family details within the last 5 minutes
     */
    private boolean hasRecentFamilyData() {
        // Data counts as stale only when the last update is more than 5 minutes old and the store
        // is online. For example, an update 6 minutes ago while online returns false, while the
        // same age while offline moves on to the size check. An empty overlay returns false even
        // when the data is fresh.
        long time = System.currentTimeMillis();
        if (circleManager.getLastUpdateTime() < time - (5 * DateUtils.MINUTE_IN_MILLIS)
                && !circleManager.isOffline()) {
            return false;
        } else if (mapView.getFamilyOverlay().size() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True only when the displayed page is tagged "map" and the map view has been built.
     */
    public boolean isMapActive() {
        return isViewShowing("map") && mapView != null;
    }

    /**
     * Does nothing unless the map is showing. With stale or empty family data it shows the
     * spinner, clears and hides the overlay and marks it loading. Otherwise it shows the overlay
     * and pushes the current selection into it.
     */
    private void refreshMapOverlays() {
        if (isMapActive()) {
            mapView.refreshPlaces();
            mapView.updateFamily(isSelectedLocationCurrent(), isMapActive());

            if (!hasRecentFamilyData()) {
                mapView.showProgress();
                familyOverlay.reset();
                familyOverlay.hide();
                mapView.getFamilyOverlay().setLoading(true);
            } else {
                mapView.hideProgress();
                familyOverlay.show();
                updateFamilyOverlaySelection();
            }
        }
    }

    /**
     * Compares references, not coordinates: the result is true only when selectedLocation is the
     * very object stored in the selected member's location.
     */
    private boolean isSelectedLocationCurrent() {
        if (selectedMember == null || selectedLocation != selectedMember.location)
            return false;
        return true;
    }

    private void initFamilyOverlay() {
        // The overlay is built from getOverlayData before any family load, and a package-prefixed
        // login-succeeded broadcast is then sent.
        familyOverlay = new FamilyOverlay(this, this, getOverlayData(), true);

        sendBroadcast(new Intent(getPackageName() + ".sap.LOGED_IN_SUCCEEDED"));
    }

    @Override
    public void processPendingActions() {
        try {
            // Stops when the user is not signed in, because ensureAuthenticated has already
            // finished this screen and opened the intro.
            if (!ensureAuthenticated())
                return;

            // Location updates and family loading start only when the inherited loading flag is
            // false. FLAG_CANCEL_CURRENT replaces any earlier location PendingIntent, so only one
            // request target exists.
            if (!loading) {
                // start sending location
                service.requestLocationUpdates(createLocationPendingIntent(PendingIntent.FLAG_CANCEL_CURRENT));
                // load family information
                if (refreshTask != null)
                    refreshTask.cancel(true);
                refreshTask = new FamilyLoadTask(this);
                refreshTask.execute();
            }

            navigationController.refresh();

            if (isMessagesShowing() && chatView != null) {
                chatView.loadMessages();
            }
            
            if (geoFenceController != null) {
                geoFenceController.refresh(isGeoFencesShowing());
            }

            // restore selected location
            this.selectedMember = circleManager.getCurrentMember();
            // isMapReady is true when no map view exists or it is still loading. In that case
            // applySelectedLocation rebuilds the map if a saved location exists; otherwise the
            // overlays are refreshed and auto zoom is turned off.
            if (isMapReady())
                applySelectedLocation();
            else {
                refreshMapOverlays();
                if(isMapActive() && mapView != null)
                {
                	mapView.setAutoZoom(false);
                } 
            }

            // this will apply any pending actions
            if (!pendingActions.isEmpty()) {
                // Each recognised key is handled and then removed from pendingActions, whether or
                // not a member id was present.
                Iterator<String> iter = pendingActions.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    if (key.equalsIgnoreCase("com.miritec.service.ZOOM_INTO_USER")) {
                        String memberId = (String) pendingActions.get(key);
                        if (memberId != null) {
                            FamilyMember member = circleManager.getMember(memberId);
                            Location location = member.getLocation();
                            // GeoPoint takes microdegrees, so each coordinate is scaled by 1E6 and
                            // truncated: latitude 37.7749 becomes 37774900.
                            int lat = (int) (member.getLocation().getLatitude() * 1E6);
                            int lng = (int) (member.getLocation().getLongitude() * 1E6);
                            GeoPoint point = new GeoPoint(lat, lng);
                            // Builds the map first, because a zoom action can arrive before the
                            // map page has been shown.
                            if (mapView == null) {
                                createMapView();
                            }
                            mapView.getController().animateTo(point);
                            // Zoom level 16 is used to focus on a single member.
                            mapView.getController().setZoom(16);
                        }
                        pendingActions.remove("com.miritec.service.ZOOM_INTO_USER");
                    } else if (key.equalsIgnoreCase("com.miritec.service.RESEND_INVITE")) {
                        String memberId = (String) pendingActions.get(key);
                        if (memberId != null) {
                            FamilyMember member = circleManager.getMember(memberId);
                            startActivity(ResendInviteActivity.createIntent(this,
                                    circleManager.getActiveCircle(), member));
                        }
                        pendingActions.remove("com.miritec.service.RESEND_INVITE");
                    } else if (key.equalsIgnoreCase("com.miritec.service.ADD_PLACE")) {
                        // The same code, 112, is sent as an extra and used as the request code, so
                        // onActivityResult refreshes the geofence list when a place comes back.
                        Intent place = new Intent(this, AddPlaceActivity.class);
                        place.putExtra("com.miritec.ui.CIRCLE", circleManager.getActiveCircle());
                        place.putExtra("com.miritec.ui.MEMBER_ID", selectedMember.getUserID());
                        place.putExtra("com.miritec.ui.REQUEST_CODE", 112);
                        startActivityForResult(place, 112);
                        pendingActions.remove("com.miritec.service.ADD_PLACE");
                    }
                }
            }
        } catch (RemoteException e) {
            // A RemoteException from the bound service aborts the rest of the replay; it is only
            // logged.
            Logger.error("MainActivity", "Could not check family member info", e);
        }
    }

    /**
     * Pushes fresh overlay data only while the map is showing.
     */
    private void updateFamilyOverlaySelection() {
        if (isMapActive())
            familyOverlay.update(getOverlayData());
    }

    /**
     * Writes the saved location back into the selected member before creating the map view, so the
     * overlay draws the member there.
     */
    private void applySelectedLocation() {
        if (selectedLocation != null && selectedMember != null) {
            selectedMember.location = selectedLocation;
            createMapView();
        }
    }

    /**
     * When the user is not signed in, the screen may continue only if the launch URI has host
     * "login" or a path containing both "merge/android" and "recommender". For example, a
     * signed-out launch with no URI returns false. In every rejected case the screen finishes and
     * IntroActivity starts with CLEAR_TOP.
     */
    private boolean ensureAuthenticated() {
        // proceed if we are authenticated or doing a user token exchange
        Uri uri = getIntent().getData();
        if (!User.isAuthenticated(this) && (uri == null
                || (!("login".equals(uri.getHost())) && (!uri.getPath().contains("merge/android") || !uri.getPath().contains("recommender"))))) {
            finish();
            Intent intro = new Intent(getApplicationContext(), IntroActivity.class);
            intro.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intro);
            return false;
        }

        return true;
    }

    /**
     * Builds the map view only once, while the field is still null. Setup code runs 5 seconds
     * after creation, and index 0 keeps the map under the other children of the background. The
     * zone overlay is reset right after the map is attached.
     */
    private void createMapView() {
        if (isMapReady() && mapView == null) {
            ViewGroup background = (ViewGroup) findViewById(R.id.mapview_background);
            mapView = new MemberMapView(this, getString(R.string.map_api_key));
            mapView.postDelayed(new MapSetupRunnable(this), 5 * DateUtils.SECOND_IN_MILLIS);
            mapView.setClickable(true);
            mapView.setEnabled(true);
            mapView.setOnTouchListener(new MapTouchListener(this));
            mapView.setOnPanAndZoomListener(new MapPanZoomListener2(this));
            FrameLayout.LayoutParams mapLP = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            background.addView(mapView, 0, mapLP);
            resetZoneOverlay();
        }
    }

    /**
     * This intent and the location one both use request code 0 but carry different actions, so
     * they are separate PendingIntents. FLAG_NO_CREATE tests whether one exists, and
     * FLAG_CANCEL_CURRENT replaces it.
     */
    private PendingIntent createUpdatePendingIntent(int flags) {
        return PendingIntent.getBroadcast(this, 0,
                new Intent("com.miritec.android.ui.UPDATE_ACTION"), flags);
    }

    private PendingIntent createLocationPendingIntent(int flags) {
        return PendingIntent.getBroadcast(this, 0,
                new Intent("com.miritec.android.ui.LOCATION_ACTION"), flags);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates UpdateService if it is not already running, and the connection
        // object receives the binder.
        Analytics.track("main");
        
        bindService(new Intent(this, UpdateService.class),
                updateServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // Member and zone popups are dismissed and update dispatch is stopped before the service
        // is unbound.
        clearSelectionState();
        UpdateDispatch.stopUpdates(this);

        if (chatView != null) {
            chatView.stop();
        }

        // Clean up service connection
        unbindService(updateServiceConnection);

        super.onStop();
    }

    @Override
    protected void onResume() {
        // Receivers are registered here and unregistered in onPause, so broadcasts reach this
        // screen only while it is in the foreground.
        locationReceiver = new LocationActionReceiver(this);
        IntentFilter locationFilter = new IntentFilter("com.miritec.android.ui.LOCATION_ACTION");
        registerReceiver(locationReceiver, locationFilter);
        updateReceiver = new UpdateActionReceiver(this);
        IntentFilter updateFilter = new IntentFilter("com.miritec.android.ui.UPDATE_ACTION");
        // The same update receiver also listens for the package-prefixed custom intents about the
        // active circle and avatars.
        updateFilter.addAction(getPackageName() + ".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED");
        updateFilter.addAction(getPackageName() + ".CustomIntent.ACTION_ACTIVE_CIRCLE_NO_CHANGE");
        updateFilter.addAction(getPackageName() + ".CustomIntent.ACTION_CIRCLE_UPDATE_FAILED");
        updateFilter.addAction(getPackageName() + ".CustomIntent.ACTION_AVATAR_UPDATE");
        registerReceiver(updateReceiver, updateFilter);

        // starts location monitoring if not already running
        if (service != null && createLocationPendingIntent(PendingIntent.FLAG_NO_CREATE) == null) {
            try {
                service.requestLocationUpdates(createLocationPendingIntent(PendingIntent.FLAG_CANCEL_CURRENT));
            } catch (RemoteException e) {
                Logger.error("MainActivity", "Unable to setup location", e);
            }
        }
        
        setForeground(this, true);

        // check location settings
        checkLocationSettings();

        if (mapView != null) {
            // Satellite imagery is switched off whenever the map zoom is below level 18.
            if (mapView.getZoomLevel() < 18 && mapView.isSatellite())
                mapView.setSatellite(false);

            // update network failure banner if needed
            if (circleManager.isOffline())
                showNetworkFailureBanner();
            else
                hideNetworkFailureBanner();
        }

        // handle push or default
        if (getIntent().hasExtra("com.miritec.push.USER_ID")) {
            pendingIntent = getIntent();
        } else if (!drawerSelectionPending && !returnedFromActivity) {
            // select view based on last viewed main screens
            String lastView = AppPreferences.getString(this, "lastViewInMain", null);
            if (lastView == null || "map".equals(lastView)) {
                resetZoneOverlay();
            } else if ("messages".equals(lastView)) {
                // The flag is also written into the activity's stored intent before the messages
                // page opens.
                getIntent().putExtra("com.miritec.ui.OPEN_MESSAGES", true);
                showMessages();
            } else if ("location_share".equals(lastView)) {
                openMembers();
            }
        }

        // reset the return from activity flag
        returnedFromActivity = false;

        if (navigationController != null)
            navigationController.onResume();

        // The base onResume runs last, after the receivers, banners and view restoration are in
        // place.
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (locationReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is ignored.
            try {
                unregisterReceiver(locationReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
        if (updateReceiver != null) {
            try {
                unregisterReceiver(updateReceiver);
            } catch (IllegalArgumentException e) {
            }
        }

        // The pending PendingIntents are cancelled below, so the FLAG_NO_CREATE check in onResume
        // finds none and requests location updates again.
        clearPendingSelection();
        
        PendingIntent pending = createUpdatePendingIntent(PendingIntent.FLAG_NO_CREATE);       
        if (pending != null) {
            pending.cancel();
        }
        
        setForeground(this, false);

        pending = createLocationPendingIntent(PendingIntent.FLAG_NO_CREATE);
        if (pending != null) {
            pending.cancel();
        }
        
        drawerSelectionPending = false;

        if (navigationController != null)
            navigationController.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Analytics.init(this);
        
        // "apptoforeground" is tracked only when this is the main activity and no other activity
        // is counted yet.
        if(isInstanceOf(MainActivity.class) && getActivityCount() == 0)
        {
            Analytics.track("apptoforeground");
        }

        super.onCreate(savedInstanceState);

        // Check if we're coming from a user token exchange
        Intent i = getIntent();
        Uri uri = i.getData();
        // A URI whose path contains "merge/android" hands the work to ExchangeTokenActivity and
        // ends this screen before any sign-in check.
        if (uri != null && uri.getPath().contains("merge/android")) {
            // Exchange token
            super.onCreate(savedInstanceState);
            finish();
            Intent exchange = new Intent(getApplicationContext(),
                    ExchangeTokenActivity.class);
            exchange.setData(uri);
            startActivity(exchange);
            return;
        }

        if (!ensureAuthenticated())
            return;

        UserService.fetchUser(this);
        geoFenceController = new GeoFenceController(this);

        // extract push notification info
        if (getIntent().hasExtra("com.miritec.push.USER_ID")) {
            pendingIntent = getIntent();
        }

        // Setup nav drawer
        drawerController = new DrawerController(this, DrawerItem.map_drawer_item.ordinal(),
                R.layout.main_nav);

        initFamilyOverlay();

        // setup the base layout for nav drawer
        setupDrawer();
        
        // setup the navigation controller
        navigationController = new NavigationController(this, actionBar, this);
        navigationController.refresh();

        // The circle store is assigned before openDrawerItem, which needs it for the premium item,
        // and before onNewIntent routes the launch intent.
        circleManager = CircleStore.getInstance(this);
        openDrawerItem(DrawerItem.map_drawer_item.ordinal());
        
        // Finally, call on new intent and pass this intent along to go to the correct screen
        onNewIntent(getIntent());
    }
    
    /**
     * Initialize the appbar and drawer controls
     */
    private void setupDrawer() {
        actionBar = getSupportActionBar();
        drawerLayout = drawerController.getDrawerLayout();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        drawerToggle = new DrawerToggleCallback(this, this, drawerLayout,
                R.drawable.ic_drawer, R.string.drawer_open,
                R.string.drawer_close);

        drawerToggle.syncState();
        drawerController.setDrawerToggle(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(true);
    }

    /**
     *  Called when the active circle changed so the selection,
     *  overlays and lists are reset.
     */
    @Override
    public void onActiveCircleChanged(int circleId) {
        // Selection, popups, drawer entries, geofences and the zone overlay are all reset before
        // the new circle's current member is selected.
        clearSelectionState();
        clearPendingSelection();
        drawerController.refresh();
        geoFenceController.reset();
        resetZoneOverlay();
        selectedMember = circleManager.getCurrentMember();

        if (isMessagesShowing() && chatView != null) {
            chatView.loadMessages();
        }

        if (geoFenceController != null) {
            geoFenceController.refresh(isGeoFencesShowing());
        }
    }

    /**
     * Positions come from the drawer controller; an unknown position shows an error instead of
     * switching pages. The premium item opens the premium screen for premium circles and the
     * splash screen otherwise.
     */
    public void openDrawerItem(int position) {
        DrawerItem item = drawerController.getItem(position);
        if (item != null) {
            switch(item) {
                case map_drawer_item:
                    showMap();
                    break;
                case messages_drawer_item:
                    showMessages();
                    break;
                case places_drawer_item:
                    openPlaces();
                    break;
                case members_drawer_item:
                    openMembers();
                    break;
                case premium_drawer_item:
                    if (circleManager.isPremium()) {
                        openPremium();
                    } else {
                        openPremiumSplash();
                    }
                    break;
                case help_drawer_item:
                    openHelp();
                    break;
                case settings_drawer_item:
                    openSettings();
                    break;
                default:
                    break;
            }
        } else {
            DistanceFormatter.showError(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // Request 20 comes from settings or member preferences. If the user is no longer
            // logged in, the overlay is cleared and the app returns to the intro screen.
            case 20:
                if (!AppPreferences.isLoggedIn(this)) {
                    updateFamilyOverlaySelection();
                    if(mapView != null && mapView.getFamilyOverlay() != null)
                    	mapView.getFamilyOverlay().clear();
                    finish();
                    Intent intro = new Intent(getApplicationContext(), IntroActivity.class);
                    intro.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intro);
                }
                break;
            case 104:
                // Result 105 means the member was not added. Result 203 carries the member id in
                // "uid"; the map then zooms to 16, centres on the member and selects them.
                if (resultCode == 105) {
                    Toast w = Toast.makeText(this, getString(R.string.member_not_added), 
                            Toast.LENGTH_LONG);
                    w.setGravity(Gravity.CENTER, 0, 0);
                    w.show();
                } else if (resultCode == 203) {
                    // get user info
                    String memberId = data.getStringExtra("uid");
                    FamilyMember member = getMemberById(memberId);
                    Location location = member.getLocation();
                    if (location != null) {
                        MapController controller = mapView.getController();
                        controller.setZoom(16);
                        GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6),
                                (int) (location.getLongitude() * 1E6));
                        controller.setCenter(point);
                        // mimic selecting the person from the overlay
                        mapView.selectMember(memberId);
                    }
                }
                break;
            case 112:
            case 113:
                // Places screens (112, 113) refresh the geofence list only when a place object
                // comes back, and always mark the return so onResume keeps the current page.
                if (data != null) {
                    if (data.hasExtra("com.miritec.ui.PLACE_OBJECT")) {
                        geoFenceController.refresh(isGeoFencesShowing());
                    }
                }
                returnedFromActivity = true;
                break;
            case 119:
                // Premium results choose the dialog built by onCreateDialog: 202 opens the live
                // advisor dialog (id 1) and 205 the premium support dialog (id 3).
                if (resultCode == 202) {
                    showDialog(1);
                } else if (resultCode == 205) {
                    showDialog(3);
                }
                break;
            case 121:
                // Result 206 from the members screen finishes this screen too.
                if (resultCode == 206)
                    finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug("MainActivity", "Intent: " + intent);
        Logger.debug("MainActivity", "Extra: " + intent.getExtras());
        if (intent.hasExtra("com.miritec.ui.METRICS")) {
            Analytics.track(intent.getStringExtra("com.miritec.ui.METRICS"));
        }

        // switch the active circle if requested
        String action = intent.getAction();
        // This action is the one set by createIntent. An unknown circle id shows a toast and
        // leaves the active circle unchanged.
        if (action != null && action.equals("com.miritec.android.ui.CHANGE_ACTIVE_CIRCLE_ACTION")) {
            String circleId = intent.getStringExtra("com.miritec.ui.CIRCLE_ID");
            if (circleId != null) {
                if (circleManager.getCircle(circleId) != null) {
                    circleManager.setActiveCircle(circleManager.getCircle(circleId));
                } else {
                    Toast.makeText(this, getString(R.string.circle_notification_not_found),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        if (intent.hasExtra("com.miritec.push.DRAWER_SELECTION")) {
            int position = intent.getIntExtra("com.miritec.push.DRAWER_SELECTION",
                    DrawerItem.map_drawer_item.ordinal());
            // Marks the choice so that the following onResume does not restore the last viewed
            // screen over it.
            drawerSelectionPending = true;
            openDrawerItem(position);
        } else if (intent.getBooleanExtra("com.miritec.ui.OPEN_MESSAGES", false)) {
            if (intent.hasExtra("com.miritec.service.NOTIFICATION")
                    && intent.getIntExtra("com.miritec.push.TYPE", 0) == 1) {
                Analytics.track("message-push-backtoapp");
            }
            String circleId = intent.getStringExtra("com.miritec.ui.CIRCLE_ID");
            if (circleId != null) {
                if (circleManager.getCircle(circleId) != null) {
                    circleManager.setActiveCircle(circleManager.getCircle(circleId));
                } else {
                    Toast.makeText(this, getString(R.string.circle_notification_not_found),
                            Toast.LENGTH_SHORT).show();
                }
            }
            showMessages();
        } else if (intent.hasExtra("com.miritec.ui.USER_LOCATED")) {
            // The alert launch task is registered with addTask before it runs.
            AsyncTask<Void, Void, Exception> task = OtherPhoneSuccessAlert.createLaunchTask(this,
                    intent.getStringExtra("com.miritec.service.CIRCLE_ID"),
                    intent.getStringExtra("com.miritec.service.USER_ID"));
            addTask(task);
            task.execute();
        } else if (intent.hasExtra("com.miritec.push.USER_ID")) {
            showMap();
            pendingIntent = intent;
        } else if (intent.hasExtra("com.miritec.service.GEOFENCE_CREATED")) {
            if (intent.hasExtra("com.miritec.service.NOTIFICATION")) {
                Analytics.track("geofencing-push-backtoapp");
            }
            String circleId = intent.getStringExtra("com.miritec.service.CIRCLE_ID");
            if (intent.hasExtra("com.miritec.ui.PLACE_OBJECT")) {
                startActivity(GeofencePlaceAddedAlert.createIntent(this, circleId,
                        (GeofencePlace) intent.getParcelableExtra("com.miritec.ui.PLACE_OBJECT")));
                // The created-geofence extra is removed only when an alert was launched for a
                // place object.
                intent.removeExtra("com.miritec.service.GEOFENCE_CREATED");
            }
        } else if (intent.hasExtra("com.miritec.service.GEOFENCE_VIOLATED")) {
            if (intent.hasExtra("com.miritec.service.NOTIFICATION")) {
                Analytics.track("geofencing-push-backtoapp");
            }
            intent.getStringExtra("com.miritec.service.USER_ID");
            if (intent.hasExtra("com.miritec.ui.VIOLATION_OBJECT")) {
                String circleId = intent.getStringExtra("com.miritec.ui.CIRCLE_ID");
                Circle circle;
                // A null or empty circle id, or one the store does not know, leads to the "unable
                // to locate" toast instead of the alert.
                if (!TextUtils.isEmpty(circleId)) {
                    circle = circleManager.getCircle(circleId);
                } else {
                    circle = null;
                }
                if (circle != null) {
                    circleManager.setActiveCircle(circle);
                    startActivity(GeofenceTriggeredAlert.createIntent(this, circle,
                            (GeofencePlace) intent.getParcelableExtra("com.miritec.ui.PLACE_OBJECT"),
                            (GeofenceViolation) intent.getParcelableExtra("com.miritec.ui.VIOLATION_OBJECT"),
                            intent.getStringExtra("com.miritec.ui.TITLE")));
                } else {
                    Toast.makeText(this, R.string.unable_to_locate, Toast.LENGTH_LONG).show();
                }
            }
        } else if (intent.hasExtra("com.miritec.service.PROMPT_UPGRADE")) {
            String userId = intent.getStringExtra("com.miritec.service.USER_ID");
            if (intent.hasExtra("com.miritec.service.MESSAGE")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                if (intent.hasExtra("com.miritec.service.TITLE")) {
                    builder.setTitle(intent.getStringExtra("com.miritec.service.TITLE"));
                } else {
                    builder.setTitle(null);
                }
                // The upgrade prompt cannot be cancelled with back; only Yes or No closes it.
                builder.setMessage(intent.getStringExtra("com.miritec.service.MESSAGE"))
                        .setCancelable(false)
                        .setPositiveButton("Yes", new PromptUpgradeYesListener(this, userId))
                        .setNegativeButton("No", new PromptUpgradeNoListener(this));
                builder.create().show();
            }
        } else if (intent.hasExtra("com.miritec.service.CRIME")) {
            if (intent.hasExtra("com.miritec.service.NOTIFICATION")) {
                Analytics.track("crime-push-backtoapp");
            }
            showMap();
            FamilyMember member = circleManager.getCurrentMember();
            member.getLocation();
            // The view centres on the current member at zoom 17, which is closer than the 16 used
            // for other member zooms.
            GeoPoint point = new GeoPoint((int) (member.getLocation().getLatitude() * 1E6),
                    (int) (member.getLocation().getLongitude() * 1E6));
            mapView.getController().animateTo(point);
            mapView.getController().setZoom(17);
        } else if (intent.hasExtra("com.miritec.service.STALE_LOCATION")) {
            if (intent.hasExtra("com.miritec.service.NOTIFICATION")) {
                Analytics.track("stale-push-backtoapp");
            }
            showMap();
            AsyncTask<Void, Void, Exception> task = TroubleshootingStaleLocationActivity.createLaunchTask(this,
                    intent.getStringExtra("com.miritec.service.CIRCLE_ID"),
                    intent.getStringExtra("com.miritec.service.USER_ID"));
            addTask(task);
            task.execute();
            Analytics.track("member-stale-main");
        } else if (intent.getBooleanExtra("com.miritec.ui.UPGRADED_TO_PREMIUM", false)) {
            openPremium();
        } else if (intent.hasExtra("com.miritec.service.PREMIUM_SPLASH")) {
            if (intent.hasExtra("com.miritec.service.PREMIUM_SPLASH")) {
                Analytics.track("backtoapp-premium");
            }
            showMap();
            Intent premium = new Intent(this, PremiumSplashActivity.class);
            premium.putExtra("com.miritec.ui.SHOW_PREMIUM_UPON_UPGRADE", true);
            startActivity(premium);
        } else if (intent.hasExtra("com.miritec.service.RESEND_INVITE")) {
            Analytics.track("backtoapp-reinvite");
            // With the service bound, the resend screen opens at once. Otherwise the member id is
            // queued under the same key that processPendingActions looks for.
            if (getService() != null) {
                String userId = intent.getStringExtra("com.miritec.service.USER_ID");
                if (userId != null) {
                    FamilyMember member = circleManager.getMember(userId);
                    startActivity(ResendInviteActivity.createIntent(this,
                            circleManager.getActiveCircle(), member));
                } else {
                    Logger.warn("MainActivity",
                            "No user id was included in the push notification so unable to launch the app hook");
                }
            } else {
                // handled once the service is connected
                pendingActions.put("com.miritec.service.RESEND_INVITE",
                        intent.getStringExtra("com.miritec.service.USER_ID"));
            }
        } else if (intent.hasExtra("com.miritec.service.ZOOM_INTO_USER")) {
            if (intent.hasExtra("com.miritec.service.NOTIFICATION")) {
                Analytics.track("backtoapp-membermap");
            }
            showMap();
            String userId = intent.getStringExtra("com.miritec.service.USER_ID");
            if (userId != null) {
                FamilyMember member = circleManager.getMember(userId);
                // The zoom is posted to the map view's message queue, so it runs on the UI thread
                // after this method and the switch to the map.
                mapView.post(new ZoomIntoMemberRunnable(this, member));
            }
        } else if (intent.hasExtra("com.miritec.service.ADD_PLACE")) {
            if (intent.hasExtra("com.miritec.service.NOTIFICATION")) {
                Analytics.track("backtoapp-newplace");
            }
            // Adding a place needs geofencing status OK; any other status shows the live advisor
            // dialog, which is kept with addDialog.
            if (geoFenceController.getStatus() == GeoFenceStatus.OK) {
                FamilyMember member = circleManager.getCurrentMember();
                Intent place = new Intent(this, AddPlaceActivity.class);
                place.putExtra("com.miritec.ui.CIRCLE", circleManager.getActiveCircle());
                place.putExtra("com.miritec.ui.MEMBER_ID", member.getUserID());
                place.putExtra("com.miritec.ui.REQUEST_CODE", 112);
                startActivityForResult(place, 112);
            } else {
                LiveAdvisorDialog dialog = LiveAdvisorDialog.create(this);
                dialog.show();
                addDialog(dialog);
            }
        } else if (intent.hasExtra("com.miritec.service.NEW_INVITE")) {
            if (intent.hasExtra("com.miritec.service.NOTIFICATION")) {
                Analytics.track("backtoapp-invitescreen");
            }
            showMap();
            startActivityForResult(AddFamilyActivity.createIntent(getApplicationContext()), 10);
        }

        // This check reads getIntent(), the activity's stored intent, not the intent argument, and
        // it runs after whichever branch was taken.
        Uri uri = getIntent().getData();
        if (uri != null && uri.getHost().equals("recommender")) {
            startActivity(new Intent(this, AddMemberFromListActivity.class));
            Analytics.track("member-list-add");
        }
    }

    public boolean isAirplaneModeOn() {
        // Reads the system airplane-mode setting, treating a missing value as 0, that is off.
        return Settings.System.getInt(getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

    private void checkLocationSettings() {
        // Airplane mode only shows a banner; the provider checks below still run.
        if (isAirplaneModeOn()) {
            Logger.debug("MainActivity", "Airplane Mode detected");
            showConnectionBanner();
            
        }
        boolean wifiEnabled = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
                .isWifiEnabled();
        LocationManager man = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean networkEnabled = LocationDispatch.isProviderEnabled(man, LocationManager.NETWORK_PROVIDER);
        boolean gpsEnabled = LocationDispatch.isProviderEnabled(man, LocationManager.GPS_PROVIDER);

        // The dialog is considered only when at least one of Wi-Fi, network location or GPS is
        // off.
        if (!wifiEnabled || !networkEnabled || !gpsEnabled) {
            SharedPreferences prefs = getSharedPreferences(getPackageName() + ".LOCATION_CHECK_PREFS",
                    Context.MODE_PRIVATE);
            int lastState = prefs.getInt("com.miritec.ui.LAST_LOCATION_STATE", 0);
            long lastCheck = prefs.getLong("com.miritec.ui.LAST_LOCATION_CHECK", 0);
            // bit mask of enabled providers: wifi = 1, network = 2, gps = 4
            int state = (wifiEnabled ? 1 : 0) + (networkEnabled ? 2 : 0)
                    + (gpsEnabled ? 4 : 0);
            if (locationDialog == null && 
                    (((System.currentTimeMillis() - lastCheck) > 2 * DateUtils.WEEK_IN_MILLIS)
                        || (lastState != state && (System.currentTimeMillis() - lastCheck) > DateUtils.WEEK_IN_MILLIS)
                        || (!networkEnabled && !gpsEnabled))
                    ) {
                locationDialog = new Dialog(this);
                locationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                locationDialog.setContentView(R.layout.location_accuracy);
                // The preferences are handed to the dismiss listener along with the dialog.
                locationDialog.setOnDismissListener(new LocationDialogDismissListener(this, prefs));
                updateLocationStatusIcons();

                locationDialog.findViewById(R.id.btn_settings).setOnClickListener(new LocationSettingsClickListener(this));
                locationDialog.findViewById(R.id.btn_close).setOnClickListener(new CloseBannerListener(this));
                // The dialog is built but not shown when the activity is finishing.
                if (!isFinishing()) {
                    Analytics.track("location-warning");
                    locationDialog.show();
                }
            }
        }
    }

    // Helper method to update the status icons
    private void updateLocationStatusIcons() {
        // Provider states are read again here, so the icons match the current settings rather than
        // those seen by the caller. A runnable that hides the banner is posted 5 seconds later.
        if (locationDialog != null) {
            boolean wifiEnabled = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
                    .isWifiEnabled();
            LocationManager man = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            boolean networkEnabled = LocationDispatch.isProviderEnabled(man, LocationManager.NETWORK_PROVIDER);
            boolean gpsEnabled = LocationDispatch.isProviderEnabled(man, LocationManager.GPS_PROVIDER);

            if (wifiEnabled) {
                ((ImageView) locationDialog.findViewById(R.id.img_status_wifi)).setImageResource(R.drawable.check);
            } else {
                ((ImageView) locationDialog.findViewById(R.id.img_status_wifi)).setImageResource(R.drawable.x);
            }
            if (networkEnabled) {
                ((ImageView) locationDialog.findViewById(R.id.img_status_networks)).setImageResource(R.drawable.check);
            } else {
                ((ImageView) locationDialog.findViewById(R.id.img_status_networks)).setImageResource(R.drawable.x);
            }

            if (gpsEnabled) {
                ((ImageView) locationDialog.findViewById(R.id.img_status_gps)).setImageResource(R.drawable.check);
            } else {
                ((ImageView) locationDialog.findViewById(R.id.img_status_gps)).setImageResource(R.drawable.x);
            }
            locationDialog.findViewById(R.id.img_status_gps).postDelayed(
                    new BannerHideRunnable(this), 5 * DateUtils.SECOND_IN_MILLIS);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: an open drawer clears the pending selection; on the map a
        // visible member popup is hidden; on the places list the default screen returns and the
        // drawer icon comes back. Anything else uses the default back behaviour.
        if (isDrawerOpen()) {
            clearPendingSelection();
        } else if (isMapActive()) {
            if (mapView.getFamilyOverlay() != null
                    && mapView.getFamilyOverlay().getPopup() != null
                    && mapView.getFamilyOverlay().getPopup().getVisibility() == View.VISIBLE) {
                mapView.getFamilyOverlay().getPopup().setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        } else if (isGeoFencesShowing()) {
            openDrawerItem(getDefaultDrawerItem());
            drawerToggle.setDrawerIndicatorEnabled(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.topbar_buttons, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The first three menu items appear only on the map, with the chat closed and the circle
        // loaded. showViewAtIndex invalidates the menu so this is recomputed on each page change.
        boolean showIcons = isViewShowing("map") && !chatOpen && this.circleManager.isLoaded();
        menu.getItem(0).setVisible(showIcons);
        menu.getItem(1).setVisible(showIcons);
        menu.getItem(2).setVisible(showIcons);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!drawerToggle.onOptionsItemSelected(null)) {
            // Top bar items are matched by their order value against integer resources rather than
            // by item id.
            int order = item.getOrder();
            Resources r = getResources();
            boolean result = true;
            if (item.getItemId() == android.R.id.home) {
                // On the places list the home button works as back and restores the default
                // screen; anywhere else it opens or closes the drawer.
                if (isGeoFencesShowing()) {
                    openDrawerItem(getDefaultDrawerItem());
                    drawerToggle.setDrawerIndicatorEnabled(true);
                } else {
                    drawerController.toggleDrawer();
                }
            } else if (order == r.getInteger(R.integer.alert_item_order)) {
                openPanicAlert();
                Analytics.track("topbar-panic");
            } else if (order == r.getInteger(R.integer.chat_item_order)) {
                openQuickNote();
                Analytics.track("topbar-quicknote");
            } else if (order == r.getInteger(R.integer.checkin_item_order)) {
                openCheckIn();
                Analytics.track("topbar-checkin");
            } else {
                Logger.warn("MainActivity", "Unhandled menu item:" + item.getItemId() + " order:" + item.getOrder());
                result = super.onOptionsItemSelected(item);
            }

            return result;
        }

        return true;
    }

    private void openPanicAlert() {
        startActivity(CountingAlert.createIntent(this, circleManager.getActiveCircleId()));
    }

    private void openQuickNote() {
        startActivity(QuickNoteActivity.createIntent(this, circleManager.getActiveCircle()));
    }

    private void openCheckIn() {
        startActivity(SendingAlert.createIntent(this, circleManager.getActiveCircleId(), 1));
    }

    // Reusable method to set banners in main screen
    private void showBanner(int status_string, int status_icon, Runnable onClickAction, Runnable dismissRun) {
        ViewGroup banner = (ViewGroup) showStatusBanner(R.layout.status_banner, -1, dismissRun);
        if (banner != null) {
            TextView text = (TextView) banner.findViewById(R.id.status_text);
            if (text != null) {
                text.setText(status_string);
                bannerStatusId = status_string;
                banner.setOnClickListener(new BannerClickListener(this,  onClickAction));
            }
        }
    }

    /* If banner id is not present for the child id, then layout inflated and shown */
    public View showStatusBanner(int bannerId, int childId, Runnable dismissRun) {
        ViewGroup banner = null;
        if (childId < 0 || findViewById(childId) == null) {
            banner = (ViewGroup) findViewById(R.id.banner);
            // inflate and show the banner if not already showing
            if (!new Integer(bannerId).equals(banner.getTag())) {
                banner.setTag(bannerId);
                // hide existing banner with a callback to inflate
                // the new view and show it
                if (banner.getVisibility() == View.VISIBLE) {
                    hideBanner(
                            new BannerReplaceRunnable(this, bannerId, childId, dismissRun)
                       );
                } else {
                    Animation anim = AnimationUtils.loadAnimation(this,  R.anim.slide_down);
                    anim.setAnimationListener(new BannerShowListener(this, banner, dismissRun));
                    banner.removeAllViews();
                    getLayoutInflater().inflate(bannerId, banner);
                    banner.startAnimation(anim);
                    banner.postInvalidate();
                }
            }
        }
        return banner;
    }

    /**
     * Only the banner whose text matches the saved string id is hidden, so a dismiss callback from
     * an older banner is ignored.
     */
    public void onBannerDismissed(int id) {
        if (id == bannerStatusId)
            dismissBanner(R.layout.status_banner);
    }

    /**
     * Hides the banner only when its tag equals the given layout id; the id is boxed to Integer
     * for the equals call.
     */
    public void dismissBanner(int id) {
        View banner = findViewById(R.id.banner);
        Object tag = banner.getTag();
        if (tag instanceof Integer) {
            if (tag.equals(id))
                hideBanner(null);
        }
    }

    /**
     * Acts only with an intent, a bound service and a map view, and only while messages are
     * showing or the map is not ready. The user id extra is then removed even if no member is
     * found, and the result is true only when a member with a location was posted to the map.
     */
    private boolean handleMemberPush(Intent intent) {
        boolean status = false;
        if (intent != null && service != null && mapView != null) {
            String memberId = intent
                    .getStringExtra("com.miritec.push.USER_ID");
            if (isViewShowing("messages")
                    || !isMapReady()) {
                FamilyMember member = getMemberById(memberId);
                // remove info from intent since we handled it already
                intent.removeExtra("com.miritec.push.USER_ID");
                if (member != null && member.getLocation() != null) {
                    mapView.post(new MemberPushRunnable(this, member));
                    status = true;
                }
            }
        }
        return status;
    }

    /**
     * Dismisses the member popup and clears the selection in both the map and the family overlay,
     * then dismisses any zone popup.
     */
    private void clearSelectionState() {
        if (mapView != null && mapView.getFamilyOverlay() != null
                && mapView.getFamilyOverlay().getPopup() != null) {
            mapView.getFamilyOverlay().getPopup().dismiss();
            mapView.selectMember((String) null);
            familyOverlay.setSelectedMember((FamilyMember) null);
        }
        if (mapView != null && mapView.getZoneOverlay() != null
                && mapView.getZoneOverlay().getPopup() != null) {
            mapView.getZoneOverlay().getPopup().dismiss();
        }
    }

    @Override
    public void onMemberSelected(MemberSelectedEvent event) {
        // A member who is no longer in the store causes the map's family markers to be refreshed
        // instead of opening anything.
        FamilyMember member = getMemberById(event.getMemberId());
        if (member == null) {
            Logger.warn("MainActivity", "Selected family member no longer found");
            mapView.updateFamily(isSelectedLocationCurrent(), isMapActive());
        } else {
            openFamilyMember(member);
        }
    }

    /**
     * Works only with the service bound and the map view built. A member the map can select gets
     * zoom, popup and rating prompt; an active member who does not share location is marked
     * selected but not focused. Every other member leads to a screen chosen by their state.
     */
    public void openFamilyMember(FamilyMember member) {
        Logger.verbose("MainActivity", "openFamilyMember: " + member);
        if (isDrawerOpen()) {
            clearPendingSelection();
        }
        if (getService() != null) {
            Logger.verbose("MainActivity", "we have service: " + member);
            if (mapView != null) {
                boolean selected = mapView.selectMember(member.getUserID());
                if (selected
                        || (member.state == FamilyMember.State.ACTIVE && !member.shareLocation)) {
                    familyOverlay.setSelectedMember(member);
                    if (selected) {
                        Logger.verbose("MainActivity", "we were selected: " + member);
                        if (mapView != null && mapView.getFamilyOverlay() != null) {
                            if (member.hasValidLocation()) {
                                Location location = member.getLocation();
                                GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6),
                                        (int) (location.getLongitude() * 1E6));
                                // Zoom is raised to 15 only when it is below that, so a closer
                                // zoom chosen by the user is kept.
                                if (mapView.getZoomLevel() < 15)
                                    mapView.getController().setZoom(15);
                                mapView.getController().animateTo(point);
                            }

                            Analytics.track("mini-profile");
                            mapView.getFamilyOverlay().showPopup(
                                    mapView.getFamilyOverlay()
                                            .getLastFocusedIndex());
                            AppRater.show(this);
                        }
                    } else {
                        mapView.getFamilyOverlay().clearFocus();
                    }
                } else {
                    Logger.verbose("MainActivity", "we were not selected");
                    // The fallbacks are checked in order: the user's own entry, members shown on
                    // the map, members with a location that cannot be shown, members with instant
                    // update status 1, then the admin check that decides between the resend screen
                    // and a toast.
                    if (member.getUserID().equals(
                            circleManager.getUserId())) {
                        SelfMemberDialog sfd = new SelfMemberDialog(this);
                        sfd.show();
                        addDialog(sfd);
                    } else if (member.showOnMap()) {
                        // Request 20 lets onActivityResult send the user to the intro screen if
                        // they logged out from member preferences.
                        startActivityForResult(
                                MemberPreferencesActivity.createIntent(this,
                                        circleManager.getActiveCircle(), member),
                                20);
                    } else if (member.hasValidLocation()){
                        // for members that have location but cannot show on
                        // map
                        startActivity(TroubleshootingStaleLocationActivity.createIntent(this,
                                circleManager.getActiveCircle(), member));
                        Analytics.track("member-stale-main");
                    } else if (member.getInstantUpdateStatus() == 1) {
                        Intent i = new Intent();
                        i.setClass(getApplicationContext(),
                                OtherPhoneInstantActivity.class);
                        i.putExtra("com.miritec.ui.FIRST_NAME", member.getFirstName());
                        i.putExtra("com.miritec.ui.USER_ID", member.getUserID());
                        startActivity(i);
                    } else if (selectedMember.isAdmin) {
                        // Otherwise, visit the resend invite activity
                        startActivity(ResendInviteActivity.createIntent(this,
                                circleManager.getActiveCircle(),
                                member));
                    } else {
                        // Only admins may visit the resend invite page
                        Toast t = Toast.makeText(this,
                                getString(R.string.awaiting_reply),
                                Toast.LENGTH_SHORT);
                        t.show();
                    }
                }
            }
        }
    }

    // hide the banner and then run a callback
    private void hideBanner(Runnable onFinished) {
        // bannerStatusId is reset first, so a later dismiss for the old text no longer matches. A
        // banner that is already gone runs the callback posted to its queue; otherwise the
        // callback runs when the slide-up animation ends.
        bannerStatusId = 0;
        ViewGroup banner = (ViewGroup) findViewById(R.id.banner);
        if (banner.getVisibility() == View.GONE) {
            if (onFinished != null)
                banner.post(onFinished);
        } else {
            Animation anim = AnimationUtils.loadAnimation(this,
                    R.anim.slide_up_slow);
            anim.setAnimationListener(new BannerHideListener(this, banner, onFinished));
            banner.startAnimation(anim);
        }
    }

    private void showTitledAlert(int title, int message) {
        // The OK button has no listener, so it only closes the alert.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Resources r = getResources();
        builder.setTitle(r.getString(title));
        builder.setMessage(r.getString(message));
        builder.setNeutralButton("OK", null);
        builder.show();
    }

    private void showUnableToLocateBanner() {
        showBanner(R.string.warning_unable_to_find_location, R.drawable.warning_icon,
                new UnableToLocateAction(this), null);
    }

    /**
     * True when no map view exists yet or the existing one is still loading.
     */
    private boolean isMapReady() {
        return mapView == null || mapView.isLoading();
    }

    /** Returns if the view with the tag is showing */
    private boolean isViewShowing(String tag) {
        // Compares the tag of the child that the main ViewAnimator displays; tags used are "map",
        // "messages" and "geo_fences_list".
        ViewAnimator anim = (ViewAnimator) findViewById(R.id.viewanim_main);
        View page = anim.getChildAt(anim.getDisplayedChild());
        return page != null && tag.equals(page.getTag());
    }

    private void showConnectionBanner() {
        // Airplane mode gets its own banner and action; otherwise the connection-lost banner is
        // used.
        if (isAirplaneModeOn()) {
            showBanner(R.string.warning_airplane_mode_on, R.drawable.airplane_mode_on,
                    new AirplaneModeAction(this), null);
        } else {
            showBanner(R.string.warning_connection_lost, R.drawable.warning,
                    new ConnectionLostAction(this), null);
        }
    }

    private void resetZoneOverlay() {
        // get the zone overlay ready for someone to be selected
        selectedLocation = null;
        if (isMapActive()
                && circleManager.getUserId() != null) {
            // sync up radius preferences for the zone overlay
            User user = circleManager.getUser();
            if (user != null) {
                mapView.getZoneOverlay().setRadius(user.getMapMemberRadius());
                mapView.getZoneOverlay().setVisible(true);
            }
            refreshMapOverlays();
        }
    }

    private void showNetworkFailureBanner() {
        findViewById(R.id.network_failure_banner).setVisibility(
                View.VISIBLE);
    }

    private void hideNetworkFailureBanner() {
        findViewById(R.id.network_failure_banner).setVisibility(
                View.GONE);
    }

    private boolean isMessagesShowing() {
        return isViewShowing("messages");
    }

    boolean isGeoFencesShowing() {
        return isViewShowing("geo_fences_list");
    }

    /**
     * The preference is written before the visibility check, so it records messages even when that
     * page is already on screen.
     */
    private void showMessages() {

        ViewAnimator viewanim = (ViewAnimator) findViewById(R.id.viewanim_main);
        AppPreferences.putStrings(this, new String[]{"lastViewInMain", "messages"});
        // if we aren't already showing the chat view, start doing so
        if (!isMessagesShowing()) {
            int index = -1;
            // The messages page is searched by tag so it is inflated and appended only once. The
            // MessagesView is created only at that point, so later visits reuse it.
            for (int i = 0; i < viewanim.getChildCount(); i++) {
                if ("messages".equals(viewanim.getChildAt(i).getTag())) {
                    index = i;
                    break;
                }
            }

            if (index == -1) {
                View chatpage = getLayoutInflater().inflate(
                        R.layout.main_chat_view, null);
                chatpage.setTag("messages");
                viewanim.addView(chatpage);
                index = viewanim.getChildCount() - 1;

                // Initialize message view
                chatView = new MessagesView(this);
            }
            // Messages are loaded only with the service bound; processPendingActions loads them
            // later otherwise.
            if (getService() != null) {
                chatView.loadMessages();
            }

            Analytics.track("main-messages");
            showViewAtIndex(index);
            clearSelectionState();
            // Messages may follow the device sensor's orientation, while the map and places pages
            // lock to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            navigationController.setSelectedItem(DrawerItem.messages_drawer_item.toString());
        }
    }

    private void showMap() {
        navigationController.setSelectedItem(DrawerItem.map_drawer_item.toString());
        AppPreferences.putStrings(this, new String[]{"lastViewInMain", "map"});
        if (!isMapActive()) {
            // The map page is expected to sit at index 0 of the ViewAnimator.
            showViewAtIndex(0);
            // When no map view exists or it is still loading, createMapView is called, and it
            // builds only when none exists yet; otherwise the zone overlay is reset.
            if (isMapReady())
                createMapView();
            else
                resetZoneOverlay();
            Analytics.track("main");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void openSettings() {
        // Request 20 lets onActivityResult catch a logout made in settings, and
        // overridePendingTransition(0, 0) switches screens without animation.
        startActivityForResult(new Intent(this, SettingsActivity.class),
                20);
        overridePendingTransition(0, 0);
        clearPendingSelection();
    }

    private void openHelp() {
        startActivity(new Intent(this, HelpActivity.class));
        overridePendingTransition(0, 0);
    }

    // Share location - Members
    private void openMembers() {
        // Recording "location_share" makes onResume reopen the members screen the next time the
        // last view is restored; request 121 lets a 206 result finish this screen.
        AppPreferences.putStrings(this, new String[]{"lastViewInMain", "location_share"});
        startActivityForResult(new Intent(this, MembersActivity.class),
                121);
        overridePendingTransition(0, 0);
    }

    private void openPremium() {
        Intent premium = new Intent(this, PremiumActivity.class);
        // The email comes from the store's current member when the service is bound, and from
        // selectedMember otherwise; with neither, no extra is sent.
        FamilyMember user = service != null ? circleManager.getCurrentMember() : selectedMember; 
        if (user != null) {
            premium.putExtra("email", user.getEmail());
        }
        startActivityForResult(premium, 119);
        overridePendingTransition(0, 0);
    }

    private void openPremiumSplash() {
        Intent premium = new Intent(this, PremiumSplashActivity.class);
        premium.putExtra("com.miritec.ui.SHOW_PREMIUM_UPON_UPGRADE", true);
        // Uses the same request code, 119, as the premium screen, so both results go through the
        // same advisor-dialog handling.
        startActivityForResult(premium, 119);
        overridePendingTransition(0, 0);
    }

    public void clearPendingSelection() {
        familyOverlay.setSelectedMember((FamilyMember) null);
    }

    /**
     * Checks the drawer that opens from the start edge.
     */
    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    public GeoFenceController getGeoFenceController() {
        return geoFenceController;
    }

    private void openPlaces() {
        ViewAnimator viewanim = (ViewAnimator) findViewById(R.id.viewanim_main);

        // When in geofence list, always keep toggle disabled.
        drawerToggle.setDrawerIndicatorEnabled(false);

        if (!isGeoFencesShowing()) {
            // see if the places view is already created or not
            int index = -1;
            View view = null;
            // The places view is looked up by tag and created by the geofence controller only
            // once, then appended as the last child.
            for (int i = 0; i < viewanim.getChildCount(); i++) {
                view = viewanim.getChildAt(i);
                Object tag = view.getTag();
                if (tag != null && tag.equals("geo_fences_list")) {
                    index = i;
                    break;
                }
            }

            // If the view is not already created create it now and add it to
            // the view animator.
            if (index == -1) {
                view = geoFenceController.createView();
                view.setTag("geo_fences_list");
                viewanim.addView(view);
                index = viewanim.getChildCount() - 1;
            }

            Analytics.track("geofence-listview");

            // Update the geofence place list view data.
            geoFenceController.loadPlaces();

            // When the drawer is open, the view is measured and laid out exactly to the drawer
            // root's width and height before it is displayed, and that width is copied into its
            // layout params.
            if (isDrawerOpen()) {
                View nav = findViewById(R.id.drawer_nav_root);
                view.invalidate();
                view.measure(View.MeasureSpec.makeMeasureSpec(nav.getWidth(),
                        View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(nav.getHeight(),
                                View.MeasureSpec.EXACTLY));
                view.layout(0, 0, nav.getWidth(), nav.getHeight());
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = view.getWidth();
                view.setLayoutParams(params);
            }
            showViewAtIndex(index);

            clearSelectionState();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            navigationController.setSelectedItem(DrawerItem.places_drawer_item.toString());
        }
    }

    /**
     * Before switching, the geofence controller is told that its list is being hidden if that list
     * is displayed. The menu is then invalidated so the top bar icons match the new page.
     */
    private void showViewAtIndex(int index) {
        ViewAnimator viewanim = (ViewAnimator) findViewById(R.id.viewanim_main);
        // Notify the geofence list when it is being hidden.
        if (viewanim.getDisplayedChild() >= 0
                && "geo_fences_list"
                    .equals(viewanim.getChildAt(viewanim.getDisplayedChild())
                        .getTag())) {
            geoFenceController.onHide();
        }
        viewanim.setDisplayedChild(index);
        supportInvalidateOptionsMenu();
    }

    public FamilyMember getMemberById(String memberId) {
        return circleManager.getMember(memberId);
    }

    public FamilyMember getCurrentMember() {
        return circleManager.getCurrentMember();
    }

    /**
     * The dialog has no title and can be cancelled. The title view, if present, shows the given
     * string, "never mind" is handled by AdvisorNeverMindListener and the connect button uses the
     * caller's listener.
     */
    private final Dialog createAdvisorDialog(int finalStringIdentifier, View.OnClickListener bookAdvisor) {
        final Dialog dialog = new Dialog(MainActivity.this, R.style.PopupDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.live_advisor_call);
        dialog.setCancelable(true);
        final View dialogView = dialog.getWindow().getDecorView();
        final TextView dialogTitle = (TextView) dialogView
                .findViewById(R.id.txt_alert_title);
        if (dialogTitle != null) {
            dialogTitle.setText(finalStringIdentifier);
        }
        ((Button) dialogView.findViewById(R.id.btn_nevermind))
                .setOnClickListener(new AdvisorNeverMindListener(this, dialog));
        ((Button) dialogView.findViewById(R.id.btn_push_to_connect))
                .setOnClickListener(bookAdvisor);
        return dialog;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Built lazily for showDialog: id 1 is the live advisor dialog and id 3 is premium
        // support. Other ids return null.
        switch (id) {
            case 1: {
                View.OnClickListener bookAdvisor = new LiveAdvisorCallListener(this);
                dialog = createAdvisorDialog(R.string.call_live_advisor, bookAdvisor);
                addTask(dialogTask);
                break;
            }
            case 3: {
                View.OnClickListener bookAdvisor = new PremiumSupportCallListener(this);
                dialog = createAdvisorDialog(R.string.call_premium_support, bookAdvisor);
                break;
            }
            default: {
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Unused
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // zoomInFixing zooms in one level while keeping the tapped screen point in place.
        mapView.getController().zoomInFixing((int) e.getX(), (int) e.getY());
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Unused
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Unused
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // Unused
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Unused
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // Unused
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Unused
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Unused
        return false;
    }

    /**
     * Static factory method to create an Intent to launch the MainActivity.
     * The circle ID specified in this Intent will indicate which circle should
     * be set as active by default.
     * @param context Context
     * @param circleId ID of circle to set as active by default.
     * @return Intent to launch the MainActivity.
     */
    public static Intent createIntent(final Context context,
									  final String circleId) {
        // The action makes onNewIntent switch the active circle to the given id, or show a toast
        // if the circle is not known.
        final Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.miritec.android.ui.CHANGE_ACTIVE_CIRCLE_ACTION");
        intent.putExtra("com.miritec.ui.CIRCLE_ID", circleId);
        return intent;
    }
}
