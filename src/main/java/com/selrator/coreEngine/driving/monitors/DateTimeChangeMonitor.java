/*
 * Stops the trip when the device clock or time zone changes during a drive. onLocationUpdate
 * stamps lastGpsTime with the wall-clock time at which each location arrives, and
 * dateTimeReceiver, which start() registers for date, time and time-zone broadcasts, compares the
 * clock against that stamp. A time-zone change whose raw offset differs from the one stored in
 * DataStore stops the trip at once. Otherwise the trip is stopped through stop() and stopTrip(1,
 * 5, 0) when the clock has moved back by more than 30 seconds, or is ahead of the last location by
 * at least the auto-stop duration.
 */
package com.selrator.coreEngine.driving.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.driving.EngineController;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;

import java.util.TimeZone;

public class DateTimeChangeMonitor extends LocationDrivingMonitor {

    /**
     * Wall-clock time at which the last location arrived, not the fix's own time; 0 until the
     * first update.
     */
    private long lastGpsTime;
    private boolean started;


    public DateTimeChangeMonitor(Context context, EngineController engineController) {
        super(context, engineController);
    }

    @Override
    public void start() {
        // super.start() runs on every call, outside the started guard that protects receiver
        // registration; super.stop() in stop() is handled the same way.
        super.start();
        if (!started) {
            if (context != null) {
                CoreLogger.logEntry(true, "DTC_MNTR", "start", "Started");
                IntentFilter dateTimeFilter = new IntentFilter();
                dateTimeFilter.addAction(Intent.ACTION_DATE_CHANGED);
                dateTimeFilter.addAction(Intent.ACTION_TIME_CHANGED);
                dateTimeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                context.registerReceiver(dateTimeReceiver, dateTimeFilter);
                started = true;
            } else {
                CoreLogger.logEntry(true, "DTC_MNTR", "start", "Unable to registerReceiver as context is null");
            }
        }
    }


    @Override
    public void onLocationUpdate(LocationPoint location) {
        synchronized (DateTimeChangeMonitor.this) {
            lastGpsTime = System.currentTimeMillis();
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (started) {
            if (dateTimeReceiver != null && context != null) {
                CoreLogger.logEntry(true, "DTC_MNTR", "stop", "Stopped");
                context.unregisterReceiver(dateTimeReceiver);
                started = false;
            } else {
                CoreLogger.logEntry(true, "DTC_MNTR", "stop", "Unable to stop dateTimeChangeBroadcastReceiver is null");
            }
        }
    }

    private BroadcastReceiver dateTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            CoreLogger.logEntry(true, "DTC_MNTR", "onReceive", "Date Time Changed : Action : " + intent.getAction());

            if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                CoreLogger.logTagged("DTC_MNTR", "onReceive Time zone changed", "Current timezone : " + TimeZone.getDefault().getID() + "Current Timezone RawOffset : " + TimeZone.getDefault().getRawOffset() + "Previous TimeZone : " + DataStore.getPrefTimeZone(context) + "Previous TimeZone RawOffset: " + DataStore.getPrefTimeZoneRawOffset(context));
                // Only raw offsets are compared, and getRawOffset ignores daylight saving, so a
                // switch between zone IDs with equal raw offsets falls through to the clock check
                // below.
                if (TimeZone.getDefault().getRawOffset() != DataStore.getPrefTimeZoneRawOffset(context)) {
                    CoreLogger.logTagged("DTC_MNTR", "onReceive", "Current timezone : " + TimeZone.getDefault().getID() + " Current Timezone RawOffset : " + TimeZone.getDefault().getRawOffset() + " , Previous TimeZone : " + DataStore.getPrefTimeZone(context) + " Previous TimeZone RawOffset : " + DataStore.getPrefTimeZoneRawOffset(context));
                    // stop() unregisters this receiver before the trip is stopped, so no further
                    // broadcast reaches it.
                    stop();
                    engine.stopTrip(1, 5, 0);
                    return;
                }
            }

            long currentTime = System.currentTimeMillis();
            // The clock now reads earlier than when the last location arrived, which means it was
            // moved back.
            if (lastGpsTime > currentTime) {
                long diff = lastGpsTime - currentTime;
                // a clock moved back by up to 30 seconds does not stop the trip
                if (diff <= 30000L) {
                    CoreLogger.logEntry(true, "DateTimeChangeMonitor", "onReceive", "Time change" + diff);
                    return;
                }
                // Beyond 30 seconds the branch falls through to stop the trip below; for example,
                // last 100000 and now 60000 gives 40000.
                EngineUtils.logUserFriendly("Date Time Changed\n", DateTimeChangeMonitor.this.context);
                CoreLogger.logTagged("DTC_MNTR", "onReceive", "Current Time : " + EngineUtils.formatTime(currentTime, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + "( " + currentTime + ") , " +
                        "   Last Received GPS Time : " + EngineUtils.formatTime(lastGpsTime, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + " (" + lastGpsTime + ") , " +
                        "   Threshhold Time Change for Trip Stop : 30000");
            } else {
                // Before any location update lastGpsTime is 0 and there is no reference time to
                // compare against, so the broadcast is ignored.
                if (lastGpsTime == 0) {
                    return;
                }
                // Here currentTime is at least lastGpsTime, so diff is how far the clock is ahead
                // of the last location.
                long diff = Math.abs(lastGpsTime - currentTime);
                long thresholdTimeInMs = 1000 * ConfigValidator.getActiveConfiguration().getAutoStopDuration();
                // Example: an auto-stop duration of 300 gives 300000 ms. A broadcast 10 minutes
                // after the last location stops the trip, one after 4 minutes does not, and
                // exactly 300000 stops it. This also happens when there was no clock jump but
                // locations stopped arriving.
                if (diff < thresholdTimeInMs) {
                    return;
                }
                CoreLogger.logTagged("DTC_MNTR", "onReceive", "Current Time : " + EngineUtils.formatTime(currentTime, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + " (" + currentTime + ") , " +
                        "  Last Received GPS Time : " + EngineUtils.formatTime(lastGpsTime, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ") + " (" + lastGpsTime + ") , " +
                        "Time Change (in ms) : " + diff + "    Threshold Time Change for Trip Stop : " + ConfigValidator.getActiveConfiguration().getAutoStopDuration());
                EngineUtils.logUserFriendly("Date Time Changed\n", DateTimeChangeMonitor.this.context);
                CoreLogger.logTagged("DTC_MNTR", "onReceive", "Stopping trip due to Time Change");
            }
            stop();
            engine.stopTrip(1, 5, 0);
        }
    };
}
