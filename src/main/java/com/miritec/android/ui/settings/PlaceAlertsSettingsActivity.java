/*
 * Shows, for the circle passed in the intent, a list of place alerts for each family member other
 * than the signed-in user. On each resume it asks a GeofenceRequester for the circle's places and
 * saved alerts. The two callbacks store their results and set a flag, and updateLayoutState waits
 * until both flags are set. It then cancels the requester, merges the data in buildMemberAlerts
 * and picks one of three layouts. The merged list lives in memberAlerts, which other classes reach
 * through the static accessors at the end.
 */
package com.miritec.android.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.foound.widget.AmazingListView;
import com.miritec.AddMemberClickListener;
import com.miritec.AddPlaceClickListener;
import com.miritec.AlertsAdapter;
import com.miritec.AlertsHelper;
import com.miritec.android.utils.Analytics;
import com.miritec.BaseActivity;
import com.miritec.CircleManager;
import com.miritec.DrawerController;
import com.miritec.DrawerItem;
import com.miritec.GeofenceRequester;
import com.miritec.GeofenceListener;
import com.belroria.android.friendlocator.R;
import com.miritec.ItemComposer;
import com.miritec.android.utils.Logger;
import com.miritec.android.data.family.FamilyMember;
import com.miritec.android.data.geofence.GeofenceAlert;
import com.miritec.android.data.geofence.GeofencePlace;
import com.miritec.android.data.geofence.GeofenceViolation;
import com.miritec.android.models.gson.Circle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceAlertsSettingsActivity extends BaseActivity implements GeofenceListener {

  /**
   * Holds one entry for each other member, pairing them with an alert for every place. It is
   * replaced by an empty list on each resume and then filled by buildMemberAlerts.
   */
  private List<Pair<FamilyMember, List<GeofenceAlert>>> memberAlerts = new ArrayList<Pair<FamilyMember, List<GeofenceAlert>>>();
  /**
   * Saved alerts keyed by member user ID, then by place ID. onAlertsLoaded fills it and nothing
   * here clears it, so a later load replaces the alert for the same member and place but keeps the
   * others.
   */
  private Map<String, Map<String, GeofenceAlert>> alertsByUser = new HashMap<String, Map<String, GeofenceAlert>>();
  private List<GeofencePlace> places = new ArrayList<GeofencePlace>();
  private GeofenceRequester alertLoader;
  /**
   * Load flags: 0 after a request is sent, 1 once the matching callback has run.
   */
  private int placesLoaded = 0;
  private int alertsLoaded = 0;

  private View noFamilyLayout;

  private View noPlacesLayout;

  private View normalLayout;

  private ProgressBar progressBar;

  private AmazingListView alertsList;

  private AlertsAdapter alertsAdapter;

  private String userId;

  private Circle circle;

  private ItemComposer placesTracker;

  private AlertsHelper alertsHelper;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 104 reruns the layout check on return. It only has an effect when both load
    // flags meet the condition in updateLayoutState.
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case 104:
        updateLayoutState();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    drawerController = new DrawerController(this,
                                            DrawerItem.settings_drawer_item.ordinal(),
                                            R.layout.place_alerts_settings);
    drawerController.addSection(R.string.alert_options);
    getSupportActionBar().setTitle(R.string.geofence_alerts_settings_title);

    noFamilyLayout = (View) findViewById(R.id.no_family_layout);

    noPlacesLayout = (View) findViewById(R.id.no_places_layout);
    normalLayout = (View) findViewById(R.id.normal_layout);

    progressBar = (ProgressBar) findViewById(R.id.progressBar);

    DisplayMetrics metrics = new DisplayMetrics();
    this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

    placesTracker = new ItemComposer();
    alertsList = (AmazingListView) findViewById(R.id.lsComposer);

    View header = (View) this.getLayoutInflater().inflate(R.layout.geofence_item_composer_header,
                                                          alertsList,
                                                          false);
    alertsList.setPinnedHeaderView(header);

    // The same adapter also handles item clicks.
    alertsList.setAdapter(alertsAdapter = new AlertsAdapter(this, this, metrics.density));
    alertsList.setOnItemClickListener(alertsAdapter);
    alertsList.setCacheColorHint(0x00000000);

    ((Button) findViewById(R.id.add_member_button)).setOnClickListener(new AddMemberClickListener(this));
    ((Button) findViewById(R.id.add_place_button)).setOnClickListener(new AddPlaceClickListener(this));

  }

  @Override
  protected void onResume() {
    // Restarts loading each time the activity comes to the front. It replaces the merged list,
    // reuses or creates the requester, requests places and alerts for the circle, and resets both
    // flags. circle is read here, and onStart sets it before onResume runs.
    super.onResume();
    memberAlerts = new ArrayList<Pair<FamilyMember, List<GeofenceAlert>>>();
    userId = CircleManager.getInstance(this).getUserId();
    if (alertLoader == null) {
      alertLoader = new GeofenceRequester(this, this);
    }
    alertLoader.requestPlaces(circle.getId(), false);
    alertLoader.requestAlerts(circle.getId(), false);
    alertsLoaded = placesLoaded = 0;
    alertsList.getAdapter().notifyDataSetChanged();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The circle comes from the intent extra, and later methods dereference it.
    circle = (Circle) getIntent().getParcelableExtra("com.miritec.ui.CIRCLE");
    Analytics.trackEvent("settings-alert-pick-places");
  }

  @Override
  protected void onStop() {
    super.onStop();
    Analytics.onActivityStop(this);
  }

  @Override
  public void onViolation(GeofenceViolation violation) {
    // Don't care about violations here
  }

  /**
   * Builds one pair for each circle member whose user ID differs from the signed-in user's. Each
   * pair lists one alert per loaded place, in the order of places. Where a saved alert exists for
   * that member and place, it is used. Otherwise a new default is made that notifies on arrival
   * but not on departure and names the current user as creator. Example: places A and B, with a
   * saved alert only for B, give [new A, saved B]. A NullPointerException is logged, and
   * memberAlerts keeps what was added before it.
   */
  private void buildMemberAlerts() {
    try {
      userId = CircleManager.getInstance(this).getUserId();
      for (FamilyMember member : circle.getFamilyMembers()) {
        if (!member.getUserID().equals(userId)) {
          new ArrayList<FamilyMember>().add(member);
          Pair<FamilyMember, List<GeofenceAlert>> memberAlert = new Pair<FamilyMember, List<GeofenceAlert>>(member,
                                                                                                            new ArrayList<GeofenceAlert>());

          if (alertsByUser.containsKey(member.getUserID())) {
            // This local map shadows the field of the same name. The field is meant again at the
            // add after this if/else.
            Map<String, GeofenceAlert> memberAlerts = alertsByUser.get(member.getUserID());
            if (places != null) {
              for (GeofencePlace place : places) {
                if (memberAlerts.containsKey(place.getPid())) {
                  GeofenceAlert alert = memberAlerts.get(place.getPid());
                  alert.setPlace(place);
                  memberAlert.second.add(alert);
                  continue;
                }

                GeofenceAlert alert = new GeofenceAlert();
                alert.setPlaceId(place.getPid());
                alert.setNotifyArrive(true);
                alert.setNotifyLeave(false);
                alert.setUserId(member.getUserID());
                alert.setCreatorId(userId);
                alert.setPlace(place);

                memberAlert.second.add(alert);
              }
            }
          } else {
            // This member has no saved alerts, so every place gets a default.
            for (GeofencePlace place : places) {
              GeofenceAlert alert = new GeofenceAlert();
              alert.setPlaceId(place.getPid());
              alert.setNotifyArrive(true);
              alert.setNotifyLeave(false);
              alert.setUserId(member.getUserID());
              alert.setCreatorId(userId);
              alert.setPlace(place);

              memberAlert.second.add(alert);
            }
          }
          memberAlerts.add(memberAlert);
        }


      }
      alertsList.getAdapter().notifyDataSetChanged();
    } catch (NullPointerException e) {
      Logger.error("PlaceAlertsSettingsActivity", "Could complete handling of geofence places result", e);
    }

  }

  /**
   * Acts only when both load flags are 1, or both are 2. The requester is cancelled and set to
   * null so the next onResume creates a new one, and the merged list is built. One layout is then
   * shown, checked in this order: no invited family members, then no places, then the normal list.
   * In each of these cases the progress bar is hidden.
   */
  private void updateLayoutState() {

    if (alertsLoaded == 1 && placesLoaded == 1 || alertsLoaded == 2 && placesLoaded == 2) {
      if (alertLoader != null) {
        alertLoader.cancel();
        alertLoader = null;
      }
      buildMemberAlerts();
      if (!circle.hasInvitedFamilyMembers()) {
        normalLayout.setVisibility(View.GONE);
        noFamilyLayout.setVisibility(View.VISIBLE);
        noPlacesLayout.setVisibility(View.GONE);
      } else if (places.size() == 0) {
        normalLayout.setVisibility(View.GONE);
        noFamilyLayout.setVisibility(View.GONE);
        noPlacesLayout.setVisibility(View.VISIBLE);
      } else {
        normalLayout.setVisibility(View.VISIBLE);
        noFamilyLayout.setVisibility(View.GONE);
        noPlacesLayout.setVisibility(View.GONE);
      }
      progressBar.setVisibility(View.GONE);
    }

  }

  @Override
  public void onPlacesLoaded(List<GeofencePlace> places) {

    // May be null, which counts as no places. It replaces any earlier list.
    this.places = places != null ? places : new ArrayList<GeofencePlace>();
    placesLoaded = 1;
    updateLayoutState();

  }

  @Override
  public void onAlertsLoaded(List<GeofenceAlert> alerts) {

    // Alerts for users who are not in the circle are dropped. A null list leaves the stored alerts
    // unchanged but still counts as loaded.
    if (alerts != null) {
      for (GeofenceAlert alert : alerts) {
        if (circle.getFamilyMember(alert.getUserId()) != null) {
          if (alertsByUser.containsKey(alert.getUserId())) {
            Map<String, GeofenceAlert> memberAlerts = alertsByUser.get(alert.getUserId());
            memberAlerts.put(alert.getPlaceId(), alert);
          } else {
            Map<String, GeofenceAlert> memberAlerts = new HashMap<String, GeofenceAlert>();
            memberAlerts.put(alert.getPlaceId(), alert);
            alertsByUser.put(alert.getUserId(), memberAlerts);
          }
        }
      }

    }
    alertsLoaded = 1;
    updateLayoutState();

  }

  /**
   * These static accessors expose private state to other classes that hold a reference to this
   * activity.
   */
  public static ItemComposer getPlacesTracker(PlaceAlertsSettingsActivity activity) {
    return activity.placesTracker;
  }

  public static AlertsHelper setAlertsHelper(PlaceAlertsSettingsActivity activity, AlertsHelper alertsHelper) {
    activity.alertsHelper = alertsHelper;
    return activity.alertsHelper;
  }

  public static AlertsHelper getAlertsHelper(PlaceAlertsSettingsActivity activity) {
    return activity.alertsHelper;
  }

  /**
   * Returns the live list itself, not a copy.
   */
  public static List getMemberAlerts(PlaceAlertsSettingsActivity activity) {
    return activity.memberAlerts;
  }

  public static AmazingListView getAlertsList(PlaceAlertsSettingsActivity activity) {
    return activity.alertsList;
  }

  public static Circle getCircle(PlaceAlertsSettingsActivity activity) {
    return activity.circle;
  }

}
