package com.miritec.android.location.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.miritec.android.location.j;
import com.miritec.android.location.k;
import com.miritec.android.location.utils.a_2;
import com.miritec.android.shared.utils.ae;

/**
 * Saves one location sample to a legacy database, chosen by the broadcast action.
 */
public class DatabaseReceiver extends BroadcastReceiver {
  private final String logTag = DatabaseReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent == null || intent.getAction() == null) {
      ae.d(logTag, "Failed to get a valid intent");
      return;
    }

    String action = intent.getAction();
    Location locData = intent.getParcelableExtra("EXTRA_LOCATION_DATA");

    ae.b(logTag, "Location=" + locData);

    // Actions are matched by suffix, so any package prefix is accepted. Unmatched actions do
    // nothing beyond logging, and locData is passed on as is even when the extra is absent.
    if (action.endsWith(".SharedIntents.ACTION_SAVE_FILTERED_SAMPLE_LEGACY_DATABASE")) {
      String extraSSIDs = intent.getStringExtra("EXTRA_SSID_DATA");
      String extraLmode = intent.getStringExtra("EXTRA_LMODE_DATA");
      k db = new k(context);
      j.a(db, locData, extraSSIDs, extraLmode);
      db.close();
    } else if (action.endsWith(".SharedIntents.ACTION_SAVE_SENT_SAMPLE_LEGACY_DATABASE")) {
      e db = new e(context);
      db.a(locData);
      db.close();
    } else if (action.endsWith(".SharedIntents.ACTION_SAVE_RAW_SAMPLE_LEGACY_DATABASE")) {
      a_2.a(context, locData);
    }
  }
}
