/*
 * Request for activity results: looks up the controller by ActivityUpdateSensorData.class and sets
 * its detection interval through ActivityConfigurator.
 */
package com.miritec.android.sensorframework.sensor_provider.requests;

import com.miritec.android.sensorframework.activity.ActivityResultEventData;
import com.miritec.android.sensorframework.activity.ActivityUpdateSensorData;
import com.miritec.android.sensorframework.sensor_provider.SensorRequest;
import com.miritec.android.sensorframework.sensor_provider.configurators.ActivityConfigurator;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class ActivityRequest extends
        SensorRequest<ActivityUpdateSensorData, ActivityResultEventData> {

    /**
     * The owner comes first here, then the interval, then the consumer that receives the stream
     * Observable.
     */
    public ActivityRequest(Object owner, long interval, Consumer<Observable<ActivityResultEventData>> dataSource) {
        super(owner, dataSource, new ActivityConfigurator(interval), ActivityUpdateSensorData.class);
    }

}
