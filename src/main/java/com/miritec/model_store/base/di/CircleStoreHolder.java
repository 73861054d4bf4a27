/*
 * Creates the shared CircleStoreComponent lazily on first request; the null check and creation run
 * under one static lock, so concurrent first callers build it only once.
 */
package com.miritec.model_store.base.di;

public class CircleStoreHolder {
    private static CircleStoreComponent instance;
    private static Object lock = new Object();

    public static CircleStoreComponent getInstance() {
        synchronized (lock) {
            if (instance == null) {
                createInstance();
            }
        }
        return instance;
    }

    private static void createInstance() {
        instance = DaggerCircleStoreComponent.builder().setModule(new CircleStoreModule()).build();
    }
}
