/*
 * Stores each log line broadcast in the EXTRA_LOG_DATA extra into the shared logs database and
 * trims it to its size limit after every write; other broadcasts are ignored.
 */
package com.miritec.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miritec.android.shared.utils.LogsDatabaseHelper;

public class FileLogReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.hasExtra("EXTRA_LOG_DATA")) {
            final LogsDatabaseHelper logsHelper = LogsDatabaseHelper.getInstance(context);
            logsHelper.writeLog(intent.getStringExtra("EXTRA_LOG_DATA"));
            logsHelper.trimToLimit();
        }
    }
}
