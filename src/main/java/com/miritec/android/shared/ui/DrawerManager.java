/*
 * Runs the navigation drawer of the main map activity: it finds the drawer views, fills a
 * RecyclerView through a DrawerDataAdapter built from the current circles, and sends clicks
 * through DrawerActionHandler, which closes the drawer before starting the chosen screen or
 * switching circle. Broadcast receivers added in register and removed in unregister keep the
 * adapter in step with circle, active-circle, feature-flag and messaging updates, and lock the
 * drawer closed while there are no circles. The drawerEnabled flag is shared state: lockDrawer and
 * unlockDrawer set it, toggleDrawer checks it before opening, and the circles receiver compares it
 * to decide when to switch. createToggle connects the toolbar button to the drawer.
 */
package com.miritec.android.shared.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.battery.BatteryAlertsActivity;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Circles;
import com.miritec.android.driver_behavior.ui.DriverBehaviorSettingsFragment;
import com.miritec.android.emergency_contacts.ui.HelpAlertActivity;
import com.miritec.android.first_user_experience.ShareRecommenderActivity;
import com.miritec.android.first_user_experience.ui.OnboardingAddCircleOverviewActivity;
import com.miritec.android.invite.circle_codes.CircleCodeValidateActivity;
import com.miritec.android.location.location_sharing.LocationSharingActivity;
import com.miritec.android.messaging.ui.message_thread_list.MessageThreadListActivity;
import com.miritec.android.places.PlacesActivity;
import com.miritec.android.premium.ui.PremiumFragment;
import com.miritec.android.premium.ui.PremiumUpsellFragment;
import com.miritec.android.settings.ui.SettingsActivity;
import com.miritec.android.shared.base.MainFragmentActivity;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.SupportUtils;

/**
 * Must be built after the activity's layout is set, because init calls methods straight on the
 * views it finds by id.
 */
public class DrawerManager {

  /**
   * The one-argument constructor leaves title and data null and iconRes at 0.
   */
  public static class DrawerListItem {
    DrawerListItemType type;
    String title;
    int iconRes;
    Object data;

    public DrawerListItem(DrawerListItemType type) {
      this.type = type;
    }

    public DrawerListItem(DrawerListItemType type, String title, int iconRes, Object data) {
      this.type = type;
      this.title = title;
      this.iconRes = iconRes;
      this.data = data;
    }
  }

  /**
   * onItemClicked has no case for the header, subheader, separator, circle name and circle actions
   * types, so clicks on them only close the drawer.
   */
  public enum DrawerListItemType {
    drawer_item_header,
    drawer_item_subheader,
    drawer_item_separator,
    drawer_item_circle_name,
    drawer_item_places,
    drawer_item_battery,
    drawer_item_messages,
    drawer_item_premium,
    drawer_item_location_sharing,
    drawer_item_driver_behavior,
    drawer_item_help_alert,
    drawer_item_share,
    drawer_item_help,
    drawer_item_settings,
    drawer_item_circle_actions;

  }

  private MainMapActivity activity;
  private DrawerLayout drawerLayout;
  private RelativeLayout listContainer;
  private RecyclerView recyclerView;
  private DrawerDataAdapter adapter;
  /**
   * Starts true; lockDrawer clears it, unlockDrawer sets it, and toggleDrawer only opens the
   * drawer while it is true.
   */
  private boolean drawerEnabled = true;
  private DrawerActionHandler actionListener;


  public DrawerManager(MainMapActivity activity) {
    this.activity = activity;
    init();
  }

  private void init() {
    drawerLayout = activity.findViewById(R.id.drawer_nav_root);
    listContainer = activity.findViewById(R.id.drawer_list_container);
    drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
    // Created before the adapter because the adapter is given this handler for its click
    // callbacks.
    actionListener = new DrawerActionHandler(this);
    // Setup recycler-view
    recyclerView = activity.findViewById(R.id.circle_switcher);
    recyclerView.setLayoutManager(new LinearLayoutManager(activity) {
      // Always report true for this layout manager flag
      @Override
      public boolean supportsPredictiveItemAnimations() {
        return true;
      }
    });

    Circles circles = CirclesManager.getInstance(activity).getCircles();
    adapter = new DrawerDataAdapter(activity, circles, actionListener);
    recyclerView.setAdapter(adapter);
    // With no active circle at startup the drawer starts locked closed.
    if (CirclesManager.getInstance(activity).getActiveCircle() == null) {
      lockDrawer();
    }
  }

  public void lockDrawer() {
    drawerEnabled = false;
    // Closes first when the drawer layout is shown, then locks it closed so neither a swipe nor
    // toggleDrawer can open it.
    if (drawerLayout.isShown()) closeDrawer();
    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
  }

  public void unlockDrawer() {
    drawerEnabled = true;
    // Only allows opening again; it does not open the drawer.
    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
  }


  //-----------------------------------------------------------------------------------------------
  // Register / Unregister
  //-----------------------------------------------------------------------------------------------


  public void register() {
    // Receivers match actions with endsWith, so only these suffixes matter. The circle and
    // messaging actions use a local receiver. Circle list and feature-flag updates use a regular one.
    AppUtils.registerLocalReceiver(activity, mCustomMessageReceiver,
        new String[] {
            ".CustomIntent.ACTION_CIRCLE_ADDED",
            ".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED",
            ".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH",
            ".MessagingService.MESSAGING_UPDATE"
        });

    // Circle-list updates go to a separate receiver on the regular channel.
    AppUtils.registerReceiver(activity, mCirclesChangeReceiver,
        new String[] {
            ".CustomIntent.ACTION_CIRCLES_UPDATED"
        });
    // The same receiver object is also registered on the regular channel here, so unregister has
    // to remove it from both channels.
    AppUtils.registerReceiver(activity, mCustomMessageReceiver,
        new String[] {
            ".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED"
        });

    // Brings the drawer up to date on each register: locked when there are no circles, otherwise
    // the adapter reloads the current circle list.
    if (!CirclesManager.getInstance(activity).hasCircles()) {
      lockDrawer();
    } else {
      adapter.setCircles(CirclesManager.getInstance(activity).getCircles());
    }
  }

  public void unregister() {
    // Mirrors register: one local and two regular registrations are removed.
    AppUtils.unregisterLocalReceiver(activity, mCustomMessageReceiver);
    AppUtils.unregisterReceiver(activity, mCirclesChangeReceiver);
    AppUtils.unregisterReceiver(activity, mCustomMessageReceiver);
  }

  /**
   * Static, so it holds its manager explicitly and reaches the manager's private activity and
   * closeDrawerFragment through that reference.
   */
  private static class DrawerActionHandler
      implements DrawerDataAdapter.DrawerActionListener {

    private DrawerManager drawerManager;

    public DrawerActionHandler(DrawerManager drawerManager) {
      this.drawerManager = drawerManager;
    }

    @Override
    public void onItemClicked(DrawerListItemType type) {
      // Runs for every item type, including types without a case below.
      drawerManager.closeDrawerFragment();
      switch (type) {
        case drawer_item_driver_behavior:
          MainFragmentActivity.start(drawerManager.activity, DriverBehaviorSettingsFragment.class, null);
          break;
        case drawer_item_battery:
          // Battery alerts and places both open for the active circle's id.
          BatteryAlertsActivity.start(
              drawerManager.activity,
              CirclesManager.getInstance(drawerManager.activity).getActiveCircleId());
          break;
        case drawer_item_messages:
          MessageThreadListActivity.start(drawerManager.activity);
          break;
        case drawer_item_places:
          PlacesActivity.start(
              drawerManager.activity,
              CirclesManager.getInstance(drawerManager.activity).getActiveCircleId());
          break;
        case drawer_item_premium:
          // Only an existing premium active circle opens the premium screen; otherwise the upsell
          // screen opens and the event is logged.
          if (CirclesManager.getInstance(drawerManager.activity).getActiveCircle() != null &&
              CirclesManager.getInstance(drawerManager.activity).getActiveCircle().isPremium()) {
            MainFragmentActivity.start(drawerManager.activity, PremiumFragment.class, null);
          } else {
            PremiumUpsellFragment.start(drawerManager.activity, true);
            Metrics.logEvent("premium-new", new Object[0]);
          }
          break;
        case drawer_item_location_sharing:
          drawerManager.activity.startActivity(LocationSharingActivity.createIntent(drawerManager.activity));
          break;
        case drawer_item_share: {
          String message = "drawer_item_share: isAnyCirclePremium: " +
              CirclesManager.getInstance(drawerManager.activity).hasPremiumCircle();
          ShareRecommenderActivity.start(drawerManager.activity);
          Metrics.logEvent("slideoutmenu-share-app", new Object[0]);
        }
        break;
        case drawer_item_settings:
          SettingsActivity.start(drawerManager.activity);
          break;
        case drawer_item_help:
          SupportUtils.showFaq(drawerManager.activity);
          break;
        case drawer_item_help_alert:
          Metrics.logEvent("emergency-contacts-help-alert-button-click", new Object[0]);
          HelpAlertActivity.launch(drawerManager.activity);
          break;
      }
    }

    @Override
    public void onCircleClicked(String circleId) {
      CirclesManager circlesManager = CirclesManager.getInstance(drawerManager.activity);
      Circle newCircle = circlesManager.getCircle(circleId);

      // Refuses with a toast while the current member is unknown or the chosen circle is missing
      // or not yet initialized.
      if (circlesManager.getMeFamilyMember() == null ||
          newCircle == null ||
          !newCircle.isInitialized()) {
        Toast.makeText(drawerManager.activity, R.string.wait_initializing, Toast.LENGTH_LONG).show();
      } else {
        Circle oldCircle = circlesManager.getActiveCircle();
        circlesManager.setActiveCircleById(newCircle.getId());
        Metrics.logEvent("circletoforeground", new Object[0]);
        Metrics.trackEvent("circletoforeground", new String[0]);
        // Clicking the circle that is already active still sets it and logs circletoforeground,
        // but shows no switching toast; a different id shows the toast and logs circle-switch.
        if (oldCircle != null && newCircle != null && !oldCircle.getId().equals(newCircle.getId())) {
          showSwitchingCircle(newCircle);
          Metrics.logEvent("circle-switch", new Object[0]);
        }
      }
    }

    @Override
    public void onCreateCircleClicked() {
      // Create and join both close the drawer before starting their screens.
      drawerManager.closeDrawerFragment();
      OnboardingAddCircleOverviewActivity.start(drawerManager.activity);
    }

    @Override
    public void onJoinCircleClicked() {
      drawerManager.closeDrawerFragment();
      CircleCodeValidateActivity.launch(drawerManager.activity, false);
    }

    private void showSwitchingCircle(Circle circle) {
      AppUtils.makeCenteredToast(drawerManager.activity, drawerManager.activity.getResources().getString(
          R.string.switching_circle, circle.getName()), Toast.LENGTH_SHORT).show();
    }
  }

  private void closeDrawerFragment() {
    FragmentManager fm = activity.getSupportFragmentManager();
    Fragment frag = fm.findFragmentById(R.id.fragment_container);
    if (frag != null) {
      // Removes whatever fragment sits in the container; commit schedules the removal instead of
      // running it at once.
      fm.beginTransaction().remove(frag).commit();
    }
    drawerLayout.closeDrawer(listContainer);
  }


  //-----------------------------------------------------------------------------------------------
  // Receiver for updating drawer items
  //-----------------------------------------------------------------------------------------------


  private BroadcastReceiver mCustomMessageReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Actions are matched by suffix; a new circle and a feature-flag update both reload the full
      // circle list from CirclesManager.
      String action = intent.getAction();
      if (action.endsWith(".CustomIntent.ACTION_CIRCLE_ADDED")) {
        adapter.setCircles(CirclesManager.getInstance(activity).getCircles());
      } else if (action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED")) {
        adapter.onActiveCircleChanged();
      } else if (action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_SWITCH")) {
        adapter.refreshActiveItems();
      } else if (action.endsWith(".SharedIntents.ACTION_FEATURE_FLAGS_UPDATED")) {
        adapter.setCircles(CirclesManager.getInstance(activity).getCircles());
      } else if (action.endsWith(".MessagingService.MESSAGING_UPDATE")) {
        // A messaging update redraws every row without reloading circles.
        adapter.notifyDataSetChanged();
      }
    }
  };

  private BroadcastReceiver mCirclesChangeReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().endsWith(".CustomIntent.ACTION_CIRCLES_UPDATED")) {
        // The circle list arrives as a parcelable extra and is passed to the adapter even when it
        // is null.
        Circles updatedCircles = intent.getParcelableExtra(".CustomIntent.EXTRA_CIRCLES");
        boolean haveCircles = (updatedCircles != null && updatedCircles.size() > 0);
        adapter.setCircles(updatedCircles);

        // Only changes lock state on a transition: a locked drawer receiving two circles is
        // unlocked, an enabled drawer receiving none or no extra is locked, and any other case is
        // left as it is.
        if (!drawerEnabled && haveCircles) {
          unlockDrawer();
        } else if (drawerEnabled && !haveCircles) {
          lockDrawer();
        }
      }
    }
  };

  //-----------------------------------------------------------------------------------------------
  // Drawer View Management
  //-----------------------------------------------------------------------------------------------


  public boolean isDrawerOpen() {
    return drawerLayout.isDrawerOpen(listContainer);
  }

  public void closeDrawer() {
    drawerLayout.closeDrawer(listContainer);
  }

  public DrawerLayout getDrawerLayout() {
    return drawerLayout;
  }

  public void setDrawerListener(ActionBarDrawerToggle listener) {
    drawerLayout.setDrawerListener(listener);
  }

  public void toggleDrawer() {
    // Closing is always allowed; opening needs drawerEnabled.
    if (drawerLayout.isDrawerOpen(listContainer)) {
      drawerLayout.closeDrawer(listContainer);
    } else if (drawerEnabled) {
      drawerLayout.openDrawer(listContainer);
    }
  }

  public ActionBarDrawerToggle createToggle(Toolbar toolbar) {
    final MainMapActivity mainActivity = activity;
    ActionBarDrawerToggle drawerToggle =
        new ActionBarDrawerToggle(activity,
            getDrawerLayout(),
            toolbar,
            R.string.drawer_open,
            R.string.drawer_close) {

          @Override
          public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            mainActivity.supportInvalidateOptionsMenu();
            adapter.collapseCircleList();
            recyclerView.scrollToPosition(0);

          }

          @Override
          public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            Metrics.logEvent("slideoutmenu", new Object[0]);
            mainActivity.supportInvalidateOptionsMenu();
          }

          @Override
          public void onDrawerSlide(View drawerView, float slideOffset) {
            super.onDrawerSlide(drawerView, slideOffset);
          }

          @Override
          public void syncState() {
            super.syncState();
          }
        };

    // Synced before being set as listener so the indicator matches the drawer's current state.
    drawerToggle.syncState();

    setDrawerListener(drawerToggle);
    drawerToggle.setDrawerIndicatorEnabled(true);
    return drawerToggle;
  }

  /**
   * Consumes only the home item, toggling the drawer; any other item returns false so the caller
   * handles it.
   */
  public boolean handleHomeItem(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      toggleDrawer();
      return true;
    }
    return false;
  }
}
