/*
 * Stops the trip when location data stops arriving for longer than the configured auto-stop
 * duration, or when one location's time is that far past its reference location's time. Each
 * filtered location is checked against its reference, arms a one-time alarm, and records its
 * arrival time. When the alarm fires, the receiver measures the gap since that arrival and either
 * stops the trip or re-arms the alarm for the time left. start registers both the location
 * listener and the alarm receiver, and stop undoes both and cancels the alarm.
 */
package com.selrator.coreEngine.driving.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.driving.EngineController;
import com.selrator.coreEngine.support.AlarmHelper;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;

public class MaxGapMonitor extends LocationDrivingMonitor {

    /**
     * Built from the app package name; the same action is used to schedule, receive and cancel the
     * alarm under request code 1002.
     */
    private static final String maxGapAlarmAction = EngineUtils.getAppPackageName() + ".driving.monitors.ACTION_MAX_GAP_DURATION_MONITOR_ALARM";
    private boolean alarmScheduled = false;
    /**
     * Static, so it is shared by every instance: while one instance is started, start on any other
     * instance does nothing.
     */
    private static boolean started = false;
    private long lastReceivedTime = 0;
    private long maxGapMillis = 0;

	public MaxGapMonitor(Context context, EngineController engine) {
		super(context, engine);
        // The configured duration is multiplied into milliseconds; for example, 300 gives 300000.
        maxGapMillis = (ConfigValidator.getActiveConfiguration().getAutoStopDuration() * 1000);
    }

    private BroadcastReceiver maxGapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long currentTime = System.currentTimeMillis();
            if(!shouldStopTrip(currentTime, lastReceivedTime)) {
                if(alarmScheduled) {
                    // Re-arms for the rest of the window: with a 300000 ms limit and the last
                    // point received 120000 ms ago, the next check is 180000 ms away.
                    // alarmScheduled stays true, so this chain continues until the gap reaches the
                    // limit or stop runs.
                    long scheduleMillis = maxGapMillis - (currentTime - lastReceivedTime);
                    Intent i = new Intent(maxGapAlarmAction);
                    AlarmHelper.scheduleAlarm(MaxGapMonitor.this.context,
                            1002, scheduleMillis, i);
                }
            }
        }
    };

    private boolean shouldStopTrip(long currTime, long mLastReceivedTime) {
        long timeGap = currTime - mLastReceivedTime;
        if(timeGap >= maxGapMillis) {
            CoreLogger.logTagged("GG_MNTR","shouldStopTrip",
                    "Current Time (" + currTime + ") : " + EngineUtils.formatTime(currTime, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                            + " , Last Received Time (" + mLastReceivedTime + ") : "
                            + EngineUtils.formatTime(mLastReceivedTime, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"));
            // stop runs first and clears started, so later calls from the receiver or the listener
            // do nothing, and the pending alarm is cancelled.
            stop();
            this.engine.stopTrip(0, 7, 0);
            return true;
        }
        return false;
    }

    @Override
    public void start() {
        if(!started) {
            super.start();
            CoreLogger.logEntry(true, "GG_MNTR", "start", "Started");
            if(context != null) {
                AlarmHelper.registerAlarmReceiver(MaxGapMonitor.this.context,
                        maxGapReceiver, maxGapAlarmAction);
                started = true;
            } else {
                CoreLogger.logEntry(true, "GG_MNTR", "start", "Unable to register alarm as context is null");
            }
        }
    }

    @Override
    public void onLocationUpdate(LocationPoint locationPoint) {
        if(locationPoint != null && locationPoint.getLocation() != null
                && locationPoint.getReferenceLocation() != null) {
            // Compares the point's fix time with its reference point's time, so a long jump
            // between fixes also stops the trip.
            if(!shouldStopTrip(locationPoint.getLocation().getTime(),
                    locationPoint.getReferenceLocation().getTime())) {
                if(!alarmScheduled) {
                    AlarmHelper.scheduleAlarm(MaxGapMonitor.this.context,
                            1002, (ConfigValidator.getActiveConfiguration().getAutoStopDuration() * 1000),
                            new Intent(maxGapAlarmAction));
                    alarmScheduled = true;
                }
                // The alarm receiver measures the gap from this arrival time, not from the fix
                // time.
                lastReceivedTime = locationPoint.getReceivedAtMillis();
            }
        }
    }

    @Override
    public void stop() {
        if(started) {
            // Cleared first, so a repeat call returns at once and, after a new start, the first
            // location arms a fresh alarm.
            started = false;
            alarmScheduled = false;
            super.stop();
            if (context != null) {
                if(maxGapReceiver != null) {
                    try
                    {
                        CoreLogger.logEntry(true,"GG_MNTR", "stop", "Stopped");
                        // Any exception here is logged, and the alarm below is still cancelled.
                        AlarmHelper.unregisterAlarmReceiver(context, maxGapReceiver);
                    }catch (Exception e){
                        CoreLogger.logEntry(true,"GG_MNTR", "stop", "Exception :" + e.getLocalizedMessage());
                    }
                } else {
                    CoreLogger.logEntry(true,"GG_MNTR", "stop", "Unable to unregisterReceiver as maxGapAlarmBroadcastReceiver is null");
                }
                AlarmHelper.cancelAlarm(context, 1002, new Intent(maxGapAlarmAction));
            } else {
                CoreLogger.logEntry(true,"GG_MNTR", "stop", "Unable to unregisterReceiver and Alarm as context is null");
            }
        }
    }
}
