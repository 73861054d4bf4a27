/*
 * Saves a location sample carried in an intent to one of three stores, chosen by the suffix of the
 * action. Filtered samples go to the legacy location database along with SSID and mode strings.
 * Sent samples go to the dispatched-points database, and raw samples go to
 * LocationFilter.acceptLocation. Matching by suffix accepts the action under any package prefix,
 * and any other action is ignored once the location has been logged.
 */
package com.miritec.android.location.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.miritec.android.location.LocationDatabase;
import com.miritec.android.location.LocationStore2;
import com.miritec.android.location.batching.LocationFilter;
import com.miritec.android.shared.utils.Logger;

public class DatabaseReceiver extends BroadcastReceiver {
  private final String logTag = DatabaseReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    // A null intent or action is rejected up front, since action.endsWith below would otherwise
    // throw.
    if (intent == null || intent.getAction() == null) {
      Logger.e(logTag, "Failed to get a valid intent");
      return;
    }

    String action = intent.getAction();
    // The sample is read before the action is checked, so it is logged even when no branch
    // matches.
    Location locData = intent.getParcelableExtra("EXTRA_LOCATION_DATA");

    Logger.d(logTag, "Location=" + locData);

    if (action.endsWith(".SharedIntents.ACTION_SAVE_FILTERED_SAMPLE_LEGACY_DATABASE")) {
      String extraSSIDs = intent.getStringExtra("EXTRA_SSID_DATA");
      String extraLmode = intent.getStringExtra("EXTRA_LMODE_DATA");
      LocationDatabase db = new LocationDatabase(context);
      LocationStore2.saveLocation(db, locData, extraSSIDs, extraLmode);
      // The database helper is created for this one write and closed right after it.
      db.close();
    } else if (action.endsWith(".SharedIntents.ACTION_SAVE_SENT_SAMPLE_LEGACY_DATABASE")) {
      DispatchedPointsDbHelper db = new DispatchedPointsDbHelper(context);
      db.savePoint(locData);
      db.close();
    } else if (action.endsWith(".SharedIntents.ACTION_SAVE_RAW_SAMPLE_LEGACY_DATABASE")) {
      LocationFilter.acceptLocation(context, locData);
    }
  }
}
