package com.miritec.android.sensorframework.sensor_provider;

import com.miritec.android.sensorframework.SensorController;
import com.miritec.android.sensorframework.SensorEventData;
import com.miritec.android.sensorframework.SensorEventListener2;
import com.miritec.android.sensorframework.SensorSettings;

import io.reactivex.c.g;
import io.reactivex.disposables.a_2;
import io.reactivex.disposables.b_2;
import io.reactivex.r;
import io.reactivex.s;
import io.reactivex.t;
import io.reactivex.u;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Use this manager to handle requests to data sources and work directly
 * with controllers.
 */

public class SensorManager2 {

    /**
     * Replaced by setSensors from the constructor's controllers and looked up by settings class in
     * sensorObservable.
     */
    private Map<Class<? extends SensorSettings>,? extends SensorController> sensors = new ConcurrentHashMap<>();

    /**
     * One subscription group per request owner, created on that owner's first subscription.
     */
    private Map<Object, a_2> disposables = new ConcurrentHashMap<>();

    public SensorManager2(Collection<? extends SensorController> sensors) {
        r.b(sensors)
                .l(SensorController::getSensorClass)
                .e(this::setSensors)
                .I_();
    }

    private void setSensors(Map<Class<? extends SensorSettings>,? extends SensorController> sensors) throws Exception {

        this.sensors = sensors;
    }

    /**
     * The request's dataSource gets the stream from createSensorStream, and trackDisposable files
     * its subscription under req.owner.
     */
    private u subscribeRequest(SensorRequest req) throws Exception {
        return r.a(req)
                .f(this::createSensorStream)
                .c((g<b_2>) d -> trackDisposable(req, d))
                .b(req.dataSource);
    }

    /**
     * Use this method to connect requests to use observed values
     *
     * It use type erasure as underlying implementation has challenges with
     * dealing with generic types caused by usage of classes cast and classes check
     *
     * @param requests sequence of requests
     * @param <T> Request type
     * @param <U> Type of sensor settings
     * @param <V> Type of sensor data
     */
    public <T extends SensorRequest<U, V>, U extends SensorSettings<V>, V extends SensorEventData>
    void register(r<T> requests) {
        requests
                .c(this::subscribeRequest)
                .p();
    }

    private r createSensorStream(SensorRequest req) throws Exception {
        return sensorObservable(req.sensorClass, req.configurator);
    }

    private void trackDisposable(SensorRequest req, b_2 d) throws Exception {
        addSubscription(req.owner,d);
    }

    /**
     * Method that stops all sensors that are managed by this manager and
     * unregisters all listeners for requests that are done by this manager as well.
     *
     * Call this method when all operations with data is not needed for any
     * owner.
     */
    public void disposeAll() {
        // Releases every controller and drops every owner's subscription group.
        b_2 sensorRemovalResult = r.b(sensors.values())
                .d(SensorController::release);

        b_2 dataRemovalResult = r.b(disposables.keySet())
                .d(this::removeSubscription);


        if (!sensorRemovalResult.b())
            sensorRemovalResult.I_();

        if (!dataRemovalResult.b())
            dataRemovalResult.I_();
    }

    // What about stream duplication?
    private <T extends SensorEventData, V extends SensorSettings<T>>
                    r<T> sensorObservable(Class<V> sensorClass, g<V> configurator) {
        // A settings class with no controller gives null here and is treated like an unavailable
        // sensor.
        SensorController controller = sensors.get(sensorClass);

        // Nothing is started in this case; the stream carries a SensorError instead.
        if (controller == null || !controller.isAvailable()) {
            return r.a(new SensorError("Sensor not available"));
        }

        return r.a((t<T>) emitter -> startSensor(controller, configurator, emitter));
    }

    private void startSensor(SensorController controller, g configurator, s emitter) throws Exception {
        // Each start creates fresh settings, so concurrent subscribers never share one settings
        // object.
        SensorSettings settings = controller.createSettings();
        b_2 disposable = r.a(settings).a(configurator, Throwable::printStackTrace);

        settings.addListener(new SensorEventListener2() {
            @Override
            public void onEvent(SensorEventData data) {
                if (!emitter.b())
                    emitter.a(data);
            }
        });

        // Ties stopSensor to this emitter, stopping these settings and their configurator
        // subscription together.
        emitter.a(() -> stopSensor(settings, disposable));
    }

    private static void stopSensor(SensorSettings settings, b_2 disposable) throws Exception {
        settings.stop();
        disposable.I_();
    }

    private void addSubscription(Object owner, b_2 subscription) {
        // The first subscription for an owner creates its group.
        if (!disposables.containsKey(owner))
            disposables.put(owner, new a_2());

        disposables.get(owner).a(subscription);
    }

    /**
     * An owner with no entry is ignored.
     */
    private void removeSubscription(Object owner) {
        a_2 subscriptions = disposables.get(owner);

        if (subscriptions != null && !subscriptions.b()) {
            subscriptions.I_();
            disposables.remove(owner);
        }
    }
}
