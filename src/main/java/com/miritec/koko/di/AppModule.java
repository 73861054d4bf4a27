/*
 * Supplies app-wide objects from the Application: the application itself, its application context,
 * a computation scheduler for subscribing, the Android main-thread scheduler for observing
 * results, and a GeoApiContext keyed with a string resource.
 */
package com.miritec.koko.di;

import android.app.Application;
import android.content.Context;

import com.google.maps.GeoApiContext;

import com.miritec.koko.R;

import io.reactivex.Scheduler;

public class AppModule {

    Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    Application getApplication() {
        return application;
    }

    Context getContext() {
        return application.getApplicationContext();
    }

    Scheduler provideSubscribeScheduler() {
        return io.reactivex.schedulers.Schedulers.computation();
    }

    Scheduler provideObserveScheduler() {
        return io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
    }

    /**
     * Builds a new client on every call.
     */
    GeoApiContext provideGeoApiContext(Context context) {
        return new GeoApiContext.Builder().apiKey(
                context.getString(R.string.places_web_api_key)).build();
    }
}
