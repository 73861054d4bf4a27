/*
 * Keeps a self-renewing five-minute wakeup alarm. Each time it fires, the code checks which cell
 * is serving the device and reports a change as possible movement. The alarm is one-shot:
 * onReceive schedules the next one before doing any work, so the chain runs until stopCellAlarm or
 * disableCellAlarm cancels it. Scheduling and cancelling both rebuild the same broadcast
 * PendingIntent, so they act on one shared alarm.
 */
package com.miritec.android.location;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.miritec.android.location.batching.LocationUtils;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.LocationLogExporter;

/**
 * CellLocationManager monitors cell location if location services are enabled
 */
public class CellLocationManager extends BroadcastReceiver {
    /**
     * Delay from scheduling to firing: 5 * 60 * 1000 = 300000 ms.
     */
    private static final int MILLIS_5_MINUTES = 5 * 60 * 1000;

    /**
     * Cancel the periodic cell location alarm
     *
     * @param appCtx the context
     */
    public static void stopCellAlarm(final Context appCtx) {
        cancelAlarm(appCtx);
    }


    public static void disableCellAlarm(final Context ctx) {
        cancelCellAlarm(ctx);
    }

    private static void cancelCellAlarm(final Context appCtx) {
        cancelAlarm(appCtx);
    }

    /**
     * Sets a single alarm 300000 ms past the current elapsed-realtime clock;
     * ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the device to deliver it.
     */
    private static void scheduleCellAlarm(final Context appCtx) {
        final AlarmManager alarmManager = (AlarmManager) appCtx.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent pendingIntent = createCellAlarmIntent(appCtx);

        // Cancel an existing alarm before setting a new one
            alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + MILLIS_5_MINUTES, pendingIntent);

    }

    @Override
    public void onReceive(final Context appCtx, final Intent intent) {

        // Matched by suffix because createCellAlarmIntent prefixes the action with the package
        // name; any other action is ignored.
        if (intent.getAction().endsWith(".location.CELL_ALARM_ACTION")) {

            // reset cell alarms
            scheduleCellAlarm(appCtx);

            // request a cell location update and check the serving cell
            updateCellLocation(appCtx);
        }
    }

    @SuppressLint({"MissingPermission"})
    private void updateCellLocation(final Context appCtx) {
        // Stops before touching telephony when tracking is off, so no movement is reported while
        // it is disabled.
        if (!LocationUtils.isLocationTrackingEnabled(appCtx)) {
            LocationLogExporter.logInfo(appCtx, "CellLocationManager", "Location permission is denied. or logged out");
            return;
        }
        // Asks the platform for a fresh cell location; the read below does not wait for this
        // request.
        requestCellLocationUpdate();

        // get the current serving cell
        final TelephonyManager telephonyManager = (TelephonyManager) appCtx.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            FileLoggerApi.logMessage(appCtx, "CellLocationManager", "TelephonyManager was null unable to retrieve cell location");
            return;
        }
        try {
            final CellLocation cellLocation = telephonyManager.getCellLocation();

            // A true result is taken to mean a new serving cell and triggers the movement
            // notification; the third argument is passed as null here.
            final boolean isNewCellTower = LocationStore2.recordCellLocation(appCtx, cellLocation, null);
            if (isNewCellTower) {
                final String cellLocationString = describeCellLocation(cellLocation);
                LocationLogExporter.logExtraInfo(appCtx, "CellLocationManager",
                        "New cell tower location detected. Notifying policies " + cellLocationString);

                // a new serving cell means the device may have moved
                LocationInfoCollector.notifyMovementDetected(appCtx);
            }
            else
                LocationLogExporter.logInfo(appCtx, "CellLocationManager",
                        "No change in serving cell " + (cellLocation == null ? "" : describeCellLocation(cellLocation)));
        } catch (SecurityException sx) {
            // getCellLocation throws this when location permission is missing at read time; the
            // failure is only logged, and the next alarm is already scheduled.
            FileLoggerApi.logMessage(appCtx, "CellLocationManager", "Could not retrieve cell location : " + sx.getMessage());
        }


    }


    /**
     * A failure of the static request surfaces as NullPointerException; it is logged so that the
     * cell read in updateCellLocation still runs.
     */
    private void requestCellLocationUpdate() {
            try {
            CellLocation.requestLocationUpdate();
            } catch(NullPointerException  nx){
                L360Log.logError("CellLocationManager", "requestLocationUpdate failed");
            }
        }
    /**
     * Cancels the alarm and then the PendingIntent token itself, so a later getBroadcast creates a
     * fresh one.
     */
    private static void cancelAlarm(final Context appCtx) {
        final AlarmManager alarmManager = (AlarmManager) appCtx.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent pendingIntent = createCellAlarmIntent(appCtx);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * Request code 0, the package-qualified action and the explicit package give an equal
     * PendingIntent on every call, which is how cancel finds the alarm set by scheduleCellAlarm.
     */
    private static PendingIntent createCellAlarmIntent(Context ctx) {
        final String pkgName = ctx.getPackageName();
        final Intent intent = new Intent(pkgName + ".location.CELL_ALARM_ACTION");
        intent.setPackage(pkgName);
        return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A GSM cell is described by its location area code and cell id. Any other CellLocation is
     * cast to CDMA and described by its base station, system and network ids plus the base station
     * coordinates.
     */
    private String describeCellLocation(final CellLocation cellLocation) {
        final StringBuilder sb = new StringBuilder();
        if (cellLocation instanceof GsmCellLocation) {
            final GsmCellLocation gsmLocation = (GsmCellLocation) cellLocation;
            sb.append("gsm ");
            sb.append("lac ");
            sb.append(gsmLocation.getLac());
            sb.append("cid ");
            sb.append(gsmLocation.getCid());
        } else {
            final CdmaCellLocation cdmaLocation = (CdmaCellLocation) cellLocation;
            sb.append("cdma ");

            sb.append("bsid ");
            sb.append(cdmaLocation.getBaseStationId());
            sb.append(" systemId ");
            sb.append(cdmaLocation.getSystemId());
            sb.append(" networkId ");
            sb.append(cdmaLocation.getNetworkId());

            sb.append(" lat ");
            appendDegrees(sb, cdmaLocation.getBaseStationLatitude());
            sb.append(" lng ");
            appendDegrees(sb, cdmaLocation.getBaseStationLongitude());
        }
        return sb.toString();
    }

    /**
     * CDMA coordinates come in quarter arc-seconds, 14400 per degree, so 720000 becomes 50.0.
     * Values outside the accepted range make the conversion throw, and NaN is written instead.
     */
    private void appendDegrees(final StringBuilder sb, final int quarcSeconds) {
        try {
            sb.append(CdmaCellLocation.convertQuartSecToDecDegrees(quarcSeconds));
        } catch (IllegalArgumentException ignored) {
            sb.append(Double.NaN);
        }
    }
}
