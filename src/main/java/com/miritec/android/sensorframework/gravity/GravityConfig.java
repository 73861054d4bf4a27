/*
 * Component settings for gravity readings; all sampling behaviour comes from
 * SamplingSensorComponent, with nothing added.
 */
package com.miritec.android.sensorframework.gravity;

import com.miritec.android.sensorframework.SamplingSensorComponent;
import com.miritec.android.sensorframework.SensorHost;

public class GravityConfig extends SamplingSensorComponent<GravityEventData> {
    public GravityConfig(SensorHost<GravityConfig> host) {
        super(host);
    }
}
