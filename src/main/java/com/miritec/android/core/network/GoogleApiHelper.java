/*
 * Turns coordinates into an Address with the platform Geocoder and turns address text into an
 * Address through GooglePlatform's Retrofit geocode calls. Reverse lookup comes in two forms: an
 * Rx Observable run on the io scheduler, and a callback form run on a one-thread pool that posts
 * results back to the caller's Looper. Forward lookups enqueue a Retrofit call whose
 * GeocodeRetrofitCallback converts the reply for the app's GeocodeCallback. That callback stores
 * the Call and a cancel flag, so cancel() can stop the request and suppress delivery. Failures go
 * to metrics through a one-in-ten sample.
 */
package com.miritec.android.core.network;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.miritec.android.core.models.gson.GeocodeResponse;
import com.miritec.android.core360.R;
import com.miritec.android.shared.utils.MetricsApi;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoogleApiHelper {
    /**
     * A single worker thread, so callback-style reverse lookups run one at a time in submission
     * order.
     */
    private static ExecutorService sGeocoderThreadPool = Executors.newFixedThreadPool(1);
    private static final String LOG_TAG = GoogleApiHelper.class.getSimpleName();
    private static final String UNABLE_TO_CONNECT = "unable to connect to reverse geocode service ";
    private static final String UNABLE_TO_GET_ADDRESS = "unable to get address";
    private static final String INVALID_PARAMETERS = "invalid_parameters";
    /**
     * Shared by every sendErrorMetric call to sample which failures get reported.
     */
    private static Random sRandom = new Random();

    /**
     * The Rx form: one Geocoder lookup limited to one result, run on Schedulers.io(). It emits a
     * single Address and completes, or ends with an error.
     */
    public static Observable<Address> reverseGeocode(final Context context
            , final double lat
            , final double lon) {
        return Single.fromCallable(new Callable<Address>() {
            @Override
            public Address call() throws Exception {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                try {
                    List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
                    // A null list, an empty list and a null first entry all count as no address,
                    // so the stream fails with UNABLE_TO_GET_ADDRESS.
                    if (addresses != null && addresses.size() != 0 && addresses.get(0) != null) {
                        Address address = addresses.get(0);
                        return address;
                    } else {
                        sendErrorMetric(UNABLE_TO_GET_ADDRESS, context);
                        throw new Exception(UNABLE_TO_GET_ADDRESS);

                    }
                } catch (IOException e) {
                    Log.e(LOG_TAG, UNABLE_TO_CONNECT, e);
                    sendErrorMetric(UNABLE_TO_CONNECT, context);
                    // Rethrows with the fixed message and the original as cause, so subscribers
                    // see a constant error text while keeping the underlying exception.
                    throw new IOException(UNABLE_TO_CONNECT, e);
                } catch (IllegalArgumentException e) {
                    Log.e(LOG_TAG, INVALID_PARAMETERS, e);
                    sendErrorMetric(INVALID_PARAMETERS, context);
                    throw new IllegalArgumentException(INVALID_PARAMETERS, e);
                }
            }
        }).subscribeOn(Schedulers.io()).toObservable();
    }

    /**
     * A null handler means the calling thread had no Looper, so the callback runs directly on the
     * geocoder pool thread.
     */
    private static void postOnResponse(final GeocodeCallback callback, final Address address, final Handler handler) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(address);
                }
            });
        } else {
            callback.onResponse(address);
        }
    }

    private static void postOnError(final Context context, final GeocodeCallback callback, final String errorMessage, final Handler handler) {
        // The metric is sampled on the pool thread before delivery is posted, whatever thread the
        // callback later runs on.
        sendErrorMetric(errorMessage, context);
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(errorMessage);
                }
            });
        } else {
            callback.onError(errorMessage);
        }
    }

    public static void reverseGeocode(final Context context,
                                      final double lat,
                                      final double lon,
                                      final GeocodeCallback callback) {
        if (callback == null)
            return;
        // Captured on the calling thread before handing off, because Looper.myLooper() on the pool
        // thread would not be the caller's. Threads without a Looper yield null here.
        Looper looper = Looper.myLooper();
        final Handler handler = looper != null ? new Handler(looper) : null;
        sGeocoderThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                try {
                    List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
                    // isCanceled is read before posting, so a callback cancelled beforehand
                    // receives neither a response nor an error, on success and on every failure
                    // path.
                    if (addresses != null && addresses.size() != 0 && !callback.isCanceled) {
                        Address address = addresses.get(0);
                        postOnResponse(callback, address, handler);
                    } else if (!callback.isCanceled) {
                        postOnError(context, callback, UNABLE_TO_GET_ADDRESS, handler);
                    }
                } catch (IOException e) {
                    if (!callback.isCanceled) {
                        Log.e(LOG_TAG, UNABLE_TO_CONNECT, e);
                        postOnError(context, callback, UNABLE_TO_CONNECT, handler);
                    }
                } catch (IllegalArgumentException e) {
                    if (!callback.isCanceled) {
                        Log.e(LOG_TAG, INVALID_PARAMETERS, e);
                        postOnError(context, callback, INVALID_PARAMETERS, handler);
                    }
                }
            }
        });
    }

    private static void sendErrorMetric(String status, Context context) {
        // nextInt(10) yields 0 to 9 evenly, so matching 5 reports about one failure in ten.
        if (sRandom.nextInt(10) == 5)
            MetricsApi.trackEvent(context, "reverse_geocode_from_google_failed", new Object[]{"status", status});
    }

    /**
     * Stores the Call on the callback before enqueueing, so a cancel() issued afterwards can reach
     * the in-flight request. The language is the default locale's code, for example "en".
     */
    public static void geocode(final Context context, String address, final GeocodeCallback callback) {
        if (callback == null)
            return;
        Call<GeocodeResponse> geocodeCall = GooglePlatform.getInterface(context).geocode(address, Locale.getDefault().getLanguage());
        callback.call = geocodeCall;
        geocodeCall.enqueue(new GeocodeRetrofitCallback(callback, context));
     }

    /**
     * Performs bounded geocoding of the supplied address
     *
     * @param context       - Context
     * @param address       - Address to geocode
     * @param topLat        - top latitude of bounding box
     * @param topLng        - top longitude of bounding box
     * @param bottomLat     - bottom latitude of bounding box
     * @param bottomLng     - bottom longitude of bounding box
     * @param appCallback   - App callback to be notified when geocode has been performed
     */
    public static void geocode(final Context context,
                               String address,
                               double topLat, double topLng, double bottomLat, double bottomLng,
                               final GeocodeCallback appCallback) {
        if (appCallback == null)
            return;
        // set google API call
        Call<GeocodeResponse> callback = GooglePlatform.getInterface(context).geocodeBounded(address, String.format(Locale.US, "%f,%f|%f,%f", topLat, topLng, bottomLat,
                bottomLng), Locale.getDefault().getLanguage());
        // The bounds string built above uses Locale.US so decimals always use a dot. For example,
        // topLat 37.8, topLng -122.5, bottomLat 37.7, bottomLng -122.4 gives
        // "37.800000,-122.500000|37.700000,-122.400000".
        appCallback.call = callback;
        callback.enqueue(new GeocodeRetrofitCallback(appCallback, context));
    }

    /**
     * Adapts Retrofit's outcome to the app's GeocodeCallback: a parsed body becomes an Address,
     * and anything else becomes an error string.
     */
    private static class GeocodeRetrofitCallback implements Callback<GeocodeResponse> {
        private GeocodeCallback appCallback;
        private Context context;

        public GeocodeRetrofitCallback(GeocodeCallback appCallback, Context context) {
            this.appCallback = appCallback;
            this.context = context;
        }


        @Override
        public void onResponse(Call<GeocodeResponse> call, Response<GeocodeResponse> response) {
            // Retrofit leaves body() null for unsuccessful HTTP responses, so a non-2xx reply
            // takes the error branch.
            final GeocodeResponse geocodeResponse = response != null ? response.body() : null;
            if (geocodeResponse != null) {
                Address address = GeocodeResponse.marshallResponse(geocodeResponse);
                appCallback.onResponse(address);
            } else {
                // The resource string is used only when no response exists at all; otherwise the
                // HTTP status message replaces it.
                String errorMsg = context.getString(R.string.generic_processing_error);
                if (response != null) {
                    errorMsg = response.message();
                }
                appCallback.onError(errorMsg);
            }
        }

        @Override
        public void onFailure(Call<GeocodeResponse> call, Throwable t) {
            // A call cancelled through GeocodeCallback.cancel lands in onFailure; it is dropped
            // here, so the app callback hears nothing.
            if (!call.isCanceled()) {
                appCallback.onError(t.getMessage());
            }
        }
    }

    /**
     * Used by both paths: forward geocoding sets call, while reverse geocoding leaves it null and
     * relies only on the isCanceled flag.
     */
    public static abstract class GeocodeCallback {
        private Call<GeocodeResponse> call;
        /**
         * volatile because cancel() usually runs on the caller's thread while the geocoder pool
         * thread reads the flag.
         */
        private volatile boolean isCanceled = false;

        abstract public void onResponse(Address address);
        abstract public void onError(String errorDetails);
        /**
         * Safe to call before call is set or more than once; it cancels any stored Retrofit call,
         * then marks the callback cancelled.
         */
        public void cancel() {
            if (call != null)
                call.cancel();
            isCanceled = true;
        }
    }
}
