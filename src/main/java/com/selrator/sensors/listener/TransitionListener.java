package com.selrator.sensors.listener;

import com.selrator.error.ErrorInfo;

/**
 * Instance of this listener is expected to be passed when registering
 * updates with SensorTransitionSource.
 */
public interface TransitionListener<T> {

    /**
     * Notifies of a result.
     *
     * @param result T The received result.
     */
    void onResult(T result);

    /**
     * Notifies of an error that occurred while requesting updates.
     *
     * @param error ErrorInfo instance describing the error.
     */
    void onError(ErrorInfo error);

}
