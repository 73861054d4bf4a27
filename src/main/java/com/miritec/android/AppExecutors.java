package com.miritec.android;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared thread pools: one for background work (store, bitmaps, tasks) and one for
 * network requests.
 */
public final class AppExecutors {

    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(4);
    private static final ExecutorService NETWORK = Executors.newFixedThreadPool(3);

    private AppExecutors() {
    }

    public static Executor getBackgroundExecutor() {
        return BACKGROUND;
    }

    public static Executor getExecutor() {
        return BACKGROUND;
    }

    public static ExecutorService getExecutorService() {
        return BACKGROUND;
    }

    public static Executor getNetworkExecutor() {
        return NETWORK;
    }
}
