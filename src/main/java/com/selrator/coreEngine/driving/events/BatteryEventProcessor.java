/*
 * Records battery-level changes during a driving session, each tagged with the latest location,
 * and hands out the batch on request. onStart registers a broadcast receiver for
 * ACTION_BATTERY_CHANGED, and the inherited location listener keeps lastLocation current. Each
 * level change after the first reading goes through recordBatteryEvent into batteryEventInfos, and
 * drainBatteryEvents copies and empties that list. Both the write and the drain lock the processor
 * instance, so receiver callbacks and a drain on another thread never interleave on the list.
 */
package com.selrator.coreEngine.driving.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import com.selrator.coreEngine.driving.EngineController;
import com.selrator.coreEngine.driving.events2.DrivingEvent;
import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.model2.BatteryInfo;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.kernel.core.KernelManager;

import java.util.ArrayList;
import java.util.List;

public class BatteryEventProcessor extends DrivingEventProcessor {

    /**
     * Shared by the receiver callback and drainBatteryEvents, and guarded by the processor's
     * monitor in both.
     */
    private List<BatteryInfo> batteryEventInfos = new ArrayList<>(100);
    /**
     * Null until the first location update arrives, and while it is null no battery entry is kept.
     */
    private Location lastLocation;

    public BatteryEventProcessor(EngineController engine, String sessionId, Context context) {
        super(engine, sessionId, context);
    }

    @Override
    public void onStop() {
        context.unregisterReceiver(batteryReceiver);
    }

    @Override
    void pushEvent(DrivingEvent event) {

    }

    @Override
    protected void onLocationChanged(LocationPoint locationPoint) {
        lastLocation = locationPoint.getReferenceLocation();
    }

    @Override
    public boolean isLocationFilterEnabled() {
        return false;
    }

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        // Starts at 0, so a first reading of 0 fails the change test and is not counted, while any
        // higher first reading becomes the baseline.
        private int lastBatteryLevel = 0;
        private int receivedCount = 0;
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                int batteryLevel = EngineUtils.batteryLevelFromIntent(intent);
                if (batteryLevel != -1){
                    // Levels are integers, so this passes on any change; readings 80, 80, 79 set
                    // baseline 80, skip the repeat, then record 79.
                    if (Math.abs((batteryLevel - lastBatteryLevel)) >= 1){
                        CoreLogger.logTagged("BE_PROC", "onReceive", "batteryLevel:" + batteryLevel);
                        // the first level received is not recorded as an event
                        if (receivedCount != 0) {
                            // ACTION_BATTERY_CHANGED is sticky, so registration delivers the
                            // current level at once, and that delivery becomes the baseline rather
                            // than an event.
                            recordBatteryEvent(context, batteryLevel);
                        }

                            lastBatteryLevel = batteryLevel;
                            receivedCount++;
                        }
                    }

            }catch(Exception e){
                CoreLogger.logEntry(true, "BE_PROC", "onReceive", "Exception: " + e.getLocalizedMessage());
            }
        }
    };

    /**
     * Keeps an entry only when a location is known and the kernel engine has a current trip
     * summary; otherwise it only logs. Level 79 is stored as 0.79, the location as "lat,lng".
     */
    private synchronized void recordBatteryEvent(Context context, int batteryLevel){
        BatteryInfo batteryInfo = new BatteryInfo();
        if((lastLocation != null)&&(KernelManager.getInstance(this.context).engine.getCurrentTripSummary()!=null)) {
            batteryInfo.setBatteryEventLocation(String.valueOf(lastLocation.getLatitude() + "," + lastLocation.getLongitude()));
            batteryInfo.setBatteryLevel((float) batteryLevel / 100f);
            batteryInfo.setBatteryChargingStatus(EngineUtils.isChargerConnected(context));
            batteryInfo.setTimeStamp(EngineUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
            CoreLogger.logTagged("BE_PROC", "setBatteryEventInfo", " TimeStamp :"+ EngineUtils.formatTime(System.currentTimeMillis(),"yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"));
            try {
                batteryEventInfos.add(batteryInfo);
            } catch (Exception e) {
                CoreLogger.logEntry(true, "BE_PROC", "setBatteryEventInfo", "Exception: " + e.getLocalizedMessage());
            }
        }else{
            CoreLogger.logEntry(true, "BE_PROC", "setBatteryEventInfo","lastProcessedLocation is null");
        }
    }

    @Override
    void onStart() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryReceiver, ifilter);

    }

    // Returns the recorded battery events and clears them.
    public List<BatteryInfo> drainBatteryEvents(){
        // A new list is returned on every call, empty when nothing was recorded; copying then
        // clearing under one lock keeps an entry from being lost or returned twice.
        List<BatteryInfo> batteryInfoList = new ArrayList<>();
        synchronized (this) {
            if (batteryEventInfos != null) {
                try {
                    batteryInfoList.addAll(batteryEventInfos);
                    batteryEventInfos.clear();
                } catch (Exception e) {
                    CoreLogger.logEntry(true, "BE_PROC", "getBatteryEventInfoList", "Exception :" + e.getLocalizedMessage());
                }
            }
        }
        return batteryInfoList;
    }
}
