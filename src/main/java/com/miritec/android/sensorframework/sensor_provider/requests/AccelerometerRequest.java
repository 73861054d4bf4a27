/*
 * Request for accelerometer events: configures the sink with a rate through
 * AccelerometerConfigurator and looks up the controller by AccelerometerEventSink.class.
 */
package com.miritec.android.sensorframework.sensor_provider.requests;

import com.miritec.android.sensorframework.accelerometer.AccelerometerEventData;
import com.miritec.android.sensorframework.accelerometer.AccelerometerEventSink;
import com.miritec.android.sensorframework.sensor_provider.SensorRequest;
import com.miritec.android.sensorframework.sensor_provider.configurators.AccelerometerConfigurator;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class AccelerometerRequest extends SensorRequest<AccelerometerEventSink, AccelerometerEventData> {

    /**
     * Note the argument order: the rate comes before the owner, unlike in ActivityRequest.
     */
    public AccelerometerRequest(int rate, Object owner, Consumer<Observable<AccelerometerEventData>> dataSource) {
        super(owner, dataSource, new AccelerometerConfigurator(rate), AccelerometerEventSink.class);
    }
}
