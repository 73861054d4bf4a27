package com.miritec.android.sensorframework.sensor_provider;

import com.miritec.android.sensorframework.SensorController;
import com.miritec.android.sensorframework.SensorEventData;
import com.miritec.android.sensorframework.SensorEventListener2;
import com.miritec.android.sensorframework.SensorSettings;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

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
    private Map<Object, CompositeDisposable> disposables = new ConcurrentHashMap<>();

    public SensorManager2(Collection<? extends SensorController> sensors) {
        Observable.fromIterable(sensors)
                .<Class<? extends SensorSettings>>toMap(controller -> (Class<? extends SensorSettings>) controller.getSensorClass())
                .subscribe(this::setSensors)
                .dispose();
    }

    private void setSensors(Map<Class<? extends SensorSettings>,? extends SensorController> sensors) throws Exception {

        this.sensors = sensors;
    }

    /**
     * The request's dataSource gets the stream from createSensorStream, and trackDisposable files
     * its subscription under req.owner.
     */
    private ObservableSource subscribeRequest(SensorRequest req) throws Exception {
        return Observable.just(req)
                .map(this::createSensorStream)
                .map(stream -> stream.doOnSubscribe((Consumer<Disposable>) d -> trackDisposable(req, d)))
                .doOnNext(req.dataSource);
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
    void register(Observable<T> requests) {
        requests
                .flatMap(this::subscribeRequest)
                .subscribe();
    }

    private Observable createSensorStream(SensorRequest req) throws Exception {
        return sensorObservable(req.sensorClass, req.configurator);
    }

    private void trackDisposable(SensorRequest req, Disposable d) throws Exception {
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
        Disposable sensorRemovalResult = Observable.fromIterable(sensors.values())
                .subscribe(SensorController::release);

        Disposable dataRemovalResult = Observable.fromIterable(disposables.keySet())
                .subscribe(this::removeSubscription);


        if (!sensorRemovalResult.isDisposed())
            sensorRemovalResult.dispose();

        if (!dataRemovalResult.isDisposed())
            dataRemovalResult.dispose();
    }

    // What about stream duplication?
    private <T extends SensorEventData, V extends SensorSettings<T>>
                    Observable<T> sensorObservable(Class<V> sensorClass, Consumer<V> configurator) {
        // A settings class with no controller gives null here and is treated like an unavailable
        // sensor.
        SensorController controller = sensors.get(sensorClass);

        // Nothing is started in this case; the stream carries a SensorError instead.
        if (controller == null || !controller.isAvailable()) {
            return Observable.error(new SensorError("Sensor not available"));
        }

        return Observable.create((ObservableOnSubscribe<T>) emitter -> startSensor(controller, configurator, emitter));
    }

    private void startSensor(SensorController controller, Consumer configurator, ObservableEmitter emitter) throws Exception {
        // Each start creates fresh settings, so concurrent subscribers never share one settings
        // object.
        SensorSettings settings = controller.createSettings();
        Disposable disposable = Observable.just(settings).subscribe(configurator, e -> emitter.onError(e));
        if (emitter.isDisposed())
            return;

        settings.addListener(new SensorEventListener2() {
            @Override
            public void onEvent(SensorEventData data) {
                if (!emitter.isDisposed())
                    emitter.onNext(data);
            }
        });
        settings.start();

        // Ties stopSensor to this emitter, stopping these settings and their configurator
        // subscription together.
        emitter.setCancellable(() -> stopSensor(settings, disposable));
    }

    private static void stopSensor(SensorSettings settings, Disposable disposable) throws Exception {
        settings.stop();
        disposable.dispose();
    }

    private void addSubscription(Object owner, Disposable subscription) {
        // The first subscription for an owner creates its group.
        disposables.computeIfAbsent(owner, k -> new CompositeDisposable()).add(subscription);
    }

    /**
     * An owner with no entry is ignored.
     */
    private void removeSubscription(Object owner) {
        CompositeDisposable subscriptions = disposables.get(owner);

        if (subscriptions != null && !subscriptions.isDisposed()) {
            subscriptions.dispose();
            disposables.remove(owner);
        }
    }
}
