/*
 * A lazily created, process-wide registry that fans error reports out to listeners. Publishing and
 * registration lock the same list, so listeners run on the publishing thread while that lock is
 * held.
 */
package com.selrator.coreEngine.support;

import com.selrator.coreEngine.model2.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @hide
 */
public final class ErrorManager {
    private List<ErrorListener> listeners = new ArrayList<>();
    private static ErrorManager instance = null;

    private ErrorManager() {
    }

    public static synchronized ErrorManager getInstance() {
        if (instance == null)
            instance = new ErrorManager();
        return instance;
    }

    /**
     * A null error is logged and dropped. Listeners are called in registration order.
     */
    public void publishError(ErrorInfo error) {
        if (error == null) {
            CoreLogger.logTagged("ErrorManager", "publishError", "error == null");
            return;
        }
        synchronized (listeners) {
            for (ErrorListener listener : listeners) {
                listener.onError(error);
            }
        }
    }

    /**
     * A listener that is already registered (by equals) is refused and false is returned, so each
     * listener gets each error at most once.
     */
    public boolean addListener(ErrorListener listener) {
        synchronized (listeners) {
            boolean exists = listeners.contains(listener);
            if (!exists) {
                listeners.add(listener);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether the listener had been registered.
     */
    public boolean removeListener(ErrorListener listener) {
        synchronized (listeners) {
            boolean exists = listeners.contains(listener);
            if (exists) {
                listeners.remove(listener);
                return true;
            }
        }
        return false;
    }

    public interface ErrorListener {
        void onError(ErrorInfo error);
    }
}
