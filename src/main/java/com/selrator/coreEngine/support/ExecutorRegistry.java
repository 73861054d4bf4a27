/*
 * Hands out named single-thread executors. An executor is created on first request and replaced if
 * the cached one has been shut down. Each getter is a fixed name passed to getExecutor, so tasks
 * submitted under one name run one at a time in submission order, and callers that use the same
 * name share that thread.
 */
package com.selrator.coreEngine.support;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorRegistry {

    private static final Map<String, ExecutorService> executors = new HashMap<>();

    public static ExecutorService getGpsExecutor() {
        return getExecutor("GpsProcessExecutor");
    }

    /**
     * Synchronized so that concurrent requests for the same name get the same executor. A
     * shut-down executor is replaced, not restarted, and tasks queued on the old one stay there.
     */
    public static synchronized ExecutorService getExecutor(String name) {
        ExecutorService executor = executors.get(name);
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
            executors.put(name, executor);
        }
        return executor;
    }

    public static ExecutorService getFileExecutor() {
        return getExecutor("FileProcessExecutor");
    }

    public static ExecutorService getLoggerExecutor() {
        return getExecutor("LoggerExecutor");
    }

    /**
     * The dev, transition and production loggers use distinct names, so each runs on its own
     * thread and one log's backlog does not delay the others.
     */
    public static ExecutorService getDevLoggerExecutor() { return getExecutor("DevLoggerExecutor"); }

    public static ExecutorService getTransitionLoggerExecutor() { return getExecutor("TransitionLoggerExecutor"); }

    public static ExecutorService getProdLoggerExecutor() { return getExecutor("ProdLoggerExecutor"); }

    public static ExecutorService getMockExecutor() {
        return getExecutor("MockExecutor");
    }

    public static ExecutorService getAccelerometerExecutor() {
        return getExecutor("AccelerometerExecutor");
    }

    public static ExecutorService getGravityExecutor() {
        return getExecutor("GravityExecutor");
    }

    public static ExecutorService getRawDataExecutor() { return getExecutor("RawDataExecutorInstance"); }

    public static ExecutorService getFilteredGpsRawDataExecutor() { return getExecutor("FilteredGPSRawDataExecutorInstance"); }

    public static ExecutorService getCollisionDataExecutor() { return getExecutor("CollisionDataInstance"); }

    public static ExecutorService getDataExchangeExecutor() { return getExecutor("DataExchangeInstance"); }

}
